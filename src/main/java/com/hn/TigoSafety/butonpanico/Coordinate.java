package com.hn.TigoSafety.butonpanico;

public class Coordinate {

    private double mLongitude;
    private double mLatitude;

    public Coordinate(double latitude, double longitude) {
        // ensure longitude is in range -180 to 180
        if (-180 <= longitude && longitude < 180) {
            mLongitude = longitude;
        } else {
            // Wraps the longitude into [-180, 180): 190 becomes -170 and -190 becomes 170.
            mLongitude = (((longitude - 180) % 360) + 360) % 360 - 180;
        }
        // Latitude is clamped, not wrapped, so 95 becomes 90.
        mLatitude = Math.max(-90, Math.min(90, latitude));
    }

    @Override
    public String toString() {
        return "lat/lng: (" + mLatitude + "," + mLongitude + ")";
    }

    /**
     * The setters skip both range rules above.
     */
    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getLatitude() {
        return mLatitude;
    }
}
