// Stand-in for the unserved SVGAPlayer (com.opensource.svgaplayer, 2.x): a renderer stand-in that
// reads an animation's size, frame rate and frame count but draws none of its frames; a span of frames (first frame, frame count).
package com.opensource.svgaplayer.utils;

public class SVGARange {
    private final int location;
    private final int length;

    public SVGARange(int location, int length) {
        this.location = location;
        this.length = length;
    }

    public int getLocation() {
        return location;
    }

    public int getLength() {
        return length;
    }
}
