// Replacement for the unserved library PictureSelector 2.x (com.luck.picture.lib): the media kinds as
// the library numbers them.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    /** Images: the library's type number 1. */
    public static int ofImage() {
        return 1;
    }
}
