/*
 * Central style table and view factory. Every colour, font and pixel size is a static final
 * computed once, when the class is first loaded. Colours and fonts come from the init data's
 * template where it has them and from fallbacks otherwise, and sizes are dp values rounded to
 * pixels with the system display density. Init data that arrives after the first use of Styles
 * therefore changes nothing here. The helpers build text views, buttons, drawables and animators
 * from these values, turn mention and hashtag markup into clickable links, and load images through
 * ImageLoader.
 */
package com.daltaro;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.machinima.R;
import com.daltaro.fragments.HashtagStreamFragment;
import com.daltaro.imaging.CircularImageOptions;
import com.daltaro.model.Comment;
import com.daltaro.model.Font;
import com.daltaro.model.Hashtag;
import com.daltaro.model.InitData;
import com.daltaro.model.Model;
import com.daltaro.model.TemplateImage;
import com.daltaro.placeholder.StyleHelper;
import com.daltaro.view.MessageView;
import com.evlalio.android.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;

/**
 * The app's look in one place: colours and fonts of the template (init data), sizes in pixels for
 * the screen's density, and the factories and helpers that style views with them.
 */
public final class Styles
  {
    /**
     * Uses the system density, not the activity's; at 2.625, dp(16) becomes 42 pixels. It must
     * stay above the sizes, because static fields initialise in text order and dp would read 0 if
     * this came later.
     */
    private static final float density = Resources.getSystem().getDisplayMetrics().density;

    //===== colours (template colours where the template has them)

    public static final int accentColor          = templateColor(0, 0xFFFF6F00);
    /**
     * The index picks a getter in templateColor; the second argument is the fallback, used when
     * there is no init data or the template leaves the colour out.
     */
    public static final int linkColor            = templateColor(1, 0xFF1E88E5);
    public static final int textColor            = templateColor(2, Color.BLACK);
    public static final int backgroundColor      = templateColor(3, Color.WHITE);
    public static final int secondaryTextColor   = templateColor(4, 0xFF777777);
    public static final int contentTextColor     = templateColor(5, Color.BLACK);

    /**
     * Each alias copies its source's value at load time, so it follows the template too; giving
     * one alias its own colour means assigning it separately, not editing the source.
     */
    public static final int defaultTextColor     = textColor;
    public static final int titleColor           = textColor;
    public static final int primaryTextColor     = textColor;
    public static final int headerTextColor      = textColor;
    public static final int COLOR_NAME           = accentColor;
    public static final int usernameColor        = accentColor;
    public static final int repostedColor        = accentColor;
    public static final int toggleCheckedColor   = accentColor;
    public static final int doneEnabledColor     = accentColor;
    public static final int buttonColor          = accentColor;
    public static final int buttonBackgroundColor = accentColor;
    public static final int selectedBarColor     = accentColor;
    public static final int leftBarColor         = accentColor;
    public static final int notificationColor    = accentColor;
    /**
     * Index 6 is past the named cases, so templateColor reads getColor for it.
     */
    public static final int rightBarColor        = templateColor(6, 0xFF263238);
    public static final int timeTextColor        = secondaryTextColor;
    /**
     * From here on the colours are fixed and ignore the template.
     */
    public static final int hintColor            = 0xFFAAAAAA;
    public static final int iconColor            = 0xFF777777;
    public static final int normalColor          = 0xFF9E9E9E;
    public static final int doneDisabledColor    = 0xFFBDBDBD;
    public static final int dividerColor         = 0xFFDDDDDD;
    public static final int unreadColor          = 0xFFE3F2FD;
    public static final int highlightColor       = 0x33000000;
    public static final int overlayColor         = 0x99000000;
    public static final int labelBackgroundColor = 0x99000000;
    public static final int marqueeBackgroundColor = 0xFF000000;
    public static final int defaultBackgroundColor = Color.BLACK;
    public static final int standardBackgroundColor = 0xFF263238;
    public static final int cellBackgroundColor  = Color.WHITE;
    public static final int sheetBackgroundColor = Color.WHITE;
    public static final int rootBackgroundColor  = 0xB3000000;
    public static final int detailsBackgroundColor = 0xFFF5F5F5;
    public static final int headerBackgroundColor = 0xFFEEEEEE;
    public static final int barBackgroundColor   = 0xFFF5F5F5;
    public static final int buttonBarColor       = 0xFFF5F5F5;
    public static final int toolbarColor         = 0xFF263238;
    public static final int TOP_BAR_COLOR        = 0xFF263238;
    public static final int badgeBackgroundColor = Color.RED;
    public static final int bubbleColor          = 0xFFEEEEEE;
    public static final int toggleIconTint       = Color.WHITE;
    public static final int VideoEndCardReplayImage = Color.WHITE;

    //===== fonts (the template's fonts)

    public static final Font heading1Font  = templateFont(0, 24);
    /**
     * Each index picks a template font in templateFont; the number is the size in sp used whenever
     * that template font is missing or has no positive size.
     */
    public static final Font heading2Font  = templateFont(1, 20);
    public static final Font heading3Font  = templateFont(2, 18);
    public static final Font heading4Font  = templateFont(3, 16);
    public static final Font paragraphFont = templateFont(4, 14);
    public static final Font label1Font    = templateFont(5, 14);
    public static final Font label2Font    = templateFont(6, 12);
    public static final Font label3Font    = templateFont(7, 11);
    public static final Font label4Font    = templateFont(8, 10);
    public static final Font button1Font   = templateFont(9, 14);
    public static final Font button2Font   = templateFont(10, 12);
    /**
     * Index 11 reaches the default case, getFontHeader.
     */
    public static final Font headerFont    = templateFont(11, 18);

    /**
     * The aliases refer to the same Font objects, so a change made through a Font setter on one
     * shows in all of its aliases.
     */
    public static final Font navBarFont = headerFont, titleFont = heading3Font, headlineFont = heading2Font,
            headlineStyle = heading2Font, titleStyle = heading4Font, channelTitleStyle = heading3Font,
            headerTitleStyle = heading3Font, overlayTitleStyle = heading2Font, largeFont = heading1Font,
            scaledTextFont = heading1Font, questionTextSize = heading2Font, questionFitTextSize = heading2Font;
    public static final Font buttonFont = button1Font, doneFont = button1Font, nextLabelFont = button1Font,
            tabStripFont = button2Font;
    public static final Font bodyFont = paragraphFont, bodyStyle = paragraphFont, contentFont = heading2Font,
            messageFont = paragraphFont, messageStyle = paragraphFont, textFont = paragraphFont,
            textSizeBody = paragraphFont, commentFont = label1Font, inputFont = paragraphFont,
            fieldFont = paragraphFont, searchFieldFont = paragraphFont, MESSAGE_TEXT_SIZE = paragraphFont,
            primaryFont = label1Font, itemFont = label1Font, listFont = label1Font,
            optionTextSize = label1Font, answerFont = label1Font, pollFont = label1Font;
    public static final Font nameFont = label1Font, nameStyle = label1Font, countStyle = label1Font;
    public static final Font captionFont = label2Font, captionStyle = label2Font, FONT_SMALL = label3Font,
            FONT_BYLINE = label2Font, secondaryFont = label2Font, subtitleStyle = label2Font,
            timestampStyle = label3Font, textSizeLabel = label2Font, countLabelStyle = label3Font,
            locationTextStyle = label2Font, requiredFont = label3Font, requiredNameFont = label3Font,
            LINK_TEXT_SIZE = label2Font, linkTextStyle = label2Font, labelTextSize = label2Font,
            bubbleTextStyle = label2Font, percentFont = heading2Font, labelFont = heading3Font;

    //===== sizes in pixels

    public static final int paddingTiny = dp(2), paddingSmall = dp(4), paddingMedium = dp(8),
            paddingLarge = dp(16), paddingXLarge = dp(24), padding = dp(10), spacing = dp(8);
    /**
     * Every dp(...) value is in pixels for the system density; at 2.625, dp(8) is 21.
     */
    public static final int smallSpacing = dp(2), spacingSmall = dp(4), spacingMedium = dp(8),
            spacingLarge = dp(16), innerSpacing = dp(8), topSpacing = dp(8), sideSpacing = dp(16),
            edgeSpacing = dp(16), horizontalSpacing = dp(12), verticalSpacing = dp(8), avatarSpacing = dp(8),
            arrowSpacing = dp(4);
    public static final int horizontalPadding = dp(12), verticalPadding = dp(8), edgePadding = dp(12),
            sidePadding = dp(12), contentPadding = dp(8), itemPadding = dp(8), textPadding = dp(4),
            horizontalTextPadding = dp(6), iconPadding = dp(8), avatarPadding = dp(4), bubblePadding = dp(8),
            buttonPadding = dp(12), titlePadding = dp(12), barPadding = dp(8), innerPadding = dp(8),
            outerPadding = dp(16), inputPadding = dp(8), labelPadding = dp(4), topPadding = dp(8),
            bottomPadding = dp(8), headerPadding = dp(16), detailsPadding = dp(12), rowPadding = dp(8),
            rowStartPadding = dp(16), rowPaddingTop = dp(12), rowPaddingBottom = dp(12),
            rowPaddingHorizontal = dp(16), paddingTop = dp(16), paddingBottom = dp(8), paddingH = dp(16),
            paddingV = dp(8), paddingHorizontal = dp(16), pollRowPadding = dp(8), optionVerticalPadding = dp(12),
            questionSidePadding = dp(16), questionBottomPadding = dp(16), vsIconPadding = dp(4),
            scrollVerticalPadding = dp(8), textLeftPadding = dp(8), rootTopPadding = dp(0),
            barTopPadding = dp(4), barBottomPadding = dp(4), toolbarEndPadding = dp(8),
            buttonEndPadding = dp(12), taglineTopPadding = dp(4), taglineBottomPadding = dp(8),
            timeTopPadding = dp(2), drawablePadding = dp(4), listItemPadding = dp(12),
            END_CARD_AVATAR_PADDING = dp(8), END_CARD_USERNAME_PADDING = dp(8), LIST_TOP_PADDING = dp(8),
            PAD_ITEM = dp(8), PAD_ITEM_TOP = dp(12), PAD_NAME = dp(8), PAD_TIME = dp(4), PAD_TITLE = dp(8),
            gap = dp(8), padTop = dp(8), padBottom = dp(8), padRight = dp(16), labelIndent = dp(12);
    public static final int labelPaddingX = dp(8), labelPaddingY = dp(4), listItemPaddingStart = dp(16),
            listItemPaddingEnd = dp(16), thumbnailPadding = dp(1);
    public static final int margin = dp(8), smallMargin = dp(4), marginBottom = dp(16), sideMargin = dp(32),
            bottomMargin = dp(32), avatarMargin = dp(12), avatarBottomMargin = dp(8), buttonTopMargin = dp(8),
            buttonBottomMargin = dp(8), iconTopMargin = dp(16), timestampMargin = dp(6), ICON_MARGIN = dp(8);
    /**
     * offscreenThreshold is a plain count and doesn't go through dp.
     */
    public static final int avatarSize = dp(40), profileAvatarSize = dp(80), END_CARD_AVATAR_SIZE = dp(48),
            iconSize = dp(64), thumbnailSize = dp(36), smallThumbnailSize = dp(100), largeThumbnailSize = dp(200),
            CROP_SIZE = dp(320), mentionPopupHeight = dp(160), arrowTop = dp(0), layerInset = dp(4),
            floatingButtonOffset = dp(28), marqueeOffset = dp(24), offscreenThreshold = 2;
    public static final int marqueeOneLargeSize = dp(240), marqueeOneSmallSize = dp(120),
            marqueeTwoLargeSize = dp(200), marqueeTwoSmallSize = dp(100),
            marqueeThreeLargeSize = dp(160), marqueeThreeSmallSize = dp(80);
    /**
     * thinDividerSize is one pixel on every screen, while dividerHeight is one dp.
     */
    public static final int dividerHeight = dp(1), dividerSize = dp(1), dividerWidth = dp(1), thinDividerSize = 1,
            buttonBorderWidth = dp(2), badgeStrokeWidth = dp(3), logoStrokeWidth = dp(2), barsWidth = dp(40);

    /**
     * These are resource ids, not colour values.
     */
    public static final int listSelector = android.R.color.transparent;
    public static final int gridSelector = android.R.color.transparent;


    private Styles()
      {
      }

    //===== text views

    public static TextView createTextView(CharSequence text, Font font, int color, Tools tools)
      {
        TextView view = new TextView(tools.getContext());
        view.setText(text);
        applyFont(view, font);
        view.setTextColor(color);
        return view;
      }

    public static TextView createTextView(int textResId, Font font, int color, Tools tools)
      {
        return createTextView(tools.getContext().getString(textResId), font, color, tools);
      }

    /**
     * Single-line plain-text field with the field font and hint colour; its text is always black
     * here, and the three-argument overload recolours it afterwards.
     */
    public static EditText createEditText(CharSequence hint, Tools tools)
      {
        EditText field = new EditText(tools.getContext());
        field.setHint(hint);
        field.setSingleLine(true);
        field.setInputType(InputType.TYPE_CLASS_TEXT);
        applyFont(field, fieldFont);
        field.setTextColor(Color.BLACK);
        field.setHintTextColor(hintColor);
        return field;
      }

    public static EditText createEditText(int hintResId, Tools tools)
      {
        return createEditText(tools.getContext().getString(hintResId), tools);
      }

    public static EditText createEditText(int hintResId, Font font, int color, Tools tools)
      {
        // Built with the defaults first, so the font and colour given here override fieldFont and
        // black.
        EditText field = createEditText(hintResId, tools);
        applyFont(field, font);
        field.setTextColor(color);
        return field;
      }

    /** Typeface (when the font has one) and size in sp. */
    public static void applyFont(TextView view, Font font)
      {
        // A null font leaves the view unchanged.
        if (font == null)
          return;
        if (font.getTypeface() != null)
          view.setTypeface(font.getTypeface());
        // The size is in sp, so the user's text-size setting scales it.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getFontSize());
      }

    /**
     * Applies the font, then shrinks the text until it fits in lines times the screen width less
     * the padding.
     */
    public static void applyFontScaled(TextView view, Font font, float lines, int padding, Tools tools)
      {
        applyFont(view, font);
        CharSequence text = view.getText();
        if (TextUtils.isEmpty(text))
          return;
        float available = (view.getResources().getDisplayMetrics().widthPixels - padding) * lines;
        // Measuring with a copy of the view's paint keeps the view's own paint unchanged during
        // the search.
        Paint paint = new Paint(view.getPaint());
        float size = view.getTextSize();
        paint.setTextSize(size);
        // Drops one pixel at a time and stops at 1 pixel even if the text still doesn't fit. The
        // test treats all lines as one long line and ignores where words would break.
        while (size > 1 && paint.measureText(text, 0, text.length()) > available)
          {
            size -= 1;
            paint.setTextSize(size);
          }
        // The result is in pixels, so COMPLEX_UNIT_PX sets it without a second sp scaling.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
      }

    /** White text with a shadow, readable over pictures. */
    public static void applyBaseStyle(TextView view)
      {
        view.setTextColor(Color.WHITE);
        // Blur radius of 2 dp, with the shadow 1 dp below the text and no sideways offset.
        view.setShadowLayer(2 * density, 0, density, Color.BLACK);
      }

    public static void applyCommentStyle(TextView view, Comment comment)
      {
        applyFont(view, textSizeBody);
        view.setTextColor(contentTextColor);
      }

    /** Mentions ("@{id:name}") shown as "@name" and hashtags made links (user page, hashtag stream). */
    public static SpannableString getStyledText(Activity activity, TextView view)
      {
        // The returned text only carries the link spans; the caller's view needs a
        // LinkMovementMethod for taps to reach them, as bindCommentLinks sets.
        return new SpannableString(linkText(activity.getFragmentManager(), view.getText(), null));
      }

    public static void formatTitle(Activity activity, TextView view)
      {
        attachListener(activity, view, null);
      }

    /** As formatTitle; listener (if any) is told after a link was followed. */
    public static void attachListener(Activity activity, TextView view, View.OnClickListener listener)
      {
        bindCommentLinks(activity.getFragmentManager(), view, listener, null);
      }

    public static void bindCommentLinks(FragmentManager manager, TextView view, View.OnClickListener listener, Comment comment)
      {
        view.setText(linkText(manager, view.getText(), listener));
        // Needed so the link spans receive taps; without it they are drawn but never clicked.
        view.setMovementMethod(LinkMovementMethod.getInstance());
      }

    /**
     * Works in two passes: mentions are rewritten and linked first, then hashtags are linked in
     * the rewritten text.
     */
    private static CharSequence linkText(final FragmentManager manager, CharSequence source, final View.OnClickListener listener)
      {
        // A null source gives an empty string, never null.
        if (source == null)
          return "";

        SpannableStringBuilder text = new SpannableStringBuilder(source);

        // Mentions are matched once on a snapshot of the unchanged text, so their offsets refer to
        // that snapshot; shift converts them into offsets in the shortened builder.
        Matcher mentions = VictoriousHelper.matchUserMentions(text.toString());
        int shift = 0;
        while (mentions.find())
          {
            final String userId = mentions.group(1);
            String shown = "@" + mentions.group(2);
            int start = mentions.start() - shift;
            // Example: a 9-character match at 3..12 shown as the 4-character "@ann" now covers
            // 3..7, and shift grows by 5, so a later match found at 20..29 is replaced at 15..24.
            text.replace(start, mentions.end() - shift, shown);
            shift += mentions.end() - mentions.start() - shown.length();
            // The click opens the user page first and only then tells the optional listener.
            text.setSpan(new ClickableLinkSpan(new View.OnClickListener()
              {
                @Override public void onClick(View v)
                  {
                    VictoriousHelper.showUserById(manager, userId);
                    if (listener != null)
                      listener.onClick(v);
                  }
              }), start, start + shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }

        // Hashtags are matched on the already rewritten builder, so their offsets need no shift.
        Matcher hashtags = VictoriousHelper.matchHashtags(text);
        while (hashtags.find())
          {
            // The match may begin before the '#', so the span starts at the first '#' from the
            // match start, and the tag leaves the '#' out.
            int start = text.toString().indexOf('#', hashtags.start());
            final String tag = text.subSequence(start + 1, hashtags.end()).toString();
            text.setSpan(new ClickableLinkSpan(new View.OnClickListener()
              {
                @Override public void onClick(View v)
                  {
                    Hashtag hashtag = new Hashtag();
                    hashtag.setTag(tag);
                    HashtagStreamFragment.showHashtagStream(manager, hashtag);
                    if (listener != null)
                      listener.onClick(v);
                  }
              }), start, hashtags.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
        return text;
      }

    /** Colours the mentions of an edit field (each held between two zero-width spaces). */
    public static void styleMentions(TextView view)
      {
        SpannableString text = new SpannableString(view.getText());
        Matcher matcher = VictoriousHelper.matchZeroWidthSpans(text.toString());
        // Each match, its zero-width spaces included, takes the link colour; the copy keeps the
        // spans the text already had.
        while (matcher.find())
          text.setSpan(new ForegroundColorSpan(linkColor), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(text);
      }

    /** Plain text of a message body: mentions "@{id:name}" read "@name". */
    public static String formatText(String text)
      {
        if (text == null)
          return null;
        // Everything else is kept, and each match becomes "@" followed by its second group.
        return VictoriousHelper.matchUserMentions(text).replaceAll("@$2");
      }

    /** An HTML fragment showing text in the colour. */
    public static String colorize(String text, int color)
      {
        // The text is HTML-escaped, so '<' or '&' in it stays text inside the tag; null gives an
        // empty tag body.
        return "<font color=\"" + VictoriousHelper.toHexColor(color) + "\">" + TextUtils.htmlEncode(text == null ? "" : text) + "</font>";
      }

    //===== messages

    public static void showMessage(Context context, String message)
      {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
      }

    public static void showAlert(Context context, int titleResId, int messageResId, Tools tools)
      {
        // There is only an OK button with no click action, so it simply closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
      }

    public static void showFollowedToast(Context context, String name)
      {
        // Shows the "following" string, a space and the name.
        showMessage(context, context.getString(R.string.following) + " " + name);
      }

    //===== views

    public static MessageView createMessageView(Context context, int iconId, int titleResId, int messageResId)
      {
        MessageView view = new MessageView(context);
        view.setIcon(iconId);
        view.setTitle(titleResId);
        view.setMessage(messageResId);
        return view;
      }

    public static MessageView createMessageView(Context context, int iconId, String title, String message)
      {
        MessageView view = new MessageView(context);
        view.setIcon(iconId);
        view.setTitle(title);
        view.setMessage(message);
        return view;
      }

    public static View createDivider(Context context)
      {
        View divider = new View(context);
        divider.setBackgroundColor(dividerColor);
        // As wide as its parent and one dp tall.
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
        return divider;
      }

    public static ImageView createBackButton(Tools tools)
      {
        ImageView button = new ImageView(tools.getContext());
        button.setImageResource(R.drawable.abc_ic_ab_back_material);
        // Equal padding of 8 dp on all sides widens the touch area around the icon.
        button.setPadding(paddingMedium, paddingMedium, paddingMedium, paddingMedium);
        return button;
      }

    public static Button createEditButton(int textResId, View.OnClickListener listener, Activity activity)
      {
        // Edit button: white fill, with text and border in the text colour.
        return createButton(textResId, listener, activity, Color.WHITE, textColor);
      }

    public static Button createFollowButton(int textResId, View.OnClickListener listener, Activity activity)
      {
        // Follow button: accent fill with white text; the border takes the fill colour, so it
        // doesn't stand out.
        return createButton(textResId, listener, activity, accentColor, Color.WHITE);
      }

    public static Button createFollowingButton(int textResId, View.OnClickListener listener, Activity activity)
      {
        // Following button: white fill, with accent text and an accent border.
        return createButton(textResId, listener, activity, Color.WHITE, accentColor);
      }

    private static Button createButton(int textResId, View.OnClickListener listener, Activity activity, int fill, int text)
      {
        Button button = new Button(activity);
        button.setText(textResId);
        applyFont(button, buttonFont);
        button.setTextColor(text);
        // White text means a filled button whose border matches the fill; any other text colour is
        // also used for the border. If textColor itself is white, the edit button gets a white
        // border on white.
        button.setBackground(createBorderedBackground(fill, text == Color.WHITE ? fill : text, buttonBorderWidth));
        button.setOnClickListener(listener);
        return button;
      }

    public static SwipeRefreshLayout createRefreshLayout(Context context, View content)
      {
        SwipeRefreshLayout layout = new SwipeRefreshLayout(context);
        // The content fills the refresh layout as its single child, which holds the view the pull
        // gesture scrolls.
        layout.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        styleRefreshLayout(layout);
        return layout;
      }

    public static void styleRefreshLayout(SwipeRefreshLayout layout)
      {
        // The spinner uses the template accent colour.
        layout.setColorSchemeColors(accentColor);
      }

    /** Where the refresh spinner stops when pulled below a header of the given height. */
    public static int refreshEndOffset(int start)
      {
        // Example: a 100-pixel header at density 2.625 gives 100 + 168 = 268.
        return start + dp(64);
      }

    public static int getMarqueeHeight(Context context)
      {
        // A 16:9 box across the screen width; integer division rounds down, so 1080 pixels wide
        // gives 607.
        return context.getResources().getDisplayMetrics().widthPixels * 9 / 16;
      }

    public static void styleToolbar(Toolbar toolbar)
      {
        // Set only when the template gives a colour; otherwise the toolbar keeps its own
        // background.
        Integer background = StyleHelper.getNavBarBackgroundColor();
        if (background != null)
          toolbar.setBackgroundColor(background);
        toolbar.setTitleTextColor(navBarTextColor());
        // The navigation icon may be null, and tintDrawable then does nothing.
        styleDrawable(toolbar.getNavigationIcon());
      }

    public static void styleMenu(Menu menu)
      {
        for (int i = 0; i < menu.size(); i++)
          {
            MenuItem item = menu.getItem(i);
            // Items without an icon pass null, which tintDrawable skips.
            styleDrawable(item.getIcon());
          }
      }

    /** Tints an icon of the navigation bar with the bar's text colour. */
    public static void styleDrawable(Drawable drawable)
      {
        tintDrawable(drawable, navBarTextColor());
      }

    private static int navBarTextColor()
      {
        Integer color = StyleHelper.getNavBarTextColorValue();
        // White when the template gives no navigation bar text colour.
        return color == null ? Color.WHITE : color;
      }

    public static void tintDrawable(Drawable drawable, int color)
      {
        // mutate gives this drawable its own state, so tinting one icon doesn't tint other
        // drawables loaded from the same resource. SRC_IN keeps the icon's shape and replaces its
        // colour.
        if (drawable != null)
          drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
      }

    //===== drawables

    public static Drawable createBackground(int color)
      {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The corner radius reuses paddingSmall, 4 dp.
        drawable.setCornerRadius(paddingSmall);
        return drawable;
      }

    public static Drawable createBorderedBackground(int fill, int stroke, int strokeWidth)
      {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setStroke(strokeWidth, stroke);
        drawable.setCornerRadius(paddingSmall);
        return drawable;
      }

    public static Drawable getButtonBackground()
      {
        // Pressed, selected or checked shows the accent at 80% brightness.
        return createStateDrawable(new ColorDrawable(accentColor), new ColorDrawable(darkenColor(accentColor)));
      }

    public static Drawable getAvatarBackground()
      {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.WHITE);
        return drawable;
      }

    /** A circle of the colour with a thin border, for icons beside labels. */
    public static Drawable coloredDrawable(int color, int borderColor)
      {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        // Never thinner than one pixel, even where dividerHeight rounds to 0.
        drawable.setStroke(Math.max(1, dividerHeight), borderColor);
        // 24 dp across: iconPadding (8 dp) times three.
        drawable.setSize(iconPadding * 3, iconPadding * 3);
        return drawable;
      }

    /** A ring in the colour, laid over the round logo. */
    public static Drawable createIconOverlay(int color)
      {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.TRANSPARENT);
        // The fill is transparent, so only the ring shows over the logo.
        drawable.setStroke(logoStrokeWidth, color);
        return drawable;
      }

    /** Normal, and pressed/selected/checked. */
    public static StateListDrawable createStateDrawable(Drawable normal, Drawable pressed)
      {
        StateListDrawable drawable = new StateListDrawable();
        // States are tried in the order they were added and the first match wins, so the empty
        // state set must stay last; added earlier, it would match every state and hide the others.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{android.R.attr.state_selected}, pressed);
        drawable.addState(new int[]{android.R.attr.state_checked}, pressed);
        drawable.addState(new int[0], normal);
        return drawable;
      }

    public static Bitmap getTintedBitmap(int drawableResId, int color)
      {
        Context context = AppToolkit.getInstance().getContext();
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), drawableResId);
        // decodeResource returns an immutable bitmap; the copy is a mutable ARGB_8888 one that a
        // Canvas can draw into.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(new android.graphics.PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        // Drawing the source through the SRC_IN filter paints its shape in the colour over the
        // copy.
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
      }

    public static Drawable tintedImage(int drawableResId, int color)
      {
        // Each call decodes and tints a new bitmap; nothing is cached.
        return new BitmapDrawable(AppToolkit.getInstance().getContext().getResources(), getTintedBitmap(drawableResId, color));
      }

    public static Drawable getFollowIcon()
      {
        return iconDrawable(StyleHelper.getFloatingFollowButtonIconId());
      }

    public static Drawable getFollowingIcon()
      {
        return iconDrawable(StyleHelper.getFloatingFollowingButtonIconId());
      }

    public static Drawable getCheckedIcon()
      {
        return iconDrawable(android.R.drawable.checkbox_on_background);
      }

    public static Drawable getUncheckedIcon()
      {
        return iconDrawable(android.R.drawable.checkbox_off_background);
      }

    private static Drawable iconDrawable(Integer resId)
      {
        // A null or zero id means there is no icon, and null is returned.
        if (resId == null || resId == 0)
          return null;
        return AppToolkit.getInstance().getContext().getResources().getDrawable(resId);
      }

    public static Drawable getBasicSelectorDrawable()
      {
        // Transparent normally, solid accent when pressed, selected or checked.
        return createStateDrawable(new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(accentColor));
      }

    public static Drawable getRoundedSelectorDrawable()
      {
        GradientDrawable selected = new GradientDrawable();
        selected.setColor(accentColor);
        // A 16 dp radius rounds the corners of the selected block.
        selected.setCornerRadius(paddingLarge);
        return createStateDrawable(new ColorDrawable(Color.TRANSPARENT), selected);
      }

    /** Titles on the tab strip's dark bar: white on the selected tab's accent block, grey on the bar. */
    public static ColorStateList getBasicSelectorColors()
      {
        // The empty state set comes last as the fallback, as in createStateDrawable.
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{Color.WHITE, normalColor});
      }

    public static ColorStateList getRoundedSelectorColors()
      {
        // Unselected titles follow the navigation bar text colour, which is white when the
        // template has none.
        int normal = navBarTextColor();
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{Color.WHITE, normal});
      }

    /** The drawable of the app named by a template image name (its last path part without extension), or 0. */
    public static int getImageResourceId(String name)
      {
        if (name == null)
          return 0;
        // Example: "img/logo_big.png" gives "logo_big". A name with no '/' keeps its start,
        // because lastIndexOf gives -1 and substring then starts at 0.
        String key = name.substring(name.lastIndexOf('/') + 1);
        int dot = key.lastIndexOf('.');
        // dot > 0 leaves a name that starts with its only dot, such as ".png", whole.
        if (dot > 0)
          key = key.substring(0, dot);
        Context context = AppToolkit.getInstance().getContext();
        // getIdentifier returns 0 when the app has no drawable of that name.
        return context.getResources().getIdentifier(key, "drawable", context.getPackageName());
      }

    /** The image of the set drawn for this screen's density (the largest when none is that dense). */
    public static String getImageUrl(List<TemplateImage> images)
      {
        TemplateImage best = null;
        for (TemplateImage image : images)
          {
            // Example at density 2 with scales 3, 1, 2: 3 is taken first. 1 is neither a step up
            // from a too-small best nor a closer fit above the density, so it is skipped. 2
            // reaches the density and is smaller than 3, so it wins. With only 1 and 1.5, neither
            // reaches 2, and the larger, 1.5, is kept. An empty list gives null.
            if (best == null
                || (best.getScale() < density && image.getScale() > best.getScale())
                || (image.getScale() >= density && image.getScale() < best.getScale()))
              best = image;
          }
        return best == null ? null : best.getImageUrl();
      }

    public static int darkenColor(int color)
      {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Brightness, the V of HSV, drops to 80%; hue, saturation and alpha stay the same.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
      }

    //===== animations

    public static ObjectAnimator createEnterAnimator(View view)
      {
        // The view must be laid out first; on an unmeasured view the height is 0 and the slide
        // covers only edgeSpacing.
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getHeight() + edgeSpacing, 0);
      }

    public static ObjectAnimator createExitAnimator(View view)
      {
        // The reverse of the enter slide, with the same dependence on the measured height.
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, view.getHeight() + edgeSpacing);
      }

    //===== images

    /** Round image from the url (empty or null: the default avatar), decoded for size x size pixels. */
    public static void loadImage(ImageView view, String url, int size)
      {
        // Empty and null both mean no picture: the style helper's default avatar when it gives
        // one, otherwise a plain white circle.
        if (TextUtils.isEmpty(url))
          {
            Integer avatar = StyleHelper.getDefaultAvatarIconId();
            if (avatar != null && avatar != 0)
              view.setImageResource(avatar);
            else
              view.setImageDrawable(getAvatarBackground());
            return;
          }
        // A positive size decodes to a size-by-size target; 0 or less uses the loader's default
        // sizing.
        if (size > 0)
          CircularImageOptions.getInstance().displayImage(url, view, new ImageSize(size, size));
        else
          CircularImageOptions.getInstance().displayImage(url, view);
      }

    public static void loadImage(ImageLoadingListener listener, String url, int size)
      {
        if (size > 0)
          ImageLoader.getInstance().loadImage(url, new ImageSize(size, size), listener);
        else
          ImageLoader.getInstance().loadImage(url, listener);
      }

    public static void loadImageInto(String url, ImageView view, int size)
      {
        // Unlike loadImage, the size is passed on unchecked and the image is not made round.
        ImageLoader.getInstance().displayImage(url, view, new ImageSize(size, size));
      }

    /** The image as the view's background; the drawable while loading or when there is none. */
    public static void loadBackgroundImage(final View view, String url, int placeholderResId)
      {
        // The placeholder goes in first, so it shows while loading and stays when the url is empty
        // or the load fails.
        view.setBackgroundResource(placeholderResId);
        if (TextUtils.isEmpty(url))
          return;
        ImageLoader.getInstance().loadImage(url, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener()
          {
            @Override public void onLoadingComplete(String imageUri, View ignored, Bitmap image)
              {
                // A null bitmap leaves the placeholder in place.
                if (image != null)
                  view.setBackground(new BitmapDrawable(view.getResources(), image));
              }
          });
      }

    /** The creator's logo (the template owner's picture). */
    public static void loadIcon(ImageLoadingListener listener)
      {
        InitData data = Model.getInstance().getInitData();
        // No init data, or no owner, gives a null url to the loader.
        String url = data == null || data.getOwner() == null ? null : data.getOwner().getProfileImage();
        ImageLoader.getInstance().loadImage(url, listener);
      }

    public static void loadThumbnail(ImageView view, File file)
      {
        if (file == null)
          return;
        Bitmap bitmap = decodeBitmap(file);
        if (bitmap == null)
          bitmap = android.media.ThumbnailUtils.createVideoThumbnail(file.getPath(), android.provider.MediaStore.Video.Thumbnails.MINI_KIND);
        view.setImageBitmap(bitmap);
        view.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
      }

    /** The picture in the file, turned upright by its EXIF orientation. */
    public static Bitmap decodeBitmap(File file)
      {
        if (file == null)
          return null;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // A file that doesn't decode gives null without reaching the rotation step.
        return bitmap == null ? null : VictoriousHelper.rotateByExif(bitmap, file.getPath());
      }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height)
      {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
      }

    /** A square avatar cut from the middle of the picture, at most CROP_SIZE wide. */
    public static Bitmap makeAvatarBitmap(Bitmap bitmap)
      {
        if (bitmap == null)
          return null;
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Example: a 1200x800 picture gives side 800, cut from x 200 and y 0. At density 2.625,
        // CROP_SIZE is 840, so the 800-pixel square is returned as it is.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        // Only squares larger than CROP_SIZE are scaled down; smaller ones are never enlarged.
        return side > CROP_SIZE ? scaleBitmap(square, CROP_SIZE, CROP_SIZE) : square;
      }

    /** What the view shows now, as a bitmap of its size. */
    public static Bitmap captureView(View view)
      {
        // A bitmap can't be 0 by 0, so a view that isn't laid out yet still gets a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
      }

    //===== template values

    private static int dp(int value)
      {
        // Rounds to the nearest pixel: dp(1) is 2 at density 1.5 (1.5 rounds up) and 1 at density
        // 0.75.
        return Math.round(value * density);
      }

    private static int templateColor(int which, int fallback)
      {
        // Runs while the class loads, so it sees only the init data present then; null data makes
        // every colour fall back.
        InitData data = Model.getInstance().getInitData();
        if (data == null)
          return fallback;
        try
          {
            // Indexes 0 to 5 map to named template colours; any other index, such as 6 for
            // rightBarColor, reads getColor.
            switch (which)
              {
                case 0: return data.getColorAccent();
                case 1: return data.getColorLink();
                case 2: return data.getColorText();
                case 3: return data.getColorBackground();
                case 4: return data.getColorAccentSecondary();
                case 5: return data.getColorTextContent();
                default: return data.getColor();
              }
          }
        catch (NullPointerException e)
          {
            // the template leaves this colour out
            return fallback;
          }
      }

    private static Font templateFont(int which, int defaultSize)
      {
        InitData data = Model.getInstance().getInitData();
        Font font = null;
        if (data != null)
          {
            switch (which)
              {
                case 0: font = data.getFontHeading1(); break;
                case 1: font = data.getFontHeading2(); break;
                case 2: font = data.getFontHeading3(); break;
                case 3: font = data.getFontHeading4(); break;
                case 4: font = data.getFontParagraph(); break;
                case 5: font = data.getFontLabel1(); break;
                case 6: font = data.getFontLabel2(); break;
                case 7: font = data.getFontLabel3(); break;
                case 8: font = data.getFontLabel4(); break;
                case 9: font = data.getFontButton1(); break;
                case 10: font = data.getFontButton2(); break;
                default: font = data.getFontHeader(); break;
              }
          }
        // No data, no template font, or a size of 0 or below all give a new Font that carries only
        // the default size.
        if (font == null || font.getFontSize() <= 0)
          {
            font = new Font();
            font.setFontSize(defaultSize);
          }
        return font;
      }
  }
