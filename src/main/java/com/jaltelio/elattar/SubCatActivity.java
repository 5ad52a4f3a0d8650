/*
 * Shows the child categories of one parent category as a vertical list of image banners, fetching
 * them from the server and caching them in the local database. onViewCreated reads the parent ID
 * from the host HomeActivity and starts GetCats. GetCats downloads the children, replaces that
 * parent's rows in the CATS table on the UI thread, then calls GetSubCatsFromDB to rebuild the
 * list from the database. Tapping a banner either opens the items fragment for a leaf category, or
 * makes the tapped category the new parent and runs GetCats again. The shared ID field decides
 * which parent every fetch, delete and read uses.
 */
package com.jaltelio.elattar;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCatActivity extends Fragment {
    LinearLayout llsubcats;
    DBHelper db;
    /**
     * Parent category whose children are shown. Each drill-down tap replaces it, so later fetches
     * and database reads follow the newest value.
     */
    int ID = 0;
    Typeface font;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_sub_cat, container, false);
        return view ;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Walks the view tree depth-first, giving each text-bearing child the shared font and
     * recursing only into containers that are not text views. EditText and Button are both
     * TextView subclasses, so all three branches make the same call. Views added later are not
     * reached, so GetSubCatsFromDB sets the font on each caption itself.
     */
    void OverrideFonts(final ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); ++i) {
            final View child = v.getChildAt(i);
            if (child instanceof EditText)
                ((EditText) child).setTypeface(font);
            else if (child instanceof Button)
                ((Button) child).setTypeface(font);
            else if (child instanceof TextView)
                ((TextView) child).setTypeface(font);
            else if (child instanceof ViewGroup)
                OverrideFonts((ViewGroup) child);
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The font must exist before OverrideFonts runs and before any rows are built, since both
        // read this field.
        font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/droid.ttf");
        llsubcats = (LinearLayout)getActivity().findViewById(R.id.llsubcats);
        OverrideFonts(llsubcats);
        db = new DBHelper(getActivity());
        // The cast requires the host activity to be HomeActivity. The returned ID is the parent
        // whose children GetCats will fetch.
        ID = ((HomeActivity)getActivity()).GetSubActivityID();
        new GetCats().execute("");
    }
    /**
     * Fetches off the main thread while a non-cancelable progress dialog blocks the screen.
     * Results go into three parallel lists that share the same index.
     */
    public class GetCats extends AsyncTask<String,  Void, String> {
        ProgressDialog dialog ;
        ArrayList CatsIDs = new ArrayList();
        ArrayList CatsNames = new ArrayList();
        ArrayList Haschild = new ArrayList();
        ArrayList<byte[]> CatsImages = new ArrayList<byte[]>();
        @Override
        protected String doInBackground(String... strings) {
            JSONParser  jParser = new JSONParser() ;
            // Example: with ID 12 the query contains type=getsubcats2&father=12&vendorid= followed
            // by the selected vendor's ID. Afterward only spaces are escaped.
            String cursUrl = CurrentInfo.sServerName + "type=getsubcats2&father=" + ID + "&vendorid=" + CurrentInfo.vendorID  ;
            cursUrl = cursUrl.replace(" ", "%20");
            Log.d("herex", cursUrl) ;
            try {
                final JSONObject json = jParser.getJSONFromUrl(cursUrl);
                try {
                    JSONArray arr = json.getJSONArray("subcats") ;
                    // Each field has its own try, so a missing key logs an error and skips only
                    // that field while the loop goes on.
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj =  arr.getJSONObject(i);
                        try {
                            CatsIDs.add(obj.getString("ID").toString()) ;
                        }
                        catch (JSONException e) { e.printStackTrace(); }
                        try {
                            // Server text arrives as Latin-1 bytes of UTF-8 data
                            String sm = new String(obj.getString("Name").toString().getBytes("ISO-8859-1"), "UTF-8") ;
                            CatsNames.add(sm) ;
                            Log.d("here", new String(obj.getString("Name").toString().getBytes("ISO-8859-1"), "UTF-8")) ;
                        }
                        catch (JSONException e) { e.printStackTrace(); }
                        try {
                            // Decoded the same way as the name. The resulting text is later
                            // compared with No to decide whether the category is a leaf.
                            String sm = new String(obj.getString("Haschild").toString().getBytes("ISO-8859-1"), "UTF-8") ;
                            Haschild.add(sm) ;
                            Log.d("herexxx", obj.getString("Haschild").toString()) ;
                        }
                        catch (JSONException e) { e.printStackTrace(); }
                    }
                    // The database writes and the rebuild run on the main thread because
                    // GetSubCatsFromDB touches views. Deleting this parent's rows first makes the
                    // inserts replace the cached children instead of adding duplicates.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            db.execSQL("DELETE FROM CATS WHERE FatherCatID='"  + ID +  "'");
                        for (int i = 0; i < CatsNames.size(); i++) {
                            int id = Integer.parseInt(CatsIDs.get(i).toString());
                            String name = CatsNames.get(i).toString();
                            db.InsertCat(id, name, ID, null, Haschild.get(i).toString());
                        }
                        GetSubCatsFromDB();
                        }
                    });
                }catch (Exception e) { e.printStackTrace(); }
            }
            catch (Exception e) { e.printStackTrace() ; }
            // Errors are only logged, so a failed fetch still returns normally and onPostExecute
            // closes the dialog. The cached rows and the shown list then stay as they were.
            return "Executed";
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialog.isShowing())
                dialog.dismiss() ;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity()) ;
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("جاري التحميل");
            dialog.show() ;
        }
        @Override
        protected void onProgressUpdate(Void... values) { }
    }
    public void GetSubCatsFromDB() {
        // Reads the cached children of ID. The outer list holds parallel columns: index 0 is IDs,
        // 1 is names and 3 is the child flag.
        ArrayList<ArrayList> Res = db.GetCats(ID);
        final ArrayList IDs = Res.get(0);
        ArrayList Names = Res.get(1);
        final ArrayList Haschild = Res.get(3);
        // Clearing first means each call, including after a drill-down, shows only the current
        // parent's children.
        llsubcats.removeAllViews();
        for(int y = 0; y < IDs.size(); y += 1) {
            float scale = getContext().getResources().getDisplayMetrics().density;
            // Converts 150 dp to pixels with rounding. At density 2.0 that is 150 * 2 + 0.5 =
            // 300.5, truncated to 300 px, and the 5 dp top margin becomes 10 px.
            int barHeight = (int)(150 * scale + 0.5f);
            RelativeLayout.LayoutParams paramsrl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight);
            paramsrl.setMargins(0,  (int)(5 * scale + 0.5f), 0, 0);
            RelativeLayout rl = new RelativeLayout(getActivity());
            rl.setLayoutParams(paramsrl);
            ImageView iv = new ImageView(getActivity());
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            try {
                String url = CurrentInfo.sServerName + "type=getcatphoto&id=" + IDs.get(y).toString();
                Log.d("here", url) ;
                // Picasso loads asynchronously and shows the icon drawable when the download
                // fails. The catch only covers errors thrown while the request is being built.
                Picasso.with(getActivity())
                        .load(url)
                        .error(R.drawable.icon)
                        .into(iv);
            } catch (Exception e) {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.iconr));
            }
            rl.addView(iv);
            TextView tv = new TextView(getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Pins the caption to the bottom of the banner. An alpha of 200 out of 255 lets about
            // 22% of the image show through the dark strip.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tv.setLayoutParams(params);
            tv.setBackgroundColor(Color.argb(200, 42, 42, 42));
            tv.setTypeface(font);
            tv.setText(Names.get(y).toString());
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tv.setGravity(Gravity.CENTER);
            rl.addView(tv);
            // y changes on each pass, so the listener captures this per-row copy.
            final int x = y ;
                    Log.d("herexx", "" + Haschild.get(0));
            rl.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.d("here", "" + Haschild.size());
                    String haschild = Haschild.get(x).toString();
                    // Leaf category: records it on the host and swaps in the items fragment. The
                    // back stack entry lets Back return to this list.
                    if (haschild.equals("No")) {
                    ((HomeActivity)getActivity()).SetSubItemActivityID(Integer.parseInt(IDs.get(x).toString()));
                    Fragment   newFragment = new ItemsActivity();
                    FragmentTransaction transaction =  getActivity().getSupportFragmentManager().beginTransaction();
                            String backStateName =  newFragment.getClass().getName();
                    transaction.replace(R.id.fragment_placeholder, newFragment);
                    transaction.addToBackStack(backStateName);
                    transaction.commit();
                    }
                    else {
                        ((HomeActivity)getActivity()).SetSubItemActivityID(Integer.parseInt(IDs.get(x).toString()));
                        ID = Integer.parseInt(IDs.get(x).toString()) ;
                        new GetCats().execute("") ;
                    }
                }
            });
            llsubcats.addView(rl);
        }
    }
}
