// Stand-in for the CarouselView library (com.synnapps:carouselview), which no registry here serves:
// only the members this app calls. A horizontal strip of pages, each as wide as the screen, each
// filled through the ImageListener; a tap on a page reports that page's index.
package com.synnapps.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Pages here never turn on their own, unlike the library's carousel, which flips them on a timer.
 */
public class CarouselView extends HorizontalScrollView {
    private final LinearLayout pages;
    private ImageListener imageListener;
    private ImageClickListener imageClickListener;

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.HORIZONTAL);
        addView(pages, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public void setPageCount(int count) {
        pages.removeAllViews();
        int width = getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < count; i++) {
            final int position = i;
            ImageView page = new ImageView(getContext());
            page.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
            if (imageListener != null) {
                imageListener.setImageForPosition(position, page);
            }
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageClickListener != null) {
                        imageClickListener.onClick(position);
                    }
                }
            });
            pages.addView(page);
        }
    }
}
