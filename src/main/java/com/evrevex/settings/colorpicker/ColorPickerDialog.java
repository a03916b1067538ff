package com.evrevex.settings.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.evrevex.osp.message.R;

import java.util.ArrayList;

/**
 * A colour picker dialog: a grid of colours with OK and Cancel.
 * The caller sets its fields, builds the {@link ColorPickerHeader} around {@link #rootView} and shows it.
 */
public class ColorPickerDialog {

    public interface OnColorSelectedListener {
        void onCancel();

        void onColorSelected(int color);
    }

    public final Context context;
    public final View rootView;
    public final RecyclerView recyclerView;
    public final Button positiveButton;
    public final Button negativeButton;

    public ColorPickerHeader dialog;
    public ColorAdapter adapter;
    public ArrayList<ColorSwatch> colors;
    public TypedArray colorArray;
    public OnColorSelectedListener onColorSelectedListener;

    // with fastChoose a tap on a colour picks it and closes the dialog
    public boolean fastChoose;
    public OnColorSelectedListener fastChooseListener;

    public String title;
    public String positiveText;
    public String negativeText;
    public int columns = 5;
    public int defaultColor;
    public boolean roundButtons;
    public boolean hideButtons;
    public boolean centerGrid;
    public int buttonDrawable;
    public int swatchShape;

    // in dp
    public int titlePaddingLeft = 24;
    public int titlePaddingTop = 20;
    public int titlePaddingRight = 24;
    public int titlePaddingBottom = 8;
    public int swatchPaddingLeft = 5;
    public int swatchPaddingTop = 5;
    public int swatchPaddingRight = 5;
    public int swatchPaddingBottom = 5;
    public int swatchWidth;
    public int swatchHeight;

    // in pixels
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;

    public ColorPickerDialog(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.color_palette_layout, null, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.color_palette);
        positiveButton = (Button) rootView.findViewById(R.id.positive);
        negativeButton = (Button) rootView.findViewById(R.id.negative);
        title = context.getString(R.string.theme_dialog_title);
        positiveText = context.getString(R.string.ok);
        negativeText = context.getString(R.string.cancel);
    }

    public int dpToPx(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public final class PositiveButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (onColorSelectedListener != null && !fastChoose) {
                onColorSelectedListener.onColorSelected(adapter.selectedColor);
            }
            dialog.dismiss();
        }
    }

    public final class NegativeButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            if (onColorSelectedListener != null) {
                onColorSelectedListener.onCancel();
            }
        }
    }
}
