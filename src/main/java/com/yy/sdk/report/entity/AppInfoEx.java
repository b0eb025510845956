/*
 * Holds one installed application for the installed-apps report: its display name, package name
 * and a system flag.
 */
package com.yy.sdk.report.entity;

/**
 * An installed application as the installed-apps report sees it.
 */
public class AppInfoEx {

    /**
     * Filled through the setters; this class sets no defaults, so the name fields are null until
     * set.
     */
    private String appName;
    private String packageName;
    private boolean system;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }
}
