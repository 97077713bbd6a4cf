/*
 * Builds a sign-up landing screen: a swipeable pager of prompt texts with a circle page indicator,
 * one button per sign-in option, and a legal line with two tappable links. The Screen model
 * travels in the fragment arguments written by newInstance and is read back in onDataLoad, which
 * fills and styles the views that createContentView looked up. Every user action is forwarded to
 * the host activity, which onAttach requires to implement LandingScreenCallbacks and which also
 * supplies the sign-in options. View tracking is sent once setup finishes.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Background;
import com.daltaro.model.Screen;
import com.daltaro.model.SignInOption;
import com.daltaro.placeholder.StyleHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Arrays;
import java.util.List;

/**
 * Shows an interstitial, the sign in/sign up options and other related content.
 */
public final class LandingScreenFragment extends BaseFragment
{
    private static final String TAG = LandingScreenFragment.class.getSimpleName();
    private static String SCREEN_KEY = "screen";

    private ViewPager viewPager;
    private LinearLayout signUpButtons;
    private CirclePageIndicator pageIndicator;
    private TextView legalText;
    private RelativeLayout rootLayout;

    /**
     * Read from the arguments in onDataLoad and null until then, so the bind and apply methods
     * that read it must run after that.
     */
    private Screen.LoginAndRegistrationScreen.ModernLandingScreen screen;
    LandingScreenCallbacks callbacks;

