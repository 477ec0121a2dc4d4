/*
 * Runs the main screen of a Wi-Fi file-sharing app: three icons show network and server state, and
 * tapping the connection icon starts or stops WiFileService. A drawer switches between home,
 * settings and about panels. The settings panel edits port, password, https, storage directory,
 * language and theme, writing each to WiFileSettings.store and mirroring it in WiFileSettings
 * static fields, which every method here reads as shared state. onCreate must load settings before
 * it builds views. Two receivers keep the screen current: ActionReceiver takes refresh requests
 * from other components, and ConnectivityReceiver takes network changes.
 */
package com.tools.netgel.wifile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.tools.netgel.wifile.services.WiFileService;
import com.tools.netgel.wifile.utils.CustomSpinnerWithClick;
import com.tools.netgel.wifile.utils.DatabaseHelper;
import com.tools.netgel.wifile.utils.Logger;
import com.tools.netgel.wifile.utils.StartServiceTask;
import com.tools.netgel.wifile.utils.WiFileSettings;
import com.tools.netgel.wifile.utils.color.Color;
import com.tools.netgel.wifile.widgets.WiFileWidget1x1;
import com.tools.netgel.wifile.widgets.WiFileWidget4x1;

import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity {

    /**
     * Broadcast actions that ActionReceiver handles; onCreate adds all six to one IntentFilter.
     * Other components send these to make this screen reload a setting or open a picker.
     */
    public static String actionRefreshActivity = "com.tools.netgel.wifile.ACTION_REFRESH_ACTIVITY";
    public static String actionOpenPermission = "com.tools.netgel.wifile.ACTION_OPEN_PERMISSION";
    public static String actionSetWritePermission = "com.tools.netgel.wifile.ACTION_SET_WRITE_PERMISSION";
    public static String actionRefreshPort = "com.tools.netgel.wifile.ACTION_REFRESH_PORT";
    public static String actionRefreshHttps = "com.tools.netgel.wifile.ACTION_REFRESH_HTTPS";
    public static String actionRefreshInitialDirectory = "com.tools.netgel.wifile.ACTION_REFRESH_INITIAL_DIRECTORY";
    /**
     * Tracks whether connectivityReceiver is registered, so onPause and onResume pair their
     * unregister and register calls. It is static, so one flag is shared by every instance of this
     * activity.
     */
    static Boolean receiverRegistered = false;

    private ImageView smartphoneImageView;
    private ImageView connectionImageView;
    private ImageView browserImageView;
    private TextView serverStatusTextView;
    private TextView clickTextView;
    private TextView explainTextView;
    private TextView connectionStringTextView;
    /**
     * Last address built as scheme, IP and port. The notification uses it as its text, and
     * updateServerState rebuilds it only when asked to, so it may still hold an earlier value.
     */
    String connectionString;
    ConnectivityReceiver connectivityReceiver;
    /**
     * Created with the activity, registered in onCreate and unregistered only in onDestroy, so it
     * also receives broadcasts while the activity is paused.
     */
    private final ActionReceiver actionReceiver = new ActionReceiver();
    /**
     * Stays null until onCreate assigns it after the first updateServerState call, which is why
     * updateServerState checks for null before stopping the service.
     */
    private Intent serviceIntent;
    public CustomSpinnerWithClick themeSpinner;
    public CustomSpinnerWithClick languageSpinner;
    private EditText portEditText;
    private Switch httpsSwitch;
    private TextView directoryPathTextView;

    private DrawerLayout drawerLayout;

    private LinearLayout drawerLinearLayout;
    private ImageView drawerImageView;

    private LinearLayout appLinearLayout;
    private LinearLayout homeLinearLayout;
    private TextView homeTextView;
    private TextView homeBorderTextView;
    private LinearLayout settingsLinearLayout;
    private TextView settingsTextView;
    private TextView settingsBorderTextView;
    private LinearLayout aboutLinearLayout;
    private TextView aboutTextView;
    private TextView aboutBorderTextView;

    private TextView settingsTitleTextView;
    private TextView portTextView;
    private TextView customTextView;
    private TextView languageTextView;
    private TextView themeTextView;

    /**
     * Picker for a document tree; openDirectoryPicker starts it with request code 42 and the
     * result arrives in onActivityResult.
     */
    private Intent openDocumentIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

    /**
     * Remember which panel is selected so the drawer can be repainted unchanged on slide or theme
     * change. All start true, but onCreate calls updateDrawerSelection(true, false, false) at
     * once, leaving only home selected.
     */
    private boolean homeSelected = true;
    private boolean settingsSelected = true;
    private boolean aboutSelected = true;

    /**
     * Stores the three flags, then paints the first true one in the order home, settings, about;
     * if all are false only the flags change. The chosen item gets a dark_dark_gray background
     * with accent-colored text and border, the others get dark_gray, and only its panel is VISIBLE
     * while the other two are GONE. The accent is read from WiFileSettings.provider on each call,
     * so calling again after applyTheme shows the new accent.
     */
    private void updateDrawerSelection(boolean isHomeClicked, boolean isSettingsClicked, boolean isAboutClicked) {
        this.homeSelected = isHomeClicked;
        this.settingsSelected = isSettingsClicked;
        this.aboutSelected = isAboutClicked;
        if (isHomeClicked) {
            // Home and settings use a light app background with the gray menu icon; about, below,
            // switches to dark_gray with the white icon.
            appLinearLayout.setBackgroundColor(getResources().getColor(R.color.dark_dark_white));
            drawerImageView.setImageResource(R.drawable.menu_row_gray);

            homeTextView.setBackgroundColor(getResources().getColor(R.color.dark_dark_gray));
            homeTextView.setTextColor(WiFileSettings.provider.accentColor);
            homeBorderTextView.setBackgroundColor(WiFileSettings.provider.accentColor);

            settingsTextView.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            settingsTextView.setTextColor(getResources().getColor(R.color.dark_white));
            settingsBorderTextView.setBackgroundColor(getResources().getColor(R.color.dark_gray));

            aboutTextView.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            aboutTextView.setTextColor(getResources().getColor(R.color.dark_white));
            aboutBorderTextView.setBackgroundColor(getResources().getColor(R.color.dark_gray));

            homeLinearLayout.setVisibility(LinearLayout.VISIBLE);
            settingsLinearLayout.setVisibility(LinearLayout.GONE);
            aboutLinearLayout.setVisibility(LinearLayout.GONE);
        } else if (isSettingsClicked) {
            appLinearLayout.setBackgroundColor(getResources().getColor(R.color.dark_dark_white));
            drawerImageView.setImageResource(R.drawable.menu_row_gray);

            settingsTextView.setBackgroundColor(getResources().getColor(R.color.dark_dark_gray));
            settingsTextView.setTextColor(WiFileSettings.provider.accentColor);
            settingsBorderTextView.setBackgroundColor(WiFileSettings.provider.accentColor);

            homeTextView.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            homeTextView.setTextColor(getResources().getColor(R.color.dark_white));
            homeBorderTextView.setBackgroundColor(getResources().getColor(R.color.dark_gray));

            aboutTextView.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            aboutTextView.setTextColor(getResources().getColor(R.color.dark_white));
            aboutBorderTextView.setBackgroundColor(getResources().getColor(R.color.dark_gray));

            homeLinearLayout.setVisibility(LinearLayout.GONE);
            settingsLinearLayout.setVisibility(LinearLayout.VISIBLE);
            aboutLinearLayout.setVisibility(LinearLayout.GONE);
        } else if (isAboutClicked) {
            appLinearLayout.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            drawerImageView.setImageResource(R.drawable.menu_row_white);

            aboutTextView.setBackgroundColor(getResources().getColor(R.color.dark_dark_gray));
            aboutTextView.setTextColor(WiFileSettings.provider.accentColor);
            aboutBorderTextView.setBackgroundColor(WiFileSettings.provider.accentColor);

            settingsTextView.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            settingsTextView.setTextColor(getResources().getColor(R.color.dark_white));
            settingsBorderTextView.setBackgroundColor(getResources().getColor(R.color.dark_gray));

            homeTextView.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            homeTextView.setTextColor(getResources().getColor(R.color.dark_white));
            homeBorderTextView.setBackgroundColor(getResources().getColor(R.color.dark_gray));

            homeLinearLayout.setVisibility(LinearLayout.GONE);
            settingsLinearLayout.setVisibility(LinearLayout.GONE);
            aboutLinearLayout.setVisibility(LinearLayout.VISIBLE);
        }
    }

    /**
     * First resets every view to the server-down look, then overrides it for one of three cases:
     * no network (service stopped, gray phone, network_down), network with the service stopped
     * (start prompt), or service running (address, server_up text, notification). Each image's tag
     * is set to the same drawable id so click handlers can test which icon is showing by comparing
     * tags.
     */
    private void updateServerState(boolean refreshConnectionString) {
        // Recomputed on every call; the connection icon's click handler reads this flag and
        // ignores taps while it is false.
        WiFileSettings.fileSharingEnabled = WiFileSettings.isNetworkConnected(getApplicationContext());

        smartphoneImageView.setImageResource(WiFileSettings.provider.phoneIcon);
        smartphoneImageView.setTag(WiFileSettings.provider.phoneIcon);
        serverStatusTextView.setText(R.string.server_down);
        explainTextView.setVisibility(TextView.INVISIBLE);
        connectionStringTextView.setVisibility(TextView.INVISIBLE);

        browserImageView.setImageResource(R.drawable.browser_gray);
        browserImageView.setTag(R.drawable.browser_gray);

        if (!WiFileSettings.fileSharingEnabled) {
            // Stopping the service is what makes a network loss end sharing; the null check covers
            // the first call from onCreate, which runs before serviceIntent is assigned.
            if (serviceIntent != null) stopService(serviceIntent);
            smartphoneImageView.setImageResource(R.drawable.smartphone_gray);
            smartphoneImageView.setTag(R.drawable.smartphone_gray);

            clickTextView.setText(R.string.no_connection);
            connectionImageView.setImageResource(R.drawable.network_down);
            connectionImageView.setTag(R.drawable.network_down);

            browserImageView.setImageResource(R.drawable.browser_gray);
            browserImageView.setTag(R.drawable.browser_gray);
        } else {
            smartphoneImageView.setImageResource(WiFileSettings.provider.phoneIcon);
            smartphoneImageView.setTag(WiFileSettings.provider.phoneIcon);

            if (WiFileSettings.isServiceRunning(getApplicationContext(), WiFileService.class)) {
                if (refreshConnectionString) {
                    if (WiFileSettings.httpsEnable == 0)
                        connectionString = "http://" + WiFileSettings.ipAddress + ":" + WiFileSettings.port;
                    else
                        connectionString = "https://" + WiFileSettings.ipAddress + ":" + WiFileSettings.port;
                    connectionStringTextView.setText(connectionString);

                }
                serverStatusTextView.setText(R.string.server_up);
                clickTextView.setText(R.string.click_stop);
                explainTextView.setVisibility(TextView.VISIBLE);
                connectionStringTextView.setVisibility(TextView.VISIBLE);
                explainTextView.setText(R.string.explain);
                connectionImageView.setImageResource(WiFileSettings.provider.networkUpIcon);
                connectionImageView.setTag(WiFileSettings.provider.networkUpIcon);

                browserImageView.setImageResource(WiFileSettings.provider.browserIcon);
                browserImageView.setTag(WiFileSettings.provider.browserIcon);

                // If Version is Oreo or superior
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                    // Falls back to the on_red drawable when no provider is loaded.
                    int iconId = WiFileSettings.provider != null ? WiFileSettings.provider.networkUpIcon : R.drawable.on_red;
                    NotificationCompat.Builder mBuilder;
                    // Uses the channel id declared by SplashActivity; a channel is required from
                    // API 26 on, which is why this block runs only there.
                    mBuilder = new NotificationCompat.Builder(getApplicationContext(), SplashActivity.channelId);
                    mBuilder.setSmallIcon(iconId);
                    mBuilder.setContentTitle(getResources().getString(R.string.app_name));
                    mBuilder.setContentText(connectionString);

                    Notification notification;
                    Intent notificationIntent = new Intent(getApplicationContext(), SplashActivity.class);
                    // Tapping the notification opens SplashActivity. FLAG_UPDATE_CURRENT lets a
                    // matching existing PendingIntent be reused with this intent's data.
                    notification = mBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)).build();

                    NotificationManager systemService = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                    // Posting under SplashActivity.notificationId replaces any notification
                    // already shown with that id instead of adding a second one.
                    if (systemService != null)
                        systemService.notify(SplashActivity.notificationId, notification);
                }
            } else {
                // Network is up but the service is not running, so the screen invites the user to
                // start it and the browser icon stays gray.
                clickTextView.setText(R.string.click_start);
                connectionImageView.setImageResource(WiFileSettings.provider.networkDownIcon);
                connectionImageView.setTag(WiFileSettings.provider.networkDownIcon);

                browserImageView.setImageResource(R.drawable.browser_gray);
                browserImageView.setTag(R.drawable.browser_gray);
            }
        }
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE with request code 1. onCreate calls it when the permission
     * is missing, the directory row calls it instead of opening the explorer, and
     * actionSetWritePermission triggers it.
     */
    private void requestStoragePermission() {
        int REQUEST_EXTERNAL_STORAGE = 1;
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
    }

    /**
     * Puts text on the clipboard under the label "text" and shows the toast only when the
     * clipboard service was obtained, so the toast never reports a copy that did not happen.
     */
    private void copyToClipboard(Context context, String text, String message) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each action is tested with its own if, and the six strings differ, so one intent runs at
     * most one branch. Any exception is printed and swallowed so it never leaves onReceive.
     */
    private class ActionReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            try {
                if (MainActivity.actionRefreshActivity.equals(intent.getAction())) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // Builds a tag in the same form as the language list, for example "de"
                            // plus "DE" gives "de_DE", and only "ar" when the country is empty. It
                            // is read before applyLanguage is called, so it reflects the locale in
                            // use until now.
                            String storedLanguage = Locale.getDefault().getLanguage();
                            String storedCountry = Locale.getDefault().getCountry();
                            if (!storedCountry.isEmpty())
                                storedLanguage += "_" + storedCountry;

                            // Reapplies language and theme from the current static values, then
                            // rebuilds both spinners so their labels follow them.
                            WiFileSettings.applyLanguage(WiFileSettings.languageTag, getBaseContext());
                            WiFileSettings.applyTheme(WiFileSettings.themeId, getBaseContext());
                            setupLanguageSpinner();
                            setupThemeSpinner();

                            // Restart activity after language has changed to/from Arabic
                            if (!storedLanguage.equals(WiFileSettings.languageTag) &&
                                    (WiFileSettings.languageTag.equals("ar") || storedLanguage.equals("ar"))) {
                                final Intent intent = getIntent();
                                finish();
                                startActivity(intent);
                            }

                            setupHomeMenuTexts();
                            setupSettingsTexts();
                            setupAboutTexts();

                            // false keeps the displayed address unchanged while icons and texts
                            // are refreshed.
                            updateServerState(false);
                        }
                    });
                }
                if (MainActivity.actionOpenPermission.equals(intent.getAction())) {
                    openDirectoryPicker();
                }
                if (MainActivity.actionSetWritePermission.equals(intent.getAction())) {
                    requestStoragePermission();
                }
                if (MainActivity.actionRefreshPort.equals(intent.getAction())) {
                    // Each refresh copies the current static value into its view; nothing is read
                    // from the intent's extras.
                    setPortText(WiFileSettings.port);
                }
                if (MainActivity.actionRefreshHttps.equals(intent.getAction())) {
                    setHttpsSwitch(WiFileSettings.httpsEnable);
                }
                if (MainActivity.actionRefreshInitialDirectory.equals(intent.getAction())) {
                    setDirectoryPath(WiFileSettings.storagePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On each connectivity broadcast the three icons and texts are recomputed. The false argument
     * leaves the shown address as it was; any failure is printed and logged.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        public void onReceive(final Context context, final Intent intent) {
            try {
                updateServerState(false);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("MainActivity.NetworkChangeReceiver.onReceive ERROR:", e.getMessage());
            }
        }
    }

    /**
     * Runs isUrlReachable off the main thread, then goes back to the UI thread to either open
     * WebActivity or show a toast.
     */
    @SuppressLint("StaticFieldLeak")
    protected class PrivacyPolicyTask extends AsyncTask<Void, Void, Void> {

        private String url;

        PrivacyPolicyTask(String url) {
            this.url = url;
        }

        /**
         * Sends a HEAD request and treats only 404 as unavailable, so 200 or 500 both count as
         * reachable. Any exception, such as no network or a bad URL, leaves the result false. The
         * connection is always disconnected in finally.
         */
        private boolean isUrlReachable(String urlString) {
            boolean isAvailable = false;
            HttpURLConnection huc = null;
            try {
                URL url = new URL(urlString);
                huc = (HttpURLConnection) url.openConnection();
                huc.setRequestMethod("HEAD");
                int responseCode = huc.getResponseCode();
                isAvailable = (responseCode != 404);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (huc != null) huc.disconnect();
            }
            return isAvailable;
        }

        @Override
        protected Void doInBackground(Void... aVoid) {
            // The intent carries no extras; the address used is whatever PrivacyPolicy stored in
            // WebActivity.url before starting this task.
            if (isUrlReachable(this.url)) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(getBaseContext(), WebActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        String toastText = getResources().getString(R.string.no_privacy_policy_available);
                        Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }

    /**
     * Starts the tree picker with request code 42; actionOpenPermission broadcasts also reach this
     * method.
     */
    public void openDirectoryPicker() {
        startActivityForResult(openDocumentIntent, 42);
    }

    /**
     * Builds a fresh adapter and listener on each call, so it can be rerun after a language or
     * theme change to relabel the items. It ends by selecting the stored theme id.
     */
    public void setupThemeSpinner() {
        // TreeMap orders these entries by Color's natural ordering, not by the order of the put
        // calls, and that order fixes each spinner position. WiFileSettings.themeId holds that
        // position and store keeps it as the theme id, so reordering Color changes which theme a
        // stored id selects.
        Map<Color, ThemeEntry> themes = new TreeMap<Color, ThemeEntry>();
        themes.put(Color.Yellow, new ThemeEntry(R.drawable.yellow, getResources().getString(R.string.yellow)));
        themes.put(Color.Orange, new ThemeEntry(R.drawable.orange, getResources().getString(R.string.orange)));
        themes.put(Color.Red, new ThemeEntry(R.drawable.red, getResources().getString(R.string.red)));
        themes.put(Color.Green, new ThemeEntry(R.drawable.green, getResources().getString(R.string.green)));
        themes.put(Color.Blue, new ThemeEntry(R.drawable.blue, getResources().getString(R.string.blue)));

        try {
            // The constructor already fills the adapter; the clear and add below still leave five
            // items, since the constructor adds 5, clear drops to 0 and add brings it back to 5.
            ThemeAdapter themeAdapter = new ThemeAdapter(this, R.layout.theme, themes);
            themeSpinner = findViewById(R.id.spinnerTheme);
            themeSpinner.setAdapter(themeAdapter);
            themeSpinner.setSpinnerEventsListener(new CustomSpinnerWithClick.SpinnerEventsListener() {
                public void onSpinnerOpened(Spinner spin) {
                }

                public void onSpinnerClosed(Spinner spin) {
                    // themeId already holds the position picked in ThemeAdapter. It is persisted
                    // and applied, then the spinner is rebuilt so its icons and labels follow the
                    // new theme. updateDrawerSelection repaints the drawer with the new accent
                    // color.
                    WiFileSettings.store.setThemeId(WiFileSettings.themeId);
                    WiFileSettings.applyTheme(WiFileSettings.themeId, getBaseContext());
                    setupThemeSpinner();
                    updateDrawerSelection(homeSelected, settingsSelected, aboutSelected);
                }
            });
            themeAdapter.clearThemes();
            themeAdapter.addThemes(themes);
            themeAdapter.notifyDataSetChanged();
            // Reloads themeId from the store, dropping any value picked but not saved, and uses it
            // directly as the spinner position, so valid ids run from 0 to 4.
            WiFileSettings.themeId = WiFileSettings.store.getThemeId();
            themeSpinner.setSelection(WiFileSettings.themeId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("MainActivity.themes", e.getMessage());
        }
    }

    /**
     * Rereads every about text from resources so a language change shows up here.
     */
    public void setupAboutTexts() {
        String version = getResources().getString(R.string.version) + " 3.1.0.0";
        TextView textViewVersion = findViewById(R.id.textViewVersion);
        textViewVersion.setText(version);
        // Build time in milliseconds since the epoch
        long timestamp = 1615852235669L;
        Date date = new Date(timestamp);
        // "d MMMM y" prints the day, the full month name and the year, with the month spelled in
        // WiFileSettings.locale, so the build line follows the chosen language.
        SimpleDateFormat sdf = new SimpleDateFormat("d MMMM y", WiFileSettings.locale);
        TextView textViewBuild = findViewById(R.id.textViewBuild);
        textViewBuild.setText(getResources().getString(R.string.build) + " " + sdf.format(date));

        TextView textViewMail = findViewById(R.id.textViewMail);
        textViewMail.setText(getResources().getString(R.string.mail));

        TextView textViewMailDetails = findViewById(R.id.textViewMailDetails);
        textViewMailDetails.setText(getResources().getString(R.string.mail_details));

        TextView textViewRate = findViewById(R.id.textViewRate);
        textViewRate.setText(getResources().getString(R.string.rate));

        TextView textViewRateDetails = findViewById(R.id.textViewRateDetails);
        textViewRateDetails.setText(getResources().getString(R.string.rate_details));

        TextView textViewPrivacyPolicy = findViewById(R.id.textViewPrivacyPolicy);
        textViewPrivacyPolicy.setText(getResources().getString(R.string.privacy_policy));
    }

    /**
     * Menu labels are set from code rather than left to the layout so that a language change
     * applied at runtime reaches them.
     */
    public void setupHomeMenuTexts() {
        homeTextView.setText(getResources().getString(R.string.home));
        settingsTextView.setText(getResources().getString(R.string.settings));
        aboutTextView.setText(getResources().getString(R.string.about));
    }

    /**
     * Same purpose as setupHomeMenuTexts, for the settings panel headings.
     */
    public void setupSettingsTexts() {
        settingsTitleTextView.setText(getResources().getString(R.string.settings));
        portTextView.setText(getResources().getString(R.string.port));
        customTextView.setText(getResources().getString(R.string.customization));
        languageTextView.setText(getResources().getString(R.string.language));
        themeTextView.setText(getResources().getString(R.string.theme));
    }

    /**
     * Opens the drawer 200 ms after the call, through a Handler bound to the calling thread's
     * looper. It also hides the soft keyboard when a view has focus, so the keyboard does not stay
     * over the drawer. Errors in hiding are logged and do not block opening.
     */
    public void OpenDrawable(View view) {
        Runnable runnableCode = new Runnable() {
            public void run() {
                if (drawerLayout != null) {
                    drawerLayout.openDrawer(drawerLinearLayout);
                }
                try {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (null != imm && null != getCurrentFocus()) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("MainActivity.OpenDrawable.run", e.getMessage());
                }
            }
        };
        Handler handler = new Handler();
        handler.postDelayed(runnableCode, 200);
    }

    /**
     * Stores the policy address in WebActivity.url, then runs the reachability task on an executor
     * built for this call. With one task the pool starts a single thread. shutdown() accepts no
     * new work but lets the submitted task finish, after which the threads end.
     */
    public void PrivacyPolicy(View view) {
        WebActivity.url = "https://privacy.example/policy/";
        PrivacyPolicyTask privacyPolicyTask = new PrivacyPolicyTask(WebActivity.url);
        int KEEP_ALIVE_TIME = 10;

        LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(80);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                60,       // Initial pool size
                80,       // Max pool size
                KEEP_ALIVE_TIME,
                TimeUnit.SECONDS,
                taskQueue);

        privacyPolicyTask
                .executeOnExecutor(executor);
        executor.shutdown();
    }

    /**
     * Tries the store app's market: scheme first. If no app handles it, it tries the web page for
     * the same package id; if that also fails, a toast says no app can open the link.
     */
    public void RateApp(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + this.getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://play.google.com/store/apps/details?id=" + this.getPackageName()));
                startActivity(intent);
            } catch (ActivityNotFoundException anfe2) {
                Toast.makeText(this, "You don't have any app that can open this link", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the choice to mail apps, and the chooser title comes
     * from the send_mail string.
     */
    public void SendMail(View view) {
        String toEmail = "support@mail.example";
        String toText = getResources().getString(R.string.send_mail);
        Uri uri = Uri.fromParts("mailto", toEmail, null);
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
        startActivity(Intent.createChooser(emailIntent, toText));
    }

    /**
     * Any result other than RESULT_OK, including a cancel, is ignored. Every request code is
     * handled the same way: for a returned URI, read and write access is granted and then taken as
     * a persistable permission, so the app keeps access to that tree after a restart. A null URI
     * does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK)
            return;

        Uri treeUri = data.getData();
        final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

        if (treeUri != null) {
            grantUriPermission(getPackageName(), treeUri, takeFlags);
            getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
        }
    }

    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters in the steps below: settings, then layout, then finding views, then the
        // first state refresh, then receivers, then listeners and the settings panel.
        super.onCreate(savedInstanceState);

        // Settings must be loaded before setContentView and any view setup. The code below reads
        // WiFileSettings.provider, port, httpsEnable, storagePath and other values set here.
        WiFileSettings wiFileSettings = new WiFileSettings();
        wiFileSettings.loadSettings(this);

        setContentView(R.layout.activity_main);

        // Change status bar color to dark_gray for Android Lollipop and newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The status bar color API exists only from Lollipop, hence the version check.
            window.setStatusBarColor(this.getResources().getColor(R.color.dark_gray));
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        // Only onDrawerSlide acts: it repaints the current selection on every slide frame, using
        // the stored flags so the selection is unchanged.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                            @Override
                            public void onDrawerSlide(View view, float v) {
                                updateDrawerSelection(homeSelected, settingsSelected, aboutSelected);
                            }

                            @Override
                            public void onDrawerOpened(View view) {

                            }

                            @Override
                            public void onDrawerClosed(View view) {

                            }

                            @Override
                            public void onDrawerStateChanged(int i) {

                            }
                        }

        );

        drawerLinearLayout = findViewById(R.id.drawerLinearLayout);
        drawerImageView = findViewById(R.id.drawerImageView);

        TextView textView = findViewById(R.id.textView);
        String model = Build.MODEL;
        // The header shows the device model string.
        textView.setText(model);

        appLinearLayout = findViewById(R.id.linearLayoutApp);
        homeLinearLayout = findViewById(R.id.linearLayoutHome);
        homeTextView = findViewById(R.id.homeTextView);
        homeBorderTextView = findViewById(R.id.homeBorderTextView);
        settingsLinearLayout = findViewById(R.id.linearLayoutSettings);
        settingsTextView = findViewById(R.id.settingsTextView);
        settingsBorderTextView = findViewById(R.id.settingsBorderTextView);

        directoryPathTextView = findViewById(R.id.textViewDirectoryPathValue);
        // Falls back to the external storage root when no saved directory was loaded, so the path
        // text is never set to null.
        if (WiFileSettings.storagePath == null) WiFileSettings.storagePath = Environment.getExternalStorageDirectory().getPath();
        directoryPathTextView.setText(WiFileSettings.storagePath);
        // With write permission granted, tapping the path opens FilesExplorerActivity with request
        // code 1. Without it, only the permission is requested, and the user must tap again after
        // granting.
        directoryPathTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent intent = new Intent(getBaseContext(), FilesExplorerActivity.class);
                        startActivityForResult(intent, 1);
                    } catch (Exception e){
                        e.printStackTrace();
                        Logger.log("MainActivity.onCreate.textViewDirectoryPathValue.onClick", e.getMessage());
                    }
                } else {
                    requestStoragePermission();
                }
            }
        });

        aboutLinearLayout = findViewById(R.id.linearLayoutAbout);
        aboutTextView = findViewById(R.id.aboutTextView);
        aboutBorderTextView = findViewById(R.id.aboutBorderTextView);

        // Starts on the home panel; this also clears the true values the settings and about flags
        // start with.
        updateDrawerSelection(true, false, false);
        // Repaints the home icons from their tags, so provider icons changed by a theme switch
        // show up while the gray states are kept. A network_down tag means no network. Otherwise
        // the server text decides between the down and up icons, and the browser icon stays gray
        // if it was gray. The image views are assigned further down in onCreate, which has
        // finished before any click is delivered.
        homeTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                updateDrawerSelection(true, false, false);
                smartphoneImageView.setImageResource(WiFileSettings.provider.phoneIcon);
                smartphoneImageView.setTag(WiFileSettings.provider.phoneIcon);

                // getTag returns the Integer stored by setTag, and equals on the boxed drawable id
                // compares values. Tags are always set by updateServerState during onCreate before
                // any click can arrive.
                if (connectionImageView.getTag().equals(R.drawable.network_down)) {
                    smartphoneImageView.setImageResource(R.drawable.smartphone_gray);
                    smartphoneImageView.setTag(R.drawable.smartphone_gray);
                    connectionImageView.setImageResource(R.drawable.network_down);
                    connectionImageView.setTag(R.drawable.network_down);
                } else {
                    if (serverStatusTextView.getText().equals(getResources().getString(R.string.server_down))) {
                        connectionImageView.setImageResource(WiFileSettings.provider.networkDownIcon);
                        connectionImageView.setTag(WiFileSettings.provider.networkDownIcon);
                    } else {
                        connectionImageView.setImageResource(WiFileSettings.provider.networkUpIcon);
                        connectionImageView.setTag(WiFileSettings.provider.networkUpIcon);
                    }
                }

                if (browserImageView.getTag().equals(R.drawable.browser_gray)) {
                    browserImageView.setImageResource(R.drawable.browser_gray);
                    browserImageView.setTag(R.drawable.browser_gray);
                } else {
                    browserImageView.setImageResource(WiFileSettings.provider.browserIcon);
                    browserImageView.setTag(WiFileSettings.provider.browserIcon);
                }

                drawerLayout.closeDrawers();
            }
        });
        settingsTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                updateDrawerSelection(false, true, false);
                drawerLayout.closeDrawers();
            }
        });
        aboutTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                updateDrawerSelection(false, false, true);
                drawerLayout.closeDrawers();
            }
        });

        smartphoneImageView = findViewById(R.id.imageViewSmartphone);
        connectionImageView = findViewById(R.id.imageViewConnection);
        browserImageView = findViewById(R.id.imageViewBrowser);
        browserImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Acts only while the browser icon is not gray, that is, while the server is shown
                // as running. The address is rebuilt from the current httpsEnable and port, not read
                // from connectionString.
                if (!browserImageView.getTag().equals(R.drawable.browser_gray)) {
                    // This local hides the field of the same name, so copying leaves the field and
                    // the notification text untouched.
                    String connectionString = "";
                    if (WiFileSettings.httpsEnable == 0)
                        connectionString = "http://" + WiFileSettings.ipAddress + ":" + WiFileSettings.port;
                    else
                        connectionString = "https://" + WiFileSettings.ipAddress + ":" + WiFileSettings.port;
                    String message = getResources().getString(R.string.copied);
                    copyToClipboard(view.getContext(), connectionString, message);
                }
            }
        });
        serverStatusTextView = findViewById(R.id.textViewServer);
        clickTextView = findViewById(R.id.textViewClick);
        explainTextView = findViewById(R.id.textViewExplain);
        connectionStringTextView = findViewById(R.id.textViewConnectionString);
        settingsTitleTextView = findViewById(R.id.textViewSettings);
        portTextView = findViewById(R.id.textViewPort);
        customTextView = findViewById(R.id.textViewCustom);
        languageTextView = findViewById(R.id.textViewLanguage);
        themeTextView = findViewById(R.id.textViewTheme);

        // Must come after every view it touches is found; called earlier it would hit null fields.
        // Passing true builds the address for display.
        updateServerState(true);

        // actionReceiver stays registered until onDestroy, while the connectivity receiver is
        // dropped in onPause and registered again in onResume.
        IntentFilter filter = new IntentFilter();
        filter.addAction(actionRefreshActivity);
        filter.addAction(actionOpenPermission);
        filter.addAction(actionSetWritePermission);
        filter.addAction(actionRefreshPort);
        filter.addAction(actionRefreshHttps);
        filter.addAction(actionRefreshInitialDirectory);
        registerReceiver(actionReceiver, filter);
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Setting the flag here keeps onResume, which follows onCreate, from registering a second
        // connectivity receiver.
        receiverRegistered = true;

        try {
            serviceIntent = new Intent(this, WiFileService.class);
            // Taps are ignored without a network. When the service runs, the views switch to the
            // down look first and then the service is stopped. Otherwise the up look and address
            // are shown at once, before StartServiceTask has started the service, followed by a
            // 100 ms pause on this thread. Either way both widgets are told to refresh.
            connectionImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (WiFileSettings.fileSharingEnabled) {
                        if (WiFileSettings.isServiceRunning(getApplicationContext(), WiFileService.class)) {
                            serverStatusTextView.setText(R.string.server_down);
                            clickTextView.setText(R.string.click_start);
                            explainTextView.setVisibility(TextView.INVISIBLE);
                            connectionStringTextView.setVisibility(TextView.INVISIBLE);
                            connectionImageView.setImageResource(WiFileSettings.provider.networkDownIcon);
                            connectionImageView.setTag(WiFileSettings.provider.networkDownIcon);

                            browserImageView.setImageResource(R.drawable.browser_gray);
                            browserImageView.setTag(R.drawable.browser_gray);

                            stopService(serviceIntent);
                        } else {
                            StartServiceTask startServiceTask;
                            if (WiFileSettings.httpsEnable == 0)
                                connectionString = "http://" + WiFileSettings.ipAddress + ":" + WiFileSettings.port;
                            else
                                connectionString = "https://" + WiFileSettings.ipAddress + ":" + WiFileSettings.port;
                            serverStatusTextView.setText(R.string.server_up);
                            clickTextView.setText(R.string.click_stop);
                            explainTextView.setVisibility(TextView.VISIBLE);
                            connectionStringTextView.setVisibility(TextView.VISIBLE);
                            explainTextView.setText(R.string.explain);
                            connectionStringTextView.setText(connectionString);
                            connectionImageView.setImageResource(WiFileSettings.provider.networkUpIcon);
                            connectionImageView.setTag(WiFileSettings.provider.networkUpIcon);

                            browserImageView.setImageResource(WiFileSettings.provider.browserIcon);
                            browserImageView.setTag(WiFileSettings.provider.browserIcon);

                            startServiceTask = new StartServiceTask(getApplicationContext());
                            startServiceTask.execute();
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Send an update to the 1x1 widget
                        final Intent widget1x1Intent = new Intent(getApplicationContext(), WiFileWidget1x1.class);
                        widget1x1Intent.setAction("com.tools.netgel.wifile.WIDGET_UPDATE");
                        widget1x1Intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                                AppWidgetManager.getInstance(getApplication())
                                        .getAppWidgetIds(new ComponentName(getApplication(), WiFileWidget1x1.class)));
                        sendBroadcast(widget1x1Intent);

                        // Send an update to the 4x1 widget
                        final Intent widget4x1Intent = new Intent(getApplicationContext(), WiFileWidget4x1.class);
                        widget4x1Intent.setAction("com.tools.netgel.wifile.WIDGET_UPDATE");
                        widget4x1Intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                                AppWidgetManager.getInstance(getApplication())
                                        .getAppWidgetIds(new ComponentName(getApplication(), WiFileWidget4x1.class)));
                        sendBroadcast(widget4x1Intent);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each edit parses the whole text and stores it, so typing "8080" stores 8, 80, 808 and
        // 8080 in turn. Empty or non-numeric text throws NumberFormatException before the
        // read-back, so WiFileSettings.port keeps its last value. setPortText also fires this
        // watcher, so the value it sets is written back to the store.
        portEditText = findViewById(R.id.editTextPort);
        portEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    if (s != null) {
                        int port = Integer.parseInt(s.toString());
                        WiFileSettings.store.setPort(port);
                    }
                    WiFileSettings.port = WiFileSettings.store.getPort();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("MainActivity.onCreate.afterTextChanged", e.getMessage());
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Every change is stored, including an empty string, and the static field is then read
        // back from the store.
        final EditText passwordEditText = findViewById(R.id.editTextPassword);
        passwordEditText.setText(WiFileSettings.password);
        passwordEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    if (s != null) {
                        String password = s.toString();
                        WiFileSettings.store.setPassword(password);
                    }
                    WiFileSettings.password = WiFileSettings.store.getPassword();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("MainActivity.onCreate.afterTextChanged", e.getMessage());
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        Switch passwordSwitch = findViewById(R.id.switchPasswordEnable);
        // The initial state is set before the listener is attached, so this setChecked does not
        // write to the store.
        if (WiFileSettings.passwordEnable == 0)
            passwordSwitch.setChecked(false);
        else
            passwordSwitch.setChecked(true);

        passwordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                int passwordEnable = 0;
                if (!isChecked) {
                    passwordEditText.setEnabled(false);
                    passwordEditText.setTextColor(getResources().getColor(R.color.light_gray));
                } else {
                    passwordEditText.setEnabled(true);
                    passwordEditText.setTextColor(getResources().getColor(R.color.dark_gray));
                    passwordEnable = 1;
                }
                // Persisted as 0 for off and 1 for on. passwordEnable is then read back from store,
                // not taken from the local value.
                WiFileSettings.store.setPasswordEnable(passwordEnable);
                WiFileSettings.passwordEnable = WiFileSettings.store.getPasswordEnable();
            }
        });

        // Initial state comes from the loaded setting before the listener is attached, so loading
        // writes nothing back; setHttpsSwitch later goes through the listener.
        httpsSwitch = findViewById(R.id.switchHttpsEnable);
        if (WiFileSettings.httpsEnable == 0)
            httpsSwitch.setChecked(false);
        else
            httpsSwitch.setChecked(true);

        httpsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The listener runs only when the checked state actually changes, so
                // setHttpsSwitch with the current value writes nothing.
                int httpsEnable = 0;
                if (isChecked)
                    httpsEnable = 1;
                WiFileSettings.store.setHttpsEnable(httpsEnable);
                // A value of 1 makes every connection string built afterwards use https.
                WiFileSettings.httpsEnable = WiFileSettings.store.getHttpsEnable();
            }
        });

        // Runs after the port watcher is attached, so it also writes the loaded port back to the
        // store. The spinners are built before the text setup calls that follow.
        setPortText(WiFileSettings.port);
        setupLanguageSpinner();
        setupThemeSpinner();
        setupHomeMenuTexts();
        setupSettingsTexts();
        setupAboutTexts();

        // Asked at startup so that the log folder below and the file explorer can write to
        // storage.
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        }

        // Create folders
        try {
            // Builds the log folder under the external storage root. The mkdirs result is not
            // checked, so the log line records only the attempt, and any exception is printed.
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + DatabaseHelper.logDirectory);
            if (!dir.exists()) {
                dir.mkdirs();
                Logger.log("MainActivity.onCreate", "Create folders");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs with onResume through receiverRegistered, so connectivity changes reach this screen
     * only while it is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (receiverRegistered) {
            unregisterReceiver(connectivityReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver instance is registered each time; the flag keeps this from adding one
        // when onCreate already did.
        if (!receiverRegistered) {
            connectivityReceiver = new ConnectivityReceiver();
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the actionReceiver registration made in onCreate.
        unregisterReceiver(actionReceiver);
    }

    // Closes the spinner's popup by invoking its hidden onDetachedFromWindow
    protected void detachSpinnerWindow(Spinner spinner) {
        try {
            // getDeclaredMethod looks only on Spinner itself. If the method is absent or access is
            // refused, the exception is printed and the popup stays open.
            Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
            method.setAccessible(true);
            method.invoke(spinner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 unchecks the switch and any other value checks it, matching how httpsEnable is read
     * elsewhere.
     */
    public void setHttpsSwitch(int httpsEnable) {
        if (httpsEnable == 0)
            httpsSwitch.setChecked(false);
        else
            httpsSwitch.setChecked(true);
    }

    public void setDirectoryPath(String directoryPath) {
        this.directoryPathTextView.setText(directoryPath);
    }

    /**
     * Builds 14 entries keyed 0 to 13; the TreeMap keeps them in key order, so each key is the
     * spinner position. The switch at the end maps tags to the same numbers, so a new language
     * needs both a new key and a new case.
     */
    public void setupLanguageSpinner() {
        Map<Integer, LanguageEntry> languages = new TreeMap<Integer, LanguageEntry>();
        languages.put(0, new LanguageEntry("ar", getResources().getString(R.string.arabic)));
        languages.put(1, new LanguageEntry("de_DE", getResources().getString(R.string.german)));
        languages.put(2, new LanguageEntry("el_GR", getResources().getString(R.string.greek)));
        languages.put(3, new LanguageEntry("en_GB", getResources().getString(R.string.english_gb)));
        languages.put(4, new LanguageEntry("en_US", getResources().getString(R.string.english_us)));
        languages.put(5, new LanguageEntry("es_ES", getResources().getString(R.string.spanish_es)));
        languages.put(6, new LanguageEntry("it_IT", getResources().getString(R.string.italian)));
        languages.put(7, new LanguageEntry("km_KH", getResources().getString(R.string.khmer)));
        languages.put(8, new LanguageEntry("ko_KR", getResources().getString(R.string.korean)));
        languages.put(9, new LanguageEntry("pl_PL", getResources().getString(R.string.polish)));
        languages.put(10, new LanguageEntry("pt_BR", getResources().getString(R.string.portuguese)));
        languages.put(11, new LanguageEntry("ru_RU", getResources().getString(R.string.russian)));
        languages.put(12, new LanguageEntry("tr_TR", getResources().getString(R.string.turkish)));
        languages.put(13, new LanguageEntry("zh_CN", getResources().getString(R.string.chinese)));

        try {
            LanguageAdapter languageAdapter = new LanguageAdapter(this, R.layout.language, languages);
            languageSpinner = findViewById(R.id.spinnerLanguage);
            languageSpinner.setAdapter(languageAdapter);
            languageSpinner.setSpinnerEventsListener(new CustomSpinnerWithClick.SpinnerEventsListener() {
                public void onSpinnerOpened(Spinner spin) {
                }

                // Reads the saved tag before overwriting it so the Arabic restart test can compare
                // old and new. languageTag already holds the code picked in LanguageAdapter. The
                // tag is stored, parsed into WiFileSettings.locale and applied, then every text is
                // rebuilt and both widgets are told to refresh in the new language.
                public void onSpinnerClosed(Spinner spin) {
                    String storedLanguage = WiFileSettings.store.getLanguage();
                    WiFileSettings.store.setLanguage(WiFileSettings.languageTag);
                    WiFileSettings.locale = WiFileSettings.parseLocale(WiFileSettings.languageTag);

                    WiFileSettings.applyLanguage(WiFileSettings.languageTag, getBaseContext());
                    setupLanguageSpinner();
                    setupThemeSpinner();
                    setupHomeMenuTexts();
                    setupSettingsTexts();
                    setupAboutTexts();

                    // Send an update to the 1x1 widget
                    final Intent widget1x1Intent = new Intent(getApplicationContext(), WiFileWidget1x1.class);
                    widget1x1Intent.setAction("com.tools.netgel.wifile.WIDGET_UPDATE");
                    widget1x1Intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                            AppWidgetManager.getInstance(getApplication())
                                    .getAppWidgetIds(new ComponentName(getApplication(), WiFileWidget1x1.class)));
                    sendBroadcast(widget1x1Intent);

                    // Send an update to the 4x1 widget
                    final Intent widget4x1Intent = new Intent(getApplicationContext(), WiFileWidget4x1.class);
                    widget4x1Intent.setAction("com.tools.netgel.wifile.WIDGET_UPDATE");
                    widget4x1Intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                            AppWidgetManager.getInstance(getApplication())
                                    .getAppWidgetIds(new ComponentName(getApplication(), WiFileWidget4x1.class)));
                    sendBroadcast(widget4x1Intent);

                    // Restart activity after language has changed to/from Arabic
                    if (!storedLanguage.equals(WiFileSettings.languageTag) &&
                            (WiFileSettings.languageTag.equals("ar") || storedLanguage.equals("ar"))) {
                        final Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                    }

                }
            });
            // Same pattern as the theme adapter: the constructor adds 14, clear drops to 0 and add
            // brings it back to 14.
            languageAdapter.clearLanguages();
            languageAdapter.addLanguages(languages);
            languageAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("MainActivity.languages", e.getMessage());
        }
        // Selects the row matching the current tag, for example "ko_KR" gives position 8. Any tag
        // not listed, including "de" without a country, falls back to position 3, "en_GB".
        switch (WiFileSettings.languageTag) {
            case "ar":
                languageSpinner.setSelection(0);
                break;
            case "de_DE":
                languageSpinner.setSelection(1);
                break;
            case "el_GR":
                languageSpinner.setSelection(2);
                break;
            case "en_GB":
                languageSpinner.setSelection(3);
                break;
            case "en_US":
                languageSpinner.setSelection(4);
                break;
            case "es_ES":
                languageSpinner.setSelection(5);
                break;
            case "it_IT":
                languageSpinner.setSelection(6);
                break;
            case "km_KH":
                languageSpinner.setSelection(7);
                break;
            case "ko_KR":
                languageSpinner.setSelection(8);
                break;
            case "pl_PL":
                languageSpinner.setSelection(9);
                break;
            case "pt_BR":
                languageSpinner.setSelection(10);
                break;
            case "ru_RU":
                languageSpinner.setSelection(11);
                break;
            case "tr_TR":
                languageSpinner.setSelection(12);
                break;
            case "zh_CN":
                languageSpinner.setSelection(13);
                break;
            default:
                languageSpinner.setSelection(3);
        }
    }

    public void setPortText(int port) {
        // setText fires the port TextWatcher, which stores this value again.
        this.portEditText.setText(String.valueOf(port));
    }

    /**
     * Pairs a locale tag such as "it_IT", which becomes WiFileSettings.languageTag when picked,
     * with its display name.
     */
    private class LanguageEntry {
        String languageCode;
        String languageName;

        LanguageEntry(String languageCode, String languageName) {
            super();
            this.languageCode = languageCode;
            this.languageName = languageName;
        }
    }

    /**
     * Pairs a color swatch drawable with its translated label for one theme row.
     */
    private class ThemeEntry {
        int drawableId;
        String labelText;

        ThemeEntry(int drawableId, String labelText) {
            super();
            this.drawableId = drawableId;
            this.labelText = labelText;
        }
    }

    /**
     * Holds the map entries as a list in the map's key order, so list index equals key; getItemId
     * returns 0 for every row.
     */
    private class LanguageAdapter extends BaseAdapter {

        private ArrayList<Map.Entry<Integer, LanguageEntry>> items;
        private int layoutResourceId;
        private Context context;

        LanguageAdapter(Context context, int layoutResourceId, Map<Integer, LanguageEntry> items) {
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.items = new ArrayList<Map.Entry<Integer, LanguageEntry>>();
            this.items.addAll(items.entrySet());
        }

        /**
         * Appends without removing anything, so calling it without clearLanguages first doubles
         * every entry.
         */
        public void addLanguages(Map<Integer, LanguageEntry> languages) {
            this.items.addAll(languages.entrySet());
        }

        void clearLanguages() {
            this.items.clear();
        }

        @Override
        public Map.Entry<Integer, LanguageEntry> getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Uses a view holder stored in the row's tag so recycled rows skip the findViewById calls.
         * A click listener is set on each bind so it refers to the entry now shown.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            LanguageViewHolder holder;


            if (row == null) {
                row = ((Activity) context).getLayoutInflater().inflate(this.layoutResourceId, parent, false);
                holder = new LanguageViewHolder();
                holder.nameText = row.findViewById(R.id.textViewLanguageName);
                holder.codeText = row.findViewById(R.id.textViewLanguageCode);
                holder.positionText = row.findViewById(R.id.textViewLanguagePosition);
                holder.rowLayout = row.findViewById(R.id.linearLayoutLanguage);
                row.setTag(holder);
            } else {
                holder = (LanguageViewHolder) row.getTag();
            }
            final Map.Entry<Integer, LanguageEntry> entry = getItem(position);
            holder.nameText.setText(entry.getValue().languageName);
            holder.codeText.setText(entry.getValue().languageCode);
            // Shows the row's index, which is the position the spinner selects for this entry.
            holder.positionText.setText(String.valueOf(position));
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only the in-memory tag changes here; it is persisted when onSpinnerClosed
                    // runs. A tap on the closed spinner's row opens the popup with performClick,
                    // and a tap on a popup row closes it through detachSpinnerWindow.
                    WiFileSettings.languageTag = entry.getValue().languageCode;
                    languageSpinner.setSelection(position);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!languageSpinner.isOpened()) {
                                languageSpinner.performClick();
                            } else {
                                detachSpinnerWindow(languageSpinner);
                            }
                        }
                    });
                }
            });
            return row;
        }

        class LanguageViewHolder {
            TextView nameText;
            TextView codeText;
            TextView positionText;
            LinearLayout rowLayout;

            LanguageViewHolder() {
            }
        }
    }

    /**
     * Works like LanguageAdapter, but keyed by Color, so list order follows Color's natural
     * ordering.
     */
    private class ThemeAdapter extends BaseAdapter {

        private ArrayList<Map.Entry<Color, ThemeEntry>> items;
        private int layoutResourceId;
        private Context context;

        ThemeAdapter(Context context, int layoutResourceId, Map<Color, ThemeEntry> items) {
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.items = new ArrayList<Map.Entry<Color, ThemeEntry>>();
            this.items.addAll(items.entrySet());
        }

        public void addThemes(Map<Color, ThemeEntry> themes) {
            this.items.addAll(themes.entrySet());
        }

        void clearThemes() {
            this.items.clear();
        }

        @Override
        public Map.Entry<Color, ThemeEntry> getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ThemeViewHolder holder;

            if (row == null) {
                row = ((Activity) context).getLayoutInflater().inflate(this.layoutResourceId, parent, false);
                holder = new ThemeViewHolder();
                holder.colorImage = row.findViewById(R.id.imageViewColor);
                holder.colorLabel = row.findViewById(R.id.textViewColor);
                holder.colorLayout = row.findViewById(R.id.linearLayoutTheme);
                row.setTag(holder);
            } else {
                holder = (ThemeViewHolder) row.getTag();
            }
            final Map.Entry<Color, ThemeEntry> entry = getItem(position);
            holder.colorImage.setImageResource(entry.getValue().drawableId);
            holder.colorLabel.setText(entry.getValue().labelText);
            holder.colorLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The position becomes the theme id, so the id depends on the TreeMap order in
                    // setupThemeSpinner. The spinner's onSpinnerClosed listener persists and
                    // applies it.
                    WiFileSettings.themeId = position;
                    themeSpinner.setSelection(position);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!themeSpinner.isOpened()) {
                                themeSpinner.performClick();
                            } else {
                                detachSpinnerWindow(themeSpinner);
                            }

                        }
                    });
                }
            });
            return row;
        }

        /**
         * Caches the swatch, label and row layout of one inflated row so rebinding skips lookups.
         */
        class ThemeViewHolder {
            ImageView colorImage;
            TextView colorLabel;
            LinearLayout colorLayout;

            ThemeViewHolder() {
            }
        }
    }
}
