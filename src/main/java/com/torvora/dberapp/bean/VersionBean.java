/*
 * Holds the result of a version check: whether an update is needed, the patch name and URL, the
 * version, a full-package flag, a storage directory and a further flag.
 */
package com.torvora.dberapp.bean;

/**
 * 版本检测结果
 */
public class VersionBean {
    /**
     * Whether the check found a newer version to install.
     */
    private boolean needUpdate;
    private String patchName;
    private String patchUrl;
    private String version;
    /**
     * Has no getter, so this class reads it only in toString.
     */
    private boolean fullPackage;
    private String sdcardDir;
    /**
     * Has no getter, so this class reads it only in toString.
     */
    private boolean flag;

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public String getPatchName() {
        return patchName;
    }

    public void setPatchName(String patchName) {
        this.patchName = patchName;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public void setPatchUrl(String patchUrl) {
        this.patchUrl = patchUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The value can be read back only through toString.
     */
    public void setFullPackage(boolean fullPackage) {
        this.fullPackage = fullPackage;
    }

    public String getSdcardDir() {
        return sdcardDir;
    }

    public void setSdcardDir(String sdcardDir) {
        this.sdcardDir = sdcardDir;
    }

    /**
     * The value can be read back only through toString.
     */
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        // All seven fields appear, with nulls printed as "null", for example
        // VersionBean{version=null, needUpdate=false, …, flag=false}.
        return "VersionBean{version=" + version + ", needUpdate=" + needUpdate + ", patchName=" + patchName
                + ", patchUrl=" + patchUrl + ", fullPackage=" + fullPackage + ", sdcardDir=" + sdcardDir + ", flag=" + flag + "}";
    }
}
