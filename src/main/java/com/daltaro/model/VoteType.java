/*
 * Describes one vote type: its animation timings, store product ids, icons, paid flag and display
 * order. It also expands its image macro into a list of frame names. getImages builds that list on
 * its first call through generateImageList and caches it in generatedImages, which Jackson ignores
 * and toString prints as null until then. compareTo orders vote types by displayOrder alone, so
 * sorting a list of them gives ascending display order.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.imaging.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VoteType extends Entity implements Comparable<VoteType>
{
    private static final long serialVersionUID = -8859918336761949776L;

    private int animationDuration;
    private String appleProductId;
    private int cooldownDuration;
    private int displayOrder;
    private int flightDuration;

    /**
     * Derived from images rather than read from JSON. Null means the list has not been generated
     * yet; an empty list means generation already ran and failed.
     */
    @JsonIgnore
    private List<String> generatedImages;

    /**
     * Binds the JSON key spelled with upper-case "ID" to this camel-case field; voteTypeId below
     * does the same.
     */
    @JsonProperty("googlePlayProductID")
    private String googlePlayProductId;

    private TemplateImage icon;
    private TemplateImage iconLarge;
    private TemplateImageMacro images;
    private boolean isPaid;
    private Tracking tracking;
    private int value;
    private String viewContentMode;

    @JsonProperty("voteTypeID")
    private String voteTypeId;

    private String voteTypeName;

    /**
     * Runs once: after the first call generatedImages is non-null, so later calls return at once
     * even when generation failed.
     */
    private void generateImageList()
    {
        if (   generatedImages == null )
        {
            // Set before the checks, so both error paths leave an empty, unmodifiable list instead
            // of null and are not retried.
            generatedImages = Collections.emptyList();
            int imageCount = images.getImageCount();
            if ( imageCount == 0 )
            {
                DebugLog.error( "Victorious", "VoteType.MacroImage frames count is 0." );
            }
            else
            {
                // Matches the first underscore that is followed by one or more X characters and
                // then any single character, capturing the run of X's as group 2.
                Pattern macroPattern = Pattern.compile( "(_)(X+)(.)" );
                String imageName = images.getImageMacro();
                Matcher matcher = macroPattern.matcher( imageName );
                if ( !matcher.find() )
                {
                    DebugLog.error( "Victorious", "VoteType.MacroImage does not contain macro : " + imageName );
                }
                else
                {
                    // Builds a zero-padded format as wide as the X run: for "vote_XXXX.png" group
                    // 2 is "XXXX", which gives "_%04d.", so frame 7 becomes "vote_0007.png".
                    String replaceOperation = "_%0" + matcher.group(2).length() + "d.";

                    generatedImages = new ArrayList<>( imageCount );
                    for ( int i = 0 ; i < imageCount ; ++i )
                    {
                        // replaceFirst resets the matcher and replaces only the first matched
                        // span, so the rest of the image name is kept for every frame.
                        generatedImages.add( matcher.replaceFirst( String.format( replaceOperation, i )) );
                    }

                    DebugLog.debug( "Victorious", "VoteType.MacroImages frame count: " + generatedImages.size() );

                }
            }
        }
    }

    /**
     * This allows a voteType to be sorted according to the displayOrder.
     *
     * @param voteType - the voteType to be used for comparison.
     * @return - the value 0 if this displayOrder is equal to the displayOrder of the given voteType;
     * a value less than 0 if this displayOrder is numerically less than the displayOrder of the given voteType;
     * a value greater than 0 if this displayOrder is numerically greater than the displayOrder of the given voteType.
     */
    @Override
    public int compareTo(VoteType voteType)
    {
        // Returns only -1, 0 or 1, so extreme displayOrder values cannot overflow; equal orders
        // give 0 even for different vote types.
        int compareValue = 0;
        if( this.getDisplayOrder() != voteType.getDisplayOrder() )
        {
            if( this.getDisplayOrder() > voteType.getDisplayOrder() )
            {
                compareValue = 1;
            }
            else if( this.getDisplayOrder() < voteType.getDisplayOrder() )
            {
                compareValue = -1;
            }
        }
        return compareValue;
    }

    public int getAnimationDuration()
    {
        return animationDuration;
    }

    public String getAppleProductId()
    {
        return appleProductId;
    }

    public int getCooldownDuration()
    {
        return cooldownDuration;
    }

    public int getDisplayOrder()
    {
        return displayOrder;
    }

    public int getFlightDuration()
    {
        return flightDuration;
    }

    public String getGooglePlayProductId()
    {
        return googlePlayProductId;
    }

    public TemplateImage getIcon()
    {
        return icon;
    }

    public TemplateImage getIconLarge()
    {
        return iconLarge;
    }

    /**
     * Returns the raw macro definition that getImages expands.
     */
    public TemplateImageMacro getImageMacro()
    {
        return images;
    }

    /**
     * Generates the frame list on the first call; later calls return the same cached list object.
     */
    public List<String> getImages()
    {
        generateImageList();
        return generatedImages;
    }

    public Tracking getTracking()
    {
        return tracking;
    }

    public int getValue()
    {
        return value;
    }

    public String getViewContentMode()
    {
        return viewContentMode;
    }

    public String getVoteTypeId()
    {
        return voteTypeId;
    }

    public String getVoteTypeName()
    {
        return voteTypeName;
    }

    public boolean isPaid()
    {
        return isPaid;
    }

    @Override
    public String toString()
    {
        // Prints generatedImages as null until getImages has run.
        return "VoteType{" +
            "animationDuration=" + animationDuration +
            ", appleProductId='" + appleProductId + '\'' +
            ", displayOrder=" + displayOrder +
            ", flightDuration=" + flightDuration +
            ", googlePlayProductId='" + googlePlayProductId + '\'' +
            ", icon=" + icon +
            ", iconLarge=" + iconLarge +
            ", images=" + images +
            ", isPaid=" + isPaid +
            ", tracking=" + tracking +
            ", value=" + value +
            ", viewContentMode=" + viewContentMode +
            ", voteTypeId=" + voteTypeId +
            ", voteTypeName=" + voteTypeName +
            ", generatedImages=" + generatedImages +
            '}';
    }

    /**
     * TemplateImageMacro is used to describe an IMACRO definition which defines how to access the image set used for the
     * animation of a voteType.
     */
    public static class TemplateImageMacro extends Entity {

        static final long serialVersionUID = 7133801031595516676L;

        /**
         * The number of frames generated, numbered 0 to imageCount - 1.
         */
        private int imageCount;
        /**
         * The image name holding the _XXX. placeholder, which generateImageList replaces with a
         * padded frame number.
         */
        private String imageMacro;
        private float scale;
        private Color tintColor;

        public int getImageCount() {
            return imageCount;
        }

        public String getImageMacro() {
            return imageMacro;
        }

        public float getScale() {
            return scale;
        }

        public Color getTintColor() {
            return tintColor;
        }

        @Override
        public String toString() {
            return "TemplateImageMacro{" +
                "imageCount=" + imageCount +
                ", imageMacro='" + imageMacro + '\'' +
                ", scale=" + scale +
                ", tintColor=" + tintColor +
                '}';
        }

    }
}
