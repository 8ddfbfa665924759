package com.hn.TigoSafety.butonpanico;

public class CircleFence extends Fence{
    public static final double METERS_TO_DEG = 110639.29; //rough estimate of how many meters are in one
    // latitude/longitude degree...
    private Coordinate mCenter;
    private double mRadius;

    public CircleFence(Coordinate center, double radius, String name, String category, int id) {
        mCenter = center;
        mRadius = radius;
        mName = name;
        mCategory = category;
        mId = id;
        // Box half-width in degrees, applied to both axes; a 500 m radius gives about 0.00452
        // degrees.
        double delta = radius / METERS_TO_DEG;
        mMax = new Coordinate(center.getLatitude() + delta, center.getLongitude() + delta);
        mMin = new Coordinate(center.getLatitude() - delta, center.getLongitude() - delta);
    }

    @Override
    public boolean checkIsCollisionCandidate(Coordinate position, double radius) {
        double distance = hDistancePointAABB(position);
        // This is a candidate when the search radius reaches the bounding box, even if it misses
        // the circle.
        return radius >= distance;
    }

    @Override
    public boolean checkCollision(Coordinate position, double radius) {
        double distance = haversine(mCenter, position);
        // Both radii are in meters; the circles touch or overlap when the center distance is at
        // most their sum.
        double sumRadius = mRadius + radius;
        return sumRadius >= distance;
    }
}
