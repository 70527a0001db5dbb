/*
 * Stand-in for the cloud storage server (not served here): keeps the objects of each bucket as files in a
 * local folder and serves them over HTTP on the loopback address of the setting service/cloudstorage/storage_url
 * (port 0, or a port already taken, binds a free one; the address bound is the one every URL then uses).
 * Objects live at /v0/<bucket>/<path>: GET reads one (Range honoured), PUT writes it, DELETE removes it,
 * GET or POST with ?metadata reads or adds to its metadata, GET with ?list lists a folder (?max, ?marker).
 */
package com.huawei.agconnect.cloud.storage.core.net;

import android.net.Uri;
import android.util.Log;

import com.huawei.agconnect.AGConnectInstance;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves each connection on its own daemon thread from WORKERS: serve parses the request line and
 * headers, and handle maps /v0/<bucket>/<path> to files/<bucket>/<path> and
 * meta/<bucket>/<path>.json under folder. Each socket serves one request and is then closed, and
 * every answer says Connection: close. Metadata is rebuilt on each read from the stored JSON plus
 * the file's size and time, with a content type guessed from the name when none is stored. A PUT
 * without X-Metadata drops the stored metadata.
 */
public final class LocalStorageServer {
    public static final String URL_SETTING = "service/cloudstorage/storage_url";

