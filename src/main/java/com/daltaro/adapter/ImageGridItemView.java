/*
 * A square grid cell that stacks a thumbnail, an overlay and a centered progress bar. setProgress
 * shows or hides the overlay and the bar together, and setContent loads the thumbnail through
 * ImageLoader. The cell size is fixed at construction from the display width.
 */
package com.daltaro.adapter;

import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.Styles;
import com.daltaro.activities.BaseActivity;
import com.daltaro.model.BackendImage;

public class ImageGridItemView extends FrameLayout {
    final ImageGridAdapter adapter;
    private ImageView imageView;
    private ProgressBar progressBar;
    private ImageView overlay;

    public ImageGridItemView(ImageGridAdapter adapter) {
        super(adapter.context);
        this.adapter = adapter;

        progressBar = new ProgressBar(adapter.ctx);
        FrameLayout.LayoutParams progressParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        progressParam.gravity = Gravity.CENTER;
        progressBar.setVisibility(GONE);
        progressBar.setLayoutParams(progressParam);


        overlay = new ImageView(adapter.ctx);

        imageView = new ImageView(adapter.context);

        // Casts the adapter's context to BaseActivity to read the display, so the grid must be
        // hosted by one.
        Display display = ((BaseActivity) adapter.ctx).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Four cells per display width: a 1080-pixel display gives 270 by 270 cells.
        int imageWidth = width / 4;

        imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(Styles.thumbnailPadding, Styles.thumbnailPadding, Styles.thumbnailPadding, Styles.thumbnailPadding);

        overlay.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth));
        overlay.setScaleType(ImageView.ScaleType.CENTER_CROP);
        overlay.setPadding(Styles.thumbnailPadding, Styles.thumbnailPadding, Styles.thumbnailPadding, Styles.thumbnailPadding);
        overlay.setBackgroundColor(Styles.overlayColor);

        // This add order draws the overlay over the image and the progress bar over both.
        this.addView(imageView);
        this.addView(overlay);
        this.addView(progressBar);
        overlay.setVisibility(GONE);
    }

    /**
     * Only loads the thumbnail and leaves the progress state as it was, so a recycled cell keeps
     * it until setProgress is called.
     */
    final void setContent(BackendImage view) {
        ImageLoader.getInstance().displayImage(view.getThumbnail(), imageView);
    }

    public void setProgress(boolean active) {
        if (active) {
            progressBar.setVisibility(VISIBLE);
            overlay.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(GONE);
            overlay.setVisibility(GONE);
        }
    }
}
