package sdk.lorbenor.lib;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import sdk.lorbenor.ArLorbenor;
import sdk.lorbenor.BLKMarker;
import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;
import sdk.lorbenor.models.Marker;

/**
 * Where the SDK keeps its files (marker data sets, target folders, screenshots, the share image)
 * and the bitmap helpers around them.
 */
public class LorbenorUtils {

    public static void addImageToGallery(File file, Context context) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, file.getName().endsWith(".png") ? "image/png" : "image/jpeg");
        // The media provider keeps its own copy: the row is written through the content resolver.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (InputStream in = new FileInputStream(file); OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    // Adds the app id and the language to the link a web view opens, then hands the link on.
    public static void applyWebViewParameters(String url, ArLorbenor arLorbenor, Activity activity, ResultInterface resultInterface) {
        StringBuilder builder = new StringBuilder(url);
        builder.append(url.contains("?") ? "&" : "?");
        builder.append("aid=").append(arLorbenor.init.getId_app());
        builder.append("&lang=").append(Locale.getDefault().getLanguage());
        resultInterface.onResult(true, builder.toString());
    }

    // The centre of the bitmap, at most width x height.
    public static Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
        int w = Math.min(width, bitmap.getWidth());
        int h = Math.min(height, bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
    }

    public static void deleteShareImage() {
        getShareImageFile().delete();
    }

    // Writes the marker's share picture as the share image.
    public static void generateCameraShareImage(Marker marker, Activity activity) {
        BLKMarker blkMarker = new BLKMarker(marker);
        writeShareImage(loadBitmap(new File(getTargetFolder(blkMarker.getMarkerId(), activity), String.valueOf(blkMarker.getTexture())).getAbsolutePath()));
    }

    // Folder of the app's marker archives and of the data sets they unzip to.
    public static File getDataFolder(Context context) {
        File folder = new File(context.getFilesDir(), "markers");
        folder.mkdirs();
        return folder;
    }

    // Seconds since 1970.
    public static long getEpoch() {
        return System.currentTimeMillis() / 1000L;
    }

    public static File getMarkerZipFile(String name, Context context) {
        return new File(getDataFolder(context), name + ".zip");
    }

    public static File getMarkerXmlFile(String name, Context context) {
        return new File(getDataFolder(context), name + XorStringDecoder.replace("(ci}", 3));
    }

    public static File getScreenshotFile(Context context) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        return new File(folder, "AR_" + System.currentTimeMillis() + ".png");
    }

    // Folder a target's archive unzips to.
    public static File getTargetFolder(String name, Context context) {
        return new File(new File(context.getFilesDir(), "targets"), name);
    }

    public static File getTargetZipFile(String name, Context context) {
        File folder = new File(context.getFilesDir(), "targets");
        folder.mkdirs();
        return new File(folder, name + ".zip");
    }

    public static Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    static File getShareImageFile() {
        return new File(Environment.getExternalStorageDirectory(), "lorbenor_share.jpg");
    }

    // Writes the bitmap as the share image; null when there is nothing to write or it fails.
    static File writeShareImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = getShareImageFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
