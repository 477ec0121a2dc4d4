/*
 * Exercises FileServer through ServerHelper's open, get, act, query, write and read helpers
 * against a root folder, checking both the answers and the files left on disk. Multipart bodies
 * are built by hand in post, and upload reproduces the two-step uploadStart and upload sequence
 * the server needs. The password tests either go over HTTP, where every request comes from the
 * same client, or call serve directly with a proxy session carrying a chosen remote-addr. The SD
 * card tests point WiFileSettings.externalStoragePath at a sibling folder of root; for the granted
 * case they register SdCard as the external storage documents provider and persist a tree
 * permission on it.
 */
package com.tools.netgel.wifile.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import com.tools.netgel.wifile.MainActivity;
import com.tools.netgel.wifile.server.Response;
import com.tools.netgel.wifile.server.session.HttpSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import fi.iki.elonen.NanoHTTPD;

/** The browser's requests to FileServer and the rules behind them. */
@RunWith(RobolectricTestRunner.class)
public class FileServerTest extends ServerHelper {
    /**
     * The password input's name attribute; a page that contains it is the login form, sent instead
     * of the requested page while the client is not logged in.
     */
    private static final String LOGIN = "name=\"psw\"";

    @Test
    public void rootRedirectsToTheInitialFolder() throws IOException {
        // With no stored initial directory, "/" redirects to root's listing with internal=true,
        // while internal=false redirects to itself.
        assertRedirect("/", root + "/?internal=true");
        assertRedirect("/?internal=false", "/?internal=false");
        File start = new File(root, "start");
        start.mkdir();
        // Once an initial directory is stored, the same redirect follows it.
        WiFileSettings.store.setInitialDirectory(start.getPath());
        assertRedirect("/?internal=true", start + "/?internal=true");
    }

    private void assertRedirect(String path, String location) throws IOException {
        HttpURLConnection c = open(path);
        assertEquals(302, c.getResponseCode());
        assertEquals(location, c.getHeaderField("Location"));
    }

    @Test
    public void createsAFolder() throws IOException {
        // act sends its parameters against the given folder; fromsdcard false keeps the action on
        // internal storage.
        assertEquals("OK!", act(root, "newfoldername", "New folder", "fromsdcard", "false"));
        assertTrue(new File(root, "New folder").isDirectory());
    }

    /** A copy onto an existing name gets "name (1)" */
    @Test
    public void copiesFilesAndFolders() throws IOException {
        File src = new File(root, "src"), dst = new File(root, "dst");
        write(new File(src, "a.txt"), "A");
        write(new File(src, "d/e/b.txt"), "B");
        dst.mkdir();
        // The second round copies onto names the first round created, so the file gets "a
        // (1).txt", with the number before the extension, and the folder "d (1)".
        for (int i = 0; i < 2; i++) {
            assertEquals("OK!", act(src, "itemstocopy", "a.txt", "itemstocopy", "d", "targetlocation", dst.getPath(), "tosdcard", "false"));
        }
        assertEquals("A", read(new File(dst, "a.txt")));
        assertEquals("A", read(new File(dst, "a (1).txt")));
        assertEquals("B", read(new File(dst, "d/e/b.txt")));
        assertEquals("B", read(new File(dst, "d (1)/e/b.txt")));
        // Copying leaves the source in place.
        assertEquals("A", read(new File(src, "a.txt")));
    }

    @Test
    public void movesFilesAndFolders() throws IOException {
        File src = new File(root, "src"), dst = new File(root, "dst");
        write(new File(src, "a.txt"), "A");
        write(new File(src, "d/b.txt"), "B");
        dst.mkdir();
        assertEquals("OK!", act(src, "itemstomove", "a.txt", "itemstomove", "d", "targetlocation", dst.getPath(),
                "fromsdcard", "false", "tosdcard", "false"));
        assertEquals("A", read(new File(dst, "a.txt")));
        assertEquals("B", read(new File(dst, "d/b.txt")));
        // Both moved items have left the source folder.
        assertEquals("[]", Arrays.toString(src.list()));
        // into a file instead of a folder: the copy fails and the source stays
        write(new File(src, "c.txt"), "C");
        // The target is a file, so the move has no folder to land in.
        act(src, "itemstomove", "c.txt", "targetlocation", new File(dst, "a.txt").getPath(), "fromsdcard", "false", "tosdcard", "false");
        assertEquals("C", read(new File(src, "c.txt")));
    }

