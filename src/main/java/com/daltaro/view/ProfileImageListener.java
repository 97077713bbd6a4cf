package com.daltaro.view;

import android.graphics.Bitmap;
import android.view.View;

import com.daltaro.AppUtils;
import com.daltaro.callback.ImageLoadListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

class ProfileImageListener extends ImageLoadListener {

        final ProfileHeaderView owner;

        ProfileImageListener(ProfileHeaderView owner) {
                this.owner = owner;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap image) {
                owner.setPhoto(image);
                owner.listener.setBlurredBackground(image);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                owner.loadDefaultPhoto();
                AppUtils.logImageFailure(failReason.getType());
        }
}
