/*
 * Checks the phone number's length, then asks the server's login2 action for that customer in a
 * background task. On success it copies the returned profile into MemoryStorage and CurrentInfo
 * and opens VendorsActivity. Login owns the progress dialog and the answer: doInBackground only
 * fetches, and onPostExecute interprets the answer on the UI thread. Every failure, from a network
 * error to a missing field, ends in an alert from ShowMessage. onCreate applies the droid font to
 * the whole layout once.
 */
package com.jaltelio.elattar;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Logs a customer in by phone with login2, stores the profile and opens the vendors; also leads to
 * registration and the forgotten password screen.
 */
public class LoginActivity extends AppCompatActivity {
    EditText etphone;
    Button btnLogin, btnNewUser, btnForgetPassword;
    /**
     * Persistent profile store; this screen writes it, and CurrentInfo.CustomerID is copied from
     * it.
     */
    MemoryStorage memoryStorage;
    Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        memoryStorage = new MemoryStorage(this);
        etphone = (EditText) findViewById(R.id.etphone);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnNewUser = (Button) findViewById(R.id.btnNewUser);
        btnForgetPassword = (Button) findViewById(R.id.btnForgetPassword);

        font = Typeface.createFromAsset(getAssets(), "fonts/droid.ttf");
        // The content frame's first child is the root of activity_login. OverrideFonts needs that
        // root to be a ViewGroup, or the cast throws.
        OverrideFonts((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked, so exactly 11 characters pass whether or not they
                // are digits. A 10-character entry gets the alert and no request is sent.
                if (etphone.getText().length() == 11) {
                    new Login().execute("");
                } else {
                    ShowMessage("تنبيه", "من فضلك ادخل رقم محمول صحيح");
                }
            }
        });
        btnNewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, NewUserActivity.class);
                // The typed number, possibly empty, prefills the registration form.
                intent.putExtra("phone", etphone.getText().toString());
                startActivity(intent);
            }
        });
        btnForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
            }
        });
    }

    /**
     * Not cancelable, so only the positive button closes it; its listener adds nothing to the
     * default dismiss.
     */
    void ShowMessage(String Title, String Message) {
        new AlertDialog.Builder(this)
                .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                .setTitle(Title)
                .setMessage(Message)
                .setCancelable(false)
                .setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

    /**
     * Walks the tree depth-first. Button and EditText extend TextView, so they get the font too,
     * and the recursion reaches nested layouts.
     */
    void OverrideFonts(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(font);
            } else if (child instanceof ViewGroup) {
                OverrideFonts((ViewGroup) child);
            }
        }
    }

    private class Login extends AsyncTask<String, Void, String> {
        /**
         * Written by doInBackground and read by onPostExecute; it stays null when the request
         * fails.
         */
        JSONObject response;
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(LoginActivity.this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("جاري تسجيل الدخول");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The phone goes in the parameter named email. URL-encoding keeps characters such
                // as + or spaces from breaking the query.
                String url = CurrentInfo.sServerName + "type=login2&email=" + URLEncoder.encode(etphone.getText().toString(), "UTF-8");
                response = new JSONParser().getJSONFromUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            try {
                // A null response throws here and lands in the catch below. Success "0" means no
                // such customer; any other value is the customer ID, parsed a few lines down.
                if (response.getString("Success").equals("0")) {
                    ShowMessage("تنبيه", "رقم المحمول غير مسجل");
                } else if (response.getString("isBlocked").contains("True")) {
                    ShowMessage("تنبيه", "تم حظر الحساب");
                } else {
                    memoryStorage.setID(Integer.parseInt(response.getString("Success")));
                    CurrentInfo.CustomerID = memoryStorage.getID();
                    // If either number is missing or not numeric, both are set to 0. So a Points
                    // value that parsed is discarded when MaxBalance fails.
                    try {
                        memoryStorage.setPoints(Float.parseFloat(response.getString("Points")));
                        memoryStorage.setMaxFree(Float.parseFloat(response.getString("MaxBalance")));
                    } catch (Exception e) {
                        memoryStorage.setPoints(0);
                        memoryStorage.setMaxFree(0);
                    }
                    // A missing text field throws into the outer catch after the ID and points are
                    // stored, so the alert shows while part of the profile is already saved.
                    memoryStorage.setName(text("first"));
                    memoryStorage.setPhone(text("phone"));
                    memoryStorage.setEmail(text("email"));
                    memoryStorage.setAddress(text("address1"));
                    memoryStorage.setMark(text("address2"));
                    memoryStorage.setArea(text("area"));
                    // A non-numeric customertype also ends in the failure alert, and
                    // VendorsActivity is not opened.
                    memoryStorage.setType(Integer.parseInt(response.getString("customertype")));
                    Intent intent = new Intent(LoginActivity.this, VendorsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ShowMessage("تنبيه", "فشل عند تسجيل الدخول");
            }
        }

        /** A text field of the answer, turned back from its ISO-8859-1 reading into UTF-8. */
        String text(String name) throws Exception {
            return new String(response.getString(name).getBytes("ISO-8859-1"), "UTF-8");
        }
    }
}
