/*
 * A polygon fence tested in two stages. The constructor needs at least three vertices and records
 * their bounding box in mMin and mMax. checkCollision first compares the radius with
 * hDistancePointAABB for the position. Only when that passes does it run an even-odd crossing
 * test, which flips its result for each edge that intersects counts. The radius affects only the
 * first stage.
 */
package com.hn.TigoSafety.butonpanico;

import java.util.List;

public class PolyFence extends Fence {


    public static final double DELTA = 0.0001;

    private final int START_POINT = 0;
    private final int END_POINT = 1;
    /**
     * Kept by reference, so changes to the caller's list change the fence.
     */
    private List<Coordinate> mVertices;

    public PolyFence(List<Coordinate> vertices, String name, String description, String category, int id) throws PolygonException {
        if(vertices.size() < 3) {
            throw new PolygonException();
        }

        this.mName = name;
        this.mDescription = description;
        this.mCategory = category;
        this.mVertices = vertices;
        this.mId = id;
        // Min and max start as copies of the first vertex, so widening them never alters that
        // vertex. Vertices (lat 1, lon 5), (3, 2) and (2, 8) give min (1, 2) and max (3, 8).
        this.mMax = new Coordinate(vertices.get(0).getLatitude(), vertices.get(0).getLongitude());
        this.mMin = new Coordinate(vertices.get(0).getLatitude(), vertices.get(0).getLongitude());
        for (Coordinate coordinate : vertices) {
            if (coordinate.getLongitude() > mMax.getLongitude()) {
                mMax.setLongitude(coordinate.getLongitude());
            }
            if (coordinate.getLatitude() > mMax.getLatitude()) {
                mMax.setLatitude(coordinate.getLatitude());
            }

            if (coordinate.getLongitude() < mMin.getLongitude()) {
                mMin.setLongitude(coordinate.getLongitude());
            }
            if (coordinate.getLatitude() < mMin.getLatitude()) {
                mMin.setLatitude(coordinate.getLatitude());
            }
        }
    }


    @Override
    public boolean checkIsCollisionCandidate(Coordinate position, double radius) {
        double distance = hDistancePointAABB(position);

        return radius >= distance;
    }

    @Override
    public boolean checkCollision(Coordinate position, double radius) {

        if(!checkIsCollisionCandidate(position, radius)) {
            return false;
        }
        return pointInPolyFence(position);
    }

    private boolean intersects(Coordinate a, Coordinate b, Coordinate p) {
        // Swapping makes a the endpoint with the smaller longitude, so the range checks below can
        // assume a <= b.
        if (a.getLongitude() > b.getLongitude()) return intersects(b, a,p);

        // Nudge the point off a vertex longitude to avoid counting it twice
        if (p.getLongitude() == a.getLongitude() || p.getLongitude() == b.getLongitude()) {
            // A copy for this edge alone, so the caller's point stays as it is: longitude 10.0 on
            // a vertex is tested as 10.0001.
            p = new Coordinate(p.getLatitude(), p.getLongitude() + DELTA);
        }

        if (p.getLongitude() > b.getLongitude() || p.getLongitude() < a.getLongitude()) return false;
        if (p.getLatitude() > Math.max(a.getLatitude(), b.getLatitude())) return false;
        // A point south of the whole edge counts as a crossing, so the ray runs toward higher
        // latitude.
        if (p.getLatitude() < Math.min(a.getLatitude(), b.getLatitude())) return true;

        // Slope check for the remaining case, with coordinates as (lat, lon). With a at (0, 0), b
        // at (10, 10) and p at (2, 5), red is 2.5 and blue is 1, so the edge crosses above p.
        double red = (p.getLongitude() - a.getLongitude()) / (p.getLatitude() - a.getLatitude());
        double blue = (b.getLongitude() - a.getLongitude()) / (b.getLatitude() - a.getLatitude());

        return (red >= blue);
    }

    private boolean pointInPolyFence(Coordinate point) {
        boolean retval = false;
        int numVerts = mVertices.size();
        // j trails current by one and starts at the last vertex, so each edge, the closing edge
        // included, is tested once.
        for (int current = 0, j = numVerts - 1; current < numVerts; j = current++) {
            Coordinate coordI = mVertices.get(current);
            Coordinate coordJ = mVertices.get(j);
            if (intersects(coordI, coordJ, point))
                retval = !retval;
        }
        return retval;
    }

}
