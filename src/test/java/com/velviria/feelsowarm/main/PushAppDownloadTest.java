package com.velviria.feelsowarm.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.velviria.core.action.messagehandle.DownLoadAppService;
import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.main.push.SystemPushActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A push that offers another app (action 106): the download service it starts fetches the apk
 * from the API stand-in and hands it to the system installer.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAppDownloadTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
    }

    @After
    public void tearDown() throws Exception {
        run.close();
    }

    @Test
    public void aPushedAppIsDownloadedAndHandedToTheInstallerAsAContentUriItCanRead() throws Exception {
        byte[] apk = {'P', 'K', 3, 4, 20, 0};
        String url = run.server.url() + "/files/" + run.store.saveUpload("星座.apk", "application/vnd.android.package-archive", apk);
        String offer = "{\"title\":\"星座\",\"download_url\":\"" + url + "\",\"package_name\":\"com.example.star\",\"version_code\":3}";
        Intent pushed = new Intent().putExtra("body", "{\"body\":{\"custom\":\"\"},\"extra\":{\"action\":\"106\",\"actioncontent\":" + JSONObject.quote(offer) + "}}");
        SystemPushActivity push = Robolectric.buildActivity(SystemPushActivity.class, pushed).setup().get();
        push.onMessage(pushed);

        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadAppService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownLoadAppService.class, service).create().startCommand(0, 1);
        AtomicReference<Intent> install = new AtomicReference<>();
        AppRun.waitFor(() -> {
            if (install.get() == null) {
                install.set(shadowOf(app).getNextStartedActivity());
            }
            return install.get() != null;
        });

        assertEquals(Intent.ACTION_VIEW, install.get().getAction());
        assertEquals("application/vnd.android.package-archive", install.get().getType());
        assertEquals("content", install.get().getData().getScheme());
        assertTrue((install.get().getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(install.get().getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
    }
}
