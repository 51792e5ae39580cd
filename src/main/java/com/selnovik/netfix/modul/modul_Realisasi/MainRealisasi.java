/*
 * Shows one job's merchant and device details, received as fragment arguments, and collects a
 * technician's realisation report, which it posts as a multipart request. The user fills five text
 * fields and takes a form photo and a merchant photo with the camera app. The serial number can
 * also be filled from an external barcode scanner app, and onActivityResult writes each result
 * back into the fields and image views. On save, the current GPS position is read and
 * UploadRealisasi sends the text, both photo files, the coordinates and the session token on a
 * background thread. It then shows a notification and, on success, may replace this fragment with
 * another page.
 */
package com.selnovik.netfix.modul.modul_Realisasi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnovik.netfix.MainActivity;
import com.selnovik.netfix.R;
import com.selnovik.netfix.function.GPSTracker;
import com.selnovik.netfix.function.Notification;
import com.selnovik.netfix.function.SessionManager;
import com.google.zxing.integration.android.IntentIntegrator;
import com.selnovik.netfix.modul.modul_Dashboard.Dashboard;
import com.selnovik.netfix.modul.modul_Job.Jobdetail;
import com.selnovik.netfix.modul.modul_Job.MainJobs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The static StateBack of this class is read only after a successful upload: 1 leads to Dashboard,
 * 2 to MainJobs, and any other value, including the default 0, keeps this fragment on screen.
 */
public class MainRealisasi extends Fragment{

    /*
    *Declare Variable
    */
    public static int StateBack = 0;
    /**
     * Filled from the fragment arguments; the text of JOB_ID and DEVICE is sent with the upload as
     * schedule_id and device_type_id.
     */
    public TextView JOB_ID, MERCHANT_NAME, MERCHANT_COMPANY, MERCHANT_ADDRESS, DEVICE;
    /**
     * Each of these must be non-empty before the save button starts an upload.
     */
    EditText PIC_NAMA,PIC_ID,SERIAL_NUMBER_DEVICE,JUMLAH_SAM,TINDAKAN;
    /**
     * TOKEN comes from the session and MerchantID from the arguments; both are sent unchanged in
     * the upload.
     */
    String ID, TOKEN, MerchantID;
    Context context;
    SessionManager sessionManager;
    /**
     * Appended to the BASE_URL string resource to form the endpoint.
     */
    String API_REALISASI = "set_realization";

    //GET IMAGE DO
    File fileDO;
    /**
     * Set to NETFix/DO_<JobID>.jpg under external storage each time the form photo button is
     * pressed.
     */
    public String imagePathDO;
    ImageView imageViewDO;

    //GET IMAGE MERCHANT
    File fileMerchant;
    /**
     * Set to NETFix/M_<JobID>.jpg under external storage each time the merchant photo button is
     * pressed.
     */
    public String imagePathMerchant;
    ImageView imageViewMerchant;

    /**
     * Reused to overwrite whichever photo file was just captured.
     */
    FileOutputStream fileOutputStream;
    Bitmap bitmap;
    /**
     * Both camera requests use request code 1888, so this value alone tells onActivityResult which
     * file to process.
     */
    public int imageCapturedFrom; //1 from DO, 2 from Merchant


    GPSTracker gps;
    Notification notification;
    /**
     * Captured on the UI thread when save is pressed and read later by the upload thread.
     */
    double latitude,longitude;

    /*
    *Untuk Codescanner
    */
    private ZXingScannerView mScannerView;
    private IntentIntegrator qrScan;
    Button BTN_SCAN;
    /**
     * Recomputed on every press of the scan button.
     */
    boolean isZxingInstalled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.realisasi_main, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views are looked up through the activity rather than through the fragment's own view.
        super.onViewCreated(view, savedInstanceState);

        //Start Set Title Toolbar from MainActivity
        MainActivity.setTitleToolbar("Realisasi");
        //Finish Set Title Toolbar from MainActivity

        context=getContext();
        sessionManager = new SessionManager(getContext());
        // The session supplies the token that the upload sends with every request.
        HashMap<String, String> user = sessionManager.getUserDetails();
        ID = user.get("id");
        TOKEN = user.get("token");

