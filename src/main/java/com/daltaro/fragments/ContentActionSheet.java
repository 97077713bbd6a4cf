/*
 * Shows a bottom action sheet for the sequence that the hosting ContentPage displays, plus a title
 * area above it. onCreate reads the sequence, its repost count and the follow counts from the
 * page, then asks the page to refresh the sequence; the refresh callback rewrites the count labels
 * in place. onCreateView creates the overlay and calls buildContent, so onCreate must run first.
 * buildContent stacks a header (avatar, name, follower label, follow button), scrolling action
 * rows chosen by the sequence's permission bits, and a cancel button. The row listeners are
 * separate classes that hold this sheet, and they share its fields such as repostCount, the count
 * views and the reposted flag.
 */
package com.daltaro.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.activities.ContentPage;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.Model;
import com.daltaro.model.Sequence;
import com.daltaro.model.User;
import com.daltaro.model.UserFollowCounts;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.util.Side;

import java.util.List;
import java.util.Locale;

public class ContentActionSheet extends SidedDialogFragment {
    /**
     * Set in onCreate from the ContentPage; every builder below reads it, so no view may be built
     * before onCreate.
     */
    Sequence sequence;
    /**
     * Boxed so a missing server count stays null: it is then shown as 0, and markReposted only
     * increments a non-null count.
     */
    Integer repostCount;
    /**
     * Null until buildContent makes the matching rows; the GIF and meme views exist only for the
     * content types and permissions that get those rows.
     */
    TextView memeCountView, gifCountView, repostCountView;
    ImageView followButton;
    /**
     * Created anew in each onCreateView; buildContent adds the sheet and the title area into it.
     */
    protected RelativeLayout rootLayout; /* overlay container */
    private LinearLayout sheetLayout;
    private ImageView avatarView;
    /**
     * May be null, in which case getFollowersLabel yields no label.
     */
    private UserFollowCounts followCounts;

    /**
     * Kept on the fragment instance, so it outlives a rebuilt view; buildContent and markReposted
     * both check it.
     */
    private boolean reposted;
    /**
     * Optional; it is refreshed after each dismissSheet that actually removes the sheet.
     */
    private Refreshable listener;
    /**
     * Set only when the sequence has repost permission; markReposted finds its icon and label
     * through the column ids.
     */
    private ViewGroup repostRow;

    /**
     * Fetched once per instance; createFollowButton picks one by the user's following state.
     */
    Drawable followIcon = Styles.getFollowIcon(), followingIcon = Styles.getFollowingIcon();

    public ContentActionSheet() {
        super(Side.BOTTOM);
    }

