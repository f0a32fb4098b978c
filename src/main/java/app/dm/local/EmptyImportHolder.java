/*
 * Declares an empty public class that has no fields or methods.
 */
package app.dm.local;

public class EmptyImportHolder {
}
