package com.jaltelio.elattar;

import android.view.View;
import android.widget.ProgressBar;

/**
 * The row RecyclerViewAdapter builds for an entry without a name: the item layout with its
 * progress bar shown.
 */
public class ProgressViewHolder extends RecyclerViewHolders {
    public ProgressBar progressBar;

    public ProgressViewHolder(View itemView) {
        super(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        // This holder reuses the item layout, so the bar is made visible here.
        progressBar.setVisibility(View.VISIBLE);
    }
}
