/*
 * Builds the home screen: a carousel of four bundled images, a grid of categories, three
 * horizontal product rows, a WhatsApp contact link and a points label. onViewCreated finds the
 * views and starts several AsyncTasks that fetch JSON through JSONParser from
 * CurrentInfo.sServerName endpoints. The row and notification tasks build their views in
 * runOnUiThread blocks, so widget work stays on the main thread. The tasks share memoryStorage for
 * the area, user type, already-shown notification IDs and customer ID, and they share the font
 * field. Each product card's button starts AddToCart with a quantity of one.
 */
package com.jaltelio.elattar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageClickListener;
import com.synnapps.carouselview.ImageListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Fragment whose view is the home screen. Its host activity is cast to HomeActivity so the
 * carousel can swap ItemsActivity into fragment_placeholder.
 */
public class MainActivity extends Fragment {
    DBHelper db;
    /**
     * Scroll containers that hold the rows. hzv1 is scrolled by GetMostView, hzv2 by GetMostSell
     * and hzv3 by GetLatest, each after its row gets a new card.
     */
    HorizontalScrollView hzv1;
    HorizontalScrollView hzv2;
    HorizontalScrollView hzv3;
    private CatsRecyclerAdapter recyclerViewAdapter;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    /**
     * Loading image. It is hidden at start, and each row task hides it again whenever it adds a
     * card.
     */
    ImageView ivload;
    TextView title1;
    TextView title2;
    TextView title3;
    TextView txtPoints;
    TextView txtContact;

    /**
     * Row containers filled with product cards: llmostviews by GetMostView, llmostsell by
     * GetMostSell and lllatest by GetLatest. Each task clears its own row before refilling it.
     */
    LinearLayout llmostviews;
    LinearLayout llmostsell;
    LinearLayout lllatest;

