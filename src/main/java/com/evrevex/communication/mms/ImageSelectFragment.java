package com.evrevex.communication.mms;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.apps.config.util.CLog;
import com.bumptech.glide.Glide;
import com.evrevex.osp.message.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the images on the device; the user checks some and sends them.
 * The paths of the checked images go to the host through {@link ImageSelectListener}.
 */
public class ImageSelectFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ImageSelectFragment.class.getSimpleName();

    private ImageSelectListener listener;
    private final List<ImageSelectModel> images = new ArrayList<>();
    private String imageFolder;

    public interface ImageSelectListener {
        void onImagesSelected(ArrayList<String> imageList);
    }

    /**
     * @param folder only the images inside this folder are offered; empty for all images
     */
    public static ImageSelectFragment newInstance(final String folder) {
        ImageSelectFragment fragment = new ImageSelectFragment();
        Bundle arguments = new Bundle();
        arguments.putString("com.evrevex.imageFolder", folder);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageFolder = getArguments() != null ? getArguments().getString("com.evrevex.imageFolder") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_image_select, container, false);
        Button cancelButton = view.findViewById(R.id.btn_cancel_image_select);
        Button sendButton = view.findViewById(R.id.btn_send_image_select);
        TextView emptyView = view.findViewById(R.id.tv_empty_image_select);
        RecyclerView recyclerView = view.findViewById(R.id.rv_frag_image_select);
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        images.clear();
        images.addAll(loadImages(getActivity(), imageFolder));
        CLog.debug(TAG, "images found " + images.size());
        emptyView.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(new ImageSelectAdapter(images));
        return view;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof ImageSelectListener) {
            listener = (ImageSelectListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ImageSelectListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_image_select:
                ArrayList<String> selected = new ArrayList<>();
                for (ImageSelectModel image : images) {
                    if (image.selected) {
                        selected.add(image.imagePath);
                    }
                }
                if (selected.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.select_image_msg, Toast.LENGTH_SHORT).show();
                } else if (listener != null) {
                    listener.onImagesSelected(selected);
                }
                break;
            case R.id.btn_cancel_image_select:
                getActivity().finish();
                break;
        }
    }

    /**
     * The images of the MediaStore, newest first, that exist as files (inside the folder when one is given).
     */
    static List<ImageSelectModel> loadImages(Context context, String folder) {
        List<ImageSelectModel> result = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(folder)) {
            selection = MediaStore.Images.Media.DATA + " LIKE ?";
            selectionArgs = new String[]{folder + "%"};
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return result;
        }
        try {
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataColumn);
                if (path != null && new File(path).exists()) {
                    result.add(new ImageSelectModel(path));
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    static final class ImageViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final CheckBox checkBox;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image_select);
            checkBox = itemView.findViewById(R.id.chkbx_image_select);
        }
    }

    static final class ImageSelectAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        private final List<ImageSelectModel> items;

        ImageSelectAdapter(List<ImageSelectModel> items) {
            this.items = items;
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_select, parent, false);
            return new ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ImageViewHolder holder, int position) {
            final ImageSelectModel image = items.get(position);
            holder.checkBox.setChecked(image.selected);
            Glide.with(holder.imageView.getContext())
                    .load(new File(image.imagePath))
                    .centerCrop()
                    .into(holder.imageView);
            View.OnClickListener toggle = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    image.selected = !image.selected;
                    holder.checkBox.setChecked(image.selected);
                }
            };
            holder.itemView.setOnClickListener(toggle);
            holder.checkBox.setOnClickListener(toggle);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
