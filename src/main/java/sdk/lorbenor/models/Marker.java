/*
 * Holds one recognised target as Gson reads it from the markerfinder reply, plus per-session state
 * layered on top of it. Placeholders in the texture name and in the action arguments are filled in
 * two steps: restoreOriginalAndRandomValues snapshots the originals and draws one value per
 * parameter, then changeParametersValues substitutes them. Calling the pair again restores the
 * originals and redraws the values. performAction runs a tapped action that getActionSelected
 * found, loading its files from the target's folder through LorbenorUtils. Markers compare by
 * target name, and canViewThisMarker relies on that when it checks the treasure-hunt order.
 */
package sdk.lorbenor.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import sdk.lorbenor.ActionActivity;
import sdk.lorbenor.Finals;
import sdk.lorbenor.VideoPlayerHelper;
import sdk.lorbenor.ar.VideoPlayback.XorCharDecoder;
import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;
import sdk.lorbenor.lib.LorbenorUtils;
import sdk.lorbenor.lib.UtilFiles;
import sdk.lorbenor.lib.Utils;

/**
 * Gson model of the markerfinder reply: the request status and the target with its files and actions.
 */
public class Marker {
    /**
     * Request outcome from the reply, read through getStatusEnum.
     */
    @Expose
    @SerializedName("status")
    private Finals.FinderRequestStatus status;
    @Expose
    @SerializedName("target")
    private TargetBean target;
    /**
     * Serialized, unlike the transient fields below; it is only changed from outside through
     * setFirstReadingDate.
     */
    @Expose
    @SerializedName("firstReadingDate")
    private long firstReadingDate;
    // The texture and action arguments as they came, and the values drawn for the parameters.
    private transient String originalTx;
    /**
     * One saved argument list per action, matched to act by index; null until the first snapshot.
     */
    private transient List<ArrayList<String>> originalArgs;
    /**
     * Parameter name to drawn value; null until the first draw, which changeParametersValues
     * triggers on its own when needed. Gson skips transient fields, so none of these reach the
     * JSON handed to ActionActivity.
     */
    private transient Map<String, String> values;

    /**
     * Implemented by the screen showing the marker; performAction calls at most one of these per
     * action.
     */
    public interface OnActionPerformed {
        void onVideoReplay();

        /**
         * Receives the new picture, which is null when the action's file could not be decoded and
         * there was nothing to overlay.
         */
        void onBitmapChange(Bitmap bitmap);

        /**
         * Called instead of placing the call when the permission is missing; performAction does
         * not retry, so the screen must run the action again after the grant.
         */
        void onNeedCallPhonePermission();

        /**
         * Called instead of saving when the storage permission is missing; the save is not retried
         * here.
         */
        void onNeedWriteStoragePermission();
    }

    /**
     * The target as served. Its name n is also the folder under targets that holds its texture,
     * video, background and action pictures.
     */
    public static class TargetBean {
        @Expose
        @SerializedName("n")
        private String n;
        @Expose
        @SerializedName("mt")
        private String mt;
        @Expose
        @SerializedName("ipre")
        private String ipre;
        @Expose
        @SerializedName("pk")
        private String pk;
        @Expose
        @SerializedName("upd")
        private long upd;
        @Expose
        @SerializedName("tt")
        private Finals.TargetType tt;
        @Expose
        @SerializedName("tx")
        private String tx;
        @Expose
        @SerializedName("vp")
        private String vp;
        @Expose
        @SerializedName("bg")
        private String bg;
        @Expose
        @SerializedName("condivisione")
        private boolean condivisione;
        @Expose
        @SerializedName("condivisione_img")
        private String condivisione_img;
        @Expose
        @SerializedName("channels")
        private List<Object> channels = new ArrayList<>();
        /**
         * Tappable actions; their order decides which one wins where areas overlap, and
         * originalArgs follows the same order.
         */
        @Expose
        @SerializedName("act")
        private ArrayList<ActBean> act = new ArrayList<>();
        // Parameters: each name with the values it may take; "{name}" in tx and in the actions'
        // arguments stands for the value drawn for it.
        @Expose
        @SerializedName("par")
        private Map<String, List<String>> par = new HashMap<>();
        /**
         * Player state for this target; transient, so it starts null after parsing and is never
         * sent to ActionActivity.
         */
        private transient VideoPlayerHelper.MEDIA_STATE state;
        private transient boolean bitmap_changed;
        private transient boolean bitmap_loaded;

