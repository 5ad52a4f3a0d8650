/*
 * Shows each cart line as a list row built from parallel lists that share one index: id, title,
 * price, quantity, bitmap and maximum quantity. getView fills a row from those lists and wires a
 * delete button and a number picker, and each of them starts a background task that sends a
 * request to the server. A successful delete removes the same index from every list and refreshes
 * the list. A picker change writes the new value into quantities and sends a step of +1 or -1. The
 * lists are kept by reference, so these edits also change the lists the caller passed in.
 */
package com.jaltelio.elattar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.travijuu.numberpicker.library.Enums.ActionEnum;
import com.travijuu.numberpicker.library.Interface.ValueChangedListener;
import com.travijuu.numberpicker.library.NumberPicker;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CartAdapter extends BaseAdapter {
    /**
     * Row data indexed by position; getCount uses ids, so titles, prices, quantities and images
     * must hold at least as many entries. itemsmax is read only for type 0 customers, and its
     * removal is guarded in case it is shorter.
     */
    ArrayList titles;
    ArrayList ids;
    ArrayList<Bitmap> images;
    ArrayList prices;
    ArrayList itemsmax;
    ArrayList quantities;
    Context context;
    MemoryStorage memoryStorage;
    /**
     * Customer id sent with every delete and add request from this adapter.
     */
    int custid=0;
    /**
     * Static, so each new adapter replaces the inflater used by every instance.
     */
    private static LayoutInflater inflater = null;

    public CartAdapter(Activity activity, ArrayList ids, ArrayList title, ArrayList price, ArrayList quantity,ArrayList<Bitmap> images,ArrayList itemsmax,int custid) {
        this.ids=ids;
        this.titles = title;
        this.prices = price;
        this.quantities = quantity;
        this.images = images;
        this.itemsmax=itemsmax;
        this.memoryStorage=new MemoryStorage(activity);
        this.context=activity;
        this.custid=custid;
        inflater = (LayoutInflater) activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * A fresh Holder is made on each getView call and never attached to the row, so it only groups
     * the view lookups.
     */
    public class Holder {
        TextView tvtitle;
        TextView tvprice;
        TextView tvid;
        NumberPicker num;
        ImageButton btndelete;
        ImageView img;
    }

    @Override
    public int getCount() {
        return ids.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row's data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        final View rowView;
        // A new row is inflated on every call and convertView is ignored, so each row's listeners
        // capture the current position.
        rowView = inflater.inflate(R.layout.cartitemlist, null);
        holder.tvtitle =  rowView.findViewById(R.id.title_header);
        holder.tvprice = rowView.findViewById(R.id.txtPrice);
        holder.tvid = rowView.findViewById(R.id.txtID);
        holder.num = rowView.findViewById(R.id.number_picker);
        holder.btndelete = rowView.findViewById(R.id.imageButton);
        holder.img = rowView.findViewById(R.id.icon_image);
        holder.tvid.setText(ids.get(position).toString());
        holder.tvtitle.setText(titles.get(position).toString());
        holder.tvprice.setText(prices.get(position).toString());
        // Quantities are kept as strings and parsed here; a non-numeric entry throws
        // NumberFormatException.
        holder.num.setValue(Integer.parseInt(quantities.get(position).toString()));
        // Customers of type 0 are limited to the item's maximum quantity
        if (memoryStorage.getType()==0) {
            holder.num.setMax(Integer.parseInt(itemsmax.get(position).toString()));
            // Example: quantity 7 and max 5 make the picker show 5. The listener is attached only
            // further down, so this clamp fires no valueChanged, and quantities keeps 7 until the
            // user moves the picker.
            if (Integer.parseInt(quantities.get(position).toString())>Integer.parseInt(itemsmax.get(position).toString())) {
                holder.num.setValue(Integer.parseInt(itemsmax.get(position).toString()));
            }
        }
        // A missing image entry throws here; the exception is swallowed and the row shows no
        // image.
        try{
             holder.img.setImageBitmap(images.get(position));
        }catch (Exception e){

        }

        final String id=holder.tvid.getText().toString();
        final String quantity=holder.num.getValue()+"";
        holder.btndelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position travels as a string and is parsed back by DeleteItem so it can
                // remove that index after the server confirms.
                new DeleteItem().execute(id,custid+"",position+"");

            }
        });

        holder.num.setValueChangedListener(new ValueChangedListener() {
            @Override
            public void valueChanged(int value, ActionEnum action) {
                quantities.set(position, value+"");
                // Sends a step, not the picker's new value: 1 for INCREMENT and -1 for any other
                // action.
                if (action ==ActionEnum.INCREMENT){
                    new AddItem().execute(id,custid+"","1");
                }else {
                    new AddItem().execute(id,custid+"","-1");
                }

            }
        });


        return rowView;
    }
    /**
     * Parameters in order: item id, customer id, row position.
     */
    private class DeleteItem  extends AsyncTask<String, Void, String> {

        JSONObject y;
        ProgressDialog dialog;
        int position=0;
        @Override
        protected String doInBackground(String... params) {
            try {
                // Parsed here on the background thread and read again in onPostExecute.
                position=Integer.parseInt(params[2].toString());
                Log.d("deleteherepos",""+position);
                Log.d("deletehereitemid",""+params[0].toString());
                JSONParser jParser = new JSONParser();
                Log.d("here",CurrentInfo.sServerName+"type=deletefromcart&itemid="+params[0].toString()+"&custid="+params[1].toString()+"&vendorid="+CurrentInfo.vendorID);
                y = jParser.getJSONFromUrl(CurrentInfo.sServerName+"type=deletefromcart&itemid="+params[0].toString()+"&custid="+params[1].toString()+"&vendorid="+CurrentInfo.vendorID);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The returned string is ignored; y carries the server reply and stays null if the
            // request threw.
            return "executed";
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null y throws NullPointerException, which is caught, so nothing is removed,
                // but the dialog below is still dismissed.
                if(y.getString("Success").equals("1")){
                    ids.remove(position);
                    titles.remove(position);
                    prices.remove(position);
                    images.remove(position);
                    quantities.remove(position);
                    if (position < itemsmax.size()) {
                        itemsmax.remove(position);
                    }
                    // Rebuilds the rows so that each listener captures its new position.
                    notifyDataSetChanged();
                }


            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            dialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("جاري الحذف");
            dialog.show();

        }
    }

    /**
     * Parameters in order: item id, customer id, quantity step; the local quantity is already
     * updated before this runs.
     */
    private class AddItem  extends AsyncTask<String, Void, String> {

        JSONObject y;
        ProgressDialog dialog;
        @Override
        protected String doInBackground(String... params) {
            try {
                JSONParser jParser = new JSONParser();
                Log.d("here",CurrentInfo.sServerName+"type=addtocart&itemid="+params[0].toString()+"&custid="+params[1].toString()+"&quantity="+params[2].toString()+"&vendorid="+CurrentInfo.vendorID);
                y = jParser.getJSONFromUrl(CurrentInfo.sServerName+"type=addtocart&itemid="+params[0].toString()+"&custid="+params[1].toString()+"&quantity="+params[2].toString()+"&vendorid="+CurrentInfo.vendorID);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return "executed";
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The success branch is empty, so a reply has no effect other than a logged stack
                // trace when it is missing or malformed.
                if(y.getString("Success").equals("1")){

                }


            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            dialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("جاري  التحميل");
            dialog.show();

        }
    }
}
