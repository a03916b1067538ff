package com.evrevex.settings.colorpicker;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evrevex.osp.message.R;

import java.util.ArrayList;

/**
 * The colours of the colour picker; a tap marks one with a tick.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.SwatchHolder> {

    private final ArrayList<ColorSwatch> colors;
    private ColorPickerDialog.OnColorSelectedListener fastChooseListener;
    private ColorPickerHeader dialog;
    private int selectedPosition = -1;
    int selectedColor;

    // in pixels: around each colour, and around its button
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public int swatchPaddingLeft;
    public int swatchPaddingTop;
    public int swatchPaddingRight;
    public int swatchPaddingBottom;
    // size of a colour's button in pixels (0: as in the layout)
    public int swatchWidth;
    public int swatchHeight;
    // colour of the tick on the chosen colour (0: white or black, whichever shows on it)
    public int swatchShape;
    // background of a colour's button, tinted with the colour (0: a plain square)
    public int buttonDrawable;

    public ColorAdapter(ArrayList<ColorSwatch> colors, ColorPickerDialog.OnColorSelectedListener fastChooseListener, ColorPickerHeader dialog) {
        this.colors = colors;
        this.fastChooseListener = fastChooseListener;
        this.dialog = dialog;
    }

    public ColorAdapter(ArrayList<ColorSwatch> colors) {
        this.colors = colors;
    }

    public void setDefaultColor(int color) {
        for (int i = 0; i < colors.size(); i++) {
            if (colors.get(i).color == color) {
                colors.get(i).checked = true;
                selectedPosition = i;
                selectedColor = color;
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.palette_item, parent, false);
        return new SwatchHolder(view);
    }

    @Override
    public void onBindViewHolder(SwatchHolder holder, int position) {
        ColorSwatch swatch = colors.get(position);
        holder.button.setText(swatch.checked ? "\u2714" : "");
        if (swatchShape != 0) {
            holder.button.setTextColor(swatchShape);
        } else {
            boolean dark = Color.red(swatch.color) * 0.299 + Color.green(swatch.color) * 0.587 + Color.blue(swatch.color) * 0.114 < 186;
            holder.button.setTextColor(dark ? Color.WHITE : Color.BLACK);
        }
        if (buttonDrawable != 0) {
            holder.button.getBackground().mutate().setColorFilter(swatch.color, PorterDuff.Mode.SRC_IN);
        } else {
            holder.button.setBackgroundColor(swatch.color);
        }
        holder.button.setTag(swatch.color);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public final class SwatchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final Button button;

        SwatchHolder(View itemView) {
            super(itemView);
            itemView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            button = (Button) itemView.findViewById(R.id.color_swatch);
            if (buttonDrawable != 0) {
                button.setBackgroundResource(buttonDrawable);
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
            params.setMargins(swatchPaddingLeft, swatchPaddingTop, swatchPaddingRight, swatchPaddingBottom);
            if (swatchWidth != 0) {
                params.width = swatchWidth;
            }
            if (swatchHeight != 0) {
                params.height = swatchHeight;
            }
            button.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (selectedPosition != -1 && selectedPosition != position) {
                colors.get(selectedPosition).checked = false;
                notifyItemChanged(selectedPosition);
            }
            selectedPosition = position;
            selectedColor = (Integer) v.getTag();
            colors.get(position).checked = true;
            notifyItemChanged(position);

            if (fastChooseListener != null && dialog != null) {
                fastChooseListener.onColorSelected(selectedColor);
                dialog.dismiss();
            }
        }
    }
}
