/*
 * Serves a browser-based file manager over HTTP for the device's internal storage and SD card,
 * with serve as the single entry point that dispatches on method, path and query parameters. GET
 * requests reload settings, enforce the optional password login, redirect "/" to a storage root,
 * and then run a file operation or render a page. PUT and POST handle uploads in two calls:
 * "/uploadStart/" picks the target folder, then "/upload/" writes each file or folder under it.
 * Internal paths go through java.io.File, while SD-card paths are turned into DocumentFile nodes
 * by cutting the path after WiFileSettings.externalStoragePath and walking down from documentRoot
 * with findFile. State shared across requests includes the static documentRoot and uploadPath, the
 * allowedClients login list, the download filter handed to the zip code, and the renameCounter
 * used for duplicate names.
 */
package com.tools.netgel.wifile.utils;

import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;

import com.tools.netgel.wifile.MainActivity;
import com.tools.netgel.wifile.server.RequestHandler;
import com.tools.netgel.wifile.server.Response;
import com.tools.netgel.wifile.server.session.HttpSession;
import com.tools.netgel.wifile.server.http.HttpMethod;
import com.tools.netgel.wifile.server.http.ResponseStatus;
import com.tools.netgel.wifile.html.AboutPageBuilder;
import com.tools.netgel.wifile.html.FileBrowserPage;
import com.tools.netgel.wifile.html.HtmlPageBuilder;
import com.tools.netgel.wifile.html.LoginPage;
import com.tools.netgel.wifile.html.StatusPageBuilder;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * serve is the only entry point besides the constructor. Every other method and both nested
 * classes are private helpers that serve reaches directly or through the download thread.
 */
public class FileServer extends RequestHandler {

    /**
     * Set by serve for multi-item downloads and read by addFolderToZip, which clears it after
     * filtering the top-level listing. It is an instance field, so the value passes from the
     * request thread to the streaming thread.
     */
    private NameSuffixFilter fileFilter;
    /**
     * Rebuilt at the start of every serve call from the last persisted tree permission. All SAF
     * helpers start their folder walks here, and uploadToSaf and createSafParents lock on the
     * object it currently holds.
     */
    private static DocumentFile documentRoot;
    private Context context;
    /**
     * Keeps the URI of the last persisted permission seen. It is never reset to null, so an
     * earlier value stays when the permission list comes back empty.
     */
    private Uri treeUri=null;
    /**
     * Remote addresses, taken from the "remote-addr" header, of clients that sent the correct
     * password. Each correct login appends another copy, which is why logout removes every copy.
     */
    private List<String> allowedClients = new ArrayList<>();
    /**
     * Next number tried by copyFileUnique for a name clash. It is incremented on each clash and
     * set back to 1 once a file is created.
     */
    private int renameCounter = 1;
    /**
     * Static target root for a folder upload, set by "/uploadStart/" ("" for single files) and
     * prefixed to the child path by "/upload/". Requests for different uploads therefore share one
     * value.
     */
    private static String uploadPath = "";

    /**
     * Only stores the context. The port goes to RequestHandler, and the context is later used for
     * content resolver access, broadcasts and page building.
     */
    public FileServer(Context context, int port) {
        super(port);
        this.context = context;
    }

    /**
     * Walks from documentRoot through each folder named after the external-storage prefix,
     * stopping before the last component, and creates a file there. Example: prefix "/storage/V",
     * path "/storage/V/a/b.txt" gives folders ["", "a", "b.txt"] (length 3); "" is skipped, i=2
     * walks into "a", and i=3 is the name itself, so "b.txt" is created in "a". Any exception,
     * including a missing folder that makes findFile return null, ends in a null result.
     */
    private DocumentFile createDocumentFile(File documentFile) {
        DocumentFile currentDirectory;
        try {
            currentDirectory = documentRoot;
            // String.split reads externalStoragePath as a regular expression, and [1] is
            // everything after the first match.
            String[] splited = documentFile.getPath().split(WiFileSettings.externalStoragePath);
            String[] folders = splited[1].split("/");
            int i = 1;
            for (String folder: folders
            ) {
                if (!folder.equals("")) {
                    // i counts from 1, so i equal to folders.length marks the final component, the
                    // file name, which must not be walked into.
                    if (i != folders.length) {
                        currentDirectory = currentDirectory.findFile(folder);
                    }
                }
                i++;
            }
            currentDirectory = currentDirectory.createFile("*/*", documentFile.getName());
        }catch (Exception ex){
            ex.printStackTrace();
            currentDirectory=null;
        }
        return currentDirectory;
    }

    /**
     * Only "%20" is decoded in both parts before they are joined with "/". Internally, File.mkdir
     * creates just the last level, so a missing parent makes it return false. For the SD card, a
     * missing write permission broadcasts MainActivity.actionOpenPermission and returns false
     * without touching storage.
     */
    private boolean createFolder(String serverPath, String folderPath, boolean sdPath) {
        boolean created;

        serverPath = serverPath.replace("%20", " ");
        folderPath  = folderPath.replace("%20", " ");
        String fullPath = serverPath +"/"+folderPath;
        File folder = new File(fullPath);
        if (!sdPath) {
            created = folder.mkdir();
        } else {
            if (hasSdPermission()) {
                Logger.log("HttpServer.createFolder", "SD Permission OK for folder");
                created = createSafDirectory(folder);
            } else {
                Logger.log("HttpServer.createFolder", "No SD Permission for folder");
                created = false;
                Intent openPermission = new Intent(MainActivity.actionOpenPermission);
                context.sendBroadcast(openPermission);
            }
        }
        return created;
    }

    /**
     * Uses the same walk as createDocumentFile, then creates the last name as a directory and
     * reports whether a node came back. Unlike createDocumentFile it catches nothing, so a missing
     * intermediate folder raises a NullPointerException that propagates to the caller's catch.
     */
    private boolean createSafDirectory(File safDirectory) {
        DocumentFile currentDirectory;
        String[] splited = safDirectory.getPath().split(WiFileSettings.externalStoragePath);
        String[] folders = splited[1].split("/");
        currentDirectory = documentRoot;
        int i = 1;
        for (String folder: folders
        ) {
            if (!folder.equals("")) {
                if (i != folders.length) {
                    currentDirectory = currentDirectory.findFile(folder);
                }
            }
            i++;
        }
        return currentDirectory.createDirectory(safDirectory.getName()) != null;
    }

