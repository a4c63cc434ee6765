/*
 * Takes a context and does nothing else.
 */
package com.torvora.dberapp.database;

import android.content.Context;

/**
 * 版本信息管理
 */
public class VersionManager {

    public VersionManager(Context context) {
    }
}
