/*
 * Renders one folder as an HTML page: a breadcrumb heading, a toolbar, a sortable table of entries
 * and a hidden Copy/Move target chooser. Data variables plus SCRIPT follow, and they run every
 * action in the browser. listJson serves that chooser: the script requests ?json=, reads the
 * Message field of the reply and parses it as the folder list. Both paths order entries through
 * sorted, which puts folders ahead of files in every sort, and both build links through url and
 * encode. render reads the roots, locale and accent colour from WiFileSettings on each call, so a
 * page reflects the settings current when it is rendered.
 */
package com.tools.netgel.wifile.html;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.Formatter;

import com.tools.netgel.wifile.R;
import com.tools.netgel.wifile.utils.WiFileSettings;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

import static com.tools.netgel.wifile.html.HtmlPageBuilder.esc;
import static com.tools.netgel.wifile.html.HtmlPageBuilder.js;

/**
 * The file browser: the entries of a folder with the actions on them, and the folder list of the
 * target chooser of Copy and Move.
 *
 * Every action is a GET on the folder's URL (its absolute path, ending with "/") with
 * internal=true|false and the parameters FileServer reads; uploads POST to /uploadStart/ and
 * /upload/ (see the script).
 */
public class FileBrowserPage {
    /**
     * The accepted sort values; element 0 is the fallback for unknown values and the fixed order
     * of listJson.
     */
    private static final String[] SORTS = {"nameasc", "namedesc", "sizeasc", "sizedesc", "dateasc", "datedesc"};