    /**
     * SD entries go to deleteSafEntry as one call. Internal directories are emptied depth-first
     * before their own delete, because File.delete fails on a non-empty directory. The children's
     * results are ignored, so the return value only says whether the top entry itself was removed.
     */
    private boolean deleteRecursive(File fileOrDirectory, boolean sdPath){
        if(sdPath){
            return deleteSafEntry(fileOrDirectory);
        }else {
            if (fileOrDirectory.isDirectory()) {
                File[] children = fileOrDirectory.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteRecursive(child, sdPath);
                    }
                }
            }
            return fileOrDirectory.delete();
        }
    }

    /**
     * Unlike the create helpers, this walk includes the last component, so currentDirectory ends
     * on the entry itself rather than its parent.
     */
    private boolean deleteSafEntry(File fileOrDirectory) {
        DocumentFile currentDirectory;
        String[] splited = fileOrDirectory.getPath().split(WiFileSettings.externalStoragePath);
        String[] folders = splited[1].split("/");
        currentDirectory = documentRoot;
        for (String folder: folders
        ) {
            if (!folder.equals("")) {
                currentDirectory = currentDirectory.findFile(folder);
            }
        }
        return currentDirectory.delete();
    }

    /**
     * Without SD permission it broadcasts and returns false before touching anything. Otherwise
     * each "%20"-decoded name is joined to the directory and removed only if isInStorage accepts
     * it.
     */
    private boolean deleteItems(String serverPath, List<String> itemsToDelete, boolean sdPath) {
        boolean deleted = true;
        serverPath = serverPath.replace("%20", " ");
        if(sdPath){
            if(!hasSdPermission()){
                deleted = false;
                Logger.log("HttpServer.deleteItem", "No SD Permission to delete");
                Intent openPermission = new Intent(MainActivity.actionOpenPermission);
                context.sendBroadcast(openPermission);
            }else{
                Logger.log("HttpServer.deleteItem", "SD Permission OK to delete");
                deleted = true;
            }
        }
        if(deleted) {
            for (String name : itemsToDelete) {
                name = name.replace("%20", " ");
                File toBeDeleted = new File(serverPath + "/" + name);
                // Because deleted comes last in the &&, an earlier failure does not stop later
                // items from being deleted. The result is false if any item failed or lay outside
                // storage.
                deleted = isInStorage(toBeDeleted) && deleteRecursive(toBeDeleted, sdPath) && deleted;
            }
        }
        return deleted;
    }

    /**
     * Names are joined with File(parent, child) without "%20" decoding. Both the old and the new
     * path must pass isInStorage. When SD permission is missing it broadcasts and returns false.
     */
    private boolean renameItem(String serverPath, String inputFolderName, String outputFolderName, boolean sdPath) {
        boolean renamed = false;
        File inputFolder = new File(serverPath, inputFolderName);
        File outputFolder = new File(serverPath, outputFolderName);
        if(!isInStorage(inputFolder) || !isInStorage(outputFolder)){
            renamed = false;
        }else if(!sdPath){
            renamed = inputFolder.renameTo(outputFolder);
        }else{
            if(hasSdPermission()){
                renamed = renameSafEntry(inputFolder, outputFolder);
            }else{
                Intent openPermission = new Intent(MainActivity.actionOpenPermission);
                context.sendBroadcast(openPermission);
            }
        }
        return renamed;
    }

    /**
     * Walks to the entry itself and renames it in place. Only outputFolder's last name is used, so
     * the entry cannot change folders this way.
     */
    private boolean renameSafEntry(File inputFolder, File outputFolder){
        DocumentFile currentDirectory;
        String[] splited = inputFolder.getPath().split(WiFileSettings.externalStoragePath);
        String[] folders = splited[1].split("/");
        currentDirectory = documentRoot;
        for (String folder: folders
        ) {
            if (!folder.equals("")) {
                currentDirectory = currentDirectory.findFile(folder);
            }
        }
        return currentDirectory.renameTo(outputFolder.getName());
    }

    /**
     * sourcePath is the temporary file written by the body parser, or empty when only an empty
     * file is wanted. On the SD card a missing permission triggers the broadcast but the write is
     * still attempted. Internally, an empty sourcePath creates an empty file and anything else is
     * copied with duplicate numbering. Any exception gives false.
     */
    private boolean uploadFile(String sourcePath, String fullPath, String fileName, boolean sdPath) {
        boolean success;
        File inputFile;
        File outputFile;
        try {
            inputFile = new File(sourcePath);
            outputFile = new File(fullPath, fileName);

            if (sdPath) {
                if (!hasSdPermission()) {
                    context.sendBroadcast(new Intent(MainActivity.actionOpenPermission));
                }
                success = uploadToSaf(inputFile, outputFile);

            } else {
                if (sourcePath.isEmpty()) {
                    success = outputFile.createNewFile();
                } else {
                    success = copyFileUnique(inputFile, outputFile, outputFile.getName());
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Holds the lock on documentRoot while it walks down the output path, creating each missing
     * folder except the last component. Example: ".../a/b/c.txt" after the prefix gives ["", "a",
     * "b", "c.txt"], length 4, so "a" and then "b" are created or reused. A folder is looked up
     * again after createDirectory so the walk continues into the new node.
     */
    private boolean uploadToSaf(File safInputFile, File safOutputFile) {
        boolean success;
        try {
            synchronized (documentRoot) {
                DocumentFile currentDirectory = documentRoot;
                String[] folders = safOutputFile.getPath().split(WiFileSettings.externalStoragePath)[1].split("/");
                int i = 0;
                for (String folder : folders
                ) {
                    if(!folder.equals("")) {
                        if (i != folders.length - 1) {
                            if (currentDirectory.findFile(folder) == null) {
                                currentDirectory.createDirectory(folder);
                            }
                            currentDirectory = currentDirectory.findFile(folder);
                        }
                    }
                    i++;
                }
                // new File("") has an empty name, which corresponds to the empty sourcePath case
                // in uploadFile, so only an empty document is created. Otherwise copyFileToSaf
                // resolves the path again on its own.
                if (safInputFile.getName().isEmpty()) {
                    currentDirectory.createFile("*/*", safOutputFile.getName());
                } else {
                    copyFileToSaf(safInputFile, safOutputFile);
                }

            }
            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * File entries need no work here and report true. For a directory that does not exist yet, SD
     * uses createSafParents and internal storage uses mkdirs, which also creates parents. Any
     * exception gives false.
     */
    private boolean createUploadFolder(String fullPath, String fileName, boolean isDirectory, boolean sdPath) {
        boolean success = false;
        try {
            File outputFile = new File(fullPath, fileName);

            if (isDirectory) {
                if (!outputFile.exists()) {
                    if (sdPath) {
                        success = createSafParents(outputFile);
                    } else {
                        success = outputFile.mkdirs();
                    }
                } else {
                    // If the parent cannot be listed, list() returns null and Arrays.asList
                    // throws, which the catch below turns into false.
                    String[] fileList = outputFile.getParentFile().list();
                    // check for duplicates
                    int counter = 1;
                    String nextFileName = fileName;
                    // Tries "name (1)", "name (2)" and so on until a free name is found. Example:
                    // with "docs" and "docs (1)" present the loop stops at "docs (2)".
                    while (Arrays.asList(fileList).contains(nextFileName)) {
                        nextFileName = fileName + " ("+counter+")";
                        counter++;
                    }
                    outputFile = new File(fullPath, nextFileName);
                    if (sdPath) {
                        success = createSafParents(outputFile);
                    } else {
                        success = outputFile.mkdirs();
                    }
                }
            } else {
                success = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Creates every missing folder on the path up to, but not including, its last component, under
     * the same lock as uploadToSaf. It returns true unless an exception occurs; a null from
     * createDirectory only surfaces as an exception on the next step.
     */
    private boolean createSafParents(File safOutputFile) {
        boolean success;
        try {
            synchronized (documentRoot) {
                DocumentFile currentDirectory = documentRoot;
                String[] folders = safOutputFile.getPath().split(WiFileSettings.externalStoragePath)[1].split("/");
                int i = 0;
                for (String folder : folders
                ) {
                    if(!folder.equals("")) {
                        if (i != folders.length - 1) {
                            if (currentDirectory.findFile(folder) == null) {
                                currentDirectory.createDirectory(folder);
                            }
                            currentDirectory = currentDirectory.findFile(folder);
                        }
                    }
                    i++;
                }
            }
            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Copies the file into the pipe in 1 MiB reads. The flush after each chunk wakes the reader,
     * and the pipe blocks this writer whenever its buffer is full until the HTTP side reads.
     */
    private void streamFile(File toBeTransmitted, PipedOutputStream os) throws IOException {
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(toBeTransmitted))) {
            byte[] buffer = new byte[1048576];
            int bytesRead;
            while ((bytesRead = bis.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
                os.flush();
            }
        }
    }

    /**
     * The ZipOutputStream writes into an in-memory buffer that addFolderToZip drains into the pipe
     * after every chunk, so memory holds about one chunk at a time. Closing the zip afterwards
     * emits the last entry's tail and the central directory, which are written out here.
     */
    private void zipFolder(File toBeTransmitted, PipedOutputStream os) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(byteArrayOutputStream);
        // Entries are still deflate-encoded, but at level 0 the data is not compressed.
        out.setLevel(Deflater.NO_COMPRESSION);
        addFolderToZip(toBeTransmitted, toBeTransmitted.getName(), out, os, byteArrayOutputStream);
        out.close();
        os.write(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
        os.flush();
        byteArrayOutputStream.reset();
    }

    /**
     * Entry names start with the top folder's name and use "/" separators, and a directory entry
     * ends with "/". Subfolders recurse with the longer prefix, so the archive mirrors the tree.
     */
    private void addFolderToZip(File folder, String zipFolderName, ZipOutputStream zip, PipedOutputStream os, ByteArrayOutputStream byteArrayOutputStream) throws IOException {
        zip.putNextEntry(new ZipEntry(zipFolderName + "/"));
        File[] files = folder.listFiles();
        // the filter only applies to the top level folder
        NameSuffixFilter nsf = fileFilter;
        // The filter is copied to a local and the field is cleared right away, so the nested calls
        // see null and include their folders' full contents.
        if (nsf != null) {
            files = folder.listFiles(nsf);
            fileFilter = null;
        }
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    addFolderToZip(file, zipFolderName + "/" + file.getName(), zip, os, byteArrayOutputStream);
                } else {
                    zip.putNextEntry(new ZipEntry(zipFolderName + "/" + file.getName()));
                    try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
                        // A 32 MiB buffer is allocated for each file. After every chunk, whatever
                        // the zip stream has pushed into byteArrayOutputStream is moved into the
                        // pipe and the buffer is reset.
                        byte[] bytesIn = new byte[1024 * 1024 * 32];
                        int read;
                        while ((read = bis.read(bytesIn)) != -1) {
                            zip.write(bytesIn, 0, read);
                            os.write(byteArrayOutputStream.toByteArray());
                            os.flush();
                            byteArrayOutputStream.reset();
                        }
                        zip.closeEntry();
                    }
                }
            }
        }
    }

    // true if the file lies in the internal storage or on the SD card, once ".." is resolved
    private boolean isInStorage(File file) {
        // normalize resolves ".." lexically, without following links. Path.startsWith compares
        // whole name components: with root "/x/int", "/x/int/../y" becomes "/x/y" and fails, and
        // "/x/intz" also fails.
        Path path = file.toPath().normalize();
        return path.startsWith(WiFileSettings.internalStoragePath)
                || (WiFileSettings.externalStoragePath != null && path.startsWith(WiFileSettings.externalStoragePath));
    }

    // true if a persisted tree permission with write access covers the external storage root
    private boolean hasSdPermission(){
        List<UriPermission> persistedUriPermissions;
        boolean hasPermission = false;
        // When no SD card path is set, the result is false without reading any permissions.
        if(WiFileSettings.externalStoragePath != null) {
            persistedUriPermissions = context.getContentResolver().getPersistedUriPermissions();
            for (UriPermission persistedUriPermission : persistedUriPermissions) {
                // A tree URI's last segment has the form "VOL:sub/dir", so turning ":" into "/"
                // gives "/VOL/sub/dir"; for a grant on the volume root it gives "/VOL/".
                String segmentPermission = "/"+persistedUriPermission.getUri().getLastPathSegment().replace(":", "/");
                // Drops the first two "/"-separated pieces of the path. Example: "/storage/VOL"
                // splits into ["", "storage", "VOL"], and only i=2 is kept, giving "/VOL".
                String[] splittedSegment = WiFileSettings.externalStoragePath.split("/");
                String splittedExternalStoragePath = "";
                int i = 0;
                for (String segment: splittedSegment){
                    if (i > 1){
                        splittedExternalStoragePath +="/"+segment;
                    }
                    i++;
                }
                // Only a grant on the volume root ("/VOL/") with write access matches. A grant on
                // a subfolder gives "/VOL/sub" and is skipped.
                if (segmentPermission.equals(splittedExternalStoragePath + "/") && persistedUriPermission.isWritePermission()) {
                    hasPermission = true;
                    break;
                }
            }
        }
        return hasPermission;
    }

    /**
     * Copies a file or a whole tree into inputTargetPath. childPath, when given, replaces the
     * source's name at the target. SD targets go through the SAF helpers, internal ones through
     * File. Any exception, such as an unreadable folder whose list() is null, gives false.
     */
    private boolean copyRecursive(String inputSourcePath, String inputTargetPath, String childPath, boolean sdPath) {
        boolean copied = true;
        try {
            File source = new File(inputSourcePath);
            String name = childPath == null ? source.getName() : childPath;
            File target = new File(inputTargetPath, name);

            if (source.isDirectory()) {
                if (!target.exists()) {
                    if (!sdPath) {
                        copied = target.mkdirs();
                    } else {
                        copied = createSafDirectory(target);
                    }
                } else {
                    // An existing target folder is not merged into. A fresh "name (n)" folder is
                    // picked the same way as in createUploadFolder, and the tree is copied into
                    // it.
                    String[] fileList = target.getParentFile().list();
                    // check for duplicates
                    int counter = 1;
                    String nextFileName = name;
                    while (Arrays.asList(fileList).contains(nextFileName)) {
                        nextFileName = name + " ("+counter+")";
                        counter++;
                    }
                    target = new File(inputTargetPath, nextFileName);
                    if (!sdPath) {
                        copied = target.mkdirs();
                    } else {
                        copied = createSafDirectory(target);
                    }
                }
                String[] folderContent = source.list();
                for (String childElement : folderContent) {
                    // The recursive call comes before && copied, so every child is still copied
                    // after an earlier failure. The result is false if any child failed.
                    copied = copyRecursive(new File(source, childElement).getPath(), target.getPath(), null, sdPath) && copied;
                }
            } else {
                if (!sdPath) {
                    copied = copyFileUnique(source, target, target.getName());
                } else {
                    copied = copyFileToSaf(source, target);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            copied = false;
        }
        return copied;
    }

    // do not overwrite files and folders
    private boolean copyFileUnique(File source, File destination, String fileName) throws IOException {
        // create parent folder
        boolean copied = true;
        // Missing parent folders are created first. If the destination is free, it is created,
        // renameCounter is reset to 1, and the bytes are copied through file channels. If it
        // already exists, a numbered name is built and the method calls itself again with the
        // original fileName, so numbering restarts from the base name.
        if(!destination.getParentFile().exists()) {
            copied = destination.getParentFile().mkdirs();
        }
        if (!destination.exists()){
            // copy file
            try {
                copied = destination.createNewFile();
                renameCounter = 1;
            }catch (Exception ex){
                ex.printStackTrace();
            }

            FileChannel src = null;
            FileChannel dst = null;
            try {
                src = new FileInputStream(source).getChannel();
                dst = new FileOutputStream(destination).getChannel();
                // The whole source length is requested in one transferFrom call from position 0.
                // Both channels are closed in the finally block even when the transfer throws.
                dst.transferFrom(src, 0, src.size());
            }
            finally {
                if (src != null) {
                    src.close();
                }
                if (dst != null) {
                    dst.close();
                }
            }
            return copied;
        }else{
            // file exists, get new name and start copyFile again
            String newName = fileName.replaceFirst("[.][^.]+$", "");
            // get fileType
            int extDotPos = fileName.lastIndexOf('.');
            // Only a dot after the first character counts as an extension. For ".bashrc",
            // extDotPos is 0, so fileType stays empty, while the regex above has stripped the
            // whole name, leaving "".
            String fileType = "";
            if (extDotPos > 0) {
                fileType = fileName.substring(extDotPos + 1);
            }
            // Example: "photo.jpg" with renameCounter 1 gives "photo (1).jpg", and if that also
            // exists the next call tries "photo (2).jpg". "README" gives "README (1)".
            String childPath = newName + " ("+renameCounter+")" + (fileType.isEmpty() ? "" : "." + fileType);
            File newDestination = new File(destination.getParent(), childPath);
            renameCounter++;
            return copyFileUnique(source, newDestination, fileName);
        }
    }

    /**
     * The parent is checked through the File view and, when absent, created as one SAF level. A
     * new document is then made with createDocumentFile, and the source is streamed into it
     * through the content resolver in 8 KiB chunks.
     */
    private boolean copyFileToSaf(File source, File destination) throws IOException{
        // create parent folder
        if(!destination.getParentFile().exists()) {
            createSafDirectory(destination.getParentFile());
        }
        DocumentFile safTarget =  createDocumentFile(destination);
        // If createDocumentFile returned null, getUri throws here, and the exception reaches the
        // caller instead of a false result.
        try (OutputStream out = context.getContentResolver().openOutputStream(safTarget.getUri());
             InputStream in = new FileInputStream(source)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

            // write the output file
            out.flush();
        }

        // Reaching this line means the copy finished; failures leave by exception.
        return true;
    }

    /**
     * sdPath describes the destination; sources are always read as plain Files. Without SD
     * permission it broadcasts and returns false, and a target outside storage returns false
     * before any copy starts.
     */
    private boolean copyItems(String serverPath, List<String> itemsToCopy, String targetLocation, boolean sdPath) {
        boolean copied = true;
        serverPath = serverPath.replace("%20", " ");
        targetLocation  = targetLocation.replace("%20", " ");
        if(sdPath){
            if(!hasSdPermission()){
                Logger.log("HttpServer.copyItems", "No SD Permission for file");
                Intent openPermission = new Intent(MainActivity.actionOpenPermission);
                context.sendBroadcast(openPermission);
                return false;
            }else{
                Logger.log("HttpServer.copyItems", "SD Permission OK for file");
                copied = true;
            }
        }
        if (!isInStorage(new File(targetLocation))) {
            return false;
        }
        for (String name : itemsToCopy) {
            name = name.replace("%20", " ");
            File toBeCopied = new File(serverPath +"/"+name);
            // Each item must pass isInStorage, and the result is accumulated so that every item is
            // attempted and any single failure makes the result false.
            copied = isInStorage(toBeCopied) && copyRecursive(toBeCopied.getPath(), targetLocation, null, sdPath) && copied;
        }

        return copied;
    }

    /**
     * Moves each item by copying it with the destination's storage type and then deleting the
     * source with its own type. If either side is the SD card, permission is required up front.
     */
    private boolean moveItems(String serverPath, List<String> itemsToMove, String targetLocation, boolean fromSd, boolean toSd) {
        boolean copied;
        boolean deleted;
        boolean moved;
        moved = true;
        serverPath = serverPath.replace("%20", " ");
        targetLocation  = targetLocation.replace("%20", " ");
        if ((fromSd || toSd) && !hasSdPermission()) {
            Intent openPermission = new Intent(MainActivity.actionOpenPermission);
            context.sendBroadcast(openPermission);
            return false;
        }
        if (!isInStorage(new File(targetLocation))) {
            return false;
        }
        for (String name : itemsToMove) {
            name = name.replace("%20", " ");
            File toBeCopied = new File(serverPath +"/"+name);
            copied = isInStorage(toBeCopied) && copyRecursive(toBeCopied.getPath(), targetLocation, null, toSd);
            // The source is deleted only if its copy succeeded, so a failed copy leaves the
            // original in place. The loop continues with the next item either way.
            deleted = copied && deleteRecursive(new File(serverPath +"/"+name), fromSd);
            if(!copied || !deleted){
                moved = false;
            }
        }

        return moved;
    }

    /**
     * A GET request returns as soon as a branch matches. A GET that matches none of them still
     * falls through to the PUT/POST check, which it fails, and returns whatever response holds,
     * often null.
     */
    @Override
    public Response serve(HttpSession session) {
        HttpMethod method = session.getMethod();
        String path = session.getUri();
        Map<String, List<String>> parms = session.getParameters();
        List<String> password = parms.get("password");
        Response response = null;

        // After the loop, treeUri holds the last entry in the persisted list, and documentRoot is
        // rebuilt from it on every request.
        List<UriPermission> persistedUriPermissions;
        persistedUriPermissions = context.getContentResolver().getPersistedUriPermissions();
        for (UriPermission persistedUriPermission : persistedUriPermissions) {
            treeUri = persistedUriPermission.getUri();
        }
        if (treeUri != null) {
            documentRoot = DocumentFile.fromTreeUri(context, treeUri);
        }

        // If the store has no initial directory, the device's external storage directory is used,
        // so storagePath is set before any branch reads it.
        WiFileSettings.storagePath = WiFileSettings.store.getInitialDirectory();
        if(WiFileSettings.storagePath ==null){
            WiFileSettings.storagePath = Environment.getExternalStorageDirectory().getPath();
        }

        // Every GET reloads all settings from the store into WiFileSettings and broadcasts
        // actionRefreshActivity.
        if (HttpMethod.GET.equals(method)) {
            WiFileSettings.httpsEnable = WiFileSettings.store.getHttpsEnable();
            WiFileSettings.port = WiFileSettings.store.getPort();
            WiFileSettings.languageTag = WiFileSettings.store.getLanguage();
            WiFileSettings.locale = WiFileSettings.parseLocale(WiFileSettings.languageTag);
            WiFileSettings.themeId = WiFileSettings.store.getThemeId();
            WiFileSettings.passwordEnable = WiFileSettings.store.getPasswordEnable();
            WiFileSettings.password = WiFileSettings.store.getPassword();
            Intent refreshActivity = new Intent(MainActivity.actionRefreshActivity);
            context.sendBroadcast(refreshActivity);

            // A wrong password returns "PasswordWrong". A correct one allows the client's address
            // for this and later requests.
            if(password != null) {
                if (!password.get(0).equals(WiFileSettings.password)) {
                    return Response.ofText("PasswordWrong");
                }
                allowedClients.add(session.getHeaders().get("remote-addr"));
            }

            // While a password is enabled, unknown addresses receive the login page for every GET
            // path.
            if (WiFileSettings.passwordEnable == 1 && !allowedClients.contains(session.getHeaders().get("remote-addr"))) {
                LoginPage lp = new LoginPage();
                String loginPage = lp.buildPage(context);
                return Response.ofText(loginPage);
            }

            List<String> internal = parms.get("internal");

            // Without an internal parameter, "/" redirects to the internal root. internal=false
            // redirects to the SD root, or to "/?internal=false" when no SD card is known.
            // internal=true redirects to storagePath when it is non-empty.
            if (path.equals("/")) {
                Logger.log("HttpServer.serve", "/");
                String redirectUrl = WiFileSettings.internalStoragePath + "/?internal=true";
                Logger.log("HttpServer.serve", "/redirect URL " + redirectUrl);
                if (internal != null) {
                    if(!Boolean.parseBoolean(internal.get(0))){
                        String url = "/?internal=false";
                        if(WiFileSettings.externalStoragePath != null) {
                            url = WiFileSettings.externalStoragePath + "/?internal=false";
                        }
                        Logger.log("HttpServer.serve", "/redirect URL " + url);
                        return Response.redirect(url);
                    }else {
                        if (WiFileSettings.storagePath != null && !WiFileSettings.storagePath.isEmpty()) {
                            redirectUrl = WiFileSettings.storagePath + "/?internal=true";
                        }
                        return Response.redirect(redirectUrl);
                    }
                }
                return Response.redirect(redirectUrl);
            }
            // With internal present, the URL path is the directory being worked on. The first
            // branch whose parameters are all present handles the request, so order matters:
            // create-folder requires oldfoldername to be absent, which leaves "oldfoldername +
            // newfoldername" to the folder rename.
            if (internal != null) {
                // process interaction with files
                List<String> fromSdCard = parms.get("fromsdcard");
                List<String> toSdCard = parms.get("tosdcard");
                List<String> oldFolderName = parms.get("oldfoldername");
                List<String> newFolderName = parms.get("newfoldername");
                List<String> oldFileName = parms.get("oldfilename");
                List<String> newFileName = parms.get("newfilename");
                List<String> targetLocation = parms.get("targetlocation");
                List<String> itemsToDelete = parms.get("itemstodelete");
                List<String> itemsToCopy = parms.get("itemstocopy");
                List<String> itemsToMove = parms.get("itemstomove");
                List<String> itemsToDownload = parms.get("itemstodownload");
                List<String> itemsSorted = parms.get("itemssorted");
                List<String> json = parms.get("json");

                if(oldFolderName == null && newFolderName != null && fromSdCard != null) {
                    Logger.log("HttpServer.serve", "create new folder");
                    // For internal storage the reply is "OK!" whatever createFolder returned. On
                    // the SD card a false result is reported as "SDCardPermissions". The branches
                    // below follow the same pattern.
                    boolean created = createFolder(path, newFolderName.get(0), Boolean.parseBoolean(fromSdCard.get(0)));
                    if (Boolean.parseBoolean(fromSdCard.get(0))) {
                        if (created) {
                            return Response.ofText("OK!");
                        } else {
                            return Response.ofText("SDCardPermissions");
                        }

                    } else {
                        return Response.ofText("OK!");
                    }
                }else if (itemsToCopy != null && targetLocation != null && toSdCard != null){
                    Logger.log("HttpServer.serve", "copy items");
                    boolean copied = copyItems(path, itemsToCopy, targetLocation.get(0), Boolean.parseBoolean(toSdCard.get(0)));
                    if (Boolean.parseBoolean(toSdCard.get(0))) {
                        if (copied) {
                            return Response.ofText("OK!");
                        } else {
                            return Response.ofText("SDCardPermissions");
                        }

                    } else {
                        return Response.ofText("OK!");
                    }
                }else if (itemsToMove != null && targetLocation != null && fromSdCard != null && toSdCard != null){
                    Logger.log("HttpServer.serve", "move items");
                    boolean moved = moveItems(path, itemsToMove, targetLocation.get(0), Boolean.parseBoolean(fromSdCard.get(0)), Boolean.parseBoolean(toSdCard.get(0)));
                    if (Boolean.parseBoolean(toSdCard.get(0)) || Boolean.parseBoolean(fromSdCard.get(0))) {
                        if (moved) {
                            return Response.ofText("OK!");
                        } else {
                            return Response.ofText("SDCardPermissions");
                        }

                    } else {
                        return Response.ofText("OK!");
                    }
                } else if (itemsToDelete != null && fromSdCard != null){
                    Logger.log("HttpServer.serve", "delete items");
                    boolean deleted = deleteItems(path, itemsToDelete, Boolean.parseBoolean(fromSdCard.get(0)));
                    if (Boolean.parseBoolean(fromSdCard.get(0))) {
                        if (deleted) {
                            return Response.ofText("OK!");
                        } else {
                            return Response.ofText("SDCardPermissions");
                        }

                    } else {
                        return Response.ofText("OK!");
                    }
                }else if (oldFolderName != null && newFolderName != null && fromSdCard != null){
                    Logger.log("HttpServer.serve", "rename folder");
                    boolean renamed = renameItem(path, oldFolderName.get(0), newFolderName.get(0), Boolean.parseBoolean(fromSdCard.get(0)));
                    if (Boolean.parseBoolean(fromSdCard.get(0))) {
                        if (renamed) {
                            return Response.ofText("OK!");
                        } else {
                            return Response.ofText("SDCardPermissions");
                        }

                    } else {
                        return Response.ofText("OK!");
                    }
                } else if (oldFileName != null && newFileName != null && fromSdCard != null){
                    Logger.log("HttpServer.serve", "rename file");
                    boolean renamed = renameItem(path, oldFileName.get(0), newFileName.get(0), Boolean.parseBoolean(fromSdCard.get(0)));
                    if (Boolean.parseBoolean(fromSdCard.get(0))) {
                        if (renamed) {
                            return Response.ofText("OK!");
                        } else {
                            return Response.ofText("SDCardPermissions");
                        }

                    } else {
                        return Response.ofText("OK!");
                    }
                }else if (itemsToDownload != null){
                    File toBeTransmitted;
                    if(itemsToDownload.size()==1){
                        fileFilter = null;
                        toBeTransmitted = new File(path+itemsToDownload.get(0));
                    }else{
                        // Example: items ["a.txt", "b"] keep only top-level entries whose path
                        // ends in "/a.txt" or "/b", compared without regard to ASCII letter case.
                        fileFilter = new NameSuffixFilter(itemsToDownload.toArray(new String[0]));
                        toBeTransmitted = new File(path+itemsToDownload.get(0)).getParentFile();
                    }
                    if(toBeTransmitted != null && isInStorage(toBeTransmitted)) {
                        String zip = "";
                        // Only directories are zipped, so only they get ".zip" added to the
                        // attachment name.
                        if (toBeTransmitted.isDirectory()) {
                            zip = ".zip";
                        }
                        try {
                            // The pipe connects the streaming thread (writer) to the response body
                            // (reader), so the download starts before the whole file or zip has
                            // been produced.
                            PipedOutputStream os = new PipedOutputStream();
                            PipedInputStream is = new PipedInputStream(os);
                            FileStreamThread fst = new FileStreamThread(toBeTransmitted, os);
                            fst.start();
                            String filename = toBeTransmitted.getName();
                            response = Response.ofAttachment(ResponseStatus.OK, "unknown/unknown", is, filename + zip);
                            return response;
                        }catch (IOException ex){
                            // If the pipe cannot be set up, no response is returned here; control
                            // falls through to the page checks below, and otherwise null is
                            // returned.
                            ex.printStackTrace();
                        }

                    }
                }else if(json != null ){
                    FileBrowserPage browserPage = new FileBrowserPage();
                    File file;
                    String fileBrowser = null;
                    // "internal" lists storagePath, or the internal root when storagePath is
                    // empty. "external" lists the SD root. Any other value is taken as a directory
                    // path. listJson's text is then placed as the string value of a "Message"
                    // field.
                    if(Objects.equals(json.get(0), "internal")){
                        String storagePath = WiFileSettings.internalStoragePath;
                        if (WiFileSettings.storagePath != null && !WiFileSettings.storagePath.isEmpty()) {
                            storagePath = WiFileSettings.storagePath;
                        }
                        file = new File(storagePath);
                        fileBrowser = browserPage.listJson(file);
                    }else if(Objects.equals(json.get(0), "external")){
                        file = new File(WiFileSettings.externalStoragePath);
                        fileBrowser = browserPage.listJson(file);
                    }else if(!Objects.equals(json.get(0), "internal") && !Objects.equals(json.get(0), "external")){
                        file = new File(json.get(0));
                        fileBrowser = browserPage.listJson(file);
                    }

                    fileBrowser = "{\"Message\":\"" + fileBrowser + "\"}";
                    return Response.ofText(fileBrowser);
                } else {
                    // With no action parameter, the directory page is rendered, sorted by
                    // itemssorted or "nameasc" by default.
                    FileBrowserPage browserPage = new FileBrowserPage();
                    String page;
                    if (Boolean.parseBoolean(internal.get(0))) {
                        // If the path does not contain storagePath as a substring, the page falls
                        // back to storagePath itself.
                        if(!path.contains(WiFileSettings.storagePath)){
                            path = WiFileSettings.storagePath;
                        }
                        Logger.log("HttpServer.serve", "internal");
                        page = browserPage.render(path, context, true,itemsSorted!=null ? itemsSorted.get(0) : "nameasc");
                    }else{
                        Logger.log("HttpServer.serve", "sd card");
                        page = browserPage.render(path, context, false,itemsSorted!=null ? itemsSorted.get(0) : "nameasc");
                    }
                    return Response.ofText(page);
                }
            }

            // These paths are reached only when no internal parameter sent the request to the file
            // branch above.
            if (path.equals("/device")) {
                StatusPageBuilder spb = new StatusPageBuilder();
                response = Response.ofText(spb.render(context));
            } else if (path.equals("/settings")) {
                List<String> language = parms.get("language");
                List<String> theme = parms.get("theme");
                List<String> port = parms.get("port");
                List<String> https = parms.get("https");
                // Each setting that is present is saved to the store, copied into WiFileSettings
                // and applied. Port and https changes also broadcast their refresh actions.
                if(language != null){
                    WiFileSettings.store.setLanguage(language.get(0));
                    WiFileSettings.languageTag = language.get(0);
                    WiFileSettings.locale = WiFileSettings.parseLocale(WiFileSettings.languageTag);
                    WiFileSettings.applyLanguage(WiFileSettings.languageTag, context);
                }

                if(theme != null){
                    WiFileSettings.store.setThemeId(Integer.valueOf(theme.get(0)));
                    WiFileSettings.themeId = Integer.valueOf(theme.get(0));
                    WiFileSettings.applyTheme(WiFileSettings.themeId, context);
                }

                if(port != null){
                    WiFileSettings.store.setPort(Integer.parseInt(port.get(0)));
                    WiFileSettings.port = WiFileSettings.store.getPort();
                    Intent refreshPort = new Intent(MainActivity.actionRefreshPort);
                    context.sendBroadcast(refreshPort);
                }

                if(https != null){
                    WiFileSettings.store.setHttpsEnable(Integer.valueOf(https.get(0)));
                    WiFileSettings.httpsEnable = WiFileSettings.store.getHttpsEnable();
                    Intent refreshHttps = new Intent(MainActivity.actionRefreshHttps);
                    context.sendBroadcast(refreshHttps);
                }
                HtmlPageBuilder hpb = new HtmlPageBuilder();
                String settingsPage = hpb.render(context);
                // Only a language, theme or port change returns the page with a location header.
                // An https-only change, or no change, returns the plain page.
                if(language == null && theme == null && port == null){
                    response = Response.ofText(settingsPage);
                }else{
                    response = Response.ofTextAndLocation(settingsPage, path);
                }
            }else if(path.equals("/about")){
                AboutPageBuilder apb = new AboutPageBuilder();
                String aboutPage = apb.buildPage(context);
                response = Response.ofText(aboutPage);
            } else if (path.equals("/logout")){
                // removeAll with a singleton drops every copy of this address that repeated logins
                // added.
                allowedClients.removeAll(Collections.singleton(session.getHeaders().get("remote-addr")));
                LoginPage lp = new LoginPage();
                String loginPage = lp.buildPage(context);
                return Response.ofText(loginPage);
            }
        }

        // PUT and POST share one path. Only "/uploadStart/" and "/upload/" are handled; other
        // paths fall through to return response.
        if(HttpMethod.PUT.equals(method) || HttpMethod.POST.equals(method)){
            if (WiFileSettings.passwordEnable == 1 && !allowedClients.contains(session.getHeaders().get("remote-addr"))) {
                // the body is read, or the connection would take it for the next request
                try {
                    // The body is parsed into a throwaway map only to consume it from the
                    // connection.
                    session.parseBody(new HashMap<>());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                LoginPage lp = new LoginPage();
                String loginPage = lp.buildPage(context);
                return Response.ofText(loginPage);
            }
            // The first call of an upload. It reads uploadIsDirectory, uploadFilename and
            // uploadFilepathRoot from the parsed form fields and only sets uploadPath. It returns
            // "OK!" whenever internal is present and null otherwise.
            if(path.equals("/uploadStart/")) {
                Map<String, String> files = new HashMap<>();
                List<String> internal = parms.get("internal");
                try {
                    session.parseBody(files);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if(internal != null){
                    // process uploads
                    boolean isDirectory = Boolean.parseBoolean(session.getParms().get("uploadIsDirectory"));
                    String fileName = session.getParms().get("uploadFilename");
                    String fullPath = session.getParms().get("uploadFilepathRoot");
                    fullPath = fullPath.replace("%20", " ");
                    // Cleared on every start, so a single-file upload leaves no folder prefix from
                    // an earlier upload.
                    uploadPath = "";
                    File uploadFolder = new File(fullPath, fileName);
                    if (isDirectory) {
                        if (uploadFolder.exists()) {
                            String[] fileList = uploadFolder.getParentFile().list();
                            // check for duplicates
                            int counter = 1;
                            String nextFileName = fileName;
                            // If the folder already exists, the first free "name (n)" is used.
                            // Example: with "pics" and "pics (1)" present, the upload goes to
                            // "pics (2)".
                            while (Arrays.asList(fileList).contains(nextFileName)) {
                                nextFileName = fileName + " (" + counter + ")";
                                counter++;
                            }
                            fileName = nextFileName;
                        }
                        // fullPath and fileName are joined without adding a separator.
                        uploadPath = fullPath + fileName;
                    }

                    return Response.ofText("OK!");
                }
            }else if(path.equals("/upload/")){
                Map<String, String> files = new HashMap<>();
                List<String> internal = parms.get("internal");
                try{
                    session.parseBody(files);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                if(internal != null){
                    // process uploads
                    boolean success;
                    String tempFileName = files.get("uploadFile");
                    boolean isDirectory = Boolean.parseBoolean(session.getParms().get("uploadIsDirectory"));
                    String fileName = session.getParms().get("uploadFilename");
                    String fullPath = session.getParms().get("uploadFilepath");
                    String fullPathRoot = session.getParms().get("uploadFilepathRoot");
                    fullPath = fullPath.replace("%20", " ");
                    fullPathRoot = fullPathRoot.replace("%20", " ");
                    // Example: root "/s/dl/" and path "/s/dl/docs/sub" split into ["",
                    // "docs/sub"]. The part from the first "/" is "/sub", and appended to an
                    // uploadPath of "/s/dl/docs (1)" it gives "/s/dl/docs (1)/sub". The uploaded
                    // top folder name is therefore replaced by the possibly renumbered one. split
                    // also reads fullPathRoot as a regular expression.
                    String[] splittedFile = fullPath.split(fullPathRoot);
                    String childPath = "";
                    if (splittedFile.length > 1){
                        childPath = splittedFile[1].contains("/") ? splittedFile[1].substring(splittedFile[1].indexOf("/")) : "";
                    }else{
                        // When the split leaves at most one part, the whole path is kept. For a
                        // single-file upload uploadPath is "", so fullPath stays unchanged.
                        childPath = fullPath;
                    }

                    fullPath = uploadPath +childPath;
                    if(tempFileName != null) {
                        // internal=false means the SD card, so the flag is inverted before it
                        // reaches uploadFile and createUploadFolder.
                        boolean sdCard = !Boolean.parseBoolean(internal.get(0));
                        success = uploadFile(tempFileName, fullPath, fileName, sdCard);
                        if(sdCard){
                            if(success){
                                return Response.ofText("OK!");
                            }else{
                                return Response.ofText("SDCardPermissions");
                            }

                        }else{
                            return Response.ofText("OK!");
                        }
                    } else {
                        // create folder on server
                        boolean sdCard = !Boolean.parseBoolean(internal.get(0));
                        success = createUploadFolder(fullPath, fileName, isDirectory, sdCard);
                        if(sdCard){
                            if(success){
                                return Response.ofText("OK!");
                            }else{
                                return Response.ofText("SDCardPermissions");
                            }

                        }else{
                            return Response.ofText("OK!");
                        }
                    }
                }
            }
        }
        // Null unless one of the GET page branches set it.
        return response;
    }

    /**
     * Produces the download on its own thread so that serve can return the pipe's read end at
     * once; both ends would block if one thread did both.
     */
    private class FileStreamThread extends Thread{
        PipedOutputStream outputStream;
        File sourceFile;

        FileStreamThread(File sourceFile, PipedOutputStream outputStream){
            this.outputStream = outputStream;
            this.sourceFile = sourceFile;
        }

        @Override
        public void run(){
           try{
               if (sourceFile.isDirectory()) {
                   zipFolder(sourceFile, outputStream);
               } else {
                   streamFile(sourceFile, outputStream);
               }
               // Closing the write end is what gives the HTTP reader end-of-stream. An exception
               // skips the close and is only printed.
               outputStream.close();
           }catch (Exception ex){
               ex.printStackTrace();
           }
        }
    }

    /**
     * Keeps a top-level entry when its path ends with "/" plus one of the selected names.
     */
    private class NameSuffixFilter implements FileFilter {

        private char[][] suffixes;

        /**
         * Each name is stored with a single leading "/", filling the array from the end, so the
         * order is reversed; accept returns the same result either way.
         */
        private NameSuffixFilter(String[] names) {
            int count = names.length;
            this.suffixes = new char[count][];
            for (String name : names) {
                this.suffixes[--count] = (name.startsWith("/") ? name : "/" + name).toCharArray();
            }
        }

        // accepts paths ending with "/" and one of the names, ignoring ASCII letter case
        @Override
        public boolean accept(File pathname) {
            // Compares from the last character backwards over the suffix's length. The leading "/"
            // in each suffix prevents "/b.txt" from matching ".../ab.txt".
            char[] name = pathname.getPath().toCharArray();
            for (char[] suffix : this.suffixes) {
                if (suffix.length <= name.length) {
                    boolean ok = true;
                    for (int i = 0, l = name.length - 1, o = suffix.length - 1; i <= o; i++) {
                        // OR-ing 0x20 turns upper-case ASCII letters into lower case, for example
                        // 'A' (0x41) becomes 'a' (0x61), so "/A.TXT" matches "/a.txt".
                        if ((name[l - i] | 0x20) != (suffix[o - i] | 0x20)) {
                            ok = false;
                            break;
                        }
                    }
                    if (ok) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
