package oms.mmc.tools;

import android.content.Context;
import android.text.TextUtils;

/**
 * Online configuration values (Umeng online params) with a local default for keys the online
 * config does not have (or has not fetched yet).
 */
public class ConfigStore {

    private static final ConfigStore INSTANCE = new ConfigStore();

    private ConfigStore() {
    }

    public static ConfigStore getInstance() {
        return INSTANCE;
    }

    public String getString(Context context, String key, String defaultValue) {
        String value = UmengAgent.getOnlineConfigParam(context, key);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
}
