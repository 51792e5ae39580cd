/*
 * Signs a user in. onCreate loads the saved device token from SessionManager, and the login button
 * refreshes that token from the "ah_firebase" preferences before posting username, PIN and device
 * to the login endpoint. The device field is shared by GET_TOKEN_CHAT, the null check in onClick
 * and getParams, so the token is resolved before the request is queued. On a "true" status the
 * returned account fields go to createLoginSession and MainActivity replaces this screen;
 * otherwise a Notification explains the failure. The forgot-PIN link opens MainForgot.
 */
package com.selnovik.netfix.modul.modul_Login;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnovik.netfix.MainActivity;
import com.selnovik.netfix.R;
import com.selnovik.netfix.function.Notification;
import com.selnovik.netfix.function.SessionManager;
import com.selnovik.netfix.function.Volleyhandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainLogin extends AppCompatActivity implements View.OnClickListener {


    private static final String TAG = MainActivity.class.getSimpleName();
    // LogCat tag

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    private TextView forgotPin;
    private EditText username, password;
    private Button Btn_Login;
    SessionManager sessionManager;
    /**
     * Token sent as the "device" parameter. It starts as the "id" entry from getTokenChat and is
     * replaced whenever GET_TOKEN_CHAT finds a non-empty regId.
     */
    String device;
    Volleyhandler volleyhandler;
    Notification notification;

    /**
     * Full login URL. It stays empty until onClick builds it from BASE_URL plus "login", so
     * FUNCTION_API_LOGIN relies on onClick having run first.
     */
    String
            API_LOGIN = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_main);

        sessionManager              = new SessionManager(getApplicationContext());
        HashMap<String, String> user= sessionManager.getTokenChat();
        // This can be null when no token has been saved yet; onClick refuses to log in while it
        // stays null.
        device                      =  user.get("id");

        username                    = (EditText) findViewById(R.id.TXT_LOGIN_ID);
        password                    = (EditText) findViewById(R.id.TXT_LOGIN_PASSWORD);
        forgotPin                   = (TextView) findViewById(R.id.BTN_FORGOT_PASSWORD);
        forgotPin.setOnClickListener(this);
        Btn_Login                   = (Button) findViewById(R.id.BTN_LOGIN);
        Btn_Login.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity closes this activity and every activity below it in the task, so pressing
        // back on the login screen leaves the app instead of returning to an earlier screen.
        finishAffinity();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // The URL is rebuilt on every click, before either branch runs.
        API_LOGIN = getString(R.string.BASE_URL) + "login";

        if(v==Btn_Login){
            // This runs before the field check so that a token stored after onCreate is picked up.
            // If the preferences hold none, device keeps its earlier value.
            GET_TOKEN_CHAT();
            // Both fields are trimmed before the length test, so input made only of spaces is
            // rejected here.
            if (username.getText().toString().trim().length() > 0 && password.getText().toString().trim().length() > 0) {
                if(device != null){
                    FUNCTION_API_LOGIN();
                }
                else{
                    new Notification().Show("Error","Token device is null.",this);
                }
            } else {
                Toast.makeText(this,"Username dan PIN tidak boleh kosong.",Toast.LENGTH_LONG).show();
            }
        }

        else if(v==forgotPin){
            Intent forgot = new Intent(this,MainForgot.class);
            startActivity(forgot);
        }
    }

    public void GET_TOKEN_CHAT(){
        Context ctx                         = getApplicationContext();
        SharedPreferences pref              = ctx.getSharedPreferences("ah_firebase", MODE_PRIVATE);
        // Reads "regId" from the private "ah_firebase" preferences file, or null if it is absent.
        String regId                        = pref.getString("regId", null);

        // TextUtils.isEmpty covers both null and "", so a missing or empty id never overwrites
        // device or the saved session copy.
        if (!TextUtils.isEmpty(regId)){
            sessionManager.saveTokenChat(regId);
            device = regId;
            Log.i("TOKEN DEVICE",device);
        }
    }

    public void FUNCTION_API_LOGIN(){
        notification =new Notification();
        final ProgressDialog loading = ProgressDialog.show(this, "", "Tunggu sebentar...", false, false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_LOGIN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String status =jObj.getString("status");
                            // Any status other than "true", including "false" or another value,
                            // falls through to the else branch.
                            if(status.equals("true")){
                                loading.dismiss();
                                // Each field comes from a fresh parse of the same response. A
                                // missing key throws JSONException before createLoginSession runs,
                                // so no partial session is saved.
                                String TOKEN             = new JSONObject(response).getString("token");
                                String ID                = new JSONObject(response).getString("id");
                                String PIN               = new JSONObject(response).getString("pin");
                                String NAME              = new JSONObject(response).getString("name");
                                String EMAIL             = new JSONObject(response).getString("email");
                                String USERNAME          = new JSONObject(response).getString("username");

                                // The session is written before MainActivity starts. Any parse
                                // failure above skips both the save and the screen switch.
                                sessionManager.createLoginSession(USERNAME,PIN,ID,NAME,EMAIL,TOKEN);

                                Intent Main = new Intent(MainLogin.this, MainActivity.class);
                                startActivity(Main);
                                // Finishing removes the login screen from the back stack, so
                                // pressing back in MainActivity does not return here.
                                finish();

                            }
                            else {
                                loading.dismiss();
                                notification.Show("Gagal", "Silahkan cek kembali Username dan PIN anda.", MainLogin.this);
                            }
                        } catch (JSONException e) {
                            loading.dismiss();
                            notification.Show("Error", "Terjadi kesalahan", MainLogin.this);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        volleyhandler = new Volleyhandler(error,MainLogin.this);
                    }
                })
        {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // super.parseNetworkResponse looks up the charset in the headers, so a null map is
                // replaced here. Status code, body, notModified and timing are copied unchanged,
                // and without a Content-Type header the default charset applies.
                if (response.headers == null) {
                    response = new NetworkResponse(
                            response.statusCode,
                            response.data,
                            Collections.<String,String>emptyMap(), // set an empty but non-null map.
                            response.notModified,
                            response.networkTimeMs);
                }
                return super.parseNetworkResponse(response);
            }

            /**
             * Passing the login parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                // The three values are read when Volley builds the body. The click check
                // guarantees device was non-null when the request was queued.
                Map<String, String> params = new HashMap<>();
                params.put("username",username.getText().toString().trim());
                params.put("pin",password.getText().toString().trim());
                params.put("device",device);
                return params;
            }
        };

        // Each login attempt creates a new queue, here tied to the activity context.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
}
