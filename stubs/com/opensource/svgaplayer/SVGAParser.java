// Stand-in for the unserved SVGAPlayer (com.opensource.svgaplayer, 2.x): a renderer stand-in that
// reads an animation's size, frame rate and frame count but draws none of its frames; this parser reads an animation (2.x: zlib-packed protobuf; 1.x: zip
// with movie.binary or movie.spec) from assets, a url or a stream on a worker thread and reports
// onComplete, or onError when the input can't be read or holds no movie, on the main thread.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SVGAParser {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "SVGAParser");
        thread.setDaemon(true);
        return thread;
    });

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context.getApplicationContext();
    }

    public void parse(final String assetsName, final ParseCompletion callback) {
        EXECUTOR.execute(() -> {
            SVGAVideoEntity entity = null;
            try (InputStream input = context.getAssets().open(assetsName)) {
                entity = decode(readAll(input));
            } catch (IOException | RuntimeException e) {
                // unreadable asset: reported as an error
            }
            deliver(entity, callback);
        });
    }

    public void parse(final URL url, final ParseCompletion callback) {
        EXECUTOR.execute(() -> {
            SVGAVideoEntity entity = null;
            try {
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                try (InputStream input = connection.getInputStream()) {
                    entity = decode(readAll(input));
                }
            } catch (IOException | RuntimeException e) {
                // unreadable url: reported as an error
            }
            deliver(entity, callback);
        });
    }

    public void parse(InputStream inputStream, String cacheKey, ParseCompletion callback) {
        parse(inputStream, cacheKey, callback, false);
    }

    public void parse(final InputStream inputStream, String cacheKey, final ParseCompletion callback, final boolean closeInputStream) {
        EXECUTOR.execute(() -> {
            SVGAVideoEntity entity = null;
            try {
                entity = decode(readAll(inputStream));
            } catch (IOException | RuntimeException e) {
                // unreadable stream: reported as an error
            } finally {
                if (closeInputStream) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                        // already closed
                    }
                }
            }
            deliver(entity, callback);
        });
    }

    private static void deliver(final SVGAVideoEntity entity, final ParseCompletion callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (entity != null) {
                callback.onComplete(entity);
            } else {
                callback.onError();
            }
        });
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    static SVGAVideoEntity decode(byte[] bytes) throws IOException {
        if (bytes.length >= 4 && bytes[0] == 'P' && bytes[1] == 'K' && bytes[2] == 3 && bytes[3] == 4) {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    String name = entry.getName();
                    if (name.endsWith("movie.binary")) {
                        return decodeMovie(readAll(zip));
                    } else if (name.endsWith("movie.spec")) {
                        return decodeSpec(new String(readAll(zip), "UTF-8"));
                    }
                }
            }
            return null;
        }
        return decodeMovie(inflate(bytes));
    }

    private static byte[] inflate(byte[] bytes) throws IOException {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(bytes);
            ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length * 2);
            byte[] buffer = new byte[8192];
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IOException("truncated animation data");
                }
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (DataFormatException e) {
            throw new IOException("not an SVGA animation", e);
        } finally {
            inflater.end();
        }
    }

    /** MovieEntity: field 2 holds MovieParams (viewBoxWidth, viewBoxHeight, fps, frames). */
    private static SVGAVideoEntity decodeMovie(byte[] bytes) throws IOException {
        ProtoReader movie = new ProtoReader(bytes, 0, bytes.length);
        while (movie.hasMore()) {
            int key = (int) movie.varint();
            if (key >>> 3 == 2 && (key & 7) == 2) {
                int length = (int) movie.varint();
                ProtoReader params = movie.sub(length);
                float width = 0;
                float height = 0;
                int fps = 0;
                int frames = 0;
                while (params.hasMore()) {
                    int paramKey = (int) params.varint();
                    int field = paramKey >>> 3;
                    int wire = paramKey & 7;
                    if (field == 1 && wire == 5) {
                        width = Float.intBitsToFloat(params.fixed32());
                    } else if (field == 2 && wire == 5) {
                        height = Float.intBitsToFloat(params.fixed32());
                    } else if (field == 3 && wire == 0) {
                        fps = (int) params.varint();
                    } else if (field == 4 && wire == 0) {
                        frames = (int) params.varint();
                    } else {
                        params.skip(wire);
                    }
                }
                return new SVGAVideoEntity(width, height, fps, frames);
            }
            movie.skip(key & 7);
        }
        return null;
    }

    private static SVGAVideoEntity decodeSpec(String json) throws IOException {
        try {
            JSONObject movie = new JSONObject(json).getJSONObject("movie");
            JSONObject viewBox = movie.optJSONObject("viewBox");
            double width = viewBox != null ? viewBox.optDouble("width", 0) : 0;
            double height = viewBox != null ? viewBox.optDouble("height", 0) : 0;
            return new SVGAVideoEntity(width, height, movie.optInt("fps", 20), movie.optInt("frames", 0));
        } catch (JSONException e) {
            throw new IOException("bad movie.spec", e);
        }
    }

    /** Just enough of the protobuf wire format to walk the fields. */
    private static final class ProtoReader {
        private final byte[] data;
        private int pos;
        private final int limit;

        ProtoReader(byte[] data, int pos, int limit) {
            this.data = data;
            this.pos = pos;
            this.limit = limit;
        }

        boolean hasMore() {
            return pos < limit;
        }

        long varint() throws IOException {
            long result = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos >= limit) {
                    throw new IOException("truncated varint");
                }
                byte b = data[pos++];
                result |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw new IOException("bad varint");
        }

        int fixed32() throws IOException {
            need(4);
            int value = (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8 | (data[pos + 2] & 0xFF) << 16 | (data[pos + 3] & 0xFF) << 24;
            pos += 4;
            return value;
        }

        ProtoReader sub(int length) throws IOException {
            need(length);
            ProtoReader reader = new ProtoReader(data, pos, pos + length);
            pos += length;
            return reader;
        }

        void skip(int wire) throws IOException {
            switch (wire) {
                case 0:
                    varint();
                    break;
                case 1:
                    need(8);
                    pos += 8;
                    break;
                case 2:
                    int length = (int) varint();
                    need(length);
                    pos += length;
                    break;
                case 5:
                    need(4);
                    pos += 4;
                    break;
                default:
                    throw new IOException("unknown wire type " + wire);
            }
        }

        private void need(int count) throws IOException {
            if (count < 0 || pos + count > limit) {
                throw new IOException("truncated field");
            }
        }
    }
}
