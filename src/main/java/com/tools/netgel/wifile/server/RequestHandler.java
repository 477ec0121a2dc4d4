/*
 * Wraps an embedded NanoHTTPD server so that subclasses answer requests with the app's own
 * HttpSession and Response types. Each request NanoHTTPD receives is wrapped in an HttpSession and
 * handed to the abstract serve. The result is then unwrapped back into NanoHTTPD's response.
 * makeSecure swaps in a TLS socket factory, and start and stop pass straight through to the
 * wrapped server.
 */
package com.tools.netgel.wifile.server;

import com.tools.netgel.wifile.server.session.HttpSession;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;

import fi.iki.elonen.NanoHTTPD;

/**
 * HTTP(S) server on a port; subclasses answer each request in serve.
 */
public abstract class RequestHandler {
    private final NanoHTTPD server;

    public RequestHandler(int port) {
        // The anonymous subclass is the only link from NanoHTTPD to this class: every request it
        // receives is routed to the outer serve.
        server = new NanoHTTPD(port) {
            @Override
            public NanoHTTPD.Response serve(IHTTPSession session) {
                com.tools.netgel.wifile.server.Response response = RequestHandler.this.serve(new HttpSession(session));
                // A null from a subclass is passed through unchanged as a null NanoHTTPD response.
                return response == null ? null : response.toNanoResponse();
            }
        };
    }

    public abstract Response serve(HttpSession session);

    /**
     * Makes the server speak TLS with the first key of a PKCS12 key store.
     */
    public void makeSecure(InputStream keyStoreData, char[] password) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // The same password opens the store here and unlocks the private key below, so a key
        // protected by a different password makes init throw.
        keyStore.load(keyStoreData, password);
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password);
        // The null second argument sets no protocol list, so the SSL socket keeps its default
        // enabled protocols.
        server.makeSecure(NanoHTTPD.makeSSLSocketFactory(keyStore, keyManagerFactory), null);
    }

    public void start() throws IOException {
        server.start();
    }

    public void stop() {
        server.stop();
    }
}
