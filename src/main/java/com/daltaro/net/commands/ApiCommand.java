/*
 * Base for commands that run a request when execute is called. The hashtags, page and streamId
 * setters do nothing here and return this, so each subclass overrides only the options it uses.
 */
package com.daltaro.net.commands;

import com.daltaro.callback.ApiCallback;

public abstract class ApiCommand {

    /**
     * Executes the command.
     */
    public abstract void execute();

    public ApiCommand hashtags(String... hashtags) {
        return this;
    }

    public ApiCommand page(int page) {
        return this;
    }

    public ApiCommand streamId(String streamId) {
        return this;
    }

    public interface Builder <T> {
        Builder<T> callback(final ApiCallback callback);

        T build();
    }
}
