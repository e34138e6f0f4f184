// Stand-in for the unserved SVGAPlayer (com.opensource.svgaplayer, 2.x): a renderer stand-in that
// reads an animation's size, frame rate and frame count but draws none of its frames; a parsed animation: its view box, frame rate and frame count.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    private final double videoWidth;
    private final double videoHeight;
    private final int fps;
    private final int frames;

    SVGAVideoEntity(double videoWidth, double videoHeight, int fps, int frames) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.fps = fps > 0 ? fps : 20;
        this.frames = Math.max(frames, 0);
    }

    public double getVideoWidth() {
        return videoWidth;
    }

    public double getVideoHeight() {
        return videoHeight;
    }

    public int getFPS() {
        return fps;
    }

    public int getFrames() {
        return frames;
    }
}
