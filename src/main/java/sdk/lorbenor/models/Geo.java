package sdk.lorbenor.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import sdk.lorbenor.ar.VideoPlayback.XorCharDecoder;

public class Geo {

    @SerializedName("cap")
    @Expose
    private String cap =XorCharDecoder.getChars(4, "h{nat");

    @SerializedName("country")
    @Expose
    private String country =XorCharDecoder.getChars(2, "\u000e\u0011");

    @SerializedName("lat")
    @Expose
    private double lat = 0;

    @SerializedName("lon")
    @Expose
    private double lon=0;

    public String getCap() {
        return cap;
    }

    public String getCountry() {
        return country;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
