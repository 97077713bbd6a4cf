/*
 * Renders one feed cell for a Sequence through a concrete subclass chosen by the sequence's
 * category. The static create factory picks the subclass. When the layout is expanded it wraps
 * that view with the shared cell decorator, and it then runs initialize, which builds the preview
 * frame, calls the subclass bind and then refresh. refresh starts an asynchronous preview image
 * load. When the bitmap arrives, very tall or very wide images resize the preview and masterView
 * in one of three layouts. Static helpers render a text view onto a background bitmap, with or
 * without a shadow outline, and blend two bitmaps per channel to build the tiled pattern that
 * every instance shares.
 */
package com.daltaro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ActionException;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.callback.ImageLoadListener;
import com.daltaro.fragments.SequenceListFragment;
import com.daltaro.fragments.SequenceStreamFragment;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Asset;
import com.daltaro.model.Preview;
import com.daltaro.model.PreviewAsset;
import com.daltaro.model.Sequence;
import com.daltaro.model.StreamContentType;
import com.daltaro.model.Tracking;
import com.daltaro.model.Type;
import com.daltaro.net.Requests;
import com.daltaro.placeholder.NavigationConfig;
import com.daltaro.placeholder.SequenceViewFactory;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.util.Utils;

import java.nio.IntBuffer;
import java.util.Collections;
import java.util.List;

public abstract class SequenceRenderer extends RelativeLayout
{
    //-- Critical members
    public Sequence sequence;
    /**
     * True for the expanded layout: turns on the decorator wrap in create, the onPrepare and
     * onAutoplay hooks, and the bitmap-driven sizing once a preview loads.
     */
    protected boolean expandedLayout;
    /**
     * Read only when expandedLayout is false, where it picks the transparent aspect layout over
     * the black-backdrop one.
     */
    protected boolean compact;

    protected ImageView previewImage;
    protected FrameLayout previewFrame;
    /**
     * Container that receives the preview frame and whose size and background change for extreme
     * aspect ratios; it is this view unless setMasterView swaps it.
     */
    protected ViewGroup masterView;


    //-- Misc members
    private static final SequenceViewFactory decorator = NavigationConfig.getCellStyle();
    /**
     * Field initializers run after the super(context) call, so getContext() is already set here.
     */
    protected final Tools tools = new Tools(getContext());
    /**
     * Built once by the static initializer at the end of the class and set as the tiled backdrop
     * of every base preview image.
     */
    protected static BitmapDrawable patternDrawable;
    protected BaseAdapter parentAdapter;
    protected List<Sequence> parentDataset;
    /**
     * Copied from the first asset's stream-autoplay flag in updatePreview; it keeps its earlier
     * value when the sequence has no assets.
     */
    protected boolean autoplay;


    //     Construction
    //==========================================================================
    protected SequenceRenderer(Context context, Sequence sequence, boolean expandedLayout, boolean compact)
    {
        super(context);

        this.sequence = sequence;
        this.expandedLayout = expandedLayout;
        this.compact = compact;
        // createPreviewView adds the frame to whatever masterView holds when it runs, so a
        // different container only takes effect if set before initialize.
        this.masterView = this;
    }


    //     Creation
    //==========================================================================
    public static SequenceRenderer create(Context context, Sequence sequence, boolean expandedLayout, boolean compact) throws ActionException
    {
        SequenceRenderer view = null;

        // Every listed case assigns a view, returns or throws, and unknown categories log the
        // sequence and throw ActionException, so create never returns null.
        switch(sequence.getCategoryType())
        {
            case VIDEO:
                view = new VideoSequenceView(context, sequence, expandedLayout, compact);
                break;

            case MEME:
            case IMAGE:
            case STREAM:
            case QUOTE:
                view = new SimpleSequenceView(context, sequence, expandedLayout, compact);
                break;

            case ANNOUNCEMENT:
                // A URL preview gets a WebPreviewView that is initialized and returned at once,
                // skipping the decorator even in an expanded layout.
                if(sequence.getPreview() != null && sequence.getPreview().getType() == Type.URL)
                {
                    view = new WebPreviewView(context, sequence, expandedLayout, compact);
                    view.initialize(context);
                    return view;
                }
                else
                    view = new SimpleSequenceView(context, sequence, expandedLayout, compact);
                break;
            case POLL:
                view = new PollView(context, sequence, expandedLayout, compact);
                break;
            case TEXT:
                view = new TextSequenceRenderer(context, sequence, expandedLayout, compact);
                break;
            default:
            {
                DebugLog.error("Victorious:SequenceRenderer", "Unknown sequence type: " + sequence.toString());
                throw new ActionException();
            }
        }

        // When expanded, the decorator's result is what gets initialized and returned; the view
        // passed into it is not initialized here.
        if(expandedLayout)
        {
            view = decorator.createView(context, sequence, view);
            view.initialize(context);
        }
        else
            view.initialize(context);

        return view;
    }

