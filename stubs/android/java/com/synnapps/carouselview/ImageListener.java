// Stand-in for the CarouselView library (com.synnapps:carouselview), which no registry here serves:
// only the members this app calls. Fills one carousel page with its image.
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
