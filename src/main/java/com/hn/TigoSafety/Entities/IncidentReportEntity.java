package com.hn.TigoSafety.Entities;

import java.io.Serializable;

/**
 * Has no fields, so serializing it carries no data.
 */
public class IncidentReportEntity implements Serializable {
}
