/*
 * Receives the result of a profile image load for one header. A loaded bitmap becomes both the
 * header photo and the fragment's blurred background. A failure falls back to the header's default
 * avatar and logs the failure type. Unlike FollowCallback, it holds the header with a strong
 * reference.
 */
package com.daltaro.view;

import android.graphics.Bitmap;
import android.view.View;

import com.daltaro.imaging.DebugLog;
import com.daltaro.callback.ImageLoadListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

class ProfileImageListener extends ImageLoadListener {

        final ProfileHeaderView owner;

        ProfileImageListener(ProfileHeaderView owner) {
                this.owner = owner;
        }

        @Override
        public void onBitmapLoaded(String imageUri, View view, Bitmap image) {
                owner.setPhoto(image);
                owner.listener.setBlurredBackground(image);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                owner.loadDefaultPhoto();
                DebugLog.error("Victorious:ProfileImage", "Failed to load image: " + failReason.getType());
        }
}
