/*
 * Drives the GIF search grid as a RecyclerView. Row 0 is a header, other rows show two thumbnails
 * side by side, and the row at selectedPosition can be a video preview of selectedImage. Taps on
 * pair rows reach the GifSearchListener, whose owner then calls insertImage to add a preview row
 * and removeRow to drop it. Binding sizes pair images to fill the width at a shared height and
 * tints the selected image. It also sizes the preview texture to that same width.
 */
package com.daltaro.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.creator.machinima.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.Styles;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.GifImage;
import com.evlalio.android.Tools;

import java.util.List;

public class GifSearchAdapter extends android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder> {
    /**
     * The caller's list object; insertImage, addRows and removeRow change it in place.
     */
    private List<GifSearchRow> rows;
    private Tools tools;
    GifSearchListener listener;
    /**
     * Set by insertImage and kept after removeRow; read by the preview bind, the preview tap and
     * the pair-row tint.
     */
    GifImage selectedImage;

    /**
     * -1 means there is no preview row; otherwise this is the position that gets view type 1.
     */
    private int selectedPosition = -1;

    public GifSearchAdapter(List<GifSearchRow> rows, GifSearchListener listener, Context context) {
        super();
        this.rows = rows;
        this.listener = listener;
        this.tools = new Tools(context);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    // 2: header, 1: preview, 0: image pair
    @Override
    public int getItemViewType(int position) {
        // Example: with selectedPosition 3, position 0 is the header, 3 is the preview and every
        // other position is a pair. With -1 no position matches.
        return position == 0 ? 2 : position == this.selectedPosition ? 1 : 0;
    }

    /**
     * Skips the header at 0 and returns the matching row's index plus one, whichever slot holds
     * the image; returns -1 when no row holds it.
     */
    public int indexOfImage(GifImage image) {
        for (int i = 1; i < this.rows.size(); i++) {
            GifSearchRow row = this.rows.get(i);
            if (row.getFirst().equals(image) || (row.getSecond() != null && row.getSecond().equals(image))) {
                return (i + 1);
            }
        }
        return -1;
    }


    /**
     * The preview holder casts the parent's context to Activity, so the RecyclerView must live in
     * an Activity. Its texture tap reports selectedImage as it is at tap time.
     */
    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        android.support.v7.widget.RecyclerView.ViewHolder holder;
        int layoutResource = -1;
        if (viewType == 0) {
            layoutResource = R.layout.adapter_gifsearch_item;
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false);
            holder = new GifSearchPairHolder(view, this.listener);
        } else if (viewType == 1) {
            layoutResource = R.layout.adapter_gifsearch_preview;
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false);
            view.findViewById(R.id.video_texture_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageSelected(selectedImage);
                }
            });
            holder = new GifPreviewHolder(view, (Activity) parent.getContext());
        } else {
            layoutResource = R.layout.adapter_gifsearch_header;
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false);
            holder = new GifSearchHeaderHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GifPreviewHolder) {
            GifPreviewHolder hld = (GifPreviewHolder) holder;
            // With no selection the preview is only logged and no player is prepared.
            if (this.selectedImage == null) {
                DebugLog.error("Victorious:GifAdapter", "GifImage was selected but it is unknown");
            } else {
                hld.gif = selectedImage;
                hld.preparePlayer();
                ViewGroup.LayoutParams videoParams = hld.textureView.getLayoutParams();
                // Width scale applied to the height to keep the aspect: with tools.width() 1080
                // and a 540x300 image, the ratio is 2.0 and the height is 600.
                float ratio = (float) this.tools.width() / selectedImage.getWidth();
                videoParams.width = this.tools.width();
                videoParams.height = (int) (ratio * selectedImage.getHeight());
                hld.textureView.setLayoutParams(videoParams);
                hld.textureView.requestLayout();
            }
            return;
        }
        if (holder instanceof GifSearchPairHolder) {
            GifSearchPairHolder hld = (GifSearchPairHolder) holder;
            GifSearchRow row = this.rows.get(position);

            hld.first = row.getFirst();
            hld.second = row.getSecond();
            // Holders are recycled, so any tint from a previous image is cleared before the
            // selection is applied again below. As a result, toggleColorFilter there always adds
            // the tint.
            hld.firstView.clearColorFilter();
            hld.secondView.clearColorFilter();
            this.layoutPair(row, hld.firstView, hld.secondView);

            ImageLoader.getInstance().displayImage(hld.first.getThumbnailStill(), hld.firstView);
            if (hld.second != null) {
                ImageLoader.getInstance().displayImage(hld.second.getThumbnailStill(), hld.secondView);
            }


            if (selectedImage != null) {
                if (hld.first.equals(selectedImage)) {
                    toggleColorFilter(hld.firstView);
                } else if (hld.second != null && hld.second.equals(selectedImage)) {
                    toggleColorFilter(hld.secondView);
                }
            }
        }
    }

    /**
     * Adds the accent color at alpha 175 of 255 to an untinted view and clears any existing tint.
     * GifSearchPairHolder reads this tint as the selected mark.
     */
    static void toggleColorFilter(ImageView imageView) {
        if (imageView.getColorFilter() == null) {
            imageView.setColorFilter(Color.argb(175, Color.red(Styles.accentColor), Color.green(Styles.accentColor), Color.blue(Styles.accentColor)));
        } else {
            imageView.clearColorFilter();
        }
    }

    /**
     * One image fills the width at its own aspect. For two images, the shorter one is scaled up to
     * the taller one's height, then both are scaled so their widths add up to tools.width(). The
     * results are written back into the GifImage objects, so later binds and the preview read the
     * rewritten sizes.
     */
    private void layoutPair(GifSearchRow row, ImageView imageViewA, ImageView imageViewB) {
        GifImage firstGif = row.getFirst();
        GifImage sndGif = row.getSecond();
        if (sndGif == null) {
            int singlePairHeight = (int) ((double) tools.width() * firstGif.getHeight() / firstGif.getWidth());
            imageViewA.getLayoutParams().height = singlePairHeight;
            imageViewA.getLayoutParams().width = tools.width();
        } else {
            //  scale a, b to available height
            double heightRatioA = (double) firstGif.getHeight() / sndGif.getHeight();
            double heightRatioB = (double) sndGif.getHeight() / firstGif.getHeight();

            // Example: first 200x100 and second 100x200 (width x height) give ratio A 0.5 and
            // ratio B 2.0, so first becomes 400x200. Equal heights take this branch and change
            // nothing.
            if (heightRatioA >= 1.0) {
                //a is taller than b.
                int scaledWidthB = (int) (sndGif.getWidth() / heightRatioB);
                int scaledHeightB = (int) (sndGif.getHeight() / heightRatioB);
                sndGif.setWidth(scaledWidthB);
                sndGif.setHeight(scaledHeightB);
            } else if (heightRatioB >= 1.0) {
                //b is taller than a.
                int scaledWidthA = (int) (firstGif.getWidth() / heightRatioA);
                int scaledHeightA = (int) (firstGif.getHeight() / heightRatioA);
                firstGif.setWidth(scaledWidthA);
                firstGif.setHeight(scaledHeightA);
            }

            // Continuing the example with tools.width() 1000: the total is 500 and the ratio 2.0,
            // so the height is 400, first is 800 wide and second gets 1000 - 800 = 200.
            double totalWidth = (firstGif.getWidth() + sndGif.getWidth());
            double constrainingRatio = tools.width() / totalWidth;
            double setHeight = firstGif.getHeight() * constrainingRatio;
            int setWidth = (int) (firstGif.getWidth() * (setHeight / firstGif.getHeight()));

            firstGif.setHeight((int) setHeight);
            sndGif.setHeight((int) setHeight);

            firstGif.setWidth(setWidth);
            // Taking the remainder makes the two widths add up exactly to the truncated scaled
            // total despite rounding.
            setWidth = (int) (totalWidth * constrainingRatio) - setWidth;
            sndGif.setWidth(setWidth);

            ViewGroup.LayoutParams aParams = imageViewA.getLayoutParams();
            ViewGroup.LayoutParams bParams = imageViewB.getLayoutParams();

            aParams.height = firstGif.getHeight();
            aParams.width = firstGif.getWidth();
            bParams.height = sndGif.getHeight();
            bParams.width = sndGif.getWidth();

            imageViewA.setLayoutParams(aParams);
            imageViewB.setLayoutParams(bParams);
        }
        imageViewA.requestLayout();
        imageViewB.requestLayout();
    }

    /**
     * Rows from index on move down by one to make room for the preview-only row.
     */
    public void insertImage(GifImage image, int index) {
        GifSearchRow nextRow = new GifSearchRow();
        nextRow.setPreview(image);
        this.rows.add(index, nextRow);
        this.selectedImage = image;
        this.selectedPosition = index;
    }

    public void addRows(List<GifSearchRow> newRows) {
        this.rows.addAll(newRows);
    }

    public GifImage getSelectedImage() {
        return this.selectedImage;
    }

    public int getPreviewIndex() {
        for (int i = 1; i < this.rows.size(); i++) {
            if (this.rows.get(i).getPreview() != null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Forgets the selected position only when the preview row itself is removed.
     */
    public void removeRow(int position) {
        this.rows.remove(position);
        if (position == this.selectedPosition) {
            this.selectedPosition = -1;
        }
    }
}
