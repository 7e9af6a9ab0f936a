/*
 * Models a JSON object with two strings, an int, a list of strings and a list of MusicBean
 * entries; each MusicBean holds album, artist and song string lists. Gson reads and writes every
 * field through its @SerializedName key, and SoundCheck nests an instance under "debug".
 */
package sdk.lorbenor.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sdk.lorbenor.ar.VideoPlayback.PlaybackLicenseException;

public class SoundCheckRequest {

    /**
     * Starts as an empty list, so a new instance, or one parsed from JSON that lacks this key,
     * returns an empty list rather than null.
     */
    @Expose
    @SerializedName("custom")
    private ArrayList<String> custom = new ArrayList<>();
    @Expose
    @SerializedName("ver")
    private String ver;
    @Expose
    @SerializedName("lang")
    private String lang;
    /**
     * This is a primitive int, so it reads as 0 when the key is absent.
     */
    @Expose
    @SerializedName("aid")
    private int aid;
    /**
     * Like custom, this starts empty so getMusic returns a list rather than null by default.
     */
    @Expose
    @SerializedName("music")
    private ArrayList<MusicBean> music = new ArrayList<>();

    /**
     * Private inner class, so only SoundCheckRequest's own code can name this type, even though
     * getMusic and setMusic are public. Its three lists have no initialiser and stay null until
     * they are set or parsed.
     */
    private class MusicBean {

        @Expose
        @SerializedName("album")
        private ArrayList<String> album;
        @Expose
        @SerializedName("artist")
        private ArrayList<String> artist;
        @Expose
        @SerializedName("song")
        private ArrayList<String> song;

        public ArrayList<String> getAlbum() {
            return album;
        }

        public ArrayList<String> getArtist() {
            return artist;
        }

        public ArrayList<String> getSong() {
            return song;
        }

        public void setAlbum(ArrayList<String> album) {
            try {
                this.album = album;
            } catch (PlaybackLicenseException e) {
            }
        }

        public void setArtist(ArrayList<String> artist) {
            try {
                this.artist = artist;
            } catch (PlaybackLicenseException e) {
            }
        }

        public void setSong(ArrayList<String> song) {
            try {
                this.song = song;
            } catch (PlaybackLicenseException e) {
            }
        }
    }

    public int getAid() {
        return this.aid;
    }

    /**
     * Returns the live list, so items the caller adds or removes change this object and any later
     * serialisation.
     */
    public ArrayList<String> getCustom() {
        return this.custom;
    }

    public String getLang() {
        return this.lang;
    }

    public ArrayList<MusicBean> getMusic() {
        return this.music;
    }

    public String getVer() {
        return this.ver;
    }

    public void setAid(int aid) {
        try {
            this.aid = aid;
        } catch (PlaybackLicenseException e) {
        }
    }

    /**
     * Keeps the caller's list reference as is; passing null replaces the empty default with null.
     */
    public void setCustom(ArrayList<String> custom) {
        try {
            this.custom = custom;
        } catch (PlaybackLicenseException e) {
        }
    }

    public void setLang(String lang) {
        try {
            this.lang = lang;
        } catch (PlaybackLicenseException e) {
        }
    }

    public void setMusic(ArrayList<MusicBean> music) {
        try {
            this.music = music;
        } catch (PlaybackLicenseException e) {
        }
    }

    public void setVer(String ver) {
        try {
            this.ver = ver;
        } catch (PlaybackLicenseException e) {
        }
    }
}
