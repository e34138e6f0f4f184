/*
 * Asks the MdidSdk for the device identifiers OAID, VAID and AAID and passes them on. getDeviceIds
 * starts the SDK with this object as its listener. The SDK later calls OnSupport, which formats
 * the IDs as text for the optional AppIdsUpdater and stores each one in SpUtils under its own
 * name.
 */
package com.velviria.feelsowarm.user.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.velviria.feelsowarm.base.util.SpUtils;

public class MiitHelper implements IIdentifierListener {

    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater callback) {
        _listener = callback;
    }

    public void getDeviceIds(Context cxt) {
        try {
            long timeStart = System.currentTimeMillis();
            // The SDK return code and elapsed milliseconds are only logged; nothing branches on
            // them.
            int nres = CallFromReflect(cxt);

            long timeUsed = System.currentTimeMillis() - timeStart;
            Log.d(getClass().getSimpleName(), "return value: " + String.valueOf(nres) + " :" + timeUsed);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    private int DirectCall(Context cxt) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(cxt, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // A null supplier returns early, so the listener is not called and nothing is stored.
        if (_supplier == null) { return; }
        try {
            String oaid = _supplier.getOAID();
            String vaid = _supplier.getVAID();
            String aaid = _supplier.getAAID();
            StringBuilder builder = new StringBuilder();
            builder.append("support: ").append(isSupport ? "true" : "false").append("\n");
            builder.append("OAID: ").append(oaid).append("\n");
            builder.append("VAID: ").append(vaid).append("\n");
            builder.append("AAID: ").append(aaid).append("\n");
            String idstext = builder.toString();
            // The supplier is shut down after all three values are read and before they are handed
            // on.
            _supplier.shutDown();
            // The listener receives one four-line string such as "support: true\nOAID: ...\nVAID:
            // ...\nAAID: ...\n".
            if (_listener != null) { _listener.OnIdsAvalid(idstext); }
            SpUtils.putString("OAID", oaid);
            SpUtils.putString("VAID", vaid);
            SpUtils.putString("AAID", aaid);
        } catch (Exception e) { e.printStackTrace(); }
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(@NonNull String ids);
    }
}