    @Test
    public void deletesRecursively() throws IOException {
        File dir = new File(root, "del");
        write(new File(dir, "a.txt"), "A");
        write(new File(dir, "d/e/b.txt"), "B");
        write(new File(dir, "keep.txt"), "K");
        // A file and a two-level folder tree go in one request; only the unnamed sibling remains.
        assertEquals("OK!", act(dir, "itemstodelete", "a.txt", "itemstodelete", "d", "fromsdcard", "false"));
        assertEquals("[keep.txt]", Arrays.toString(dir.list()));
    }

    @Test
    public void renamesAFolderAndAFile() throws IOException {
        write(new File(root, "old/x.txt"), "X");
        write(new File(root, "a.txt"), "A");
        assertEquals("OK!", act(root, "oldfoldername", "old", "newfoldername", "new", "fromsdcard", "false"));
        // The new name contains a space, which must survive the query encoding.
        assertEquals("OK!", act(root, "oldfilename", "a.txt", "newfilename", "b c.txt", "fromsdcard", "false"));
        assertEquals("X", read(new File(root, "new/x.txt")));
        assertEquals("A", read(new File(root, "b c.txt")));
        assertFalse(new File(root, "old").exists() || new File(root, "a.txt").exists());
    }

    /** Several items: only those of the parent, not "ba.txt" that merely ends with "a.txt" */
    @Test
    public void downloadsAFileAFolderAndSeveralItems() throws IOException {
        File dir = new File(root, "dl");
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            // Since 31 is odd, i * 31 runs through every byte value within each 256 indices, so
            // any text conversion of the body would break the byte comparison.
            data[i] = (byte) (i * 31);
        }
        dir.mkdir();
        Files.write(new File(dir, "bin").toPath(), data);
        write(new File(dir, "a.txt"), "A");
        write(new File(dir, "ba.txt"), "X");
        write(new File(dir, "sub/c.txt"), "C");

