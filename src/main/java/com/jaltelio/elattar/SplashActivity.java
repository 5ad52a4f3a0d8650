/*
 * Decides where the app goes after launch. With a network connection, a signed-in customer is
 * first confirmed with the server, which may block the account, sign it out, or load points,
 * shipping and minimum-order values. The server's latest version number is then compared with the
 * app's own, and the user is sent to an update prompt, VendorsActivity or LoginActivity. Without a
 * connection, a dialog that cannot be dismissed ends the process. Each server call is an AsyncTask
 * that parses the JSON response into a field in doInBackground and acts on it in onPostExecute,
 * where a null response means the request failed.
 */
package com.jaltelio.elattar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    Network network;
    MemoryStorage memoryStorage;
    /**
     * db is created only on the online path, so the task that rewrites the category table depends
     * on onCreate having taken that branch.
     */
    DBHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        network = new Network(this);
        memoryStorage = new MemoryStorage(this);
        if (network.isOnline()) {
            db = new DBHelper(this);
            // Any exception from MemoryStorage leaves CurrentInfo.CustomerID at its previous
            // value.
            try{CurrentInfo.CustomerID = memoryStorage.getID();}catch(Exception f){}
            Log.d("memo", "" + memoryStorage.getID());
            // A stored id above zero means someone signed in before, so the account is checked by
            // Login2, which starts GetSettings itself; otherwise GetSettings runs directly.
            if (memoryStorage.getID() > 0)
                new Login2().execute("");
            else{
                new GetSettings().execute("");
            }
        } else {
            new AlertDialog.Builder(this)
                    .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                    .setTitle("فشل الاتصال الانترنت")
                    .setMessage("فشل عند الاتصال بالانترنت برجاء التحقق من توافر الشبكة")
                    .setCancelable(false)
                    .setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Since the dialog can't be cancelled, exiting the process is its only
                            // outcome.
                            System.exit(0);
                        }

                    }).show();
        }

    }

    /**
     * Opens this app's store listing so the user can install the newer version; the intent and its
     * flags come from rateIntentForUrl.
     */
    public void rateMyApp() {
        try {
            startActivity(rateIntentForUrl("market://details"));
        } catch (ActivityNotFoundException e) {
            // no store app on the device, open the web page instead
            startActivity(rateIntentForUrl("https://play.google.com/store/apps/details"));
        }
    }

    /** The server can't be reached or gives no usable answer: says so and closes the splash. */
    void connectionFailed() {
        Toast.makeText(getBaseContext(), "فشل عند الاتصال بالانترنت برجاء التحقق من توافر الشبكة", Toast.LENGTH_LONG).show();
        finish();
    }

    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        // NO_HISTORY drops the store screen from history once the user leaves it, and
        // MULTIPLE_TASK with NEW_DOCUMENT opens it as a task of its own.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Fetches the shipping cost and stores it in MemoryStorage; a null response starts a new
     * GetShipping, so it keeps retrying until the server answers.
     */
    private class GetShipping extends AsyncTask<String, Void, String> {

        JSONObject response;

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String... arg) {

            try {
                JSONParser jParser = new JSONParser();
                String url = CurrentInfo.sServerName + "type=getshipping";
                response = jParser.getJSONFromUrl(url);
                Log.d("here", url);
            } catch (Exception e) {
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                return;
            }
            if (response != null) {
                super.onPostExecute(result);
                try {

                    // The cost arrives as a string and is parsed as a float, so "15" is stored as
                    // 15.0.
                    float shipping = Float.parseFloat(response.getString("Shipping"));
                    memoryStorage.setShipping(shipping);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                new GetShipping().execute("");
            }

        }

    }

    /**
     * Checks the latest version and then routes the user; this is the step that moves on from the
     * splash screen.
     */
    private class GetSettings extends AsyncTask<String, Void, String> {

        JSONObject response;

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
        }

        protected String doInBackground(String... arg) {

            try {
                JSONParser jParser = new JSONParser();
                String url = CurrentInfo.sServerName + "type=getLatestVersion";
                Log.d("herexx", url);
                response = jParser.getJSONFromUrl(url);
            } catch (Exception e) {
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                return;
            }
            if (response != null) {
                super.onPostExecute(result);
                Intent intent;
                try {

                    // Versions compare as floats: with VERSION_NAME "1.5" and a server value
                    // "1.6", 1.5 < 1.6 shows the update prompt. A name that is not a plain number,
                    // such as one with two dots, throws in parseFloat and ends in
                    // connectionFailed.
                    float version = Float.parseFloat( response.getString("LatestVersion"));
                    float my_Version = Float.parseFloat(BuildConfig.VERSION_NAME);
                    if(my_Version < version){
                        AlertDialog.Builder aBuilder = new AlertDialog.Builder(SplashActivity.this);
                        aBuilder.setTitle("تنبيه");
                        aBuilder.setMessage("برجاء التحديث للنسخة الأخيرة");
                        aBuilder.setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The store opens first, then every activity of the app is
                                // finished and the process exits, so the outdated version can't be
                                // used past this dialog.
                                rateMyApp();
                                finishAffinity();
                                System.exit(0);
                            }
                        });
                        aBuilder.show();
                    }
                    else{
                        // The id is read again here, so a Login2 that reset it to 0 sends the user
                        // to LoginActivity.
                        if (memoryStorage.getID() > 0)
                         {
                            intent = new Intent(SplashActivity.this, VendorsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        else{
                            intent = new Intent(SplashActivity.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                           startActivity(intent);
                            }
                        }

                } catch (Exception e) {
                    // Any failure while parsing or starting the next screen is reported the same
                    // way as a failed connection.
                    connectionFailed();
                }
            } else {
                connectionFailed();
            }
        }
    }

    /**
     * Fetches the minimum order for the stored area and the current vendor; like GetShipping, a
     * null response starts a new attempt.
     */
    private class GetMinumum extends AsyncTask<String, Void, String> {

        JSONObject response;



        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
        }

        protected String doInBackground(String... arg) {

            try {
                JSONParser jParser = new JSONParser();
                String url = CurrentInfo.sServerName + "type=getminimum&area=" + URLEncoder.encode(memoryStorage.getArea(), "UTF-8")+"&vendorid="+CurrentInfo.vendorID;
                Log.d("herexx", url);
                response = jParser.getJSONFromUrl(url);
            } catch (Exception e) {
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                return;
            }
            if (response != null) {
                super.onPostExecute(result);
                try {
                    // Type 0 reads "minimum" and any other type reads "minimum2"; a missing or
                    // unparsable value leaves 0, and that 0 is still stored.
                    int type = memoryStorage.getType();
                    float minimum = 0;
                    try {
                        if (type == 0)
                            minimum = Float.parseFloat(response.getString("minimum"));
                        else
                            minimum = Float.parseFloat(response.getString("minimum2"));
                    } catch (Exception f) {
                    }
                    memoryStorage.setMinimum(minimum);
                    Log.d("heres", minimum+"");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                new GetMinumum().execute("");
            }

        }
    }

    /**
     * Confirms the stored account by its stored phone value, which is sent as the email parameter.
     */
    private class Login2 extends AsyncTask<String, Void, String> {

        JSONObject response;

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String... arg) {

            try {
                JSONParser jParser = new JSONParser();
                String url = CurrentInfo.sServerName + "type=login2&email=" + URLEncoder.encode(memoryStorage.getPhone(), "UTF-8");
                response = jParser.getJSONFromUrl(url);
                Log.d("here", url);
            } catch (Exception e) {
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // No response ends the splash instead of falling back to the signed-out path.
            if (response == null) {
                connectionFailed();
                return;
            }
            try {
                String t = response.getString("Success");
                // Any Success value other than "0" counts as a known account, which then continues
                // only if isBlocked contains "False".
                if (!t.equals("0")) {
                    t = response.getString("isBlocked");
                    if (t.contains("False")) {
                        //Check For Update
                        new GetSettings().execute("");
                        // Shipping and minimum are fetched alongside the version check, so
                        // GetSettings may move to the next screen before they have been stored.
                        new GetShipping().execute("");
                        new GetMinumum().execute("");
                        try {
                        // If either field is missing or not a number, both points and max balance
                        // are set to 0, even one that had already parsed.
                        memoryStorage.setPoints(Float.parseFloat(response.getString("Points")));
                        memoryStorage.setMaxFree(Float.parseFloat(response.getString("MaxBalance")));
                        }
                        catch(Exception e){
                            memoryStorage.setPoints(0);
                            memoryStorage.setMaxFree(0);
                        }
                    } else {
                        // A blocked account has its stored profile and id cleared before the
                        // process exits, so the next launch starts on the signed-out path.
                        Toast.makeText(getBaseContext(), "تم حظر الحساب", Toast.LENGTH_LONG).show();
                        memoryStorage.setName("");
                        memoryStorage.setMark("");
                        memoryStorage.setAddress("");
                        memoryStorage.setEmail("");
                        memoryStorage.setID(0);
                        System.exit(0);
                    }
                } else {
                    // the server no longer knows the stored account: sign in again
                    memoryStorage.setID(0);
                    // With the id now 0, GetSettings sends the user to LoginActivity once the
                    // version check passes.
                    new GetSettings().execute("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Downloads the vendor's categories, replaces the CATS table with them, then publishes the id
     * and name lists through CurrentInfo. The custid parameter carries memoryStorage.getType().
     */
    public class GetCats extends AsyncTask<String, Void, String> {


        ArrayList CatsIDs = new ArrayList();
        ArrayList CatsNames = new ArrayList();
        ArrayList<byte[]> CatsImages = new ArrayList<byte[]>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... arg) {

            JSONParser parser = new JSONParser();
            String url = CurrentInfo.sServerName + "type=getcats3&vendorid=" + CurrentInfo.vendorID + "&custid=" + memoryStorage.getType();
            Log.d("cats", url);
            // Only spaces are escaped; every other character of the URL is sent as it is.
            url = url.replace(" ", "%20");
            try {
                // A null or malformed response throws at getJSONArray and is caught below, leaving
                // the lists empty and the table untouched.
                JSONObject J = parser.getJSONFromUrl(url);
                try {
                    JSONArray jsonArray = J.getJSONArray("cats");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        try {
                            CatsIDs.add(jsonObject.getString("ID").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // The name's characters are turned back into bytes as ISO-8859-1 and
                            // read again as UTF-8, which recovers text whose UTF-8 bytes had been
                            // read as one character per byte.
                            CatsNames.add(new String(jsonObject.getString("Name").toString().getBytes("ISO-8859-1"), "UTF-8"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("size", 0 + "");
                    // The table is rewritten on the UI thread, and the DELETE runs first so the
                    // table holds only this response's categories.
                    SplashActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            db.execSQL("DELETE FROM CATS");
                            for (int i = 0; i < CatsNames.size(); i++) {
                                try {
                                    // When CatsImages has no entry at index i, get throws and the
                                    // catch inserts the same row with a null image.
                                    db.InsertCat(Integer.parseInt(CatsIDs.get(i).toString()), CatsNames.get(i).toString(), 0, CatsImages.get(i), "No");
                                } catch (Exception e) {
                                    db.InsertCat(Integer.parseInt(CatsIDs.get(i).toString()), CatsNames.get(i).toString(), 0, null, "No");
                                }

                            }


                        }

                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The lists are handed over by reference, so CurrentInfo shares the same objects this
            // task filled.
            CurrentInfo.IDs = CatsIDs;
            CurrentInfo.Names = CatsNames;
        }


        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Empties the customer's server cart: it reads the cart and sends one deletefromcart request
     * per item id on the background thread, ignoring each result.
     */
    public class GetItems extends AsyncTask<String, Void, String> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... arg) {

            JSONParser parser = new JSONParser();
            String url = CurrentInfo.sServerName + "type=getcart&custid=" + memoryStorage.getID();
            url = url.replace(" ", "%20");
            Log.d("here2", url);
            try {
                JSONObject J = parser.getJSONFromUrl(url);
                try {
                    JSONArray jsonArray = J.getJSONArray("items");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        try {
                            // A JSONException for one item skips only that item; any other
                            // exception ends the loop through the outer catch.
                            parser.getJSONFromUrl(CurrentInfo.sServerName + "type=deletefromcart&itemid=" + jsonObject.getString("ItemID").toString() + "&custid=" + memoryStorage.getID());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
