/*
 * Wraps a fetch of liked posts for a page, calling Requests.getLikedPosts with the stored callback
 * and page when executed. The builder requires only a callback and passes the page through
 * unchecked. The built command's page setter allows changing the page between executions.
 */
package com.daltaro.net.commands;

import com.daltaro.callback.ApiCallback;
import com.daltaro.model.Sequence;
import com.daltaro.net.Requests;

import java.util.List;

public class FetchLikedPostsCommand extends ApiCommand {

    FetchLikedPostsCommand(ApiCallback callback, int page) {
        this.callback = callback;
        this.page = page;
    }

    @Override
    public void execute() {
        Requests.getLikedPosts(callback, page);
    }

    @Override
    public ApiCommand page(int page) {
        this.page = page;
        return this;
    }

    private ApiCallback<List<Sequence>> callback;
    private int page;

    public static class Builder extends ApiCommandBuilder<FetchLikedPostsCommand> {

        @Override
        public ApiCommand.Builder<FetchLikedPostsCommand> callback(final ApiCallback callback) {
            this.callback = callback;
            return this;
        }

        @Override
        public Builder page(final int page) {
            this.page = page;
            return this;
        }

        @Override
        public FetchLikedPostsCommand build() {
            if (callback == null) {
                throw new IllegalArgumentException(FetchLikedPostsCommand.class + " requires the following dependencies: " +
                        "ApiCallback");
            }

            return new FetchLikedPostsCommand(callback, page);
        }

        private ApiCallback callback;
        /**
         * Starts at 0 here, while the other command builders default to 1; an unset page sends 0
         * to the request.
         */
        private int page = 0;
    }
}
