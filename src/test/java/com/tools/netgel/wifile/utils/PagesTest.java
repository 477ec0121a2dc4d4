/*
 * Fetches the server's HTML and JSON pages through ServerHelper and checks them against the files
 * in root and the stored settings. Sort orders are checked by where each quoted name first appears
 * in the page, and the folder list is parsed with org.json. The settings page is driven by query
 * parameters; each change is read back from WiFileSettings.store, from the rendered page and, for
 * port and HTTPS, from the broadcasts the app receives.
 */
package com.tools.netgel.wifile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.os.Build;
import android.text.format.Formatter;

import com.tools.netgel.wifile.MainActivity;
import com.tools.netgel.wifile.R;
import com.tools.netgel.wifile.utils.color.Color;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** The pages the server answers with. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest extends ServerHelper {

    /** Folders first, then the files in the order asked for */
    @Test
    public void listsAFolderSorted() throws IOException {
        File dir = new File(root, "list");
        new File(dir, "sub").mkdirs();
        String[] names = {"a.txt", "b.txt", "c.txt"};
        // Sizes give a, b, c 100, 300 and 200 bytes; days give them modification times ranked 2, 3
        // and 1.
        int[] sizes = {1, 3, 2}, days = {2, 3, 1};
        for (int i = 0; i < 3; i++) {
            // assertTrue checks that the modification time was actually set, since the date orders
            // depend on it.
            assertTrue(write(new File(dir, names[i]), "x".repeat(sizes[i] * 100)).setLastModified(days[i] * 86_400_000_000L));
        }
        // Example: sizeasc sorts 100, 200, 300 bytes, that is a, c, b, hence "acb"; dateasc sorts
        // days 1, 2, 3, that is c, a, b.
        String[][] orders = {{"nameasc", "abc"}, {"namedesc", "cba"}, {"sizeasc", "acb"}, {"sizedesc", "bca"},
                {"dateasc", "cab"}, {"datedesc", "bac"}};
        for (String[] order : orders) {
            String page = act(dir, "itemssorted", order[0]);
            List<String> shown = new ArrayList<>(List.of("sub", "a.txt", "b.txt", "c.txt"));
            // The quotes keep a name from matching inside other text; a name missing from the page
            // gets index -1 and sorts first.
            shown.sort(Comparator.comparing(name -> page.indexOf("\"" + name + "\"")));
            // replaceAll turns "acb" into " a.txt c.txt b.txt", so the expected order is "sub
            // a.txt c.txt b.txt", the folder always first.
            assertEquals(order[0], "sub" + order[1].replaceAll("(.)", " $1.txt"), String.join(" ", shown));
        }
    }

    /** The sub-folders, with names and paths, of the initial folder and of a given one */
    @Test
    public void listsSubFoldersAsJson() throws Exception {
        new File(root, "Docs/inner").mkdirs();
        // A name with a space and a quote checks that names and paths survive JSON escaping.
        new File(root, "x y\"").mkdir();
        write(new File(root, "f.txt"), "F");
        // "internal" lists the initial folder; WiFile is a folder in root this test does not
        // create, and f.txt is absent since only folders are listed.
        assertEquals("[Docs, WiFile, x y\"]", folders(act(root, "json", "internal")).replace(root + "/", ""));
        File docs = new File(root, "Docs");
        assertEquals("[inner]", folders(act(root, "json", docs.getPath())).replace(docs + "/", ""));
    }

    /** "[name at path, ...]" from {"Message":"[{"name":..,"path":..}, ...]"}, with "path" shown as "dir/name" */
    private static String folders(String json) throws Exception {
        JSONArray list = new JSONArray(new JSONObject(json).getString("Message"));
        List<String> folders = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject folder = list.getJSONObject(i);
            String path = folder.getString("path");
            // Each name must equal the last segment of its path.
            assertEquals(folder.getString("name"), new File(path).getName());
            folders.add(path);
        }
        return folders.toString();
    }

    @Test
    public void devicePageShowsModelAndStorage() throws IOException {
        String page = get("/device");
        assertTrue(page.contains(Build.MODEL));
        // The total space is expected in the same format Formatter gives for the app.
        assertTrue(page.contains(Formatter.formatFileSize(app, root.getTotalSpace())));
    }

    /** Each setting persists, the page shows it and the app hears of port and HTTPS */
    @Test
    public void settingsPageChangesTheSettings() throws IOException {
        String page = get("/settings?language=de_DE");
        assertEquals("de_DE", WiFileSettings.store.getLanguage());
        Configuration german = new Configuration();
        german.setLocale(Locale.GERMANY);
        // The page is rendered in German as soon as the language is stored, so it contains the
        // German settings string.
        assertTrue(page.contains(app.createConfigurationContext(german).getString(R.string.settings)));
        assertTrue(page.contains("value=\"de_DE\" selected"));

        page = get("/settings?theme=3");
        assertEquals(3, (int) WiFileSettings.store.getThemeId());
        assertTrue(page.contains("value=\"3\" selected"));
        // Theme 3 is matched against Color.Green's accent colour as six hex digits; masking with
        // 0xFFFFFF drops the alpha byte.
        assertTrue(page.contains("#" + String.format("%06X", Provider.of(Color.Green).accentColor & 0xFFFFFF)));

        page = get("/settings?port=8123");
        assertEquals(8123, WiFileSettings.store.getPort());
        assertTrue(page.contains("value=\"8123\""));
        // Exactly one actionRefreshPort broadcast for the one port change.
        assertEquals(1, broadcasts(MainActivity.actionRefreshPort));

        page = get("/settings?https=1");
        assertEquals(1, (int) WiFileSettings.store.getHttpsEnable());
        assertTrue(page.contains("value=\"1\" selected"));
        // The HTTPS change likewise sends exactly one actionRefreshHttps broadcast.
        assertEquals(1, broadcasts(MainActivity.actionRefreshHttps));
    }

    @Test
    public void aboutPageShowsVersionAndBuildDate() throws IOException {
        String page = get("/about");
        assertTrue(page.contains("3.1.0.0"));
        assertTrue(page.contains("March 2021"));
    }
}