    // Characters that are special in a Java regex, escaped in the upload's uploadFilepathRoot
    // because FileServer splits uploadFilepath with it as a pattern.
    private static final String SCRIPT =
            "function $(i){return document.getElementById(i)}\n"
            + "function q(k,v){return '&'+k+'='+encodeURIComponent(v)}\n"
            + "function sel(){return [].slice.call(document.querySelectorAll('.item:checked'))}\n"
            + "function items(k,p){return sel().map(function(e){return q(k,(p||'')+e.value)}).join('')}\n"
            + "function need(one){var s=sel();if(one?s.length!=1:!s.length){alert(one?T.one:T.sel);return null}return s}\n"
            + "function done(r){r=(r||'').trim();if(r=='OK!')location.reload();else{$('progress').textContent='';alert(r=='SDCardPermissions'?T.sd:T.err)}}\n"
            + "function send(s){var x=new XMLHttpRequest();x.onload=function(){done(x.responseText)};x.onerror=function(){done('')};"
            + "x.open('GET',B+'?internal='+IN+s);x.send()}\n"
            + "function selectAll(c){document.querySelectorAll('.item').forEach(function(e){e.checked=c})}\n"
            + "function newFolder(){var n=prompt(T.name,'');if(n)send(q('newfoldername',n)+q('fromsdcard',!IN))}\n"
            + "function rename(){var s=need(1);if(!s)return;var o=s[0].value,d=s[0].dataset.dir,n=prompt(T.name,o);"
            + "if(n&&n!=o)send(q(d?'oldfoldername':'oldfilename',o)+q(d?'newfoldername':'newfilename',n)+q('fromsdcard',!IN))}\n"
            + "function remove(){if(need()&&confirm(T.del))send(items('itemstodelete')+q('fromsdcard',!IN))}\n"
            + "function download(){if(need())location.href=B+'?internal='+IN+items('itemstodownload','/')}\n"
            // target chooser of Copy and Move: cur is the folder shown, root the storage it is on
            + "var mode,cur,root;\n"
            + "function choose(m){if(!need())return;mode=m;$('chooser').style.display='flex';go(RI,'internal')}\n"
            + "function go(p,k){var x=new XMLHttpRequest();x.onload=function(){var l;"
            + "try{l=JSON.parse(JSON.parse(x.responseText).Message)}catch(e){return alert(T.err)}"
            + "if(k)root=p;cur=p;$('target').textContent=p;var u=$('folders');u.innerHTML='';"
            + "if(p!=root)entry(u,'..',p.substring(0,p.lastIndexOf('/'))||'/');"
            + "l.forEach(function(f){entry(u,f.name,f.path)})};"
            + "x.open('GET',B+'?internal=true&json='+encodeURIComponent(k||p));x.send()}\n"
            + "function entry(u,n,p){var li=document.createElement('li');li.textContent=n;li.onclick=function(){go(p)};u.appendChild(li)}\n"
            + "function closeChooser(){$('chooser').style.display='none'}\n"
            + "function confirmTarget(){if(sel().some(function(e){var s=DIR+'/'+e.value;return cur==s||cur.indexOf(s+'/')==0}))return alert(T.self);"
            + "closeChooser();if(mode=='move'&&cur==(DIR||'/'))return;var sd=RE!=null&&cur.indexOf(RE)==0;"
            + "send(items(mode=='move'?'itemstomove':'itemstocopy')+q('targetlocation',cur)+(mode=='move'?q('fromsdcard',!IN):'')+q('tosdcard',sd))}\n"
            // uploads, one request after another; the fields go as UTF-8 multipart (FileServer
            // reads a multipart field as US-ASCII unless the request names its charset)
            + "function post(u,f,file){return new Promise(function(ok){var b='wifile'+Math.random().toString(36).slice(2),p=[],k,"
            + "x=new XMLHttpRequest();for(k in f)p.push('--'+b+'\\r\\nContent-Disposition: form-data; name=\"'+k+'\"\\r\\n\\r\\n'+f[k]+'\\r\\n');"
            + "if(file)p.push('--'+b+'\\r\\nContent-Disposition: form-data; name=\"uploadFile\"; filename=\"blob\"\\r\\n"
            + "Content-Type: application/octet-stream\\r\\n\\r\\n',file,'\\r\\n');p.push('--'+b+'--\\r\\n');"
            + "x.onload=function(){ok(x.responseText.trim())};x.onerror=function(){ok('')};x.open('POST',u+'?internal='+IN);"
            + "x.setRequestHeader('Content-Type','multipart/form-data; charset=UTF-8; boundary='+b);x.send(new Blob(p))})}\n"
            + "async function upload(fs,folder){if(!fs.length)return;var top=DIR+'/',pattern=top.replace(/[\\\\^$|?*+()[\\]{}]/g,'\\\\$&'),r='OK!',i,f,rel;\n"
            + "if(folder)r=await post('/uploadStart/',{uploadFilename:fs[0].webkitRelativePath.split('/')[0],uploadFilepathRoot:top,uploadIsDirectory:true});\n"
            + "for(i=0;i<fs.length&&r=='OK!';i++){f=fs[i];rel=folder?f.webkitRelativePath:f.name;$('progress').textContent=T.up+' '+(i+1)+'/'+fs.length+': '+rel;\n"
            + "if(!folder)r=await post('/uploadStart/',{uploadFilename:f.name,uploadFilepathRoot:top,uploadIsDirectory:false});\n"
            + "if(r=='OK!')r=await post('/upload/',{uploadFilename:f.name,uploadFilepath:top+rel.substring(0,rel.lastIndexOf('/')+1),"
            + "uploadFilepathRoot:pattern,uploadIsDirectory:false},f)}\n"
            + "done(r)}\n";

