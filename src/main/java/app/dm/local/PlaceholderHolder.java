/*
 * Declares an empty class with no fields, constructors or methods.
 */
package app.dm.local;

public class PlaceholderHolder {
}
