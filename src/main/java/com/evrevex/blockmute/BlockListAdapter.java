/*
 * Binds each blocked or muted ThreadStatus to a row showing a name, a number and an initial-letter
 * avatar. The user lifts the block or mute by tapping either the row or its unblock icon. The
 * contact list is the caller's own list object, so removals made here change what the activity
 * holds. Each tap asks MessageStore to unset the entry for the adapter's blockType, and the row is
 * removed only when that call reports success.
 */
package com.evrevex.blockmute;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.entities.ThreadStatus;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.osp.message.R;

import java.util.List;

public final class BlockListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Shared with the caller, not copied; getItemCount and every click read it directly.
     */
    List<ThreadStatus> contacts;
    private BlockListListener listener;
    /**
     * Passed to MessageStore.unsetBlockOrMute so that a tap lifts the same kind of entry the list
     * shows.
     */
    int blockType = -1;

    private final class ChangeObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public final void onChanged() {
            super.onChanged();
        }
    }

    /**
     * Looks up the row's views once when the row is created, so binding does no view lookups.
     */
    public final class ContactViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        public TextView nameText;
        TextView numberText;
        public ImageView avatarImage;
        public ImageView defaultAvatarImage;
        public TextView avatarInitialText;
        ImageView unblockButton;
        private RelativeLayout itemParent;

        ContactViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            defaultAvatarImage = (ImageView) this.rootView
                    .findViewById(R.id.senderDefaultImageView);
            nameText = (TextView) this.rootView
                    .findViewById(R.id.senderNameTextView);
            numberText = (TextView) this.rootView
                    .findViewById(R.id.senderNumberTextView);
            avatarImage = (ImageView) this.rootView.findViewById(R.id.senderImageView);
            avatarInitialText = (TextView) this.rootView.findViewById(R.id.senderImageTextView);
            unblockButton = (ImageView) this.rootView.findViewById(R.id.unblockContactImgv);
            itemParent = (RelativeLayout) this.rootView.findViewById(R.id.item_rv_block_contacts_parent);
        }
    }

    public BlockListAdapter(Context context, List<ThreadStatus> contacts,
                            int blockType,
                            final BlockListListener listener) {
        this.context = context;
        this.contacts = contacts;
        this.listener = listener;
        this.blockType = blockType;
        registerAdapterDataObserver(new ChangeObserver());
    }

    @Override
    public final int getItemCount() {
        return contacts.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder,
                                       int position) {
        final ContactViewHolder viewHolder = (ContactViewHolder) holder;
        ThreadStatus contact = contacts.get(position);

        // A named contact shows the name, its first letter as the avatar, and the address
        // underneath when there is one.
        if (contact.name != null) {
            viewHolder.nameText.setText(contact.name);
            viewHolder.avatarInitialText.setText(Character.toString(contact.name.charAt(0)));
            viewHolder.avatarInitialText.setVisibility(View.VISIBLE);
            viewHolder.defaultAvatarImage.setVisibility(View.GONE);
            if (contact.address != null) {
                viewHolder.numberText.setText(contact.address);
                viewHolder.numberText.setVisibility(View.VISIBLE);
            }

        } else {
            // Without a name the address becomes the title, and the separate number line and
            // initial are hidden in favour of the default avatar image.
            viewHolder.nameText.setText(contact.address);
            viewHolder.numberText.setVisibility(View.GONE);
            viewHolder.avatarInitialText.setVisibility(View.GONE);
            // Cleared as well as hidden so that a recycled row keeps no initial from an earlier
            // contact.
            viewHolder.avatarInitialText.setText("");
            viewHolder.defaultAvatarImage.setVisibility(View.VISIBLE);
        }

        viewHolder.unblockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The position is read at click time rather than taken from the bound position,
                // because earlier removals shift rows. NO_POSITION means the row is not currently
                // laid out.
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                CLog.debug("message.BlockListRvAdap", "remove contact clicked ");
                boolean contactRemoved = MessageStore.unsetBlockOrMute(
                        contacts.get(position).address, blockType);

                CLog.debug("message.BlockListRvAdap", "contactRemoved" + contactRemoved);
                // The row is dropped only if the store reports the entry was unset; the list is
                // refreshed either way.
                if (contactRemoved)
                    contacts.remove(position);
                notifyDataSetChanged();
            }
        });

        // The whole row repeats the unblock button's action, so tapping anywhere on it lifts the
        // block or mute.
        viewHolder.itemParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                CLog.debug("message.BlockListRvAdap", "remove contact clicked ");
                boolean contactRemoved = MessageStore.unsetBlockOrMute(
                        contacts.get(position).address, blockType);

                CLog.debug("message.BlockListRvAdap", "contactRemoved" + contactRemoved);
                if (contactRemoved)
                    contacts.remove(position);
                notifyDataSetChanged();
            }
        });


    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_block_contacts, parent, false);
        ContactViewHolder viewHolder = new ContactViewHolder(v);
        return viewHolder;
    }


}
