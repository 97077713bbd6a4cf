package com.daltaro.imaging;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.evlalio.android.Resource;

/**
 * FadeInImageListener displays loaded images, fading in those not taken from memory.
 */
public class FadeInImageListener implements BitmapDisplayer {

    /**
     * Displays a loaded bitmap.
     *
     * @param loadedImage   The loaded image
     * @param imageView     Wrapper of the imageView to place the image in
     * @param from          The source of the image
     */
    @Override
    public void display(Bitmap loadedImage, ImageAware imageView, LoadedFrom from) {
        // Images whose view was collected or not wrapped are silently dropped.
        if (imageView != null && imageView.getWrappedView() != null) {
            ImageView theImageView = (ImageView) imageView.getWrappedView();
            theImageView.setImageBitmap(loadedImage);

            // If the image came from the network or the disk cache, fade it in
            if (from == LoadedFrom.NETWORK || from == LoadedFrom.DISC_CACHE) {
                int duration = Resource.getInteger(android.R.integer.config_shortAnimTime);
                // Animates imageAlpha from 0 to 255 (full opacity) over the system short animation
                // time.
                ObjectAnimator fadeAnim = ObjectAnimator.ofInt(theImageView, "imageAlpha", 0, 255);
                fadeAnim.setDuration(duration);
                fadeAnim.start();
            }
        }
    }

}
