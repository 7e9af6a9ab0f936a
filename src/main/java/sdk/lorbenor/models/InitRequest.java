package sdk.lorbenor.models;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import sdk.lorbenor.StatisticsManager;
import sdk.lorbenor.ar.VideoPlayback.XorCharDecoder;

/**
 * The device data posted with the client key to init.
 */
public class InitRequest {
    @Expose
    @SerializedName("device_info")
    private DeviceInfo device_info;

    public InitRequest(Context context) {
        device_info = new DeviceInfo(context);
    }

    public DeviceInfo getDevice_info() {
        return device_info;
    }

    public static class DeviceInfo {
        @Expose
        @SerializedName("devn")
        private String devn = Build.MANUFACTURER + " " + Build.MODEL;
        // The same operating system text as Session's vos.
        @Expose
        @SerializedName("vos")
        private String vos = XorCharDecoder.getChars(5, "\u000f)-|e") + Build.VERSION.RELEASE + XorCharDecoder.getChars(5, "y\r\u000f\u001bh") + Build.VERSION.SDK_INT;
        @Expose
        @SerializedName("lan")
        private String lan;
        @Expose
        @SerializedName("dpi")
        private int dpi;

        public DeviceInfo(Context context) {
            lan = StatisticsManager.getLanguage(context);
            dpi = context.getResources().getDisplayMetrics().densityDpi;
        }
    }
}
