/*
 * Handles a user lookup by taking the first user of a non-empty result, storing it in slot 0 of
 * the caller's array and opening a user fragment for it. Failures are only logged.
 */
package com.daltaro;

import android.app.FragmentManager;

import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.User;

import java.util.List;

final class UserLookupCallback implements ApiCallback<List<User>>
  {
    final FragmentManager manager;
    /**
     * A holder shared with the caller, who sees the found user after onSuccess; it needs at least
     * one element or the store throws.
     */
    final User[]          users;

    
    // constructors
    
    UserLookupCallback(User[] users, FragmentManager manager)
      {
        this.users   = users;
        this.manager = manager;
      }

    
    // ApiCallback Interface

    @Override public void onSuccess(List<User> usersFound) 
      {
        if (usersFound == null || usersFound.isEmpty())
          return;

        users[0] = usersFound.get(0);
        
        VictoriousHelper.showUserFragment(manager, users[0]);
      }
    
    @Override public void onFailure(ServiceException error)
      {
        VictoriousHelper.logRequestError(error);
      }
  }