    public abstract void bind();


    //      Initialize
    //==========================================================================
    protected void onPrepare(Context context)
    {

    }

    /**
     * Stream sequences replace the current fragment: a stream-type stream opens
     * SequenceStreamFragment, and any other stream opens a list built from its id, name, UGC flag
     * and stream id. Every other category opens a screen for the sequence's action. The stream
     * branches cast the context to Activity, so this view must be hosted by one. The click is
     * tracked after navigation in every case.
     */
    public void openSequence(ListView listView, int position)
    {
        if(sequence.getCategoryType() == Sequence.Type.STREAM)
        {
            if(sequence.getStreamContentType() == StreamContentType.stream)
                VictoriousHelper.replaceFragment((Activity) getContext(), SequenceStreamFragment.newInstance(sequence));
            else
            {
                SequenceListFragment fragment = SequenceListFragment.forStream(sequence.getId(),
                                                                               sequence.getName(),
                                                                               sequence.isUgcPostAllowed(),
                                                                               sequence.getStreamId());
                VictoriousHelper.replaceFragment((Activity) getContext(), fragment);
            }
        }
        else
            VictoriousHelper.startScreenWithSequence(getContext(), sequence.getAction(), sequence);

        trackCellClick();
    }

    /**
     * createPreviewView must come first because refresh, through updatePreview, uses previewImage
     * and previewFrame. onPrepare runs only for the expanded layout and before bind.
     */
    public void initialize(Context context)
    {
        createPreviewView();
        if(expandedLayout)
            onPrepare(context);
        bind();
        refresh();
    }

    /**
     * Hook called from refresh, and only for the expanded layout; empty here.
     */
    protected void onAutoplay()
    {

    }


    //     Public Methods
    //==========================================================================
    public View getPreview()
    {
        return previewFrame;
    }

    public Drawable getPreviewBitmap()
    {
        // Null until createPreviewView has run, and the drawable is null while a load is pending
        // because updatePreview clears it first.
        return previewImage != null ? previewImage.getDrawable() : null;
    }

    public Sequence getSequence()
    {
        return sequence;
    }

    public void onRecycled()
    {

    }

    public boolean canAutoplay()
    {
        // Default is false; subclasses may override.
        return false;
    }

    public void setMasterView(ViewGroup masterView)
    {
        this.masterView = masterView;
    }

    public void setParentAdapter(BaseAdapter parentAdapter)
    {
        this.parentAdapter = parentAdapter;
    }

    public void setParentDataset(List<Sequence> streamDataset)
    {
        this.parentDataset = streamDataset;
    }

    public void setSequence(Sequence sequence)
    {
        // Only refresh runs, not bind; the identity check in the load callback drops any load
        // still pending for the previous sequence.
        this.sequence = sequence;
        refresh();
    }

    public void refresh()
    {
        updatePreview();

        if(expandedLayout)
            onAutoplay();
    }

    /**
     * The image is center-cropped over the shared pattern and wrapped in a FrameLayout so the
     * aspect layouts can place it by gravity; the frame is centered in masterView.
     */
    protected void createPreviewView()
    {
        previewImage = tools.newImage();
        previewImage.setBackground(patternDrawable);
        previewImage.setScaleType(ScaleType.CENTER_CROP);

        previewFrame = new FrameLayout(tools.getContext());
        previewFrame.addView(previewImage);

        masterView.addView(previewFrame, Tools.relativeParam(LayoutParams.WRAP_CONTENT,
                                                             LayoutParams.WRAP_CONTENT,
                                                             RelativeLayout.CENTER_IN_PARENT, null));
    }


