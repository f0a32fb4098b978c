/*
 * Parameters handed to MiscUtils' engine at init.
 */
package app.config;

public class InitParams {
}
