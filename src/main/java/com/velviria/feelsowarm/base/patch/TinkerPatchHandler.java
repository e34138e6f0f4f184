/*
 * Acts as Tinker's patch listener. When a patch file path arrives, it checks whether the patch may
 * be applied, then either starts the patch service or reports the refusal through Tinker's load
 * reporter. checkPatch runs its tests in a fixed order and returns the code of the first test that
 * fails, or 0 when all pass. Before a patch starts, the handler binds the foreground patch service
 * and records in serviceBound whether the bind succeeded.
 */
package com.velviria.feelsowarm.base.patch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.tinker.lib.listener.PatchListener;
import com.tencent.tinker.lib.service.TinkerPatchForeService;
import com.tencent.tinker.lib.service.TinkerPatchService;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerLoadResult;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

import java.io.File;

public class TinkerPatchHandler implements PatchListener {
    /**
     * Set from the return value of bindService and cleared after an unbind, so the disconnect
     * callback only unbinds a binding that succeeded.
     */
    private boolean serviceBound = false;
    protected final Context context;
    private ServiceConnection serviceConnection;

    public TinkerPatchHandler(Context context) {
        this.context = context;
    }

    @Override
    public int onPatchReceived(String path) {
        // The MD5 of the file at path is the patch identity that every version check in checkPatch
        // compares against.
        int returnCode = checkPatch(path, SharePatchFileUtil.getMD5(new File(path)));
        if (returnCode == 0) {
            // Binding happens before runPatchService is called. Any failure during the bind is
            // swallowed inside bindPatchService and does not stop the patch run.
            bindPatchService();
            TinkerPatchService.runPatchService(context, path);
        } else {
            // Any nonzero code, such as -3 when a patch service is already running, goes to the
            // load reporter together with the patch file.
            Tinker.with(context).getLoadReporter().onLoadPatchListenerReceiveFail(new File(path), returnCode);
        }
        return returnCode;
    }

    private void bindPatchService() {
        try {
            serviceConnection = new ServiceConnection() {

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    try {
                        // Unbinds only when a binding was recorded, then clears the flag so a
                        // second disconnect does nothing.
                        if (context != null && serviceConnection != null && serviceBound) {
                            context.unbindService(serviceConnection);
                            serviceBound = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                }

                @Override
                public void onBindingDied(ComponentName name) {
                }
            };
            Intent intent = new Intent(context, TinkerPatchForeService.class);
            serviceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Throwable thr) {
        }
    }

    /**
     * Returns -1 when Tinker is disabled, and -2 for an empty MD5 or a file that fails
     * isLegalFile. Returns -4 inside the patch process, -3 if the patch service is running and -5
     * on a JIT VM. Returns -6 for a patch already loaded or recorded as the new version, -7 when
     * the retry check refuses, and otherwise 0.
     */
    protected int checkPatch(String path, String patchMd5) {
        Tinker manager = Tinker.with(context);

        //check Tinker Enable
        if (!manager.isTinkerEnabled() || !ShareTinkerInternals.isTinkerEnableWithSharedPreferences(context)) {
            return -1;
        }

        if (TextUtils.isEmpty(patchMd5)) {
            return -2;
        }

        //not exist patch file
        if (!SharePatchFileUtil.isLegalFile(new File(path))) {
            return -2;
        }

        //running in the patch process
        if (manager.isPatchProcess()) {
            return -4;
        }

        //already running tinker patch service
        if (TinkerServiceInternals.isTinkerPatchServiceRunning(context)) {
            return -3;
        }

        if (ShareTinkerInternals.isVmJit()) {
            return -5;
        }

        //check loaded patch version
        Tinker tinkerLoaded = Tinker.with(context);
        if (tinkerLoaded.isTinkerLoaded()) {
            TinkerLoadResult tinkerLoadResult = tinkerLoaded.getTinkerLoadResultIfPresent();
            // A loaded patch in interpret mode is not compared here, so in that case a matching
            // MD5 passes this step.
            if (tinkerLoadResult != null && !tinkerLoadResult.useInterpretMode) {
                if (patchMd5.equals(tinkerLoadResult.currentVersion)) {
                    return -6;
                }
            }
        }

        //check patch info
        String patchDirectoryPath = manager.getPatchDirectory().getAbsolutePath();
        File patchInfoLockFile = SharePatchFileUtil.getPatchInfoLockFile(patchDirectoryPath);
        File patchInfoFile = SharePatchFileUtil.getPatchInfoFile(patchDirectoryPath);
        try {
            SharePatchInfo patchInfo = SharePatchInfo.readAndCheckPropertyWithLock(patchInfoFile, patchInfoLockFile);
            if (patchInfo != null) {
                // Blocks only when the recorded newVersion is non-empty and not flagged for
                // removal; a version pending removal with the same MD5 does not stop the patch.
                if (!ShareTinkerInternals.isNullOrNil(patchInfo.newVersion) && !patchInfo.isRemoveNewVersion) {
                    if (patchMd5.equals(patchInfo.newVersion)) {
                        return -6;
                    }
                }
            }
        } catch (Throwable thr) {
        }

        //check patch retry count
        if (!UpgradePatchRetry.getInstance(context).onPatchListenerCheck(patchMd5)) {
            return -7;
        }

        return 0;
    }
}
