/*
 * Shows a two-answer poll sequence, takes the user's vote and animates the results graph.
 * setupContent loads the colours and the graph bitmap and derives the bar sizes, and
 * setupBallistics builds the poll frame, question, answer buttons and graph inside the media
 * container. The first updateTrayOffset call marks the layout ready and schedules revealResults.
 * revealResults bounces the graph into place and fades in the question, buttons and background
 * image. onAnimationEnd restores the bars and runs showResults if results arrived meanwhile. Votes
 * need a logged-in user; when logged out, the page listens for LOGIN and then loads the user's
 * existing vote.
 */
package com.daltaro.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Answer;
import com.daltaro.model.Model;
import com.daltaro.model.SequencePollResult;
import com.daltaro.model.UserPollResult;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingRequest;
import com.daltaro.placeholder.NavigationConfig;
import com.daltaro.placeholder.SequenceViewFactory;
import com.daltaro.placeholder.StyleHelper;
import com.daltaro.view.PollView;
import com.evlalio.android.Kit;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.util.Utils;

import java.util.List;

/**
 * Activity for querying and displaying votes for a poll type sequence.
 */
public class PollPage extends ContentPage implements Animation.AnimationListener, Model.ModelListener
{

    static final int mediumAnimTime = Resource.getInteger(android.R.integer.config_mediumAnimTime);

    /**
     * Bar colours for the first and second answer. showResults swaps in selectedColor on the side
     * the user voted for.
     */
    private int leftColor;
    private int rightColor;

    /**
     * Color applied to the winner bar.
     */
    private int selectedColor;

    /**
     * Fully opaque form of the selected color.
     */
    int selectedColorArgb;

    private SequenceViewFactory pollSettings;

    final Tools noIdTools = Tools.createNoIdInstance( this );

    /**
     * Poll graph bitmap whose size sets the bar height and the graph offset.
     */
    Bitmap graphBitmap;

    final Bitmap topGraphBitmap = Resource.getBitmap( R.drawable.graph_top );


    /**
     * One of the two possible responses in this poll.
     */
    Answer firstAnswer;

    /**
     * One of the two possible responses in this poll.
     */
    Answer secondAnswer;

    /**
     * The vote results for the firstAnswer.
     */
    SequencePollResult firstResult;

    /**
     * The vote results for the secondAnswer.
     */
    SequencePollResult secondResult;

    /**
     * Indicates if a graph animation is currently underway.
     */
    boolean animating;


    
    /**
     * Buttons for voting on the two answers.
     */
    private PollBarView leftAnswerButton;
    private PollBarView rightAnswerButton;

    /**
     * Poll layout whose second child's width is changed around the reveal animation.
     */
    private LinearLayout barsLayout;

    private PollValueView leftBar;
    private PollValueView rightBar;

    /**
     * Container for the two answer buttons.
     */
    private ViewGroup answersContainer;

    /**
     * The current user's vote on this poll.
     */
    UserPollResult userResult;

    /**
     * Wrapper for view containing the graph, poll question and answer controls.
     */
    FrameLayout mediaContainer;

    /**
     * This boolean tracks if we are in a stable state and it's ok to start revealing the graph.
     */
    private boolean layoutReady;

    /**
     * Indicates that results are waiting to be shown once the animation ends.
     */
    boolean resultPending;

    /**
     * Drawable made from the loaded content image.
     */
    private Drawable backgroundImage;

    /**
     * ImageView that shows the background image.
     */
    private ImageView backgroundView;

    /**
     * Height of the answer row, set in setupContent as the graph bitmap height minus barPadding.
     */
    private int barHeight;

    /**
     * Offset from the top of the media container. revealResults uses it as the graph's starting
     * point.
     */
    private int graphMarginTop;

    private PollAnswerView resultGraph;

    /**
     * 16% of the graph bitmap height. It is subtracted from barHeight and added to the question
     * view's bottom padding, so the two together still span the bitmap height.
     */
    private int barPadding;

    private TextView questionView;

    /**
     * Starts false, so vote() sends nothing until something sets this to true. vote() sets it
     * false again after each request, which blocks a second vote.
     */
    boolean canVote = false;

