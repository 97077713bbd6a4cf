/*
 * Builds a user-info fetch request whose path is the fixed prefix followed by the given user IDs,
 * joined by VictoriousHelper.joinCommaSeparated.
 */
package com.daltaro.net;

import com.daltaro.VictoriousHelper;
import com.daltaro.model.User;

import java.util.List;

class UserInfoFetchRequest extends ApiRequest<List<User>> {

    public UserInfoFetchRequest(final String... userIDs) {
        super(User.class);

        setRequestUri(URI + VictoriousHelper.joinCommaSeparated(userIDs));
    }

    private static final String URI = "/api/userinfo/fetch/";
}
