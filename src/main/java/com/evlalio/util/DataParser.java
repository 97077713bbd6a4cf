/*
 * Single-method typed conversion contract, from V input to U output.
 */
package com.evlalio.util;

/**
 * Converts raw data of type V into an object of type U.
 */
public interface DataParser<U, V> {

   U parse(V data);

}
