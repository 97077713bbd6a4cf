/*
 * Collects the fields of a text post before upload. Content and the background image path are
 * stored as given, while the background color arrives as a packed int and is converted to a hex
 * string through VictoriousHelper at set time, so the stored form is already the form that is
 * sent. Nothing here sets name or description.
 */
package com.daltaro.model;

import com.daltaro.VictoriousHelper;

/**
 * A text post to upload: the text itself and either a background image file or a background
 * color, sent as hex digits without '#'.
 */
public class TextOnlyUpload extends Entity
{
    private static final long serialVersionUID = -7455719623853592420L;

    private String name;
    private String description;
    private String content;
    private String backgroundImage;
    private String backgroundColor;

    public String getBackgroundColor()
    {
        return backgroundColor;
    }

    public String getBackgroundImage()
    {
        return backgroundImage;
    }

    public String getContent()
    {
        return content;
    }

    public String getDescription()
    {
        return description;
    }

    public String getName()
    {
        return name;
    }

    public void setBackgroundColor(Integer backgroundColor)
    {
        // A null color clears the field rather than failing, so a color chosen earlier can be
        // dropped again.
        this.backgroundColor = backgroundColor == null ? null : VictoriousHelper.toHexColor(backgroundColor);
    }

    public void setBackgroundImage(String backgroundImage)
    {
        this.backgroundImage = backgroundImage;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    @Override
    public String toString()
    {
        return "TextOnlyUpload{" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", content='" + content + '\'' +
                ", backgroundImage='" + backgroundImage + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                '}';
    }
}