        // A single file is sent as is, under its own name.
        HttpURLConnection c = download(dir, "/bin");
        assertEquals("attachment; filename=\"bin\"", c.getHeaderField("Content-Disposition"));
        assertArrayEquals(data, bytes(c));
        // A single folder is zipped under its own name; folder entries end with "/" and read as
        // empty content.
        c = download(dir, "/sub");
        assertEquals("attachment; filename=\"sub.zip\"", c.getHeaderField("Content-Disposition"));
        assertEquals("{sub/=, sub/c.txt=C}", unzip(c).toString());
        // Several items are zipped under the parent folder's name and placed inside it; ba.txt is
        // not included although its name ends with a.txt.
        c = download(dir, "/a.txt", "/sub");
        assertEquals("attachment; filename=\"dl.zip\"", c.getHeaderField("Content-Disposition"));
        assertEquals("{dl/=, dl/a.txt=A, dl/sub/=, dl/sub/c.txt=C}", unzip(c).toString());
        // Item names given without the leading slash give the same archive.
        c = download(dir, "a.txt", "sub");
        assertEquals("{dl/=, dl/a.txt=A, dl/sub/=, dl/sub/c.txt=C}", unzip(c).toString());
    }

    private HttpURLConnection download(File dir, String... items) throws IOException {
        StringBuilder q = new StringBuilder();
        for (String item : items) {
            // Each item becomes its own itemstodownload parameter, repeated in the query.
            q.append(query("itemstodownload", item));
        }
        return open(dir + "/?internal=true" + q);
    }

    private static Map<String, String> unzip(HttpURLConnection c) throws IOException {
        Map<String, String> entries = new TreeMap<>();
        // The TreeMap sorts entries by name, so the comparison does not depend on the order in
        // which the server writes them.
        try (ZipInputStream zip = new ZipInputStream(c.getInputStream())) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Reads up to the end of the current entry only; getNextEntry then moves to the
                // next one.
                entries.put(e.getName(), new String(zip.readAllBytes(), UTF_8));
            }
        }
        return entries;
    }

    /** A file, again ("a (1).txt"), a folder, again ("F (1)") */
    @Test
    public void uploadsFilesAndFolders() throws IOException {
        File dir = new File(root, "up");
        dir.mkdir();
        for (int i = 0; i < 2; i++) {
            // folder null uploads the single file straight into dir, with an uploadStart of its
            // own.
            upload(dir, null, "a.txt");
            upload(dir, "F", "F/x.txt", "F/s/y.txt");
        }
        assertEquals("a.txt", read(new File(dir, "a.txt")));
        assertEquals("a.txt", read(new File(dir, "a (1).txt")));
        for (String f : new String[]{"F", "F (1)"}) {
            assertEquals("F/x.txt", read(new File(dir, f + "/x.txt")));
            assertEquals("F/s/y.txt", read(new File(dir, f + "/s/y.txt")));
        }
        // Exactly a.txt, a (1).txt, F and F (1), so no stray folders or files were left by the
        // uploads.
        assertEquals(4, dir.list().length);
        // a client that sends the folder as it is, not as a pattern: "(1)" does not match itself
        String top = new File(root, "up (1)") + "/";
        new File(top).mkdir();
        // Sets the target for the following single file; this answer is not checked.
        post("/uploadStart/?internal=true", null, "uploadFilename", "u.txt", "uploadFilepathRoot", top, "uploadIsDirectory", "false");
        assertEquals("OK!", post("/upload/?internal=true", "U".getBytes(UTF_8), "uploadFilename", "u.txt", "uploadFilepath", top,
                "uploadFilepathRoot", top, "uploadIsDirectory", "false"));
        assertEquals("U", read(new File(top, "u.txt")));
    }

    /** Copies and uploads onto taken names get the next free number, also a third time and without extension. */
    @Test
    public void duplicatesGetTheNextFreeNumber() throws IOException {
        File src = new File(root, "src"), dst = new File(root, "dst");
        write(new File(src, "README"), "R");
        write(new File(src, "d/b.txt"), "B");
        dst.mkdir();
        for (int i = 0; i < 3; i++) {
            assertEquals("OK!", act(src, "itemstocopy", "README", "itemstocopy", "d", "targetlocation", dst.getPath(), "tosdcard", "false"));
            upload(dst, "F", "F/x.txt");
        }
        // The TreeSet gives a sorted, stable listing to compare; files without an extension get
        // the number at the end of the name.
        assertEquals("[F, F (1), F (2), README, README (1), README (2), d, d (1), d (2)]", new TreeSet<>(Arrays.asList(dst.list())).toString());
        // The third copy of the folder is "d (2)", with its content copied along.
        assertEquals("B", read(new File(dst, "d (2)/b.txt")));
        assertEquals("F/x.txt", read(new File(dst, "F (2)/x.txt")));
    }

    /**
     * Uploads as serve() needs them. uploadStart: uploadFilepathRoot is the current folder + "/",
     * to which a folder's (free) name is appended as the upload target; a file resets it. upload:
     * uploadFilepath is the current folder + "/" + the file's relative folder, and
     * uploadFilepathRoot the pattern of the current folder + "/" that serve() splits it with: for a
     * single file nothing remains and uploadFilepath is the target; for a folder's file the
     * remainder ("F/s/") without its first segment ("/s/") goes after the target. The content of
     * each file is its relative path.
     */
    private void upload(File dir, String folder, String... files) throws IOException {
        // Both uploadStart and upload expect the folder with a trailing "/".
        String top = dir + "/";
        if (folder != null) {
            // One uploadStart marked as a directory gives the target folder, named "F" or the next
            // free "F (n)", for every file that follows.
            assertEquals("OK!", post("/uploadStart/?internal=true", null, "uploadFilename", folder, "uploadFilepathRoot", top, "uploadIsDirectory", "true"));
        }
        for (String rel : files) {
            String name = rel.substring(rel.lastIndexOf('/') + 1);
            if (folder == null) {
                // Each single file gets its own uploadStart, which resets the target before its
                // upload.
                assertEquals("OK!", post("/uploadStart/?internal=true", null, "uploadFilename", name, "uploadFilepathRoot", top, "uploadIsDirectory", "false"));
            }
            // Example: dir up and rel "F/s/y.txt" give name "y.txt", uploadFilepath "up/F/s/" and
            // the quoted pattern of "up/"; for "a.txt" lastIndexOf is -1, substring(0, 0) is empty
            // and uploadFilepath is just "up/".
            assertEquals("OK!", post("/upload/?internal=true", rel.getBytes(UTF_8), "uploadFilename", name, "uploadFilepath",
                    top + rel.substring(0, rel.lastIndexOf('/') + 1), "uploadFilepathRoot", Pattern.quote(top), "uploadIsDirectory", "false"));
        }
    }

    /** A multipart POST to path (with its query) with the fields name, value, ... and, unless null, the file uploadFile. */
    private String post(String path, byte[] file, String... kv) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // kv holds names and values in turn; an odd count would throw
        // ArrayIndexOutOfBoundsException on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) {
            // Each field is one part opened by the "--XyZ" boundary line, with CRLF line ends as
            // multipart/form-data requires; no value may contain the boundary.
            body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n").getBytes(UTF_8));
        }
        if (file != null) {
            // The file always travels in a part named uploadFile, whatever name the server is told
            // through uploadFilename.
            body.write("--XyZ\r\nContent-Disposition: form-data; name=\"uploadFile\"; filename=\"blob\"\r\nContent-Type: application/octet-stream\r\n\r\n".getBytes(UTF_8));
            body.write(file);
            body.write("\r\n".getBytes(UTF_8));
        }
        // The closing delimiter carries the extra "--" that ends the multipart body.
        body.write("--XyZ--\r\n".getBytes(UTF_8));
        HttpURLConnection c = open(path);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        c.getOutputStream().write(body.toByteArray());
        // Reading the response through bytes(c) completes the request after the body is written.
        return new String(bytes(c), UTF_8);
    }

    @Test
    public void passwordLoginAndLogout() throws IOException {
        WiFileSettings.store.setPasswordEnable(1);
        // The space in the password checks that the login value is decoded; "se+cret" below stands
        // for it, since "+" decodes to a space in a query.
        WiFileSettings.store.setPassword("se cret");
        write(new File(root, "mine.txt"), "M");
        String page = root + "/?internal=true";
        assertTrue(get(page).contains(LOGIN));
        String top = root + "/";
        // An upload while logged out gets the login form and writes nothing.
        assertTrue(post("/upload/?internal=true", "U".getBytes(UTF_8), "uploadFilename", "u.txt", "uploadFilepath", top,
                "uploadFilepathRoot", Pattern.quote(top), "uploadIsDirectory", "false").contains(LOGIN));
        assertFalse(new File(root, "u.txt").exists());
        // A wrong password gets the plain answer "PasswordWrong" and does not log in.
        assertEquals("PasswordWrong", get("/?password=wrong"));
        assertTrue(get(page).contains(LOGIN));
        // The right password answers with a redirect and logs the client in, so the next listing
        // shows mine.txt.
        assertEquals(302, open("/?password=se+cret").getResponseCode());
        assertTrue(get(page).contains("mine.txt"));
        // /logout answers with the login form and ends the login for the following requests.
        assertTrue(get("/logout").contains(LOGIN));
        assertFalse(get(page).contains("mine.txt"));
    }

    /** The password gate is per client (remote-addr), and a logout ends every login of the client. */
    @Test
    public void passwordGateIsPerClient() throws Exception {
        WiFileSettings.store.setPasswordEnable(1);
        WiFileSettings.store.setPassword("pw");
        // Port 0 and no start: the server is only called through serve, so no socket is needed.
        FileServer server = new FileServer(app, 0);
        String page = root.getPath() + "/";
        assertEquals("PasswordWrong", serve(server, "10.0.0.1", "/", "password", "x"));
        assertTrue(serve(server, "10.0.0.1", page, "internal", "true").contains(LOGIN));
        serve(server, "10.0.0.1", "/", "password", "pw");
        // A second login from the same address; the single logout below must still end both.
        serve(server, "10.0.0.1", "/", "password", "pw");
        assertFalse(serve(server, "10.0.0.1", page, "internal", "true").contains(LOGIN));
        assertTrue(serve(server, "10.0.0.2", page, "internal", "true").contains(LOGIN));
        serve(server, "10.0.0.1", "/logout");
        assertTrue(serve(server, "10.0.0.1", page, "internal", "true").contains(LOGIN));
    }

    /** FileServer's answer to a GET from the address ip. */
    private String serve(FileServer server, String ip, String uri, String... kv) throws Exception {
        Map<String, List<String>> parameters = new TreeMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            // Each parameter holds its one value in a list, the shape getParameters returns.
            parameters.put(kv[i], List.of(kv[i + 1]));
        }
        // The dynamic proxy answers getMethod, getUri, getParameters and getHeaders; any other
        // session method returns null.
        Object session = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{NanoHTTPD.IHTTPSession.class},
                (proxy, method, args) -> method.getName().equals("getMethod") ? NanoHTTPD.Method.GET
                        : method.getName().equals("getUri") ? uri
                        : method.getName().equals("getParameters") ? parameters
                        : method.getName().equals("getHeaders") ? Map.of("remote-addr", ip) : null);
        Response response = server.serve(new HttpSession((NanoHTTPD.IHTTPSession) session));
        // Response keeps the NanoHTTPD response in a private field named response; reflection
        // reads its data stream as text.
        Field f = Response.class.getDeclaredField("response");
        f.setAccessible(true);
        try (InputStream in = ((NanoHTTPD.Response) f.get(response)).getData()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    /** The SD card's folder, set as WiFileSettings finds a second volume. */
    private File sd() {
        // A sibling of root named sdcard1, so its paths lie outside root.
        File sd = new File(root.getParentFile(), "sdcard1");
        sd.mkdir();
        WiFileSettings.externalStoragePath = sd.getPath();
        return sd;
    }

    /** Without a tree permission: no change, "SDCardPermissions", and the app opens the picker. */
    @Test
    public void sdCardWithoutPermissionOpensThePicker() throws IOException {
        File sd = sd();
        write(new File(sd, "s.txt"), "S");
        // With fromsdcard true and no permission, the answer is "SDCardPermissions", one
        // actionOpenPermission broadcast goes out and the folder stays unchanged.
        assertEquals("SDCardPermissions", get(sd + "/?internal=false" + query("newfoldername", "N", "fromsdcard", "true")));
        assertEquals(1, broadcasts(MainActivity.actionOpenPermission));
        assertEquals("[s.txt]", Arrays.toString(sd.list()));
    }

    /** Every SD action without the permission: nothing changes on either side, and each opens the picker. */
    @Test
    public void sdActionsWithoutPermissionChangeNothing() throws IOException {
        File sd = sd();
        write(new File(sd, "s.txt"), "S");
        write(new File(root, "a.txt"), "A");
        String[][] actions = {
                {"itemstocopy", "a.txt", "targetlocation", sd.getPath(), "tosdcard", "true"},
                {"itemstomove", "a.txt", "targetlocation", sd.getPath(), "fromsdcard", "false", "tosdcard", "true"},
        };
        for (String[] kv : actions) {
            // Arrays.toString(kv) names the failing action in the assertion message.
            assertEquals(Arrays.toString(kv), "SDCardPermissions", act(root, kv));
        }
        String[][] sdActions = {
                {"itemstodelete", "s.txt", "fromsdcard", "true"},
                {"oldfilename", "s.txt", "newfilename", "t.txt", "fromsdcard", "true"},
                {"oldfoldername", "s.txt", "newfoldername", "t.txt", "fromsdcard", "true"},
                {"itemstomove", "s.txt", "targetlocation", root.getPath(), "fromsdcard", "true", "tosdcard", "false"},
        };
        for (String[] kv : sdActions) {
            // The SD-side actions are sent against the SD folder with internal=false.
            assertEquals(Arrays.toString(kv), "SDCardPermissions", get(sd + "/?internal=false" + query(kv)));
        }
        String top = sd + "/";
        post("/uploadStart/?internal=false", null, "uploadFilename", "u.txt", "uploadFilepathRoot", top, "uploadIsDirectory", "false");
        assertEquals("SDCardPermissions", post("/upload/?internal=false", "U".getBytes(UTF_8), "uploadFilename", "u.txt",
                "uploadFilepath", top, "uploadFilepathRoot", Pattern.quote(top), "uploadIsDirectory", "false"));
        // Two actions toward the SD card, four on it and one from the upload pair make seven
        // requests, each refused with its own broadcast.
        assertEquals(7, broadcasts(MainActivity.actionOpenPermission));
        assertEquals("[s.txt]", Arrays.toString(sd.list()));
        assertEquals("A", read(new File(root, "a.txt")));
        assertFalse(new File(root, "s.txt").exists());
    }

    /** With a persisted tree permission: a new folder lands on the SD card. */
    @Test
    public void sdCardThroughTreePermission() throws IOException {
        File sd = sd();
        // SdCard's static fields must be set before the provider answers any query.
        SdCard.dir = sd.getPath();
        // the tree of the volume "/storage/<id>" is "<id>:"
        SdCard.rootId = sd.getPath().substring(sd.getPath().indexOf('/', 1) + 1) + ":";
        // Registers SdCard under the external storage documents authority, so tree and document
        // URIs of that authority resolve to it.
        Robolectric.buildContentProvider(SdCard.class).create("com.android.externalstorage.documents");
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", SdCard.rootId);
        // The persisted tree permission is what turns the refusal seen without it into a write on
        // the card.
        app.getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        assertEquals("OK!", get(sd + "/?internal=false" + query("newfoldername", "N", "fromsdcard", "true")));
        assertTrue(new File(sd, "N").isDirectory());
        // With the permission in place no picker is opened.
        assertEquals(0, broadcasts(MainActivity.actionOpenPermission));
    }

    /**
     * The external storage's documents provider over a real folder, as much of it as DocumentFile
     * uses: document ids are rootId + relative path.
     */
    public static class SdCard extends ContentProvider {
        /**
         * Shared by all SdCard calls; set by the test before the provider is created.
         */
        static String dir, rootId;

        private static File file(String id) {
            // Strips the rootId prefix: rootId itself maps to dir, and rootId + "N" maps to dir/N.
            return new File(dir, id.substring(rootId.length()));
        }

        private static String child(String parent, String name) {
            // Directly under the root no slash follows ":": "r:" with "N" gives "r:N", and "r:N"
            // with "x" gives "r:N/x".
            return parent + (parent.endsWith(":") ? "" : "/") + name;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String id = DocumentsContract.getDocumentId(uri);
            String[] ids = {id};
            // A children URI lists the folder's entries as child ids; any other URI describes the
            // one document.
            if (uri.getLastPathSegment().equals("children")) {
                ids = file(id).list();
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = child(id, ids[i]);
                }
            }
            // Columns named in add but missing from the projection are ignored by MatrixCursor, so
            // any projection works.
            MatrixCursor c = new MatrixCursor(projection);
            for (String i : ids) {
                c.newRow().add(Document.COLUMN_DOCUMENT_ID, i).add(Document.COLUMN_DISPLAY_NAME, file(i).getName())
                        .add(Document.COLUMN_MIME_TYPE, file(i).isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
            }
            return c;
        }

        /** DocumentsContract.createDocument */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The parent's document id plus the display name gives the new id, following the same
            // scheme as child.
            Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
            String id = child(DocumentsContract.getDocumentId(parent), extras.getString(Document.COLUMN_DISPLAY_NAME));
            try {
                // assertTrue fails the call if the folder or file already exists or cannot be
                // made.
                assertTrue(Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? file(id).mkdir() : file(id).createNewFile());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Bundle out = new Bundle();
            // The new document is returned as a URI under the same tree as its parent.
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, id));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
