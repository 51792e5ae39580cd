/*
 * Shows the logged-in user's id and name, taken from the SessionManager user details, and opens
 * the ChangePassword screen on request.
 */
package com.selnovik.netfix.modul.modul_Account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.selnovik.netfix.R;
import com.selnovik.netfix.function.SessionManager;

import java.util.HashMap;

public class MainAccount extends AppCompatActivity {

    TextView Name, ID;
    SessionManager sessionManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_main);

        Name = (TextView) findViewById(R.id.TXT_ACCOUNT_NAME_PROFILE);
        ID = (TextView) findViewById(R.id.TXT_ACCOUNT_ID_PROFILE);

        sessionManager = new SessionManager(getApplicationContext());
        HashMap<String, String> user = sessionManager.getUserDetails();
        ID.setText(user.get("id"));
        Name.setText(user.get("name"));



    }






    /**
     * Public with a single View parameter, the form Android requires for a handler named in a
     * layout's onClick attribute; it starts ChangePassword on top of this activity.
     */
    public void onClickChangePassword (View view){
        Intent ChangePassword = new Intent(this, ChangePassword.class);
        startActivity(ChangePassword);
    }

}