    /**
     * Gives the ShapeDrawable an intrinsic size, because a bare ShapeDrawable has none and would
     * measure as -1 in wrap_content views.
     */
    static Drawable createBar(Shape shape, int x, int y)
    {
        ShapeDrawable bar = new ShapeDrawable(shape);
        bar.setIntrinsicWidth(x);
        bar.setIntrinsicHeight(y);
        return bar;
    }

    /**
     * Changes only the layout width of the poll layout's second child. requestLayout is needed
     * because editing the params alone does not trigger a new measure pass.
     */
    private void setBarWidth(int x)
    {
        barsLayout.getChildAt(1).getLayoutParams().width = x;
        barsLayout.requestLayout();
    }

    /**
     * Returns the result whose answer id matches the answer. If the list is null, empty or has no
     * match, it returns a new result with a count of 0 for that id, so callers never get null.
     */
    SequencePollResult findResult(Answer answer, List<SequencePollResult> sequencePollResults)
    {
        final String answerId = answer.getId();
        if (sequencePollResults != null && !sequencePollResults.isEmpty())
            for (SequencePollResult result : sequencePollResults)
                if ( answerId.equals( result.getAnswerId() ) )
                    return result;
        return new SequencePollResult(answerId, 0);
    }

    private FrameLayout createPollFrame()
    {
        // Stacks the poll layout under two value labels pinned to the bottom-left and bottom-right
        // corners. Each label is as wide as the top graph bitmap.
        final FrameLayout pollFrame = new FrameLayout(this);

        leftBar = new PollValueView(this);
        rightBar = new PollValueView(this);

        barsLayout = PollView.createPollLayout(this, sequence, false);

        pollFrame.addView(barsLayout);
        pollFrame.addView(leftBar, new FrameLayout.LayoutParams(topGraphBitmap.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        pollFrame.addView(rightBar, new FrameLayout.LayoutParams(topGraphBitmap.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        return pollFrame;
    }

    final void loadPollResults()
    {
        // Asynchronous request. PollResultsCallback holds this page and handles the reply.
        Requests.getPollResultBySequence(new PollResultsCallback(this), sequence.getId());
    }

    private TextView createQuestionView()
    {
        // Shows the sequence name, or blank when it is null, in white on the label background.
        final TextView text = Styles.createTextView(Utils.blankIfNull(sequence.getName()), Styles.labelFont, Color.WHITE, noIdTools);

        // Negative extra spacing of one padding unit tightens the lines at the base font size.
        text.setLineSpacing(Styles.padding * -1f, 1f);
        text.setBackgroundColor(Styles.labelBackgroundColor);
        // Extra bottom padding of barPadding makes up the part of the graph height that barHeight
        // leaves out.
        text.setPadding(Styles.sidePadding, Styles.padding, Styles.sidePadding, Styles.padding + barPadding);
        text.setMaxLines(2);
        text.setMinLines(2);

        Styles.applyBaseStyle(text);

        Styles.applyFontScaled(text, Styles.labelFont, 1.7f, Styles.sidePadding * 2, noIdTools);

        // If applyFontScaled changed the size away from the base label font, the tight spacing is
        // replaced by 1 pixel of extra spacing.
        if (text.getTextSize() != Styles.labelFont.getFontSize())
            text.setLineSpacing(1f, 1f);
        return text;
    }

    private ViewGroup createAnswerButtons()
    {
        leftAnswerButton = new PollBarView(this, Utils.blankIfNull(firstAnswer.getLabel()), leftColor);
        rightAnswerButton = new PollBarView(this, Utils.blankIfNull(secondAnswer.getLabel()), rightColor);

        // Half the graph bitmap width (for example 120 gives 60), added on the inner side of each
        // button so the labels stay clear of the centre.
        final int barPadSize = graphBitmap.getWidth() >> 1;

        leftAnswerButton.setPadding(Styles.sidePadding, Styles.padding, Styles.sidePadding + barPadSize, Styles.padding);
        leftAnswerButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        leftAnswerButton.setOnClickListener( new View.OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
                vote(firstAnswer);
            }
        } );
        Styles.applyFontScaled(leftAnswerButton, Styles.answerFont, 0.35f, Styles.sidePadding * 2 + barPadSize, noIdTools);

        rightAnswerButton.setPadding(Styles.sidePadding + barPadSize, Styles.padding, Styles.sidePadding, Styles.padding);
        rightAnswerButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        rightAnswerButton.setOnClickListener( new View.OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
                vote(secondAnswer);
            }
        } );
        Styles.applyFontScaled(rightAnswerButton, Styles.answerFont, 0.35f, barPadSize + Styles.sidePadding * 2, noIdTools);

        // Width 0 with weight 1 for both buttons splits the row into two equal halves, each
        // barHeight tall.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, barHeight, 1f);

        final LinearLayout bars = new LinearLayout(this);
        bars.setGravity(Gravity.FILL);
        bars.setOrientation(LinearLayout.HORIZONTAL);

        bars.addView(leftAnswerButton, params);
        bars.addView(rightAnswerButton, params);

        return bars;
    }
    
