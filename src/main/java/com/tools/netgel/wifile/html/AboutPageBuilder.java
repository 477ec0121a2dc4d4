/*
 * Builds the about page from string resources, the fixed version, a build date formatted from
 * BUILD_TIME and a mailto link. The result is wrapped by HtmlPageBuilder.page, with the navigation
 * menu marking the about entry.
 */
package com.tools.netgel.wifile.html;

import android.content.Context;
import android.content.res.Resources;

import com.tools.netgel.wifile.R;
import com.tools.netgel.wifile.utils.WiFileSettings;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.tools.netgel.wifile.html.HtmlPageBuilder.esc;

/**
 * The about page: name, version and build date as the app shows them, and the contact mail.
 */
public class AboutPageBuilder {
    private static final String VERSION = "3.1.0.0";
    /** Build time in milliseconds since the epoch, as in MainActivity.setupAboutTexts. */
    private static final long BUILD_TIME = 1615852235669L;
    private static final String MAIL = "support@mail.example";

    public String buildPage(Context context) {
        Resources r = context.getResources();
        // Day, full month name and year, with the month named in WiFileSettings.locale rather than
        // the device default.
        String build = new SimpleDateFormat("d MMMM y", WiFileSettings.locale).format(new Date(BUILD_TIME));
        // Each resource string and the joined version and build lines pass through esc; the mail
        // constant is inserted as written.
        String content = "<h1>" + esc(r.getString(R.string.about)) + "</h1>"
                + "<h2>" + esc(r.getString(R.string.app_name)) + "</h2>"
                + "<p>" + esc(r.getString(R.string.version) + " " + VERSION) + "</p>"
                + "<p>" + esc(r.getString(R.string.build) + " " + build) + "</p>"
                + "<h2>" + esc(r.getString(R.string.mail)) + "</h2>"
                + "<p>" + esc(r.getString(R.string.mail_details)) + "</p>"
                + "<p><a class=\"accent\" href=\"mailto:" + MAIL + "\">" + MAIL + "</a></p>";
        // Only the fifth menu flag is true, marking the about entry; the empty argument means the
        // page gets no script element.
        return HtmlPageBuilder.page(context, r.getString(R.string.about), "h2{font-size:16px;margin:22px 0 6px}p{font-size:13px;margin:4px 0}", "",
                NavigationMenu.buildNavigationMenu(context, false, false, false, false, true), content);
    }
}
