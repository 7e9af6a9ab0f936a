package sdk.lorbenor.lib;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.google.vr.sdk.widgets.pano.VrPanoramaView;

import java.io.File;

/**
 * Decodes a panorama image file off the main thread, shows it in the panorama view and hands the
 * bitmap (null when the file can't be decoded) to the listener.
 */
public class ImageLoaderTask extends AsyncTask<AssetManager, Void, Bitmap> {

    private final VrPanoramaView panoramaView;
    private final VrPanoramaView.Options options;
    private final File file;
    private final ILoadBitmap listener;

    public ImageLoaderTask(VrPanoramaView panoramaView, VrPanoramaView.Options options, File file, ILoadBitmap listener) {
        this.panoramaView = panoramaView;
        this.options = options;
        this.file = file;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(AssetManager... assetManagers) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            panoramaView.loadImageFromBitmap(bitmap, options);
        }
        listener.bitmapLoaded(bitmap);
    }

    public interface ILoadBitmap {
        void bitmapLoaded(Bitmap bitmap);
    }
}
