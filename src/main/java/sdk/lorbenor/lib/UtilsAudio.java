/*
 * Answers device and permission questions from a Context: whether the calling process or this app
 * holds two permissions whose names are decoded at run time, whether the platform is API 23 or
 * later, and whether an active network is connected. The methods share no state and can be called
 * in any order.
 */
package sdk.lorbenor.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;
import sdk.lorbenor.ar.VideoPlayback.XorCharDecoder;
import sdk.lorbenor.ar.VideoPlayback.PlaybackDurationException;

public class UtilsAudio {

   static public boolean checkAccessCoarseLocationPermission(Context appContext) {
        // The ternary sees 0 from parseInt, so the decoding key is 40 / 16 = 2 in integer
        // division.
        String permission = XorStringDecoder.replace("",
                (Integer.parseInt("0") != 0 ? 1 : 40) / 16);
        // Granted if either the calling process or this app itself holds the permission.
        int res = appContext.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }
    
    static public boolean checkMicrophonePermission(Context appContext) {
        // With flag 0 the else branch sets key 48 and offset 8; step 4 is nonzero, so the key
        // becomes (48 + 8) / 32 = 1 before decoding.
        int flag = Integer.parseInt("0");
        int step;
        int key;
        int offset;
        if (flag != 0) {
            step = 15;
            key = 1;
            offset = 1;
        } else {
            step = 4;
            key = 48;
            offset = 8;
        }
        String encoded;
        if (step != 0) {
            key = (key + offset) / 32;
            encoded = "";
        } else {
            encoded = null;
        }
        String permission = XorCharDecoder.getChars(key, encoded);
        int res = appContext.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }
    
   static public boolean isAndroidM() {
        try {
            // LOLLIPOP_MR1 is API 22, so this is true on API 23 and later.
            return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
        }
        catch (PlaybackDurationException e){
            return false;
        }

    }

    static public boolean isNetworkAvailable(Context context) {
        try{
            // The service name is decoded at run time and the result is cast to
            // ConnectivityManager.
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(XorCharDecoder.getChars(3, ""));
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network the info is null and the result is false; a network that
            // exists but is not connected also gives false.
            return activeNetworkInfo != null
                    && activeNetworkInfo.isConnected();
        }
        catch (PlaybackDurationException e){}
        return false;
    }
}
