package com.tools.netgel.wifile.server.http;

/**
 * Status codes the server answers with; the names are NanoHTTPD's.
 */
public enum ResponseStatus {
    OK,
    FOUND
}
