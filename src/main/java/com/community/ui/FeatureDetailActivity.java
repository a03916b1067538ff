/*
 * Shows one feature passed in the "selectedFeature" extra. It loads the feature's comments (call
 * id 1012) into a SortedList that drives CommentAdapter, and posts replies (call id 1013). A reply
 * is inserted locally at once with a made-up id and kept in sentComment. Success for 1013 clears
 * sentComment, while an error for 1013 or any network failure removes the reply from the list. The
 * SortedList callback forwards each change to the adapter so the RecyclerView updates only the
 * affected rows.
 */
package com.community.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.library.http.HTTPLibrary;
import com.community.api.API;
import com.community.api.model.features.FeatureModel;
import com.evrevex.common.SmsIdQueue;
import com.evrevex.common.analytics.AnalyticsEvents;
import com.evrevex.common.utils.ActionBarHelper;
import com.evrevex.osp.message.R;
import com.evrevex.settings.ThemeHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Random;

import retrofit2.Response;

public class FeatureDetailActivity extends AppCompatActivity implements HTTPLibrary.ApiCallback {

    TextView detailView;
    TextView titleView;
    EditText replyBox;
    Button replySendButton;
    RecyclerView recyclerView;
    ActionBarHelper header;

    SortedList<FeatureModel.Features.Comments> comments;
    CommentAdapter adapter;
    // the reply listed before the server has kept it
    FeatureModel.Features.Comments sentComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getTheme().applyStyle(new ThemeHelper(this).getCurrentTheme().getResId(), true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_detail);

        SmsIdQueue.getInstance().addId(FeatureDetailActivity.class.getName());

        header = new ActionBarHelper(this);
        header.title.setText("Feature Detail");

        detailView = (TextView) findViewById(R.id.feature_tv_detail);
        titleView = (TextView) findViewById(R.id.feature_tv_title);
        replySendButton = (Button) findViewById(R.id.feature_btn_reply_send);
        replyBox = (EditText) findViewById(R.id.feature_et_reply_box);

        recyclerView = (RecyclerView) findViewById(R.id.rv);


        // Newest comments (highest id) come first.
        comments = new SortedList<FeatureModel.Features.Comments>(FeatureModel.Features.Comments.class, new SortedList.Callback<FeatureModel.Features.Comments>() {
            @Override
            public boolean areContentsTheSame(FeatureModel.Features.Comments oldItem, FeatureModel.Features.Comments newItem) {
                return oldItem.getComment().equals(newItem.getComment());
            }

            @Override
            public boolean areItemsTheSame(FeatureModel.Features.Comments item1, FeatureModel.Features.Comments item2) {
                // Equal ids mean the same comment, so a server comment whose id is already listed
                // replaces that row instead of adding a second one.
                return item1.getId() == item2.getId();
            }

            @Override
            public int compare(FeatureModel.Features.Comments o1, FeatureModel.Features.Comments o2) {
                // Reversed comparison: for ids 5 and 9 this returns Integer.compare(9, 5) = 1, so
                // 9 sorts before 5.
                return Integer.compare(o2.getId(), o1.getId());
            }

            @Override
            public void onInserted(int position, int count) {
                // Every callback uses adapter, which is assigned below; no change reaches the list
                // before that, since the first changes come from the load request and from
                // replies.
                adapter.notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                adapter.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                adapter.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count) {
                adapter.notifyItemRangeChanged(position, count);
            }
        });

        adapter = new CommentAdapter(comments, this);

        // reverseLayout draws index 0 at the bottom, so with the descending sort the newest
        // comment sits at the bottom and older ones above it.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));

        recyclerView.setAdapter(adapter);


        // Declared final so the click listener can reach it.
        final FeatureModel.Features feature = getIntent().getExtras().getParcelable("selectedFeature");

        detailView.setText(feature.getDescription());
        titleView.setText(feature.getTitle());

        API.FeatureApi.requestToGetAllCommentOfFeature(feature.getId(), this);

        replySendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request and the local comment both read the box before it is cleared, so
                // they carry the same text.
                API.FeatureApi.requestToSubmitCommentOfFeature(feature.getId(), replyBox.getText().toString(), FeatureDetailActivity.this);
                FeatureModel.Features.Comments comment = new FeatureModel.Features.Comments();
                comment.setComment(replyBox.getText().toString());
                comment.setCreated_at(System.currentTimeMillis()+"");
                comment.setIs_admin(false);
                // The local id is one above the current highest, so 41 gives 42 and the reply
                // sorts to index 0. With no comments, a random int is used, which may be negative.
                if(comments.size() > 0) {
                    comment.setId(comments.get(0).getId() + 1);
                }
                else{
                    comment.setId(new Random().nextInt());
                }
                comments.add(comment);
                // Only the latest reply is tracked; a second send before the first one is answered
                // replaces it, so only the second can be removed on failure.
                sentComment = comment;
                replyBox.setText("");
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsEvents.logBrowsingDepth();
    }

    @Override
    public void onSuccess(int id, Response<JsonElement> callName) {
        switch (id){

            case 1012:

                // The whole body is parsed as a Features object, and only its comments are used.
                FeatureModel.Features features = new Gson().fromJson(callName.body(), FeatureModel.Features.class);
                comments.addAll(features.getComments());
                break;
            case 1013:
                // The local reply stays listed under its local id.
                sentComment = null;
                break;
        }
    }


    @Override
    public void onError(int id, Response<JsonElement> callName) {
        // Errors for other calls, such as the comment load, leave the list unchanged.
        if (id == 1013 && sentComment != null) {
            comments.remove(sentComment);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        // onFailure carries no call id, so a failed comment load also removes a pending reply.
        if (sentComment != null) {
            comments.remove(sentComment);
        }
    }
}
