/*
 * Shows one conversation as a chat screen with a toolbar, a message list anchored to the bottom,
 * and a composer for text plus an optional video or image attachment. onFragmentCreate reads the
 * Message from the fragment arguments. onDataLoad then asks for the first page, and the replies
 * come back through onSuccess or onFailure into onMessagesLoaded. MessagePager requests later
 * pages and reports them to the same callbacks. Sending adds the new message to the list straight
 * away and posts it through SendMessageCallback, which writes to the package-private fields here
 * when a reply creates a new conversation.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.method.TextKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.VictoriousHelper;
import com.daltaro.ScreenType;
import com.daltaro.Styles;
import com.daltaro.activities.MediaCreationMode;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.adapter.MessageAdapter;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ErrorCode;
import com.daltaro.callback.PageChangeListener;
import com.daltaro.callback.ServiceException;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Media;
import com.daltaro.model.MediaType;
import com.daltaro.model.Message;
import com.daltaro.model.Model;
import com.daltaro.model.Sort;
import com.daltaro.model.User;
import com.daltaro.net.Requests;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.android.view.LoadingPanel;
import com.evlalio.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InboxFragmentFactory extends BaseFragment implements ApiCallback
{
    // static factory methods

    public static InboxFragmentFactory newInstance(Activity activity, Message message)
    {
        // Reuses the fragment already in the R.id.chat slot when it is this type, and otherwise
        // makes a new one; either way it gets a fresh arguments bundle holding the message under
        // "message", which onFragmentCreate reads back.
        InboxFragmentFactory chat;
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.chat);
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        if (fragment instanceof InboxFragmentFactory) {
            chat = (InboxFragmentFactory) fragment;
        }
        else {
            chat = new InboxFragmentFactory();
        }
        chat.setArguments(bundle);
        return chat;
    }

    /**
     * The replace is added to the back stack, so close() later pops back to whatever was in
     * fragment_container before.
     */
    public static void show(Activity activity, Message message)
    {
        InboxFragmentFactory chat = newInstance(activity, message);
        activity.getFragmentManager()
            .beginTransaction()
            .replace(R.id.fragment_container, chat)
            .addToBackStack(null)
            .commit();
    }

    /**
     * The result has no conversation id, so onDataLoad falls through to looking up messages by the
     * other user's id.
     */
    public static Message messageForUser(User user)
    {
        Message message = new Message();
        message.setSenderName(user.getName());
        message.setOtherInterlocutorUser(user);
        message.setOtherInterlocutorUserId(user.getId());
        message.setOtherInterlocutorName(user.getName());
        return message;
    }


    /**
     * Attachment picked in the workspace screen; canSend and sendMessage read it, and
     * SendMessageCallback clears it only after a successful send.
     */
    File mediaFile;

    /**
     * The conversation being shown; it is filled from arguments or saved state and updated in
     * place once the other user's id or a new conversation id is learned.
     */
    Message message;
    /**
     * Optional; told to refresh when the first sent message creates a conversation.
     */
    PageChangeListener listener;
    // set while no conversation exists yet; the first sent message creates it
    boolean conversationPending;

    /**
     * Built once in onFragmentCreate with the conversation id known at that moment.
     */
    private MessagePager pager;
    MessageAdapter adapter;

    private RelativeLayout rootLayout;
    private EditText messageInput;
    private ImageView cameraButton;
    private TextView titleView;
    private ListView messageList;
    private LoadingPanel loadingPanel;


    public InboxFragmentFactory()
    {
        setHomeNav(true);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Activity c = getActivity();
        Tools t = new Tools(c);

        rootLayout = new RelativeLayout(c);

        // With no message yet, the background stays unset until loadSenderAvatar may set one.
        if (message != null) {
            Styles.loadBackgroundImage(rootLayout, message.getOtherInterlocutorAvatar(), R.drawable.bg_generic);
        }

        rootLayout.setPadding(0, Styles.edgePadding, 0, 0);

        // Toolbar and composer are added before the list because the list's layout rules place it
        // below one and above the other.
        View toolbar = t.stamp(createToolbar(t));
        toolbar.setPadding(Styles.edgePadding, 0, Styles.edgePadding, 0);
        rootLayout.addView(toolbar, Tools.relativeParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_TOP, null));

        View composer = t.stamp(createComposer(t));
        rootLayout.addView(composer, Tools.relativeParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_BOTTOM,  null));

        // createMessageList also creates loadingPanel, so it must run before loadingPanel is added
        // just below.
        messageList = createMessageList(c);
        messageList.setPadding(Styles.edgePadding, 0, Styles.edgePadding, 0);
        rootLayout.addView(messageList, Tools.relativeParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.BELOW, toolbar, RelativeLayout.ABOVE, composer));

        // The loading panel covers the same area as the list, between toolbar and composer.
        rootLayout.addView(t.stamp(loadingPanel), Tools.relativeParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.BELOW, toolbar, RelativeLayout.ABOVE, composer));

        // A clickable root consumes touches that land on empty parts of the layout.
        rootLayout.setClickable(true);

        return rootLayout;
    }

    public void close()
    {
        getFragmentManager().popBackStackImmediate();
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState)
    {
        // Requires a message in the arguments; onFragmentCreate dereferences it right after.
        Bundle b = getArguments();
        if (b != null) {
            message = (Message) b.getSerializable("message");
        }

        pager = new MessagePager(this, this, message.getConversationId());
    }

    public void setListener(PageChangeListener listener)
    {
        this.listener = listener;
    }

    private View createToolbar(Tools t)
    {
        LinearLayout toolbar = new LinearLayout(t.getContext());
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
        toolbar.setPadding(Styles.iconPadding, Styles.barTopPadding, Styles.toolbarEndPadding, Styles.barBottomPadding);


        ImageView back = new ImageView(getActivity());
        back.setImageResource(R.drawable.toolbar_back_arrow);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        back.setPadding(Styles.edgePadding,0,Styles.edgePadding,0);
        toolbar.addView(back);

        titleView = Styles.createTextView(null,Styles.titleFont,Color.BLACK,t);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        toolbar.addView(titleView,Tools.linearParam(1.0F));

        return toolbar;
    }

    private ListView createMessageList(Context c)
    {
        // Made here because it becomes the list's empty view, which is shown while the adapter has
        // no rows.
        loadingPanel = new LoadingPanel(c, android.R.attr.progressBarStyleLarge);

        ListView listView = new ListView(c);
        adapter = new MessageAdapter(c, listView, message);
        adapter.setPaginationListener(pager);

        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setEmptyView(loadingPanel);
        // Stacking from the bottom with normal transcript mode keeps the newest rows at the bottom
        // and scrolls to new ones when the list is already at the end.
        listView.setStackFromBottom(true);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        return listView;
    }

    private View createComposer(Tools t)
    {
        LinearLayout composer = new LinearLayout(t.getContext());
        composer.setOrientation(LinearLayout.HORIZONTAL);
        composer.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
        composer.setPadding(Styles.edgePadding, Styles.barTopPadding, Styles.edgePadding, Styles.barBottomPadding);
        composer.setBackgroundColor(0xFFFFFFFF);

        cameraButton = new ImageView(getActivity());
        cameraButton.setImageResource(R.drawable.comment_camera_button);

        cameraButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showAttachmentChooser();
            }
        });

        cameraButton.setPadding(Styles.iconPadding, Styles.iconPadding, Styles.iconPadding, Styles.iconPadding);
        composer.addView(cameraButton);

        messageInput = new EditText(t.getContext());
        messageInput.setHint(R.string.start_typing);
        messageInput.setTypeface(Styles.inputFont.getTypeface());
        messageInput.setImeOptions(EditorInfo.IME_ACTION_SEND);

        t.setTextSize(messageInput, Styles.bodyFont.getFontSize());
        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Sends on any editor action, not only IME_ACTION_SEND; returning false leaves the
                // default handling in place.
                sendMessage();
                return false;
            }
        });

        messageInput.setPadding(Styles.inputPadding, 0, Styles.inputPadding, 0);
        messageInput.setBackgroundColor(Color.TRANSPARENT);
        messageInput.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.SENTENCES));
        messageInput.setSingleLine(false);
        composer.addView(messageInput, Tools.linearParam(1.0F));

        TextView send = Styles.createTextView(R.string.send, Styles.bodyFont, Color.BLACK, t);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        composer.addView(send);

        return composer;
    }

    private void loadSenderAvatar(List<Message> messages)
    {
        // Uses the first message sent by someone other than the current user, sized to the root
        // layout's current width, and stops there.
        for (Message message : messages) {
            if (!message.getSenderUserId().equals(model.getUser().getId())) {
                Styles.loadBackgroundImage(rootLayout, VictoriousHelper.getProfileImageUrlForWidth(message.getSenderUser(), rootLayout.getWidth()), R.drawable.bg_generic);
                break;
            }
        }
    }

    public void onMessagesLoaded(List<Message> messages)
    {
        // Replies can arrive after the fragment has been detached, and then the views are no
        // longer in use.
        if (isDetached()) {
            return;
        }

        // An empty page keeps the loading panel as the empty view and shows the no-conversations
        // text in it.
        if (Utils.isEmpty(messages)) {
            loadingPanel.showMessage(R.string.msg_no_conversations);
        }
        else {
            // Prefers the stored name and otherwise derives a name from the loaded messages.
            if(message.getOtherInterlocutorName()==null){
                titleView.setText(VictoriousHelper.getOtherSenderName(messages));
            }
            else{
                titleView.setText(message.getOtherInterlocutorName());
            }

            message.setRead(true);

            loadingPanel.hideProgress();
            adapter.appendPage(messages);


            // Jumps to the last row, which is the newest message since the list stacks from the
            // bottom.
            messageList.setSelection(messageList.getCount() - 1);
            // Runs on every non-empty page, including pages fetched later by MessagePager, because
            // both report here.
            Requests.markConversationRead(message.getConversationId());

            // Only when the conversation has no avatar of its own is the background set from a
            // sender's profile image.
            if (VictoriousHelper.isEmpty(message.getOtherInterlocutorAvatar())) {
                loadSenderAvatar(messages);
            }

            // Update the message object if we don't have other interlocutor ID
            if (VictoriousHelper.isEmpty(message.getOtherInterlocutorUserId())) {

                for (int i=0; i < messages.size(); i++) {
                    // Note that this return ends the whole method, so it must stay the last step.
                    if (!model.getUser().getId().equals(messages.get(i).getSenderUserId())) {
                        message.setOtherInterlocutorUserId(messages.get(i).getSenderUserId());
                        return;
                    }
                }
            }
        }
    }

    private boolean canSend()
    {
        // Whitespace-only text does not count: "   " trims to length 0, so sending then needs an
        // existing attachment file.
        return messageInput.getText().toString().trim().length() > 0 ||
                (mediaFile != null && mediaFile.exists());
    }

    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
    }

    public void showAttachmentChooser()
    {
        final CharSequence choices[] = new CharSequence[] {
                Resource.getString(R.string.create_video),
                Resource.getString(R.string.create_image)
        };

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setItems(choices, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The order of choices fixes the indices: 0 is video and 1 is image. Both use the
                // workspace request code, so the result comes back in onActivityResult.
                switch (which)
                {
                    case 0:
                        WorkspaceActivity.launchForResult(InboxFragmentFactory.this,null,null, ScreenType.WORKSPACE.requestCode, MediaCreationMode.VIDEO_EDIT);
                        break;
                    case 1:
                        WorkspaceActivity.launchForResult(InboxFragmentFactory.this, null, null, ScreenType.WORKSPACE.requestCode, MediaCreationMode.IMAGE_EDIT);
                        break;
                    default:
                        DebugLog.debug("App:ChatFragment", "Unexpected selection");
                        break;
                }
            }
        });
        AlertDialog dialog = b.create();
        dialog.show();
    }

    @Override
    protected void onDataLoad(Bundle savedInstanceState)
    {
        // After a restart the arguments may be gone, so the message is taken from the state
        // written in onSaveInstanceState.
        if (message == null && savedInstanceState != null) {
            message = (Message) savedInstanceState.getSerializable("message");
        }
        // Lookup order: the conversation id first, then the other user's id, and with neither the
        // screen waits for the first send to create the conversation.
        if (!Utils.isEmpty(message.getConversationId()))
        {
            Requests.getMessageConversation(this, message.getConversationId(), Sort.desc, 1);
        }
        else
        if (!Utils.isEmpty(message.getOtherInterlocutorUserId()))
        {
            Requests.getUserConversationMessages(this, message.getOtherInterlocutorUserId(), 1);
        }
        else
        {
            // No request is made, so the loading panel keeps spinning until a send succeeds or
            // onFailure clears it.
            conversationPending = true;
        }
    }

    public void sendMessage()
    {
        if (canSend()) {
            // The text is read before the input is cleared, so the cleared field does not affect
            // the message.
            String text = messageInput.getText().toString();
            messageInput.setText("");

            User user = Model.getInstance().getUser();

            Message m = new Message();
            m.setText(text);
            m.setOtherInterlocutorUserId(message.getOtherInterlocutorUserId());
            m.setSenderUserId(user.getId());

            List<Media> mediaList = new ArrayList<Media>();
            // A MIME type containing "video", such as "video/mp4", takes the video branch with a
            // generated thumbnail; anything else is treated as an image, using the file itself as
            // its thumbnail.
            if (mediaFile != null && mediaFile.exists())
            {
                final String mediaFileMimeType = VictoriousHelper.getMimeType(mediaFile.getPath());
                if (mediaFileMimeType.contains( "video" ))
                {
                    Bitmap videoFrameAsBitmap = ThumbnailUtils.createVideoThumbnail( mediaFile.getAbsolutePath(), 2 );
                    File videoFrameBitmapFile = VictoriousHelper.saveBitmapToTempFile( videoFrameAsBitmap );
                    m.setThumbnailUrl( videoFrameBitmapFile.getAbsolutePath() );
                    m.setMediaUrl(mediaFile.getAbsolutePath());
                    m.setMediaType(MediaType.video);
                    Media media = new Media();
                    media.setData( mediaFile.getAbsolutePath() );
                    media.setMimeType("video/mp4");
                    mediaList.add( media );
                }
                else
                {
                    m.setMediaUrl(mediaFile.getAbsolutePath());
                    m.setThumbnailUrl(mediaFile.getAbsolutePath());
                    m.setMediaType(MediaType.image);
                }


            }
            m.setMedia(mediaList);

            // The message is shown at position 0 at once; SendMessageCallback later swaps in the
            // server's copy or refreshes the list.
            adapter.add(0, m);

            // mediaFile is not cleared here, so a failed send leaves the attachment picked.
            Requests.sendMessage(new SendMessageCallback(this, m), m);

            hideKeyboard();
            // Puts back the plain camera icon that replaced the attachment thumbnail shown by
            // onActivityResult.
            cameraButton.setImageResource(R.drawable.comment_camera_button);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled or empty result leaves mediaFile and the camera icon as they were.
        if (data == null || resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        ScreenType screenType = ScreenType.fromCode(requestCode);
        switch (screenType) {
            case WORKSPACE: {
                if (resultCode == Activity.RESULT_OK) {
                    mediaFile = VictoriousHelper.getFileFromIntent(data);
                    Bundle extras = data.getExtras();
                    final String mimetype = extras.getString("mimeType");
                }
                break;
            }
        } // switch

        // Runs for any non-cancelled result, drawing the current attachment's thumbnail on the
        // camera button.
        Styles.loadThumbnail(cameraButton, mediaFile);

    }

    @Override
    public void onFailure(ServiceException e)
    {
        // A does-not-exist reply means there is no conversation with this user yet, so it is
        // handled like the no-id case in onDataLoad: pending, spinner stopped, title from the
        // stored name.
        if (e.getError() == ErrorCode.DOES_N0T_EXIST) {
            conversationPending = true;
            loadingPanel.hideProgress();
            titleView.setText(message.getOtherInterlocutorName());
        }
        else {
            VictoriousHelper.logRequestError(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in onDataLoad when the arguments no longer hold the message.
        outState.putSerializable("message", message);
    }

    @Override
    public void onSuccess(Object o)
    {
        // Expects a List of Message; MessagePager's later pages also arrive here.
        onMessagesLoaded((List<Message>) o);
    }

    @Override
    public void onFailure(Throwable t)
    {
        // Expects a ServiceException; any other Throwable makes this cast throw
        // ClassCastException.
        onFailure((ServiceException) t);
    }
}
