/*
 * Carries the app owner's display name and profile image reference from the template JSON, mapping
 * profile_image onto a camelCase field; both are read-only here and stay null when absent.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The creator who owns the app, as the template names it.
 */
public class Owner extends Entity
{
    private static final long serialVersionUID = 2261530117620473590L;

    private String name;

    @JsonProperty("profile_image")
    private String profileImage;

    public String getName()
    {
        return name;
    }

    public String getProfileImage()
    {
        return profileImage;
    }

    @Override
    public String toString()
    {
        return "Owner{" + "name='" + name + '\'' + ", profileImage='" + profileImage + '\'' + '}';
    }
}
