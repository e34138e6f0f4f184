package com.velviria.feelsowarm.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.velviria.feelsowarm.Leftovers;
import com.velviria.feelsowarm.main.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/**
 * The update check of the start-up dialog chain (the force-update condition): the app (version
 * 1.1.7 in the manifest) asks the update host; a newer release shows the update prompt with its
 * notes, an equal one shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start().pointAppHere();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        Leftovers.dropFileProviderRoots();
    }

    @Test
    public void aNewerReleaseShowsThePromptWithItsNotes() throws Exception {
        server.store().publishRelease("nl20181218", "1.1.8", "暖心", "新增房间功能", 2, "com.velviria.feelsowarm", new byte[]{1});
        Boolean shown = check();
        assertTrue(shown);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        assertEquals("新增房间功能", ((TextView) dialog.findViewById(R.id.tv_update_message)).getText().toString());
    }

    @Test
    public void backClosesAnOptionalPrompt() throws Exception {
        server.store().publishRelease("nl20181218", "1.1.8", "暖心", "新增房间功能", 2, "com.velviria.feelsowarm", new byte[]{1});
        assertTrue(check());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theSameVersionShowsNothing() throws Exception {
        server.store().publishRelease("nl20181218", "1.1.7", "暖心", "同一版本", 2, "com.velviria.feelsowarm", new byte[]{1});
        assertFalse(check());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anUpdateAlreadySavedInDownloadGoesToTheInstallerAsAContentUriItCanRead() throws Exception {
        server.store().publishRelease("nl20181218", "1.1.8", "暖心", "新增房间功能", 2, "com.velviria.feelsowarm", new byte[]{1});
        // the apk an earlier tap on the download button saved, which the package manager can read
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/暖心1.1.8.apk");
        saved.getParentFile().mkdirs();
        byte[] apk = {'P', 'K', 3, 4, 20, 0};
        Files.write(saved.toPath(), apk);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(saved.getAbsolutePath(), new PackageInfo());
        assertTrue(check());

        ShadowDialog.getLatestDialog().findViewById(R.id.update_download_tv).performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
    }

    private Boolean check() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Boolean> result = new AtomicReference<>();
        UpdateChecker.getInstance().checkUpdate(activity, "nl20181218", false, result::set);
        for (int i = 0; i < 100 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return result.get();
    }
}
