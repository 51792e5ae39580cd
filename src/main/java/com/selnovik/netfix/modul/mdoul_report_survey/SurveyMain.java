/*
 * Runs the survey form for one scheduled job. It starts two Volley requests: one loads the job
 * detail, and the other fills the survey-result spinner. A third request fills the sub-device
 * spinner, but it starts only after the job detail loads successfully. Two camera buttons save
 * photos to fixed files under external storage, and onActivityResult shrinks each file in place.
 * The send button checks the inputs and reads GPS, then an AsyncTask posts everything as
 * multipart. The spinner keys, photo files, coordinates and session token live in fields, so the
 * click handlers and the upload task read whatever the earlier callbacks left there.
 */
package com.selnovik.netfix.modul.mdoul_report_survey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selnovik.netfix.MainActivity;
import com.selnovik.netfix.R;
import com.selnovik.netfix.function.GPSTracker;
import com.selnovik.netfix.function.KeyValueArrayAdapter;
import com.selnovik.netfix.function.Notification;
import com.selnovik.netfix.function.SessionManager;
import com.selnovik.netfix.function.Volleyhandler;
import com.selnovik.netfix.modul.modul_Job.MainJobs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled in onViewCreated and by network callbacks, then read later by click handlers
 * and the upload task, so each value depends on which of those have already run.
 */
public class SurveyMain extends Fragment {
    /**
     * Replaced with a new Volleyhandler on every Volley error; no code here reads it afterwards.
     */
    Volleyhandler volleyhandler;

    SessionManager sessionManager;
    /**
     * TOKEN goes out with every request, and JOB_ID from the "JobID" argument is both the
     * schedule_id and part of each photo file name.
     */
    String ID,TOKEN,JOB_ID;

    /**
     * Endpoint suffixes; each request appends one to the BASE_URL string resource.
     */
    String API_GET_SURVEY_CODE = "get_survey_code";
    String API_GET_SUB_DEVICE = "get_device_subtype";
    String API_SET_SURVEY = "set_survey";
    String API_DETAIL_JOB = "get_schedule_detail";

    /**
     *
     Detail job
     */
    public TextView MERCHANT_NAME,MERCHANT_COMPANY,MERCHANT_ADDRESS,DEVICE;

    EditText PIC_ID,PIC_NAME;

    /**
     * Parallel arrays: the key at index i belongs to the label at index i, and the key becomes the
     * spinner selection.
     */
    String [] SUB_DEVICE_LIST_KEY;
    String [] SUB_DEVICE_LIST_VALUE;
    HashMap<String,String> SUB_DEVICE = new HashMap<>();
    Spinner TXT_SPINNER_SUB_DEVICE;
    /**
     * Key of the chosen sub-device, sent as result_subtype; it is "" when the placeholder is
     * chosen or the server returns no sub-devices.
     */
    String SUB_DEVICE_SELECTED;

    /**
     * Same key/label pairing as the sub-device arrays, but with no placeholder entry.
     */
    String[] SURVEY_RESULT_LIST_KEY;
    String[] SURVEY_RESULT_LIST_VALUE;
    HashMap<String,String> SURVEY_RESULT = new HashMap<>();
    Spinner TXT_SPINNER_SURVEY_RESULT;
    /**
     * Key of the chosen survey result, sent as result_code; it stays null until the spinner
     * reports a selection.
     */
    String SURVEY_RESULT_SELECTED;

    /**
     * Photo
     */
    Bitmap bitmap;
    ImageView IMG_SURVEY_FORM;
    ImageView IMG_SURVEY_MERCHANT;

    /**
     * Set to 1 by the form-photo button and 2 by the merchant button before the camera starts;
     * onActivityResult treats 1 as the form photo and any other value as the merchant photo.
     */
    public int imageCapturedFrom;//Identification
    public String imagePathDO;
    public String imagePathMerchant;
    /**
     * Both become non-null as soon as a capture button is pressed, whether or not the camera
     * returns a photo; the send check only tests for non-null.
     */
    File fileDO;
    File fileMerchant;
    FileOutputStream fileOutputStream;

