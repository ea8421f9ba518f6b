/*
 * Holds the newest version's code, link, change log, force-update flag and a nested
 * AppConfigEntity of app switches, each behind a plain getter and setter.
 */
package com.torravex.model;

/**
 * The newest app version.
 */
public final class VersionEntity {
    /**
     * App switches sent with the version.
     */
    public static final class AppConfigEntity {
        /**
         * False unless the value is set.
         */
        private boolean cashBackEnabled;

        public boolean getCashBackEnabled() {
            return cashBackEnabled;
        }

        public void setCashBackEnabled(boolean cashBackEnabled) {
            this.cashBackEnabled = cashBackEnabled;
        }
    }

    /**
     * 0 when never set.
     */
    private int versionCode;
    private String link;
    private String changeLog;
    /**
     * Read through getForceUpdate rather than an is-prefixed getter.
     */
    private boolean forceUpdate;
    /**
     * Null until setAppConfig runs, so getAppConfig().getCashBackEnabled() needs a null check
     * first.
     */
    private AppConfigEntity appConfig;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public AppConfigEntity getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfigEntity appConfig) {
        this.appConfig = appConfig;
    }
}