    public String render(String path, Context context, boolean internal, String sort) {
        Resources r = context.getResources();
        // Arrays.asList(...).contains(null) is false, so a null sort also falls back to "nameasc";
        // the startsWith and endsWith calls below never see null.
        if (!Arrays.asList(SORTS).contains(sort)) {
            sort = SORTS[0];
        }
        File folder = new File(path);
        String folderPath = folder.getPath();
        // java.io.File drops a trailing slash from every path but "/", so only the root reaches
        // this branch and becomes ""; base is then "/" and DIR is "", which the script reads as
        // DIR||'/'.
        String dir = folderPath.endsWith("/") ? folderPath.substring(0, folderPath.length() - 1) : folderPath;
        // For example, dir "/sdcard/My Files" gives base "/sdcard/My%20Files/", the URL every
        // script GET is sent to.
        String base = url(dir) + "/";
        String query = "?internal=" + internal;
        // The SD card root is null when externalStoragePath is, and the heading then shows the
        // plain path.
        String root = internal ? internalRoot() : WiFileSettings.externalStoragePath;
        String title = r.getString(internal ? R.string.internal_memory : R.string.sd_card);

        StringBuilder content = new StringBuilder("<h1>");
        // The added "/" keeps a sibling such as "/data0" from matching root "/data"; paths outside
        // the root get an escaped, unlinked heading.
        if (root != null && (dir.equals(root) || dir.startsWith(root + "/"))) {
            content.append(link(root, title, internal));
            String p = root;
            // With root "/sdcard" and dir "/sdcard/a/b", the remainder "/a/b" splits into "", "a"
            // and "b"; the empty piece is skipped, giving links to /sdcard/a and /sdcard/a/b.
            for (String segment : dir.substring(root.length()).split("/")) {
                if (!segment.isEmpty()) {
                    p += "/" + segment;
                    content.append(" / ").append(link(p, segment, internal));
                }
            }
        } else {
            content.append(esc(folderPath));
        }
        // The onclick code is a constant inserted raw and only the labels are escaped; the two
        // hidden file inputs are opened by the upload buttons and pass their files to upload.
        content.append("</h1><div class=\"toolbar\">")
                .append(button("newFolder()", r.getString(R.string.web_new_folder)))
                .append(button("rename()", r.getString(R.string.web_rename)))
                .append(button("remove()", r.getString(R.string.web_delete)))
                .append(button("choose('copy')", r.getString(R.string.web_copy)))
                .append(button("choose('move')", r.getString(R.string.web_move)))
                .append(button("download()", r.getString(R.string.web_download)))
                .append(button("$('files').click()", r.getString(R.string.web_upload_files)))
                .append(button("$('folder').click()", r.getString(R.string.web_upload_folder)))
                .append("<input type=\"file\" id=\"files\" multiple style=\"display:none\" onchange=\"upload(this.files,false)\">")
                .append("<input type=\"file\" id=\"folder\" webkitdirectory multiple style=\"display:none\" onchange=\"upload(this.files,true)\">")
                .append("<span id=\"progress\"></span></div>")
                .append("<table class=\"list\"><tr><th><input type=\"checkbox\" onclick=\"selectAll(this.checked)\"></th>")
                .append(heading(base + query, "name", sort, r.getString(R.string.web_name)))
                .append(heading(base + query, "size", sort, r.getString(R.string.web_size)))
                .append(heading(base + query, "date", sort, r.getString(R.string.web_modified)))
                .append("</tr>");

        // Medium date with short time, formatted in the app's locale rather than the device
        // default.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, WiFileSettings.locale);
        // An unreadable folder yields null from listFiles, which sorted turns into an empty table.
        for (File file : sorted(folder.listFiles(), sort)) {
            String name = file.getName();
            boolean isFolder = file.isDirectory();
            // The checkbox value is the bare name, and the script prefixes it as needed; data-dir
            // tells rename to send the folder parameters instead of the file ones.
            content.append("<tr><td><input type=\"checkbox\" class=\"item\" value=\"").append(esc(name)).append('"')
                    .append(isFolder ? " data-dir=\"1\"" : "").append("></td><td>")
                    .append(isFolder ? link(file.getPath(), "&#128193; ", name, internal)
                            : "<a href=\"" + base + query + "&itemstodownload=" + encode("/" + name) + "\">&#128196; " + esc(name) + "</a>")
                    .append("</td><td class=\"nowrap\">").append(isFolder ? "" : esc(Formatter.formatFileSize(context, file.length())))
                    .append("</td><td class=\"nowrap\">").append(esc(dateFormat.format(new Date(file.lastModified()))))
                    .append("</td></tr>");
        }
        // The chooser stays hidden through its CSS until choose() switches it to flex; the SD
        // button is left out when there is no external path.
        content.append("</table>")
                .append("<div id=\"chooser\" class=\"chooser\"><div class=\"box\"><h2>").append(esc(r.getString(R.string.web_choose_target))).append("</h2>")
                .append(button("go(RI,'internal')", r.getString(R.string.internal_memory)))
                .append(WiFileSettings.externalStoragePath != null ? button("go(RE,'external')", r.getString(R.string.sd_card)) : "")
                .append("<div id=\"target\" class=\"target\"></div><ul id=\"folders\"></ul>")
                .append(button("confirmTarget()", r.getString(R.string.web_ok)))
                .append(button("closeChooser()", r.getString(R.string.web_cancel)))
                .append("</div></div>");

        // Globals read by SCRIPT: B is the GET target, DIR the folder without a trailing slash, IN
        // the storage flag, RI and RE the roots, and T the messages. RE is the bare literal null
        // without an SD card, which confirmTarget tests before sending tosdcard. Every string goes
        // through js, so resource text cannot end the literal or the script element.
        String data = "var B=" + js(base) + ",DIR=" + js(dir) + ",IN=" + internal + ",RI=" + js(internalRoot())
                + ",RE=" + js(WiFileSettings.externalStoragePath) + ",T={sd:" + js(r.getString(R.string.web_sd_permission))
                + ",err:" + js(r.getString(R.string.web_error)) + ",sel:" + js(r.getString(R.string.web_select_items))
                + ",one:" + js(r.getString(R.string.web_select_one)) + ",del:" + js(r.getString(R.string.web_delete_confirm))
                + ",name:" + js(r.getString(R.string.web_name)) + ",self:" + js(r.getString(R.string.web_into_itself))
                + ",up:" + js(r.getString(R.string.web_uploading)) + "};\n";
        // The accent is written after "#", so ColorPalette.accent must hold only the hex digits.
        String accent = WiFileSettings.ColorPalette.accent;
        String style = "h1 a{color:#" + accent + "}.nowrap{white-space:nowrap}.list th a{color:#555}\n"
                + ".list td:first-child,.list th:first-child{width:24px}#progress{font-size:13px;color:#" + accent + "}\n"
                + ".chooser{position:fixed;left:0;top:0;right:0;bottom:0;background:rgba(0,0,0,.4);display:none;align-items:center;justify-content:center}\n"
                + ".box{background:#fff;padding:16px 20px;width:440px;border-top:4px solid #" + accent + "}.box h2{font-size:16px;font-weight:normal}\n"
                + ".target{font-size:12px;color:#777;margin:8px 0;word-break:break-all}\n"
                + ".box ul{list-style:none;padding:0;margin:0 0 10px;height:260px;overflow:auto;border:1px solid #ddd}\n"
                + ".box li{padding:5px 8px;font-size:13px;cursor:pointer}.box li:hover{background:#eee;color:#" + accent + "}\n";
        // The menu marks the internal-memory entry or the SD-card entry, whichever this page
        // shows.
        return HtmlPageBuilder.page(context, title, style, data + SCRIPT,
                NavigationMenu.buildNavigationMenu(context, internal, !internal, false, false, false), content.toString());
    }

