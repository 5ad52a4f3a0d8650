/*
 * Binds one product row of a list to cart requests on a server. A row starts with an add button.
 * Once a signed-in user taps it, the button gives way to a quantity picker, and each picker step
 * sends a +1 or -1 change, or a removal when the count reaches zero. These requests run as
 * background tasks that roll the row back when the server does not answer with Success "1".
 * Tapping the row itself opens a detail fragment filled from the row's views, and a stored
 * customer id above zero counts as signed in.
 */
package com.jaltelio.elattar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.travijuu.numberpicker.library.Enums.ActionEnum;
import com.travijuu.numberpicker.library.Interface.ValueChangedListener;
import com.travijuu.numberpicker.library.NumberPicker;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener{

    public TextView textTitle ,txtDetails,txtPrice,txtID,txtSale,txtSubName;
    public ImageView displayedImage;
    public Button btnAddToCart;
    Context context;
    MemoryStorage memoryStorage;
    Typeface font;
    NumberPicker numberPicker;
    public RelativeLayout llitem;



    /**
     * Each row looks up its views once and wires both cart controls here, so every handler reads
     * the row's current txtID text at the moment it fires, not the text it had when the holder was
     * built.
     */
    public RecyclerViewHolders(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        textTitle = (TextView)itemView.findViewById(R.id.title_header);
        displayedImage = (ImageView)itemView.findViewById(R.id.icon_image);
        txtPrice = (TextView)itemView.findViewById(R.id.txtPrice);
        txtID= (TextView)itemView.findViewById(R.id.txtID);
        txtDetails= (TextView)itemView.findViewById(R.id.txtDetails);
        txtSale= (TextView)itemView.findViewById(R.id.tvsale);
        txtSubName= (TextView)itemView.findViewById(R.id.txtSubName);
        btnAddToCart= (Button)itemView.findViewById(R.id.btnAddCart);
        llitem = (RelativeLayout) itemView.findViewById(R.id.llitem);
        // The font is loaded from assets once per holder and applied only to the title and the add
        // button.
        font = Typeface.createFromAsset(itemView.getContext().getAssets(),"fonts/droid.ttf");
        numberPicker = (NumberPicker)itemView.findViewById(R.id.number_picker);
        context = itemView.getContext();
        // Each holder makes its own MemoryStorage, and every request reads the customer id from it
        // when the request is built.
        memoryStorage = new MemoryStorage(context);
        textTitle.setTypeface(font);
        btnAddToCart.setTypeface(font);

        btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An id of zero or less counts as signed out, so the tap opens LoginActivity and
                // leaves the cart unchanged.
                if(memoryStorage.getID()>0){
                    numberPicker.setVisibility(View.VISIBLE);
                    btnAddToCart.setVisibility(View.INVISIBLE);
                    // The picker starts at 1 to match the single unit this request adds; if the
                    // server refuses, AddToCart subtracts that 1 again and the row falls back to
                    // its button.
                    numberPicker.setValue(1);
                    new AddToCart().execute(txtID.getText().toString(), "1");

                }
                else {
                    Intent i = new Intent(context, LoginActivity.class);
                    context.startActivity(i);
                }
            }
        });

        numberPicker.setValueChangedListener(new ValueChangedListener() {
            @Override
            public void valueChanged(int value, ActionEnum action) {
                // Any increment adds one unit on the server, whatever the new value is.
                if (action== ActionEnum.INCREMENT)
                    new AddToCart().execute(txtID.getText().toString(), "1");
                else {
                    // At zero the row shows its add button at once, before the server replies;
                    // DeleteItem puts the picker back if the removal is not confirmed.
                    if(value==0)
                    {
                        numberPicker.setVisibility(View.INVISIBLE);
                        btnAddToCart.setVisibility(View.VISIBLE);
                        new DeleteItem().execute(txtID.getText().toString());
                    }
                    else
                        new AddToCart().execute(txtID.getText().toString(), "-1");
                }
            }
        });


    }

    @Override
    public void onClick(View view) {
        // The cast requires the row to live in a HomeActivity; a row shown in any other context
        // throws ClassCastException here.
        HomeActivity homeActivity = (HomeActivity) context;
        ItemDetailActivity fragment = new ItemDetailActivity();
        Bundle bundle = new Bundle();
        bundle.putString("id", txtID.getText().toString());
        bundle.putString("price", txtPrice.getText().toString());
        bundle.putString("title", textTitle.getText().toString());
        bundle.putString("details", txtDetails.getText().toString());
        try {
            // Only a BitmapDrawable can be read this way; a null or other kind of drawable throws,
            // and the catch stores a null image so the detail screen still opens.
            Bitmap bmp = ((BitmapDrawable) displayedImage.getDrawable()).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 keeps the JPEG as close to the shown bitmap as the format allows, at the
            // price of a larger Bundle.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            bundle.putByteArray("image", stream.toByteArray());
        } catch (Exception e) {
            bundle.putByteArray("image", null);
        }
        fragment.setArguments(bundle);
        FragmentTransaction transaction = homeActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_placeholder, fragment);
        // With the transaction on the back stack, the back button returns to the list instead of
        // leaving the activity.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Sends one quantity change: arg[0] is the item id and arg[1] the signed change, "1" or "-1".
     */
    private class AddToCart extends AsyncTask<String, Void, String> {

        JSONObject response;
        String quantity;

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... arg) {

            // The change is kept so onPostExecute can undo exactly this step.
            quantity = arg[1];
            try {
                JSONParser jParser = new JSONParser();
                // Item id, customer id and quantity are URL-encoded; the vendor id is appended as
                // it is.
                String url = CurrentInfo.sServerName + "type=addtocart&itemid=" + URLEncoder.encode(arg[0].toString(), "UTF-8") + "&custid=" + URLEncoder.encode(memoryStorage.getID()+"", "UTF-8") +"&quantity="+URLEncoder.encode( arg[1].toString(), "UTF-8")+"&vendorId="+CurrentInfo.vendorID;
                Log.d("here", url);
                // If the request throws, response stays null, which onPostExecute treats the same
                // as a refusal.
                response = jParser.getJSONFromUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // a change the server did not take is undone on the row
            if (response == null || !response.optString("Success").equals("1")) {
                // Undo examples: after an increment from 2 to 3, a failed +1 gives 3 - 1 = 2;
                // after a decrement from 3 to 2, a failed -1 gives 2 - (-1) = 3; a failed first
                // add gives 1 - 1 = 0.
                numberPicker.setValue(numberPicker.getValue() - Integer.parseInt(quantity));
                // Reaching 0 through an undo means the first unit never reached the cart, so the
                // add button comes back.
                if (numberPicker.getValue() == 0) {
                    numberPicker.setVisibility(View.INVISIBLE);
                    btnAddToCart.setVisibility(View.VISIBLE);
                }
            }
        }



    }

    /**
     * Removes one item from the cart; arg[0] is the item id, placed in the URL without encoding.
     */
    private class DeleteItem extends AsyncTask<String, Void, String> {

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
                Log.d("here", CurrentInfo.sServerName + "type=deletefromcart&itemid=" + arg[0].toString() + "&custid=" + memoryStorage.getID());
                response = jParser.getJSONFromUrl(CurrentInfo.sServerName + "type=deletefromcart&itemid=" + arg[0].toString() + "&custid=" + memoryStorage.getID());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "executed";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // no response when the request failed: the item stays in the cart, and so does its picker
            if (response == null || !response.optString("Success").equals("1")) {
                // The picker goes back to 1, not to some earlier count, because this task only
                // starts after a decrement from 1 reached 0.
                numberPicker.setValue(1);
                numberPicker.setVisibility(View.VISIBLE);
                btnAddToCart.setVisibility(View.INVISIBLE);
                return;
            }
            try {
                response.getString("Success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }



    }

    /**
     * Sends an item id and quantity to the addtocart2 request with neither value encoded; the
     * result is only checked for being present.
     */
    private class AddItem extends AsyncTask<String, Void, String> {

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
                Log.d("herex", CurrentInfo.sServerName + "type=addtocart2&itemid=" + arg[0].toString() + "&custid=" + memoryStorage.getID() +"&quantity="+ arg[1].toString());
                response = jParser.getJSONFromUrl(CurrentInfo.sServerName + "type=addtocart2&itemid=" + arg[0].toString() + "&custid=" + memoryStorage.getID() +"&quantity="+arg[1].toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // no response when the request failed
            if (response == null) {
                return;
            }
            try {
                response.getString("Success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }



    }
    }
