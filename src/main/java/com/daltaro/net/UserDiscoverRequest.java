/*
 * Requests the discover-users endpoint at a fixed path, typed as a list of User results.
 */
package com.daltaro.net;

import com.daltaro.model.User;

import java.util.List;

class UserDiscoverRequest extends ApiRequest<List<User>> {

    public UserDiscoverRequest() {
        super(User.class);

        setRequestUri(URI);
    }

    private static final String URI = "/api/discover/users";
}
