/*
 * Holds one category row's title and image views and gives the title a font loaded from the app's
 * assets.
 */
package com.jaltelio.elattar;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class CatsRecyclerHolder extends RecyclerView.ViewHolder {
    public TextView textTitle;
    public ImageView displayedImage;
    Typeface font;

    public CatsRecyclerHolder(View itemView) {
        super(itemView);
        textTitle = (TextView) itemView.findViewById(R.id.txt1);
        displayedImage = (ImageView) itemView.findViewById(R.id.img1);

        // The font is loaded from assets each time a holder is constructed.
        font = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/droid.ttf");
        textTitle.setTypeface(font);
    }
}
