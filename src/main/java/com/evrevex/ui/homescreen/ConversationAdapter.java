/*
 * Displays the fragment's conversations as RecyclerView rows, reading each row from a SortedList
 * that this adapter updates and trims as conversations change or are deleted. Each bind sets every
 * visual property of the row (name, preview, time, avatar, read styling, draft label, selection
 * look), because holders are recycled and would otherwise keep another row's state. A
 * ThreadSelectionManager built over the same list tracks selected rows by adapter position, and
 * the bind code and the click handlers both consult it. Taps go either to openConversation, which
 * opens a thread or toggles selection, or to contact and classification flows chosen by category
 * and preferences. onCreateViewHolder fills the cached avatar drawables that binding later reads.
 */
package com.evrevex.ui.homescreen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.util.SortedList;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.entities.Contact;
import com.android.library.chathistory.entities.Conversation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.community.AuthUtils;
import com.community.api.model.registration.AuthResponseModel;
import com.crashlytics.android.Crashlytics;
import com.evrevex.Global;
import com.evrevex.common.utils.CircleCropTransformation;
import com.evrevex.common.utils.MessageUtils;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.common.utils.Prefs;
import com.evrevex.osp.message.R;
import com.evrevex.ui.sms.commercial.CommercialGroupActivity;
import com.evrevex.ui.sms.rchatthread.RChatThreadActivity;
import com.evrevex.ui.view.avatar.AvatarUtils;
import com.evrevex.ui.view.groupchooser.ClassifyDialog;
import com.evrevex.ui.view.groupchooser.TutorialDialog;

import java.util.HashMap;
import java.util.List;

/**
 * Beyond the SortedList it is given, the adapter keeps only the cached drawables and the binding
 * flag.
 */
class ConversationAdapter extends RecyclerView.Adapter {


    /**
     * The same instance is passed to ThreadSelectionManager, so a position seen there refers to
     * the same item as a position here.
     */
    private final SortedList<Conversation> conversations;
    private final ConversationListFragment fragment;
    /**
     * Package-visible and created in the constructor over the shared list.
     */
    final ThreadSelectionManager selection;
    private static final String TAG = ConversationAdapter.class.getSimpleName();

    /**
     * true while a row is being bound
     */
    boolean binding = false;