        public static class ActBean {
            @Expose
            @SerializedName("aid")
            private int aid;
            @Expose
            @SerializedName("att")
            private int att;
            /**
             * Arguments; the first is the file name or phone number for the built-in actions, and
             * any of them may hold {name} placeholders.
             */
            @Expose
            @SerializedName("arg")
            private ArrayList<String> arg = new ArrayList<>();
            /**
             * Centre of the tap area in target coordinates; w and h are its full width and height,
             * which getActionSelected halves.
             */
            @Expose
            @SerializedName("x")
            private float x;
            @Expose
            @SerializedName("y")
            private float y;
            @Expose
            @SerializedName("w")
            private float w;
            @Expose
            @SerializedName("h")
            private float h;

            /**
             * Linear lookup of att among the ActionType values; an unknown code gives null, which
             * performAction ignores.
             */
            public Finals.ActionType getActionType() {
                for (Finals.ActionType type : Finals.ActionType.values()) {
                    if (type.getValue() == this.att) {
                        return type;
                    }
                }
                return null;
            }

            public int getAid() {
                return this.aid;
            }

            public ArrayList<String> getArg() {
                return this.arg;
            }

            public float getX() {
                return this.x;
            }

            public float getY() {
                return this.y;
            }

            public void setAtt(int att) {
                this.att = att;
            }
        }

        public List<Object> getChannels() {
            return this.channels;
        }

        public String getCondivisione_img() {
            return this.condivisione_img;
        }

        public String getIpre() {
            return this.ipre;
        }

        public String getMt() {
            return this.mt;
        }

        public String getN() {
            return this.n;
        }

        public String getPk() {
            return this.pk;
        }

        public VideoPlayerHelper.MEDIA_STATE getState() {
            return this.state;
        }

        public String getTx() {
            return this.tx;
        }

        public long getUpd() {
            return this.upd;
        }

        /**
         * True when at least one parameter name is declared, even if that name's value list is
         * empty.
         */
        public boolean hasParameters(Context context) {
            return this.par != null && !this.par.isEmpty();
        }

        public boolean isCondivisione() {
            return this.condivisione;
        }

        public void setBitmap_changed(boolean bitmap_changed) {
            this.bitmap_changed = bitmap_changed;
        }

        public void setBitmap_loaded(boolean bitmap_loaded) {
            this.bitmap_loaded = bitmap_loaded;
        }

        public void setState(VideoPlayerHelper.MEDIA_STATE state) {
            this.state = state;
        }
    }

    /**
     * A bare marker holding only a name, enough for equals and list lookups such as the contains
     * check in canViewThisMarker.
     */
    public Marker(String name) {
        this.target = new TargetBean();
        this.target.n = name;
    }

