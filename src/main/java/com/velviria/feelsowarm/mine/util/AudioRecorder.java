package com.velviria.feelsowarm.mine.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into one WAV file (16 kHz, 16 bit, mono) in the given folder, with pause
 * and resume: one take is one file. The file is complete whenever the recorder is paused or
 * stopped, so it can be played or uploaded between takes. A new start begins a new file.
 */
public class AudioRecorder {

    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final int HEADER_SIZE = 44;

    private final String dirPath;
    private final Object lock = new Object();
    private AudioRecord audioRecord;
    private RandomAccessFile output;
    private Thread worker;
    private String filePath;
    private volatile boolean recording;
    private long dataSize;

    public AudioRecorder(String dirPath) {
        this.dirPath = dirPath;
    }

    /**
     * Starts a new take in a new file.
     */
    public void start() throws IOException {
        stop();
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "record_" + System.currentTimeMillis() + ".wav");
        filePath = file.getAbsolutePath();
        output = new RandomAccessFile(file, "rw");
        output.setLength(0);
        dataSize = 0;
        writeHeader();
        startTake();
    }

    /**
     * Stops reading the microphone and completes the file; resume goes on in the same file.
     */
    public void pause() {
        stopTake();
        synchronized (lock) {
            try {
                if (output != null) {
                    writeHeader();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void resume() {
        if (output != null && !recording) {
            startTake();
        }
    }

    /**
     * Ends the take and closes the file; getFilePath then names the complete recording.
     */
    public void stop() {
        pause();
        synchronized (lock) {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                output = null;
            }
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * The file of the last take, null before the first start.
     */
    public String getFilePath() {
        return filePath;
    }

    private void startTake() {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING), 2048);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        audioRecord.startRecording();
        recording = true;
        final AudioRecord source = audioRecord;
        worker = new Thread(() -> readLoop(source, bufferSize), "AudioRecorder");
        worker.start();
    }

    private void stopTake() {
        if (!recording) {
            return;
        }
        recording = false;
        if (worker != null) {
            try {
                worker.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            worker = null;
        }
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    private void readLoop(AudioRecord source, int bufferSize) {
        byte[] buffer = new byte[bufferSize];
        while (recording) {
            int read = source.read(buffer, 0, buffer.length);
            if (read <= 0) {
                continue;
            }
            synchronized (lock) {
                try {
                    output.seek(HEADER_SIZE + dataSize);
                    output.write(buffer, 0, read);
                    dataSize += read;
                } catch (IOException e) {
                    e.printStackTrace();
                    recording = false;
                }
            }
        }
    }

    /**
     * The 44-byte RIFF/WAVE header for the PCM data written so far.
     */
    private void writeHeader() throws IOException {
        int channels = 1;
        int bitsPerSample = 16;
        int byteRate = SAMPLE_RATE * channels * bitsPerSample / 8;
        output.seek(0);
        output.writeBytes("RIFF");
        output.writeInt(Integer.reverseBytes((int) (36 + dataSize)));
        output.writeBytes("WAVE");
        output.writeBytes("fmt ");
        output.writeInt(Integer.reverseBytes(16));
        output.writeShort(Short.reverseBytes((short) 1));
        output.writeShort(Short.reverseBytes((short) channels));
        output.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        output.writeInt(Integer.reverseBytes(byteRate));
        output.writeShort(Short.reverseBytes((short) (channels * bitsPerSample / 8)));
        output.writeShort(Short.reverseBytes((short) bitsPerSample));
        output.writeBytes("data");
        output.writeInt(Integer.reverseBytes((int) dataSize));
    }
}
