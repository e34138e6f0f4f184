/*
 * Concatenates MP4 recordings with mp4parser, growing a target file by one recording per call. The
 * two-argument append picks the path. A non-empty target is joined with the new file into a
 * sibling .tmp file by the three-argument append, copied back over the target, and then the new
 * file and the .tmp are deleted. Otherwise the target is created if needed and the new file is
 * copied in. copyFile and copy do the raw byte copying.
 */
package com.velviria.feelsowarm.mine.util;

import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.util.List;

public final class Mp4ParserWrapper {

    private Mp4ParserWrapper() {
        // private constructor
    }

    public static boolean append(String target,
                                 String file) {
        try {
            File targetFile = new File(target);
            File outputFile = new File(file);

            // A zero-length target counts as empty, so it is filled by a straight copy rather than
            // parsed as a movie.
            if (targetFile.exists() && targetFile.length() > 0) {
                String tmpFile = target + ".tmp";
                append(target, file, tmpFile);
                copyFile(tmpFile, target);
                // Because of &&, the .tmp file is deleted only if deleting the appended file
                // succeeded; true means both were removed.
                return outputFile.delete() && new File(tmpFile).delete();
            } else {
                if (!targetFile.exists()) {
                    // Parent directories are created first, since createNewFile fails without
                    // them.
                    if (!targetFile.getParentFile().exists() && !targetFile.getParentFile().mkdirs()) {
                        return false;
                    }
                    if (!targetFile.createNewFile()) {
                        return false;
                    }
                }
                copyFile(file, target);
                return outputFile.delete();
            }
        } catch (Exception e) {
            Log.e("Mp4ParserWrapper", "Appending two mp4 files failed with exception", e);
            return false;
        }
    }

    private static void copyFile(String src, String dst) throws IOException {
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out = new FileOutputStream(dst);
        copy(in, out);
        in.close();
        out.close();
    }

    private static void copy(FileInputStream in,
                             FileOutputStream out) throws IOException {
        // Reads in 1024-byte chunks until read returns -1 at end of stream.
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
    }

    public static void append(String a,
                              String b,
                              String output) throws IOException {
        FileDataSourceImpl sourceB = new FileDataSourceImpl(b);
        FileDataSourceImpl sourceA = new FileDataSourceImpl(a);
        // wavA is parsed from b and wavB from a, so each AppendTrack below places a's track first
        // and b's after it.
        Movie wavA = MovieCreator.build(sourceB);
        Movie wavB = MovieCreator.build(sourceA);

        Movie finalMovie = new Movie();

        List<Track> tracksA = wavA.getTracks();
        List<Track> tracksB = wavB.getTracks();
        // Tracks are paired by index, so both files are expected to list their tracks in the same
        // order.
        for (int i = 0; i < tracksA.size() || i < tracksB.size(); ++i) {
            finalMovie.addTrack(new AppendTrack(tracksB.get(i), tracksA.get(i)));
        }

        Container out = new DefaultMp4Builder().build(finalMovie);

        FileOutputStream fos = new FileOutputStream(new File(String.format(output)));
        out.writeContainer(Channels.newChannel(fos));
        fos.close();
        sourceB.close();
        sourceA.close();
    }
}