    /**
     * The sub-folders of folder as a JSON array of {"name":..,"path":..}, itself escaped as the
     * inside of a JSON string, so that FileServer can put it between the quotes of
     * {"Message":"..."}. Both levels are pure ASCII: other characters are unicode escapes.
     */
    public String listJson(File folder) {
        StringBuilder json = new StringBuilder("[");
        // The FileFilter keeps only directories; null from an unreadable folder becomes an empty
        // array, so the result is "[]".
        for (File sub : sorted(folder.listFiles(File::isDirectory), SORTS[0])) {
            // A comma goes before every object but the first, since a length above 1 means
            // something already follows the "[".
            json.append(json.length() > 1 ? "," : "").append("{\"name\":").append(js(sub.getName()))
                    .append(",\"path\":").append(js(sub.getPath())).append('}');
        }
        // The whole array is escaped once more: [{"name":"a"...}] becomes [{\"name\":\"a\"...}],
        // and the script decodes it with two JSON.parse calls.
        return HtmlPageBuilder.jsonText(json.append(']').toString());
    }

    /** Folders first, then by name, size or date as sort says; an empty array for null. */
    private static File[] sorted(File[] files, String sort) {
        // Null comes from listFiles on an unreadable folder; the callers loop over the result
        // without a null check.
        if (files == null) {
            return new File[0];
        }
        // The sign multiplies only the result after the folder test, so "namedesc" reverses names
        // while folders stay on top.
        final int order = sort.endsWith("desc") ? -1 : 1;
        final boolean bySize = sort.startsWith("size");
        final boolean byDate = sort.startsWith("date");
        Arrays.sort(files, (a, b) -> {
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            // Folders are compared only with folders at this point, both as size 0, so a size sort
            // orders folders by name.
            int c = bySize ? Long.compare(a.isDirectory() ? 0 : a.length(), b.isDirectory() ? 0 : b.length())
                    : byDate ? Long.compare(a.lastModified(), b.lastModified()) : 0;
            if (c == 0) {
                // Equal keys fall back to the case-insensitive name and then the exact name,
                // giving "A" and "a" a fixed order; order also flips these tie-breaks.
                c = a.getName().compareToIgnoreCase(b.getName());
            }
            return order * (c != 0 ? c : a.getName().compareTo(b.getName()));
        });
        // The array is sorted in place and the same array is returned.
        return files;
    }

