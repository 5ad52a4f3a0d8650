/*
 * Shows one item's title, price, details and image from the arguments bundle, and lists suggested
 * items that open further copies of the same screen. Once the view exists it stores the item id in
 * a field, reports a view to the server, and shows the image from the bundle's bytes or downloads
 * it. It then fetches the suggested items and builds a row of tappable tiles. A result for request
 * code 500 that comes back OK starts a cart request, and on success the screen is left with a
 * simulated Back press. All server calls run as AsyncTasks that read the shared id field, and each
 * one touches views on the UI thread.
 */
package com.jaltelio.elattar;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Despite its name this is a Fragment, placed by its caller into the host's fragment_placeholder
 * container with arguments "id", "title", "price", "details" and an optional "image" byte array.
 */
public class ItemDetailActivity extends Fragment {
    Typeface font;
    MemoryStorage memoryStorage;
    TextView txtTitle, txtPrice, txtDetails;
    /**
     * Replaced from the arguments in onViewCreated before any task starts; every task later reads
     * it on its worker thread to build its request URL.
     */
    String id = "";
    ImageView iv;
    LinearLayout llsuggested;
    HorizontalScrollView hzv;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_item_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        HomeActivity homeActivity = (HomeActivity) getActivity();

        // The arguments are required: the getString calls below use the bundle without a null
        // check.
        Bundle bundle = getArguments();

        txtTitle = view.findViewById(R.id.txtItemDetailTitle);
        txtPrice = view.findViewById(R.id.txtItemDetailPrice);
        txtDetails = view.findViewById(R.id.txtItemDetailDetails);
        iv = view.findViewById(R.id.ivitemdetail);
        // Loaded each time the view is created, and used for the title, the details and every
        // suggested tile's text.
        font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/droid.ttf");
        // Supplies the customer ID that AddToCart sends with its request.
        memoryStorage = new MemoryStorage(getActivity());

        llsuggested = view.findViewById(R.id.llsuggest);
        hzv = view.findViewById(R.id.scrollsuggest);

        txtTitle.setText(bundle.getString("title"));
        txtPrice.setText(bundle.getString("price"));
        txtDetails.setText(bundle.getString("details"));
        // This must run before the tasks below start, because their URLs include the id.
        id = bundle.getString("id");


        txtTitle.setTypeface(font);
        txtDetails.setTypeface(font);

        // A fire-and-forget request whose result is never used; failures are only logged.
        new AddView().execute("");

