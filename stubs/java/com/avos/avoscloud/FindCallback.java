// Stand-in for the sign-in and user-data service's SDK (com.avos.avoscloud): callback for a query, called on
// the main thread with the found objects (a non-null list when e is null) or the error.
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> objects, AVException e);
}
