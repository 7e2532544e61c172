// Stand-in for the social-share service's SDK (cn.sharesdk): a platform's stored account; no account is ever
// authorised here, so the user id is null.
package cn.sharesdk.framework;

public class PlatformDb {
    public String getUserId() {
        return null;
    }
}
