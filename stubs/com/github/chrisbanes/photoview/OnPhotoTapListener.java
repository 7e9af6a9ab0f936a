// Stand-in for the zoomable image view library's tap listener (stubs/, see README).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /** x and y are the tap's place on the image, from 0 to 1 across its width and height. */
    void onPhotoTap(ImageView view, float x, float y);
}
