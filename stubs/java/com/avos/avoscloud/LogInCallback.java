// Stand-in for the sign-in and user-data service's SDK (com.avos.avoscloud): callback for a log-in or a
// sign-up, called on the main thread with the logged-in user (then the current user) or the error.
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {
    public abstract void done(T user, AVException e);
}
