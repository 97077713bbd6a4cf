/*
 * Wraps a fetch of sequences by hashtag and page, passing the callback, page and hashtag string to
 * Requests.getSequenceByHashtags when executed. Its builder turns the hashtag arguments into one
 * string, checks all three values in build and constructs the command. The page can be changed on
 * the built command before a later execute.
 */
package com.daltaro.net.commands;

import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.net.Requests;
import com.evlalio.util.Utils;

public class FetchHashtagStreamCommand extends ApiCommand {

    FetchHashtagStreamCommand(final ApiCallback callback, final int page, final String hashtags) {
        this.callback = callback;
        this.page = page;
        this.hashtags = hashtags;
    }

    @Override
    public void execute() {
        Requests.getSequenceByHashtags(callback, page, hashtags);
    }

    @Override
    public ApiCommand page(int page) {
        this.page = page;
        return this;
    }

    private final ApiCallback callback;
    private int page;
    private final String hashtags;

    public static class Builder extends ApiCommandBuilder<FetchHashtagStreamCommand> {

        @Override
        public ApiCommand.Builder<FetchHashtagStreamCommand> callback(final ApiCallback callback) {
            this.callback = callback;
            return this;
        }

        @Override
        public Builder page(final int page) {
            this.page = page;
            return this;
        }

        @Override
        public Builder hashtags(final String... hashtags) {
            // Joins the tags, then strips every "#" so callers may pass tags with or without the
            // sign; a later call replaces the earlier tags rather than adding to them.
            this.hashtags = VictoriousHelper.joinCommaSeparated(hashtags).replaceAll("#", "");
            return this;
        }

        @Override
        public FetchHashtagStreamCommand build() {
            // Unlike the built command's page setter, build rejects a page of zero or less.
            if (callback == null || page <= 0 || Utils.isEmpty(hashtags)) {
                throw new IllegalArgumentException(FetchHashtagStreamCommand.class + buildErrMsg);
            }

            return new FetchHashtagStreamCommand(callback, page, hashtags);
        }

        private ApiCallback callback;
        private int page = 1;
        private String hashtags;

        private String buildErrMsg = " requires the following dependencies: " +
                "ApiCallback, valid page value, hashtag(s)";
    }
}
