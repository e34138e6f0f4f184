/*
 * Contract for opening a P2P session with an account from a Context.
 */
package com.velviria.feelsowarm.service.uikit;

import android.content.Context;

public interface ImUiService {
    void openP2PSession(Context context, String account);
}
