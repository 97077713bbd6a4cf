/*
 * Marquee whose pager sits over a layered background: one layer per sequence, filled with that
 * sequence's preview image once it loads, and a dimmed overlay layer on top. While a page is
 * dragged, the page transformer calls updateLayerAlpha and updateCaption with the page's offset.
 * The current page's background and caption therefore fade as the page moves away from centre. The
 * caption last shown is cached as an adapter position in the controls layout's tag.
 * setMarqueeStream clears that tag and rebuilds the layers so that both follow the new data.
 */
package com.daltaro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.activities.BaseActivity;
import com.daltaro.adapter.MarqueeTwoAdapter;
import com.daltaro.imaging.AppImageLoader;
import com.daltaro.model.Sequence;
import com.daltaro.model.Stream;
import com.evlalio.util.Utils;

import java.util.Collections;
import java.util.List;

@SuppressLint("ViewConstructor")
public class MarqueeViewTwo extends BaseMarqueeView {

    private List<Sequence> marqueeData = Collections.emptyList();
    private RelativeLayout controlsLayout;
    private ViewPager pager;
    private ImageView backgroundImage;
    private TextView captionText;
    private TextView headlineText;
    private View headlineContainer;
    private TextView headlineBar;

    MarqueeTwoAdapter adapter;

    private final BaseActivity activity;

    /**
     * Layer i holds sequence i's background and has id i, which MarqueeImageLoadListener uses to
     * swap in the loaded image; the final layer is the overlay.
     */
    LayerDrawable backgroundLayers;

    private int accentColor;

    public MarqueeViewTwo(Context context, Stream stream) {
        super(context);
        // Casting the context requires it to be a BaseActivity.
        activity = (BaseActivity) getContext();

        if(stream != null && !Utils.isEmpty(stream.getMarqueeData())) {
            marqueeData = stream.getMarqueeData();
        }
        initViews();
        updateVisibility();
    }

    // Public
    // --------------------------------------------------------------------------------------------

    @Override
    public void setMarqueeStream(Stream stream) {
        if(stream != null && !Utils.isEmpty(stream.getMarqueeData())) {
            marqueeData = stream.getMarqueeData();
        } else {
            marqueeData = Collections.emptyList();
        }

        adapter.setSequences(marqueeData);
        // Clearing the cached position makes updateCaption rewrite the text even when the current
        // page index has not changed.
        controlsLayout.setTag(null);
        // Rebuilds the layers to match the new list size and starts loading its images.
        setupBackgroundLayers();
        // An empty list has no sequence to caption, so updateCaption is skipped.
        if(!Utils.isEmpty(marqueeData)) {
            updateCaption(null, 0f);
        }
        updateVisibility();
    }



    // Private
    // --------------------------------------------------------------------------------------------