    public void updatePreview()
    {
        int previewHeight;
        String previewImageURL;

        // Clearing first keeps a recycled cell from showing the previous sequence's image while
        // the new one loads.
        previewImage.setImageDrawable(null);
        PreviewAsset image = getPreviewAsset();


        if(image != null)
        {
            // Scales the asset's height to the screen width, multiplying before dividing to keep
            // integer precision. For example, a 1080 screen and a 640x360 asset give 1080*360/640
            // = 607. The asset width must be non-zero.
            previewHeight = tools.width() * image.getHeight() / image.getWidth();
            previewImageURL = image.getImageUrl();
        }
        else
        {
            // Without a sized asset the preview is treated as a square at the screen width.
            previewHeight = tools.width();
            previewImageURL = sequence.getPreviewImage();

            DebugLog.debug(
                    "Victorious:SequenceRenderer",
                    "Preview image not found in assets array! Using previewImage instead."
            );
        }

        previewImage.setMinimumHeight(previewHeight);
        List<Asset> assets = VictoriousHelper.getAssetsForSequence(sequence);

        if(!Utils.isEmpty(assets))
            autoplay = assets.get(0).getStreamAutoplay();


        // The frame is sized to full width at the computed height before the bitmap arrives, so
        // the cell keeps its size while loading.
        previewFrame.setLayoutParams(Tools.relativeParam(LayoutParams.MATCH_PARENT, previewHeight, RelativeLayout.CENTER_IN_PARENT, null));
        final Sequence requestedSequence = sequence;

        ImageLoader.getInstance().loadImage(previewImageURL, new ImageLoadListener()
        {
            @Override
            public void onBitmapLoaded(String imageUri, View view, Bitmap loadedImage)
            {
                // A cell rebound to another sequence ignores loads started for the earlier one.
                if(requestedSequence != sequence)
                    return;

                // Width over height; for example, 400x1000 gives 0.4, which classifyAspect marks
                // as too tall.
                double aspect = loadedImage.getWidth() / (double) loadedImage.getHeight();

                // Subclass hook that runs before the bitmap is shown, and only for the sequence
                // that is still bound.
                onPreviewLoaded();
                previewImage.setImageBitmap(loadedImage);

                // Ratios from 0.5 to 2 return 0 and keep the sizing set in updatePreview. Extremes
                // choose a layout by expandedLayout first, then compact.
                int type = classifyAspect(aspect);
                if(type != 0)
                {
                    if(expandedLayout)
                        applyBitmapLayout(type, loadedImage);
                    else if(compact)
                        applyAspectLayout(type);
                    else
                        applyPreviewBackground(type);
                }
            }
        });
    }

    // Narrowest asset at least as wide as the screen, else the widest one
    private PreviewAsset getPreviewAsset()
    {
        // Returns null when there is no preview or its asset list is null or empty, which sends
        // updatePreview to the sequence's own preview image.
        Preview preview = sequence.getPreview();
        if(preview != null)
        {
            List<PreviewAsset> assets = preview.getAssets();
            if(!Utils.isEmpty(assets))
            {
                // Collections.sort reorders the returned list in place before the scan.
                Collections.sort(assets, PreviewAsset.sWidthSortComparator);

                for(int i = 0; i < assets.size(); i++)
                    if(assets.get(i).getWidth() >= tools.width())
                        return assets.get(i);

                return assets.get(assets.size() - 1);
            }
        }
        return null;
    }

    /**
     * Hook called from the load callback just before the bitmap is set; empty here.
     */
    public void onPreviewLoaded()
    {

    }

    /**
     * Standard layout: a tall image is held to a screen-width height with masterView made that
     * square size. A wide image spans the screen width with masterView at least that tall. Both
     * get a black backdrop, and type 0 never reaches here.
     */
    private void applyPreviewBackground(int type)
    {
        if(type == -1) //TOO TALL
        {
            previewImage.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, tools.width(), Gravity.CENTER));

