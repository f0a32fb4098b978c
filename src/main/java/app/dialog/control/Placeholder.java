/*
 * Declares an empty public class holding no state or behavior.
 */
package app.dialog.control;

public class Placeholder {
}
