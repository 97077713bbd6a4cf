/*
 * Ad adapter kinds; the constant name serves as the adapter's id.
 */
package com.misavo.library.adapter;

/**
 * Kinds of ad adapters that can render a candidate; the name is the adapter id.
 */
public enum AdapterType {
    VAST
}
