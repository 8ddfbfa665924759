package com.hn.TigoSafety.Entities;

import java.io.Serializable;

/**
 * Serializable id and name of a zone, with no checks on either.
 */
public class ZoneEntity implements Serializable {

    private int ID_ZONE;
    private String ZONE_NAME;

    public int getZoneId() {
        return ID_ZONE;
    }

    public void setZoneId(int ID_ZONE) {
        this.ID_ZONE = ID_ZONE;
    }

    public String getZoneName() {
        return ZONE_NAME;
    }

    public void setZoneName(String ZONE_NAME) {
        this.ZONE_NAME = ZONE_NAME;
    }
}