    CarouselView carouselView;
    /**
     * Created in onViewCreated from the host activity. The background tasks read the area, user
     * type, notified-ID list and customer ID from it, so it has to exist before any task starts.
     */
    MemoryStorage memoryStorage;
    /**
     * Carousel pages 0 to 3 map to these drawables in order. The page count is taken from this
     * array's length, so every position the carousel asks for is a valid index.
     */
    int[] sampleImages = {R.drawable.carousel3, R.drawable.carousel4,
            R.drawable.carousel5,R.drawable.carousel6};
    ImageListener imageListener = new ImageListener() {
        @Override
        public void setImageForPosition(int position, ImageView imageView) {
            // FIT_XY stretches each image to the carousel's exact bounds and ignores its aspect
            // ratio.
            imageView.setImageResource(sampleImages[position]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    };
    /**
     * Loaded from assets in onViewCreated. It is applied to the static titles and to every view
     * the tasks create at runtime.
     */
    Typeface font;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Attaching it here would give the view a parent first, which Android
        // rejects.
        return inflater.inflate(R.layout.activity_main, container,false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes the host is always a HomeActivity; any other host would throw
        // ClassCastException here.
        final HomeActivity homeActivity = (HomeActivity)getActivity();
        carouselView = (CarouselView)view.findViewById(R.id.carouselView);
        memoryStorage = new MemoryStorage(getActivity());
        // Both tasks read memoryStorage in doInBackground, so they start only after it is
        // assigned. On current Android releases, execute() queues every task of this screen on one
        // serial background thread, so they run one after another in start order.
        new GetMinumum().execute("");
        new GetNotifications().execute("");
        // The font is assigned after the two tasks start. This still works because their
        // runOnUiThread blocks are posted to the main thread, which is busy running this method,
        // so they run only after it returns.
        font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/droid.ttf");
        // These views are looked up through the activity rather than through the fragment's own
        // view. The row tasks later use them from UI runnables, so they must all be assigned
        // before this method returns.
        llmostviews = (LinearLayout)getActivity().findViewById(R.id.llmostview);
        llmostsell = (LinearLayout)getActivity().findViewById(R.id.llmostsell);
        lllatest = (LinearLayout)getActivity().findViewById(R.id.lllatest);
        ivload = (ImageView)getActivity().findViewById(R.id.loadimg);
        hzv1 = (HorizontalScrollView)getActivity().findViewById(R.id.scrollnewest);
        hzv2 = (HorizontalScrollView)getActivity().findViewById(R.id.scrollsell);
        hzv3 = (HorizontalScrollView)getActivity().findViewById(R.id.scrollview);
        title1 = (TextView) getActivity().findViewById(R.id.title1);
        title2 = (TextView) getActivity().findViewById(R.id.title2);
        title3 = (TextView) getActivity().findViewById(R.id.title3);
        txtContact = (TextView) getActivity().findViewById(R.id.txtCopyRight);
        txtPoints = (TextView) getActivity().findViewById(R.id.txtPoints);
        title1.setTypeface(font);
        title2.setTypeface(font);
        title3.setTypeface(font);
        txtContact.setTypeface(font);
        txtPoints.setTypeface(font);

        // The titles stay hidden until a row task adds at least one card. A row whose server list
        // is empty never reveals them.
        ivload.setVisibility(View.INVISIBLE);
        title1.setVisibility(View.INVISIBLE);
        title2.setVisibility(View.INVISIBLE);
        title3.setVisibility(View.INVISIBLE);
        // The three row tasks differ only in endpoint, target row and scroll view. Each one clears
        // its row and rebuilds it from scratch.
        new GetMostView().execute("");
        new GetMostSell().execute("");
        new GetLatest().execute("");

        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Three columns, so the category cells wrap into rows of three. This manager must be set
        // before GetCats attaches the adapter.
        GridLayoutManager mLayoutManager =
                new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        GetCats();

        carouselView.setImageListener(imageListener);
        // The page count bounds the positions passed to imageListener, which keeps them inside
        // sampleImages.
        carouselView.setPageCount(sampleImages.length);
        carouselView.setImageClickListener(new ImageClickListener() {
            @Override
            public void onClick(int position) {
                HomeActivity homeActivity = (HomeActivity)getActivity();
                Fragment itemsActivity = new ItemsActivity();
                Bundle bundle = new Bundle();
                bundle.putInt("carousel", position);
                itemsActivity.setArguments(bundle);
                FragmentTransaction transaction = homeActivity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_placeholder, itemsActivity);
                // Adding the transaction to the back stack lets Back return to this home screen
                // instead of leaving the activity.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        txtContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prefilled Arabic message puts the user's stored name between a fixed
                // greeting and a closing phrase.
                openWhatsApp("معكم ا."+ memoryStorage.getName()+" اريد التواصل بخصوص ");
            }
        });

        // The points label casts getPoints() to int. If getPoints() returns a fraction, such as
        // 12.7, the label shows 12.
        txtPoints.setText("عدد نقاطك الحالي هو :"+(int)memoryStorage.getPoints()+" نقطة");
    }
    /**
     * Opens a WhatsApp chat with a fixed number and a prefilled message. Any failure, including
     * WhatsApp not being installed, ends in a long toast instead of a crash.
     */
    private void openWhatsApp(String message) {
        try {
            getActivity().getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);
            // URLEncoder turns spaces into "+" and each non-ASCII character into %XX escapes of
            // its UTF-8 bytes, so the Arabic text survives as a single query value.
            String url = "https://api.whatsapp.com/send?phone=" + "200000000000" + "&text=" + URLEncoder.encode(message, "UTF-8");
            // Restricting the intent to the WhatsApp package stops a browser from handling the
            // link. Without that app, startActivity throws ActivityNotFoundException, which the
            // catch handles.
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(getActivity().getBaseContext(), "برجاء تثبيت برنامج واتساب للحجز", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Shows the categories in the recycler grid from the static lists CurrentInfo.IDs and
     * CurrentInfo.Names. Those lists must already be filled by the time this screen opens, because
     * no request is made here.
     */
    public void GetCats(){
        ArrayList<String> CatsIDs = CurrentInfo.IDs;
        ArrayList<String> CatsNames = CurrentInfo.Names;
        Log.d("herecats", ""+CatsIDs.size());

        // Names and IDs are passed as parallel lists, so entry i in each list describes the same
        // category. The recycler view itself is passed to the adapter as well.
        recyclerViewAdapter = new CatsRecyclerAdapter(getActivity(),
                CatsNames, CatsIDs, recyclerView);
        recyclerView.setAdapter(recyclerViewAdapter);
        // Keeps up to 100 off-screen category cells alive instead of rebinding them, which matters
        // for lists longer than the visible grid.
        recyclerView.setItemViewCacheSize(100);
    // Loadmore
        recyclerViewAdapter.setOnLoadMoreListener(new RecyclerViewAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

            }
        });
    }
    /**
     * Fetches the minimum amount for the stored area and the vendor, then stores either the
     * "minimum" or the "minimum2" value in memoryStorage according to the user type.
     */
    private class GetMinumum extends AsyncTask<String, Void, String> {
        /**
         * Written by doInBackground and read by onPostExecute. A failed request leaves it null,
         * which triggers another attempt.
         */
        JSONObject y;
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... params) {
            try {
                JSONParser parser = new JSONParser();
                // Only the area is URL-encoded; the vendor ID is a parameter of its own.
                String url = CurrentInfo.sServerName+
                        "type=getminimum&area="
                        + URLEncoder.encode(
                        memoryStorage.getArea(), "UTF-8")+"&vendorid="+CurrentInfo.vendorID;
                Log.d("herexx", url);
                y = parser.getJSONFromUrl(url);
            } catch (Exception e) {

            }
            return "Executed";
        }
        @Override
        protected void onPostExecute(String result) {
            if (result == null)return;
            if(y!=null){
                super.onPostExecute(result);
                try {
                    float min = 0;
                    // Type 0 reads "minimum"; any other type reads "minimum2". The string is
                    // parsed as a float, so "150" is stored as 150.0.
                    if(memoryStorage.getType() == 0){
                        min= Float.parseFloat(y.getString("minimum").toString());
                    }else{
                        min= Float.parseFloat(y.getString("minimum2").toString());
                    }
                    memoryStorage.setMinimum(min);
                    Log.d("heres", min+"");
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                // Retry until the server answers
                new GetMinumum().execute("");
            }
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
    /**
     * Fetches all notifications and shows, as dialogs, the ones meant for this user's type that
     * have not been shown before. It records each ID it shows in memoryStorage.
     */
    public class GetNotifications extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {
            JSONParser parser = new JSONParser();
            String url = CurrentInfo.sServerName + "type=getnotifs";
            Log.d("here", url);
            Log.d("here", memoryStorage.getNotified());
            // Spaces are the only characters escaped in this URL; the rest of it is sent as built.
            url = url.replace(" ", "%20");
            JSONObject y;
            try {
                y = parser.getJSONFromUrl(url);
                try {
                    // Each element of "notifs" is expected to carry ID, NotifType and Title. A
                    // missing field throws and abandons the rest of the loop through the outer
                    // catch.
                    JSONArray c = y.getJSONArray("notifs");
                    for (int i = 0; i < c.length(); i++) {

                        final JSONObject item = c.getJSONObject(i);

                        final String ID = item.getString("ID");

                        boolean forwho = true;
                        // The text is turned back into bytes as ISO-8859-1 and read again as
                        // UTF-8. Text whose UTF-8 bytes had been read as Latin-1 characters is
                        // restored this way, for example Arabic type names.
                        String desc = new String((item.getString("NotifType") + "")
                                .getBytes("ISO-8859-1"), "UTF-8");
                        // forwho starts true. A NotifType containing the fixed Arabic marker word
                        // flips it to false.
                        if (desc.contains("تاجر")) {
                            forwho = false;
                        }
                        // A true forwho notification reaches only users of type 1, and a false one
                        // reaches only users of type 0.
                        if(memoryStorage.getType() == (forwho?1:0)){
                            boolean cont = true;
                            // Skip notifications already shown (stored as "-id1-id2...")
                            if (memoryStorage.getNotified().length() > 1) {
                                // The stored list looks like "-7-12". Splitting it gives "", "7"
                                // and "12", so ID 12 is skipped while ID 5 is shown. The length
                                // check above means an empty list skips this test and shows every
                                // ID.
                                String[] values = memoryStorage.getNotified().split("-");
                                List<String> listAllConsumerId = Arrays.asList(values);
                                cont = !listAllConsumerId.contains("" + ID);
                            }
                            if (cont) {
                                // Dialog inflation and display must run on the main thread, so
                                // each notification that passes is posted there as its own
                                // runnable. Several notifications can therefore open several
                                // dialogs.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                                                    getActivity());
                                            final LayoutInflater inflater = getActivity()
                                                    .getLayoutInflater();
                                            View dialogView = inflater.inflate(
                                                    R.layout.splash_notif, null);
                                            dialogBuilder.setView(dialogView);

                                            TextView txt = (TextView) dialogView
                                                    .findViewById(R.id.txtNotif);
                                            Button btn = (Button) dialogView
                                                    .findViewById(R.id.btnDismiss);
                                            ImageView image = (ImageView)dialogView.findViewById(R.id.imgNotif);
                                            txt.setTypeface(font);
                                            btn.setTypeface(font);

                                            // The title is re-encoded as ISO-8859-1 but decoded
                                            // with the platform default charset, not with an
                                            // explicit UTF-8 as the type check above uses.
                                            String desc = new String((item.getString("Title") + "")
                                                    .getBytes("ISO-8859-1"));
                                            txt.setText(desc);

                                            // The dialog image is fetched from "notifs/<ID>.jpg"
                                            // under sServerNamePure. Picasso shows R.drawable.icon
                                            // if that load fails.
                                            String url_2 = CurrentInfo.sServerNamePure + "notifs/"
                                                    + new String((item.getString("ID") + "")
                                                    .getBytes("ISO-8859-1"))+".jpg";
                                            Picasso.with(getActivity()).load(url_2)
                                                    .error(R.drawable.icon)
                                                    .into(image);

                                            // The ID is recorded before the dialog is shown. An
                                            // empty list becomes "-7", and adding ID 12 then gives
                                            // "-7-12", the form the split above expects. If
                                            // building the dialog throws earlier, the ID is not
                                            // recorded and the notification can appear again next
                                            // time.
                                            if (memoryStorage.getNotified().length() > 1) {
                                                memoryStorage.setNotified(memoryStorage.getNotified()
                                                        + "-" + item.getString("ID"));
                                            } else {
                                                memoryStorage.setNotified("-"
                                                        + item.getString("ID"));
                                            }
                                            // The dismiss listener is attached after show(). That
                                            // is enough, because a click can only arrive once the
                                            // dialog is on screen.
                                            final AlertDialog alertDialog = dialogBuilder.create();
                                            alertDialog.show();
                                            btn.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    alertDialog.dismiss();
                                                }
                                            });
                                        } catch (Exception ex) {

                                        }
                                    }
                                });
                            }
                        }

                    }
                } catch (Exception e) {
                    // The inner catch covers JSON and encoding errors in the array. The outer
                    // catch below covers a failed fetch, including a null response that makes
                    // getJSONArray throw.
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
    /**
     * Fetches the "getmostviews" items and rebuilds llmostviews as a row of cards. Each card has
     * an image, a shortened name, a price and an add-to-cart button.
     */
    public class GetMostView extends AsyncTask<String,Void,String> {
        ProgressDialog dialog;
        /**
         * Parallel lists filled in the background and read on the UI thread. Index i in each list
         * describes one item. CatsDetails is filled but not displayed.
         */
        ArrayList<String> CatsIDs = new ArrayList<String>();
        ArrayList<String> CatsNames = new ArrayList<String>();
        ArrayList<String> CatsPrices = new ArrayList<String>();
        ArrayList<String> CatsDetails = new ArrayList<String>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... arg0) {
            JSONParser parser = new JSONParser();
            String url = CurrentInfo.sServerName+"type=getmostviews";
            url=url.replace(" ", "%20");
            Log.d("herex", url);
            try {
                JSONObject y = parser.getJSONFromUrl(url);
                try {
                    JSONArray c = y.getJSONArray("items");
                    for(int i=0;i<c.length();i++) {
                        final JSONObject item = c.getJSONObject(i);

                        // Each field has its own try, so a missing field skips only that one add,
                        // and the loop continues with the remaining fields and items.
                        try{CatsIDs.add(item.getString("ID").toString());}catch (JSONException ex){ex.printStackTrace();}
                        // Re-read as UTF-8 from ISO-8859-1 bytes, like the notification type, so
                        // Arabic names display correctly.
                        try{CatsNames.add(new String((item.getString("Name")+ "").getBytes("ISO-8859-1"),"UTF-8"));
                            Log.d("here",new String((item.getString("Name")+ "").getBytes("ISO-8859-1"),"UTF-8"));}catch (JSONException ex){ex.printStackTrace();}
                        try{CatsPrices.add(new String((item.getString("SellPrice")+ "").getBytes("ISO-8859-1"),"UTF-8"));}catch (JSONException ex){ex.printStackTrace();}
                        try{CatsDetails.add(new String((item.getString("Details")+ "").getBytes("ISO-8859-1"),"UTF-8"));}catch (JSONException ex){ex.printStackTrace();}
                    }
                    // Cards are built only after the whole array has been parsed, in one posted
                    // block. The row therefore changes in a single pass on the main thread.
                    getActivity().runOnUiThread(new Runnable(){
                        public void run() {
                            // Clearing first means a second run of this task replaces the cards
                            // instead of appending duplicates.
                            llmostviews.removeAllViews();
                            for (int i = 0; i < CatsIDs.size(); i++) {
                                float scale = getContext().getResources().getDisplayMetrics().density;
                                // Converts dp to whole pixels with rounding. On a 2.0 density
                                // screen, 5 dp becomes (int)(10.5) = 10 px, and the card below
                                // becomes 240 by 400 px.
                                int pixels = (int) (5 * scale + 0.5f);
                                final LinearLayout ll = new LinearLayout(getActivity());
                                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams((int)(120*scale + 0.5f), (int)(200*scale + 0.5f));
                                ll.setOrientation(LinearLayout.VERTICAL);
                                ll.setLayoutParams(layoutparams);
                                ll.setPadding(pixels, 0, pixels, 0);

                                final ImageView iv = new ImageView(getActivity());
                                // The image takes the card's full width and 90 dp of its height,
                                // leaving the rest for the name, price and button.
                                iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(90*scale + 0.5f)));
                                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                try {
                                    String url = CurrentInfo.sServerNamePure + "items/" + CatsIDs.get(i).toString() + ".jpg";
                                    Picasso.with(getActivity()).load(url).error(R.drawable.icon).into(iv);
                                } catch (Exception ex) {

                                }
                                ll.addView(iv);
                                // A fresh match-width, wrap-height params object is shared by the
                                // name, price and button views, because the card-size params were
                                // already handed to ll.
                                layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                TextView tx = new TextView(getActivity());
                                tx.setLayoutParams(layoutparams);
                                tx.setTypeface(font);
                                String desc = CatsNames.get(i).toString();
                                try {
                                    // A name of 15 characters or more is cut to its first 15 plus
                                    // "...", so a 20-character name shows 18 characters. A shorter
                                    // name makes substring throw, and the catch keeps it whole.
                                    desc = CatsNames.get(i).toString().substring(0, 15) + "...";
                                } catch (Exception ex) {

                                }
                                tx.setText(desc);
                                tx.setTextColor(Color.BLACK);
                                tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                tx.setGravity(Gravity.CENTER);
                                ll.addView(tx);

                                TextView txPrice = new TextView(getActivity());
                                txPrice.setLayoutParams(layoutparams);
                                txPrice.setTypeface(font);
                                // The price is shown as the raw server string followed by a fixed
                                // currency word; it is not formatted.
                                txPrice.setText(CatsPrices.get(i).toString()+" جنيه ");
                                txPrice.setTextColor(Color.BLACK);
                                txPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                txPrice.setGravity(Gravity.CENTER);
                                ll.addView(txPrice);

                                Button btnPlus = new Button(getActivity());
                                btnPlus.setLayoutParams(layoutparams);
                                btnPlus.setTypeface(font);
                                btnPlus.setText("إضافة للعربة");
                                btnPlus.setBackgroundResource(R.drawable.button_rounded);
                                btnPlus.setTextColor(Color.WHITE);
                                btnPlus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                btnPlus.setGravity(Gravity.CENTER);
                                ll.addView(btnPlus);
                                // A final copy of the loop index is needed so the click listener
                                // can capture it and pick this card's item ID.
                                final int finalI = i;
                                btnPlus.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The confirmation toast appears right away and does not
                                        // wait for AddToCart's server reply.
                                        Toast.makeText(getActivity(), "تمت الإضافة", Toast.LENGTH_SHORT).show();
                                        // Passes the item ID and the quantity "1" as strings, in
                                        // the order AddToCart reads them, params[0] then
                                        // params[1].
                                        new AddToCart().execute(CatsIDs.get(finalI).toString(), 1+"");
                                    }
                                });

                                llmostviews.addView(ll);

                                // Posting delays the scroll until the row has laid out the card
                                // just added. fullScroll(FOCUS_RIGHT) then moves to the right end
                                // of the row.
                                hzv1.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hzv1.fullScroll(View.FOCUS_RIGHT);
                                    }
                                });
                                // Runs for every card, so the titles appear as soon as the first
                                // card exists; an empty result leaves them hidden.
                                ivload.setVisibility(View.INVISIBLE);
                                title1.setVisibility(View.VISIBLE);
                                title2.setVisibility(View.VISIBLE);
                                title3.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }catch (Exception e) {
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
    /**
     * Same card-building flow as GetMostView, but it reads the "gettopsell" endpoint and fills
     * llmostsell inside hzv2.
     */
    public class GetMostSell extends AsyncTask<String,Void,String> {
        ProgressDialog dialog;
        ArrayList<String> CatsIDs = new ArrayList<String>();
        ArrayList<String> CatsNames = new ArrayList<String>();
        ArrayList<String> CatsPrices = new ArrayList<String>();
        ArrayList<String> CatsDetails = new ArrayList<String>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... arg0) {
            JSONParser parser = new JSONParser();
            // Only the endpoint and the target row differ from the most-viewed task; the JSON
            // layout read below is the same "items" array.
            String url = CurrentInfo.sServerName+"type=gettopsell";
            url=url.replace(" ", "%20");
            Log.d("herex", url);
            try {
                JSONObject y = parser.getJSONFromUrl(url);
                try {
                    JSONArray c = y.getJSONArray("items");
                    for(int i=0;i<c.length();i++) {
                        final JSONObject item = c.getJSONObject(i);

                        try{CatsIDs.add(item.getString("ID").toString());}catch (JSONException ex){ex.printStackTrace();}
                        try{CatsNames.add(new String((item.getString("Name")+ "").getBytes("ISO-8859-1"),"UTF-8"));
                            Log.d("here",new String((item.getString("Name")+ "").getBytes("ISO-8859-1"),"UTF-8"));}catch (JSONException ex){ex.printStackTrace();}
                        try{CatsPrices.add(new String((item.getString("SellPrice")+ "").getBytes("ISO-8859-1"),"UTF-8"));}catch (JSONException ex){ex.printStackTrace();}
                        try{CatsDetails.add(new String((item.getString("Details")+ "").getBytes("ISO-8859-1"),"UTF-8"));}catch (JSONException ex){ex.printStackTrace();}
                    }
                    getActivity().runOnUiThread(new Runnable(){
                        public void run() {
                            // Rebuilding from empty keeps repeated runs from stacking duplicate
                            // cards in this row.
                            llmostsell.removeAllViews();
                            for (int i = 0; i < CatsIDs.size(); i++) {
                                // Density is re-read on every card. The value is the same for
                                // each, so every card in this row gets the same pixel size.
                                float scale = getContext().getResources().getDisplayMetrics().density;
                                int pixels = (int) (5 * scale + 0.5f);
                                final LinearLayout ll = new LinearLayout(getActivity());
                                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams((int)(120*scale + 0.5f), (int)(200*scale + 0.5f));
                                ll.setOrientation(LinearLayout.VERTICAL);
                                ll.setLayoutParams(layoutparams);
                                ll.setPadding(pixels, 0, pixels, 0);

                                final ImageView iv = new ImageView(getActivity());
                                iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(90*scale + 0.5f)));
                                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                try {
                                    String url = CurrentInfo.sServerNamePure + "items/" + CatsIDs.get(i).toString() + ".jpg";
                                    Picasso.with(getActivity()).load(url).error(R.drawable.icon).into(iv);
                                } catch (Exception ex) {

                                }
                                ll.addView(iv);
                                layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                TextView tx = new TextView(getActivity());
                                tx.setLayoutParams(layoutparams);
                                tx.setTypeface(font);
                                String desc = CatsNames.get(i).toString();
                                try {
                                    // Names of at least 15 characters are cut to 15 plus "...";
                                    // shorter ones fall into the catch and stay whole.
                                    desc = CatsNames.get(i).toString().substring(0, 15) + "...";
                                } catch (Exception ex) {

                                }
                                tx.setText(desc);
                                tx.setTextColor(Color.BLACK);
                                tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                tx.setGravity(Gravity.CENTER);
                                ll.addView(tx);

                                TextView txPrice = new TextView(getActivity());
                                txPrice.setLayoutParams(layoutparams);
                                txPrice.setTypeface(font);
                                txPrice.setText(CatsPrices.get(i).toString()+" جنيه ");
                                txPrice.setTextColor(Color.BLACK);
                                txPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                txPrice.setGravity(Gravity.CENTER);
                                ll.addView(txPrice);

                                Button btnPlus = new Button(getActivity());
                                btnPlus.setLayoutParams(layoutparams);
                                btnPlus.setTypeface(font);
                                btnPlus.setText("إضافة للعربة");
                                btnPlus.setBackgroundResource(R.drawable.button_rounded);
                                btnPlus.setTextColor(Color.WHITE);
                                btnPlus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                btnPlus.setGravity(Gravity.CENTER);
                                ll.addView(btnPlus);
                                final int finalI = i;
                                btnPlus.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.d("clicked", "clicked");
                                        Toast.makeText(getActivity(), "تمت الإضافة", Toast.LENGTH_SHORT).show();
                                        // Each card's button always adds one unit of its own item,
                                        // picked by the captured index into CatsIDs.
                                        new AddToCart().execute(CatsIDs.get(finalI).toString(), 1+"");
                                    }
                                });

                                llmostsell.addView(ll);

                                // The scroll to the right end is posted after each card, so the
                                // final posted scroll runs after the last card is laid out.
                                hzv2.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hzv2.fullScroll(View.FOCUS_RIGHT);
                                    }
                                });
                                // Revealing the titles here covers the case where this row
                                // finishes first, even if the other rows come back empty.
                                ivload.setVisibility(View.INVISIBLE);
                                title1.setVisibility(View.VISIBLE);
                                title2.setVisibility(View.VISIBLE);
                                title3.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }catch (Exception e) {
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
    /**
     * Same card-building flow again for the "getlatest" endpoint. It fills lllatest and scrolls
     * hzv3.
     */
    public class GetLatest extends AsyncTask<String,Void,String> {
        ProgressDialog dialog;
        ArrayList<String> CatsIDs = new ArrayList<String>();
        ArrayList<String> CatsNames = new ArrayList<String>();
        ArrayList<String> CatsPrices = new ArrayList<String>();
        ArrayList<String> CatsDetails = new ArrayList<String>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... arg0) {
            JSONParser parser = new JSONParser();
            // The item JSON is read exactly as in the other two row tasks, so a server change to
            // the "items" layout affects all three rows.
            String url = CurrentInfo.sServerName+"type=getlatest";
            url=url.replace(" ", "%20");
            Log.d("herex", url);
            try {
                JSONObject y = parser.getJSONFromUrl(url);
                try {
                    JSONArray c = y.getJSONArray("items");
                    for(int i=0;i<c.length();i++) {
                        final JSONObject item = c.getJSONObject(i);

                        try{CatsIDs.add(item.getString("ID").toString());}catch (JSONException ex){ex.printStackTrace();}
                        try{CatsNames.add(new String((item.getString("Name")+ "").getBytes("ISO-8859-1"),"UTF-8"));
                            Log.d("here",new String((item.getString("Name")+ "").getBytes("ISO-8859-1"),"UTF-8"));}catch (JSONException ex){ex.printStackTrace();}
                        try{CatsPrices.add(new String((item.getString("SellPrice")+ "").getBytes("ISO-8859-1"),"UTF-8"));}catch (JSONException ex){ex.printStackTrace();}
                        try{CatsDetails.add(new String((item.getString("Details")+ "").getBytes("ISO-8859-1"),"UTF-8"));}catch (JSONException ex){ex.printStackTrace();}
                    }
                    getActivity().runOnUiThread(new Runnable(){
                        public void run() {
                            // The old latest-item cards are cleared before the new list is drawn.
                            lllatest.removeAllViews();
                            for (int i = 0; i < CatsIDs.size(); i++) {
                                float scale = getContext().getResources().getDisplayMetrics().density;
                                int pixels = (int) (5 * scale + 0.5f);
                                final LinearLayout ll = new LinearLayout(getActivity());
                                // The card's 120 by 200 dp size is converted with the same
                                // rounding as the other rows; on a 1.5 density screen this gives
                                // 180 by 300 px.
                                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams((int)(120*scale + 0.5f), (int)(200*scale + 0.5f));
                                ll.setOrientation(LinearLayout.VERTICAL);
                                ll.setLayoutParams(layoutparams);
                                ll.setPadding(pixels, 0, pixels, 0);

                                final ImageView iv = new ImageView(getActivity());
                                iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(90*scale + 0.5f)));
                                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                try {
                                    String url = CurrentInfo.sServerNamePure + "items/" + CatsIDs.get(i).toString() + ".jpg";
                                    Picasso.with(getActivity()).load(url).error(R.drawable.icon).into(iv);
                                } catch (Exception ex) {

                                }
                                ll.addView(iv);
                                layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                TextView tx = new TextView(getActivity());
                                tx.setLayoutParams(layoutparams);
                                tx.setTypeface(font);
                                String desc = CatsNames.get(i).toString();
                                try {
                                    // A 30-character name would show its first 15 characters
                                    // followed by "...".
                                    desc = CatsNames.get(i).toString().substring(0, 15) + "...";
                                } catch (Exception ex) {

                                }
                                tx.setText(desc);
                                tx.setTextColor(Color.BLACK);
                                tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                tx.setGravity(Gravity.CENTER);
                                ll.addView(tx);

                                TextView txPrice = new TextView(getActivity());
                                txPrice.setLayoutParams(layoutparams);
                                txPrice.setTypeface(font);
                                // The price string comes straight from SellPrice after UTF-8
                                // re-decoding, with the currency word appended.
                                txPrice.setText(CatsPrices.get(i).toString() + " جنيه ");
                                txPrice.setTextColor(Color.BLACK);
                                txPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                txPrice.setGravity(Gravity.CENTER);
                                ll.addView(txPrice);

                                Button btnPlus = new Button(getActivity());
                                btnPlus.setLayoutParams(layoutparams);
                                btnPlus.setTypeface(font);
                                btnPlus.setText("إضافة للعربة");
                                btnPlus.setBackgroundResource(R.drawable.button_rounded);
                                btnPlus.setTextColor(Color.WHITE);
                                btnPlus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                btnPlus.setGravity(Gravity.CENTER);
                                ll.addView(btnPlus);
                                final int finalI = i;
                                btnPlus.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Toast.makeText(getActivity(), "تمت الإضافة", Toast.LENGTH_SHORT).show();
                                        // Quantity is passed as the string "1" and later
                                        // URL-encoded by AddToCart.
                                        new AddToCart().execute(CatsIDs.get(finalI).toString(), 1+"");
                                    }
                                });

                                lllatest.addView(ll);

                                // Deferred through post so the scroll view measures its new width
                                // before jumping right.
                                hzv3.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hzv3.fullScroll(View.FOCUS_RIGHT);
                                    }
                                });
                                // Any of the three row tasks can reveal the shared titles;
                                // whichever first adds a card does it.
                                ivload.setVisibility(View.INVISIBLE);
                                title1.setVisibility(View.VISIBLE);
                                title2.setVisibility(View.VISIBLE);
                                title3.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }catch (Exception e) {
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
    /**
     * Sends one add-to-cart request for an item ID and a quantity. It expects the item ID in
     * params[0] and the quantity in params[1].
     */
    private class AddToCart extends AsyncTask<String, Void, String> {
        JSONObject y;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                JSONParser parser = new JSONParser();
                // Each value is URL-encoded separately, so an ID or quantity containing "&" or "="
                // cannot split into extra parameters.
                String url = CurrentInfo.sServerName+"type=addtocart"+
                        "&itemid="+URLEncoder.encode(params[0].toString(), "UTF-8");
                // The customer ID comes from memoryStorage and is turned into a string before
                // encoding.
                url = (url + "&custid="+URLEncoder.encode(""+memoryStorage.getID(), "UTF-8"));
                url = (url + "&quantity="+URLEncoder.encode(params[1].toString(), "UTF-8"));
                // Any failure, including a missing parameter, is only logged by the catch below,
                // and the screen shows nothing for it.
                y = parser.getJSONFromUrl(url);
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
}
