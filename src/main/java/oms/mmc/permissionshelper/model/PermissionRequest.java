/*
 * Pairs a PermissionCallback with the Runnable that checks and requests permissions; the private
 * constructor leaves Builder as the only way to make one.
 */
package oms.mmc.permissionshelper.model;

import oms.mmc.permissionshelper.callback.PermissionCallback;

public class PermissionRequest {

    private PermissionCallback callback;
    private Runnable action;

    private PermissionRequest() {
    }

    /**
     * Copies the builder's current fields, so later builder changes do not affect this request;
     * calling it again overwrites both fields.
     */
    public PermissionRequest applyBuilder(Builder builder) {
        this.callback = builder.callback;
        this.action = builder.action;
        return this;
    }

    public static Builder builder() {
        return new Builder();
    }

    public PermissionCallback getCallback() {
        return callback;
    }

    public Runnable getAction() {
        return action;
    }

    public static class Builder {

        private PermissionCallback callback;
        private Runnable action;

        public Builder setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setAction(Runnable action) {
            this.action = action;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest().applyBuilder(this);
        }
    }
}
