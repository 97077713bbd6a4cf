/*
 * Feeds the create sheet's menu items into a RecyclerView, reading the sheet from the model's init
 * data. Each row shows an upper-cased title and an icon and stores the item's identifier, which
 * MenuItemClickListener switches on. On Lollipop and later, each row at a position below any
 * already animated plays a chain of three animations: entry, push up, then push down.
 */
package com.daltaro.adapter;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.activities.BaseActivity;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;

import java.util.Locale;

public class CreateMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseActivity activity;
    /**
     * Highest position animated so far; starting at -1 lets row 0 animate. Rows bound again at or
     * above this position are not animated a second time.
     */
    private int selectedPosition = -1;
    /**
     * Static so CreateMenuViewHolder can read the sheet's heading font without an adapter
     * reference. Each constructor overwrites it, and it must be set before any view holder is
     * created.
     */
    static Screen.CreateSheet createSheet;

    public CreateMenuAdapter(BaseActivity baseActivity) {
        this.activity = baseActivity;
        createSheet = Model.getInstance().getInitData().getScaffold().getCreateSheet();
    }

    private void animateItem(final View view, int position) {
        if (position > selectedPosition) {
            Animation pushUpIn = AnimationUtils.loadAnimation(activity, R.anim.push_up_in);
            // Entry time grows 100 ms per row, so row 0 takes 200 ms and row 3 takes 500 ms, and
            // rows arrive staggered.
            pushUpIn.setDuration(200 + 100 * position);
            Animation pushUp = AnimationUtils.loadAnimation(activity, R.anim.push_up);
            pushUp.setDuration(100);
            Animation pushDown = AnimationUtils.loadAnimation(activity, R.anim.push_down);
            pushDown.setDuration(100);

            view.startAnimation(pushUpIn);
            // Chains the steps: when the entry animation ends the push-up starts, and when that
            // ends the push-down starts.
            pushUpIn.setAnimationListener(new PushUpAnimationListener(this, view, pushUp));
            pushUp.setAnimationListener(new PushDownAnimationListener(this, view, pushDown));
            view.startAnimation(pushUpIn);
            selectedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return createSheet.getMenuItems().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    /**
     * This method gets invoked every time a new row appears on the screen.
     * @param viewHolder The row being displayed.
     * @param position The 0 indexed number of the row being displayed.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        CreateMenuViewHolder createMenuViewHolder = (CreateMenuViewHolder) viewHolder;
        createMenuViewHolder.titleView.setText(createSheet.getMenuItems().get(position).getTitle().toUpperCase(Locale.getDefault()));
        createMenuViewHolder.identifier = createSheet.getMenuItems().get(position).getIdentifier();
        // Animate if running on Lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animateItem(((CreateMenuViewHolder) viewHolder).container, position);
        }
        // resolve the icon resource from the item's image url
        int imageRes = Styles.getImageResourceId(createSheet.getMenuItems().get(position).getIcon().getImageUrl());
        createMenuViewHolder.iconView.setImageResource(imageRes);
    }

    public CreateMenuViewHolder createItemViewHolder(ViewGroup viewGroup, int rowType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so layout params are resolved.
        final View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.create_menu_item, viewGroup, false);
        return new CreateMenuViewHolder(rowView, activity);
    }
}
