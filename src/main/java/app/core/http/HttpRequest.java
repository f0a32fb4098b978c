/*
 * The request that HttpCallback.onFailure reports as failed.
 */
package app.core.http;

public class HttpRequest {
}
