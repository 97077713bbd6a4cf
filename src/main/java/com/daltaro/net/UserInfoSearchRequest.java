/*
 * Builds a paginated user search request path from a URL-encoded search term, an optional page
 * number and an optional page size.
 */
package com.daltaro.net;

import com.daltaro.model.User;
import com.evlalio.util.Utils;

import java.util.List;

public class UserInfoSearchRequest extends ApiRequest<List<User>> {

    public static final int USER_CHOOSER_WINDOW_PAGE_SIZE = 15;

    public UserInfoSearchRequest(final String searchTerm, final int page, final int limit) {

        super(User.class);
        mSearchTerm = searchTerm;
        mPage = page;
        mPerPage = limit;
        // The fields are assigned first because the overridden getRequestUri reads them.
        setRequestUri(getRequestUri());
    }

    @Override
    protected String getRequestUri(){
        final StringBuilder stringBuilder = new StringBuilder(URI);
        stringBuilder.append('/').append(Utils.urlEncode(mSearchTerm));
        // Page size is appended only after a positive page: ("ann", 2, 15) gives
        // "/api/userinfo/search_paginate/ann/2/15", while page 0 drops both the page and the size
        // even if the limit is positive.
        if (mPage > 0) {
            stringBuilder.append('/').append(mPage);

            if (mPerPage > 0) {
                stringBuilder.append('/').append(mPerPage);
            }
        }
        return stringBuilder.toString().replace("+", "%20");
    }

    private String mSearchTerm;
    private int mPage;
    private int mPerPage;

    private static final String URI = "/api/userinfo/search_paginate";
}
