// Stand-in for the VR SDK's panorama widget (stubs/, see README): a plain view that shows the loaded
// image flat as its background; it renders no 3D and reads no sensors.
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

public class VrPanoramaView extends View {

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFullscreenButtonEnabled(boolean enabled) {
    }

    public void loadImageFromBitmap(Bitmap bitmap, Options options) {
        setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    public static class Options {
        public static final int TYPE_MONO = 1;
        public int inputType = TYPE_MONO;
    }
}
