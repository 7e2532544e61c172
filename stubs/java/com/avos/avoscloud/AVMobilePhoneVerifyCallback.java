// Stand-in for the sign-in and user-data service's SDK (com.avos.avoscloud): callback for the end of an SMS code check,
// called on the main thread; e is null on success.
package com.avos.avoscloud;

public abstract class AVMobilePhoneVerifyCallback {
    public abstract void done(AVException e);
}
