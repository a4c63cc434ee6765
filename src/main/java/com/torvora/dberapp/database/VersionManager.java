package com.torvora.dberapp.database;

import android.content.Context;

/**
 * 版本信息管理
 */
public class VersionManager {
    private final Context context;

    public VersionManager(Context context) {
        this.context = context;
    }
}