    /**
     * Commercial groups that have a name take the first branch and every other conversation takes
     * the contact branch. Read styling, the draft label, the time and the selection state then
     * apply to both kinds of row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ConversationViewHolder viewHolder = (ConversationViewHolder)holder;
        {
            // Reset to false on each of the three exit paths below.
            binding = true;
            Conversation conversation = conversations.get(position);
            // Icon and check are reset before branching so that a recycled row starts from a known
            // state.
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.selectionCheck.setVisibility(View.INVISIBLE);
            // A commercial group with an empty groupName is shown like an ordinary contact, with
            // contactJid as its name.
            if (conversation.isCommercialGroup() && !TextUtils.isEmpty(conversation.groupName)) {
                // The regex turns each newline into a space, so "Hi\nthere" shows as "Hi there". A
                // null lastMsg shows empty text.
                viewHolder.messagePreview.setText(conversation.lastMsg!=null ? conversation.lastMsg.replaceAll("\\n", " ") : "");
                viewHolder.senderName.setText(conversation.groupName);
                viewHolder.icon.setBackground(null);
                viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Drawable roundDrawable = null;
                // Below Lollipop the avatar is a letter drawable from the group name. On newer
                // versions it is the cached commercialIcon, which onCreateViewHolder has set
                // before any bind.
                if (Build.VERSION.SDK_INT <Build.VERSION_CODES.LOLLIPOP) {
                    roundDrawable = AvatarUtils.getLetterDrawable(conversation.groupName);
                } else {
                    roundDrawable = commercialIcon;
                }
                // Hidden for groups, because the add-business control belongs only to the contact
                // branch.
                viewHolder.addBusinessIv.setVisibility(View.GONE);
                // The group icon loads through the application-wide Glide instance. The chosen
                // drawable serves as both placeholder and error image.
                Glide.with(Global.getInstance()).load(conversation.groups.icon)
                        .placeholder(roundDrawable)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(roundDrawable)
                        .into(viewHolder.icon);
            } else {
                // All four conditions must hold to show the add-business button: a category other
                // than "MAIN", no true preference stored under this contactJid, the batchCompleted
                // preference true, and no action mode. If any one fails, the button is hidden.
                if (!"MAIN".equals(conversation.getCategory())
                        && !Prefs.getBoolean(conversation.contactJid, false)
                        && Prefs.getBoolean("com.evrevex.osp.message.batchCompleted", false)
                        && !selection.isActionModeActive()) {
                    viewHolder.addBusinessIv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.addBusinessIv.setVisibility(View.GONE);
                }
                viewHolder.messagePreview.setText(conversation.lastMsg!=null ? conversation.lastMsg.replaceAll("\\n", " ") : "");

                // The contact's display name is used when it is non-empty. Otherwise the raw
                // contactJid is shown.
                Contact c = conversation.contact;
                if (c != null && c.getDisplayName().length() > 0)
                    viewHolder.senderName.setText(c.getDisplayName());
                else
                    viewHolder.senderName.setText(conversation.contactJid);

                // Avatar choice has three cases. A named contact gives its photo URI plus a letter
                // drawable, with CENTER_INSIDE. An empty jid, or one starting with a non-letter
                // such as '+', keeps mainTabIcon with CENTER_CROP. A jid starting with a letter
                // gets a letter drawable from the jid, and the scale type is left as it is.
                Drawable roundDrawable = mainTabIcon;
                Uri contact_uri = null;
                if (c != null && c.getDisplayName().length() > 0) {
                    if (c.getPhotoUri() != null) contact_uri= Uri.parse(c.getPhotoUri());
                    roundDrawable = AvatarUtils.getLetterDrawable(c.getDisplayName());
                    viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else if (TextUtils.isEmpty(conversation.contactJid) || !Character.isLetter(conversation.contactJid.charAt(0))) {
                    viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }else{
                    roundDrawable = AvatarUtils.getLetterDrawable(conversation.contactJid);
                }

                // contact_uri is set only when the contact has a photo. roundDrawable is the error
                // image, so the letter or default icon appears when no photo loads. The photo
                // itself is circle-cropped.
                Glide.with(viewHolder.icon.getContext()).load(contact_uri)
                        .centerCrop()
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(viewHolder.icon.getContext())})
                        .error(roundDrawable)
                        .into(viewHolder.icon);
            }


            // Each branch sets typeface and colour on all three texts, so a recycled row that was
            // unread does not stay bold once read.
            if (!conversation.read) {//mark unread
                viewHolder.messagePreview.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                viewHolder.messageTime.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                viewHolder.senderName.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                viewHolder.messagePreview.setTextColor(ContextCompat.getColor(fragment.getActivity(), R.color.convo_body_unread_text_color));
                viewHolder.messageTime.setTextColor(ContextCompat.getColor(fragment.getActivity(), R.color.convo_date_unread_color));
                viewHolder.senderName.setTextColor(ContextCompat.getColor(fragment.getActivity(), R.color.convo_heading_unread_text_color));
            }
            else {//mark read
                viewHolder.senderName.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                viewHolder.messagePreview.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                viewHolder.messageTime.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                viewHolder.messagePreview.setTextColor(ContextCompat.getColor(fragment.getActivity(), R.color.convo_body_read_text_color));
                viewHolder.messageTime.setTextColor(ContextCompat.getColor(fragment.getActivity(), R.color.convo_date_read_color));
                viewHolder.senderName.setTextColor(ContextCompat.getColor(fragment.getActivity(), R.color.convo_heading_read_text_color));
            }

            // Type 3 shows the draft label; any other type hides it.
            if(conversation.type == 3){
                viewHolder.draftLabel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.draftLabel.setVisibility(View.GONE);
            }

            // A NumberFormatException while formatting lastMsgTime blanks the time instead of
            // failing the bind.
            try {
                viewHolder.messageTime.setText(UtilFunctions.formatRelativeDate(conversation.lastMsgTime));
            } catch (NumberFormatException e) {
                viewHolder.messageTime.setText("");
            }

            // Keys are adapter positions as strings. With selectAll off, a stored key marks a row
            // selected. With selectAll on, a stored key marks a row excluded. Example: selectAll
            // true and key "2" stored, so row 2 falls through to deselect while every other row is
            // selected instantly.
            if ( selection.selectedThreads.get(String.valueOf(viewHolder.getAdapterPosition())) != null) {
                if (!selection.selectAll)
                {
                    selection.selectInstantly(viewHolder);
                    binding = false;
                    return;
                }
            }
            else if (selection.selectAll)
            {
                selection.selectInstantly(viewHolder);
                binding = false;
                return;
            }

            // Reached for rows that end up unselected. It clears the selected look and puts the
            // avatar back in place of the check.
            selection.animateDeselect(viewHolder, true);
            viewHolder.mainLayout.setSelected(false);
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.selectionCheck.setVisibility(View.GONE);
            binding = false;
            return;
        }
    }

    /**
     * The selection manager gets the constructor parameters directly, so assigning this.fragment
     * afterwards does not affect it.
     */
    ConversationAdapter(ConversationListFragment fragment, SortedList<Conversation> conversations) {
        this.conversations = conversations;
        selection = new ThreadSelectionManager(fragment, this.conversations);
        this.fragment = fragment;
    }

