/*
 * Contract for screens that reload their content when refresh is called.
 */
package com.daltaro.fragments;

public interface Refreshable
{
    void refresh();
}
