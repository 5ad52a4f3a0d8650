/*
 * Registers a new customer. The screen collects a name, phone, address, landmark, governorate,
 * area and a device location, then checks the phone with a six-digit code before it sends the
 * registration. On start it loads governorates from the server. Picking one sets governmentid and
 * starts an area fetch, which fills the other spinner and sets area. The location listener writes
 * myLat and myLong, and registration is refused while myLong is still 0. Once the entered code
 * matches, Register sends every field in a query URL; a nonzero Success value is saved as the user
 * id in MemoryStorage, and VendorsActivity opens.
 */
package com.jaltelio.elattar;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewUserActivity extends AppCompatActivity  {

    EditText etusername,etphone,etaddress,etmark,etrep,etinvite;
    Typeface font;
    Button btnRegister, btnDetectLocation;
    Spinner spin,spin2;
    /**
     * Holds the display text of the selected area spinner item, not an id. It starts empty and is
     * sent unchanged as the area parameter of the registration URL.
     */
    String area="";
    /**
     * -1 means no governorate chosen. The placeholder entry in the governorate list maps to -1, so
     * the register check rejects it.
     */
    int governmentid=-1;
    MemoryStorage memoryStorage;
    RadioButton radio1,radio2;
    LocationManager locationManager;
    LocationListener listener;
    /**
     * Zero means no location fix has arrived yet. Both values are sent as locx (longitude) and
     * locy (latitude) when registering.
     */
    double myLong=0, myLat=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        memoryStorage = new MemoryStorage(this);
        setContentView(R.layout.activity_new_user);

        spin = (Spinner) findViewById(R.id.spinner);
        spin2 = (Spinner) findViewById(R.id.spinner2);
        etusername = findViewById(R.id.etusername);
        etphone = findViewById(R.id.etphone);
        etaddress = findViewById(R.id.etaddress);
        etmark = findViewById(R.id.etmark);
        etrep = findViewById(R.id.etrep);
        etinvite= findViewById(R.id.etinvite);
        btnRegister = findViewById(R.id.btnRegister);
        radio1 = findViewById(R.id.radio0);
        radio2 = findViewById(R.id.radio1);
        btnDetectLocation = findViewById(R.id.btnDetectLocation);

        locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE);
        // One listener serves both the gps and network providers. It is unsubscribed in onDestroy
        // and again after a successful registration.
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                myLong = location.getLongitude();
                myLat = location.getLatitude();
                Log.d("hereloc",""+(myLat+myLong));
                // A fix with longitude exactly 0 counts as no fix, so the button keeps its
                // in-progress text. The register check uses the same rule.
                if(myLong==0) return;
                // Reverse geocoding runs inside the callback. With a minimum time and distance of
                // 0, each update geocodes again and rewrites the button text.
                btnDetectLocation.setText("تم تحديد الموقع \n"+getCompleteAddressString(myLat,myLong));
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

                // Opens the system location settings whenever either subscribed provider is
                // switched off.
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(i);

            }
        };

        btnDetectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status text is set first because configure_button may only ask for
                // permission. In that case location arrives after the permission result calls
                // configure_button again.
                btnDetectLocation.setText("جاري تحديد الموقع");
                configure_button();
            }
        });

        // Governorates load off the UI thread. The spinner and its selection listener are only set
        // up in GetGovernments.onPostExecute.
        new GetGovernments().execute("");
        // The default customer type is 0. Register and the saved profile use 1 only when radio1 is
        // checked.
        radio2.setChecked(true);
        Intent intent = getIntent();

        // Phone and name are prefilled from extras of the launching intent; any exception while
        // setting them is ignored.
        try {
            etphone.setText(intent.getStringExtra("phone"));
        } catch (Exception e) {

        }
        try {
            etusername.setText(intent.getStringExtra("name"));
        } catch (Exception e) {

        }

        font = Typeface.createFromAsset(getAssets(), "fonts/droid.ttf");
        // The first child of the content frame is the inflated layout root, so every view in the
        // layout gets the font.
        ViewGroup root = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        OverrideFonts(root);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order, and the first failure shows a warning dialog and stops.
                // First, the name needs at least 3 characters. Next, the phone must be exactly 11
                // characters, so "0101234567" (10) fails. Then a location fix is required, and
                // last come the address, landmark and governorate rules.
                if(etusername.getText().length()<=2)
                {
                    ShowMessage("تنبيه","من فضلك ادخل البريد الإلكتروني واسم المستخدم");
                    return;
                }
                if(etphone.getText().length()!=11)
                {
                    ShowMessage("تنبيه","من فضلك ادخل رقم محمول صحيح");
                    return;
                }
                if(myLong==0)
                {
                    ShowMessage("تنبيه","من فضلك قم بتحديد موقعك");
                    return;
                }
                // The address needs at least 10 characters and the landmark at least 3.
                // governmentid must be above -1, which the placeholder selection never satisfies.
                if(etaddress.getText().length()<10|| etmark.getText().length()<=2 || governmentid <=-1 || area=="اختر منطقة")
                {
                    ShowMessage("تنبيه","من فضلك ادخل المحافظة والمنطقة و عنوان لا يقل عن 10 أحرف وأقرب علامة لمكان التوصيل");
                    return;
                }

                // Builds a six-digit code, each digit drawn from SecureRandom over 0-9, so leading
                // zeros occur, e.g. "042917". The code is kept in a final local so the dialog
                // button can compare against it, and is sent inside the SMS text.
                final char[] chars = "0123456789".toCharArray();
                StringBuilder sb = new StringBuilder();
                Random random = new SecureRandom();
                for (int i = 0; i < 6; i++) {
                    char c = chars[random.nextInt(chars.length)];
                    sb.append(c);
                }
                final String random_string = sb.toString();
                new SendOTP().execute("رمز التحقق لتطبيق وفر هو " +random_string);


                // Number-only field where the user types the code received by SMS.
                final EditText txtCode = new EditText(NewUserActivity.this);
                txtCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                txtCode.setHint("ادخل رمز التحقق المرسل إليك");
                AlertDialog dialog = new AlertDialog.Builder(NewUserActivity.this)
                        .setTitle("ادخل رمز التحقق")
                        .setMessage("")
                        .setView(txtCode)
                        .setPositiveButton("موافق", null)
                        .create();

                // The positive button is given a null listener, then replaced after show().
                // getButton returns the button only once the dialog is shown. Replacing the click
                // listener stops the default auto-dismiss, so a wrong code leaves the dialog open.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("here", "ok button is clicked");

                        // Compares as an exact string. A wrong code shows a toast and keeps the
                        // dialog; a match closes it and starts Register.
                        if (!txtCode.getText().toString().equals(random_string))
                        {
                            Toast.makeText(getBaseContext(), "رمز غير صحيح", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            dialog.dismiss();
                            new Register().execute("");
                        }
                    }
                });


            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes the listener from both providers when the activity is destroyed.
        locationManager.removeUpdates(listener);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // 10 is the request code passed by request_permission. After any answer,
            // configure_button checks permissions again, so a refusal leads straight back into
            // request_permission.
            case 10:
                configure_button();
                break;
            default:
                break;
        }
    }
    void configure_button() {
        // Updates start if either fine or coarse location is granted; permission is requested only
        // when both are missing.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            request_permission();
        }else {
            // Both providers feed the same listener with no time or distance threshold, so
            // whichever reports last sets myLat and myLong.
            locationManager.requestLocationUpdates("gps", 0,  0, listener);
            locationManager.requestLocationUpdates("network", 0,  0, listener);
        }
    }


    private void request_permission() {

        // The explanation dialog depends only on the coarse permission's rationale flag. Its OK
        // button, like the else branch, requests both permissions under code 10.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("خاصية تحديد الموقع غير مفعلة");
            builder.setMessage("من فضلك قم بتفعيل خاصية تحديد الموقع");
            builder.setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 10);

                }
            });
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } else
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 10);


    }

    /**
     * Reverse geocodes with an Arabic locale and joins the address lines of the first result, one
     * per line. An empty result list makes get(0) throw, and the catch then returns an empty
     * string, as does any geocoder failure.
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        Locale locale= new Locale("ar");
        Geocoder geocoder = new Geocoder(this, locale);
        try {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                // getMaxAddressLineIndex is -1 when the address has no lines, so the loop adds
                // nothing and the result stays empty.
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
                Log.w("My Current loction address", strReturnedAddress.toString());
            } else {
                Log.w("My Current loction address", "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("My Current loction address", "Canont get Address!");
        }
        return strAdd;
    }


    /**
     * Keeps two parallel lists in which position i of CatsNames pairs with position i of CatsIDs.
     * Index 0 is the placeholder with id -1, which the register check treats as no selection.
     */
    public class GetGovernments extends AsyncTask<String, Void, String> {
        ArrayList CatsNames = new ArrayList();
        ArrayList CatsIDs = new ArrayList();


        @Override
        protected String doInBackground(String... f_url) {
            CatsNames.add("اختر محافظة");
            CatsIDs.add(-1);
            JSONParser jParser = new JSONParser();

            // Getting JSON from URL

            String strURL = CurrentInfo.sServerName;
            // The request is the shared server base with type=getgovernments appended; spaces
            // become %20 before sending.
            strURL += "type=getgovernments";

            strURL = strURL.replace(" ", "%20");
            final JSONObject c;
            try {
                // If the fetch or parse throws, only the placeholder remains and onPostExecute
                // still sets up the spinner with it.
                c = jParser.getJSONFromUrl(strURL);
                try {
                    JSONArray governments = null;


                    governments = c.getJSONArray("governments");


                    //iterating through array of jsonobjects...
                    for (int i = 0; i < governments.length(); i++) {
                        JSONObject l = governments.getJSONObject(i);
                        try {
                            // Re-encodes the name as ISO-8859-1 bytes and decodes them as UTF-8.
                            // This turns UTF-8 text that was read as Latin-1 back into proper
                            // characters.
                            CatsNames.add(new String(l.getString("GovernmentName").toString().getBytes("ISO-8859-1"), "UTF-8"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            // Ids are stored as strings, while the placeholder is the Integer -1.
                            // Both become ints through toString and Integer.parseInt when
                            // selected.
                            CatsIDs.add(new String(l.getString("ID").toString().getBytes("ISO-8859-1"), "UTF-8"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    Log.d("size", 0 + "");

                    NewUserActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs on the UI thread, so the spinner can be given the collected names here.
            SpinnerAdapter spinnerAdapter = new SpinnerAdapter(NewUserActivity.this, android.R.layout.simple_spinner_item, CatsNames);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spin2.setAdapter(spinnerAdapter);

            spin2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                    // The selected position indexes CatsIDs, e.g. position 0 gives -1. Each
                    // selection, including the placeholder, starts a new GetAreas that replaces
                    // the area spinner's adapter.
                    governmentid=Integer.parseInt(CatsIDs.get(spin2.getSelectedItemPosition()).toString());
                    Log.d("governmentid",""+governmentid);
                    new GetAreas().execute();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spin2.setSelection(0);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Sends the registration as a single GET URL in the background. The response object y is read
     * in onPostExecute, and the progress dialog is closed on every path there.
     */
    private class Register extends AsyncTask<String, Void, String> {
        String url="";
        ProgressDialog dialog;
        JSONObject y;

        @Override
        protected String doInBackground(String... f_url) {

            try {
                int customertype=0;
                if(radio1.isChecked()) customertype=1;
                JSONParser jParser = new JSONParser();
                // Building HTTP request
                url = CurrentInfo.sServerName;
                // The username field fills both the email and the first-name parameters. Every
                // value is URL-encoded as UTF-8 before being appended.
                url += "type=newuser&email=";



                url+= URLEncoder.encode(etusername.getText().toString(), "UTF-8");
                url+="&password=00000000";
                url+="&first="+URLEncoder.encode(etusername.getText().toString(), "UTF-8");
                url+="&phone="+URLEncoder.encode(etphone.getText().toString(), "UTF-8");
                url+="&address1="+URLEncoder.encode(etaddress.getText().toString(), "UTF-8");
                url+="&address2="+URLEncoder.encode(etmark.getText().toString(), "UTF-8");
                url+="&customertype="+URLEncoder.encode(""+customertype, "UTF-8");
                url+="&area="+URLEncoder.encode(""+area, "UTF-8");
                url+="&rep="+URLEncoder.encode(""+etrep.getText().toString(), "UTF-8"); // reference کود الشريك
                // locx carries the longitude and locy the latitude, matching how they are saved
                // from the listener.
                url+="&locx="+URLEncoder.encode(""+myLong, "UTF-8");
                url+="&locy="+URLEncoder.encode(""+myLat, "UTF-8");
                url+="&invite="+URLEncoder.encode((etinvite.getText().toString()), "UTF-8");
                // getIMEI never throws and returns an empty string when no id is available.
                url+="&IMEI="+URLEncoder.encode(getIMEI(), "UTF-8");
                url+="&governmentid="+URLEncoder.encode(""+governmentid, "UTF-8");
                Log.d("herex",url);
                // If building the URL or the request throws, y stays null. onPostExecute reaches
                // the NullPointerException branch and shows the failure message.
                y = jParser.getJSONFromUrl(url);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "Executed";
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(NewUserActivity.this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("جاري إنشاء حساب جديد");

            dialog.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            try {
                // A Success of "0" means the server refused the account, and a toast explains why.
                // Any other value is parsed as the new user id.
                if (y.getString("Success").equals("0")) {
                    Toast.makeText(getBaseContext(), "تم التسجيل برقم التليفون من قبل أو أن هذا الجهاز مربوط بحساب آخر",
                            Toast.LENGTH_LONG).show();
                } else {


                    int type=0;
                    if(radio1.isChecked()) type=1;
                    memoryStorage.setEmail(etusername.getText().toString());
                    memoryStorage.setID(Integer.parseInt(y.getString("Success")));
                    memoryStorage.setName(etusername.getText().toString());
                    memoryStorage.setPhone(etphone.getText().toString());
                    memoryStorage.setAddress(etaddress.getText().toString());
                    memoryStorage.setMark(etmark.getText().toString());
                    memoryStorage.setArea(area);
                    memoryStorage.setType(type);
                    // Location updates stop before leaving, since the saved profile already holds
                    // the address data.
                    locationManager.removeUpdates(listener);


                    Intent myintent = new Intent(getApplicationContext(), VendorsActivity.class);
                    // VendorsActivity opens in a new task, and this activity is not finished here.
                    myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    NewUserActivity.this.startActivity(myintent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {


                // Handles the null-response case by closing the progress dialog and showing the
                // failed URL in a warning. The finally block dismisses again, and both dismiss
                // calls swallow their exceptions.
                try {
                    dialog.dismiss();
                }catch (Exception e2){

                }
                ShowMessage("تنبيه", "فشل انشاء حساب"+ url);
            }
            finally {
                try {
                    dialog.dismiss();
                }catch (Exception e2){

                }
            }
        }
    }

    /**
     * Loads area names for the current governmentid into the area spinner. The placeholder comes
     * first, and no ids are kept because area stores the item text itself.
     */
    public class GetAreas extends AsyncTask<String, Void, String> {
        ArrayList CatsNames = new ArrayList();


        @Override
        protected String doInBackground(String... f_url) {
            CatsNames.add("اختر منطقة");
            JSONParser jParser = new JSONParser();

            // Getting JSON from URL

            String strURL = CurrentInfo.sServerName;
            // governmentid is read when the task runs, so a fast second selection changes which
            // governorate is requested.
            strURL += "type=getareas2&governmentid="+governmentid;
            strURL = strURL.replace(" ", "%20");
            final JSONObject c;
            try {
                c = jParser.getJSONFromUrl(strURL);
                try {
                    JSONArray areas = null;


                    areas = c.getJSONArray("areas");


                    //iterating through array of jsonobjects...
                    for (int i = 0; i < areas.length(); i++) {
                        JSONObject l = areas.getJSONObject(i);
                        try {
                            // Same Latin-1 to UTF-8 re-decoding as the governorate names.
                            CatsNames.add(new String(l.getString("AreaName").toString().getBytes("ISO-8859-1"), "UTF-8"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    Log.d("size", 0 + "");

                    NewUserActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            SpinnerAdapter spinnerAdapter = new SpinnerAdapter(NewUserActivity.this, android.R.layout.simple_spinner_item, CatsNames);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spin.setAdapter(spinnerAdapter);

            spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                    // Stores the selected text, including the placeholder when position 0 is
                    // chosen.
                    area=spin.getSelectedItem().toString();

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            spin.setSelection(0);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * On Android 10 and later it returns ANDROID_ID. Below that it uses
     * TelephonyManager.getDeviceId and falls back to ANDROID_ID when that is null. Any exception,
     * such as a missing phone permission, gives an empty string, which the finally block returns.
     */
    private String getIMEI(){
        String deviceId="";
        TelephonyManager telephonyManager = null;

        try {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
            {
                deviceId=android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            }
            else {
                telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                if (telephonyManager.getDeviceId() != null) {
                    deviceId = telephonyManager.getDeviceId();
                }
                else {
                    deviceId = android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }
        }
        catch(Exception ex)
        {
            deviceId="";
        }
        finally
        {
            return deviceId;
        }
    }
    /**
     * Shows a non-cancelable alert whose single OK button only closes it; callers return right
     * after, so it works as a blocking warning.
     */
    void ShowMessage(String title, String message) {
        new AlertDialog.Builder(this)
                .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .show();
    }

    /**
     * Walks the view tree recursively and applies the loaded font. EditText and Button are checked
     * before TextView, their superclass; nested ViewGroups are descended into.
     */
    void OverrideFonts(ViewGroup v){
        for(int i=0;i<v.getChildCount();i++){
            View child = v.getChildAt(i);

            if(child instanceof EditText)
            {
                EditText editText=(EditText)child;
                editText.setTypeface(font);
            }

           else  if(child instanceof Button)
            {
                Button button=(Button)child;
                button.setTypeface(font);
            }
           else if(child instanceof TextView)
            {
                TextView textView=(TextView)child;
                textView.setTypeface(font);
            }

           else if(child instanceof ViewGroup)
            {
                OverrideFonts((ViewGroup) child);
            }
        }
    }



    /**
     * Sends the code SMS by a GET to the server's sendsms action. The response code is only logged
     * and the result is ignored, so a failed send still leaves the code dialog waiting.
     */
    class SendOTP extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // The phone number is sent with "2" prefixed, e.g. 01012345678 becomes
                // 201012345678. The one-argument URLEncoder.encode uses the platform default
                // charset for the message.
                URL url = new URL(CurrentInfo.sServerName+"type=sendsms&phone=2"+etphone.getText().toString()+"&message="+URLEncoder.encode(params[0].toString()));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // getResponseCode performs the request; calling it again in the else branch reads
                // the cached status for the log.
                if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    Log.d("here","otpsent");
                }
                else
                {
                    Log.d("here","notok");
                    Log.d("here",""+conn.getResponseCode());
                }
                conn.disconnect();

            } catch (Exception e) {
                Log.d("here",""+e.getMessage());
                e.printStackTrace();
            }

            return null;

        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
