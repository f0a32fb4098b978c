/*
 * An empty final class with no fields, methods or behavior.
 */
package app.switchmap;

public final class EmptyHolder {
}
