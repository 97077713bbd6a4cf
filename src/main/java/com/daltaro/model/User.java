/*
 * Models a user account read from and written to JSON, with snake_case keys mapped onto profile,
 * follow and video-limit fields. Identity rests on the id alone: equals compares ids, and hashCode
 * hashes the id, falling back to the inherited hash when Utils.isEmpty reports the id empty.
 * newPassword bypasses JSON entirely and is reached only through its setter and getter.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.evlalio.util.Utils;

import java.util.List;

public class User extends Entity {
    /**
     * Serves as the field default below, so a user whose JSON lacks max_video_duration keeps 15.
     */
    public static final int DEFAULT_MAX_VIDEO_DURATION = 15;
    private static final long serialVersionUID = 1908473630175091975L;
    private String id;
    private String email;
    private String password;
    @JsonIgnore
    private String newPassword;
    private String name;
    @JsonProperty("profile_image")
    private String profileImage;
    @JsonProperty("profile_location")
    private String profileLocation;
    @JsonProperty("profile_tagline")
    private String profileTagline;
    @JsonProperty("am_following")
    private boolean following;
    @JsonProperty("number_of_followers")
    private int followersCount;
    @JsonProperty("max_video_duration")
    private int maxVideoDuration = DEFAULT_MAX_VIDEO_DURATION;
    /**
     * preview and recentSequences have getters but no setters in this class, and toString leaves
     * both out.
     */
    private Preview preview;
    @JsonProperty("recent_sequences")
    private List<Sequence> recentSequences;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || !(o instanceof User)) {
            return false;
        }

        User user = (User) o;

        // A user with a null id equals only itself, never another user, even one whose id is also
        // null; users with the same id are equal whatever their other fields hold.
        return id != null && id.equals(user.id);
    }

    public String getEmail() {
        return email;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public String getId() {
        return id;
    }

    public int getMaxVideoDuration() {
        return maxVideoDuration;
    }

    public String getName() {
        return name;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getPassword() {
        return password;
    }

    public Preview getPreview() {
        return preview;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getProfileLocation() {
        return profileLocation;
    }

    public String getProfileTagline() {
        return profileTagline;
    }

    public List<Sequence> getRecentSequences() {
        return recentSequences;
    }

    @Override
    public int hashCode() {
        // Hashes only the id, as equals compares only the id; an empty or missing id falls back to
        // the inherited hash.
        return Utils.isEmpty(id) ? super.hashCode() : id.hashCode();
    }

    public boolean isFollowing() {
        return following;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMaxVideoDuration(int maxVideoDuration) {
        this.maxVideoDuration = maxVideoDuration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setProfileLocation(String profileLocation) {
        this.profileLocation = profileLocation;
    }

    public void setProfileTagline(String profileTagline) {
        this.profileTagline = profileTagline;
    }

    @Override
    public String toString() {
        // The output masks password and newPassword.
        return "User{" +
                "id='" + id + '\'' +
                ", email='" + email + '\'' +
                ", password='" + (password == null ? null : "***") + '\'' +
                ", newPassword='" + (newPassword == null ? null : "***") + '\'' +
                ", name='" + name + '\'' +
                ", profileImage='" + profileImage + '\'' +
                ", profileLocation='" + profileLocation + '\'' +
                ", profileTagline='" + profileTagline + '\'' +
                ", following=" + following +
                ", followersCount=" + followersCount +
                ", maxVideoDuration=" + maxVideoDuration +
                '}';
    }
}
