/*
 * Loads key-value settings from the crh_config.properties asset and answers lookups by key.
 * Because instance is a final null, getInstance builds a new manager on every call, and each
 * construction replaces the static properties that all managers share. A failed asset read is only
 * printed and leaves an empty set, so getValue then returns null.
 */
package com.torvora.dberapp.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigManager {

    private static final ConfigManager instance = null;
    private static Properties properties;
    private Context context;

    private ConfigManager(Context context) {
        this.context = context;
        properties = new Properties();
        AssetManager assetManager = context.getAssets();
        try {
            InputStream inputStream = assetManager.open("crh_config.properties");
            properties.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取配置实例，每次调用都会重新读取配置文件
     */
    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            return new ConfigManager(context);
        } else {
            return instance;
        }
    }

    public String getValue(String name) {
        if (properties != null) {
            return properties.getProperty(name);
        }
        return null;
    }
}
