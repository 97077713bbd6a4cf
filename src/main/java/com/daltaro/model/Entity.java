package com.daltaro.model;

import java.io.Serializable;

/** Base class for all our serializable entities */
public class Entity implements Serializable, Cloneable
{
    /**
     * The serialVersionUID is set explicitly so that a change to the class shape does not silently
     * break data that was serialized earlier.
     */
    private static final long serialVersionUID = 2414951271373296095L;
}
