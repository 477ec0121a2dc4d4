/*
 * Builds the device page: a table with the model and Android release, then a block for each known
 * storage path. Each block shows total size with a usage bar and free space. The result is wrapped
 * by HtmlPageBuilder.page with the device entry marked and extra CSS for the headings and the bar.
 */
package com.tools.netgel.wifile.html;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.format.Formatter;

import com.tools.netgel.wifile.R;
import com.tools.netgel.wifile.utils.WiFileSettings;

import java.io.File;

import static com.tools.netgel.wifile.html.HtmlPageBuilder.esc;
import static com.tools.netgel.wifile.html.HtmlPageBuilder.row;

/**
 * The device page: model, Android version and the space of the internal memory and the SD card.
 */
public class StatusPageBuilder {

    public String render(Context context) {
        Resources r = context.getResources();
        StringBuilder content = new StringBuilder("<h1>").append(esc(r.getString(R.string.device))).append("</h1><table class=\"list\">")
                .append(row(r.getString(R.string.web_model), esc(String.valueOf(Build.MODEL))))
                .append(row(r.getString(R.string.web_android_version), esc(String.valueOf(Build.VERSION.RELEASE))));
        storage(content, context, R.string.internal_memory, WiFileSettings.internalStoragePath);
        // The SD card block is left out when externalStoragePath is null.
        storage(content, context, R.string.sd_card, WiFileSettings.externalStoragePath);
        content.append("</table>");
        // The accent goes after "#", as on the other pages; the inner div's width, set per volume,
        // draws the used share.
        String style = ".list th.storage{padding-top:18px;color:#" + WiFileSettings.ColorPalette.accent + "}\n"
                + ".bar{width:200px;height:6px;background:#e5e5e5}.bar div{height:6px;background:#" + WiFileSettings.ColorPalette.accent + "}\n";
        return HtmlPageBuilder.page(context, r.getString(R.string.device), style, "",
                NavigationMenu.buildNavigationMenu(context, false, false, true, false, false), content.toString());
    }

    /** A heading row for the volume, then its total and free space; nothing when path is null. */
    private static void storage(StringBuilder content, Context context, int name, String path) {
        // A null path adds no rows.
        if (path == null) {
            return;
        }
        File volume = new File(path);
        // java.io.File returns 0 for both sizes when the path does not name a partition, and the
        // row then shows 0 space.
        long total = volume.getTotalSpace();
        long free = volume.getFreeSpace();
        // The zero test avoids dividing by zero; the product is taken first and rounded down, so
        // 64 GB total with 16 GB free gives 48*100/64 = 75, and 2 of 3 used gives 66.
        long usedPercent = total > 0 ? (total - free) * 100 / total : 0;
        Resources r = context.getResources();
        // name is a string resource id used as the section heading; both sizes are escaped before
        // row inserts them as HTML.
        content.append("<tr><th class=\"storage\" colspan=\"2\">").append(esc(r.getString(name))).append("</th></tr>")
                .append(row(r.getString(R.string.web_total), esc(Formatter.formatFileSize(context, total))
                        + "<div class=\"bar\"><div style=\"width:" + usedPercent + "%\"></div></div>"))
                .append(row(r.getString(R.string.web_free), esc(Formatter.formatFileSize(context, free))));
    }
}
