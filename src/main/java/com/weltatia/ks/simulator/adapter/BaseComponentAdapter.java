/*
 * Shows each BaseComponent of a list as one row, with the component's own view in a fixed-width
 * box on the left and its name and description stacked on the right. getView builds a new row on
 * every call and takes the component view from the item, so that view is moved into the new row
 * each time. getItem, getCount and getItemId all read the same list handed to the constructor.
 */
package com.weltatia.ks.simulator.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.simulator.components.BaseComponent;
import com.weltatia.ks.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class BaseComponentAdapter extends ArrayAdapter<BaseComponent> {
    private Context context;
    private List<BaseComponent> items;
    /**
     * Minimum width in pixels of the left box, set from 160 dp in the constructor.
     */
    private int itemMinWidth = 0; //in pixel

    public BaseComponentAdapter(Context context, List<BaseComponent> objects) {
        super(context, R.layout.simulator_component_view, objects);
        new ArrayList<>();

        this.context = context;
        // The same list is passed to the superclass and kept here, so getItem and getCount see
        // changes made through either reference.
        this.items = objects;

        // Converts 160 dp to pixels: at density 2.0 the box is 320 px wide, and the cast drops any
        // fraction.
        itemMinWidth = (int) (160 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.debug("BaseComponentAdapter", "getView : position=" + position + ";minWidth=" + itemMinWidth);

        // A new row is built on each call; convertView is not reused.
        LinearLayout layout = new LinearLayout(context);

        // Each item returns its own view, which may still sit in a row built earlier; a View that
        // already has a parent cannot be added again, so that old parent is emptied first.
        RelativeLayout component = getItem(position).getView();
        if ((component.getParent() != null) && (component.getParent() instanceof ViewGroup)) {
            ((ViewGroup) component.getParent()).removeAllViews();
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemMinWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        LinearLayout imageLayout = new LinearLayout(context);
        imageLayout.setPadding(5, 5, 5, 5);
        imageLayout.setLayoutParams(layoutParams);
        imageLayout.setGravity(Gravity.CENTER);
        imageLayout.addView(component);

        String name = getItem(position).getName();
        TextView nameText = new TextView(context);
        nameText.setText(name);
        nameText.setTypeface(nameText.getTypeface(), Typeface.BOLD);
        nameText.setPadding(0, 5, 5, 5);

        String description = getItem(position).getDescription();
        TextView descriptionText = new TextView(context);
        descriptionText.setText(description);
        descriptionText.setPadding(0, 5, 5, 5);

        LinearLayout infoLayout = new LinearLayout(context);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.addView(nameText);
        infoLayout.addView(descriptionText);

        layout.addView(imageLayout);
        layout.addView(infoLayout);

        return layout;
    }

    @Override
    public BaseComponent getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the component's own id, not from the position.
        return items.get(position).getId();
    }
}
