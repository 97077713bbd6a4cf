package com.daltaro.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.machinima.R;
import com.daltaro.ScreenType;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.adapter.PaginationListener;
import com.daltaro.adapter.CommentAdapter;
import com.daltaro.callback.ActionException;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ImageLoadListener;
import com.daltaro.callback.ServiceException;
import com.daltaro.fragments.ContentActionSheet;
import com.daltaro.fragments.Refreshable;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Comment;
import com.daltaro.model.EndCard;
import com.daltaro.model.MediaType;
import com.daltaro.model.Model.Event;
import com.daltaro.model.PushNotification;
import com.daltaro.model.Sequence;
import com.daltaro.model.Sequence.Type;
import com.daltaro.model.User;
import com.daltaro.model.UserFollowCounts;
import com.daltaro.model.UserMention;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingRequest.Origin;
import com.daltaro.net.UserInfoSearchRequest;
import com.daltaro.thirdparty.SlidingTray.SlidingTray;
import com.daltaro.view.BallisticsView;
import com.daltaro.view.SequenceRenderer;
import com.daltaro.view.UrlListCallback;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a single sequence with its media and ballistics, a sliding tray with its comments and an input for posting
 * new comments (optionally with an attached image, video or gif).
 * @see BaseActivity
 */
public class ContentPage extends BaseActivity {

  /**
   * Action sheet used for the content's overflow actions.
   */
  private ContentActionSheet actionSheet;

  /**
   * Layout for container for adding media to a comment
   */
  protected LinearLayout creationBar;

  /**
   * Image button for adding an image to a comment
   */
  private ImageButton commentImageButton;

  /**
   * Image button for adding a video to a comment
   */
  private ImageButton commentVideoButton;

  /**
   * Image button for adding a gif to a comment
   */
  private ImageButton commentGifButton;

  /**
   * Preview window for media to be uploaded with comment
   */
  private ImageView mediaPreview;

  /**
   * Media file attached to the comment (can be null).
   */
  private File mediaFile;

  /**
   * Mime type for the comment media file
   */
  private String mediaMimeType;

  /**
   * Current sequence (content fragment or sequence piece) that might be rendered at the background, when it becomes available.
   */
  protected Sequence sequence;

  /**
   * Id of the sequence to request on refresh instead of the current one (can be null).
   */
  protected String autoPlaySequenceId;

  /**
   * Follow counts of the sequence's creator.
   */
  UserFollowCounts followCounts = new UserFollowCounts();

  /**
   * Renderer for the content media
   */
  private SequenceRenderer mediaView;

  /**
   * Current EndCard associated with the sequence (it can be null if none is available).
   */
  protected EndCard endCard;

  /**
   * Reference to the comment input field that will receive the comment when the comment is made.
   */
  protected EditText commentField;

  CommentEditField pageHelper;

  /**
   * Text view representing the content section label "comment count X COMMENTS".
   */
  private TextView commentCountLabel;

  /**
   * Tracks a list of comment mentions that are being send with this post
   */
  private Set<UserMention> userMentions = new HashSet<UserMention>();

  /**
   * Tools object that helps with the display properties of the different sizes and font sizes
   * @see Tools
   */
  protected Tools tools;

  /**
   * Sliding drawer used for comments.
   */
  protected SlidingTray commentTray;

  /**
   * Reference to the content view, where the comments tray is hooked (can be null).
   */
  View contentView;

  /**
   * Drawable background for the content, rendered in a view at the very back, reference to the image (that might be null) is kept here.
   */
  protected BitmapDrawable backgroundDrawable;

  /**
   * Flag for an active mention search; cleared when a suggested user is picked.
   */
  boolean mentionSearchActive;

  /**
   * Popup view and adapters used for displaying mention search results
   */
  ListPopupWindow mentionPopup;
  UserListAdapter mentionListAdapter;

  private String mentionQuery;

  /**
   * List of comments that are loaded for this content.
   */
  CommentAdapter commentAdapter;

  /**
   * Cached, total number of comments for this content.
   */
  int commentCount;

  /**
   * Button to send the comment.
   */
  Button sendButton;

  /**
   * Layout running the like icon
   */
  private ImageView likeIcon;

  /**
   * Text view used to display the likes count.
   */
  private TextView likesCountLabel;

  /**
   * When set, the next comment refresh is skipped and the flag is cleared.
   */
  boolean skipNextCommentLoad;