        // When this screen was opened from a suggested tile whose image had loaded, the JPEG bytes
        // arrive in the bundle and nothing is downloaded.
        if (bundle.getByteArray("image") != null) {
            //Decode the byte array to get the bitmap.
            byte[] b = bundle.getByteArray("image");
            Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
            iv.setImageBitmap(bmp);
        } else {
            new GetImage().execute("");
        }
        new GetSuggested().execute("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 500 adds the item to the cart; other request codes
        // and cancelled results do nothing.
        if (requestCode == 500) {
            if (resultCode == getActivity().RESULT_OK) {
                new AddToCart().execute("");
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Downloads the item's JPEG from the server's items folder and puts it in the main image view,
     * falling back to a bundled icon if the download or decoding fails.
     */
    public class GetImage extends AsyncTask<String, Void, String> {

        Drawable image;


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... f_url) {
            try {

                // The URL is the plain server base plus items/<id>.jpg, so an id of 42 gives the
                // base followed by items/42.jpg.
                String url = CurrentInfo.sServerNamePure + "items/" + id + ".jpg";

                // make a url
                url = url.replace(" ", "%20");
                // Only spaces are escaped, so an id of "a b" gives items/a%20b.jpg; other
                // characters go into the URL unchanged.
                Log.d("here", url);

                try {
                    InputStream in = (InputStream) new URL(url).getContent();
                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    in.close();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // If decodeStream returned null because the bytes were not an image, compress
                    // throws here, and the catch below swaps in the fallback icon.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] b = stream.toByteArray();
                    image = new BitmapDrawable(getActivity().getResources(), BitmapFactory.decodeByteArray(b, 0, b.length));
                } catch (Exception e) {
                    e.printStackTrace();
                    // If this fallback itself throws, for example because the fragment has no
                    // activity any more, the outer catch leaves image null and the post below
                    // clears the view.
                    image = getActivity().getResources().getDrawable(R.drawable.iconr);
                }
            } // try end

            catch (Exception e) { // Catch exception
            }

            // doInBackground runs on a worker thread. Views may only be touched on the UI thread,
            // so the image is posted to the view, which needs no activity once the screen is left.
            iv.post(new Runnable() {
                @Override
                public void run() {
                    iv.setImageDrawable(image);
                }
            });


            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Fetches the suggested items for the current id and, on the UI thread, rebuilds the
     * horizontal strip with one tile per complete item.
     */
    public class GetSuggested extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;
        /**
         * These four lists run in parallel, so index i in each one refers to the same item; every
         * iteration that passes the field check adds to all four together.
         */
        ArrayList CatsIDs = new ArrayList();
        ArrayList CatsNames = new ArrayList();
        ArrayList CatsPrices = new ArrayList();
        ArrayList CatsDetails = new ArrayList();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {


            JSONParser jsonParser = new JSONParser();
            // Built from the query base rather than the plain base used for image files; spaces
            // are the only characters escaped.
            String url = CurrentInfo.sServerName + "type=getsuggested&id=" + id;
            url = url.replace(" ", "%20");
            Log.d("herex", url);
            try {
                // A response without an "items" array throws here, and the outer catches log it
                // and leave the strip as it was.
                JSONObject root = jsonParser.getJSONFromUrl(url);
                try {
                    // Getting Array of items
                    JSONArray items = root.getJSONArray("items");

                    // looping through all items
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject c = items.getJSONObject(i);
                        // The display loop below indexes all four lists by the size of CatsIDs,
                        // so an item that lacks one of the fields is left out.
                        if (!c.has("ID") || !c.has("Name") || !c.has("SellPrice") || !c.has("Details")) {
                            continue;
                        }
                        try {
                            CatsIDs.add(c.getString("ID").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // The text is turned back into its ISO-8859-1 bytes and read as UTF-8,
                            // which undoes UTF-8 bytes that were read as one character per byte;
                            // any character above U+00FF becomes '?' in the byte step. The ID is
                            // not converted this way.
                            CatsNames.add(new String(c.getString("Name").toString().getBytes("ISO-8859-1"), "UTF-8"));
                            Log.d("here", new String(c.getString("Name").toString().getBytes("ISO-8859-1"), "UTF-8"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            CatsPrices.add(new String(c.getString("SellPrice").toString().getBytes("ISO-8859-1"), "UTF-8"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        try {
                            CatsDetails.add(new String(c.getString("Details").toString().getBytes("ISO-8859-1"), "UTF-8"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Views may only be changed on the UI thread; if the fragment has already lost
                    // its activity, this call throws and the catch below only logs it.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing the strip first means the tiles are not added twice if this
                            // task runs again on the same view.
                            llsuggested.removeAllViews();
                            for (int i = 0; i < CatsIDs.size(); i++) {
                                // Tile sizes are given in dp and turned into pixels, rounded by
                                // adding 0.5 before the cast; at density 2.0 a tile is 240 by 280
                                // px and its image is 180 px high.
                                final float scale = getContext().getResources().getDisplayMetrics().density;

                                LinearLayout ll = new LinearLayout(getActivity());
                                LinearLayout.LayoutParams llLayout = new LinearLayout.LayoutParams((int) (120 * scale + 0.5f), (int) (140 * scale + 0.5f));

                                ll.setOrientation(LinearLayout.VERTICAL);
                                ll.setLayoutParams(llLayout);

                                // Each tile gets its own final image view, hiding the field of the
                                // same name, so that the click listener below can read that tile's
                                // loaded bitmap.
                                final ImageView iv = new ImageView(getActivity());
                                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        (int) (90 * scale + 0.5f));
                                iv.setLayoutParams(lp);

                                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

                                try {
                                    String url = CurrentInfo.sServerNamePure + "items/" + CatsIDs.get(i).toString() + ".jpg";

                                    // Picasso loads the image in the background and shows the icon
                                    // drawable on error, so the view may not hold a BitmapDrawable
                                    // yet when the tile is tapped.
                                    Picasso.with(getActivity())
                                            .load(url)
                                            .error(R.drawable.icon)
                                            .into(iv);

                                } catch (Exception e2) {
                                }

                                ll.addView(iv);

                                TextView tv = new TextView(getActivity());
                                LinearLayout.LayoutParams lpTV = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                tv.setLayoutParams(lpTV);
                                tv.setTypeface(font);
                                // Names of 15 characters or more are shortened, shorter ones are shown whole
                                String Title = CatsNames.get(i).toString();
                                try {
                                    // A name of exactly 15 characters still gets the suffix; for
                                    // shorter names substring throws and the catch keeps the full
                                    // name.
                                    Title = CatsNames.get(i).toString().substring(0, 15) + "...";
                                } catch (Exception e) {

                                }
                                tv.setText(Title);

                                tv.setTextColor(Color.BLACK);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                tv.setGravity(Gravity.CENTER);

                                ll.addView(tv);


                                TextView tv2 = new TextView(getActivity());
                                tv2.setLayoutParams(lpTV);
                                tv2.setTypeface(font);
                                // The currency word is appended for display. The bundle built on
                                // a tap below also stores the price with the word already attached,
                                // because the next screen shows the price text as given.
                                tv2.setText(CatsPrices.get(i).toString() + " جنيه");

                                tv2.setTextColor(Color.BLACK);
                                tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                tv2.setGravity(Gravity.CENTER);

                                ll.addView(tv2);

                                // The click listener needs an effectively final copy of the loop
                                // index to look up this tile's entries in the four lists.
                                final int finalI = i;
                                ll.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The tile was built with the activity as its context, so
                                        // the tapped view's context is the host HomeActivity.
                                        HomeActivity homeActivity = ((HomeActivity) view.getContext());

                                        // Opens a new instance of this screen for the suggested
                                        // item, replacing the current one in the placeholder and
                                        // adding it to the back stack so Back returns here.
                                        ItemDetailActivity fragment2 = new ItemDetailActivity();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("id", CatsIDs.get(finalI).toString());
                                        bundle.putString("price", CatsPrices.get(finalI).toString() + " جنيه");
                                        bundle.putString("title", CatsNames.get(finalI).toString());
                                        bundle.putString("details", CatsDetails.get(finalI).toString());
                                        try {
                                            // Before Picasso has set a bitmap, the drawable is
                                            // null or not a BitmapDrawable, so this throws; the
                                            // catch stores a null image and the next screen then
                                            // downloads it with GetImage.
                                            Bitmap bmp = ((BitmapDrawable) iv.getDrawable()).getBitmap();
                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                            byte[] b = stream.toByteArray();
                                            bundle.putByteArray("image", b);
                                        } catch (Exception e) {
                                            bundle.putByteArray("image", null);
                                        }
                                        fragment2.setArguments(bundle);
                                        FragmentManager fragmentManager = homeActivity.getSupportFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentTransaction.replace(R.id.fragment_placeholder, fragment2);
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                    }
                                });


                                llsuggested.addView(ll);
                                // Every added tile posts a scroll to the right end, and the post
                                // runs after layout, so the strip finishes scrolled fully to the
                                // right.
                                hzv.post(new Runnable() {
                                    public void run() {
                                        hzv.fullScroll(View.FOCUS_RIGHT);
                                    }
                                });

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
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Sends a view report for the current id and ignores the reply; any error is only logged.
     */
    public class AddView extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... file_url) {
            try {
                String url = CurrentInfo.sServerName + "type=addview&id=" + id;
                // make a url
                url = url.replace(" ", "%20");
                Log.d("here", url);

                try {
                    // getContent sends the request, and the stream is closed at once without
                    // reading the body.
                    InputStream content = (InputStream) new URL(url).getContent();
                    content.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } // try end

            catch (Exception e) { // Catch exception

            }

            return "Executed";
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String result) {


        }
    }

    /**
     * Sets the loaded font on every TextView under v at any depth, including EditText and Button,
     * which are TextView subclasses; only children that are not TextViews are searched as
     * ViewGroups. The font field must be loaded first, which onViewCreated does.
     */
    void OverrideFonts(final ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            final View child = v.getChildAt(i);

            if (child instanceof EditText) {
                EditText et = (EditText) child;
                et.setTypeface(font);
            } else if (child instanceof Button) {
                Button et = (Button) child;
                et.setTypeface(font);
            } else if (child instanceof TextView) {
                TextView et = (TextView) child;
                et.setTypeface(font);
            } else if (child instanceof ViewGroup) {
                // Recursively attempt another ViewGroup
                OverrideFonts((ViewGroup) child);
            }
        }
    }


    /**
     * Shows a modal alert that can't be dismissed by Back or an outside tap; its single button
     * only closes it. It needs an attached activity.
     */
    void ShowMessage(String tit, String mes) {
        new AlertDialog.Builder(getActivity())
                .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                .setTitle(tit)
                .setMessage(mes)
                .setCancelable(false)
                .setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Adds this item to the stored customer's cart, then leaves the screen by simulating a Back
     * press; a failed request is reported and the screen stays.
     */
    private class AddToCart extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;
        /**
         * Stays null unless the request returns parsed JSON, and onPostExecute treats null as a
         * failure.
         */
        JSONObject jsonResult;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog can't be cancelled, so the user waits until onPostExecute dismisses it.
            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("جاري إضافة للعربة");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                JSONParser jsonParser = new JSONParser();
                String EncodedID = URLEncoder.encode(id, "UTF-8");
                // Concatenation with an empty string turns whatever getID returns into text before
                // it is encoded.
                String EncodedCustomer = URLEncoder.encode("" + memoryStorage.getID(), "UTF-8");
                String EncodedQuantity = URLEncoder.encode("", "UTF-8");
                jsonResult = jsonParser.getJSONFromUrl(CurrentInfo.sServerName + "type=addtocart&itemid=" + EncodedID + "&custid=" + EncodedCustomer + "&quantity=" + EncodedQuantity);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "Executed";
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The progress dialog is closed first, on every path, so it never stays above the
            // failure alert or a screen that has been left.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Nothing is left to close once the screen is gone.
            if (getActivity() == null) {
                return;
            }
            // Success means the "Success" field reads "1" as a string; optString gives "" when the
            // field is missing, so {"Success":"0"} and a reply with no field both show the failure
            // alert.
            if (jsonResult == null || !jsonResult.optString("Success").equals("1")) {
                ShowMessage("تنبيه", "فشل عند الإضافة للعربة");
                return;
            }
            // Both a down and an up event are sent so that the activity receives a full Back press
            // and leaves this screen as if the user had pressed Back.
            getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }

    }

}
