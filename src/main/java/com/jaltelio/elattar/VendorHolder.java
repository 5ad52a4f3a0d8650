/*
 * Looks up the four text views, the image and the card layout of one vendor row once, so
 * VendorAdapter can bind them directly. It also applies the bundled font to the four text views.
 */
package com.jaltelio.elattar;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

class  VendorHolder extends RecyclerView.ViewHolder {
    public TextView txtName, txtNotes, txtMinItems, txtMinAmount;
    ImageView iv ;
    RelativeLayout llCard ;
    Typeface font;
    public VendorHolder(View itemView) {
        super(itemView);
        txtName = (TextView) itemView.findViewById(R.id.txtName);
        txtMinAmount = (TextView) itemView.findViewById(R.id.txtMinAmount);
        txtMinItems = (TextView) itemView.findViewById(R.id.txtMinItems);
        txtNotes = (TextView) itemView.findViewById(R.id.txNotes2);
        iv = (ImageView) itemView.findViewById(R.id.ivFullScreenAd);
        llCard = (RelativeLayout) itemView.findViewById(R.id.mainlayout);
        // The font is loaded from assets for each new holder. Rows that the RecyclerView recycles
        // keep the font they already have.
        font = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/droid.ttf");

        txtName.setTypeface(font);
        txtMinAmount.setTypeface(font);
        txtMinItems.setTypeface(font);
        txtNotes.setTypeface(font);
    }
}
