/*
 * Stand-in for QuickAction of the QuickAction popup library (net.londatiga.android), which no
 * reachable registry serves: a popup below an anchor view listing its action items vertically.
 * Picking an item tells the listener; the popup then closes unless the item is sticky.
 */
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context context;
    private final PopupWindow window;
    private final LinearLayout track;
    private final List<ActionItem> actionItems = new ArrayList<>();
    private OnActionItemClickListener listener;

    public QuickAction(Context context) {
        this.context = context;
        track = new LinearLayout(context);
        track.setOrientation(LinearLayout.VERTICAL);
        track.setBackgroundColor(Color.WHITE);
        window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
    }

    public void addActionItem(ActionItem action) {
        final int pos = actionItems.size();
        final ActionItem item = action;
        actionItems.add(action);

        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);
        TextView row = new TextView(context);
        row.setText(item.getTitle());
        row.setTextColor(Color.BLACK);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding * 2, padding);
        row.setCompoundDrawablePadding(padding);
        if (item.getIcon() != null) {
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        }
        row.setClickable(true);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(QuickAction.this, pos, item.getActionId());
                }
                if (!item.isSticky()) {
                    window.dismiss();
                }
            }
        });
        track.addView(row);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // This stub always drops the popup below the anchor, with no arrow. The QuickAction
        // library instead measures the space above and below the anchor, shows the popup on
        // whichever side has more room, and points an arrow at the anchor.
        window.showAsDropDown(anchor);
    }
}
