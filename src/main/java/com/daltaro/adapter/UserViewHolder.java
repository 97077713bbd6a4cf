/*
 * Shows one user in a list row and turns taps into UserActionListener calls. bind stores the User
 * as the item view's tag, and the shared click listener reads it back, sending taps on the friends
 * button to onFollowClicked and any other tap to onUserClicked.
 */
package com.daltaro.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.model.Model;
import com.daltaro.model.User;

class UserViewHolder extends RecyclerView.ViewHolder
{

    ImageView avatarView;
    TextView nameView;
    TextView locationView;
    ImageView friendsButton;
    UserActionListener listener;
    private Drawable unfollowedDrawable = Styles.getFollowIcon();
    private Drawable followedDrawable = Styles.getFollowingIcon();


    public UserViewHolder(View itemView, UserActionListener listener)
    {
        super(itemView);
        this.avatarView = (ImageView) itemView.findViewById(R.id.avatar);
        this.nameView = (TextView) itemView.findViewById(R.id.name);
        this.locationView = (TextView) itemView.findViewById(R.id.location);
        this.friendsButton = (ImageView) itemView.findViewById(R.id.friends);

        this.listener = listener;

        // clickListener is set by a field initializer, so it already exists when the constructor
        // body runs.
        itemView.setOnClickListener(clickListener);
        friendsButton.setOnClickListener(clickListener);

        Styles.applyFont(nameView, Styles.nameFont);
        Styles.applyFont(locationView, Styles.secondaryFont);
    }

    public void bind(User user)
    {
        itemView.setTag(user);

        nameView.setText(user.getName());
        locationView.setText(user.getProfileLocation());
        Styles.loadImage(avatarView, user.getProfileImage(), Styles.profileAvatarSize);

        updateFollowState(user);
    }

    private void updateFollowState(User user)
    {
        // Made visible first because a recycled holder may have hidden it for the signed-in user.
        friendsButton.setVisibility(View.VISIBLE);
        // The button is hidden when the row shows the logged-in user; otherwise its icon shows the
        // follow state.
        if (Model.getInstance().isLoggedIn() && Model.getInstance().getUser().equals(user))
            friendsButton.setVisibility(View.GONE);
        else
            friendsButton.setImageDrawable(user.isFollowing() ? followedDrawable : unfollowedDrawable);
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Reads the user stored by bind, so a tap before bind gives null.
            User user = (User) UserViewHolder.this.itemView.getTag();

            switch (v.getId())
            {
                case R.id.friends:
                    listener.onFollowClicked(user);
                    break;

                default:
                    listener.onUserClicked(user);
                    break;
            }
        }
    };
}
