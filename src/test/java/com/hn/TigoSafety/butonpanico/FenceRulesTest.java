package com.hn.TigoSafety.butonpanico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class FenceRulesTest {

    @Test
    public void aCircleIsHitWhenTheSearchRadiusReachesIt() {
        CircleFence circle = new CircleFence(new Coordinate(14, -87), 100, "c", Fence.FENCE_GREEN, 1);
        // About 150 m north of the centre, 50 m outside the circle.
        Coordinate position = new Coordinate(14.00135, -87);
        assertTrue(circle.checkCollision(position, 60));
        assertFalse(circle.checkCollision(position, 40));
    }

    @Test
    public void aPolygonIsHitOnlyInsideItsOutline() throws PolygonException {
        // An L shape: the square (5..10, 5..10) is cut out of it.
        PolyFence polygon = new PolyFence(Arrays.asList(new Coordinate(0, 0), new Coordinate(0, 10),
                new Coordinate(5, 10), new Coordinate(5, 5), new Coordinate(10, 5), new Coordinate(10, 0)),
                "p", "", Fence.FENCE_RED, 2);
        assertTrue(polygon.checkCollision(new Coordinate(2, 8), 0));
        assertTrue(polygon.checkCollision(new Coordinate(8, 2), 0));
        assertFalse(polygon.checkCollision(new Coordinate(7, 7), 0));
        // The search radius reaches the box, but the position is outside the outline.
        assertFalse(polygon.checkCollision(new Coordinate(10.001, 2), 1000));
        assertFalse(polygon.checkCollision(new Coordinate(11, 2), 0));
    }

    @Test(expected = PolygonException.class)
    public void aPolygonNeedsThreeVertices() throws PolygonException {
        new PolyFence(Arrays.asList(new Coordinate(0, 0), new Coordinate(1, 1)), "p", "", Fence.FENCE_RED, 3);
    }

    @Test
    public void coordinatesWrapLongitudeAndClampLatitude() {
        Coordinate coordinate = new Coordinate(95, 190);
        assertEquals(90, coordinate.getLatitude(), 0);
        assertEquals(-170, coordinate.getLongitude(), 1e-9);
    }
}
