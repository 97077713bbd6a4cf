/*
 * Wraps an inner SequenceRenderer and adds a header with the attributed user's name, avatar,
 * release date and an optional repost or remix byline, plus like and comment counts kept current
 * from model events. initialize runs preview creation (a no-op here), inner initialization, bind
 * and onPrepare, then onAutoplay binds media (skipped for text sequences), the header, counts and
 * subclass extras. While the view is attached to a window, three listeners are registered with the
 * shared Model; each updates the sequence's counts and calls back into refreshCounts and
 * refreshActions. setSequence, refresh, onRecycled, canAutoplay and updatePreview are forwarded to
 * the inner renderer.
 */
package com.daltaro.placeholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.model.Model;
import com.daltaro.model.Sequence;
import com.daltaro.model.User;
import com.daltaro.view.SequenceRenderer;
import com.evlalio.android.Resource;
import com.evlalio.util.Utils;

/**
 * Base class for sequence renderers that wrap an inner renderer.
 *
 */
public abstract class AbstractSequenceView extends SequenceRenderer {

	/**
	 * Created once per view so the same instances added in onAttachedToWindow can be removed in
	 * onDetachedFromWindow.
	 */
	private LikedListener likedListener = new LikedListener(this);
	private UnlikedListener unlikedListener = new UnlikedListener(this);
	private CommentedListener commentedListener = new CommentedListener(this);

	protected SequenceRenderer innerView;
    protected View likeButton;
	protected TextView commentCountText, likeCountText, titleView, releasedAtView, bylineView;
	protected ImageView headerImageView;
	protected View memeButton, gifButton, commentButton;

	/**
	 * True only when the event is the expected one and its payload equals this view's sequence id,
	 * so each listener ignores events for other sequences.
	 */
	boolean matchesEvent(Model.Event e, Model.Event method, Object id) {
		return e == method && sequence.getId().equals(id);
	}

	public AbstractSequenceView(Context context, Sequence sequence, SequenceRenderer innerView) {
		super(context, sequence, true, false);
		this.innerView = innerView;
		// Links the wrapped renderer back to this wrapper.
		innerView.setMasterView(this);
	}

	/**
	 * The header views must exist before this runs. With no header user the title is an empty
	 * string and the avatar URL is null.
	 */
	private void bindHeader() {
		User user     = getUserForHeaderAttribution();
		String userId = user != null ? user.getName() : "";
		String avatar = user != null ? VictoriousHelper.getProfileImageUrl(user) : null;

		titleView.setText(userId);

		Styles.loadImage(headerImageView, avatar, Styles.avatarSize);

		releasedAtView.setText(VictoriousHelper.formatDate(sequence.getReleasedAt()));

		CharSequence byline = getBylineText();

		// A null or empty byline hides the view entirely instead of leaving a blank line.
		bylineView.setVisibility( Utils.isEmpty(byline) ? View.GONE : View.VISIBLE );
		bylineView.setText(byline);
	}

	/**
	 * Text is produced only when a parent user exists. For a repost with 3 reposts the plural
	 * pattern gets the name and 3, while 0 or 1 reposts use the singular pattern. For a remix the
	 * remix pattern is used, and any other case returns null.
	 */
	private CharSequence getBylineText() {
		CharSequence byline = null;

		if (sequence.getParentUser() != null) {
			if (sequence.isRepost()) {
				int reposts = sequence.getSequenceCounts().getReposts();
				if (reposts > 1) {
					byline = formatBylineText(R.plurals.reposted_by_x_and_x_others, reposts);
				} else {
					byline = formatBylineText(R.string.reposted_by_x, null);
				}
			} else if (sequence.isRemix()) {
				byline = formatBylineText(R.string.remix_from_x, null);
			}
		}

		return byline;
	}

	/**
	 * A remix credits its own user. Otherwise the parent user is credited when present (for
	 * example, the original poster of a repost), falling back to the sequence's user.
	 */
	private User getUserForHeaderAttribution() {

		return sequence.isRemix() ? sequence.getUser() :
				sequence.getParentUser() != null ? sequence.getParentUser() :
						sequence.getUser();
	}

	/**
	 * A null value selects a plain string with the name as its only argument. A number selects the
	 * plural form by that value and passes both the name and the value. The byline user must be
	 * non-null.
	 */
	protected CharSequence formatBylineText(int pattern, Integer value) {
		//if a value is passed in, then this is a plural pattern
		//null indicates singular only
		return value == null
			? Resource.getString(pattern, new Object[] { getUserForBylineAttribution().getName() })
			: Resource.getQuantityString(pattern, value, new Object[] { getUserForBylineAttribution().getName(), value });
	}

	/**
	 * This is the reverse of header attribution, so the header and the byline name different
	 * people for remixes and reposts.
	 */
	protected User getUserForBylineAttribution() {
		return sequence.isRemix() ? sequence.getParentUser() : sequence.getUser();
	}

	@Override
	protected void onAutoplay() {
		// Text sequences have no media to bind.
		if (sequence.getCategoryType() != Sequence.Type.TEXT) {
			bindMedia();
		}

		bindHeader();
		refreshCounts();
		onBindExtras();
	}

	@Override
	protected void createPreviewView() {
		// Intentionally a no-op: the standard preview handling is not used here.
	}

	/**
	 * Must run before bindHeader, which loads the avatar into this view. Tapping the image opens
	 * the user's profile.
	 */
	protected void createHeaderImage() {
		headerImageView = tools.newImage();
		headerImageView.setOnClickListener(new UserHeaderClickListener(this));
	}

	protected abstract void bindMedia();
	protected abstract void refreshCounts();
	protected abstract void refreshActions();

	@Override
	public void initialize(Context context) {
		// The steps run in a fixed order and end with onAutoplay, which reads the header and count
		// views.
		createPreviewView();
		innerView.initialize(context);
		bind();
		onPrepare(context);
		onAutoplay();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered only while attached; the detach step removes the same listeners so the shared
		// model stops calling into a detached view.
		Model.getInstance().addListener(likedListener, Model.Event.SEQUENCE_LIKED);
		Model.getInstance().addListener(unlikedListener, Model.Event.SEQUENCE_UNLIKED);
		Model.getInstance().addListener(commentedListener, Model.Event.SEQUENCE_COMMENTED);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Model.getInstance().removeListener(likedListener, Model.Event.SEQUENCE_LIKED);
		Model.getInstance().removeListener(unlikedListener, Model.Event.SEQUENCE_UNLIKED);
		Model.getInstance().removeListener(commentedListener, Model.Event.SEQUENCE_COMMENTED);
	}

	@Override
	public void onRecycled() {
		innerView.onRecycled();
	}

	@Override
	public boolean canAutoplay() {
		return innerView.canAutoplay();
	}

	@Override
	public void setSequence(Sequence sequence) {
		// The inner renderer receives the new sequence before this view's own update runs.
		innerView.setSequence(sequence);
		super.setSequence(sequence);
	}

	@Override
	public void refresh() {
		innerView.refresh();
		super.refresh();
	}

	@Override
	public void updatePreview() {
		innerView.updatePreview();
	}

	protected void onBindExtras() {}
}