    /**
     * Conversations from another category than the fragment's tag are ignored. Commercial groups
     * match on groups equality and others on address. A match is replaced in place and a miss is
     * added, and the SortedList decides where it lands. notify is only honoured in the address
     * branch.
     */
    final synchronized void updateConversation(Conversation conversation, boolean notify) {
        if (!fragment.getTagType().equals(conversation.getCategory())) return;
        int index = -1, len = conversations.size();
        if (conversation.isCommercialGroup()) {
            for (int i=0; i<len; i++ ) {
                Conversation candidate = conversations.get(i);
                if (candidate.isCommercialGroup() && candidate.groups.equals(conversation.groups)){
                    index = conversations.indexOf(candidate);
                    if (conversations.size() > index)
                        conversations.updateItemAt(index, conversation);
                    break;
                }
            }
        }else {
            for (int i=0; i<len; i++ ) {
                Conversation candidate = conversations.get(i);
                if (candidate.getAddress().equals(conversation.getAddress())) {
                    index = conversations.indexOf(candidate);
                    if(index != -1) {
                        Log.i("updateDraftIssue","updated index found updating called " + conversation.type + " index " + index);
                        conversations.updateItemAt(index, conversation);
                    }
                    if (notify)
                        notifyItemChanged(index);
                    break;
                }
            }
        }

        // Stays -1 only when no existing item matched, so the conversation is new to this list.
        if(index == -1) {
            conversations.add(conversation);
        }
        // When the list is already scrolled to the very top, it is pinned there, so an item that
        // sorts to position 0 stays in view.
        if (fragment.layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            fragment.layoutManager.scrollToPosition(0);
        }

    }

    /**
     * Removes every row whose address matches any of the given addresses, not just the first
     * match.
     */
    final synchronized void removeConversations(List<String> addresses) {
        for (String address : addresses) {
            for (int i = 0; i < conversations.size(); i++) {
                if (address.equals(conversations.get(i).getAddress())) {
                    conversations.removeItemAt(i);
                    // removeItemAt shifts later items down by one, so the index is stepped back to
                    // recheck the same slot. Example: rows 3 and 4 both match; after row 3 is
                    // removed, the former row 4 sits at 3, and i-- then i++ checks it.
                    i--;
                }
            }
        }
    }

    /**
     * doInBackground does nothing, so the lookup and removal run later in onPostExecute on the
     * main thread, after this call has returned. The synchronized lock covers only scheduling the
     * task. Only the first row with this address is removed, and only while the fragment is still
     * added.
     */
    final synchronized void removeByAddress(final String address) {
        new AsyncTask() {

            @Override
            protected final Object doInBackground(Object[] params) {
                return null;
            }

            @Override
            protected final void onPostExecute(Object result) {
                super.onPostExecute(result);
                Conversation conversation = null;
                for (int i = 0; i< conversations.size(); i++) {
                    {
                        if (conversations.get(i).getAddress().equals(address)) {
                            conversation = conversations.get(i);
                            break;
                        }
                    }
                }
                if (fragment.isAdded() && conversation != null)
                    conversations.remove(conversation);
            }
        }.execute();

    }

    /**
     * cached the drawables for reuse
     */
    private Drawable mainTabIcon = null, commercialIcon = null;

