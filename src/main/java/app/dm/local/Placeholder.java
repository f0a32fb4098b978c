/*
 * Declares an empty class with no fields or behaviour.
 */
package app.dm.local;

public class Placeholder {
}