    LinearLayout LAYOUT_SUB_DEVICE;

    /**
     * Gps Data
     */
    GPSTracker gps;
    /**
     * Read from GPSTracker on the UI thread at send time, then read by the background upload.
     */
    double latitude;
    double longitude;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; all lookups and listeners are set up in onViewCreated.
        return inflater.inflate(R.layout.survey_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MainActivity.setTitleToolbar("Survey");



        // Requires an argument bundle holding "JobID"; without one, getArguments() is null and
        // this line throws.
        JOB_ID = getArguments().getString("JobID");

        // session manager
        sessionManager = new SessionManager(getContext());

        // get user data from session
        HashMap<String, String> user = sessionManager.getUserDetails();

        // id and token
        ID = user.get("id");
        // TOKEN comes from the stored session, not the arguments.
        TOKEN = user.get("token");

        // Views are found through the activity's hierarchy, so these IDs must not clash with other
        // views in that activity.
        MERCHANT_NAME = (TextView)getActivity().findViewById(R.id.TXT_SURVEI_MERCHANT_NAME);
        MERCHANT_COMPANY = (TextView)getActivity().findViewById(R.id.TXT_SURVEI_MERCHANT_COMPANY);
        MERCHANT_ADDRESS = (TextView)getActivity().findViewById(R.id.TXT_SURVEI_MERCHANT_ADDRESS);
        DEVICE = (TextView)getActivity().findViewById(R.id.TXT_SURVEI_DEVICE);
        PIC_ID = (EditText)getActivity().findViewById(R.id.TXT_SURVEY_PIC_ID);
        PIC_NAME = (EditText)getActivity().findViewById(R.id.TXT_SURVEY_PIC_NAME);
        TXT_SPINNER_SUB_DEVICE = (Spinner)getActivity().findViewById(R.id.TXT_SURVEI_SUB_DEVICE);
        TXT_SPINNER_SURVEY_RESULT = (Spinner)getActivity().findViewById(R.id.TXT_SURVEI_RESULT);
        LAYOUT_SUB_DEVICE = (LinearLayout)getActivity().findViewById(R.id.VIEW_SUB_DEVICE);

        IMG_SURVEY_FORM = (ImageView)getActivity().findViewById(R.id.IMG_SURVEI_FORM);
        IMG_SURVEY_MERCHANT = (ImageView)getActivity().findViewById(R.id.IMG_SURVEI_MERCHANT);

        // get detail job
        LoadDetailJob(JOB_ID);

        // Runs beside LoadDetailJob; the two requests do not wait on each other, so either spinner
        // can fill first.
        getSurveyCode();
        //********************** Spinner
        TXT_SPINNER_SUB_DEVICE.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the key, not the label. A Spinner reports position 0 once an adapter is
                // set, so this starts as the placeholder key "".
                KeyValueArrayAdapter adapter = (KeyValueArrayAdapter) adapterView.getAdapter();
                // The next send reads this field, so the latest selection wins.
                SUB_DEVICE_SELECTED = adapter.getKey(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        TXT_SPINNER_SURVEY_RESULT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                KeyValueArrayAdapter adapter = (KeyValueArrayAdapter) adapterView.getAdapter();
                // Starts as the first server code once the adapter is set, since there is no
                // placeholder entry.
                SURVEY_RESULT_SELECTED = adapter.getKey(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        //********************** Spinner


        // Back press Function
        getView().setFocusableInTouchMode(true);
        // The root view must be focusable and focused, or it never receives the back key.
        getView().requestFocus();
        // Back produces a DOWN event and then an UP event. DOWN falls to the else branch and
        // returns false, so only UP is handled and consumed.
        getView().setOnKeyListener((v, keyCode, event) -> {
            boolean VAL=true;
            if( event.getAction() == KeyEvent.ACTION_UP && keyCode ==KeyEvent.KEYCODE_BACK)
            {
                // Reset to 0 before going back to the job list, the same as after a successful
                // upload.
                MainActivity.PageOrder=0;
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                // Replaces this fragment without adding to the back stack, so nothing returns to
                // the form.
                ft.replace(R.id.content_main, new MainJobs());
                ft.commit();
            }
            else{
                VAL = false;
            }

            return VAL;
        });

        // Button send
        Button BTN_SEND_SURVEY = (Button) getActivity().findViewById(R.id.BTN_SURVEI_LAPOR);
        BTN_SEND_SURVEY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A fresh GPSTracker is built on each press, so the location is read at send time.
                gps = new GPSTracker(getActivity());
                // Needs both PIC fields non-empty and both capture buttons pressed; the spinner
                // selections are not checked.
                if(PIC_ID.length()>0 && PIC_NAME.length()>0 && fileDO != null && fileMerchant != null){
                    // Check if GPS enabled
                    if(gps.canGetLocation()) {

                        // Coordinates are copied into fields before the task starts, because the
                        // background thread reads only these fields.
                        latitude = gps.getLatitude();
                        longitude = gps.getLongitude();

                        // A new task per press, since an AsyncTask runs only once.
                        new UploadLaporanSurvey().execute();
                    } else {
                        // With GPS unavailable, nothing is uploaded; the user is sent to settings
                        // and must press send again.
                        gps.showSettingsAlert();
                    }
                }else{
                    // One shared message for any missing input.
                    new Notification().Show("Pesan","Silahkan lengkapi data dengan benar",getActivity());
                }
            }
        });

