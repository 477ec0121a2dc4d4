package com.tools.netgel.wifile.server.http;

/**
 * Request methods that the server tells apart.
 */
public enum HttpMethod {
    GET,
    PUT,
    POST
}
