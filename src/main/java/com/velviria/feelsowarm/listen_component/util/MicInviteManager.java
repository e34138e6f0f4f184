/*
 * Limits mic invitations per account. An invite opens a 30-second window in which further invites
 * to that account are refused with a toast, and a rejection clears the window. Also holds a target
 * id set from outside.
 */
package com.velviria.feelsowarm.listen_component.util;

import com.velviria.feelsowarm.base.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class MicInviteManager {

    private Map<String, Long> inviteTimes = new HashMap<>();

    public boolean tryInvite(String account) {
        Long nextLimit = inviteTimes.get(account);
        if (nextLimit != null && System.currentTimeMillis() < nextLimit) {
            //避免重复的邀请
            showToast("操作太频繁啦，请稍后再试~");
            // true means the invite was refused.
            return true;
        }
        //记录下次可邀请的时间，避免重复邀请
        inviteTimes.put(account, System.currentTimeMillis() + 30 * 1000L);
        showToast("已邀请抱麦");
        return false;
    }

    private String targetId;

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void rejectInvite(String account) {
        //邀请上麦被拒绝
        showToast("对方不同意上麦");
        inviteTimes.remove(account);
    }

    private void showToast(String content) {
        ToastUtils.getInstance().show(content);
    }

}
