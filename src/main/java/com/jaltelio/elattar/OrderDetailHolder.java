/*
 * Looks up the name, unit price, quantity and total text views and the image view in a row view,
 * and gives the four text views the droid.ttf font from assets.
 */
package com.jaltelio.elattar;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class OrderDetailHolder extends RecyclerView.ViewHolder{
    public TextView txtPrice;
    public TextView txtQuantity;
    public TextView txtTotal;
    public TextView txtName;
    ImageView iv;
    Typeface font;

    public OrderDetailHolder(View itemView) {
        super(itemView);
        txtName = (TextView)itemView.findViewById(R.id.title_header);
        txtPrice = (TextView)itemView.findViewById(R.id.txtPrice);
        txtQuantity = (TextView)itemView.findViewById(R.id.txtQuantity);
        txtTotal = (TextView)itemView.findViewById(R.id.txtTotal);
        iv = (ImageView)itemView.findViewById(R.id.icon_image);

        // The font is loaded from assets again for every holder built; a missing view id leaves a
        // null field, and the setTypeface calls below then throw.
        font = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/droid.ttf");
        txtName.setTypeface(font);
        txtQuantity.setTypeface(font);
        txtPrice.setTypeface(font);
        txtTotal.setTypeface(font);
    }
}
