/*
 * Single-method contract for any component that reports a name string.
 */
package app.analytics;

public interface NameProvider {
    String getName();
}
