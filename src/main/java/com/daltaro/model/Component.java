/*
 * Gives every template component an optional tracking block, read from the field tracking and
 * exposed under a view-tracking name.
 */
package com.daltaro.model;

/**
 * Base of the template's components (screens and cells): each may carry its own tracking URLs.
 */
public class Component extends Entity
{
    private static final long serialVersionUID = -6007513986447751427L;

    private Tracking tracking;

    public Tracking getComponentViewTracking()
    {
        return tracking;
    }
}
