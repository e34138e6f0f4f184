// Stand-in for the NetEase IM (NIM) SDK, whose servers cannot be had here: the calls work against the
// in-process bus in com.netease.nimlib.standin.NimBus (see README).
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/** Content of a message other than its text. */
public interface MsgAttachment extends Serializable {
}
