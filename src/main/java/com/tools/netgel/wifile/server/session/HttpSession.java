package com.tools.netgel.wifile.server.session;

import com.tools.netgel.wifile.server.http.HttpMethod;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * One request, as NanoHTTPD parsed it.
 */
public class HttpSession {
    private final NanoHTTPD.IHTTPSession session;

    public HttpSession(NanoHTTPD.IHTTPSession session) {
        this.session = session;
    }

    /**
     * Null for a method that HttpMethod does not name.
     */
    public HttpMethod getMethod() {
        for (HttpMethod method : HttpMethod.values()) {
            if (method.name().equals(session.getMethod().name())) {
                return method;
            }
        }
        return null;
    }

    public String getUri() {
        return session.getUri();
    }

    public Map<String, List<String>> getParameters() {
        return session.getParameters();
    }

    /**
     * First value of each parameter, form fields included once parseBody has run.
     */
    @SuppressWarnings("deprecation")
    public Map<String, String> getParms() {
        return session.getParms();
    }

    public Map<String, String> getHeaders() {
        return session.getHeaders();
    }

    /**
     * Reads the body; uploaded files are left in temporary files whose paths files receives.
     */
    public void parseBody(Map<String, String> files) throws IOException, NanoHTTPD.ResponseException {
        session.parseBody(files);
    }
}