    void updateCaption(View view, float position) {
        // Captions only pages within half a page of centre; beyond that the text and colour are
        // left as they are. A null view means the pager's current item; otherwise the view's tag
        // must be its Integer adapter position.
        float fabs = Math.abs(position);
        if (fabs > 0.5) {
            return;
        }

        int adapterPosition;
        if (view == null) {
            adapterPosition = pager.getCurrentItem();
        } else {
            adapterPosition = (Integer) view.getTag();
        }

        Object tag = controlsLayout.getTag();
        // Text and visibility change only when the page differs from the one last captioned, so
        // repeated drag frames just adjust the colour.
        if (tag == null || (int) tag != adapterPosition) {

            Sequence sequence = marqueeData.get(adapterPosition);
            // An entry label takes precedence and shows the headline block. Otherwise the name
            // shows as a plain caption. With neither, both are made invisible but keep their
            // space.
            if (!Utils.isEmpty(sequence.getEntryLabel())) {
                captionText.setVisibility(View.GONE);
                headlineContainer.setVisibility(View.VISIBLE);
                headlineText.setText(sequence.getEntryLabel());
                headlineBar.setText(sequence.getEntryLabel());
                headlineText.forceLayout();
                headlineBar.forceLayout();
            } else if (!Utils.isEmpty(sequence.getName())) {
                headlineContainer.setVisibility(View.GONE);
                captionText.setVisibility(View.VISIBLE);
                captionText.setText(sequence.getName());
            } else {
                captionText.setVisibility(View.INVISIBLE);
                headlineContainer.setVisibility(View.INVISIBLE);
            }

            controlsLayout.setTag(adapterPosition);
        }

        // Fades the accent colour from opaque at centre to clear at half a page: position 0.25
        // gives (0.25 / 0.5) × 255 = 127.
        int alpha = (int) ((0.5 - fabs) / 0.5 * 255);
        int color = Color.argb(alpha, Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor));
        captionText.setTextColor(color);
        headlineText.setTextColor(color);
        headlineBar.setBackgroundColor(color);
    }

    /**
     * Sets a page's background layer alpha from its offset; position 0.25 gives 0.75 × 255 = 191.
     * A null view means the current item, and indices beyond the last layer are ignored.
     */
    final void updateLayerAlpha(View view, float position) {
        int adapterPosition;
        if (view == null) {
            adapterPosition = pager.getCurrentItem();
        } else {
            adapterPosition = (Integer) view.getTag();
        }

        int alpha = (int) ((1 - Math.abs(position)) * 255);
        if (adapterPosition <= backgroundLayers.getNumberOfLayers() - 1) {
            backgroundLayers.getDrawable(adapterPosition).setAlpha(alpha);
        }
    }

    private void initViews() {
        controlsLayout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.marquee_two, this, false);

        pager = (ViewPager) controlsLayout.findViewById(R.id.pager);
        backgroundImage = (ImageView) controlsLayout.findViewById(R.id.vp_background);
        captionText = (TextView) controlsLayout.findViewById(R.id.caption_text);
        headlineText = (TextView) controlsLayout.findViewById(R.id.marquee_headline);
        headlineContainer = controlsLayout.findViewById(R.id.headline_container);
        headlineBar = (TextView) controlsLayout.findViewById(R.id.headline_bar);

        accentColor = Styles.accentColor;

        Styles.applyFont(captionText, Styles.captionFont);
        Styles.applyFont(headlineText, Styles.headlineFont);
        Styles.applyFont(headlineBar, Styles.headlineFont);

        // The background and first caption are prepared before the pager gets its adapter and
        // transformer.
        setupBackgroundLayers();
        if (!Utils.isEmpty(marqueeData)) {
            updateCaption(null, 0f);
        }

        adapter = new MarqueeTwoAdapter(activity, marqueeData);
        pager.setAdapter(adapter);
        pager.setPageTransformer(false, new MarqueeTwoPageTransformer(this));
        pager.setOnTouchListener(new MarqueeTouchListener(this));
        setCustomScroller(pager);
        initAutoScroll(MarqueeViewTwo.this, pager);

        addView(controlsLayout);
    }

    private void updateVisibility() {
        if (marqueeData.isEmpty()) {
            controlsLayout.setVisibility(View.GONE);
        } else {
            controlsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupBackgroundLayers() {
        int layersLength;

        // One layer is built even with no sequences, so the overlay always exists; three sequences
        // give four layers.
        if (marqueeData.size() <= 0) {
            layersLength = 1;
        } else {
            layersLength = marqueeData.size() + 1;
        }

        Drawable[] layers = new Drawable[layersLength];
        int i = 0;
        // Every layer except the last starts as a fully transparent placeholder in the marquee
        // background colour.
        while (i < layers.length - 1) {
            layers[i] = new ColorDrawable(Styles.marqueeBackgroundColor);
            layers[i].setAlpha(0);
            i++;
        }

        // The overlay keeps the background colour's RGB at 70% of its alpha: alpha 255 becomes
        // 178.
        int argb = Color.argb((int) (Color.alpha(Styles.marqueeBackgroundColor) * 0.7),
              Color.red(Styles.marqueeBackgroundColor),
              Color.green(Styles.marqueeBackgroundColor),
              Color.blue(Styles.marqueeBackgroundColor));
        layers[layers.length - 1] = new ColorDrawable(argb);

        LayerDrawable background = new LayerDrawable(layers);

        // Each layer's id equals its index, so setDrawableByLayerId(index) in the image listener
        // replaces the right layer.
        for (int i2 = 0; i2 < background.getNumberOfLayers(); i2++) {
            background.setId(i2, i2);
        }

        backgroundImage.setImageDrawable(background);
        backgroundLayers = background;

        // One load runs per sequence. Each listener keeps its own index, so results that arrive in
        // any order land in their own layer.
        for (int i2 = 0; i2 < marqueeData.size(); i2++) {
            AppImageLoader.getInstance().loadImage(marqueeData.get(i2).getPreview().getData(), new MarqueeImageLoadListener(this, i2));
        }
    }
}
