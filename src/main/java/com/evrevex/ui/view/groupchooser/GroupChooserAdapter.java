/*
 * Shows a list of CGModel.Groups rows in a RecyclerView and tracks one selected row index. Each
 * row shows the group name and an icon loaded by Glide. A tap records the row's adapter position
 * in selectedPosition, tells the GroupSelectionListener, and rebinds every row so that only the
 * row at that index is marked selected. When the list holds exactly one group, that row becomes a
 * centred name with no icon and is selected automatically while binding. groups and
 * selectedPosition are package-visible so the dialog in the same package can read the chosen
 * group.
 */
package com.evrevex.ui.view.groupchooser;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.chathistory.entities.CGModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evrevex.Global;
import com.evrevex.osp.message.R;
import com.evrevex.ui.view.avatar.AvatarUtils;

import java.util.List;

public final class GroupChooserAdapter extends RecyclerView.Adapter {
    /**
     * Held as passed in; getItemCount and selectedPosition both index into this same list.
     */
    List<CGModel.Groups> groups;
    /**
     * -1 means no row is chosen; the dialog's done handler checks for -1 before indexing groups.
     */
    int selectedPosition = -1;
    private GroupSelectionListener listener;

    public GroupChooserAdapter(List<CGModel.Groups> services, GroupSelectionListener selectionListener) {
        this.groups = services;
        this.listener = selectionListener;
    }

    @Override
    public final int getItemCount() {
        return this.groups.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View contactItemInflated = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.group_chooser_list_item, viewGroup, false);
        return new GroupViewHolder(contactItemInflated);
    }


    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
        final GroupViewHolder groupViewHolder = (GroupViewHolder) holder;

        final CGModel.Groups serviceModel = groups.get(i);

        // Caption used when there are several groups; it is overwritten just below when there is
        // only one.
        groupViewHolder.nameText.setText("Is this " + serviceModel.groupName + " service");

        // With a single group the row becomes a centred label and the icon view is hidden,
        // although Glide still loads into that hidden view below.
        if (getItemCount() == 1) {
            groupViewHolder.nameText.setText("Business Name : " + serviceModel.groupName);
            groupViewHolder.nameText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            groupViewHolder.iconView.setVisibility(View.GONE);
        }

        Drawable placeHolderDrawable;
        // Below Lollipop the placeholder is a letter drawable made from the group name; on newer
        // versions it is a fixed default icon. The same drawable is the error image, so a missing
        // or failed icon shows it as well.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            placeHolderDrawable = AvatarUtils.getLetterDrawable(serviceModel.groupName);
        } else {
            placeHolderDrawable = ContextCompat.getDrawable(Global.getInstance(), R.drawable.icon_commercial_group_default);
        }

        Glide
                .with(Global.getInstance())
                .load(serviceModel.icon)
                .placeholder(placeHolderDrawable)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(placeHolderDrawable)
                .into(groupViewHolder.iconView);

        // Rows are recycled, so the selected state is set in both branches; otherwise a reused
        // view could keep the selection of an earlier row.
        if (selectedPosition == i) {
            groupViewHolder.rootView.setSelected(true);
        } else {
            groupViewHolder.rootView.setSelected(false);
        }

        // Runs on every bind of a one-item list, so the listener can be called more than once; the
        // dialog's handler only restyles its done button.
        if (groups.size() == 1) {
            selectedPosition = 0;
            listener.onGroupSelected();
        }

    }


    public final class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View rootView;
        public TextView nameText;
        public ImageView iconView;


        public GroupViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameText = (TextView) itemView.findViewById(R.id.businessNameTv);
            iconView = (ImageView) itemView.findViewById(R.id.businessIconIv);
            rootView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) while a layout change is pending, which
            // leaves the selection cleared.
            selectedPosition = getAdapterPosition();
            // This toggle only changes the view until notifyDataSetChanged rebinds it;
            // onBindViewHolder then sets the selected state from selectedPosition.
            if (rootView.isSelected()) {
                rootView.setSelected(false);
            } else
                rootView.setSelected(true);

            listener.onGroupSelected();
            notifyDataSetChanged();
        }
    }


    /**
     * GroupChooserDialog implements this to enable its done button once a group is chosen.
     */
    public interface GroupSelectionListener {
        void onGroupSelected();
    }
}
