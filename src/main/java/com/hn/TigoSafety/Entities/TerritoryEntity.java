package com.hn.TigoSafety.Entities;

import java.io.Serializable;

/**
 * Serializable id and name of a territory; the setters accept any value, null included.
 */
public class TerritoryEntity implements Serializable {

    private int ID_TERRITORY;
    private String TERRITORY_NAME;

    public int getTerritoryId() {
        return ID_TERRITORY;
    }

    public void setTerritoryId(int ID_TERRITORY) {
        this.ID_TERRITORY = ID_TERRITORY;
    }

    public String getTerritoryName() {
        return TERRITORY_NAME;
    }

    public void setTerritoryName(String TERRITORY_NAME) {
        this.TERRITORY_NAME = TERRITORY_NAME;
    }
}