    /**
     * Reads firstResult and secondResult, so both must be assigned before this runs. It does
     * nothing without a recorded vote. position is false for the first answer, true for the
     * second, and null when the vote matches neither, so no side is highlighted.
     */
    final void showResults()
    {
        // Cleared first, so a pending request is used up even when the method returns early.
        resultPending = false;

        PollBarView voteButton;
        Boolean position;
        if (userResult == null || Utils.isEmpty(userResult.getAnswerId()))
        {
            DebugLog.error("Victorious", "No-vote! cannot animate graph.");
            return;
        }
        final String voteAnswerId = userResult.getAnswerId();


        if (voteAnswerId.equals( firstAnswer.getId() ))
        {
            voteButton = leftAnswerButton;
            position = false;
        }
        else if (voteAnswerId.equals( secondAnswer.getId()  ))
        {
            voteButton = rightAnswerButton;
            position = true;
        }
        else
        {
            voteButton = null;
            position = null;
        }


        int leftUp = position != null && !position ? selectedColor : leftColor;
        int rightUp = position != null && position ? selectedColor : rightColor;

        final int leftC = firstResult.getCount();
        final int rightC = secondResult.getCount();

        // A float total avoids integer division. For example, counts of 30 and 10 give values of
        // 0.75 and 0.25.
        final float totalC = leftC + rightC;
        leftBar.setValue(leftC / totalC, leftUp);
        rightBar.setValue(rightC / totalC, rightUp);

        resultGraph.animateReveal(position);
        if (voteButton != null)
            voteButton.animateHighlight(position);
    }

    private void loadUserResult()
    {
        Requests.getPollResultForUser(new PollUserResultCallback(this), sequence.getId());
    }

    /**
     * Fits the comment tray offset to the layout and schedules the reveal the first time.
     */
    @Override
    public void updateTrayOffset()
    {
        final View header = findViewById(R.id.media_container_parent);
        final View footer = findViewById(R.id.activity_content_page_comment_shelf);

        // The offset is the negated gap between the header bottom and the footer top, less the
        // handle. For example, a footer top of 900, a header bottom of 600 and a handle of 50 give
        // -250.
        commentTray.setBottomOffset(-(footer.getTop() - header.getBottom() - commentTray.getHandleSize()));

        // Only the first call schedules the reveal, 100 ms later. Later layout passes update only
        // the offset.
        if (!layoutReady)
        {
            layoutReady = true;
            scheduleAnimation(100);
        }
    }

    /**
     * Does nothing until updateTrayOffset has set layoutReady, so an onResume before the first
     * layout schedules nothing. Posting on mediaContainer runs revealResults on the UI thread
     * after the current layout work.
     */
    private void scheduleAnimation(int delay)
    {
        if (layoutReady)
        {
            Runnable task = new Runnable()
            {
                @Override
                public void run()
                {
                    revealResults();
                }
            };
            if ( delay > 0 )
                mediaContainer.postDelayed( task, delay );
            else
                mediaContainer.post( task );
        }
    }

