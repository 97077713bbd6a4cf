/*
 * Shows a text sequence as styled text over a square background instead of the base image preview.
 * initialize builds a bare preview image and inflates the text layout into masterView, then
 * refresh reads the first node's assets. The first asset's data is the text. The background comes
 * from the second asset's image, else the first asset's hex color, else the default color. A long
 * press copies the text, and because bind and updatePreview do nothing, the base load-and-resize
 * path never runs.
 */
package com.daltaro.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.creator.machinima.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.Styles;
import com.daltaro.model.Asset;
import com.daltaro.model.Sequence;
import com.evlalio.util.Utils;

import java.util.List;

@SuppressLint("ViewConstructor")
public class TextSequenceRenderer extends SequenceRenderer
{

    private FrameLayout rootView;
    private ImageView imageView;
    private TextView textView;
    List<Asset> assets;
    /**
     * Kept for the Activity cast in refresh and the clipboard lookup.
     */
    final Context context;


    protected TextSequenceRenderer(Context context, Sequence sequence, boolean expandedLayout, boolean compact)
    {
        super(context, sequence, expandedLayout, compact);
        this.context = context;
    }


    //     Rendering
    //==========================================================================
    @Override
    public void bind()
    {
    }

    @Override
    public View getPreview()
    {
        // previewFrame is never built in this class, so the bare preview image is returned
        // instead.
        return previewImage;
    }

    public FrameLayout getView()
    {
        return rootView;
    }

    @Override
    public void initialize(Context context)
    {
        createPreviewView();

        // Inflated with attachToRoot false so layout params come from masterView, then added
        // explicitly further down.
        rootView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.view_text_renderer, masterView, false);

        imageView = (ImageView) rootView.findViewById(R.id.view_text_renderer_image);
        textView  = (TextView)  rootView.findViewById(R.id.view_text_renderer_text);

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // The background image is made square at the screen width.
        params.height = params.width = tools.width();
        imageView.setLayoutParams(params);

        imageView.setBackgroundColor(Styles.defaultBackgroundColor);
        textView.setTypeface(Styles.contentFont.getTypeface());
        tools.setTextSize(textView, Styles.contentFont.getFontSize());
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setText("");

        masterView.addView(rootView);

        refresh();
    }


    //      Updating
    //==========================================================================
    @Override
    public void refresh()
    {
        // Expects at least one node. A null or empty asset list clears the text, removes the
        // long-click listener and shows the default color.
        assets = sequence.getNodes().get(0).getAssets();

        if((assets == null) || (assets.size() == 0))
        {
            imageView.setBackgroundColor(Styles.defaultBackgroundColor);
            textView.setText(null);
            textView.setOnLongClickListener(null);
            return;
        }

        String text = assets.get(0).getData();

        textView.setText(text);
        
        SpannableString s = Styles.getStyledText((Activity) context, textView);
        // Paints a white background behind the full length of the styled text.
        s.setSpan(new BackgroundColorSpan(0xffFFFFFF), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(s);

        //--Long Click
        textView.setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Reads the assets field at press time, so it copies the text from the most recent
                // refresh.
                ClipData clip = ClipData.newPlainText("", assets.get(0).getData());
                clipboard.setPrimaryClip(clip);
                return true;
            }
        });

        //--Background image
        imageView.setImageDrawable(null);
        // The pattern stays visible only when an image loads over it; the color branches below
        // replace it.
        imageView.setBackground(patternDrawable);

        if(assets.size() > 1)
        {
            String imageUrl = assets.get(1).getData();

            ImageLoader.getInstance().displayImage(imageUrl, imageView);
        }
        else if(!Utils.isEmpty(assets.get(0).getBackgroundColor()))
        {
            try
            {
                // The color is stored without '#', so FF0000 becomes #FF0000; a value parseColor
                // rejects falls back to the default color.
                imageView.setBackgroundColor(Color.parseColor("#" + assets.get(0).getBackgroundColor()));
            }
            catch(IllegalArgumentException e)
            {
                imageView.setBackgroundColor(Styles.defaultBackgroundColor);
            }
        }
        else
            imageView.setBackgroundColor(Styles.defaultBackgroundColor);
    }

    @Override
    protected void createPreviewView()
    {
        // No frame or pattern backdrop here, just a plain image added straight to masterView.
        previewImage = tools.newImage();
        masterView.addView(previewImage);
    }

    /**
     * The base version sizes previewFrame, which this class never creates.
     */
    @Override //Does nothing
    public void updatePreview()
    {

    }
}