    private static final String TAG = "LocalStorageServer";
    private static final String PREFIX = "/v0/";
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });

    private static ServerSocket socket;
    private static volatile String url;
    private static volatile File folder;

    private LocalStorageServer() {
    }

    /** Starts the server once per process; each call points it at the given folder. */
    public static synchronized void start(AGConnectInstance instance, File folder) {
        // Set before the socket check, so a later call sends every following request to the new
        // folder while the socket stays bound.
        LocalStorageServer.folder = folder;
        if (socket != null) {
            return;
        }
        Uri setting = Uri.parse(instance.getOptions().getString(URL_SETTING));
        try {
            InetAddress host = InetAddress.getByName(setting.getHost());
            try {
                socket = new ServerSocket(Math.max(setting.getPort(), 0), 50, host);
            } catch (BindException e) {
                Log.w(TAG, "port " + setting.getPort() + " is taken, binding a free one");
                socket = new ServerSocket(0, 50, host);
            }
            url = setting.getScheme() + "://" + setting.getHost() + ":" + socket.getLocalPort();
            WORKERS.execute(LocalStorageServer::accept);
            Log.i(TAG, "storage server at " + url + ", files in " + folder);
        } catch (IOException e) {
            Log.e(TAG, "can't start the storage server", e);
        }
    }

    /** The address bound, or null before the server started. */
    public static String getUrl() {
        return url;
    }

    private static void accept() {
        while (true) {
            try {
                Socket client = socket.accept();
                WORKERS.execute(() -> serve(client));
            } catch (IOException e) {
                Log.e(TAG, "storage server stopped", e);
                return;
            }
        }
    }

    private static void serve(Socket client) {
        try (Socket s = client; InputStream in = new BufferedInputStream(s.getInputStream());
             OutputStream out = new BufferedOutputStream(s.getOutputStream())) {
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            long length = Long.parseLong(headers.getOrDefault("content-length", "0"));
            handle(request[0], Uri.parse(request[1]), headers, in, length, out);
        } catch (IOException | RuntimeException | JSONException e) {
            Log.e(TAG, "request failed", e);
        }
    }

    private static void handle(String method, Uri target, Map<String, String> headers, InputStream body, long length,
        OutputStream out) throws IOException, JSONException {
        String path = target.getPath();
        // A path needs a slash after the bucket name: /v0/photos alone gives 404.
        if (path == null || !path.startsWith(PREFIX) || path.indexOf('/', PREFIX.length()) < 0) {
            respond(out, 404, "no such bucket");
            return;
        }
        // "<bucket>/<object path>"
        String name = path.substring(PREFIX.length());
        File file = new File(folder, "files/" + name);
        File meta = new File(folder, "meta/" + name + ".json");
        boolean metadata = target.getQueryParameterNames().contains("metadata");
        if ("PUT".equals(method)) {
            put(file, meta, headers, body, length);
            respond(out, 200, metadata(name, file, meta));
        } else if ("POST".equals(method) && metadata) {
            String update = new String(read(body, length), StandardCharsets.UTF_8);
            if (file.isFile()) {
                write(meta, merge(meta, new JSONObject(update)).toString());
                respond(out, 200, metadata(name, file, meta));
            } else {
                respond(out, 404, "no such object");
            }
        } else if ("GET".equals(method) && target.getQueryParameterNames().contains("list")) {
            respond(out, 200, list(name, target));
        } else if (!file.isFile()) {
            respond(out, 404, "no such object");
        } else if ("GET".equals(method) && metadata) {
            respond(out, 200, metadata(name, file, meta));
        } else if ("GET".equals(method)) {
            get(file, metadata(name, file, meta).getString("contentType"), headers.get("range"), out);
        } else if ("DELETE".equals(method)) {
            file.delete();
            meta.delete();
            respond(out, 200, "");
        } else {
            respond(out, 405, method + " not allowed");
        }
    }

    /** Writes the body to a new file, then puts it in place; a Content-Range keeps the object's first bytes. */
    private static void put(File file, File meta, Map<String, String> headers, InputStream body, long length)
        throws IOException {
        File temp = new File(folder, "tmp/" + UUID.randomUUID());
        temp.getParentFile().mkdirs();
        try {
            try (OutputStream out = new FileOutputStream(temp)) {
                String range = headers.get("content-range");
                if (range != null) {
                    // Example: Content-Range bytes 400-999/1000 copies the first 400 bytes of the
                    // stored object, then the 600 sent. If there is no stored file,
                    // FileInputStream throws, serve only logs it and no answer is written.
                    try (InputStream kept = new FileInputStream(file)) {
                        copy(kept, out, Long.parseLong(range.substring("bytes ".length(), range.indexOf('-'))));
                    }
                }
                copy(body, out, length);
            }
            file.getParentFile().mkdirs();
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            temp.delete();
        }
        if (headers.containsKey("x-metadata")) {
            write(meta, Uri.decode(headers.get("x-metadata")));
        } else {
            meta.delete();
        }
    }

    private static void get(File file, String contentType, String range, OutputStream out) throws IOException {
        long size = file.length();
        long start = 0;
        long end = size - 1;
        String extra = "ETag: \"" + Long.toHexString(file.lastModified()) + "-" + Long.toHexString(size) + "\"\r\n";
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            // Example: on a 1000-byte file, bytes=100- gives 206 with bytes 100-999/1000,
            // bytes=100-5000 clips the end to 999, and bytes=2000- gives 416.
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            start = Long.parseLong(bounds[0]);
            if (!bounds[1].isEmpty()) {
                end = Math.min(end, Long.parseLong(bounds[1]));
            }
            if (start > end) {
                respond(out, 416, "range not satisfiable");
                return;
            }
            status = 206;
            extra += "Content-Range: bytes " + start + "-" + end + "/" + size + "\r\n";
        }
        head(out, status, end - start + 1, contentType, extra);
        try (InputStream in = new FileInputStream(file)) {
            for (long skip = start; skip > 0; ) {
                skip -= in.skip(skip);
            }
            copy(in, out, end - start + 1);
        }
    }

    private static JSONObject metadata(String name, File file, File meta) throws IOException, JSONException {
        JSONObject json = merge(meta, new JSONObject());
        int slash = name.indexOf('/');
        json.put("bucket", name.substring(0, slash));
        json.put("path", name.substring(slash + 1));
        json.put("name", file.getName());
        json.put("size", file.length());
        json.put("updated", file.lastModified());
        if (!json.has("contentType")) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            json.put("contentType", type != null ? type : "application/octet-stream");
        }
        return json;
    }

    /** The stored metadata with the given keys put over it. */
    private static JSONObject merge(File meta, JSONObject update) throws IOException, JSONException {
        JSONObject json = meta.isFile()
            ? new JSONObject(new String(Files.readAllBytes(meta.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
        for (Iterator<String> keys = update.keys(); keys.hasNext(); ) {
            String key = keys.next();
            json.put(key, update.get(key));
        }
        return json;
    }

    /** One page of a folder, in name order after the marker: {"dirs": [...], "files": [...], "pageMarker"}. */
    private static JSONObject list(String name, Uri target) throws JSONException {
        String prefix = name.substring(name.indexOf('/') + 1);
        if (!prefix.isEmpty() && !prefix.endsWith("/")) {
            prefix += "/";
        }
        File dir = new File(folder, "files/" + name);
        String[] names = dir.isDirectory() ? dir.list() : new String[0];
        Arrays.sort(names);
        String marker = target.getQueryParameter("marker");
        String max = target.getQueryParameter("max");
        int left = max != null ? Integer.parseInt(max) : 1000;
        JSONArray dirs = new JSONArray();
        JSONArray files = new JSONArray();
        JSONObject page = new JSONObject();
        String last = null;
        for (String entry : names) {
            if (marker != null && entry.compareTo(marker) <= 0) {
                continue;
            }
            // When the page is full and more entries remain, pageMarker is the last name listed,
            // and the next request passes it as marker. With no pageMarker, the folder has ended.
            if (left-- == 0) {
                page.put("pageMarker", last);
                break;
            }
            boolean isDir = new File(dir, entry).isDirectory();
            (isDir ? dirs : files).put(prefix + entry + (isDir ? "/" : ""));
            last = entry;
        }
        return page.put("dirs", dirs).put("files", files);
    }

    private static void respond(OutputStream out, int status, Object body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        head(out, status, bytes.length, body instanceof JSONObject ? "application/json" : "text/plain; charset=utf-8",
            "");
        out.write(bytes);
    }

    private static void head(OutputStream out, int status, long length, String contentType, String extra)
        throws IOException {
        String head = "HTTP/1.1 " + status + (status < 300 ? " OK" : " Error") + "\r\n"
            + "Content-Type: " + contentType + "\r\n"
            + "Content-Length: " + length + "\r\n"
            + "Connection: close\r\n" + extra + "\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new EOFException("request cut short");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1.name());
    }

    private static byte[] read(InputStream in, long length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out, length);
        return out.toByteArray();
    }

    /** Copies exactly length bytes; fewer means the request or the file was cut short. */
    private static void copy(InputStream in, OutputStream out, long length) throws IOException {
        byte[] buffer = new byte[8192];
        while (length > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, length));
            if (n == -1) {
                throw new EOFException("cut short");
            }
            out.write(buffer, 0, n);
            length -= n;
        }
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
