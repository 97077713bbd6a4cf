package com.daltaro.model;

/**
 * Model structure for video quality settings.
 */
public class VideoQuality extends Entity
{
    private static final long serialVersionUID = -8715317033980240718L;

    /**
     * The quality for captured videos.
     */
    private String capture;

    /**
     * The quality for remixed videos.
     */
    private String remix;

    public String getCapture()
    {
        return capture;
    }

    public String getRemix()
    {
        return remix;
    }

    public void setCapture( String capture )
    {
        this.capture = capture;
    }

    public void setRemix( String remix )
    {
        this.remix = remix;
    }

    @Override
    public String toString()
    {
        return "VideoQuality{" +
            "capture='" + capture + '\'' +
            ", remix='" + remix + '\'' +
            '}';
    }
}
