/*
 * Builds HTML pages, redirects and downloads through static factories, so the rest of the server
 * never constructs NanoHTTPD responses itself. The constructor is private, so every instance comes
 * from these factories. RequestHandler reads the wrapped object back through the package-private
 * toNanoResponse.
 */
package com.tools.netgel.wifile.server;

import com.tools.netgel.wifile.server.http.ResponseStatus;

import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * An answer of the server.
 */
public class Response {
    private final NanoHTTPD.Response response;

    private Response(NanoHTTPD.Response response) {
        this.response = response;
    }

    public static Response ofText(String text) {
        return new Response(NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, NanoHTTPD.MIME_HTML, text));
    }

    /**
     * The status stays 200, so this is a normal page that also carries a Location header, not a
     * redirect.
     */
    public static Response ofTextAndLocation(String text, String location) {
        Response result = ofText(text);
        result.response.addHeader("Location", location);
        return result;
    }

    public static Response redirect(String url) {
        // A 302 with an empty body, so the client sees only the Location header.
        Response result = new Response(NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.FOUND, NanoHTTPD.MIME_HTML, ""));
        result.response.addHeader("Location", url);
        return result;
    }

    /**
     * Streams the data as a download named fileName.
     */
    public static Response ofAttachment(ResponseStatus status, String mimeType, InputStream data, String fileName) {
        // The status is mapped by enum name, so each ResponseStatus constant must match a
        // NanoHTTPD Status name or valueOf throws IllegalArgumentException. Chunked encoding means
        // the stream's length need not be known.
        Response result = new Response(NanoHTTPD.newChunkedResponse(NanoHTTPD.Response.Status.valueOf(status.name()), mimeType, data));
        result.response.addHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        return result;
    }

    NanoHTTPD.Response toNanoResponse() {
        return response;
    }
}
