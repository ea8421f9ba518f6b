/* Stand-in for ShareSDK's PlatformDb (not served by Maven Central): the stored account, empty since nobody signs in here. */
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId;
    private String userName;

    PlatformDb() {
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void removeAccount() {
        userId = null;
        userName = null;
    }
}
