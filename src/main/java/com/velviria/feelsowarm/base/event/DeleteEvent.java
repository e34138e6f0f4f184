package com.velviria.feelsowarm.base.event;

/**
 * Posted after the user deleted one of their posts, with the post's id.
 */
public class DeleteEvent {
    private final String id;

    public DeleteEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
