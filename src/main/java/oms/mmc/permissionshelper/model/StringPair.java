/*
 * Holds a permission's display name and description, given directly or read from string resources.
 */
package oms.mmc.permissionshelper.model;

import android.content.Context;

public class StringPair {

    private String first;
    private String getSecond;

    public StringPair(String first, String getSecond) {
        this.first = first;
        this.getSecond = getSecond;
    }

    /**
     * Both resources are resolved at construction, so later locale changes are not reflected.
     */
    public StringPair(Context ctx, int nameId, int descriptionId) {
        this.first = ctx.getResources().getString(nameId);
        this.getSecond = ctx.getResources().getString(descriptionId);
    }

    public String getName() {
        return first;
    }

    public String getDescription() {
        return getSecond;
    }
}
