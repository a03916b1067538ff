package com.community.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.library.http.HTTPLibrary;
import com.community.api.API;
import com.community.api.model.features.FeatureModel;
import com.community.ui.FeatureDetailActivity;
import com.evrevex.osp.message.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The features on the server, newest first; a tap opens the feature with its comments.
 */
public class FeatureListFragment extends Fragment implements HTTPLibrary.ApiCallback {

    RecyclerView recyclerView;
    List<FeatureModel.Features> features = new ArrayList<>();
    FeatureListAdapter adapter = new FeatureListAdapter();

    public static FeatureListFragment newInstance() {
        return new FeatureListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feature_list, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        API.FeatureApi.requestToGetAllFeatures(this);

        return view;
    }

    public void addFeature(FeatureModel.Features feature) {
        if (feature == null) {
            return;
        }
        features.add(0, feature);
        adapter.notifyItemInserted(0);
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onSuccess(int id, Response<JsonElement> callName) {
        switch (id) {
            case 1011:

                FeatureModel model = new Gson().fromJson(callName.body(), FeatureModel.class);
                if (model != null && model.getFeatures() != null) {
                    features.clear();
                    features.addAll(model.getFeatures());
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onError(int id, Response<JsonElement> callName) {

    }

    @Override
    public void onFailure(Throwable t) {

    }

    class FeatureListAdapter extends RecyclerView.Adapter<FeatureListAdapter.FeatureViewHolder> {

        class FeatureViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            TextView detailView;

            FeatureViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.feature_tv_title);
                detailView = (TextView) itemView.findViewById(R.id.feature_tv_detail);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), FeatureDetailActivity.class);
                        intent.putExtra("selectedFeature", features.get(position));
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FeatureViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feature, parent, false));
        }

        @Override
        public void onBindViewHolder(FeatureViewHolder holder, int position) {
            FeatureModel.Features feature = features.get(position);
            holder.titleView.setText(feature.getTitle());
            holder.detailView.setText(feature.getDescription());
        }

        @Override
        public int getItemCount() {
            return features.size();
        }
    }
}
