// Stand-in for the CarouselView library (com.synnapps:carouselview), which no registry here serves:
// only the members this app calls. Told which page was tapped.
package com.synnapps.carouselview;

public interface ImageClickListener {
    void onClick(int position);
}
