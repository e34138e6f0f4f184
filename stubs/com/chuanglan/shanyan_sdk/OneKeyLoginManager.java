// Stand-in for ShanYan's one-key login (OneKeyLoginManager): no carrier gateway can be reached
// here, so every step answers "not available" (later, on the main thread) and the app falls back
// to its other ways of signing in.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {

    /** ShanYan's failure code (1022 is init/prefetch success, 1000 auth success). */
    private static final int CODE_FAILED = 1023;
    private static final String RESULT_FAILED = "{\"innerCode\":1023,\"innerDesc\":\"本机号码一键登录不可用\"}";

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OneKeyLoginManager() {
    }

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey, final InitListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.getInitStatus(CODE_FAILED, RESULT_FAILED);
            }
        });
    }

    public void setAuthThemeConfig(ShanYanUIConfig config) {
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.getPhoneInfoStatus(CODE_FAILED, RESULT_FAILED);
            }
        });
    }

    /** The auth page can't open, so no login token follows: both listeners hear the failure. */
    public void openLoginAuth(boolean finishOnLogin, int timeoutSeconds, final OpenLoginAuthListener openListener,
                              final OneKeyLoginListener loginListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                openListener.getOpenLoginAuthStatus(CODE_FAILED, RESULT_FAILED);
                loginListener.getOneKeyLoginStatus(CODE_FAILED, RESULT_FAILED);
            }
        });
    }

    /** No auth page is ever shown, so there is nothing to close. */
    public void finishAuthActivity() {
    }
}
