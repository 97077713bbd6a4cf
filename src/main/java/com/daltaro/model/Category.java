/*
 * Constants are named exactly as the backend's strings, so valueOf maps them directly and toValue
 * writes the name back. forValue maps null or empty input to null, logging it at info level. Any
 * other unrecognized string becomes unknown and is logged as an error.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.daltaro.imaging.DebugLog;

/**
 * Category of a sequence as the backend names it; Sequence.getCategoryType groups them.
 */
public enum Category
{
    /**
     * The constant names are the wire values; renaming one changes what is read and written.
     */
    stream,
    ugc_image_meme,
    owner_image_meme,
    owner_meme_repost,
    ugc_meme_repost,
    owner_meme_secret,
    ugc_meme_secret,
    ugc_video,
    owner_video,
    ugc_video_remix,
    owner_video_remix,
    ugc_video_repost,
    owner_video_repost,
    ugc_image,
    owner_image,
    ugc_image_repost,
    owner_image_repost,
    ugc_poll,
    owner_poll,
    owner_image_secret,
    ugc_image_secret,
    owner_secret_repost,
    ugc_secret_repost,
    owner_announcement,
    ugc_text,
    owner_text,
    unknown;

    private static final String TAG = "Victorious:" + Category.class.getName();

    @JsonCreator
    public static Category forValue(String v)
    {
        if (v == null || v.isEmpty())
        {
            DebugLog.info(TAG, "Null or empty category");
            // Null here rather than unknown, so callers must handle both.
            return null;
        }

        try
        {
            return Category.valueOf(v);
        }
        catch (IllegalArgumentException e)
        {
            DebugLog.error(TAG, "Unknown category: " + v);
            return unknown;
        }
    }

    @JsonValue
    public String toValue()
    {
        return toString();
    }
}