    /**
     * Both cached drawables are reassigned every time a holder is created. After the first
     * creation they are non-null, and bind uses whichever were loaded last.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sms_list_item, parent, false);
        mainTabIcon = VectorDrawableCompat.create(parent.getContext().getResources(),R.drawable.icon_main_tab, parent.getContext().getTheme());
        commercialIcon = ContextCompat.getDrawable(fragment.getActivity(), R.drawable.icon_commercial_group_default);
        return new ConversationViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    /**
     * Views are looked up once per holder. The holder is its own click listener for the row, the
     * avatar and the add-business icon, and its own long-click listener for the row only.
     */
    public final class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        /**
         * The same object as the itemView field inherited from RecyclerView.ViewHolder.
         */
        public final View itemView;
        public final ImageView icon;
        public final RelativeLayout mainLayout;
        public final TextView senderName;
        public final TextView messagePreview;
        public final TextView messageTime;
        public final ImageView addBusinessIv;
        public final TextView draftLabel;

        public final AppCompatImageView selectionCheck;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            icon = (ImageView) itemView.findViewById(R.id.icon);
            addBusinessIv = (ImageView) itemView.findViewById(R.id.addBusinessIv);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.listMainLayout);
            senderName = (TextView) itemView.findViewById(R.id.senderNameTextView);
            messagePreview = (TextView) itemView.findViewById(R.id.contactMsgTextView);
            messageTime = (TextView) itemView.findViewById(R.id.messageTimeTextView);
            selectionCheck = (AppCompatImageView) itemView.findViewById(R.id.selectionCheck);
            draftLabel = (TextView)itemView.findViewById(R.id.draftTv);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);

            // The avatar and the add-business icon get their own listeners, so their taps reach
            // the contact and classify case in onClick instead of the default.
            icon.setOnClickListener(this);
            addBusinessIv.setOnClickListener(this);
        }

        @Override
        public final String toString() {
            return super.toString() + " '" + senderName.getText();
        }

        /**
         * NO_POSITION means the holder no longer maps to a list item, for example during removal,
         * so the tap is dropped.
         */
        @Override
        public final void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            // The avatar and add-business icon share one case. Any other view, in practice the
            // whole row, goes to openConversation.
            switch (view.getId()){
                case R.id.icon :
                case R.id.addBusinessIv :
                    {
                        // This covers a conversation outside "MAIN" whose contactJid has no true
                        // preference. In action mode, or for a group, the tap opens or toggles as
                        // a row tap would. Otherwise a dialog offers to classify the sender.
                        if (!"MAIN".equals(conversations.get(position).getCategory())
                                && !Prefs.getBoolean(conversations.get(position).contactJid, false)){
                            if (selection.isActionModeActive()){
                                openConversation();
                            }else if (conversations.get(position).isCommercialGroup()){
                                openConversation();
                            }else {
                                // The preference defaults to true, so the tutorial appears until
                                // something stores false under that key.
                                if (Prefs.getBoolean("com.evrevex.reosmessage.key.showbusinesstut", true)){
                                    TutorialDialog.newInstance(UtilFunctions.formatQuotedValues(conversations.get(position).getAddress(), true),
                                            UtilFunctions.getCategoryIndex(fragment.getTagType()),
                                            conversations.get(position).contactJid, true, conversations.get(position).lastMsg)
                                            .show(fragment.getFragmentManager().beginTransaction(), "BusinessTutorialDialog");
                                } else {
                                    String address = UtilFunctions.formatQuotedValues(conversations.get(position).getAddress(), true);
                                    int tagIndex = UtilFunctions.getCategoryIndex(fragment.getTagType());
                                    String contactJid = conversations.get(position).contactJid;
                                    String lastMessage = conversations.get(position).lastMsg;
                                    // ClassifyDialog is shown only when an auth response model
                                    // exists; otherwise authentication is started instead.
                                    if(AuthResponseModel.obtain() != null)
                                        ClassifyDialog.newInstance(address, tagIndex, contactJid, lastMessage)
                                                .show(fragment.getFragmentManager().beginTransaction(), "ClassifyDialog");
                                    else AuthUtils.startAuthenticationProcess();
                                }
                            }
                        }
                        else {
                            if (position == RecyclerView.NO_POSITION) return;
                            // Reached for "MAIN" conversations or contacts whose preference is
                            // true. A group opens its thread; a person opens or creates a phone
                            // contact.
                            Conversation conversation = conversations.get(position);
                            if (conversation.isCommercialGroup()) {
                                openConversation();
                                return;
                            }
                            Contact c = conversation.contact;
                            // contact not available lets try
                            // once more with jid
                            if (c != null && c.getContactId() != -1 && c.getContactId()!=0)
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    Uri uri = Uri.withAppendedPath(
                                            ContactsContract.Contacts.CONTENT_URI, String.valueOf(c.getContactId()));
                                    intent.setData(uri);
                                    fragment.getActivity().startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    CLog.debug(TAG, "Activity not found in openContact" + e);
                                }
                            else {
                                try {
                                    // The first attempt asks the contacts app to show or create a
                                    // contact for a tel: URI built from contactJid.
                                    Intent i = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT",
                                            Uri.parse("tel:" + conversation.contactJid));
                                    fragment.startActivityForResult(i, -1);
                                } catch (ActivityNotFoundException e) {
                                    try {
                                        // Fallback when nothing handles the first intent: a plain
                                        // insert of a new raw contact with the number prefilled.
                                        Intent i = new Intent(Intent.ACTION_INSERT);
                                        i.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                                        i.putExtra(ContactsContract.Intents.Insert.PHONE, conversation.contactJid);
                                        fragment.startActivityForResult(i, -1);
                                    } catch (ActivityNotFoundException e1) {
                                        CLog.debug(TAG, "activity not found exe " + e1);
                                        try {
                                            // An IllegalStateException from Crashlytics is
                                            // swallowed, so a failure to report cannot crash the
                                            // tap.
                                            Crashlytics.logException(e1);
                                        } catch (IllegalStateException ill) {
                                            /* ignore exception from Crashlytics */
                                        }
                                    }
                                }
                            }
                        }
                        // The break keeps this case from falling into the default
                        // openConversation.
                        break;
                    }
                default: openConversation();
            }

        }

        /**
         * In action mode the tap toggles selection and flips the add-business icon for eligible
         * rows. Otherwise it starts the group or chat screen. Afterwards the conversation is
         * marked read if needed, and any exception shows a syncing toast.
         */
        private void openConversation() {
            try {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                Conversation conversation = conversations.get(position);
                if (selection.isActionModeActive()) {
                    selection.toggleSelection(this);
                    // Same eligibility as the add-business button in bind, plus excluding groups.
                    // Its visibility is flipped on each toggle.
                    if (!"MAIN".equals(conversation.getCategory()) &&
                            !conversation.isCommercialGroup() && !Prefs.getBoolean(conversation.contactJid, false)) {
                        if (addBusinessIv.getVisibility()==View.GONE){
                            addBusinessIv.setVisibility(View.VISIBLE);
                        } else {
                            addBusinessIv.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (conversation.isCommercialGroup()) {
                        Intent intent = new Intent(fragment.getActivity(), CommercialGroupActivity.class);
                        intent.putExtra("tag_type", fragment.getTagType());
                        intent.putExtra("conversation", conversation);
                        intent.putExtra("key_from", "from_commercial_group_list");
                        fragment.getActivity().startActivity(intent);

                    } else {
                        Intent intent = new Intent(fragment.getActivity(), RChatThreadActivity.class);
                        intent.putExtra("tag_type", fragment.getTagType());
                        intent.putExtra("conversation", conversation);
                        intent.putExtra("key_from", "from_main");
                        // A single-entry map from contactJid to its contact, passed under
                        // SELECTED_CONTACTS.
                        HashMap<String, Contact> selectedContacts = new HashMap<>();
                        selectedContacts.put(conversation.contactJid, conversation.contact);
                        intent.putExtra("SELECTED_CONTACTS", selectedContacts);
                        fragment.getActivity().startActivity(intent);
                    }
                }
                // An ordinary conversation that is already read needs no update. Commercial groups
                // always go through updateReadState.
                if (!conversation.isCommercialGroup() && conversation.read) {
                    //Donot update read as it is already read
                }
                else {
                    // The map is keyed by the position string, the same key format the selection
                    // manager uses in bind.
                    ArrayMap<String, Conversation> selectedThreads = new ArrayMap<>();
                    selectedThreads.put(String.valueOf(position), conversation);
                    selection.updateReadState(true, selectedThreads, false, fragment);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MessageUtils.showToast(fragment.getActivity().getString(R.string.messages_syncing));
                CLog.debug("testConversationsSel", "exception : " + e);

            }
        }

        /**
         * The manager's return value tells the View whether the long press was consumed.
         */
        @Override
        public final boolean onLongClick(View view) {
            return selection.handleLongClick(this);
        }
    }
}
