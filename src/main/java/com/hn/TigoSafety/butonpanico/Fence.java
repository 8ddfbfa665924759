package com.hn.TigoSafety.butonpanico;

/**
 * Base for a geofence: subclasses set the bounding box mMin/mMax and define both collision tests,
 * with all distances in meters.
 */
public abstract class Fence {

    public static final String FENCE_PANIC = "PANIC";
    public static final String FENCE_RED = "#FF2727";
    public static final String FENCE_ORANGE = "#F37A00";
    public static final String FENCE_YELLOW = "#F3F300";
    public static final String FENCE_GREEN = "#00AB00";

    protected String mName;
    protected String mDescription;
    protected int mId;
    protected String mCategory;

    protected Coordinate mMin;
    protected Coordinate mMax;
    /**
     * In kilometers; haversine multiplies by 1000 so callers get meters.
     */
    public static final double EARTH_RADIUS = 6372.8; // In kilometers

    public abstract boolean checkIsCollisionCandidate(Coordinate position, double radius);

    public abstract boolean checkCollision(Coordinate position, double radius);

    public Coordinate getMin() {
        return mMin;
    }

    public Coordinate getMax() {
        return mMax;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() { return mDescription; }

    public String getCategory() { return mCategory; }

    public int getId() {
        return mId;
    }

    /**
     * Meters from the point to the nearest edge of the box, or 0 when the point lies inside it.
     */
    public double hDistancePointAABB(Coordinate point) {
        double distanceLat = 0.0;
        double distanceLng = 0.0;
        // mMax is the default reference latitude; it switches to mMin only when the point lies
        // south of the box.
        double radLatFrom = Math.toRadians(mMax.getLatitude());
        double radLatTo = Math.toRadians(point.getLatitude());

        if (point.getLatitude() < mMin.getLatitude()) {
            distanceLat = Math.toRadians(mMin.getLatitude() - point.getLatitude());
            radLatFrom = Math.toRadians(mMin.getLatitude());
        }
        if (point.getLongitude() < mMin.getLongitude()) distanceLng = Math.toRadians(mMin.getLongitude() - point.getLongitude());
        // The sign of the difference does not matter, because the sine is squared.
        if (point.getLatitude() > mMax.getLatitude()) distanceLat = Math.toRadians(mMax.getLatitude() - point.getLatitude());
        if (point.getLongitude() > mMax.getLongitude()) distanceLng = Math.toRadians(mMax.getLongitude() - point.getLongitude());

        return haversine(distanceLat, distanceLng, radLatFrom, radLatTo);
    }

    // Great-circle distance in meters between two coordinates
    public double haversine(Coordinate to, Coordinate from) {
        // Swapping to and from gives the same result.
        double distanceLat = Math.toRadians(from.getLatitude() - to.getLatitude());
        double distanceLng = Math.toRadians(from.getLongitude() - to.getLongitude());
        double radLatTo= Math.toRadians(to.getLatitude());
        double radLatFrom = Math.toRadians(from.getLatitude());

        return haversine(distanceLat, distanceLng, radLatFrom, radLatTo);
    }

    private double haversine (double distanceLat, double distanceLng, double radLatFrom, double radLatTo) {
        // c is the central angle in radians, so 0.001 rad is about 6.37 km.
        double c = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(distanceLat / 2), 2) +
                Math.pow(Math.sin(distanceLng / 2), 2) *
                        Math.cos(radLatTo) * Math.cos(radLatFrom)));
        return EARTH_RADIUS * c * 1000;
    }
}