            masterView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, tools.width()));
            masterView.setBackgroundColor(0xff000000);

        }
        else if(type == 1) //TOO WIDE
        {
            previewImage.setLayoutParams(new FrameLayout.LayoutParams(tools.width(), LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            masterView.setBackgroundColor(0xff000000);

            masterView.setMinimumHeight(tools.width());
        }
    }

    /**
     * Compact layout: same image sizing as the standard one, but masterView keeps its size and
     * gets a transparent background.
     */
    private void applyAspectLayout(int type)
    {
        if(type == -1) //TOO TALL
        {
            previewImage.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, tools.width(), Gravity.CENTER));

            masterView.setBackgroundColor(Color.TRANSPARENT);
        }
        else if(type == 1) //TOO WIDE
        {
            previewImage.setLayoutParams(new FrameLayout.LayoutParams(tools.width(), LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            masterView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Expanded layout: a tall image gets a height of twice the screen width and the width that
     * keeps its ratio. For example, a 1080 screen and a 400x1000 bitmap give 0.4*2160 = 864 by
     * 2160, and masterView takes that height. A wide image spans the screen width. Both cases end
     * on a white backdrop.
     */
    private void applyBitmapLayout(int type, Bitmap bitmap)
    {
        if(type == -1) //TOO TALL
        {
            int width = (int) ((bitmap.getWidth() / (double) bitmap.getHeight()) * 2 * tools.width());
            previewImage.setLayoutParams(new FrameLayout.LayoutParams(width, tools.width() * 2, Gravity.CENTER));
            masterView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, tools.width() * 2));
        }
        else if(type == 1) //TOO WIDE
        {
            previewImage.setLayoutParams(new FrameLayout.LayoutParams(tools.width(), LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        masterView.setBackgroundColor(0xffFFFFFF);
    }

    private int classifyAspect(double aspect)
    {
        // Returns -1 below 0.5, 1 above 2, and 0 in between, with both bounds counting as 0.
        if(aspect < 0.5)
            return -1;
        else if(aspect > 2)
            return 1;
        else
            return 0;
    }

    // Color-dodge style blend of a single channel
    private static int blendChannel(int topChannel, int bottomChannel)
    {
        float a = bottomChannel;

        // Top is multiplied by 256, divided by (255 - bottom) and capped at 255; a bottom of 255
        // returns 255 directly, so the division never hits zero. For example, top 50 and bottom 55
        // give 12800/200 = 64, and top 100 and bottom 155 give 256, capped to 255.
        float r = a != 255 ? Math.min(255, (topChannel << 8) / (255f - a)) : a;

        return (int) r;
    }

    /**
     * Composes an off-screen frame of width by height, with the base bitmap center-cropped on
     * black and a bitmap of the text view's drawing cache centered on top, and captures it as one
     * bitmap. The cursor is hidden only while the text is drawn and shown again afterwards.
     */
    public static Bitmap renderTextSnapshot(Context context, Bitmap base, TextView textView, int width, int height)
    {
        //---BackgroundImage
        ImageView background = new ImageView(context);
        background.setBackgroundColor(0xff000000);
        background.setScaleType(ScaleType.CENTER_CROP);
        background.setImageBitmap(base);

        FrameLayout root = new FrameLayout(context);
        root.addView(background, Tools.frameParam(width, height, Gravity.CENTER));

        textView.setCursorVisible(false);
        textView.setDrawingCacheEnabled(true);

        Bitmap textBitmap = Bitmap.createBitmap(textView.getDrawingCache());

        ImageView text = new ImageView(context);
        text.setImageBitmap(textBitmap);

        root.addView(text, Tools.frameParam(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The frame is never attached to a window, so it is measured and laid out by hand at the
        // target size before capture.
        root.measure(width, height);
        root.layout(0, 0, width, height);

        Bitmap resultBitmap = Styles.captureView(root);
        textView.setCursorVisible(true);

        return resultBitmap;
    }


    //--Shadows
    //==========================================================================
    public static Bitmap renderTextWithShadow(Context context, Bitmap bitmap, TextView textView, int width, int height)
    {
        //---BackgroundImage
        ImageView background = new ImageView(context);
        background.setBackgroundColor(0xff000000);
        background.setScaleType(ScaleType.CENTER_CROP);
        background.setImageBitmap(bitmap);

        FrameLayout root = new FrameLayout(context);
        root.addView(background, Tools.frameParam(width, height, Gravity.CENTER));

        textView.setCursorVisible(false);
        textView.setDrawingCacheEnabled(true);

        Bitmap textBitmap = Bitmap.createBitmap(textView.getDrawingCache());

        ImageView text = new ImageView(context);
        text.setImageBitmap(textBitmap);

        // Offset in pixels applied to each outline copy.
        int shadowSize = 4;
        int color = 0xff000000;

        ImageView textBottom = new ImageView(context);
        textBottom.setImageBitmap(textBitmap);
        textBottom.setColorFilter(color);
        FrameLayout.LayoutParams bottomParams = Tools.frameParam(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // A bottom margin lifts this copy, the negative one below lowers the next, and the side
        // margins push the remaining two sideways.
        bottomParams.setMargins(0, 0, 0, shadowSize);
        root.addView(textBottom, bottomParams);

        ImageView textTop = new ImageView(context);
        textTop.setImageBitmap(textBitmap);
        textTop.setColorFilter(color);
        FrameLayout.LayoutParams topParams = Tools.frameParam(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        topParams.setMargins(0, 0, 0, -1 * shadowSize);
        root.addView(textTop, topParams);

        ImageView textRight = new ImageView(context);
        textRight.setImageBitmap(textBitmap);
        textRight.setColorFilter(color);
        FrameLayout.LayoutParams rightParams = Tools.frameParam(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        rightParams.setMargins(0, 0, shadowSize, 0);
        root.addView(textRight, rightParams);

        ImageView textLeft = new ImageView(context);
        textLeft.setImageBitmap(textBitmap);
        textLeft.setColorFilter(color);
        FrameLayout.LayoutParams leftParams = Tools.frameParam(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        leftParams.setMargins(shadowSize, 0, 0, 0);
        root.addView(textLeft, leftParams);


        // Added last so the untinted text draws above the four tinted copies in the FrameLayout.
        FrameLayout.LayoutParams textParams = Tools.frameParam(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        textParams.setMargins(0, 0, 0, 0);
        root.addView(text, textParams);

        root.measure(width, height);
        root.layout(0, 0, width, height);

        Bitmap resultBitmap = Styles.captureView(root);
        textView.setCursorVisible(true);

        return resultBitmap;
    }

    //--Blending
    //==========================================================================
    public static Bitmap blendWithOverlay(Bitmap base, Bitmap top)
    {
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap overlay = top.copy(Bitmap.Config.ARGB_8888, false);

        IntBuffer basePixels = IntBuffer.allocate(result.getWidth() * result.getHeight());
        result.copyPixelsToBuffer(basePixels);
        // Each buffer is rewound after filling so the loop reads from the first pixel.
        basePixels.rewind();

        IntBuffer topPixels = IntBuffer.allocate(overlay.getWidth() * overlay.getHeight());
        overlay.copyPixelsToBuffer(topPixels);
        topPixels.rewind();

        IntBuffer resultBuffer = IntBuffer.allocate(result.getWidth() * result.getHeight());
        resultBuffer.rewind();

        // One pass per pixel of result, with all three buffers advancing together.
        while(resultBuffer.position() < resultBuffer.limit())
        {
            int topPixel = topPixels.get();
            int basePixel = basePixels.get();

            int topR = Color.red(topPixel);
            int topG = Color.green(topPixel);
            int topB = Color.blue(topPixel);

            int baseR = Color.red(basePixel);
            int baseG = Color.green(basePixel);
            int baseB = Color.blue(basePixel);

            resultBuffer.put(Color.argb(255, blendChannel(topR, baseR), blendChannel(topG, baseG), blendChannel(topB, baseB)));
        }

        resultBuffer.rewind();
        // Blended pixels go into the mutable copy, leaving both inputs unchanged.
        result.copyPixelsFromBuffer(resultBuffer);

        return result;
    }


    //--Tracking
    //==========================================================================
    public void trackCellClick()
    {
        // Sends the cell-click ping URLs with the stream id and logs a stream-selection event with
        // the sequence id, only when the sequence has tracking data with a non-null click list.
        Tracking tracking = sequence.getTracking();

        if(tracking != null)
        {
            List<String> pingUrls = tracking.getCellClick();
            if(pingUrls != null)
            {
                Requests.sendTrackingPingWithStreamId(pingUrls, sequence.getStreamId());
                VictoriousHelper.createTrackingEvent()
                        .addParam(AnalyticsParam.SequenceId, sequence.getId())
                        .logEventWithParams(AnalyticsEvent.UserDidSelectItemFromStream);
            }
        }
    }

    /**
     * Runs once at class load. It fills a bitmap of the pattern's size with the default background
     * color, blends it with the pattern, and wraps the result as a tile that repeats in both
     * directions.
     */
    static
    {
        Bitmap tempPattern = Resource.getBitmap(R.drawable.pat_geometric_01);
        Bitmap tempBitmap = Bitmap.createBitmap(tempPattern.getWidth(), tempPattern.getHeight(), Bitmap.Config.ARGB_8888);

        tempBitmap.eraseColor(Styles.defaultBackgroundColor);
        // The pattern is the base and the solid color the top, so each channel becomes
        // blendChannel(color channel, pattern channel).
        tempBitmap = blendWithOverlay(tempPattern, tempBitmap);

        patternDrawable = new BitmapDrawable(null, tempBitmap);
        patternDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        patternDrawable.setDither(false);
    }
}