    /**
     * Initiate the transaction for swapping the background image and activating the view that
     * displays the actual result graph animation.
     */
    public void revealResults()
    {
        // Collapses the second poll child for the duration of the animation. onAnimationEnd sets
        // it back to Styles.barsWidth.
        setBarWidth( 0 );

        ((FrameLayout.LayoutParams) resultGraph.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        backgroundView.setImageDrawable(backgroundImage);
        questionView.setVisibility(View.VISIBLE);
        answersContainer.setVisibility(View.VISIBLE);

        final AnimationSet set = new AnimationSet(false);

        // The graph's top position once bottom gravity applies. For example, a 1000 px container
        // and a 300 px graph give 700.
        final int targetY = mediaContainer.getHeight() - resultGraph.getHeight();

        // Starts at graphMarginTop - targetY, so the graph first appears at graphMarginTop and
        // bounces down to its bottom position. With graphMarginTop 150 and targetY 700, it starts
        // 550 px above its final spot.
        final TranslateAnimation upUpUp = new TranslateAnimation(0, 0, graphMarginTop - targetY, 0);
        upUpUp.setDuration(700L);
        upUpUp.setStartOffset(300L);
        upUpUp.setInterpolator(new BounceInterpolator());
        // fillBefore holds the graph at the start offset during any start delay, so it does not
        // flash in its final place.
        upUpUp.setFillBefore(true);
        resultGraph.setAnimation(upUpUp);

        set.addAnimation(upUpUp);

        final AlphaAnimation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        upUpUp.setStartOffset(0);
        fadeInAnim.setDuration(800L);

        // One alpha animation is shared by the question, the answer row and the background, so all
        // three fade in together over 800 ms.
        questionView.setAnimation(fadeInAnim);
        answersContainer.setAnimation(fadeInAnim);

        backgroundView.setAnimation(fadeInAnim);
        set.addAnimation(fadeInAnim);

        // The listener is on the graph animation only, so onAnimationStart and onAnimationEnd
        // follow the bounce.
        upUpUp.setAnimationListener(this);

        set.start();
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Clears every animation started by revealResults. The listener is then removed so this
        // animation object reports no further events.
        resultGraph.clearAnimation();
        questionView.clearAnimation();
        answersContainer.clearAnimation();

        backgroundView.clearAnimation();
        animation.setAnimationListener(null);

        // Restores the second poll child that revealResults collapsed.
        setBarWidth( Styles.barsWidth );

        // Runs deferred results before animating is cleared, so the result display follows
        // directly after the reveal.
        if (resultPending) showResults();
        animating = false;

    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // Marks the reveal as running from its first frame. onAnimationEnd clears it.
        animating = true;
    }

    @Override
    public void onModelChanged(Model model, Model.Event event, Object data)
    {
        switch (event)
        {
            // Registered in setupContent only when logged out. After login, the page loads the
            // user's existing vote.
            case LOGIN:
                if (model.isLoggedIn()) loadUserResult();
                break;
        }
    }

    @Override
    public void onModelFailure(Model model, Model.Event event, Throwable e)
    {
    }

    /**
     * A logged-out user gets the login dialog instead of a vote. Otherwise, when canVote is true,
     * the answer is sent, stored in userResult at once without waiting for the reply, and logged
     * to analytics.
     */
    public void vote(final Answer answer)
    {
        if (!model.isLoggedIn())
        {
            VictoriousHelper.showLoginDialogWithTracking(getFragmentManager(), R.string.msg_register_poll, TrackingRequest.Origin.VOTE);
            return;
        }
        if (!canVote) return;
        Requests.answerPoll(new PollResponseCallback(this), sequence.getId(), answer.getId());
        userResult.setAnswerId(answer.getId());
        AnalyticsTracker.logEvent(AnalyticsEvent.UserDidSelectPollAnswer);


        canVote = false;
    }

    /**
     * Three quarters of the display width, for example 810 px on a 1080 px wide screen. It sets
     * the poll frame height and the graphMarginTop calculation.
     */
    final int graphWidth = (int) (Kit.getDisplayMetrics().widthPixels * 0.75f);

    /**
     * Initiate the internal layout.
     * 
     */
    @Override
    protected void setupBallistics()
    {
        // Takes the two answers from the first node's first interaction. If any part is missing or
        // null, the page logs the error and closes instead of building a broken layout.
        try
        {
            final List<Answer> answers = sequence.getNodes().get(0).getInteractions().get(0).getAnswers();
            firstAnswer = answers.get(0);
            secondAnswer = answers.get(1);
        }
        catch ( IndexOutOfBoundsException | NullPointerException e ) 
        {
            DebugLog.error("Victorious",  "Invalid sequence object.", e);
            finish();
            return;
        }

        findViewById(R.id.ballistics).setVisibility(View.GONE);

        final LinearLayout commentContainer = new LinearLayout(this);
        commentContainer.setGravity(Gravity.FILL_HORIZONTAL);
        commentContainer.setOrientation(LinearLayout.VERTICAL);

        final FrameLayout pollFrame = createPollFrame();

        // The poll frame is graphWidth tall, so its height follows the screen width.
        commentContainer.addView(pollFrame, ViewGroup.LayoutParams.MATCH_PARENT, graphWidth );

        questionView = createQuestionView();

        answersContainer = createAnswerButtons();

        commentContainer.addView(questionView);
        commentContainer.addView(answersContainer, ViewGroup.LayoutParams.MATCH_PARENT, barHeight);

        // Hidden until revealResults makes them visible and fades them in.
        questionView.setVisibility(View.INVISIBLE);
        answersContainer.setVisibility(View.INVISIBLE);

        final int bitmapWidth = graphWidth;
        FrameLayout.LayoutParams pollPlacementParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        pollPlacementParams.setMargins( 0, graphMarginTop, 0, 0 );

        mediaContainer = (FrameLayout) findViewById( R.id.media_container );
        mediaContainer.addView( commentContainer );

        resultGraph = new PollAnswerView(this);
        mediaContainer.addView(resultGraph, pollPlacementParams );

        // Subtraction binds tighter than >>, so this halves the difference. For example, (810 -
        // 200) >> 1 gives 305.
        graphMarginTop = bitmapWidth - graphBitmap.getHeight() >> 1;

        setupCommentTray(mediaContainer);
        backgroundView = (ImageView) findViewById(R.id.content_bg);
        findViewById(R.id.content_layout).setBackgroundColor(Color.BLACK); 
    }

    @Override
    protected void setupContent(Bundle savedInstanceState)
    {
        // Colours and the graph bitmap load first because barPadding and barHeight depend on the
        // bitmap, and createQuestionView and createAnswerButtons read those values.
        pollSettings = NavigationConfig.getCellStyle();
        leftColor = Styles.leftBarColor;
        rightColor = Styles.rightBarColor;

        selectedColor = Styles.selectedBarColor;

        // ORing in 0xff000000 forces the alpha byte to opaque. For example, 0x80336699 becomes
        // 0xff336699.
        selectedColorArgb = selectedColor | 0xff000000;

        final int resId = StyleHelper.getPollOrIconId();
        graphBitmap = Resource.getBitmap(resId);

        // For a graph bitmap 200 px tall, barPadding is 32 and barHeight is 168.
        barPadding = (int) ( graphBitmap.getHeight() * 0.16f );
        barHeight = graphBitmap.getHeight() - barPadding;

        super.setupContent( savedInstanceState);

        findViewById(R.id.like_view).setVisibility(View.GONE);

        // Starts with no answer id, so showResults returns early until a vote is loaded or cast.
        userResult = new UserPollResult(sequence.getId(), null);

        if (model.isLoggedIn()) loadUserResult();
        else model.addListener(PollPage.this, Model.Event.LOGIN);

    }

    @Override public void onImageLoaded( String uri, View view, Bitmap loadedImage )
    {
        // Kept until revealResults swaps it into the background view.
        backgroundImage = new BitmapDrawable( Resource.getResources(), loadedImage );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Sets the graph back to its top-centred start, refills the bitmaps and button fills, then
        // asks for a reveal. That reveal runs only once layoutReady is set.
        animating = true;

        ((FrameLayout.LayoutParams) resultGraph.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        resultGraph.resetBitmaps();

        rightAnswerButton.resetFill();
        leftAnswerButton.resetFill();

        scheduleAnimation(0);
    }
}
