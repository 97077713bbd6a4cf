/*
 * Builds a horizontal navigation bar from a back button, a single-line title that takes the
 * remaining width, and optional trailing buttons appended in call order. Colors, fonts and padding
 * come from Styles and StyleHelper. Each add call appends a new view, but the getters return only
 * the latest icon or text button.
 */
package com.daltaro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.placeholder.StyleHelper;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;

@SuppressLint("ViewConstructor")
public class TopBar extends LinearLayout
{
    private final Tools tools;

    private ImageView backButton;
    private TextView titleView;
    private TextView textButton;
    private ImageView imageIconButton;

    public TopBar(Context context, int titleResId)
    {
        // A resource id of 0 gives an empty title instead of a string lookup.
        this(context, titleResId == 0 ? "" : Resource.getString(titleResId));
    }

    public TopBar(Context context, String title)
    {
        super(context);

        // Every instance takes the same fixed id.
        setId(R.id.topbar);
        tools = Tools.createNoIdInstance(getContext());

        buildLayout(title);
    }

    private void buildLayout(String title)
    {
        backButton = Styles.createBackButton(tools);
        Styles.styleDrawable(backButton.getDrawable());

        titleView = Styles.createTextView(title, Styles.titleFont, StyleHelper.getNavBarLabelColor(), tools);

        titleView.setPadding(Styles.titlePadding, Styles.titlePadding, Styles.titlePadding, Styles.titlePadding);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        setBackgroundColor(StyleHelper.getNavBarBackgroundColor());
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(Styles.barPadding, 0, 0, 0);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        addView(backButton);
        // Zero width with weight 1 lets the title fill the leftover space, which pushes buttons
        // added later to the end and ellipsizes long titles.
        addView(titleView, Tools.linearParam(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * The icon is tinted with the nav bar text color. Each call adds another view and replaces the
     * reference that getImageIconButton returns.
     */
    public ImageView addIconButton(OnClickListener listener)
    {
        imageIconButton = tools.newImage();
        imageIconButton.setOnClickListener(listener);
        imageIconButton.setPadding(Styles.titlePadding, 0, Styles.buttonEndPadding, 0);
        imageIconButton.setColorFilter(StyleHelper.getNavBarTextColorValue());
        addView(imageIconButton);

        return imageIconButton;
    }

    /**
     * The latest text button replaces the reference that getTextButton returns, which stays null
     * until this is called.
     */
    public void addTextButton(int textId, OnClickListener listener)
    {
        TextView tv = Styles.createTextView(Resource.getString(textId), Styles.buttonFont, StyleHelper.getNavBarLabelColor(), tools);

        tv.setPadding(Styles.barPadding, Styles.barPadding, Styles.buttonEndPadding, Styles.barPadding);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setOnClickListener(listener);
        addView(tv);

        textButton = tv;
    }

    /**
     * Unlike addIconButton, this icon is not tinted.
     */
    public void addIconResourceButton(int resId, OnClickListener listener)
    {
        imageIconButton = tools.newImage(resId, listener);
        imageIconButton.setPadding(Styles.titlePadding, 0, Styles.buttonEndPadding, 0);
        addView(imageIconButton);
    }

    public ImageView getBackButton()
    {
        return backButton;
    }

    public ImageView getImageIconButton()
    {
        return imageIconButton;
    }

    public TextView getTextButton()
    {
        return textButton;
    }

    public void setBackButton(int resId)
    {
        backButton.setImageResource(resId);
    }

    /**
     * The title also triggers the back action; a later setTitleListener call replaces that handler
     * on the title.
     */
    public void setBackListener(OnClickListener backClick)
    {
        backButton.setOnClickListener(backClick);
        titleView.setOnClickListener(backClick);
    }

    //--Title
    //==========================================================================
    public void setTitle(String title)
    {
        titleView.setText(title);
    }

    public void setTitleListener(OnClickListener handler)
    {
        titleView.setOnClickListener(handler);
    }

}
