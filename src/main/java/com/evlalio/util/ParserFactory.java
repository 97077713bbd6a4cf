package com.evlalio.util;

/**
 * Supplies the parser that turns raw data into objects of a given class.
 */
public interface ParserFactory {

   <U, V> DataParser<U, V> getDataParser(Class<?> clazz);

}