    // Markers are the same marker when their targets have the same name.
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // A marker without a target equals nothing but itself, not even another target-less
        // marker.
        if (obj == null || getClass() != obj.getClass() || this.target == null || ((Marker) obj).target == null) {
            return false;
        }
        // A null name never matches, so two unnamed markers differ unless they are the same
        // object.
        return this.target.n != null && this.target.n.equals(((Marker) obj).target.n);
    }

    @Override
    public int hashCode() {
        // Hashes the name alone, consistent with equals; unnamed or target-less markers all hash
        // to 0.
        return this.target == null || this.target.n == null ? 0 : this.target.n.hashCode();
    }

    // The foreground drawn centred over the background, at the background's size.
    public static Bitmap overlay(Bitmap background, Bitmap foreground) {
        // The result is ARGB_8888 at the background's size. Example: a 100x80 background and a
        // 40x20 foreground put the foreground at (30,30); a larger foreground gets negative
        // offsets and is clipped.
        Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(foreground, (background.getWidth() - foreground.getWidth()) / 2f, (background.getHeight() - foreground.getHeight()) / 2f, null);
        return result;
    }

    // Runs a tapped action: the screen's own actions through the listener, the others in ActionActivity.
    public static void performAction(Activity activity, TargetBean.ActBean action, Marker marker, OnActionPerformed listener, Bitmap bitmap) {
        // A null action or an unknown att code does nothing.
        if (action == null || action.getActionType() == null) {
            return;
        }
        switch (action.getActionType()) {
            case REPLAYVIDEO:
                listener.onVideoReplay();
                break;
            case CHANGEBITMAP:
                // The action's picture drawn over the bitmap shown now, or alone when there is none.
                Bitmap changed = LorbenorUtils.loadBitmap(new File(LorbenorUtils.getTargetFolder(marker.target.n, activity), action.arg.get(0)).getAbsolutePath());
                // Overlays only when both bitmaps exist; otherwise the decoded action picture,
                // possibly null, replaces the current one.
                listener.onBitmapChange(bitmap != null && changed != null ? overlay(bitmap, changed) : changed);
                break;
            case CALLPHONE:
                // ACTION_CALL places the call directly, so the permission is checked first and the
                // listener is told when it is missing.
                if (ContextCompat.checkSelfPermission(activity, XorStringDecoder.replace("", 5)) != PackageManager.PERMISSION_GRANTED) {
                    listener.onNeedCallPhonePermission();
                } else {
                    activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + action.arg.get(0))));
                }
                break;
            case SAVEIMAGE:
                // Copies the action's picture to the gallery.
                if (!Utils.hasWriteStoragePermission(activity)) {
                    listener.onNeedWriteStoragePermission();
                    break;
                }
                try {
                    // A new timestamped PNG-named file in the public Pictures folder receives the
                    // copy, and the media provider then gets its own copy.
                    File saved = LorbenorUtils.getScreenshotFile(activity);
                    UtilFiles.copy(new File(LorbenorUtils.getTargetFolder(marker.target.n, activity), action.arg.get(0)), saved);
                    LorbenorUtils.addImageToGallery(saved, activity);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Any other action opens ActionActivity with the marker and the action serialized
                // to JSON, without transient state such as drawn values or media state.
                Intent intent = new Intent(activity, ActionActivity.class);
                intent.putExtra(XorStringDecoder.replace("", 1), new Gson().toJson(marker));
                intent.putExtra(XorCharDecoder.getChars(4, ""), new Gson().toJson(action));
                activity.startActivity(intent);
                break;
        }
    }

    // A treasure hunt marker can be seen once the markers before it in the hunt are among markers.
    public boolean canViewThisMarker(List<Marker> markers, Config config) {
        // Markers outside the hunt, or checked with no config, are always viewable.
        if (!isCacciaAlTesoro(config)) {
            return true;
        }
        List<String> hunt = config.cacciaAlTesoro;
        // isCacciaAlTesoro guarantees that indexOf is not -1, and only the entries before this
        // name's first occurrence are checked. Example: with hunt [A,B,C], this marker C and
        // markers holding only A, B is missing, so the result is false.
        for (int i = 0; i < hunt.indexOf(this.target.n); i++) {
            // new Marker(name) works as a probe because contains uses equals, which compares names
            // only.
            if (!markers.contains(new Marker(hunt.get(i)))) {
                return false;
            }
        }
        return true;
    }

    // Puts the values drawn for the parameters in place of "{name}" in the texture and the actions' arguments.
    public void changeParametersValues(Context context) {
        // Draws values on first use, so a fresh marker can call this directly.
        if (this.values == null) {
            restoreOriginalAndRandomValues();
        }
        // The substitution is made in place and the placeholders are gone afterwards, so
        // restoreOriginalAndRandomValues must run again before new values can be substituted.
        this.target.tx = replaceParameters(this.target.tx);
        for (TargetBean.ActBean action : this.target.act) {
            for (int i = 0; i < action.arg.size(); i++) {
                action.arg.set(i, replaceParameters(action.arg.get(i)));
            }
        }
    }

    private String replaceParameters(String text) {
        // Each drawn value replaces every occurrence of its placeholder. Example: with values
        // {city=Rome}, "{city}.png" becomes "Rome.png". Placeholders of parameters with no drawn
        // value stay as written.
        for (Map.Entry<String, String> entry : this.values.entrySet()) {
            text = text == null ? null : text.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return text;
    }

    // The action whose area holds the point, in target coordinates (from the texture's centre, y up).
    public TargetBean.ActBean getActionSelected(int x, int y) {
        // The first matching action in act order wins. Example: for an action at (10,0) with w 40
        // and h 20, the point (25,5) gives 15 ≤ 20 and 5 ≤ 10, so it is selected; the edges count
        // as inside.
        for (TargetBean.ActBean action : this.target.act) {
            if (Math.abs(x - action.x) <= action.w / 2 && Math.abs(y - action.y) <= action.h / 2) {
                return action;
            }
        }
        return null;
    }

    // The background the texture is drawn over; null when the target has none.
    public String getBackgroundFileName(Context context, Finals.TargetFileType type) {
        // Resolved in the target's folder, like every other target file.
        return this.target.bg == null ? null : new File(LorbenorUtils.getTargetFolder(this.target.n, context), this.target.bg).getAbsolutePath();
    }

    public long getFirstReadingDate() {
        return this.firstReadingDate;
    }

    // The target's video (VP) or texture file in its folder.
    public String getFullFileName(Context context, Finals.TargetFileType type) {
        // Any type other than VP selects the texture; a null name becomes the literal file name
        // "null" through String.valueOf.
        String name = type == Finals.TargetFileType.VP ? this.target.vp : this.target.tx;
        return new File(LorbenorUtils.getTargetFolder(this.target.n, context), String.valueOf(name)).getAbsolutePath();
    }

    public float getHeight(Context context) {
        // Read from the texture file's header on every call; nothing is cached.
        return getTextureBounds(context).outHeight;
    }

    private BitmapFactory.Options getTextureBounds(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image header, so no pixels are allocated; when the decode fails, the out
        // sizes are -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getFullFileName(context, Finals.TargetFileType.TX), options);
        return options;
    }

    public Finals.FinderRequestStatus getStatusEnum() {
        return this.status;
    }

    public TargetBean getTarget() {
        return this.target;
    }

    public Finals.TargetType getTargetType() {
        return this.target.tt;
    }

    public float getWidth(Context context) {
        return getTextureBounds(context).outWidth;
    }

    public boolean isCacciaAlTesoro(Config config) {
        // The name must appear in the hunt list itself; a null config or a null list means there
        // is no hunt.
        return config != null && config.cacciaAlTesoro != null && config.cacciaAlTesoro.contains(this.target.n);
    }

    // Puts back the texture and arguments as they came and draws a new value for each parameter.
    public void restoreOriginalAndRandomValues() {
        // The first call only takes the snapshot, so it has to happen before any substitution;
        // later calls restore from that snapshot.
        if (this.originalArgs == null) {
            this.originalTx = this.target.tx;
            this.originalArgs = new ArrayList<>();
            for (TargetBean.ActBean action : this.target.act) {
                this.originalArgs.add(new ArrayList<>(action.arg));
            }
        } else {
            this.target.tx = this.originalTx;
            for (int i = 0; i < this.target.act.size(); i++) {
                // Restores by index, which requires act to hold the same entries as at the
                // snapshot. Each restore copies the saved list, so later substitutions never alter
                // the snapshot.
                this.target.act.get(i).arg = new ArrayList<>(this.originalArgs.get(i));
            }
        }
        // A fresh map on every call, so each call redraws every value.
        this.values = new HashMap<>();
        Random random = new Random();
        for (Map.Entry<String, List<String>> parameter : this.target.par.entrySet()) {
            // Parameters with no candidate values get no entry, so their placeholders stay.
            // Example: par {color=[red,blue]} draws red or blue with equal chance.
            if (!parameter.getValue().isEmpty()) {
                this.values.put(parameter.getKey(), parameter.getValue().get(random.nextInt(parameter.getValue().size())));
            }
        }
    }

    public void setFirstReadingDate(long firstReadingDate) {
        this.firstReadingDate = firstReadingDate;
    }
}
