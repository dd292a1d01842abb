/*
 * Holds the response body of a GET, decoded as UTF-8.
 */
package com.galvivia.ptparams.http;

public class HttpResult {

    public final String body;

    public HttpResult(String body) {
        this.body = body;
    }
}