        JOB_ID = (TextView)getActivity().findViewById(R.id.TXT_RELASI_JOB_ID);
        MERCHANT_NAME =(TextView)getActivity().findViewById(R.id.TXT_RELASI_MERCHANT_NAME);
        MERCHANT_COMPANY=(TextView)getActivity().findViewById(R.id.TXT_RELASI_MERCHANT_COMPANY);
        MERCHANT_ADDRESS =(TextView)getActivity().findViewById(R.id.TXT_RELASI_MERCHANT_ADDRESS);
        DEVICE =(TextView)getActivity().findViewById(R.id.TXT_RELASI_DEVICE);
        PIC_NAMA=(EditText)getActivity().findViewById(R.id.TXT_RELASI_PIC_NAME);
        PIC_ID=(EditText)getActivity().findViewById(R.id.TXT_RLASI_PIC_ID);
        SERIAL_NUMBER_DEVICE=(EditText)getActivity().findViewById(R.id.TXT_RELASI_SERIAL_NUMBER);
        JUMLAH_SAM=(EditText)getActivity().findViewById(R.id.TXT_RELASI_JUMLAH_SAM);
        TINDAKAN=(EditText)getActivity().findViewById(R.id.TXT_RELASI_TINDAKAN_TEKNISI);

        imageViewDO=(ImageView)getActivity().findViewById(R.id.ImageForm);
        imageViewMerchant=(ImageView)getActivity().findViewById(R.id.ImageMerchant);

        /*
        *Getting arguments passed to this fragment
        */
        final String JobID=getArguments().getString("JobID");
        MerchantID = getArguments().getString("MerchantID");
        String Merchant= getArguments().getString("Merchant");
        String Company =getArguments().getString("Company");
        String Address= getArguments().getString("Address");
        String Device=getArguments().getString("Device");

        JOB_ID.setText(JobID);
        MERCHANT_NAME.setText(Merchant);
        MERCHANT_COMPANY.setText(Company);
        MERCHANT_ADDRESS.setText(Address);
        DEVICE.setText(Device);

