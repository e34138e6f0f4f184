/*
 * Keeps one comment item and the TextView showing it, and rewrites that text when a matching
 * update event arrives. bind must run first; onMessage ignores events until an item and view are
 * stored.
 */
package com.velviria.feelsowarm.base.util;

import android.widget.TextView;

import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.constants.PublicConstants;
import com.velviria.feelsowarm.base.event.EventMessage;

import java.util.Objects;

//评论列表item binder
public class PublicItemBinder {

    private PublicItemBaseModel item;
    private TextView textView;

    public static PublicItemBinder create() {
        return new PublicItemBinder();
    }

    /**
     * Only the first object is looked at; if it is not a TextView, the previous binding is kept.
     */
    public void bind(PublicItemBaseModel item, Object... objects) {
        if (objects == null)
            return;

        if (objects[0] instanceof TextView) {
            this.item = item;
            this.textView = (TextView) objects[0];
        }

    }

    public void onMessage(EventMessage message) {
        // Events with any other code are ignored.
        if (message.getCode() == PublicConstants.userCommentsUpdateHash) {

            if (this.item == null || this.textView == null) {
                return;
            }

            // Object type, user id and item id must all match, so an update for another comment
            // leaves this view untouched.
            if (!Objects.equals(this.item.getObjType(), message.getObjType())) {
                return;
            }

            if (!Objects.equals(this.item.getUserId(), message.getUserId())) {
                return;
            }

            // The message id is compared through its string form because the item id is held as a
            // String.
            if (!Objects.equals(this.item.getId(), message.getId().toString())) {
                return;
            }

            this.textView.setText(message.getContent());
        }

    }

}
