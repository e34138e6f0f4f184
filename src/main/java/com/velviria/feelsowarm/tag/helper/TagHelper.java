package com.velviria.feelsowarm.tag.helper;

import android.content.Context;

import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.database.entity.search.KeyWord;
import com.velviria.feelsowarm.tag.api.TagApi;

import java.util.List;

import oms.mmc.pay.OrderAsync;

/**
 * The tag requests the tag search page makes, under the page's request tag.
 */
public class TagHelper {

    private TagHelper() {
    }

    /**
     * Tags whose names match the text; the callback gets null on failure.
     */
    public static void queryTags(Context context, String requestTag, String text, OrderAsync.OnDataCallBack<List<KeyWord>> callBack) {
        TagApi.searchTags(context, requestTag, text, callBack);
    }

    /**
     * Counts a use of the tags (a JSON array of names, e.g. ["读书"]), which adds a new tag; the
     * callback, if any, gets whether the server took it, or null on failure.
     */
    public static void saveTag(Context context, String requestTag, String tagsJson, OrderAsync.OnDataCallBack<Boolean> callBack) {
        TagApi.increaseTagCount(context, requestTag, tagsJson, callBack);
    }

    /**
     * The message that hands a chosen tag name to the tag picker (MainFragment), which takes it
     * only from its own page or the tag search page: code 1, the name as content, the page as
     * sender.
     */
    public static EventMessage tagMessage(String tagName, Object sender) {
        EventMessage message = new EventMessage(1);
        message.setContent(tagName);
        message.setSender(sender);
        return message;
    }
}
