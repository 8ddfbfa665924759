/*
 * Checked throwable that the PolyFence constructor raises for fewer than three vertices.
 */
package com.hn.TigoSafety.butonpanico;

public class PolygonException extends Throwable {

    public PolygonException() {
        super();
    }
}
