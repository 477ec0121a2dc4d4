/*
 * Drives the two home-screen widget providers under Robolectric: each test places a widget through
 * the shadow widget manager, clicks its image view, lets queued work run with TestHost.idle, and
 * reads the views back. Service starts and stops are checked through the application's shadow,
 * which queues the intents of started and stopped services. setUp resets TestHost and keeps the
 * port it returns, which the 4x1 widget is expected to show. The tests call TestHost.running and
 * TestHost.wifi before the update or tap that should reflect them. Host is registered in @Config
 * so updates sent by provider name reach the placed widget ids.
 */
package com.tools.netgel.wifile;

import static com.tools.netgel.wifile.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.tools.netgel.wifile.services.WiFileService;
import com.tools.netgel.wifile.widgets.WiFileWidget1x1;
import com.tools.netgel.wifile.widgets.WiFileWidget4x1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** The home-screen widgets, placed through the widget host and tapped on their image. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.Host.class)
public class WidgetsTest {
    /** Robolectric's widget host drops updates by provider name; a launcher shows them on each widget. */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards to the id-based overload with every id currently placed for that provider,
            // so an update by ComponentName changes the views that getViewFor returns.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager host;
    private int port;

    @Before
    public void setUp() throws Exception {
        // The returned port is the one the 4x1 widget's address text must end with.
        port = TestHost.reset();
        // createWidget and getViewFor both go through this shadow, which is a Host because of the
        // @Config shadows entry.
        host = shadowOf(AppWidgetManager.getInstance(app));
    }

    /** Taps the widget's image and gives back the widget's views afterwards. */
    private View tap(int id) {
        // Clicks the image of the currently rendered views; idle lets the work the click queues
        // finish before the views are read again.
        host.getViewFor(id).findViewById(R.id.appwidget_image).performClick();
        TestHost.idle();
        return host.getViewFor(id);
    }

    /** The system's update of the placed widget, delivered to its provider alone. */
    private View update(int id, AppWidgetProvider provider) {
        // Only the given id is put in EXTRA_APPWIDGET_IDS, and the intent goes straight to this
        // provider's onReceive, so no other provider sees it.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        // Without this idle the provider's queued work may not have run, and getViewFor would
        // still return the previous views.
        TestHost.idle();
        return host.getViewFor(id);
    }

    private int image(View widget) {
        // Compares drawables by the resource id they were created from, so the assertions can use
        // ids such as R.drawable.on_red.
        return shadowOf(((ImageView) widget.findViewById(R.id.appwidget_image)).getDrawable()).getCreatedFromResId();
    }

    private String service(boolean started) throws Exception {
        // Each call takes one queued start or stop intent through TestHost.await and returns its
        // component's class name, so it is called once per expected start or stop.
        return await(() -> started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService())
                .getComponent().getClassName();
    }

    @Test
    public void widget1x1TapStartsAndStopsTheServer() throws Exception {
        int id = host.createWidget(WiFileWidget1x1.class, R.layout.wifile_widget_1x1);
        assertEquals(R.drawable.off_red, image(host.getViewFor(id)));
        assertEquals(R.drawable.on_red, image(tap(id)));
        assertEquals(WiFileService.class.getName(), service(true));
        // Marks the server as running before the update, so the on image comes from that state and
        // not from the preceding tap.
        TestHost.running(true);
        assertEquals(R.drawable.on_red, image(update(id, new WiFileWidget1x1())));
        assertEquals(R.drawable.off_red, image(tap(id)));
        assertEquals(WiFileService.class.getName(), service(false));
    }

    @Test
    public void widget4x1ShowsTheAddressAndNetworkLoss() throws Exception {
        int id = host.createWidget(WiFileWidget4x1.class, R.layout.wifile_widget_4x1);
        assertEquals(R.drawable.off_red, image(host.getViewFor(id)));
        View widget = tap(id);
        assertEquals("http://127.0.0.1:" + port, ((TextView) widget.findViewById(R.id.appwidget_text_down)).getText());
        // Only takes the start queued by the tap; its class is already checked in the 1x1 test.
        service(true);
        TestHost.running(true);
        widget = update(id, new WiFileWidget4x1());
        assertEquals(R.drawable.on_red, image(widget));
        assertEquals("http://127.0.0.1:" + port, ((TextView) widget.findViewById(R.id.appwidget_text_down)).getText());
        // With no Wi-Fi, the next tap shows network_down and a no_connection toast.
        TestHost.wifi(null);
        assertEquals(R.drawable.network_down, image(tap(id)));
        assertEquals(app.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
    }
}
