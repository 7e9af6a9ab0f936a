package sdk.lorbenor.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

import sdk.lorbenor.ArFragment;
import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;

public class Utils {

    // Copies every instance field declared by the source's class into the destination, so that an
    // object other classes hold is updated in place.
    public static void copyProperties(Object source, Object destination) {
        for (Field field : source.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(destination, field.get(source));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    // Mirrors the bitmap left to right.
    public static Bitmap flipBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // The string resource in the given language, whatever the device's language is.
    public static String getStringByLocal(Context context, int resId, String language) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration).getResources().getString(resId);
    }

    public static boolean hasWriteStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, XorStringDecoder.replace("", 1)) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNullOrWhiteSpaces(String value) {
        return value == null || value.trim().isEmpty();
    }

    // Shares the image at path through the share image that deleteShareImage removes later. Without
    // the storage permission it asks for it under requestCode; the activity shares again once granted.
    public static void shareBitmap(String path, int requestCode, Activity activity, ArFragment.PreparingInterface preparingInterface) {
        if (!hasWriteStoragePermission(activity)) {
            if (Build.VERSION.SDK_INT >= 23) {
                activity.requestPermissions(new String[]{XorStringDecoder.replace("", 1)}, requestCode);
            }
            return;
        }
        File shareImage = LorbenorUtils.writeShareImage(LorbenorUtils.loadBitmap(path));
        if (shareImage != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", shareImage));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, null));
        }
        if (preparingInterface != null) {
            preparingInterface.onPrepared();
        }
    }
}
