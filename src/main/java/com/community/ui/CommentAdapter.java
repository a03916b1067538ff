package com.community.ui;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.community.api.model.features.FeatureModel;
import com.evrevex.osp.message.R;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private SortedList<FeatureModel.Features.Comments> comments;
    private Context context;

    public CommentAdapter(SortedList<FeatureModel.Features.Comments> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    static class CommentViewHolder extends RecyclerView.ViewHolder {

        TextView commentView;
        TextView timeView;
        TextView adminView;

        CommentViewHolder(View itemView) {
            super(itemView);
            commentView = (TextView) itemView.findViewById(R.id.comment_tv_text);
            timeView = (TextView) itemView.findViewById(R.id.comment_tv_time);
            adminView = (TextView) itemView.findViewById(R.id.comment_tv_admin);
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        FeatureModel.Features.Comments comment = comments.get(position);
        holder.commentView.setText(comment.getComment());
        holder.timeView.setText(getTime(comment.getCreated_at()));
        holder.adminView.setVisibility(comment.isIs_admin() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    // created_at is the time in milliseconds, as the comments added here write it
    private CharSequence getTime(String createdAt) {
        if (createdAt == null) {
            return "";
        }
        try {
            return DateUtils.getRelativeTimeSpanString(Long.parseLong(createdAt));
        } catch (NumberFormatException e) {
            return createdAt;
        }
    }
}
