package com.tools.netgel.wifile;

import static com.tools.netgel.wifile.TestHost.await;
import static com.tools.netgel.wifile.TestHost.get;
import static com.tools.netgel.wifile.TestHost.idle;
import static com.tools.netgel.wifile.TestHost.launch;
import static com.tools.netgel.wifile.TestHost.runService;
import static com.tools.netgel.wifile.utils.WiFileSettings.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.sun.net.httpserver.HttpServer;
import com.tools.netgel.wifile.services.WiFileService;
import com.tools.netgel.wifile.utils.CustomSpinnerWithClick;
import com.tools.netgel.wifile.utils.WiFileSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** The main screen, driven through its views. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests that change the store before creation relaunch and replace this.
     */
    private MainActivity main;
    /**
     * The free port stored by reset; a test that stores another port overwrites it.
     */
    private int port;

    @Before
    public void setUp() throws Exception {
        port = TestHost.reset();
        main = launch();
    }

    @After
    public void tearDown() {
        TestHost.stopService();
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        // Idling runs the work the click posted to the main looper, so assertions see its effects.
        idle();
    }

    private void startServer() throws Exception {
        click(R.id.imageViewConnection);
        // The click only records a start request in Robolectric, so runService actually creates
        // and starts the service.
        runService();
    }

    /** Opens the spinner, taps the row and lets the window take the focus back. */
    private void choose(CustomSpinnerWithClick spinner, int position) {
        spinner.performClick();
        spinner.getAdapter().getView(position, null, spinner).performClick();
        idle();
        // The second idle runs whatever the focus change posted.
        spinner.onWindowFocusChanged(true);
        idle();
    }

    @Test
    public void launcherOpensMainScreenWithStoredSettings() {
        store.setHttpsEnable(1);
        store.setPasswordEnable(1);
        // The relaunch is needed because the activity reads the store only while it is being
        // created.
        main = launch();
        assertEquals(Build.MODEL, text(R.id.textView));
        assertEquals(main.getString(R.string.server_down), text(R.id.textViewServer));
        assertEquals(String.valueOf(port), text(R.id.editTextPort));
        assertTrue(((Switch) view(R.id.switchHttpsEnable)).isChecked());
        assertTrue(((Switch) view(R.id.switchPasswordEnable)).isChecked());
    }

    @Test
    public void connectionIconStartsAndStopsTheServer() throws Exception {
        startServer();
        String address = "http://127.0.0.1:" + port;
        assertEquals(address, text(R.id.textViewConnectionString));
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(SplashActivity.notificationId);
        assertEquals(address, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // No password is set, so the root answers with a redirect.
        assertEquals(302, get(address + "/").getResponseCode());
        idle();

        click(R.id.imageViewConnection);
        assertEquals(main.getString(R.string.server_down), text(R.id.textViewServer));
        // Stopping is only recorded by Robolectric; destroying the service below is what closes
        // the port, so the socket is then refused.
        assertEquals(WiFileService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        TestHost.stopService();
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", port));
    }

    @Test
    public void browserIconCopiesTheAddress() throws Exception {
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        click(R.id.imageViewBrowser);
        // Before any start request, the browser icon neither copies an address nor shows a toast.
        assertFalse(clipboard.hasPrimaryClip());
        assertNull(ShadowToast.getLatestToast());

        click(R.id.imageViewConnection);
        // Only the start request is awaited and the service is never run, so the copy below
        // depends on the activity's state rather than on a listening server.
        await(() -> shadowOf(app).getNextStartedService());
        click(R.id.imageViewBrowser);
        assertEquals("http://127.0.0.1:" + port, clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals(main.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuIconOpensDrawerAndEntriesSwitchPages() {
        DrawerLayout drawer = (DrawerLayout) view(R.id.drawer_layout);
        View menu = view(R.id.drawerLinearLayout);
        click(R.id.drawerImageView);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Each of at most 100 rounds advances the looper 20 ms and draws the window, letting the
        // drawer's opening animation run to the end.
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(menu); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            main.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen(menu));

        int accent = WiFileSettings.provider.accentColor;
        // Each row is a menu label, its border view and the page it shows.
        int[][] entries = {{R.id.settingsTextView, R.id.settingsBorderTextView, R.id.linearLayoutSettings},
                {R.id.aboutTextView, R.id.aboutBorderTextView, R.id.linearLayoutAbout},
                {R.id.homeTextView, R.id.homeBorderTextView, R.id.linearLayoutHome}};
        for (int[] entry : entries) {
            click(entry[0]);
            for (int[] other : entries)
                assertEquals(other == entry ? View.VISIBLE : View.GONE, view(other[2]).getVisibility());
            assertEquals(accent, ((TextView) view(entry[0])).getCurrentTextColor());
            assertEquals(accent, ((ColorDrawable) view(entry[1]).getBackground()).getColor());
        }
    }

    @Test
    public void portFieldPersistsAndTheNextStartUsesIt() throws Exception {
        // Storing a fresh free port means the server can bind the edited value.
        port = TestHost.freePort();
        EditText field = (EditText) view(R.id.editTextPort);
        field.setText(String.valueOf(port));
        // "80a" is not a number, so the store keeps the last valid port, as the next assertion
        // checks.
        field.setText("80a");
        assertEquals(port, store.getPort());
        startServer();
        assertEquals(302, get("http://127.0.0.1:" + port + "/").getResponseCode());
    }

    @Test
    public void passwordMakesThePagesAskForIt() throws Exception {
        click(R.id.switchPasswordEnable);
        ((EditText) view(R.id.editTextPassword)).setText("secret");
        // The switch and the typed password are saved straight away, before any server starts.
        assertEquals(1, (int) store.getPasswordEnable());
        assertEquals("secret", store.getPassword());
        startServer();
        String address = "http://127.0.0.1:" + port + "/";
        HttpURLConnection page = get(address);
        assertEquals(200, page.getResponseCode());
        // Without a password the root serves a login page with a field named psw.
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("name=\"psw\""));
        // With the right password as a query parameter the root redirects, just as an open server
        // does.
        assertEquals(302, get(address + "?password=secret").getResponseCode());
    }

    @Test
    public void httpsSwitchMakesTheServerSpeakTls() throws Exception {
        click(R.id.switchHttpsEnable);
        assertEquals(1, (int) store.getHttpsEnable());
        startServer();
        String address = "https://127.0.0.1:" + port;
        assertEquals(address, text(R.id.textViewConnectionString));
        SSLContext tls = SSLContext.getInstance("TLS");
        // This trust manager accepts any chain and the verifier below accepts any host, so the
        // test checks only that a TLS exchange and response happen.
        tls.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String type) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String type) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        HttpsURLConnection c = (HttpsURLConnection) get(address + "/");
        // The factory must be set before getResponseCode, because that call opens the connection.
        c.setSSLSocketFactory(tls.getSocketFactory());
        c.setHostnameVerifier((host, session) -> true);
        assertEquals(302, c.getResponseCode());
    }

    @Test
    public void directoryRowChoosesTheInitialFolder() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.textViewDirectoryPathValue);
        // With permission denied, tapping the row requests storage permission instead of opening
        // the explorer.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.textViewDirectoryPathValue);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Request code 1 marks the folder pick.
        assertEquals(1, started.requestCode);
        File music = new File(WiFileSettings.storagePath, "Music");
        // mkdirs returns true only if it creates the folder, so Music is new under the storage
        // path.
        assertTrue(music.mkdirs());
        // Robolectric only records the started activity, so the explorer is built by hand from
        // that intent.
        FilesExplorerActivity explorer = Robolectric.buildActivity(FilesExplorerActivity.class, started.intent).setup().get();
        ListView folders = explorer.findViewById(R.id.listViewExplorer);
        for (int i = 0; i < folders.getCount(); i++)
            if (folders.getItemAtPosition(i).equals("Music")) shadowOf(folders).performItemClick(i);
        explorer.findViewById(R.id.buttonExplorerSelect).performClick();
        idle();
        assertEquals(music.getPath(), store.getInitialDirectory());
        assertEquals(music.getPath(), text(R.id.textViewDirectoryPathValue));
    }

    @Test
    public void openPermissionBroadcastTakesATreePermission() {
        // The broadcast action makes the activity open a document-tree picker with request code
        // 42.
        app.sendBroadcast(new Intent(MainActivity.actionOpenPermission));
        idle();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(42, picker.requestCode);
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        // The picker's result is delivered by hand; the activity then persists the tree permission
        // it names.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree, main.getContentResolver().getPersistedUriPermissions().get(0).getUri());
    }

    @Test
    public void languageChoicePersistsTranslatesAndArabicRestarts() {
        // Position 1 is German and position 0 is Arabic, as the stored codes below show.
        choose(main.languageSpinner, 1);
        assertEquals("de_DE", store.getLanguage());
        assertEquals("Einstellungen", text(R.id.settingsTextView));
        assertTrue(text(R.id.textViewBuild), text(R.id.textViewBuild).contains("März 2021"));

        choose(main.languageSpinner, 0);
        assertEquals("ar", store.getLanguage());
        // Choosing Arabic finishes the activity and starts MainActivity again, while German only
        // retranslates the open screen.
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void themeChoiceRecoloursTheApp() {
        click(R.id.settingsTextView);
        // Position 4 is the blue theme: its accent 2196F3 matches Provider's Blue colour.
        choose(main.themeSpinner, 4);
        assertEquals(4, (int) store.getThemeId());
        assertEquals("2196F3", WiFileSettings.ColorPalette.accent);
        assertEquals(0xFF2196F3, ((TextView) view(R.id.settingsTextView)).getCurrentTextColor());
        click(R.id.homeTextView);
        // The image's tag holds the drawable id, which lets the test tell which icon is shown.
        assertEquals(R.drawable.network_down_blue, view(R.id.imageViewConnection).getTag());
    }

    @Test
    public void aboutSendsMailRatesAndOpensThePrivacyPolicy() throws Exception {
        click(R.id.aboutTextView);
        ((View) view(R.id.textViewMail).getParent()).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        ((View) view(R.id.textViewRate).getParent()).performClick();
        assertEquals("market://details?id=com.tools.netgel.wifile", shadowOf(main).getNextStartedActivity().getDataString());

        click(R.id.textViewPrivacyPolicy);
        // The toast arrives later, so it is awaited rather than read once.
        assertEquals(main.getString(R.string.no_privacy_policy_available), await(ShadowToast::getTextOfLatestToast));

        // A local HTTP server on a free port answers every path with an empty 200, so
        // PrivacyPolicyTask finds the page and opens WebActivity.
        HttpServer policy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        policy.createContext("/", exchange -> {
            // A length of -1 sends the response headers with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        policy.start();
        try {
            main.new PrivacyPolicyTask("http://127.0.0.1:" + policy.getAddress().getPort() + "/").execute();
            Intent web = await(() -> shadowOf(main).getNextStartedActivity());
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            policy.stop(0);
        }
    }

    @Test
    public void wifiLossStopsTheServerAndTapsAreIgnored() throws Exception {
        startServer();
        TestHost.wifi(null);
        // The broadcast makes the activity notice the Wi-Fi change that wifi(null) made.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(R.drawable.network_down, view(R.id.imageViewConnection).getTag());
        assertEquals(main.getString(R.string.no_connection), text(R.id.textViewClick));
        assertEquals(WiFileService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        click(R.id.imageViewConnection);
        // While offline, a tap neither stops nor starts the service.
        assertNull(shadowOf(app).getNextStoppedService());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void settingsChangedInTheBrowserShowInTheApp() throws Exception {
        startServer();
        int newPort = TestHost.freePort();
        // The server's /settings page changes the port, HTTPS, language and theme in one request.
        assertEquals(200, get("http://127.0.0.1:" + port + "/settings?port=" + newPort
                + "&https=1&language=de_DE&theme=4").getResponseCode());
        // Idling lets the activity apply the changes the request made.
        idle();
        assertEquals(String.valueOf(newPort), text(R.id.editTextPort));
        assertTrue(((Switch) view(R.id.switchHttpsEnable)).isChecked());
        assertEquals("Einstellungen", text(R.id.settingsTextView));
        assertEquals(4, main.themeSpinner.getSelectedItemPosition());
        // The blue network-up icon shows the server still running under the new theme.
        assertEquals(R.drawable.network_up_blue, view(R.id.imageViewConnection).getTag());
    }
}
