/*
 * Passes a user list request result to a SuggestedUsersFragment held only weakly, so a pending
 * request does not keep the fragment alive. A collected fragment drops the result, and failures
 * are only logged.
 */
package com.daltaro.fragments;

import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.User;

import java.lang.ref.WeakReference;
import java.util.List;

class UserListCallback implements ApiCallback {

    WeakReference<SuggestedUsersFragment> presenterRef;

    public UserListCallback(SuggestedUsersFragment presenter) {
        presenterRef = new WeakReference<>(presenter);
    }

    public void deliverUsers(List<User> userList) {
        if (presenterRef.get() != null) {
            presenterRef.get().showUsers(userList);
        }
    }

    @Override
    public void onFailure(ServiceException error) {
        VictoriousHelper.logRequestError(error);
    }

    @Override
    public void onSuccess(Object result) {
        // Unchecked cast: the result must be a List of User objects.
        deliverUsers((List<User>) result);
    }

    @Override
    public void onFailure(Throwable throwable) {
        // The throwable must be a ServiceException, because the cast otherwise throws
        // ClassCastException.
        onFailure((ServiceException) throwable);
    }
}
