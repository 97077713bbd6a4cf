/*
 * Models a stream header read from JSON, where Jackson picks FloatingProfileHeader or
 * StaticProfileHeader from the "name" property and uses plain StreamHeader for any other or
 * missing name. Only the floating variant carries data: two TemplateImage buttons, one for the
 * follow state and one for the following state.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "name",
        defaultImpl = StreamHeader.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = StreamHeader.StaticProfileHeader.class, name = "staticProfile.streamHeader"),
        @JsonSubTypes.Type(value = StreamHeader.FloatingProfileHeader.class, name = "floatingProfile.streamHeader")
})
public class StreamHeader extends Entity {
    static final long serialVersionUID = 4889228452439748719L;

    @Override
    public String toString() {
        return "StreamHeader{}";
    }

    public static class FloatingProfileHeader extends StreamHeader {
        static final long serialVersionUID = 2424009101067971819L;

        /**
         * Package-private, so same-package code can read these directly; the JSON keys are
         * snake_case while the fields are camelCase.
         */
        @JsonProperty("user_follow_floating_button")
        TemplateImage userFollowFloatingButton;

        @JsonProperty("user_following_floating_button")
        TemplateImage userFollowingFloatingButton;

        public TemplateImage getUserFollowFloatingButton() {
            return userFollowFloatingButton;
        }

        public TemplateImage getUserFollowingFloatingButton() {
            return userFollowingFloatingButton;
        }

        @Override
        public String toString() {
            return "FloatingProfileHeader{" +
                    super.toString() +
                    '}';
        }
    }

    // Adds nothing over the base; the "staticProfile.streamHeader" name maps to this type alone.
    public static class StaticProfileHeader extends StreamHeader {
        static final long serialVersionUID = 4734224068262277143L;

        @Override
        public String toString() {
            return "StaticProfileHeader{" +
                    super.toString() +
                    '}';
        }
    }
}