    /**
     * Icon plus label with no count. Both views get the same listener, so a tap on either one
     * fires the action. The label has zero width and weight 1, so it takes whatever width the icon
     * leaves.
     */
    private ViewGroup createActionRow(int resId, android.view.View.OnClickListener listener, int textId) {
        ImageView leftImage = createActionImage(resId, listener);
        TextView textView = createActionText(textId, listener);

        LinearLayout actionRow = new LinearLayout(activity);
        textView.setPadding(Styles.textLeftPadding, 0, 0, 0);
        actionRow.setPadding(Styles.horizontalPadding, Styles.verticalPadding, Styles.edgePadding, Styles.verticalPadding);
        actionRow.setGravity(Gravity.FILL);
        actionRow.addView(leftImage, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        actionRow.addView(textView, Tools.linearParam(0, LayoutParams.MATCH_PARENT, 1));
        actionRow.setBackgroundResource(R.drawable.line);
        return actionRow;
    }

    /**
     * Same layout as createActionRow plus a count view at the right edge, which the label's weight
     * 1 pushes there. The count view is not given the listener here.
     */
    private ViewGroup createActionRowWithCount(int resId, OnClickListener listener, int textId, TextView rightView) {
        ImageView leftImage = createActionImage(resId, listener);
        TextView textView = createActionText(textId, listener);
        textView.setPadding(Styles.textLeftPadding, 0, 0, 0);

        // One params object is shared by the icon and the count view: both wrap their width and
        // fill the height.
        LayoutParams countContainerParams = Tools.linearParam(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);

        LinearLayout actionRow = new LinearLayout(activity);
        actionRow.setPadding(Styles.horizontalPadding, Styles.verticalPadding, Styles.edgePadding, Styles.horizontalPadding);
        actionRow.setGravity(Gravity.FILL);
        actionRow.addView(leftImage, countContainerParams);
        actionRow.addView(textView, Tools.linearParam(0, LayoutParams.MATCH_PARENT, 1));
        actionRow.addView(rightView, countContainerParams);
        actionRow.setBackgroundResource(R.drawable.line);
        return actionRow;
    }

    /**
     * White-tinted icon. Every row gives its icon the same left-column id, so markReposted must
     * search inside repostRow and not the whole tree.
     */
    private ImageView createActionImage(int resId, OnClickListener listener) {
        Drawable icon = Resource.getImage(resId);

        ImageView leftImage = tools.newImage(icon, listener);
        leftImage.setId(R.id.content_action_sheet_left_column);
        leftImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        leftImage.setColorFilter(Color.WHITE);
        return leftImage;
    }

    /**
     * A null count shows as 0; for example, a countInt of 12 gives "12". buildContent passes a
     * null listener in every call, so counts are not tappable.
     */
    private TextView createCountText(Integer countInt, OnClickListener listener) {
        String count;
        if (countInt != null) {
            count = Integer.toString(countInt);
        } else {
            count = "0";
        }

        // create the count view
        TextView textView = Styles.createTextView(count, Styles.bodyStyle, Styles.textColor, tools);
        textView.setId(R.id.content_action_sheet_right_column);
        textView.setGravity(Gravity.RIGHT);

        if (listener != null) {
            textView.setOnClickListener(listener);
        }
        return textView;
    }

    /**
     * The middle-column id lets markReposted find this label in the repost row, then recolor and
     * relabel it.
     */
    private TextView createActionText(int textId, OnClickListener listener) {
        TextView textView = tools.newText(textId);
        textView.setId(R.id.content_action_sheet_middle_column);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setOnClickListener(listener);
        textView.setTypeface(Styles.bodyStyle.getTypeface());
        tools.setTextSize(textView, Styles.bodyStyle.getFontSize());
        return textView;
    }

    /**
     * loadAvatar runs first because it creates avatarView, which is added further down. The name
     * sits above the follower label in the middle, with the follow button on the right.
     */
    private ViewGroup createHeader() {
        loadAvatar();

        LinearLayout content = new LinearLayout(activity);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout meta = new LinearLayout(activity);
        meta.setOrientation(LinearLayout.VERTICAL);
        meta.setGravity(Gravity.LEFT);

        TextView nameView = Styles.createTextView(sequence.getUser().getName(), Styles.bodyStyle, Color.WHITE, tools);
        // A single line with an end ellipsis keeps a long name from taking the row over.
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);

        // The text may be null when there are no follow counts or no followers.
        TextView followerView = Styles.createTextView(getFollowersLabel(), Styles.subtitleStyle, Color.WHITE, tools);

        // First line is user/channel title
        LinearLayout.LayoutParams nameViewWrapParams = Tools.linearParam(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        meta.addView(nameView, nameViewWrapParams);

        // Second line is $$.$$ followers
        nameViewWrapParams.setMargins(0, Styles.verticalPadding, 0, 0);
        meta.addView(followerView, nameViewWrapParams);

        LayoutParams thumbParams = new LayoutParams(
                Styles.avatarSize,
                Styles.avatarSize);
        thumbParams.setMargins(Styles.avatarMargin, Styles.horizontalPadding, Styles.avatarMargin, Styles.horizontalPadding);
        // Weight 5 gives the follow column the leftover width, and its right gravity puts the
        // button at the far edge.
        LayoutParams wrapWrapParams = Tools.linearParam(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 5);
        LinearLayout follow = new LinearLayout(activity);
        follow.setOrientation(LinearLayout.HORIZONTAL);
        follow.setGravity(Gravity.RIGHT);

        LayoutParams buttonParams = Tools.linearParam(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(0, Styles.edgePadding,
                Styles.edgePadding,
                Styles.edgePadding);
        follow.addView(createFollowButton(), buttonParams);

        content.addView(avatarView, thumbParams);
        content.addView(meta, Tools.linearParam(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        content.addView(follow, wrapWrapParams);

        return content;
    }

    /**
     * The icon reflects whether the user is already followed, and FollowToggleListener gets this
     * sheet to act on. isLoggedIn is checked first, so getUser is only consulted for a logged-in
     * session. When that user owns the content, the button is GONE and takes no space.
     */
    private ImageView createFollowButton() {
        User user = sequence.getUser();

        followButton = tools.newImage();
        followButton.setOnClickListener(new FollowToggleListener(this));
        followButton.setImageDrawable(user.isFollowing() ? followingIcon : followIcon);
        if (Model.getInstance().isLoggedIn() && Model.getInstance().getUser().equals(sequence.getUser())) {
            followButton.setVisibility(View.GONE);
        }
        return followButton;
    }


    private void loadAvatar() {
        // A sequence with no user gets an empty URL instead of a call to getProfileImageUrl.
        String userImage = sequence.getUser() != null ? VictoriousHelper.getProfileImageUrl(sequence.getUser()) : "";
        avatarView = tools.newImage();
        avatarView.setBackground(Styles.getAvatarBackground());
        avatarView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        avatarView.setPadding(Styles.avatarPadding,
                Styles.avatarPadding,
                Styles.avatarPadding,
                Styles.avatarPadding);

        // Opens the content user's profile, then dismisses through dismissSheet, so the listener
        // is refreshed as well.
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VictoriousHelper.showUserFragment(getFragmentManager(), sequence.getUser());
                dismissSheet();
            }
        });
        // The image is requested at the avatar's display size.
        Styles.loadImage(avatarView, userImage, Styles.avatarSize);
    }

    /**
     * Switches the repost row to its done state: clears the click handlers so a second repost
     * cannot start, bumps the count by one unless the server's count already holds the repost,
     * and swaps icon and label. The flag makes repeat calls no-ops, so the count is raised once.
     */
    final void markReposted() {
        if (!reposted) {
            reposted = true;
            // Both handlers live on the row's own views, which are found through the shared column
            // ids.
            repostRow.findViewById(R.id.content_action_sheet_left_column).setOnClickListener(null);
            repostRow.findViewById(R.id.content_action_sheet_middle_column).setOnClickListener(null);

            // Example: with a server count of 7, a fresh repost shows 8; if hasReposted is already
            // true, the 7 includes it and stays 7.
            if (repostCount != null && !sequence.hasReposted()) {
                repostCount++;
            }

            repostCountView.setText(repostCount != null ? repostCount.toString() : "0");
            ((ImageView) repostRow.findViewById(R.id.content_action_sheet_left_column)).setImageResource(R.drawable.repost_check);
            TextView repostTextView = (TextView) repostRow.findViewById(R.id.content_action_sheet_middle_column);
            repostTextView.setTextColor(Styles.repostedColor);
            repostTextView.setText(R.string.reposted);
        }
    }

    /**
     * Returns null unless the follower count is positive. A positive count is formatted by
     * formatCount, placed in the x_followers plural and upper-cased in the default locale.
     */
    private String getFollowersLabel() {
        final Integer longCount = followCounts != null ? followCounts.followersCount() : null;
        return longCount != null && longCount > 0 ?
                Resource.getQuantityString(R.plurals.x_followers, longCount,
                        VictoriousHelper.formatCount(longCount)).toUpperCase(Locale.getDefault()) : null;
    }

    /**
     * Fills rootLayout, so it needs rootLayout to exist and onCreate to have set sequence and
     * repostCount. The row order is GIF or meme, repost, share, then delete or flag.
     */
    protected void buildContent() {
        // Title of the content
        TextView nameView = Styles.createTextView(sequence.getName(), Styles.titleStyle, Color.WHITE, tools);
        nameView.setGravity(Gravity.CENTER);
        ScrollView nameViewWrapper = new ScrollView(activity);
        nameViewWrapper.addView(nameView);
        nameViewWrapper.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nameViewWrapper.setPadding(Styles.edgePadding, Styles.scrollVerticalPadding, Styles.edgePadding, Styles.scrollVerticalPadding);
        nameViewWrapper.setVerticalScrollBarEnabled(true);
        nameViewWrapper.bringToFront();
        // The title calls dismiss() and not dismissSheet, so tapping it does not refresh the
        // listener.
        Styles.attachListener(activity, nameView, new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // Fills the space above the sheet and centers the title in it.
        RelativeLayout rightLayout = new RelativeLayout(activity);

        RelativeLayout.LayoutParams nameViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        nameViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView cancelButton = Styles.createTextView(R.string.cancel, Styles.buttonFont, Color.WHITE, tools);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setPadding(0, Styles.verticalPadding, 0, Styles.verticalPadding);
        // Cancel goes through dismissSheet so that the listener gets its refresh.
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                dismissSheet();
            }
        });

