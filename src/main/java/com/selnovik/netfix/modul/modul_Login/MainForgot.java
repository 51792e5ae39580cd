/*
 * Lets a user ask for a PIN reset. The screen reads an ID and an email, and the send button posts
 * both to the reset endpoint, which is built from the BASE_URL string resource. ResetPassword
 * shows a blocking progress dialog and queues a Volley POST. The success or error callback then
 * dismisses that dialog and reports the outcome through Notification or Volleyhandler. The cancel
 * button only closes the activity.
 */
package com.selnovik.netfix.modul.modul_Login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnovik.netfix.R;
import com.selnovik.netfix.function.Notification;
import com.selnovik.netfix.function.Volleyhandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainForgot extends AppCompatActivity {

    EditText Email,ID;
    Button BTN_BATAL_RESET,Btn_Send;
    Notification notification;
    Volleyhandler volleyhandler;

    /**
     * Path segment appended to the BASE_URL resource to form the reset endpoint URL.
     */
    String
            API_RESET_PASSWORD = "reset_password";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_main);

        Email                      = (EditText) findViewById(R.id.TXT_EMAIL_RESET);
        ID                         = (EditText) findViewById(R.id.TXT_ID_RESET);
        BTN_BATAL_RESET         = (Button)findViewById(R.id.BTN_BATAL_RESET);
        Btn_Send                = (Button) findViewById(R.id.BTN_RESET_PASSWORD);

        Btn_Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // length() counts raw characters, so a field holding only spaces passes this check
                // even though getParams later trims it to an empty value.
                if(Email.length() > 0 && ID.length() > 0){
                    ResetPassword();
                }
                else{
                    new Notification().Show("","ID dan Email tidak boleh kosong.",MainForgot.this);
                }
            }
        });

        BTN_BATAL_RESET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainForgot.this.finish();
            }
        });
    }

    public void ResetPassword(){
        notification =new Notification();
        // The last argument makes the dialog non-cancelable, so the user stays on it until one of
        // the callbacks below dismisses it.
        final ProgressDialog loading = ProgressDialog.show(this, "", "Tunggu sebentar...", false, false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.BASE_URL) + API_RESET_PASSWORD,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must be a JSON object with a "status" key; a non-JSON body
                            // or a missing key throws JSONException and ends in the catch branch.
                            JSONObject jObj = new JSONObject(response);
                            String status =jObj.getString("status");
                            // getString returns a JSON boolean as its text, so both true and
                            // "true" from the server match here.
                            if(status.equals("true")){
                                loading.dismiss();
                                notification.Show("Berhasil", "PIN anda berhasil reset, cek email anda.", MainForgot.this);
                            }
                            else if(status.equals("false")) {
                                loading.dismiss();
                                notification.Show("Gagal", "Terjadi kesalahan, PIN baru gagal direset.", MainForgot.this);
                            }
                        } catch (JSONException e) {
                            loading.dismiss();
                            notification.Show("Error", "Terjadi kesalahan", MainForgot.this);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        // The error and this activity are handed to Volleyhandler, which decides
                        // what the user sees.
                        volleyhandler           = new Volleyhandler(error,MainForgot.this);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id",        ID.getText().toString().trim());
                params.put("mail",      Email.getText().toString().trim());
                return params;
            }
        };
        // Each call creates a new request queue from the application context instead of reusing a
        // shared one.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }
}
