/*
 * Wraps a fetch of a sequence stream by stream id and page, handing the callback to
 * Requests.getSequenceStream when executed. The nested builder collects the callback, stream id
 * and page, validates them in build and creates the command. The command's own page setter lets a
 * caller change the page and execute again.
 */
package com.daltaro.net.commands;

import com.daltaro.callback.ApiCallback;
import com.daltaro.model.Sequence;
import com.daltaro.net.Requests;
import com.evlalio.util.Utils;

import java.util.List;

public class FetchDynamicStreamByIdCommand extends ApiCommand {

    FetchDynamicStreamByIdCommand(ApiCallback callback, String streamId, int page) {
        this.callback = callback;
        this.streamId = streamId;
        this.page = page;
    }

    @Override
    public void execute() {
        Requests.getSequenceStream(callback, streamId, page);
    }

    @Override
    public ApiCommand page(int page) {
        this.page = page;
        return this;
    }

    private ApiCallback<List<Sequence>> callback;
    private String streamId;
    private int page;

    public static class Builder extends ApiCommandBuilder<FetchDynamicStreamByIdCommand> {

        @Override
        public ApiCommand.Builder<FetchDynamicStreamByIdCommand> callback(ApiCallback callback) {
            this.callback = callback;
            return this;
        }

        @Override
        public ApiCommand.Builder<FetchDynamicStreamByIdCommand> streamId(String streamId) {
            this.streamId = streamId;
            return this;
        }

        @Override
        public Builder page(int page) {
            this.page = page;
            return this;
        }

        @Override
        public FetchDynamicStreamByIdCommand build() {
            // Callback and stream id are required; page is not checked, so any value set,
            // including zero or a negative number, reaches the request.
            if (callback == null || Utils.isEmpty(streamId)) {
                throw new IllegalArgumentException(FetchDynamicStreamByIdCommand.class + " requires the following dependencies: " +
                        "ApiCallback, streamId");
            }

            return new FetchDynamicStreamByIdCommand(callback, streamId, page);
        }

        private ApiCallback callback;
        private String streamId;
        /**
         * Defaults to the first page when page is never called.
         */
        private int page = 1;
    }
}
