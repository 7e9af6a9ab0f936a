// Small replacement for the zoomable image view library's PhotoView (stubs/, see README): an image
// view without zoom whose tap on the image reports the tap's place on the image.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private OnPhotoTapListener photoTapListener;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable drawable = getDrawable();
        if (event.getAction() == MotionEvent.ACTION_UP && photoTapListener != null && drawable != null) {
            Matrix inverse = new Matrix();
            getImageMatrix().invert(inverse);
            float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
            inverse.mapPoints(point);
            float x = point[0] / drawable.getIntrinsicWidth();
            float y = point[1] / drawable.getIntrinsicHeight();
            if (x >= 0 && x <= 1 && y >= 0 && y <= 1) {
                photoTapListener.onPhotoTap(this, x, y);
            }
        }
        return super.onTouchEvent(event) || photoTapListener != null;
    }
}
