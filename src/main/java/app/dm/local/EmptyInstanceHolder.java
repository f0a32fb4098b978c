/*
 * Declares another empty public class, also without any fields or methods.
 */
package app.dm.local;

public class EmptyInstanceHolder {
}
