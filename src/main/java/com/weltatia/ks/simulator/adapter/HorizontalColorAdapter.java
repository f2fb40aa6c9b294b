/*
 * Supplies swatches for a list of color strings, each drawn as a circle tinted with that color,
 * with a check mark over the one equal to the selected color. setSelectedColor only stores the
 * selection and getView reads it, so a change shows once rows are built again.
 */
package com.weltatia.ks.simulator.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.utils.BitmapUtils;

import java.util.List;

import androidx.core.graphics.drawable.DrawableCompat;

public class HorizontalColorAdapter extends BaseAdapter {
    /**
     * An empty value matches no swatch, so no check mark shows until a color is set; matching is
     * an exact, case-sensitive string comparison.
     */
    private String selectedColor = "";
    private Context context;
    private List<String> colors;

    public HorizontalColorAdapter(Context context, List<String> colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on each call, ignoring convertView.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_color, null);
        String color = getItem(position).toString();

        ImageView iskelet = rowView.findViewById(R.id.image);
        ImageView check = rowView.findViewById(R.id.check);
        Drawable square = DrawableCompat.wrap(BitmapUtils.getDrawableCompat(context, R.drawable.ic_circle));
        // mutate keeps the tint from spreading to other users of the same drawable;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        DrawableCompat.setTint(square.mutate(), Color.parseColor(color));
        iskelet.setImageDrawable(square);
        if (color.equals(selectedColor)){
            Bitmap checked = BitmapUtils.getDrawableBitmap(context, R.drawable.ic_check_black_24dp);
            // The check mark is black, except white when the color string is exactly "#000000", so
            // it stays visible on a black circle.
            checked = BitmapUtils.tintBitmap(checked, Color.parseColor(color.equals("#000000")? "#ffffff" : "#000000"));
            check.setImageBitmap(checked);
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.GONE);
        }

        return rowView;
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift if the list changes.
        return position;
    }

    public String getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(String selectedColor) {
        this.selectedColor = selectedColor;
    }
}
