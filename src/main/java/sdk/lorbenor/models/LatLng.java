/*
 * A latitude/longitude pair that Gson maps to the keys latitude and longitude, with value equality
 * so points can be compared or used as hash keys.
 */
package sdk.lorbenor.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import sdk.lorbenor.ar.VideoPlayback.ArSensorException;

public class LatLng {

    @SerializedName("latitude")
    @Expose
    private double latitude;

    @SerializedName("longitude")
    @Expose
    private double longitude;

    /**
     * Leaves both coordinates at 0.0 and gives Gson a no-argument constructor.
     */
    public LatLng() {
    }

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        try{
            if (o== null || getClass() != o.getClass()) return false;

            LatLng latLng = (LatLng) o;

            // Double.compare counts NaN equal to NaN and 0.0 unequal to -0.0, which matches the
            // bit patterns hashCode uses.
            if (Double.compare(latLng.latitude, latitude) != 0) return false;
            return Double.compare(latLng.longitude, longitude) == 0;
        }catch (ArSensorException x){

        }
        return false;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(latitude);
        // Folds the 64-bit pattern into 32 bits by XOR of its high and low halves, then combines
        // it with the longitude as 31 * result + hash.
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