        LayoutParams cancelButtonParams = Tools.linearParam(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        cancelButtonParams.setMargins(Styles.horizontalPadding, 0, Styles.horizontalPadding, 0);

        sheetLayout = new LinearLayout(activity);
        sheetLayout.setOrientation(LinearLayout.VERTICAL);

        LayoutParams wrapBothParams = Tools.linearParam(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        // A white line of dividerHeight that heads the list of rows.
        ImageView divider = tools.newImage();
        divider.setBackgroundColor(Color.WHITE);

        LinearLayout wrapper = new LinearLayout(activity);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.addView(divider, LayoutParams.MATCH_PARENT, Styles.dividerHeight);

        // Permissions is a bit mask, and each action needs all bits of its flag to be set.
        if ((sequence.getPermissions() & Sequence.PERMISSION_REMIX) == Sequence.PERMISSION_REMIX) {
            // Video gets a GIF row; image, meme and quote get a meme row. Any other type gets no
            // remix row, even with the permission.
            if (sequence.getCategoryType() == Sequence.Type.VIDEO) {
                gifCountView = createCountText(sequence.getSequenceCounts().getGifs(), null);
                wrapper.addView(createActionRowWithCount(R.drawable.action_sheet_gif, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Casts the host to ContentPage to pass its current media view; this GIF
                        // row passes true and the meme row below passes false.
                        VictoriousHelper.remixSequence(activity, sequence, ((ContentPage) activity).getMediaView(), true);
                        dismissSheet();
                    }
                }, R.string.create_gif, gifCountView), wrapBothParams);
            }
            if (sequence.getCategoryType() == Sequence.Type.IMAGE || sequence.getCategoryType() == Sequence.Type.MEME || sequence.getCategoryType() == Sequence.Type.QUOTE) {
                memeCountView = createCountText(sequence.getSequenceCounts().getMemes(), null);
                wrapper.addView(createActionRowWithCount(R.drawable.action_sheet_meme, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VictoriousHelper.remixSequence(activity, sequence, ((ContentPage) activity).getMediaView(), false);
                        dismissSheet();
                    }
                }, R.string.meme, memeCountView), wrapBothParams);
            }

        }
        if ((sequence.getPermissions() & Sequence.PERMISSION_REPOSTS) == Sequence.PERMISSION_REPOSTS) {
            // The count view is made before the branch, so both variants of the row show the same
            // view.
            repostCountView = createCountText(repostCount, null);

            // The local flag covers a repost done earlier in this sheet's life when the view is
            // rebuilt; a repost the server already knows of is not counted again.
            if (sequence.hasReposted() || reposted) {
                // With the reposted flag already set, markReposted returns at once, so the row
                // rests on this check icon, this label and the count already held in repostCount.
                repostRow = createActionRowWithCount(R.drawable.repost_check, null, R.string.reposted, repostCountView);
                markReposted();
            } else {
                // Only a repost that has not happened yet gets a click handler.
                repostRow = createActionRowWithCount(R.drawable.action_sheet_repost, new ReloadClickListener(this), R.string.repost, repostCountView);
            }
            wrapper.addView(repostRow, wrapBothParams);
        }
        // Share is added whatever the permissions are.
        wrapper.addView(createActionRow(R.drawable.action_sheet_share, new ActionClickListener(this), R.string.share), wrapBothParams);
        // Delete takes the place of flag when the delete bit is set, so exactly one of the two
        // appears.
        if ((sequence.getPermissions() & Sequence.PERMISSION_DELETE) == Sequence.PERMISSION_DELETE) {
            wrapper.addView(createActionRow(R.drawable.action_sheet_trash, new DeleteClickListener(this), R.string.delete));
        } else {
            wrapper.addView(createActionRow(R.drawable.action_sheet_flag, new FlagSequenceCallback(this), R.string.flag));
        }


        // The rows scroll inside the sheet; zero height and weight 1 make the scroll view fill the
        // space between the header and the cancel button.
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.addView(wrapper);

        LayoutParams scrollParams = Tools.linearParam(LayoutParams.MATCH_PARENT, 0, 1.0f);
        scrollParams.setMargins(Styles.edgePadding, 0, Styles.edgePadding, 0);

        sheetLayout.addView(createHeader());
        sheetLayout.addView(scrollView, scrollParams);
        sheetLayout.addView(cancelButton, cancelButtonParams);

        // The sheet is 45% of tools.height() and pinned to the bottom; for example, a height of
        // 1920 gives 864.
        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (tools.height() * 0.45f));
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(sheetLayout, bottomLayoutParams);

        sheetLayout.setId(R.id.video_preview); // referenced by the ABOVE rule below
        sheetLayout.setBackgroundColor(Styles.sheetBackgroundColor);
        rightLayout.addView(nameViewWrapper, nameViewParams);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // This rule needs the id set just above; it makes the title area fill the space between
        // the top padding and the sheet.
        rightParams.addRule(RelativeLayout.ABOVE, sheetLayout.getId());
        rootLayout.setPadding(0, Styles.rootTopPadding, 0, 0);
        rootLayout.addView(rightLayout, rightParams);

    }

    public void setListener(Refreshable listener) {
        this.listener = listener;
    }

    /**
     * The listener's refresh runs only after the remove transaction is committed, and while the
     * activity is finishing neither step runs.
     */
    public void dismissSheet() {
        // remove the sheet unless the activity is already finishing
        if (!getActivity().isFinishing()) {
            getFragmentManager().beginTransaction().remove(this).commit();
            if (listener != null) {
                listener.refresh();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.FullDialogFragment);
        // The cast means the host activity must be a ContentPage.
        ContentPage contentPage = (ContentPage) getActivity();
        sequence = contentPage.getSequence();
        repostCount = sequence.getSequenceCounts().getReposts();
        followCounts = contentPage.getFollowCounts();
        // The page fetches the sequence again, and the callback updates only views that already
        // exist.
        contentPage.refreshSequence(new ApiCallback<List<Sequence>>() {
            @Override
            public void onSuccess(List<Sequence> changedArray) {
                // The update runs only when both views exist, that is, for video content with both
                // the remix and repost permissions.
                if (repostCountView != null && gifCountView != null) {
                    // Only a result holding exactly one sequence is applied; any other size is
                    // ignored.
                    if (changedArray.size() == 1) {
                        Sequence changedSequence = changedArray.get(0);
                        Integer memeCount = changedSequence.getSequenceCounts().getMemes();
                        Integer gifCount = changedSequence.getSequenceCounts().getGifs();

                        gifCountView.setText(gifCount != null ? gifCount.toString() : "0");
                        if (memeCountView != null) {
                            memeCountView.setText(memeCount != null ? memeCount.toString() : "0");
                        }

                        // Takes the server's repost count, so a later markReposted counts up from
                        // it.
                        repostCount = changedSequence.getSequenceCounts().getReposts();
                        repostCountView.setText(repostCount != null ? repostCount.toString() : "0");
                    }
                }
            }

            // A failed refresh leaves the counts that onCreate read.
            @Override
            public void onFailure(ServiceException error) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // create overlay layer
        rootLayout = new RelativeLayout(activity);
        rootLayout.setBackgroundColor(Styles.rootBackgroundColor);

        FrameLayout layout = (FrameLayout) super.onCreateView(inflater, container, savedInstanceState);
        if (layout == null) {
            // Falls back to a new frame when the base class returns no view.
            layout = tools.newFrame();
        }

        // Must come after rootLayout is created, since buildContent adds into it.
        buildContent();

        layout.addView(rootLayout);

        return layout;
    }

}
