/*
 * Declares an empty class that has no fields or methods.
 */
package app.bus.node.dds;

public class ReservedHolder {
}
