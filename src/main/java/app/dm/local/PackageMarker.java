/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package app.dm.local;

public class PackageMarker {
}
