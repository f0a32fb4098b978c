/*
 * Declares an empty class with no fields, methods or behavior.
 */
package app.update;

public class UpdateStub {
}