        // Button capture form
        Button BTN_SURVEI_FOTO_FORM = (Button)getActivity().findViewById(R.id.BTN_SURVEI_FOTO_FORM);
        BTN_SURVEI_FOTO_FORM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records which photo is coming, because both buttons use request code 1888.
                imageCapturedFrom = 1;
                String fileName = "DO_SURVEY_" + JOB_ID + ".jpg";
                // For JOB_ID "42" this is <external storage>/NETFix/DO_SURVEY_42.jpg, so retaking
                // a photo for the same job writes over the same file.
                imagePathDO = Environment.getExternalStorageDirectory()+ "/NETFix/" + fileName;
                fileDO = new File(imagePathDO);
                // Creates the NETFix folder if needed, so the camera has somewhere to write.
                fileDO.getParentFile().mkdirs();
                try {
                    // A failed creation is only printed; fileDO stays set, so the send check still
                    // passes.
                    fileDO.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes straight to this file, so onActivityResult reads the file and
                // ignores the returned intent.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileDO));
                // The merchant button uses the same request code; imageCapturedFrom tells the two
                // apart.
                startActivityForResult(cameraIntent, 1888);
            }
        });

        // Button Capture Merchnat
        Button BTN_SURVEI_FOTO_MERCHANT = (Button)getActivity().findViewById(R.id.BTN_SURVEI_FOTO_MERCHANT);
        BTN_SURVEI_FOTO_MERCHANT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the next camera result as the merchant photo.
                imageCapturedFrom = 2;
                String fileName = "M_SURVEY_" + JOB_ID + ".jpg";
                // For JOB_ID "42" this is <external storage>/NETFix/M_SURVEY_42.jpg, next to the
                // form photo.
                imagePathMerchant = Environment.getExternalStorageDirectory()+ "/NETFix/" + fileName;
                fileMerchant = new File(imagePathMerchant);
                fileMerchant.getParentFile().mkdirs();
                try {
                    fileMerchant.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileMerchant));
                // Same request code as the form photo; the branch taken in onActivityResult
                // depends on imageCapturedFrom.
                startActivityForResult(cameraIntent, 1888);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code is handled; a cancelled capture leaves the file and the preview
        // unchanged.
        if (requestCode == 1888) {
            if(resultCode == Activity.RESULT_OK)
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 1 decodes the preview at full stored resolution, which here is
                // already the scaled size.
                options.inSampleSize = 1;

                if(imageCapturedFrom==1){
                    bitmap = BitmapFactory.decodeFile(fileDO.getPath());
                    // Scales to exactly 1240x1748 whatever the source shape; filter=false skips
                    // bilinear smoothing. A 4000x3000 landscape shot is squeezed to this portrait
                    // size.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 1240, 1748, false);

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // JPEG quality 70, written back over the camera's file, so the upload sends
                    // this smaller version rather than the original.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
                    try {
                        FileOutputStream fo = new FileOutputStream(fileDO);
                        fo.write(bytes.toByteArray());
                        fo.flush();
                        fo.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Decoded again from disk, so the preview shows the compressed file that will
                    // be uploaded.
                    Bitmap bitmap1 = BitmapFactory.decodeFile(imagePathDO, options);
                    IMG_SURVEY_FORM.setImageBitmap(bitmap1);
                }else{
                    // Same shrink-and-overwrite steps as the form photo, applied to the merchant
                    // file.
                    bitmap = BitmapFactory.decodeFile(fileMerchant.getPath());
                    bitmap = Bitmap.createScaledBitmap(bitmap, 1240, 1748, false);

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
                    try {
                        FileOutputStream fo = new FileOutputStream(fileMerchant);
                        fo.write(bytes.toByteArray());
                        fo.flush();
                        fo.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Re-reads the rewritten merchant file, so the preview matches what will be
                    // sent.
                    Bitmap bitmap2 = BitmapFactory.decodeFile(imagePathMerchant, options);
                    IMG_SURVEY_MERCHANT.setImageBitmap(bitmap2);
                }

            }
        }
    }
    //********************************************************************* Upload Laporan teknisi
    private class UploadLaporanSurvey extends AsyncTask<Void,Void,Void> {

        /**
         * Built when the task is constructed, which happens on the UI thread inside the send click
         * handler.
         */
        ProgressDialog loading = new ProgressDialog(getContext());
        String Title,Msg;
        /**
         * Set on every path of Upload, and read in onPostExecute to decide whether to leave the
         * form.
         */
        Boolean isSuccess;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // initialize progress dialog
            loading.setTitle("Mengirim");
            loading.setMessage("Tunggu sebentar...");
            loading.show();


        }
        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread and passes its results only through Title, Msg and
            // isSuccess.
            Upload();
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loading.dismiss();
            // The dialog is dismissed first, then the result is dropped if the fragment was
            // detached during the upload, because getActivity() would be unusable.
            if (!isAdded()) return;
            new Notification().Show(Title, Msg,getActivity());
            // On failure the form stays open with its inputs, so the user can correct them and
            // send again.
            if (isSuccess) {
                // change to job main
                MainActivity.PageOrder=0;

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                // Same return to the job list as the back key.
                ft.replace(R.id.content_main, new MainJobs());
                ft.commit();
            }
        }
        /**
         * Builds the whole multipart body, sends it in one call and turns the JSON reply into a
         * title and message.
         */
        private void Upload(){
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(getString(R.string.BASE_URL) + API_SET_SURVEY);

                MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
                // BROWSER_COMPATIBLE keeps the part headers to the name and filename fields that
                // plain form posts use.
                entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                entityBuilder.addTextBody("schedule_id", JOB_ID);
                // Both spinner keys are sent as they stand, including "" for the sub-device
                // placeholder.
                entityBuilder.addTextBody("result_code", SURVEY_RESULT_SELECTED);
                entityBuilder.addTextBody("result_subtype", SUB_DEVICE_SELECTED);
                entityBuilder.addTextBody("merchant_pic_id", PIC_ID.getText().toString());
                entityBuilder.addTextBody("merchant_pic_name", PIC_NAME.getText().toString());
                // The files are attached as they are on disk, which is the shrunken JPEG once a
                // capture has returned.
                entityBuilder.addBinaryBody("form_img", fileDO);
                entityBuilder.addBinaryBody("merchant_img", fileMerchant);

                entityBuilder.addTextBody("latitude", Double.toString(latitude));
                // The longitude value goes out under the key "langitude".
                entityBuilder.addTextBody("langitude", Double.toString(longitude));
                entityBuilder.addTextBody("token",TOKEN);

                HttpEntity entity = entityBuilder.build();
                httpPost.setEntity(entity);


                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity httpEntity = response.getEntity();
                // The reply must be a JSON object with "status" and "msg"; a missing key throws
                // and ends in the catch below.
                JSONObject jObject = new JSONObject(EntityUtils.toString(httpEntity));
                String status = jObject.getString("status");
                String msg = jObject.getString("msg");
                // Status is compared as a string, so only the exact text "true" counts as success.
                if (status.equals("true")) {
                    isSuccess = true;
                    Title="Berhasil";
                    Msg="Laporan telah tersimpan.";
                } else {
                    isSuccess = false;
                    Title="Pesan";
                    // The server's msg comes first, followed by a fixed hint.
                    Msg=msg+"\n\nPeriksa kembali data yang anda masukan mungkin salah, silahkan coba lagi.";
                }

            } catch (Exception e) {
                // failed
                isSuccess = false;
                // Catches network, I/O and JSON failures alike, showing the exception message
                // under an error title.
                Title="Error";
                Msg="Terjadi kesalahan.\n"+e.getMessage();
            }
        }
    }
    //********************************************************************* Upload Laporan teknisi

    @Override
    public void onDestroy() {
        // No cleanup; the request queues and any running upload are not cancelled here.
        super.onDestroy();
    }

    //*************************************************************************** Load detail
    public void LoadDetailJob(String ScheduleCode)
    {
        // The dialog cannot be cancelled by the user. It is dismissed on status "true", on status
        // "false", on a JSON error and on a network error.
        final ProgressDialog loading = ProgressDialog.show(getContext(),"","Tunggu sebentar...",false,false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.BASE_URL) + API_DETAIL_JOB,
                new Response.Listener<String>(){
                    @SuppressLint("NewApi")
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The response is parsed again for each field; "data" is read as text
                            // and parsed as its own object.
                            String status = new JSONObject(response).getString("status");
                            if(status.equals("true")){
                                loading.dismiss();
                                // Only on success are the detail fields filled and the sub-device
                                // request started, so a failed detail load leaves the sub-device
                                // spinner empty.
                                String DATA = new JSONObject(response).getString("data");

                                // Each getString throws JSONException if its key is missing; the
                                // catch dismisses the dialog and the remaining text views stay
                                // unfilled.
                                String n_merchant = new JSONObject(DATA).getString("n_merchant");
                                MERCHANT_NAME.setText(n_merchant);
                                String n_company = new JSONObject(DATA).getString("n_company");
                                MERCHANT_COMPANY.setText(n_company);
                                String merchant_address = new JSONObject(DATA).getString("merchant_address");
                                MERCHANT_ADDRESS.setText(merchant_address);
                                String n_terminal = new JSONObject(DATA).getString("n_terminal");
                                DEVICE.setText(n_terminal);

                                // get sub device type
                                GetSubDevice(ScheduleCode);

                            }else if(status.equals("false")){
                                loading.dismiss();
                            }
                        } catch (JSONException e) {
                            loading.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        // Passes the error and activity to Volleyhandler.
                        volleyhandler = new Volleyhandler(error,getActivity());
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String,String>();
                // Sent as form-encoded POST parameters, because getParams is used with
                // Request.Method.POST.
                params.put("schedule_id",ScheduleCode);
                params.put("token",TOKEN);
                return params;
            }
        };
        // A new queue is built for each call.
        final RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }
    //*************************************************************************** Load detail


    //************************************************************************** Get Sub device
    public void GetSubDevice(String ScheduleCode)
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.BASE_URL) + API_GET_SUB_DEVICE,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A missing "data" array throws and shows the error notification
                            // instead of changing the spinner.
                            JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                            // A non-empty list gets a placeholder; an empty list hides the whole
                            // sub-device section.
                            if(jsonArray.length()>0){

                                // One slot larger than the data for the placeholder: 2 server
                                // entries give keys ["", code1, code2].
                                SUB_DEVICE_LIST_KEY = new String[jsonArray.length() + 1];
                                SUB_DEVICE_LIST_VALUE = new String[jsonArray.length() + 1];

                                // first entry is a placeholder
                                SUB_DEVICE_LIST_KEY[0] = "";
                                SUB_DEVICE_LIST_VALUE[0] = "DEVICE TYPE NOT FOUND";

                                for (int i=0 ;i<jsonArray.length();i++){
                                    JSONObject DATA = jsonArray.getJSONObject(i);
                                    String CODE = DATA.getString("code");
                                    String DESC = DATA.getString("description");

                                    // Shifted by one so server entry i lands after the
                                    // placeholder.
                                    SUB_DEVICE_LIST_KEY[i + 1] = CODE;
                                    SUB_DEVICE_LIST_VALUE[i + 1] = DESC;
                                }
                                KeyValueArrayAdapter SUB_DEVICE_ADAPTER = new KeyValueArrayAdapter(getContext(), android.R.layout.simple_spinner_item);
                                SUB_DEVICE_ADAPTER.setKeyValue(SUB_DEVICE_LIST_KEY, SUB_DEVICE_LIST_VALUE);
                                SUB_DEVICE_ADAPTER.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                // Setting the adapter makes the spinner report position 0, the
                                // placeholder, to the listener.
                                TXT_SPINNER_SUB_DEVICE.setAdapter(SUB_DEVICE_ADAPTER);

                            }else{
                                // Set to "" so the upload still sends a value while the spinner is
                                // hidden.
                                SUB_DEVICE_SELECTED = "";
                                // GONE also removes the section's space from the layout.
                                LAYOUT_SUB_DEVICE.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // The same generic message covers any parse failure in this reply.
                            new Notification().Show("Error", "Terjadi kesalahan.", getActivity());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors go to Volleyhandler, and the spinner is left unchanged.
                        volleyhandler = new Volleyhandler(error,getActivity());
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String,String>();
                // Uses the same schedule ID as the detail request that triggered it.
                params.put("schedule_id",ScheduleCode);
                params.put("token",TOKEN);
                return params;
            }
        };
        final RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }
    //************************************************************************** Get Sub device

    //************************************************************************** Get Survey Code
    public void getSurveyCode()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getString(R.string.BASE_URL) + API_GET_SURVEY_CODE,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Unlike the sub-device list, there is no placeholder and no
                            // empty-list branch.
                            JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                            // Arrays match the data length exactly. An empty list gives an empty
                            // spinner, so SURVEY_RESULT_SELECTED keeps its previous value, null at
                            // first.
                            SURVEY_RESULT_LIST_KEY = new String[jsonArray.length()];
                            SURVEY_RESULT_LIST_VALUE = new String[jsonArray.length()];
                            for (int i=0 ;i<jsonArray.length();i++){
                                JSONObject DATA = jsonArray.getJSONObject(i);
                                String CODE = DATA.getString("code");
                                String DESC = DATA.getString("description");

                                // Index i maps directly to spinner position i, so the listener's
                                // key lookup lines up.
                                SURVEY_RESULT_LIST_KEY[i] = CODE;
                                SURVEY_RESULT_LIST_VALUE[i] = DESC;
                            }
                            KeyValueArrayAdapter SURVEY_RESULT_ADAPTER = new KeyValueArrayAdapter(getContext(), android.R.layout.simple_spinner_item);
                            SURVEY_RESULT_ADAPTER.setKeyValue(SURVEY_RESULT_LIST_KEY, SURVEY_RESULT_LIST_VALUE);
                            SURVEY_RESULT_ADAPTER.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // Setting the adapter makes the spinner report position 0, the first
                            // server code, to the listener.
                            TXT_SPINNER_SURVEY_RESULT.setAdapter(SURVEY_RESULT_ADAPTER);

                        } catch (JSONException e) {
                            // Any parse failure leaves the spinner without a new adapter.
                            new Notification().Show("Error", "Terjadi kesalahan.", getActivity());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors go to Volleyhandler, and the survey-result spinner is
                        // left unchanged.
                        volleyhandler = new Volleyhandler(error,getActivity());
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String,String>();
                // Unlike the other requests, this one sends no schedule_id, so the list of result
                // codes does not depend on the job.
                params.put("token",TOKEN);
                return params;
            }
        };
        final RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }
    //************************************************************************** Get Survey Code

}
