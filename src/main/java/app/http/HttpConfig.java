/*
 * Configuration type with no members; AIHttpClient's constructor accepts it without reading it.
 */
package app.http;

public class HttpConfig {
}
