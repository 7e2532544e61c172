// Stand-in for the sign-in and user-data service's SDK (com.avos.avoscloud): callback for the end of a request for an SMS code,
// called on the main thread; e is null on success.
package com.avos.avoscloud;

public abstract class RequestMobileCodeCallback {
    public abstract void done(AVException e);
}
