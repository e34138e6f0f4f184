/*
 * Remembers the card and position of the latest share, and posts comments on cards. bindCard has
 * to run before increaseShareCount, since the increase applies to the bound card. postComment
 * sends the comment through WarmWordApi. On success it adds a local CommentBean with the current
 * user's name and avatar to the adapter, raises the count on the given TextView and shows a toast.
 */
package com.velviria.feelsowarm.warmword;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.base.bean.CommentModel;
import com.velviria.feelsowarm.base.bean.CommentResponeModel;
import com.velviria.feelsowarm.base.bean.WarmCardModel;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.feelsowarm.warmword.api.WarmWordApi;
import com.velviria.feelsowarm.warmword.card.WarmCardAdapter;

public class WarmCardHelper {
    /**
     * Null until bindCard runs, and while it is null increaseShareCount does nothing.
     */
    private WarmCardModel.WarmCardListBean card;
    private int position;

    public void bindCard(WarmCardModel.WarmCardListBean card, int position) {
        this.card = card;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void increaseShareCount() {
        if (card == null) {
            return;
        }
        int shareNum = card.getShareNum();
        // Pre-increment stores the new value; for example, 7 becomes 8.
        card.setShareNum(++shareNum);
    }

    public void postComment(Context context, WarmCardModel.WarmCardListBean card, String content, int position, WarmCardAdapter adapter, View view) {
        // The author's user info is required because its id goes into the request.
        if (card == null || card.getUserInfo() == null) {
            ToastUtils.getInstance().show(context, R.string.comment_fail);
            return;
        }
        WarmWordApi.postComment(context, 4,
                card.getId() + "",
                card.getUserInfo().getId(),
                content,
                (model) -> onCommentPosted(context, content, adapter, position, card, view, model));
    }

    private void onCommentPosted(Context context, String content, WarmCardAdapter adapter, int position, WarmCardModel.WarmCardListBean card, View view, CommentResponeModel model) {
        // Success needs both a model and its data. Otherwise the model's message is shown, or
        // comment_fail when there is none.
        if (model != null && model.getData() != null) {
            UserInfo userInfo = ServiceRouter.getService(UserService.class).getUserInfo(context);
            CommentModel.CommentBean commentData = new CommentModel.CommentBean();
            if (userInfo != null) {
                commentData.setUser_name(userInfo.getUser_name());
                commentData.setAvatar(userInfo.getAvatar());
            }

            commentData.setContent(content);
            // The comment is inserted locally, so the list is not reloaded.
            adapter.addComment(position, card, commentData);
            increaseCommentCount(view);
            ToastUtils.getInstance().show(context, R.string.comment_success);
        } else {
            ToastUtils.getInstance().showModelMsgOr(context, model, R.string.comment_fail);
        }
    }

    private void increaseCommentCount(View view) {
        // The catch covers a view that is not a TextView and text that does not parse as a number.
        try {
            TextView textView = (TextView) view;
            if (textView == null || textView.getText() == null) {
                return;
            }

            String text = textView.getText().toString();
            // "99+" is treated as capped and left unchanged.
            if (TextUtils.equals("99+", text)) {
                return;
            }

            // Empty text or "0" becomes "1".
            if (TextUtils.isEmpty(text) || TextUtils.equals("0", text)) {
                textView.setText("1");
            } else {
                // Strips "+" then parses, so "12" becomes "13" and "5+" becomes "6"; "99" becomes
                // "100".
                int i = Integer.valueOf(text.replace("+", ""));
                i++;
                String c = "" + i;
                textView.setText(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
