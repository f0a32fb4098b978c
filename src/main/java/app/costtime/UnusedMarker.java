/*
 * Declares an empty public class with no fields, methods or constructor.
 */
package app.costtime;

public class UnusedMarker {
}