  /**
   * Realigns the comment tray whenever the content layout changes.
   */
  protected ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      updateTrayOffset();
    }
  };

  /**
   * Realigns the comment tray so that it sits between the ballistics and the comment shelf.
   */
  protected void updateTrayOffset() {
    View ballisticMain = findViewById(R.id.ballistics);
    View commentShelf = findViewById(R.id.activity_content_page_comment_shelf);
    // Negated so the tray's bottom offset is the gap between the ballistics bottom and the shelf
    // top, less the handle size. Example: shelf top 900, ballistics bottom 600, handle 50 gives an
    // offset of -250.
    commentTray.setBottomOffset(-(commentShelf.getTop() - ballisticMain.getBottom() - commentTray.getHandleSize()));
  }

  /**
   * Simple call for a comment sending.
   * @param v
   * @see #sendComment()
   */
  public void sendComment(View v) {
    sendComment();
  }

  /**
   * Limits the comment input field to 255 characters.
   */
  private static final InputFilter[] commentLengthFilters = {new InputFilter.LengthFilter(255)};

  /**
   * Sets up the text edit view for the comment.
   * @see #commentField
   */
  private void initCommentField() {
    commentField = (EditText) findViewById(R.id.comment);
    commentField.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        return onCommentTouch(motionEvent);
      }
    });

    commentField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean retValue = false;

        if (actionId == EditorInfo.IME_ACTION_SEND) { // when the keyboard "send" button is pressed
          retValue = true;
          sendComment();
        }

        return retValue;
      }
    });

    commentField.addTextChangedListener(new ZeroWidthSpanWatcher(this, commentField));

    //Auto Completion for mention comments
    setupMentionPopup(commentField);
  }

  public void openContentActionSheet(View v) {
    openContentActionSheet(v, null);
  }

  public void openContentActionSheet(View v, Refreshable refreshableView) {
    // The sheet is created once and reused; a tap while it is already showing is ignored, so it is
    // never added twice.
    if (actionSheet == null) {
      actionSheet = new ContentActionSheet();
    } else if (actionSheet.isAdded()) {
      return;
    }

    if (refreshableView != null) {
      actionSheet.setListener(refreshableView);
    }

    // The previous listener is kept when no refreshable view is given.
    actionSheet.show(getFragmentManager(), VictoriousHelper.contentActionSheetClassName);
  }

  /**
   * Listener that passes the loaded preview image on to be shown as the background.
   * @see #onImageLoaded(String, View, Bitmap)
   */
  protected com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadingListener = new ImageLoadListener() {
    @Override
    public void onBitmapLoaded(String imageUri, View view, Bitmap loadedImage) {
      onImageLoaded(imageUri, view, loadedImage);
    }
  };

  /**
   * Method called by the imageLoadingListener property when the image has been loaded, therefore it can be added to
   * the content layout as the background. It overrides the previous background depending on the fragment selected.
   * @param imageUri Uri of the background image loaded.
   * @param view View that the image has been loaded on (it is assumed to be a view with valid dimensions)
   * @param loadedImage Reference to the image loaded (as a Bitmap)
   */
  protected void onImageLoaded(String imageUri, View view, Bitmap loadedImage) {
    backgroundDrawable = new BitmapDrawable(Resource.getResources(), loadedImage);

    ((ImageView) findViewById(R.id.content_bg)).setImageDrawable(backgroundDrawable);
  }

  /**
   * Callback for a like request: marks the sequence as liked and updates the like state.
   * @see ApiCallback
   */
  ApiCallback<Object> likeCallback = new ApiCallback<Object>() {
    @Override
    public void onSuccess(Object retValue) {
      // The local like state changes only on success, so a failed request leaves the icon as it
      // was.
      sequence.liked();
      updateLikeState();

      model.notifySequenceChanged(Event.SEQUENCE_LIKED, sequence.getId());
    }

    @Override
    public void onFailure(ServiceException exception) {
      VictoriousHelper.logRequestError(exception);
    }
  };

  /**
   * Callback for an unlike request: marks the sequence as not liked and updates the like state.
   * @see ApiCallback
   */
  ApiCallback<Object> unlikeCallback = new ApiCallback<Object>() {
    @Override
    public void onSuccess(Object retValue) {
      sequence.unliked();
      updateLikeState();

      model.notifySequenceChanged(Event.SEQUENCE_UNLIKED, sequence.getId());
    }

    @Override
    public void onFailure(ServiceException exception) {
      VictoriousHelper.logRequestError(exception);
    }
  };

  /**
   * Click listener callback used for detecting when the like has been clicked.
   */
  private View.OnClickListener likeClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // A second tap on a liked sequence sends an unlike; the icon and count change only after the
      // request succeeds.
      if (sequence.isLiked()) { //Second click on like
        Requests.unlikeSequence(unlikeCallback, getSequence().getId());
      } else {
        Requests.likeSequence(likeCallback, getSequence().getId());
      }
    }
  };

  @Override
  protected void setupContent(Bundle savedInstanceState) {
    setContentView(R.layout.activity_content_page);

    tools = new Tools(this);

    sequence = (Sequence) getIntent().getSerializableExtra("sequence");
    // The intent extra takes priority; the saved state is only used when the intent carries no
    // sequence.
    if (sequence == null && savedInstanceState != null && savedInstanceState.getSerializable("sequence") != null) {
      sequence = (Sequence) savedInstanceState.getSerializable("sequence");
    }

    // Without a sequence the page cannot render, so the activity closes before any view is set up.
    if (sequence == null) {
      DebugLog.error("Victorious:ContentPage", "Null current sequence.");
      finish();

    } else {
      if (savedInstanceState != null && savedInstanceState.getString("autoPlaySeqId") != null) {
        autoPlaySequenceId = savedInstanceState.getString("autoPlaySeqId");
      }

      commentImageButton = (ImageButton) findViewById(R.id.activity_content_page_comment_image);
      commentImageButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          openImageWorkspace();
        }
      });

      commentVideoButton = (ImageButton) findViewById(R.id.activity_content_page_comment_video);
      commentVideoButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          openVideoWorkspace();
        }
      });

      commentGifButton = (ImageButton) findViewById(R.id.activity_content_page_comment_gif);
      commentGifButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          openGifWorkspace();
        }
      });

      mediaPreview = (ImageView) findViewById(R.id.activity_content_page_media_square);
      mediaPreview.setVisibility(View.GONE);

      mediaPreview.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          clearMediaPreview();
        }
      });

      creationBar = (LinearLayout)findViewById(R.id.activity_content_page_creation_bar);

      loadFollowCounts();

      findViewById(R.id.content_close_button).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });

      commentField = (EditText) findViewById(R.id.comment);
      commentField.setTypeface(Styles.commentFont.getTypeface());
      commentField.setMaxLines(10);
      // Applies the 255-character limit from commentLengthFilters.
      commentField.setFilters(commentLengthFilters);

      pageHelper = new CommentEditField(this);

      tools.setTextSize(commentField, Styles.commentFont.getFontSize());

      sendButton = (Button) findViewById(R.id.send_button);
      sendButton.setTypeface(Styles.buttonFont.getTypeface());
      tools.setTextSize(sendButton, Styles.buttonFont.getFontSize());
      sendButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
      sendButton.setEnabled(true);

      likeIcon = (ImageView) findViewById(R.id.like_icon);

      likeIcon.setOnClickListener(likeClickListener);
      likesCountLabel = (TextView) findViewById(R.id.likes_count);

      updateLikeState();

      setupBallistics();
      initCommentField();
      sendViewTrackingPing();

      // The refresh is asynchronous; any new comment count it returns is applied later in its
      // callback.
      refreshSequence(null);


      // Cleared so the first comment refresh of the page is not skipped.
      skipNextCommentLoad = false;

      // Track ViewDidStart for all non-video piece
      if (sequence.getCategoryType() != Type.VIDEO) {
        trackViewStart();
      }
    }
  }

  /**
   * Initialize the comment tray in a delayed fashion; just when the ballistic container has created its view, we can
   * initialize this, in order to remove it (if there are no comments available).
   * @param rootView the root view of this layout (the view where there is going to be added the slider).
   */
  protected void setupCommentTray(View rootView) {
    commentTray = (SlidingTray) findViewById(R.id.content_comment_slidingdrawer);
    contentView = rootView;

    ViewTreeObserver vto = findViewById(R.id.content_layout).getViewTreeObserver();
    if (vto.isAlive()) {
      vto.addOnGlobalLayoutListener(layoutListener);
    }

    // Zero may mean the count was never read, so the sequence metadata is checked again; after
    // that, any count of 0 or less hides the tray.
    if (commentCount == 0) {
      commentCount = getCommentCount();
    }
    if (commentCount <= 0) {
      commentTray.setVisibility(View.GONE);
    } else {
      commentTray.setVisibility(View.VISIBLE);

      if (shouldOpenComments() || hasCommentDeepLink()) {
        commentTray.open();

        // Should show keyboard for adding comment
        if (shouldAddComment()) {
          // Places the cursor at the start of the field before the keyboard is shown.
          commentField.setSelection(0);
          VictoriousHelper.showKeyboard(this.getApplicationContext(), commentField);
        }
      }

      commentCountLabel = Styles.createTextView("", Styles.commentFont, Color.BLACK, tools);
      commentCountLabel.setPadding(0, 0, 0, Styles.labelPadding);
      updateCommentCountLabel();
      commentCountLabel.setGravity(Gravity.CENTER);

      ListView listView = new ListView(this);
      listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      listView.setVerticalScrollBarEnabled(false);
      listView.setHorizontalScrollBarEnabled(false);
      listView.setLongClickable(true);

      commentAdapter = new CommentAdapter(this, listView);
      commentAdapter.setPaginationListener(new PaginationListener() {

        @Override
        public void onRefresh() {
          // Consumes the flag once, so the next refresh after it is set skips the page-1 reload.
          if (skipNextCommentLoad) {
            skipNextCommentLoad = false;
          } else {
            Requests.getCommentBySequence(commentAdapter, sequence.getId(), 1);
          }

        }

        @Override
        public void onPageSelected(int page) {
          Requests.getCommentBySequence(commentAdapter, sequence.getId(), page);
        }
      });
      // Loads the first page right away, unless skipNextCommentLoad is set.
      commentAdapter.onRefresh();

      listView.setAdapter(commentAdapter);
      listView.setOnItemLongClickListener(new CommentLongClickListener(this));

      LinearLayout content = (LinearLayout) commentTray.findViewById(R.id.content);
      content.addView(commentCountLabel);
      content.addView(listView);

      commentTray.bringToFront();
      // Brought to the front after the tray so the fragment container stays above it.
      findViewById(R.id.fragment_container).bringToFront();;
    }
  }

  /**
   * Prompts a login dialog if the user is not logged in; otherwise opens the workspace for editing an image to
   * attach to the comment.
   */
  protected void openImageWorkspace() {
    if (!model.isLoggedIn()) {
      VictoriousHelper.showLoginDialogWithTracking(getFragmentManager(), R.string.msg_register_comment, Origin.COMMENT);

    } else {
        WorkspaceActivity.launchForResult(this, null, null, ScreenType.WORKSPACE.requestCode, MediaCreationMode.IMAGE_EDIT);
    }
  }

  protected void openVideoWorkspace() {
    if (!model.isLoggedIn()) {
      VictoriousHelper.showLoginDialogWithTracking(getFragmentManager(), R.string.msg_register_comment, Origin.COMMENT);
    } else {
      WorkspaceActivity.launchForResult(this, null, null, ScreenType.WORKSPACE.requestCode, MediaCreationMode.VIDEO_EDIT);
    }
  }

  protected void openGifWorkspace() {
    if (!model.isLoggedIn()) {
      VictoriousHelper.showLoginDialogWithTracking(getFragmentManager(), R.string.msg_register_comment, Origin.COMMENT);
    } else {
      WorkspaceActivity.launchForResult(this, null, null, ScreenType.WORKSPACE.requestCode, MediaCreationMode.GIF_EDIT);
    }
  }

  protected void clearMediaPreview() {
    // Clear media file and set external image
    mediaFile = null;
    mediaPreview.setVisibility(View.GONE);
    mediaPreview.setImageDrawable(null);
  }

  /**
   * Auxiliary method used for being called by child classes that might need to send a message to the analytics system
   * that the video has just started to be seen.
   */
  protected void trackViewStart() {
    AnalyticsTracker.logEvent(AnalyticsEvent.ViewDidStart);
  }

  /**
   * Returns the renderer of the current sequence's media.
   * @return a SequenceRenderer reference that represents the full view renderer for the current sequence.
   */
  public SequenceRenderer getMediaView() {
    return mediaView;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Only a successful workspace result attaches media; all results still go on to resultHandler
    // below.
    if (requestCode == ScreenType.WORKSPACE.requestCode && resultCode == RESULT_OK) {
      mediaFile = VictoriousHelper.getFileFromIntent(intent);
      mediaMimeType = intent.getExtras().getString("mimeType");
      mediaPreview.setVisibility(View.VISIBLE);
      Styles.loadThumbnail(mediaPreview, mediaFile);
    }

    resultHandler.handleActivityResult(this, requestCode, resultCode, intent);
  }

  @Override
  public void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);

    String str = state.getString("file");
    if (str != null) {
      mediaFile = new File(str);
    }

    // Replaces whatever sequence setupContent loaded with the saved one.
    sequence = (Sequence) state.getSerializable("sequence");
  }

  @Override
  public void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);

    // The path is saved only when the file still exists, so a deleted file is not restored.
    if (mediaFile != null && mediaFile.exists()) {
      state.putString("file", mediaFile.getAbsolutePath());
    }

    state.putSerializable("sequence", sequence);
  }

  /**
   * Simple getter for the instance sequence.
   * @return a reference to the current activity sequence.
   */
  public Sequence getSequence() {
    return sequence;
  }

  /**
   * Simple getter for the instance follow counts.
   * @return a reference to the follow counts of the sequence's creator.
   */
  public UserFollowCounts getFollowCounts() {
    return followCounts;
  }

  /**
   * Auxiliary method used for setting up the sequence information.
   */
  protected void setupBallistics() {
    // The comment tray is set up first, before the media renderer is created.
    setupCommentTray(findViewById(R.id.ballistics));

    try {
      mediaView = SequenceRenderer.create(this, sequence, false, false);
      ((FrameLayout) findViewById(R.id.media_container)).addView(mediaView);
    } catch (ActionException e) {
      // The activity closes if no renderer can be made for the sequence.
      finish();
    }

    BallisticsView ballisticsMain = (BallisticsView) findViewById(R.id.ballistics);
    ballisticsMain.setSequence(sequence);
    ballisticsMain.setBallisticsInvocationListener(new UrlListCallback() {
      @Override
      public void onUrls(List<String> urls) {
        Requests.sendBallisticTrackingPingForImage(urls, sequence.getId(), 1);
      }
    });
  }

  /**
   * Sends the view-start tracking ping together with the sequence's stream ID.
   */
  private void sendViewTrackingPing() {
    String streamId = getSequence().getStreamId();
    Requests.sendTrackingPingWithStreamId(sequence.getTracking().getViewStart(), streamId);
  }

  /**
   * Simple method used to get the number of comments that the current content has based on its content metadata.
   * @return the comment count, or 0 if the metadata has none.
   */
  protected int getCommentCount() {
    Integer value = sequence.getSequenceCounts().getComments();
    return value == null ? 0 : value;
  }

  private void updateLikeState() {
    if (sequence.isLiked()) {
      likeIcon.setImageResource(R.drawable.a_stream_liked);
    }
    else {
      likeIcon.setImageResource(R.drawable.a_stream_like);
    }

    // Shows the likes value from the sequence counts.
    likesCountLabel.setText(sequence.getSequenceCounts().getLikes().toString());
  }

  /**
   * Called when a new comment is sent. Use this method to perform any work needed to update the state of the screen.
   * @param comment comment instance that has just been sent.
   */
  protected void onCommentSent(Comment comment) {
    //child classes will override this method
  }

  void setupMentionPopup(final EditText text) {
    mentionPopup = new ListPopupWindow(this, null, R.style.DialogFragment, 0);
    mentionPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    mentionPopup.setHeight(Styles.mentionPopupHeight);
    mentionPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    mentionPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup is dismissed and the search flag cleared before the mention is inserted.
        mentionPopup.dismiss();
        mentionSearchActive = false;
        User user = (User) mentionListAdapter.get(position);
        insertUserMention(user, text);
      }
    });

    mentionListAdapter = new UserListAdapter(ContentPage.this);
    mentionListAdapter.setPaginationListener(new PaginationListener() {
      @Override
      public void onRefresh() {
        // A refresh only clears the list; the search itself is sent from searchUsers.
        mentionListAdapter.clear();
      }

      @Override
      public void onPageSelected(int page) {
        searchUsers(text, page, false);
      }

    });
    mentionPopup.setAdapter(mentionListAdapter);
  }

  void updateMentionQuery(EditText text) {
    String comment = text.getText().toString();
    int mentionIndex = comment.indexOf("@");
    boolean invalidMentionSymbol = mentionIndex == -1;
    boolean mentionIsLastSymbol = mentionIndex == comment.length() - 1;
    // Only a single "@" counts as a mention; a second "@" later in the text or a trailing "@" with
    // nothing after it clears the query.
    boolean firstSymbolIsNotMention = mentionIsLastSymbol || comment.substring(mentionIndex + 1, comment.length()).contains("@");

    if (invalidMentionSymbol || firstSymbolIsNotMention) {
      mentionQuery = null;
    }
    else {
      // The index is relative to the substring that starts at the "@", so it is added to
      // mentionIndex below. Example: "hi @bob x" gives mentionIndex 3, whitespaceIndex 4 and a
      // query of "@bob".
      int whitespaceIndex = comment.substring(mentionIndex, comment.length()).indexOf(" ");
      if (whitespaceIndex != -1) {
        mentionQuery = comment.substring(mentionIndex, mentionIndex + whitespaceIndex);
      }
      else {
        mentionQuery = comment.substring(mentionIndex, comment.length());
      }
    }
  }

  void searchUsers(EditText text, int page, boolean refresh) {
    updateMentionQuery(text);

    if (mentionQuery != null) {
      if (refresh) {
        mentionListAdapter.onRefresh();
      }

      // The query keeps its "@" so insertUserMention can find it in the text; it is stripped here,
      // together with any whitespace, before the search.
      String queryWithoutSymbol = mentionQuery.replaceFirst("@", "").replaceAll("\\s+", "");
      Requests.userSearch(mentionListAdapter, queryWithoutSymbol, page, UserInfoSearchRequest.USER_CHOOSER_WINDOW_PAGE_SIZE);
    }
  }

  void insertUserMention(User user, EditText text) {
    if (mentionQuery != null) {
      UserMention userMention = new UserMention(user);
      userMentions.add(userMention);

      String userMentionText = userMention.getDisplayableUserMention();

      String input = text.getText().toString();
      // Taken before the replacement, and the replacement changes only the first occurrence, so
      // the index marks where the display text now starts.
      int index = input.indexOf(mentionQuery);
      String replacedInput = input.replaceFirst(Pattern.quote(mentionQuery), Matcher.quoteReplacement(userMentionText));

      int newIndex = index + userMentionText.length();
      text.setText(replacedInput + " ");
      Styles.styleMentions(text);

      // The trailing space appended above makes the text one longer than newIndex, which moves the
      // cursor past it.
      if(text.length() > newIndex){
        text.setSelection(newIndex + 1); // Add extra character for space
      } else {
        text.setSelection(newIndex);
      }
    }
  }

  void applyUserMentions(EditText text, Comment comment) {
    // Every mention picked while typing is attached, even one whose text has since been deleted;
    // only the spans still found in the text are rewritten below.
    comment.getPersistedUserMentions().addAll(userMentions);

    String input = text.getText().toString();
    StringBuilder output = new StringBuilder(input);

    Matcher matcher = VictoriousHelper.matchZeroWidthSpans(input);

    while (matcher.find()) {
      String matchedString = matcher.group();

      UserMention userMention = comment.getUserMentionForDisplayableUserMention(matchedString);
      if (userMention != null) {
        output.replace(matcher.start(), matcher.end(), userMention.getPersistableUserMention());
        // Every replacement can change the text length, so the matcher is reset on the new text to
        // keep its offsets in step with output.
        matcher.reset(output.toString());
      }
    }

    comment.setText(output.toString());
  }

  boolean hasCommentContent(EditText text) {
    // Blank or whitespace-only text with no existing media file does not count as content.
    return ((text.getText().toString().trim().length() > 0) || ((mediaFile != null) && mediaFile.exists()));
  }

  /**
   * Sends the comment in the comment field, with any attached media, to the web service API.
   * @see CommentPostCallback
   */
  final void sendComment() {
    if (!hasCommentContent(commentField)) {
      Styles.showMessage(this, Resource.getString(R.string.incomplete_comment));
    }
    else {
      Comment comment = new Comment();
      applyUserMentions(commentField, comment);

      comment.setSequenceId(sequence.getId());
      // Called before any media fields are set, so subclasses see only the text, mentions and
      // sequence id.
      onCommentSent(comment);

      if (mediaFile != null && mediaFile.exists()) {
        comment.setMediaUrl(mediaFile.getAbsolutePath());

        String thumbnailUrl;

        // A video thumbnail is written to a temporary file, and that file's path is used as the
        // thumbnail url.
        if (mediaMimeType != null && mediaMimeType.contains("video")) { // Generate a thumbnail
          Bitmap thumbImage = ThumbnailUtils.createVideoThumbnail(mediaFile.getAbsolutePath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
          thumbnailUrl = VictoriousHelper.saveBitmapToTempFile(thumbImage).getPath();
          comment.setMediaType(MediaType.video);
          comment.setShouldAutoplay(false);
        } else if(mediaMimeType != null && mediaMimeType.contains("gif")) {
          Bitmap thumbImage = ThumbnailUtils.createVideoThumbnail(mediaFile.getAbsolutePath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
          thumbnailUrl = VictoriousHelper.saveBitmapToTempFile(thumbImage).getPath();
          comment.setMediaType(MediaType.video);
          comment.setShouldAutoplay(true);
        } else {
          //The mime type could be image or null so assume an image
          thumbnailUrl = mediaFile.getAbsolutePath();
          comment.setMediaType(MediaType.image);
        }

        comment.setThumbnailUrl(thumbnailUrl);
      }

      Requests.addComment(new CommentPostCallback(this, comment), comment);
      // This clears the input and the media file right after the request is made, without waiting
      // for its result.
      resetCommentInput();
      AnalyticsTracker.logEvent(AnalyticsEvent.UserDidPostComment);

      // Disable the button until the comment has been posted.
      sendButton.setEnabled(false);

    }
  }

  /**
   * Removes a comment from its position in the list, updates the comment count label and asks the service to delete it.
   * @param position Position of the comment to be removed (index).
   * @param comment Reference to the comment that is going to be removed (it must be the same as the one in the
   *                reference list).
   */
  void deleteComment(int position, final Comment comment) {
    // The list and count change before the service answers; a failed delete is only logged and
    // tracked, and the removed comment is not put back.
    commentCount--;
    updateCommentCountLabel();
    commentAdapter.remove(position);
    commentAdapter.notifyDataSetChanged();

    // The success message is shown before the delete request is sent.
    Toast.makeText(this, Resource.getString(R.string.delete_successful), Toast.LENGTH_LONG).show();
    Requests.deleteComment(new ApiCallback<Comment>() {
      @Override
      public void onSuccess(Comment result) {
        AnalyticsTracker.logEvent(AnalyticsEvent.UserDidDeleteComment);
      }

      @Override
      public void onFailure(ServiceException exception) {
        VictoriousHelper.logRequestError(exception);
        VictoriousHelper.createTrackingEvent().addParam(AnalyticsParam.ErrorMessage, exception.toString()).logEventWithParams(AnalyticsEvent.DeleteCommentDidFail);
      }
    }, comment.getId());

  }

  /**
   * Updates the comment count label from outside this class.
   */
  void showCommentCount() {
    updateCommentCountLabel();
  }

  /**
   * Updates the comment count label with the current comment count.
   */
  private void updateCommentCountLabel() {
    // The label is upper-cased in the device's default locale.
    commentCountLabel.setText(Resource.getQuantityString(R.plurals.x_comments, commentCount, VictoriousHelper.formatCount(commentCount)).toUpperCase(Locale.getDefault()));
  }

  /**
   * Reports the given comment as flagged to the service and shows a message with the result.
   * @param comment Comment that is being reported.
   */
  void onCommentReported(final Comment comment) {
    Requests.reportComment(new ApiCallback<Comment>() {
      @Override
      public void onSuccess(Comment result) {
        Toast.makeText(ContentPage.this, Resource.getString(R.string.flag_successful), Toast.LENGTH_LONG).show();
        AnalyticsTracker.logEvent(AnalyticsEvent.UserDidFlagComment);

      }

      @Override
      public void onFailure(ServiceException exception) {
        Toast.makeText(ContentPage.this, Resource.getString(R.string.flag_failed), Toast.LENGTH_LONG).show();
        VictoriousHelper.logRequestError(exception);
        VictoriousHelper.createTrackingEvent().addParam(AnalyticsParam.ErrorMessage, exception.toString()).logEventWithParams(AnalyticsEvent.FlagCommentDidFail);
      }
    }, comment.getId());
  }

  /**
   * Hides the keyboard, clears the input text and the attached media and enables the send button.
   */
  private void resetCommentInput() {
    VictoriousHelper.hideKeyboard(this, commentField);
    commentField.getText().clear();
    userMentions.clear();
    clearMediaPreview();

    sendButton.setEnabled(true);
  }

  /**
   * Return true if the activity was started with the open_comments extra set to "true".
   */
  private boolean shouldOpenComments() {
    Intent intent = getIntent();
    return intent.getBooleanExtra("open_comments", false);
  }

  private boolean hasCommentDeepLink() {
    boolean result = false;

    Intent intent = getIntent();
    Uri data = intent.getData();

    if (data != null) {
      PushNotification.DeepLink deepLink = new PushNotification.DeepLink(intent.getData());

      result = deepLink.getDeepLinkType() == PushNotification.DeepLinkType.COMMENT || deepLink.getDeepLinkType() == PushNotification.DeepLinkType.ADDCOMMENT;
    }

    return result;
  }

  /**
   * Return true if the activity was started with data and with the add_comments extra set to "true".
   */
  private boolean shouldAddComment() {
    Intent intent = getIntent();
    // The add_comments extra is read only when the intent has data.
    if (intent.getData() != null) {
      return intent.getBooleanExtra("add_comments", false);
    }
    return false;
  }

  /**
   * Gets the latest version of the current sequence from the service and updates the interface state accordingly.
   * @param callback Callback to be invoked with the list of refreshed and loaded sequences when the refresh has
   *                 been done (if the list does not hold exactly one element, an error is logged).
   */
  public void refreshSequence(final ApiCallback<List<Sequence>> callback) {
    if (sequence != null) {
      String originalId = sequence.getId();
      // A set auto-play id is requested in place of the current sequence's id.
      String requestId = autoPlaySequenceId != null ? autoPlaySequenceId : originalId;

      Requests.getSequence(new ApiCallback<List<Sequence>>() {
        @Override
        public void onSuccess(List<Sequence> refreshed) {
          // Anything but exactly one result is only logged, but the caller's callback still
          // receives the list.
          if (refreshed.size() == 1) {
            // if we passed a previously fetched sequence in the Intent, we want to continue rendering that exact one,
            // NOT the refreshed one (refreshed is only a check to see if the values update)
            Sequence result = refreshed.get(0);

            // With no auto-play id, the new data is merged into the existing sequence object, so
            // other references to it stay current; otherwise the refreshed sequence replaces it.
            if (autoPlaySequenceId == null) {
              // We just need to apply all the new data into the original sequence
              sequence.updateSequence(result);

              if (contentView != null && contentView instanceof BallisticsView) {
                ((BallisticsView) contentView).refresh();
              }
            } else {
              sequence = result;
            }

            Styles.loadImage(imageLoadingListener, sequence.getPreviewImage(), 0);

            // I need to reload the comments because the count has changed
            Integer count = sequence.getSequenceCounts().getComments();
            // commentCount of 0 means the tray was hidden or never built, so the tray is set up
            // now; otherwise the existing adapter reloads page 1.
            if (count != null && commentCount != count) {
              if (commentCount == 0) {
                commentCount = count;
                if (contentView != null) {
                  setupCommentTray(contentView);
                }
              } else {
                commentCount = count;
                commentAdapter.onRefresh();
                updateCommentCountLabel();
              }
            }

          } else {
            DebugLog.error("Victorious:ContentPage", "Refresh sequence did not return 1 result");
          }

          if (callback != null) {
            callback.onSuccess(refreshed);
          }
        }

        @Override
        public void onFailure(ServiceException exception) {
          VictoriousHelper.logRequestError(exception);
          if (callback != null) {
            callback.onFailure(exception);
          }
        }
      }, requestId, sequence.getStreamId());
    }
  }

  /**
   * Event handler used to detect when the touch event in the comment section, has been triggered.
   * @param motionEvent Motion event that occured while touching the comment input.
   * @return true if the event has been consumed.
   */
  protected boolean onCommentTouch(MotionEvent motionEvent) {
    boolean retValue = false;

    // Touches from a logged-out user are consumed when the finger lifts, opening the login prompt
    // instead of the field.
    if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP && !model.isLoggedIn()) {
      VictoriousHelper.showLoginDialogWithTracking(getFragmentManager(), R.string.msg_register_comment, Origin.COMMENT);
      retValue = true;
    }
    return retValue;
  }

  private void loadFollowCounts() {
    Requests.getFollowCounts(new FollowCountsCallback(this), sequence.getCreatedBy());
  }
}