    /**
     * Keeping the screen in the arguments bundle lets it survive fragment recreation; the value
     * must really be a ModernLandingScreen, because onDataLoad casts it to that type.
     */
    public static LandingScreenFragment newInstance(Screen screen)
    {
        LandingScreenFragment fragment = new LandingScreenFragment();

        Bundle args = new Bundle();
        args.putSerializable(SCREEN_KEY, screen);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Inflates one button per option, in the order the callbacks list returns them, and appends
     * each to the signUpButtons row; an empty list leaves the row empty.
     */
    private void addSignUpButtons()
    {
        List<SignInOption> signInOptions = callbacks.getSignInOptions();
        LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

        for(SignInOption signInOption : signInOptions)
        {
            FrameLayout signUpButton = (FrameLayout) inflater.inflate(R.layout.modreg_signup_button, signUpButtons, false);
            TextView signUpButtonTitle = (TextView) signUpButton.findViewById(R.id.sign_up_button_title);

            bindSignUpButton(signInOption, signUpButton, signUpButtonTitle);
            signUpButtons.addView(signUpButton);
        }
    }

    private void bindSignUpButton(final SignInOption signInOption, FrameLayout signUpButtonContainer, TextView title)
    {
        // The option rides on the view tag so the single shared signInClickListener can tell which
        // button was pressed.
        signUpButtonContainer.setTag(signInOption);
        signUpButtonContainer.setOnClickListener(signInClickListener);

        switch(signInOption)
        {
            case facebook:
                title.setText(R.string.modreg_signup_with_facebook);
                title.setBackgroundResource(R.color.com_facebook_blue);
                break;
            case twitter:
                title.setText(R.string.modreg_signup_with_twitter);
                title.setBackgroundResource(R.color.tw__blue_default);
                break;
            case email:
                title.setText(R.string.modreg_signup_with_email);
                title.setBackgroundResource(R.color.modreg_signup_background);
                break;
            // An unrecognised option is only logged; the button is still added, keeping the title
            // and background from its layout.
            default:
                DebugLog.error(TAG, "Unexpected SignIn Option : " + signInOption.toValue());
        }

        if(screen.getFontHeading2() != null)
        {
            Styles.applyFont(title, screen.getFontHeading2());
        }
    }

    /**
     * Shared by all sign-up buttons; reads back the option that bindSignUpButton stored as the tag
     * and forwards it to the activity.
     */
    private View.OnClickListener signInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SignInOption signInOption = (SignInOption) view.getTag();
            callbacks.onSignInOptionSelected(signInOption);
        }
    };

    private void applyBackground()
    {
        Background background = screen.getBackground();
        StyleHelper.applyBackground(rootLayout, background);
    }

    private void applyTextColors()
    {
        int textColor = screen.getColorTextContent();

        // Links get the same color as the rest of the text, so only the underline spans from
        // setUpLegalText mark them; the highlight color shows while a link is pressed.
        legalText.setTextColor(textColor);
        legalText.setLinkTextColor(textColor);
        legalText.setHighlightColor(screen.getColorAccentSecondary());

        if(screen.getFontParagraph() != null)
        {
            Styles.applyFont(legalText, screen.getFontParagraph());
        }
    }

    /**
     * Formats legal_text with the two link texts as its arguments, then locates each one and
     * covers it with a clickable span and an underline.
     */
    private void setUpLegalText()
    {
        String tosLinkText = getResources().getString(R.string.link_text_tos);
        String privacyLinkText = getResources().getString(R.string.link_text_privacy_policy);

        String completeString = getResources().getString(R.string.legal_text, tosLinkText, privacyLinkText);
        SpannableString legalTypedSpannableString = new SpannableString(completeString);

        int linkStartPosition = completeString.indexOf(tosLinkText);
        int linkEndPosition = linkStartPosition + tosLinkText.length();
        ClickableSpan tosSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                callbacks.onTermsClicked();
            }
        };
        legalTypedSpannableString.setSpan(tosSpan, linkStartPosition, linkEndPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        legalTypedSpannableString.setSpan(new UnderlineSpan(), linkStartPosition, linkEndPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        linkStartPosition = completeString.indexOf(privacyLinkText);
        linkEndPosition = linkStartPosition + privacyLinkText.length();
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                callbacks.onPrivacyPolicyClicked();
            }
        };
        legalTypedSpannableString.setSpan(privacySpan, linkStartPosition, linkEndPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        legalTypedSpannableString.setSpan(new UnderlineSpan(), linkStartPosition, linkEndPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        legalText.setText(legalTypedSpannableString);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans, so
        // the links would not respond.
        legalText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void applyPageIndicatorColors()
    {
        int indicatorColor = screen.getColorAccent();
        // The fill color marks the circle of the current page; the page color fills the circles of
        // the other pages.
        pageIndicator.setFillColor(indicatorColor);

        int indicatorStrokeColor = screen.getColorAccentSecondary();
        pageIndicator.setPageColor(indicatorStrokeColor);
    }


    /**
     * Only inflates the layout and caches its child views; onDataLoad relies on these fields being
     * set.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_modreg_landing_screen, container, false);

        viewPager = (ViewPager) rootLayout.findViewById(R.id.view_pager);
        signUpButtons = (LinearLayout) rootLayout.findViewById(R.id.sign_up_buttons);
        pageIndicator = (CirclePageIndicator) rootLayout.findViewById(R.id.indicator);
        legalText = (TextView) rootLayout.findViewById(R.id.legal_text);

        return rootLayout;
    }

    @Override
    protected void onDataLoad(Bundle savedInstanceState)
    {
        screen = (Screen.LoginAndRegistrationScreen.ModernLandingScreen) this.getArguments().getSerializable(SCREEN_KEY);

        // Prompts from the screen model take priority; when they are absent, the pager falls back
        // to the string array resource.
        if(screen.getPrompts() != null)
        {
            PromptPagerAdapter adapter = new PromptPagerAdapter(screen.getPrompts(), screen.getColorText(), screen.getFontHeading1());
            viewPager.setAdapter(adapter);
        }
        else
        {
            String values[] = getResources().getStringArray(R.array.modreg_landing_interstitial);
            PromptPagerAdapter adapter = new PromptPagerAdapter(Arrays.asList(values), screen.getColorText(), screen.getFontHeading1());
            viewPager.setAdapter(adapter);
        }

        addSignUpButtons();
        applyBackground();
        applyTextColors();
        applyPageIndicatorColors();
        setUpLegalText();

        // Must follow setAdapter, because the indicator reads the pager's adapter when it is
        // attached.
        pageIndicator.setViewPager(viewPager);
        VictoriousHelper.sendComponentViewTracking(screen);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            callbacks = (LandingScreenCallbacks) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement LandingScreenCallbacks");
        }
    }
}
