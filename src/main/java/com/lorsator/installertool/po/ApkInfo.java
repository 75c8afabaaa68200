/*
 * Holds a version string, a description and a download URL for an APK as a plain Serializable
 * bean. Every field starts null and is filled only through its setter.
 */
package com.lorsator.installertool.po;

import java.io.Serializable;

public class ApkInfo implements Serializable {

    private String version;
    private String description;

    private String apkurl;

    public String getApkurl() {
        return apkurl;
    }

    public String getDescription() {
        return description;
    }

    public String getVersion() {
        return version;
    }

    public void setApkurl(String apkurl) {
        this.apkurl = apkurl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Wraps each field in single quotes, so an unset field prints as version='null' rather than
     * being left out.
     */
    @Override
    public String toString() {
        return "ApkInfo{" +
                "version='" + version + '\'' +
                ", description='" + description + '\'' +
                ", apkurl='" + apkurl + '\'' +
                '}';
    }
}
