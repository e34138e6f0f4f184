package com.velviria.feelsowarm.base.constants;

/**
 * EventMessage codes shared by the modules.
 */
public interface PublicConstants {

    /**
     * Follow state of a user changed: data is the new state (Boolean), extra the user id.
     */
    int userFollowUpdateHash = 60101;

    /**
     * A content item got a reward: userId and itemId name it.
     */
    int statusRewardUpdateHash = 60102;

    /**
     * A comment was posted: objType, userId and id name the content, content is the new count.
     */
    int userCommentsUpdateHash = 60103;

    /**
     * The drafts changed (one was published or saved).
     */
    int draftStatusUpdateHash = 60104;

    int EVENT_FOLLOW_CHANGED = userFollowUpdateHash;

    int FOLLOW_STATE_CHANGED = userFollowUpdateHash;

    int EVENT_TYPE_REWARD = statusRewardUpdateHash;
}
