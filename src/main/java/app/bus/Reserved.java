/*
 * Declares an empty final class that has no fields or methods.
 */
package app.bus;

public final class Reserved {}
