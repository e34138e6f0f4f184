/*
 * Holds one Application in a static field so any code can reach the app Context and Resources
 * without passing them around. setApplication must run first; until then getContext and
 * getApplication return null.
 */
package com.velviria.feelsowarm.base.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

/**
 * 一个application的hoder，非弱引用，长期持有，
 * 生命周期和application一致，绝对不会不可预料的被回收，无需考虑回收问题，可以放心引用
 * 切记 一定调用setApplication 一般都放在appplication中
 * 请勿传入非applicaion
 */
public final class ApplicationHolder {

    @SuppressLint("StaticFieldLeak")
    private static Application application;

    public static void setApplication(Application application) {
        ApplicationHolder.application = application;
    }

    public static Context getContext() {
        return application;
    }

    public static Application getApplication() {
        return application;
    }

    public static Resources getResources() {
        // This dereferences the field directly, so calling it before setApplication throws
        // NullPointerException.
        return application.getResources();
    }
}
