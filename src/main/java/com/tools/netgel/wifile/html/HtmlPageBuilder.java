/*
 * Builds the settings page and holds the helpers every other page builder uses. page wraps a
 * content fragment into a full HTML document with shared CSS coloured by the theme accent. esc
 * escapes text for HTML, and js and jsonText turn strings into ASCII-only JSON or JavaScript
 * string literals. render preselects the current language, theme, port and HTTPS state from
 * WiFileSettings. Each control sends a single /settings parameter as soon as it changes.
 */
package com.tools.netgel.wifile.html;

import android.content.Context;
import android.content.res.Resources;

import com.tools.netgel.wifile.R;
import com.tools.netgel.wifile.utils.WiFileSettings;
import com.tools.netgel.wifile.utils.color.Color;


/**
 * The settings page, and the frame and escaping shared by all pages but the login.
 */
public class HtmlPageBuilder {
    /** Language codes and names, as in MainActivity.setupLanguageSpinner. */
    private static final String[] LANGUAGE_CODES = {"ar", "de_DE", "el_GR", "en_GB", "en_US", "es_ES",
            "it_IT", "km_KH", "ko_KR", "pl_PL", "pt_BR", "ru_RU", "tr_TR", "zh_CN"};
    /**
     * Parallel to LANGUAGE_CODES by index, with 14 entries each; render looks names up by the
     * codes' index, so both arrays must keep the same length and order.
     */
    private static final int[] LANGUAGE_NAMES = {R.string.arabic, R.string.german, R.string.greek,
            R.string.english_gb, R.string.english_us, R.string.spanish_es, R.string.italian, R.string.khmer,
            R.string.korean, R.string.polish, R.string.portuguese, R.string.russian, R.string.turkish,
            R.string.chinese};

    /** The settings page; every control sends /settings?language=|theme=|port=|https= at once. */
    public String render(Context context) {
        Resources r = context.getResources();
        StringBuilder language = new StringBuilder();
        for (int i = 0; i < LANGUAGE_CODES.length; i++) {
            // An option is preselected only when its code equals languageTag exactly, so a tag
            // such as "en" matches none of them.
            language.append(option(LANGUAGE_CODES[i], r.getString(LANGUAGE_NAMES[i]), LANGUAGE_CODES[i].equals(WiFileSettings.languageTag)));
        }
        StringBuilder theme = new StringBuilder();
        // Both the option value and the selection test use the ordinal, so reordering Color
        // changes which theme a number means.
        for (Color color : Color.values()) {
            theme.append(option(String.valueOf(color.ordinal()), r.getString(themeName(color)),
                    WiFileSettings.themeId == color.ordinal()));
        }
        // Only the value 1 shows On; any other value preselects Off.
        boolean https = WiFileSettings.httpsEnable == 1;
        // The "moved" paragraph starts hidden and is shown by the onload script when the new
        // address differs.
        String content = "<h1>" + esc(r.getString(R.string.settings)) + "</h1><table class=\"list\">"
                + row(r.getString(R.string.language), "<select id=\"language\" onchange=\"set('language',this.value)\">" + language + "</select>")
                + row(r.getString(R.string.theme), "<select id=\"theme\" onchange=\"set('theme',this.value)\">" + theme + "</select>")
                + row(r.getString(R.string.port), "<input id=\"port\" type=\"number\" min=\"1\" max=\"65535\" value=\""
                        + WiFileSettings.port + "\" onchange=\"set('port',this.value)\">")
                + row(r.getString(R.string.https_enable), "<select id=\"https\" onchange=\"set('https',this.value)\">"
                        + option("1", r.getString(R.string.web_on), https) + option("0", r.getString(R.string.web_off), !https) + "</select>")
                + "</table><p id=\"moved\" style=\"display:none\">" + esc(r.getString(R.string.web_new_address)) + " <a id=\"address\"></a></p>";
        // After a port or HTTPS change the server restarts elsewhere: offer its new address.
        String script = "function set(k,v){if(k!='port'||(v>=1&&v<=65535&&v%1==0))location.href='/settings?'+k+'='+encodeURIComponent(v);}\n"
                + "window.onload=function(){var p=" + (https ? "'https:'" : "'http:'") + ",n='" + WiFileSettings.port + "',"
                + "c=location.port||(location.protocol=='https:'?'443':'80');"
                + "if(p!=location.protocol||n!=c){var a=document.getElementById('address');a.href=a.textContent=p+'//'+location.hostname+':'+n+'/settings';"
                + "document.getElementById('moved').style.display='block';}};";
        return page(context, r.getString(R.string.settings), "", script,
                NavigationMenu.buildNavigationMenu(context, false, false, false, true, false), content);
    }

