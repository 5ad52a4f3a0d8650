/*
 * Looks up the views of one order row (id, total, date, vendor name, notes, status and a details
 * button) and applies the droid.ttf font from assets to them.
 */
package com.jaltelio.elattar;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class OrderHolder extends RecyclerView.ViewHolder{
    public TextView txtID;
    public TextView txtTotal;
    public TextView txtDate;
    public TextView txtVendorName;
    public TextView txtNotes;
    public TextView txtStatus;
    Button btnDetails;
    Typeface font;

    public OrderHolder(View itemView) {
        super(itemView);
        txtDate = (TextView)itemView.findViewById(R.id.txtDate);
        txtNotes = (TextView)itemView.findViewById(R.id.txtNotes);
        // The status view is found under the layout id txtIsConfirmed.
        txtStatus = (TextView)itemView.findViewById(R.id.txtIsConfirmed);
        txtTotal = (TextView)itemView.findViewById(R.id.txtTotal);
        txtID = (TextView)itemView.findViewById(R.id.txtID);
        txtVendorName = (TextView)itemView.findViewById(R.id.txtVendorName);
        // The details button is found under the layout id btnAddCart.
        btnDetails = (Button)itemView.findViewById(R.id.btnAddCart);

        // Every text view except txtTotal, plus the button, gets the font; txtTotal keeps the
        // layout's typeface.
        font = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/droid.ttf");
        txtDate.setTypeface(font);
        txtNotes.setTypeface(font);
        txtStatus.setTypeface(font);
        txtID.setTypeface(font);
        txtVendorName.setTypeface(font);
        btnDetails.setTypeface(font);
    }
}
