/*
 * Holds one comment on a dynamic post and supplies ICommentItem with a display line and an avatar.
 */
package com.velviria.feelsowarm.base.bean.dynamic;

import org.jetbrains.annotations.NotNull;

public class DynamicCommentModel implements ICommentItem {

    private String user_name;
    private String avatar;
    private String content;


    public DynamicCommentModel(){

    }

    public DynamicCommentModel(String userName, String avatar, String content) {
        this.user_name = userName;
        this.avatar = avatar;
        this.content = content;
    }

    @NotNull
    @Override
    public String getComment() {
        // Joins name and content with a colon; a null part prints as null, so a missing name with
        // content "hi" gives "null:hi".
        return user_name + ":" + content;
    }

    @NotNull
    @Override
    public String getAvatar() {
        return avatar;
    }
}