        // The root view must be focusable and focused, or it will not receive the back key events
        // handled below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key is handled; any other key, or the press itself,
                // returns false so normal handling continues.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                    // Jobdetail.StateBack picks the page: 1 goes to MainJobs, 2 to Dashboard, and
                    // any other value returns false so the activity handles back itself.
                    if(Jobdetail.StateBack==1) {
                        MainActivity.PageOrder=0;
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                        ft.replace(R.id.content_main, new MainJobs());
                        ft.commit();
                        return true;
                    } else if(Jobdetail.StateBack==2){
                        MainActivity.PageOrder=0;
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                        ft.replace(R.id.content_main, new Dashboard());
                        ft.commit();
                        return true;
                    }
                    return false;
                } else {
                    return false;
                }
            }
        });

        final Button BtnSave = (Button)getActivity().findViewById(R.id.BtnSave);
        BtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fileDO and fileMerchant become non-null as soon as their photo buttons are
                // pressed, so this test checks that both buttons were used and all five fields
                // hold text.
                if(PIC_NAMA.length()>0 && PIC_ID.length()>0 && SERIAL_NUMBER_DEVICE.length()>0 && JUMLAH_SAM.length()>0 && TINDAKAN.length()>0 && fileDO != null && fileMerchant != null) {

                    // A new tracker is made on every save, so the coordinates reflect the moment
                    // of saving.
                    gps = new GPSTracker(getActivity());

                    // Check if GPS enabled
                    if(gps.canGetLocation()) {

                        latitude = gps.getLatitude();
                        longitude = gps.getLongitude();

                        // The upload starts only when a location is available; otherwise the
                        // settings alert is shown and nothing is sent.
                        new UploadRealisasi().execute();
                    } else {
                        // Can't get location.
                        // GPS or network is not enabled.
                        // Ask user to enable GPS/network in settings.
                        gps.showSettingsAlert();
                    }
                }
                else{
                    Toast.makeText(getActivity(), "Isi data dengan lengkap.", Toast.LENGTH_LONG).show();
                }
            }
        });

        final Button BtnTakePhotoForm = (Button)getActivity().findViewById(R.id.BtnTakePhotoForm);
        BtnTakePhotoForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before the camera is launched, because onActivityResult reads it to
                // choose the file.
                imageCapturedFrom = 1;

                // JobID is captured from the arguments, so repeated photos for the same job
                // overwrite the same file.
                String fileName="DO_"+JobID+".jpg";
                imagePathDO = Environment.getExternalStorageDirectory() + "/NETFix/" + fileName;
                fileDO = new File(imagePathDO);
                // mkdirs creates the NETFix folder if needed and createNewFile makes sure the
                // target exists; a failure is only logged, and the camera is still launched.
                fileDO.getParentFile().mkdirs();

                try {
                    fileDO.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The FileProvider authority is the app's package name; with EXTRA_OUTPUT set, the
                // camera writes the full image into fileDO instead of returning it in the result
                // intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName(), fileDO));
                // Request code 1888 is shared with the merchant photo, and imageCapturedFrom tells
                // the two apart.
                startActivityForResult(intent, 1888);

            }
        });

        final Button BtnTakePhotoMerchant = (Button)getActivity().findViewById(R.id.BtnTakePhotoMerchant);
        BtnTakePhotoMerchant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the merchant photo as the one onActivityResult should process next.
                imageCapturedFrom =2;

                String fileName="M_"+JobID+".jpg";
                imagePathMerchant = Environment.getExternalStorageDirectory() + "/NETFix/" + fileName;
                fileMerchant = new File(imagePathMerchant);
                fileMerchant.getParentFile().mkdirs();

                try {
                    fileMerchant.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Same pattern as the form photo, but the camera writes into fileMerchant.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName(), fileMerchant));
                startActivityForResult(intent, 1888);

            }
        });

        final Button BTN_SCAN_SQRCODE = (Button)getActivity().findViewById(R.id.BTN_SCAN_SQRCODE);
        BTN_SCAN_SQRCODE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // getApplicationInfo throws NameNotFoundException when the scanner app is
                    // missing, and that exception is what sets the flag to false.
                    getActivity().getPackageManager().getApplicationInfo("com.google.zxing.client.android", 0);
                    isZxingInstalled = true;
                } catch (PackageManager.NameNotFoundException e) {
                    isZxingInstalled = false;
                }

                if(isZxingInstalled == true)
                {
                    // The scan is sent explicitly to the scanner app, which returns its result
                    // under request code 0 in the SCAN_RESULT extra.
                    Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                    intent.setPackage("com.google.zxing.client.android");
                    intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
                    intent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
                    startActivityForResult(intent, 0);
                }
                else {

                    boolean isPlayStoreInstalled = false;

                    try {
                        // When the scanner is missing, the Play Store app is checked for the same
                        // way, to decide whether it can offer the scanner download.
                        getActivity().getPackageManager().getApplicationInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
                        isPlayStoreInstalled = true;
                    } catch (PackageManager.NameNotFoundException e) {
                        isPlayStoreInstalled = false;
                    }

                    if (isPlayStoreInstalled == true) {

                        // Opens the scanner's store page; after it is installed, the user has to
                        // press scan again.
                        Intent DownloadZxing = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.zxing.client.android"));
                        startActivity(DownloadZxing);

                    } else {
                        Toast.makeText(getContext(), "Install PlayStore First", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });
    }

    private class UploadRealisasi extends AsyncTask<Void, Void, Void> {

        /**
         * Created when the task object is constructed, which happens on the UI thread inside the
         * save click handler.
         */
        ProgressDialog loading = new ProgressDialog(getContext());
        String Msg,Title;
        Boolean isSuccess;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading.setTitle("Menyimpan");
            loading.setMessage("Tunggu sebentar...");
            loading.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Upload always sets isSuccess, Title and Msg, because every exception is caught
            // inside it, so onPostExecute can read them safely.
            Upload();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the isAdded check so it closes even when the fragment
            // has been detached; the early return avoids using a null activity.
            loading.dismiss();
            if (!isAdded()) return;
            new Notification().Show(Title, Msg,getActivity());

            // On failure the fragment stays on screen, so the user can correct the data and save
            // again.
            if(isSuccess){
                if(StateBack==1) {
                    MainActivity.PageOrder=0;
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                    ft.replace(R.id.content_main, new Dashboard());
                    ft.commit();
                } else if(StateBack==2){
                    MainActivity.PageOrder=0;
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                    ft.replace(R.id.content_main, new MainJobs());
                    ft.commit();
                }
            }
        }

        private void Upload() {

            try {
                HttpClient httpClient = new DefaultHttpClient();
                // A new client and request are built for each upload.
                HttpPost postRequest = new HttpPost(getString(R.string.BASE_URL) + API_REALISASI);

                // BROWSER_COMPATIBLE mode is used, and both image files are attached by reference,
                // so they must still exist on disk when the request is sent.
                HttpEntity buildMultipart= MultipartEntityBuilder.create()
                        .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                        .addTextBody("schedule_id",JOB_ID.getText().toString().trim())
                        .addTextBody("merchant_id",MerchantID)
                        .addTextBody("merchant_pic_id",PIC_ID.getText().toString().trim())
                        .addTextBody("merchant_pic_name",PIC_NAMA.getText().toString().trim())
                        .addTextBody("device_type_id",DEVICE.getText().toString().trim())
                        .addTextBody("device_sn",SERIAL_NUMBER_DEVICE.getText().toString().trim())
                        .addTextBody("device_sam_count",JUMLAH_SAM.getText().toString().trim())
                        .addTextBody("action",TINDAKAN.getText().toString().trim())
                        .addBinaryBody("form_img",fileDO)
                        .addBinaryBody("merchant_img",fileMerchant)
                        .addTextBody("latitude",Double.toString(latitude))
                        .addTextBody("langitude",Double.toString(longitude))
                        .addTextBody("token",TOKEN)
                        .build();

                postRequest.setEntity(buildMultipart);

                HttpResponse response = httpClient.execute(postRequest);
                HttpEntity resEntity = response.getEntity();
                // The response body must be a JSON object with both status and msg, or a
                // JSONException sends control to the catch block.
                JSONObject jObject = new JSONObject(EntityUtils.toString(resEntity)); // json
                String Status = jObject.getString("status");
                String Item = jObject.getString("msg");


                // Status is compared as a string, so only the exact text true counts as success,
                // and anything else is treated as rejected.
                if(Status.equals("true")){
                    isSuccess= true;
                    Title="Berhasil";
                    Msg="Data telah tersimpan.";
                }else{
                    isSuccess= false;
                    Title="Pesan";
                    // The server's msg is shown first, followed by a fixed request to check the
                    // entered data.
                    Msg=Item+"\n\nPeriksa kembali data yang anda masukan mungkin salah, silahkan coba lagi.";
                }

            } catch (Exception e) {
                isSuccess= false;
                Title="Error";
                Msg="Terjadi kesalahan.";
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only the framework's behaviour runs here; the fragment does no cleanup of its own.
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera result is handled only when it was confirmed; on cancel the chosen file stays
        // as it was, possibly empty.
        if(requestCode == 1888 && resultCode == Activity.RESULT_OK){
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes at full resolution, with no downsampling.
            options.inSampleSize = 1;

            if(imageCapturedFrom==1) { //Check image from button
                bitmap = BitmapFactory.decodeFile(fileDO.getPath());
                // Scaled to exactly 1240 by 1748 pixels whatever the source proportions; for
                // example, a 4000 by 3000 photo becomes 1240 wide and 1748 tall.
                bitmap = Bitmap.createScaledBitmap(bitmap, 1240, 1748, false);

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Re-encoded as JPEG at quality 70 and written over the same file, so the upload
                // sends this reduced image rather than the camera original.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bytes);

                try {
                    fileOutputStream = new FileOutputStream(fileDO);
                    fileOutputStream.write(bytes.toByteArray());
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Decoded again from disk, so the preview shows the same file that will be
                // uploaded.
                Bitmap bitmap2 = BitmapFactory.decodeFile(imagePathDO,
                        options);
                imageViewDO.setImageBitmap(bitmap2);
            }else{
                // Any value other than 1 is treated as the merchant photo.
                bitmap = BitmapFactory.decodeFile(fileMerchant.getPath());
                bitmap = Bitmap.createScaledBitmap(bitmap, 1240, 1748, false);

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bytes);

                try {
                    fileOutputStream = new FileOutputStream(fileMerchant);
                    fileOutputStream.write(bytes.toByteArray());
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Bitmap bitmap2 = BitmapFactory.decodeFile(imagePathMerchant,
                        options);
                imageViewMerchant.setImageBitmap(bitmap2);
            }

        }

        // Scanner results come back under request code 0, which the camera requests never use.
        if(requestCode == 0){
            if(resultCode == Activity.RESULT_OK){
                // The scanned text is trimmed and overwrites whatever serial number was typed in.
                SERIAL_NUMBER_DEVICE.setText(data.getStringExtra("SCAN_RESULT").trim());
            } else if (resultCode == Activity.RESULT_CANCELED){
                Toast.makeText(getContext(), "Scan QR Code dibatalkan.", Toast.LENGTH_LONG).show();
            }
        }

    }
}
