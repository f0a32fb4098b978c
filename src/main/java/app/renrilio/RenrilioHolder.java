/*
 * Declares an empty class with no fields or methods.
 */
package app.renrilio;

public class RenrilioHolder {
}
