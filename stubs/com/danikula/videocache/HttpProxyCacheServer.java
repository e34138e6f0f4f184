// Replacement for the unserved library AndroidVideoCache (com.danikula:videocache): a small local
// proxy on 127.0.0.1 that a player reads a url through. A request from the start of the file is passed
// on from the origin and written to the cache folder at the same time; once complete, later reads (or
// getProxyUrl with allowCachedFileUri) use the cached file. Requests for a later range are passed on
// without caching. When the proxy can't listen, getProxyUrl returns the url unchanged.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private static final String HOST = "127.0.0.1";
    private static final long MAX_CACHE_BYTES = 512L * 1024 * 1024;

    private final File cacheRoot;
    private final FileNameGenerator nameGenerator;
    private final ExecutorService clients = Executors.newCachedThreadPool();
    private ServerSocket serverSocket;

    private HttpProxyCacheServer(File cacheRoot, FileNameGenerator nameGenerator) {
        this.cacheRoot = cacheRoot;
        this.nameGenerator = nameGenerator;
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName(HOST));
            Thread acceptor = new Thread(this::acceptLoop, "VideoCacheProxy");
            acceptor.setDaemon(true);
            acceptor.start();
        } catch (IOException e) {
            Log.w(TAG, "proxy not started, urls are played directly", e);
            serverSocket = null;
        }
    }

    /**
     * The url to play: the cached file's uri when allowed and complete, otherwise the proxy's url for
     * it, or the url itself when it is not http(s) or the proxy is not running.
     */
    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        File cached = cacheFile(url);
        if (allowCachedFileUri && cached.isFile()) {
            touch(cached);
            return Uri.fromFile(cached).toString();
        }
        ServerSocket socket = serverSocket;
        if (socket == null || socket.isClosed() || url == null || !url.toLowerCase(Locale.US).startsWith("http")) {
            return url;
        }
        try {
            return String.format(Locale.US, "http://%s:%d/%s", HOST, socket.getLocalPort(), URLEncoder.encode(url, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    private File cacheFile(String url) {
        return new File(cacheRoot, nameGenerator.generate(url));
    }

    private static void touch(File file) {
        //noinspection ResultOfMethodCallIgnored
        file.setLastModified(System.currentTimeMillis());
    }

    private void acceptLoop() {
        while (serverSocket != null && !serverSocket.isClosed()) {
            try {
                final Socket client = serverSocket.accept();
                clients.execute(() -> serve(client));
            } catch (IOException e) {
                Log.w(TAG, "proxy stopped", e);
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
            String requestLine = reader.readLine();
            long offset = 0;
            String line;
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                String lower = line.toLowerCase(Locale.US);
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    String spec = lower.substring(lower.indexOf("bytes=") + 6).trim();
                    int dash = spec.indexOf('-');
                    if (dash > 0) {
                        offset = Long.parseLong(spec.substring(0, dash).trim());
                    }
                }
            }
            String[] parts = requestLine != null ? requestLine.split(" ") : new String[0];
            if (parts.length < 2 || !"GET".equals(parts[0]) || parts[1].length() < 2) {
                writeStatus(socket.getOutputStream(), "400 Bad Request", 0);
                return;
            }
            String url = URLDecoder.decode(parts[1].substring(1), "utf-8");
            File cached = cacheFile(url);
            if (cached.isFile()) {
                touch(cached);
                serveFile(socket.getOutputStream(), cached, offset, url);
            } else {
                serveOrigin(socket.getOutputStream(), url, offset, cached);
            }
        } catch (IOException | RuntimeException e) {
            // the player closed the connection or the origin failed; the player reports its own error
            Log.d(TAG, "request ended: " + e);
        }
    }

    private static void writeStatus(OutputStream out, String status, long length) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + length + "\r\nConnection: close\r\n\r\n").getBytes("utf-8"));
        out.flush();
    }

    private static String mimeOf(String url) {
        String mime = URLConnection.guessContentTypeFromName(Uri.parse(url).getLastPathSegment());
        return mime != null ? mime : "application/octet-stream";
    }

    private static void serveFile(OutputStream out, File file, long offset, String url) throws IOException {
        long length = file.length();
        if (offset >= length && length > 0) {
            writeStatus(out, "416 Range Not Satisfiable", 0);
            return;
        }
        StringBuilder head = new StringBuilder();
        head.append(offset > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n")
                .append("Accept-Ranges: bytes\r\n")
                .append("Content-Type: ").append(mimeOf(url)).append("\r\n")
                .append("Content-Length: ").append(length - offset).append("\r\n");
        if (offset > 0) {
            head.append("Content-Range: bytes ").append(offset).append('-').append(length - 1).append('/').append(length).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes("utf-8"));
        try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
            input.seek(offset);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        out.flush();
    }

    private void serveOrigin(OutputStream out, String url, long offset, File cached) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        try {
            int code = connection.getResponseCode();
            long length = parseLength(connection.getHeaderField("Content-Length"));
            String type = connection.getContentType();
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code).append(code == 206 ? " Partial Content" : " OK").append("\r\n");
            head.append("Accept-Ranges: bytes\r\n");
            head.append("Content-Type: ").append(type != null ? type : mimeOf(url)).append("\r\n");
            if (length >= 0) {
                head.append("Content-Length: ").append(length).append("\r\n");
            }
            String range = connection.getHeaderField("Content-Range");
            if (range != null) {
                head.append("Content-Range: ").append(range).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            if (code >= 400) {
                writeStatus(out, code + " Origin Error", 0);
                return;
            }
            out.write(head.toString().getBytes("utf-8"));

            boolean caching = code == 200 && offset == 0 && length > 0 && (cacheRoot.isDirectory() || cacheRoot.mkdirs());
            File partial = new File(cacheRoot, cached.getName() + "." + Thread.currentThread().getId() + ".download");
            long copied = 0;
            try (InputStream input = new BufferedInputStream(connection.getInputStream());
                 OutputStream cacheOut = caching ? new FileOutputStream(partial) : null) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    if (cacheOut != null) {
                        cacheOut.write(buffer, 0, read);
                    }
                    copied += read;
                    out.write(buffer, 0, read);
                }
                out.flush();
            } finally {
                if (caching) {
                    if (copied == length && partial.renameTo(cached)) {
                        trimCache();
                    } else {
                        //noinspection ResultOfMethodCallIgnored
                        partial.delete();
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    private static long parseLength(String value) {
        try {
            return value != null ? Long.parseLong(value.trim()) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Keeps the cache folder under 512 MB, dropping the least recently used files first.
     */
    private synchronized void trimCache() {
        File[] files = cacheRoot.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (total <= MAX_CACHE_BYTES) {
                break;
            }
            long size = file.length();
            if (!file.getName().endsWith(".download") && file.delete()) {
                total -= size;
            }
        }
    }

    public static final class Builder {
        private File cacheRoot;
        private FileNameGenerator fileNameGenerator;

        public Builder(Context context) {
            File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            cacheRoot = new File(base, "video-cache");
            fileNameGenerator = Builder::md5Name;
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot, fileNameGenerator);
        }

        private static String md5Name(String url) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("utf-8"));
                StringBuilder name = new StringBuilder();
                for (byte b : digest) {
                    name.append(String.format(Locale.US, "%02x", b));
                }
                return name.toString();
            } catch (Exception e) {
                return String.valueOf(url.hashCode());
            }
        }
    }
}