    private static int themeName(Color color) {
        // Blue and any other constant not listed here take the blue label.
        switch (color) {
            case Yellow: return R.string.yellow;
            case Orange: return R.string.orange;
            case Red: return R.string.red;
            case Green: return R.string.green;
            default: return R.string.blue;
        }
    }

    private static String option(String value, String label, boolean selected) {
        // Both the value and the label are escaped, so a quote cannot end the attribute.
        return "<option value=\"" + esc(value) + "\"" + (selected ? " selected" : "") + ">" + esc(label) + "</option>";
    }

    /** A table row: escaped label, value as given (HTML). */
    static String row(String label, String html) {
        // html goes in unescaped, so callers escape any text inside it, as StatusPageBuilder does.
        return "<tr><th>" + esc(label) + "</th><td>" + html + "</td></tr>";
    }

    /** The whole page: head (title, favicon, style, script), menu, then content inside div.main. */
    static String page(Context context, String title, String style, String script, String menu, String content) {
        String accent = WiFileSettings.ColorPalette.accent;
        // In the inline SVG favicon, "#" is written as %23, because a raw "#" would start the
        // fragment of the data URL. The caller's style comes after the shared rules, so its rules
        // win at equal specificity. An empty script leaves out the script element entirely.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(context.getResources().getString(R.string.app_name) + " - " + title) + "</title>"
                + "<link rel=\"icon\" href=\"data:image/svg+xml,%3Csvg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 16 16'%3E"
                + "%3Crect width='16' height='16' rx='3' fill='%23" + accent + "'/%3E%3C/svg%3E\">"
                + "<style>" + NavigationMenu.getStylesheet() + "\n"
                + "body{margin:0;font-family:\"Open Sans\",sans-serif;background:#f7f5f7;color:#333}\n"
                + ".main{padding:16px 28px}\n"
                + "h1{font-size:20px;font-weight:normal;border-bottom:2px solid #" + accent + ";padding-bottom:6px}\n"
                + "a{color:#333;text-decoration:none}a:hover,a.accent{color:#" + accent + "}\n"
                + "button,select,input{font:inherit;font-size:13px}\n"
                + "button{background:#fff;border:1px solid #" + accent + ";border-radius:3px;padding:5px 12px;margin:0 4px 6px 0;cursor:pointer}\n"
                + "button:hover{background:#" + accent + ";color:#fff}\n"
                + ".list{width:100%;border-collapse:collapse;background:#fff}\n"
                + ".list th,.list td{padding:6px 10px;border-bottom:1px solid #e5e5e5;text-align:left;font-size:13px}\n"
                + ".list tr:hover td{background:#f2f2f2}\n"
                + style + "</style>"
                + (script.isEmpty() ? "" : "<script>" + script + "</script>")
                + "</head><body>" + menu + "<div class=\"main\">" + content + "</div></body></html>";
    }

    /** Text for HTML content and attribute values. */
    static String esc(String s) {
        // s must not be null, since its length is read first. Both kinds of quote are escaped, so
        // the result fits in either attribute style; for example, a<b & "c" becomes a&lt;b &amp;
        // &quot;c&quot;.
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&#39;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    /** A JSON/JavaScript string literal, or null; safe inside a script element. */
    static String js(String s) {
        // Null becomes the unquoted JavaScript literal null, which RE depends on when there is no
        // SD card.
        return s == null ? "null" : "\"" + jsonText(s) + "\"";
    }

    /** The inside of a JSON string literal: pure ASCII, every non-ASCII or special character as a unicode escape. */
    static String jsonText(String s) {
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (char c : s.toCharArray()) {
            // Quote and backslash get a backslash escape, so he said "x" becomes he said \"x\".
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e || c == '<' || c == '>' || c == '&' || c == '\'') {
                b.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }
}
