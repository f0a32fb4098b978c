/*
 * Declares an empty class with no state or behaviour of its own.
 */
package app.dms;

public class DmMixHolder {
}
