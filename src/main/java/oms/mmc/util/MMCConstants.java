package oms.mmc.util;

import android.os.Environment;

import java.io.File;

/**
 * MMC SDK 常量
 */
public class MMCConstants {

    /**
     * Root folder for saved error reports on external storage; each app keeps its reports in a
     * subfolder named by its Umeng app key.
     */
    public static final String ERROR_LOG_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "mmc" + File.separator + "errorlog";
}
