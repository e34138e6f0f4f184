package com.velviria.core.share.model;

/**
 * One share target in the share sheet: its name and icon.
 */
public class SharePlatformItem {

    private final String name;
    private final int iconRes;

    public SharePlatformItem(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }
}
