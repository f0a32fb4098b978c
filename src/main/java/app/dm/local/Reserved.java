/*
 * Declares an empty class with no members or behaviour.
 */
package app.dm.local;

public class Reserved {
}
