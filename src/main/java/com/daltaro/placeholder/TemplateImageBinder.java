/*
 * Resolves a template image once, at construction, into either a remote image URL from its image
 * set or a local drawable resource id from its image URL, preferring the image set. Either result
 * can then be applied to a menu item or an image view. Remote images load asynchronously through
 * loadIntoTarget, and local ids are set directly. When neither source is present, an error is
 * logged and the target is left unchanged.
 */
package com.daltaro.placeholder;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.daltaro.AppToolkit;
import com.daltaro.Styles;
import com.daltaro.callback.ImageLoadListener;
import com.daltaro.imaging.CachedImageOptions;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.TemplateImage;

/**
 * Applies a template image to menu items and image views.
 */
public class TemplateImageBinder {

    private static final String logTag = "Northwind: " + TemplateImageBinder.class.getName();

    /**
     * At most one of imageSetId and iconResId is set, because resolveSource checks the image URL
     * only when there is no image set.
     */
    private TemplateImage templateImage;
    private String imageSetId;
    private Integer iconResId;

    public TemplateImageBinder(TemplateImage templateImage) {
        this.templateImage = templateImage;
        resolveSource();
    }

    private void resolveSource() {
        if (templateImage.getImageSet() != null) {
            this.imageSetId = Styles.getImageUrl(templateImage.getImageSet());
        } else if (templateImage.getImageUrl() != null) {
            this.iconResId = Styles.getImageResourceId(templateImage.getImageUrl());
        }
    }

    /**
     * attempt starts at 0, and a retry happens only while it is below 2, so there are at most
     * three loads: attempt 0, 1 and 2. target must be a MenuItem or an ImageView, or the success
     * callback's cast throws.
     */
    static void loadIntoTarget(final String url, final Object target, final int attempt) {
        // Retries up to two more times when loading fails or is cancelled
        CachedImageOptions.getInstance().loadImage(url, new ImageLoadListener() {
            @Override
            public void onBitmapLoaded(String imageUrl, View view, Bitmap bitmap) {
                // The bitmap is wrapped with the app's resources so the drawable uses the app's
                // display metrics.
                BitmapDrawable drawable = new BitmapDrawable(AppToolkit.getInstance().getContext().getResources(), bitmap);
                if (target instanceof MenuItem) {
                    ((MenuItem) target).setIcon(drawable);
                } else {
                    ((ImageView) target).setImageDrawable(drawable);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (attempt < 2) {
                    loadIntoTarget(url, target, attempt + 1);
                }
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (attempt < 2) {
                    loadIntoTarget(url, target, attempt + 1);
                }
            }
        });
    }

    /**
     * Set MenuItem imageset/icon
     */
    public void applyToMenuItem(MenuItem menuItem) {
        // A remote image set takes priority over a local icon.
        if (imageSetId != null) {
            loadIntoTarget(imageSetId, menuItem, 0);
        } else if (iconResId != null){
            menuItem.setIcon(iconResId);
        } else {
            DebugLog.error(logTag, "Unsupported resource type");
        }
    }

    /**
     * Set ImageView imageset/icon
     */
    public void applyToImageView(ImageView imageView) {
        if (imageSetId != null) {
            loadIntoTarget(imageSetId, imageView, 0);
        } else if (iconResId != null){
            // Resolves the drawable through the application context's resources.
            imageView.setImageDrawable(AppToolkit.getInstance().getContext().getResources().getDrawable(iconResId));
        } else {
            DebugLog.error(logTag, "Unsupported resource type");
        }
    }


}
