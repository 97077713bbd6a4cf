/*
 * Gives builders no-op hashtags, page and streamId setters that return this, so a concrete builder
 * overrides only the options its command accepts.
 */
package com.daltaro.net.commands;

public abstract class ApiCommandBuilder<T extends ApiCommand> implements ApiCommand.Builder<T> {

    public ApiCommand.Builder<T> hashtags(String... hashtags) {
        return this;
    }

    public ApiCommand.Builder<T> page(int page) {
        return this;
    }

    public ApiCommand.Builder<T> streamId(String streamId) {
        return this;
    }
}
