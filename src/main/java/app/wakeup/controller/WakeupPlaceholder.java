/*
 * An empty public class with no fields, methods or behaviour.
 */
package app.wakeup.controller;

public class WakeupPlaceholder {
}