    /** A column heading that sorts by field, ascending unless it already does. */
    private static String heading(String url, String field, String sort, String label) {
        // With sort "nameasc", the name heading gets ▲ and links to "namedesc", while size links
        // to "sizeasc" with no mark.
        boolean asc = sort.equals(field + "asc");
        String mark = asc ? " &#9650;" : sort.equals(field + "desc") ? " &#9660;" : "";
        return "<th><a href=\"" + url + "&itemssorted=" + field + (asc ? "desc" : "asc") + "\">" + esc(label) + mark + "</a></th>";
    }

    private static String button(String onclick, String label) {
        // onclick is inserted unescaped inside double quotes, so callers pass code that uses only
        // single quotes.
        return "<button onclick=\"" + onclick + "\">" + esc(label) + "</button>";
    }

    private static String link(String folderPath, String name, boolean internal) {
        return link(folderPath, "", name, internal);
    }

    /** A link to the folder's page: its path, then /?internal=. */
    private static String link(String folderPath, String icon, String name, boolean internal) {
        // icon is raw HTML (an entity) and name is escaped, so a folder named "<b>" shows as text.
        return "<a href=\"" + url(folderPath) + "/?internal=" + internal + "\">" + icon + esc(name) + "</a>";
    }

    /** The first folder the internal memory shows, as FileServer chooses it. */
    private static String internalRoot() {
        String storage = WiFileSettings.storagePath;
        // A non-empty storagePath, the directory chosen in the app, wins over internalStoragePath.
        return storage != null && !storage.isEmpty() ? storage : WiFileSettings.internalStoragePath;
    }

    /** An absolute path as a URL path: each segment percent-encoded, the slashes kept. */
    private static String url(String path) {
        // The limit -1 keeps empty pieces, so "/a b/c" splits into "", "a b" and "c" and rejoins
        // as "/a%20b/c", keeping the leading and any trailing slash.
        String[] segments = path.split("/", -1);
        StringBuilder url = new StringBuilder();
        for (int i = 0; i < segments.length; i++) {
            url.append(i > 0 ? "/" : "").append(encode(segments[i]));
        }
        return url.toString();
    }

    private static String encode(String s) {
        try {
            // URLEncoder writes a space as "+", which in a URL path means a literal plus; a real
            // "+" was already encoded as "%2B", so only spaces change.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this exception is not expected; it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
