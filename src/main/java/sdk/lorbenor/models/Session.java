package sdk.lorbenor.models;

import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sdk.lorbenor.Finals;
import sdk.lorbenor.ar.VideoPlayback.PlaybackLabelException;
import sdk.lorbenor.ar.VideoPlayback.XorCharDecoder;
import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;
import sdk.lorbenor.lib.LorbenorUtils;

public class Session {

    @SerializedName("actions")
    @Expose
    private ArrayList<Action> actions;

    @SerializedName("aid")
    @Expose
    private int aid;

    @SerializedName("app_version")
    @Expose
    private String app_version;

    @SerializedName("cap")
    @Expose
    private String cap =XorCharDecoder.getChars(6, "j}pcv");

    @SerializedName("country")
    @Expose
    private String country =XorCharDecoder.getChars(2, "\u000e\u0011");

    @SerializedName("dev")
    @Expose
    private int dev = Finals.DeviceType.DEVICE_UNKNOWN.getValue();

    @SerializedName("devn")
    @Expose
    private String devn;

    @SerializedName("dpi")
    @Expose
    private int dpi = -1;

    @SerializedName("end")
    @Expose
    private long end;

    @SerializedName("lan")
    @Expose
    private String lan;

    @SerializedName("lat")
    @Expose
    private double lat;

    @SerializedName("lon")
    @Expose
    private double lon;

    @SerializedName("mtype")
    @Expose
    private int mtype;

    @SerializedName("session_type")
    @Expose
    private int session_type;

    @SerializedName("spent_bitmap")
    @Expose
    private float spent_bitmap;

    @SerializedName("spent_video")
    @Expose
    private float spent_video;

    @SerializedName("start")
    @Expose
    private long start;

    @SerializedName("start_bitmap")
    @Expose
    private long start_bitmap;

    @SerializedName("target_name")
    @Expose
    private String target_name;

    private Action tempAction=null;

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("vos")
    @Expose
    private String vos;


    public Session() {
        actions = new ArrayList();
        vos = XorCharDecoder.getChars(5, "\u000f)-|e")+ Build.VERSION.RELEASE+XorCharDecoder.getChars(5, "y\r\u000f\u001bh")+ Build.VERSION.SDK_INT;
        devn =  Build.MANUFACTURER + " " + Build.MODEL;
    }

    private final void addAction(Action action) {
        actions.add(action);
    }

    public void closeAction(long time){
        if(tempAction!=null){
            tempAction.setTimeByEndValue(time);
            addAction(tempAction);
            tempAction=null;
        }
    }

    public void createTempAction(Action action){
            tempAction=action;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        try {
            if (o == null || getClass() != o.getClass()) return false;

            Session session = (Session) o;

            if (start != session.start) return false;
            return target_name != null ? target_name.equals(session.target_name) : session.target_name == null;
        }catch (PlaybackLabelException x){

        }
        return false;
    }

    public ArrayList<Action> getActions() {
        return actions;
    }

    public int getAid() {
        return aid;
    }

    public String getApp_version() {
        return app_version;
    }

    public String getCap() {
        return cap;
    }

    public String getCountry() {
        return country;
    }

    public int getDev() {
        return dev;
    }

    public String getDevn() {
        return devn;
    }

    public int getDpi() {
        return dpi;
    }

    public long getEnd() {
        return end;
    }

    public String getLan() {
        return lan;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public int getMtype() {
        return mtype;
    }

    public int getSession_type() {
        return session_type;
    }

    public float getSpent_bitmap() {
        return spent_bitmap;
    }

    public float getSpent_video() {
        return spent_video;
    }

    public long getStart() {
        return start;
    }

    public long getStart_bitmap() {
        return start_bitmap;
    }

    public String getTarget_name() {
        return target_name;
    }

    public Action getTempAction() {
        return tempAction;
    }

    public String getToken() {
        return token;
    }

    public String getVos() {
        return vos;
    }

    @Override
    public int hashCode() {
        int result = target_name != null ? target_name.hashCode() : 0;
        result = 31 * result + (int) (start ^ (start >>> 32));
        return result;
    }

    public void setActions(ArrayList<Action> actions) {
        this.actions = actions;
    }

    public void setAid(int aid) {
            this.aid = aid;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDev(int dev) {
        this.dev = dev;
    }

    public void setDevn(String devName) {
        this.devn = devName;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setLan(String lan) {
        this.lan = lan;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setMtype(int mtype) {
        this.mtype = mtype;
    }

    public void setSession_type(int session_type) {
        this.session_type = session_type;
    }

    public void setSpent_bitmap(float spent_bitmap) {
        this.spent_bitmap = spent_bitmap;
    }

    public void setSpent_video(float spent_video) {
        this.spent_video = spent_video;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setStart_bitmap(long start_bitmap) {
        this.start_bitmap = start_bitmap;
    }

    public void setTarget_name(String target_name) {
        this.target_name = target_name;
    }

    public void setTempAction(Action tempAction) {
        this.tempAction = tempAction;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVos(String vos) {
        this.vos = vos;
    }

    @Override
    public String toString() {

        StringBuilder strbRez = new StringBuilder();
        strbRez.append(XorCharDecoder.getChars(5, "8%;h")).append(aid);
        strbRez.append(XorCharDecoder.getChars(2, "v:(.0a")).append(start);
        strbRez.append(XorCharDecoder.getChars(4, "x.05d")).append(end);
        strbRez.append(XorCharDecoder.getChars(2, "v:(.0a(ygu9&*")).append(start_bitmap);
        strbRez.append(XorCharDecoder.getChars(2, "v:,*,a(mge1(z")).append(spent_video);
        strbRez.append(XorStringDecoder.replace("&txld\u007f,og{}pb)4", 3)).append(spent_bitmap);
        return strbRez.toString();

    }

    public static class Action {

        @SerializedName("aid")
        @Expose
        private int aid;

        @SerializedName("atype")
        @Expose
        private int atype;

        private long start;

        @SerializedName("time")
        @Expose
        private long time;

        @SerializedName("x")
        @Expose
        private float x;

        @SerializedName("y")
        @Expose
        private float y;

        public Action(Marker.TargetBean.ActBean actBean) {
            aid=actBean.getAid();
            atype=actBean.getActionType().ordinal();
            start= LorbenorUtils.getEpoch();
            x=actBean.getX();
            y=actBean.getY();
        }

        public int getAid() {
            return aid;
        }

        public int getAtype() {
            return atype;
        }

        public long getStart() {
            return start;
        }

        public long getTime() {
            return time;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public void setAid(int aid) {
            this.aid = aid;
        }

        public void setAtype(int atype) {
            this.atype = atype;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public void setTime(long time) {
            this.time = time;
        }

        // The time spent is the end less the start.
        public void setTimeByEndValue(long endTime) {
            time = endTime - start;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }

        @Override
        public String toString() {

            StringBuilder strbRez = new StringBuilder();
            strbRez.append(XorCharDecoder.getChars(1, "4+/'.z'si:s")).append(aid);
            strbRez.append(XorStringDecoder.replace("%gsqyo1", 2)).append(atype);
            strbRez.append(XorStringDecoder.replace("$}<'", 1)).append(x);
            strbRez.append(XorStringDecoder.replace("&~2)", 3)).append(y);
            strbRez.append(XorStringDecoder.replace("(}cfi7.", 5)).append(time);
            return strbRez.toString();

        }

    }

}
