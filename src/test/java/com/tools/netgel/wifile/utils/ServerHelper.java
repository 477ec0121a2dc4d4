/*
 * Starts the app's file server in WiFileService before each test and stops it after, so that
 * subclasses can send it HTTP requests and inspect the files and broadcasts it produces.
 * startServer loads the settings and picks a free port before it builds the service, because the
 * port has to be in WiFileSettings by the time the service starts. open, get and act all go
 * through the same loopback URL. root is the folder that the tests' file paths are built under.
 */
package com.tools.netgel.wifile.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.tools.netgel.wifile.services.WiFileService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

/** The server as WiFileService runs it on a free port, with requests to it and files for it. */
abstract class ServerHelper {
    Application app;
    /** Robolectric's external storage: the internal memory the server shows. */
    File root;
    private int port;
    private ServiceController<WiFileService> service;

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // WiFileSettings keeps its store and port in static fields that outlive a single test, so
        // both are reset here, and stopServer closes the store this setup leaves behind.
        WiFileSettings.store = null;
        new WiFileSettings().loadSettings(app);
        // Binding port 0 makes the system pick an unused port. The socket is closed before the
        // service binds it, and the number is stored both here and in the settings.
        try (ServerSocket s = new ServerSocket(0)) {
            port = WiFileSettings.port = s.getLocalPort();
        }
        root = Environment.getExternalStorageDirectory();
        new File(root, DatabaseHelper.logDirectory).mkdirs(); // as MainActivity does
        // Built last, so that it starts with the port and the log folder already in place.
        service = Robolectric.buildService(WiFileService.class).create().startCommand(0, 1);
    }

    @After
    public void stopServer() {
        service.destroy();
        WiFileSettings.store.close();
    }

    HttpURLConnection open(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        // Redirect responses come back to the caller as they are, so tests can check their status
        // and headers.
        c.setInstanceFollowRedirects(false);
        c.setConnectTimeout(5000);
        c.setReadTimeout(30000);
        return c;
    }

    /**
     * For a status of 400 or above, getInputStream throws IOException instead of returning the
     * error body.
     */
    static byte[] bytes(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    String get(String path) throws IOException {
        return new String(bytes(open(path)), UTF_8);
    }

    /** "&name=value..." from name, value, ... */
    static String query(String... kv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            s.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], UTF_8));
        }
        return s.toString();
    }

    /** A GET on the folder's page in the internal memory, as the page's buttons send it. */
    String act(File folder, String... kv) throws IOException {
        // The folder's path is used as it is, so it must lie under root, for example new
        // File(root, "Music").
        return get(folder + "/?internal=true" + query(kv));
    }

    long broadcasts(String action) {
        // The shadow keeps every broadcast sent since the test began, so this counts all of them
        // that carry the action.
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).filter(action::equals).count();
    }

    static File write(File f, String text) throws IOException {
        // Creates any missing parent folders, and returns the same file so calls can be nested.
        f.getParentFile().mkdirs();
        return Files.write(f.toPath(), text.getBytes(UTF_8)).toFile();
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), UTF_8);
    }
}
