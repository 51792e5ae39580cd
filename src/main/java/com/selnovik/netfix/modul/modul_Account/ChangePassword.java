/*
 * Lets the user change their PIN and then logs them out once the change succeeds. The click
 * handler checks that all three fields are filled and that the new and confirmation values match,
 * then calls f_ChangePassword. f_ChangePassword posts the id, token and the three values to the
 * change_password endpoint. Only a "true" status from that call leads to FUNCTION_API_LOGOUT,
 * which posts the token to the logout endpoint and, on "true", calls logoutUser on the session.
 * Both requests reuse ID and TOKEN, which onCreate reads from SessionManager, so onCreate must run
 * before either request is sent.
 */
package com.selnovik.netfix.modul.modul_Account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnovik.netfix.R;
import com.selnovik.netfix.function.Notification;
import com.selnovik.netfix.function.SessionManager;
import com.selnovik.netfix.function.Volleyhandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity {

    /**
     * The three inputs are read twice: once by the click handler for validation and again by
     * getParams when the request body is built.
     */
    EditText pass_lama, pass_baru, pass_konfirmasi;
    Button btn_batal_change, btn_change_pass;
    SessionManager sessionManager;
    /**
     * Read from the session once in onCreate and shared by both requests; the logout request sends
     * only TOKEN.
     */
    String ID, TOKEN;
    Volleyhandler volleyhandler;
    Notification notification;

    /**
     * Endpoint names appended to the BASE_URL string resource to build each request URL.
     */
    String API_CHANGE_PASSWORD = "change_password";
    String API_LOGOUT = "logout";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_change_password);

        pass_lama = (EditText) findViewById(R.id.PIN_LAMA);
        pass_baru = (EditText) findViewById(R.id.PIN_BARU);
        pass_konfirmasi = (EditText) findViewById(R.id.PIN_KONFIRMASI);

        btn_batal_change = (Button) findViewById(R.id.BTN_BATAL_CHANGE);
        btn_change_pass = (Button) findViewById(R.id.BTN_GANTI_PIN);

        sessionManager = new SessionManager(getApplicationContext());
        HashMap<String, String> user = sessionManager.getUserDetails();
        ID = user.get("id");
        TOKEN = user.get("token");

        btn_change_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // length() counts raw characters, so a field holding only spaces passes this
                // check, while the comparison below works on trimmed text.
                if (pass_lama.length() > 0 && pass_baru.length() > 0 && pass_konfirmasi.length() > 0){

                    if (pass_konfirmasi.getText().toString().trim().equals(pass_baru.getText().toString().trim())){
                        // The request is sent only when all three fields are filled and the
                        // trimmed new and confirmation values are equal; otherwise a toast is
                        // shown and nothing goes to the server.
                        f_ChangePassword();
                    } else {
                        Toast.makeText(ChangePassword.this, "PIN baru dan PIN konfirmasi tidak sesuai.", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(ChangePassword.this, "PIN tidak boleh kosong.", Toast.LENGTH_LONG).show();
                }

            }
        });

        //BATAL
        btn_batal_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangePassword.this.finish();
            }
        });
    }


    public void f_ChangePassword(){
        notification = new Notification();

        // The dialog is created non-cancelable, so only one of the callbacks below can dismiss it.
        final ProgressDialog loading = ProgressDialog.show(this, "", "Tunggu sebentar...", false, false);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.BASE_URL) + API_CHANGE_PASSWORD,  new Response.Listener<String>() {
                public void onResponse(String response) {


                    try {
                        // Both "status" and "msg" must be present; a missing key or a body that is
                        // not JSON throws JSONException and falls into the error notification
                        // below.
                        String status = new JSONObject(response).getString("status");
                        String msg = new JSONObject(response).getString("msg");
                        if(status.equals("true")){
                            loading.dismiss();
                            notification.Show("Berhasil", "PIN baru telah tersimpan.", ChangePassword.this);
                            // The logout request is chained from this callback, so it runs only
                            // after the server reports the new PIN as saved.
                            FUNCTION_API_LOGOUT();
                        } else if(status.equals("false")){
                            loading.dismiss();
                            notification.Show("Gagal", "PIN baru anda belum tersimpan. \n\n" + msg, ChangePassword.this);
                        }
                    } catch (JSONException e) {
                        loading.dismiss();
                        notification.Show("Error", "Terjadi kesalahan", ChangePassword.this);
                    }

                }
            },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        // Network and HTTP failures are handed to Volleyhandler together with this
                        // activity; the field only keeps the most recent instance.
                        volleyhandler = new Volleyhandler(error, ChangePassword.this);

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", ID);
                params.put("token", TOKEN);
                params.put("new_password", pass_baru.getText().toString().trim());
                params.put("password", pass_lama.getText().toString().trim());
                params.put("confirmation_password", pass_konfirmasi.getText().toString().trim());
                return params;
            }

        };

        // Each call creates its own request queue rather than sharing one.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }


    public void FUNCTION_API_LOGOUT(){
        notification = new Notification();

        final ProgressDialog loading = ProgressDialog.show(this, "", "Tunggu sebentar...", false, false);
        // Posts only the session token; a "true" status calls logoutUser, and a "false" status
        // shows a failure notification instead.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.BASE_URL) + API_LOGOUT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String status = new JSONObject(response).getString("status");
                    if(status.equals("true")){
                        loading.dismiss();
						sessionManager.logoutUser();
                    } else if(status.equals("false")){
                        loading.dismiss();
                        notification.Show("Gagal","Login gagal", ChangePassword.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loading.dismiss();
                    notification.Show("Error", "Terjadi kesalahan", ChangePassword.this);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                volleyhandler = new Volleyhandler(error, ChangePassword.this);
            }
        }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("token",TOKEN);
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

}
