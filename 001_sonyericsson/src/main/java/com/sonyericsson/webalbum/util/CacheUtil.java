package com.sonyericsson.webalbum.util;

import com.sonyericsson.webalbum.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * The file cache: one folder whose files are named by a hash of their key. A file counts only
 * once marked valid; the index file in the folder keeps, for each valid file, when it was last
 * used.
 */
public class CacheUtil {

    /**
     * Skipped when trimming, so the index itself is never deleted as an unknown file.
     */
    private static final String INDEX_FILE = "cache.idx";

    /**
     * File URLs are built by appending names to this, so it must end in "/".
     */
    private static String cacheDirUrl;

    /** File name to last use time, for the valid files; read from the index when first needed. */
    private static Hashtable lastUsed;

    public static synchronized String getCacheDirUrl() {
        return cacheDirUrl;
    }

    /**
     * @param url the URL of the cache folder, ending in "/"
     */
    public static synchronized void setCacheDirUrl(String url) {
        cacheDirUrl = url;
        // Dropping the loaded index makes the next use read it again from the new folder.
        lastUsed = null;
    }

    /**
     * @param key what the file caches, e.g. its remote URL
     * @return the URL of the cache file for the key, or null without a cache folder
     */
    public static synchronized String getCachedFileUrl(String key) {
        // A null key gives null, the same as having no cache folder.
        if (cacheDirUrl == null || key == null) {
            return null;
        }
        try {
            // UTF-8 is used so that the same key always gives the same file name.
            byte[] bytes = key.getBytes("UTF-8");
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes, 0, bytes.length);
            byte[] digest = new byte[16];
            md5.digest(digest, 0, digest.length);
            // Example: digest bytes 0x0A 0xF3 append "0af3". The 16 bytes give 32 hex digits after
            // the folder URL.
            StringBuffer name = new StringBuffer(cacheDirUrl);
            for (int i = 0; i < digest.length; i++) {
                // Each byte becomes two hex digits, high nibble first. Masking with 0x0f drops the
                // sign of negative bytes.
                name.append(Integer.toHexString((digest[i] >> 4) & 0x0f)).append(Integer.toHexString(digest[i] & 0x0f));
            }
            return name.toString();
        } catch (Exception e) {
            // A hashing failure returns null, the same as having no cache folder.
            Log.error("CacheUtil: cannot hash the key: " + e);
            return null;
        }
    }

    public static synchronized boolean cachedFileIsValid(String url) {
        // Valid needs both an index entry and an existing file. A file deleted outside the cache
        // is not valid.
        return url != null && getLastUsed().containsKey(fileName(url)) && getSize(url) >= 0;
    }

    public static synchronized void markCachedFileAsValid(String url) {
        // The current time becomes the last use, and the whole index is rewritten on every mark.
        getLastUsed().put(fileName(url), new Long(System.currentTimeMillis()));
        saveIndex();
    }

    public static synchronized void markCachedFileAsUsed(String url) {
        // Only refreshes files that are already valid. An unknown file is not made valid here.
        if (getLastUsed().containsKey(fileName(url))) {
            markCachedFileAsValid(url);
        }
    }

    /**
     * Creates the cache file, or empties it; it is not valid until marked so.
     * @param url the cache file URL
     * @return the file, open for reading and writing
     */
    public static synchronized FileConnection createCachedFile(String url) throws IOException {
        // The file leaves the index before it is written, so a write that never finishes leaves it
        // invalid.
        if (getLastUsed().remove(fileName(url)) != null) {
            saveIndex();
        }
        // cacheDirUrl must be set before this call. The folder is created on first use.
        FileConnection dir = (FileConnection) Connector.open(cacheDirUrl);
        try {
            if (!dir.exists()) {
                dir.mkdir();
            }
        } finally {
            dir.close();
        }
        FileConnection fc = (FileConnection) Connector.open(url, Connector.READ_WRITE);
        if (fc.exists()) {
            fc.truncate(0);
        } else {
            fc.create();
        }
        // The caller owns the returned connection and must close it.
        return fc;
    }

    /**
     * Not synchronized, and it does not check validity; callers check with cachedFileIsValid
     * first.
     */
    public static FileConnection openCachedFile(String url) throws IOException {
        return (FileConnection) Connector.open(url, Connector.READ);
    }

    /**
     * Deletes the files that are not valid, then the least recently used ones until the valid
     * files take at most the goal size.
     * @param goalSize the size in bytes to trim to; 0 empties the cache
     */
    public static synchronized void trimCache(int goalSize) {
        if (cacheDirUrl == null) {
            return;
        }
        // Loaded before the listing so the folder's files can be matched against the index.
        Hashtable used = getLastUsed();
        long total = 0;
        FileConnection dir = null;
        try {
            dir = (FileConnection) Connector.open(cacheDirUrl, Connector.READ);
            if (!dir.exists()) {
                return;
            }
            for (Enumeration names = dir.list(); names.hasMoreElements();) {
                String name = (String) names.nextElement();
                // Subfolders and the index file are never deleted.
                if (name.equals(INDEX_FILE) || name.endsWith("/")) {
                    continue;
                }
                // Valid files are counted. Any file not in the index, e.g. one still being
                // written, is deleted.
                if (used.containsKey(name)) {
                    total += getSize(cacheDirUrl + name);
                } else {
                    IOUtil.deleteFile(cacheDirUrl + name);
                }
            }
        } catch (IOException e) {
            Log.error("CacheUtil: cannot list the cache: " + e.getMessage());
        } finally {
            IOUtil.closeConnection(dir);
        }
        // Example: goal 100000 with files of 60000 and 70000 deletes only the one used longer ago.
        while (total > goalSize && !used.isEmpty()) {
            String oldest = null;
            // Each pass scans the whole index for the smallest last-use time.
            for (Enumeration names = used.keys(); names.hasMoreElements();) {
                String name = (String) names.nextElement();
                if (oldest == null || ((Long) used.get(name)).longValue() < ((Long) used.get(oldest)).longValue()) {
                    oldest = name;
                }
            }
            // A missing file counts as 0 bytes, and each pass removes one name, so the loop ends
            // once the index is empty.
            total -= Math.max(0, getSize(cacheDirUrl + oldest));
            IOUtil.deleteFile(cacheDirUrl + oldest);
            used.remove(oldest);
        }
        // The index is written even when nothing was deleted.
        saveIndex();
    }

    private static String fileName(String url) {
        // The part after the last "/". The index stores only these names, so cache files sit
        // directly in the folder.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** The size of the file, or -1 if it does not exist. */
    private static long getSize(String url) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(url, Connector.READ);
            return fc.exists() ? fc.fileSize() : -1;
        } catch (IOException e) {
            return -1;
        } finally {
            IOUtil.closeConnection(fc);
        }
    }

    /** The index: lines of a file name and its last use time, separated by a space. */
    private static Hashtable getLastUsed() {
        // Loaded lazily. A missing or unreadable index gives an empty map, so every cached file
        // counts as invalid.
        if (lastUsed == null) {
            lastUsed = new Hashtable();
            FileConnection fc = null;
            InputStream in = null;
            try {
                fc = (FileConnection) Connector.open(cacheDirUrl + INDEX_FILE, Connector.READ);
                if (fc.exists()) {
                    in = fc.openInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    IOUtil.copyStream(in, bytes);
                    // Decoded with the platform encoding, matching getBytes() in saveIndex.
                    String text = bytes.toString();
                    int start = 0;
                    // A last line without a newline is ignored.
                    for (int end = text.indexOf('\n'); end >= 0; end = text.indexOf('\n', start)) {
                        String line = text.substring(start, end);
                        int space = line.indexOf(' ');
                        // A line with no space or a bad number throws and stops the reading; the
                        // lines before it stay loaded.
                        lastUsed.put(line.substring(0, space), new Long(Long.parseLong(line.substring(space + 1))));
                        start = end + 1;
                    }
                }
            } catch (Exception e) {
                Log.error("CacheUtil: cannot read the cache index: " + e);
            } finally {
                IOUtil.closeInputStream(in);
                IOUtil.closeConnection(fc);
            }
        }
        return lastUsed;
    }

    private static void saveIndex() {
        StringBuffer text = new StringBuffer();
        // lastUsed is already loaded here, because every caller goes through getLastUsed first.
        for (Enumeration names = lastUsed.keys(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            // Each line is a name, a space, the time in milliseconds and a newline, the form
            // getLastUsed parses.
            text.append(name).append(' ').append(lastUsed.get(name)).append('\n');
        }
        FileConnection fc = null;
        OutputStream out = null;
        try {
            fc = (FileConnection) Connector.open(cacheDirUrl + INDEX_FILE, Connector.READ_WRITE);
            if (fc.exists()) {
                // Emptied before writing, because the new text may be shorter than the old.
                fc.truncate(0);
            } else if (lastUsed.isEmpty()) {
                // An empty index is not created as a new file, but an existing one is emptied.
                return;
            } else {
                fc.create();
            }
            out = fc.openOutputStream();
            out.write(text.toString().getBytes());
        } catch (IOException e) {
            Log.error("CacheUtil: cannot write the cache index: " + e.getMessage());
        } finally {
            IOUtil.closeOutputStream(out);
            IOUtil.closeConnection(fc);
        }
    }
}
