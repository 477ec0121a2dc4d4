/*
 * Checks the app's static settings code and its SQLite-backed DatabaseHelper inside Robolectric.
 * Every test reads and writes through the same application context. The theme test walks all five
 * theme ids and compares the accent and drawable names. The network tests set Wi-Fi state through
 * TestHost and use a shadow that reports the hotspot as on. The database tests reopen the store to
 * show that values persist, and they build a version-3 table by hand to exercise its upgrade.
 */
package com.tools.netgel.wifile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;

import com.tools.netgel.wifile.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the app rests on: themes, network state, the settings store and its upgrade. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void themeIdGivesTheDrawablesAndAccentOfItsColour() {
        // The three arrays are read in parallel: colours and accents are indexed by theme id, and
        // icons by position in ids.
        String[] colours = {"yellow", "orange", "red", "green", "blue"};
        String[] accents = {"FFC107", "FF9800", "F44336", "4CAF50", "2196F3"};
        String[] icons = {"smartphone_", "network_up_", "network_down_", "browser_", "on_", "off_"};
        for (int theme = 0; theme < 5; theme++) {
            WiFileSettings.applyTheme(theme, context);
            Provider p = WiFileSettings.provider;
            assertEquals(accents[theme], WiFileSettings.ColorPalette.accent);
            // The accent string carries no alpha, so the expected colour ORs in an opaque alpha
            // byte. For example, FFC107 becomes 0xFFFFC107.
            assertEquals(0xFF000000 | Integer.parseInt(accents[theme], 16), p.accentColor);
            // Kept in the same order as icons, so that entry i must be named icons[i] followed by
            // the theme's colour.
            int[] ids = {p.phoneIcon, p.networkUpIcon, p.networkDownIcon, p.browserIcon, p.onImageResId, p.offImageResId};
            for (int i = 0; i < ids.length; i++)
                assertEquals(icons[i] + colours[theme], context.getResources().getResourceEntryName(ids[i]));
        }
    }

    @Test
    public void networkIsUpWithWifiAndGivesItsAddress() throws Exception {
        TestHost.wifi("192.168.1.20");
        assertTrue(WiFileSettings.isNetworkConnected(context));
        // A successful check also leaves the Wi-Fi address in the static ipAddress field.
        assertEquals("192.168.1.20", WiFileSettings.ipAddress);
        TestHost.wifi(null);
        assertFalse(WiFileSettings.isNetworkConnected(context));
    }

    /** A Wi-Fi hotspot that is on, which Robolectric's WifiManager has no setter for. */
    @Implements(WifiManager.class)
    public static class HotspotOn extends ShadowWifiManager {
        @Implementation
        protected boolean isWifiApEnabled() {
            return true;
        }
    }

    @Test
    @Config(shadows = HotspotOn.class)
    public void networkIsUpWithTheHotspotOnAndWifiOff() throws Exception {
        TestHost.wifi(null);
        // This seeds a Wi-Fi address, so the assertNotEquals below shows that the hotspot branch
        // overwrote ipAddress even though Wi-Fi is off.
        WiFileSettings.ipAddress = "192.168.1.20";
        assertTrue(WiFileSettings.isNetworkConnected(context));
        assertNotEquals("192.168.1.20", WiFileSettings.ipAddress);
    }

    @Test
    public void everySettingRoundTripsThroughTheDatabase() {
        DatabaseHelper store = new DatabaseHelper(context);
        // A fresh database starts at port 8080 and theme 2.
        assertEquals(8080, store.getPort());
        assertEquals(2, (int) store.getThemeId());
        store.setPort(9000);
        store.setThemeId(4);
        store.setHttpsEnable(1);
        store.setPasswordEnable(1);
        store.setPassword("pw");
        store.setLanguage("it_IT");
        store.setInitialDirectory("/sdcard/Music");
        // Closing and opening a new helper makes the asserts below read the stored row, not
        // anything the first instance held.
        store.close();
        store = new DatabaseHelper(context);
        assertEquals(9000, store.getPort());
        assertEquals(4, (int) store.getThemeId());
        assertEquals(1, (int) store.getHttpsEnable());
        assertEquals(1, (int) store.getPasswordEnable());
        assertEquals("pw", store.getPassword());
        assertEquals("it_IT", store.getLanguage());
        assertEquals("/sdcard/Music", store.getInitialDirectory());
    }

    @Test
    public void upgradeFromVersion3AddsTheMissingColumns() {
        // Writes a database that uses the helper's name "WiFile" but has only the five columns of
        // version 3, with one row of non-default values.
        SQLiteDatabase old = context.openOrCreateDatabase("WiFile", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE Settings (Language_Code TEXT, Password_Enable INTEGER, Password TEXT, Theme_ID INTEGER, Port INTEGER)");
        old.execSQL("INSERT INTO Settings VALUES (?, ?, ?, ?, ?)", new Object[]{"it_IT", 1, "pw", 3, 9000});
        // With the stored version set to 3, opening it through DatabaseHelper runs its upgrade
        // instead of its create path.
        old.setVersion(3);
        old.close();
        DatabaseHelper store = new DatabaseHelper(context);
        // This query names the two added columns, so it fails if the upgrade left them out. A
        // count of 1 shows the old row was kept rather than replaced.
        Cursor row = store.getReadableDatabase().rawQuery("SELECT Https_Enable, Initial_Directory FROM Settings", null);
        assertEquals(1, row.getCount());
        row.close();
        // The kept row gets 0 for HTTPS and null for the folder, while its old port and language
        // survive.
        assertEquals(0, (int) store.getHttpsEnable());
        assertNull(store.getInitialDirectory());
        assertEquals(9000, store.getPort());
        assertEquals("it_IT", store.getLanguage());
        // Shows that the setter can write into the upgraded row.
        store.setInitialDirectory("/sdcard/Music");
        assertEquals("/sdcard/Music", store.getInitialDirectory());
    }
}
