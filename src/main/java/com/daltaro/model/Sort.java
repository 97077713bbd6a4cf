package com.daltaro.model;

public enum Sort
{
    /**
     * Ascending order.
     */
    asc,

    /**
     * Descending order.
     */
    desc
}
