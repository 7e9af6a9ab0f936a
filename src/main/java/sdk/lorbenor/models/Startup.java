/*
 * Models a JSON response with an error flag, a message and a list of MarkersBean entries, and
 * inherits from Persister.PersisterObservable. Each MarkersBean carries a title, a url, an online
 * flag and a Marker. Its title drives equality and hashing, and it is also used through
 * LorbenorUtils to find the entry's marker zip and two data files on local storage.
 */
package sdk.lorbenor.models;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;

import sdk.lorbenor.ar.VideoPlayback.ArOverlayException;
import sdk.lorbenor.ar.VideoPlayback.XorCharDecoder;
import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;
import sdk.lorbenor.lib.LorbenorUtils;
import sdk.lorbenor.lib.Persister;

public class Startup extends Persister.PersisterObservable {
    @Expose
    @SerializedName("error")
    private boolean error;
    /**
     * Has no initialiser, so it stays null until it is set or parsed.
     */
    @Expose
    @SerializedName("markers")
    private ArrayList<MarkersBean> markers;
    @Expose
    @SerializedName("msg")
    private String msg;

    /**
     * Static, so it can be created without an enclosing Startup instance.
     */
    public static class MarkersBean {
        @Expose
        @SerializedName("marker")
        private Marker marker;
        @Expose
        @SerializedName("onLine")
        private boolean onLine;
        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("url")
        private String url;

        /**
         * Because equals compares titles only, a bean built from just a title matches any listed
         * bean with the same title in contains or indexOf.
         */
        public MarkersBean(String title) {
            this.title = title;
        }

        /**
         * Returns true only for a MarkersBean of the same runtime class with an equal title; url,
         * marker and onLine are ignored. title must be non-null here, or the call throws
         * NullPointerException.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            return this.title.equals(((MarkersBean) obj).title);
        }

        public Marker getMarker() {
            return this.marker;
        }

        public String getTitle() {
            return this.title;
        }

        public String getUrl() {
            return this.url;
        }

        // True only when the marker zip and both derived data files are present locally.
        public boolean hasOfflineFiles(Context context) {
            // Returns at the first missing file, so the data folder is never resolved when the zip
            // is absent.
            boolean markerZipExists = LorbenorUtils.getMarkerZipFile(this.title, context).exists();
            if (!markerZipExists) {
                return false;
            }
            // The first data file name is the title followed by a fixed suffix, looked up in the
            // folder returned by getDataFolder.
            StringBuilder firstNameBuilder = new StringBuilder();
            firstNameBuilder.append(this.title);
            firstNameBuilder.append(XorStringDecoder.replace("(ci}", 3));
            String firstName = firstNameBuilder.toString();
            File dataFolder = LorbenorUtils.getDataFolder(context);
            boolean firstDataFileExists = new File(dataFolder, firstName).exists();
            if (!firstDataFileExists) {
                return false;
            }
            // This follows the same pattern with a different suffix, and the result of this last
            // exists() check becomes the method's result.
            StringBuilder secondNameBuilder = new StringBuilder();
            secondNameBuilder.append(this.title);
            secondNameBuilder.append(XorCharDecoder.getChars(3, "y20<"));
            return new File(LorbenorUtils.getDataFolder(context), secondNameBuilder.toString()).exists();
        }

        /**
         * Hashes the title alone to stay consistent with equals, so beans with equal titles fall
         * into the same HashSet or HashMap bucket.
         */
        @Override
        public int hashCode() {
            try {
                return this.title.hashCode();
            } catch (ArOverlayException arOverlayException) {
                return 0;
            }
        }

        public boolean isOnLine() {
            return this.onLine;
        }

        public void setMarker(Marker marker) {
            try {
                this.marker = marker;
            } catch (ArOverlayException e) {
            }
        }

        public void setOnLine(boolean onLine) {
            try {
                this.onLine = onLine;
            } catch (ArOverlayException e) {
            }
        }

        /**
         * Retitling changes both equality and the hash code, so a bean should not be retitled
         * while it sits in a hash-based set or map.
         */
        public void setTitle(String title) {
            try {
                this.title = title;
            } catch (ArOverlayException e) {
            }
        }

        public void setUrl(String url) {
            try {
                this.url = url;
            } catch (ArOverlayException e) {
            }
        }
    }

    public ArrayList<MarkersBean> getMarkers() {
        return this.markers;
    }

    public String getMsg() {
        return this.msg;
    }

    public boolean isError() {
        return this.error;
    }

    public void setError(boolean error) {
        try {
            this.error = error;
        } catch (ArOverlayException e) {
        }
    }

    public void setMarkers(ArrayList<MarkersBean> markers) {
        try {
            this.markers = markers;
        } catch (ArOverlayException e) {
        }
    }

    public void setMsg(String msg) {
        try {
            this.msg = msg;
        } catch (ArOverlayException e) {
        }
    }
}
