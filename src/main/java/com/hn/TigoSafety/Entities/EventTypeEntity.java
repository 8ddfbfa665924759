package com.hn.TigoSafety.Entities;

import java.io.Serializable;

/**
 * Serializable id and name of an event type, with no checks in the setters.
 */
public class EventTypeEntity implements Serializable {

    private int ID_EVENT_TYPE;
    private String EVENT_TYPE_NAME;

    public int getEventTypeId() {
        return ID_EVENT_TYPE;
    }

    public void setEventTypeId(int ID_EVENT_TYPE) {
        this.ID_EVENT_TYPE = ID_EVENT_TYPE;
    }

    public String getEventTypeName() {
        return EVENT_TYPE_NAME;
    }

    public void setEventTypeName(String EVENT_TYPE_NAME) {
        this.EVENT_TYPE_NAME = EVENT_TYPE_NAME;
    }
}
