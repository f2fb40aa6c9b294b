/*
 * Shows a searchable two-level FAQ. The outer ExpandableListView has one group per section title.
 * Each question row in it is itself a nested one-group list: its header shows the question and its
 * single child shows an answer rendered from an HTML asset. loadFaqData fills questions (the full
 * set) and visibleQuestions (what both adapters read) with ordered maps from question text to
 * asset file name, kept index-aligned with groups. Typing in the search box runs QuestionFilter,
 * which replaces visibleQuestions with case-insensitive matches and expands every section, and the
 * menu collapses or expands all sections. loadFaqData has to run before the adapter is attached.
 */
package com.weltatia.ks.m4.webview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.utils.BitmapUtils;
import com.weltatia.ks.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class FAQActivity extends AppCompatActivity {
    /**
     * Section titles; index i corresponds to questions.get(i) and visibleQuestions.get(i).
     */
    List<String> groups;
    /**
     * The unfiltered maps; QuestionFilter always filters from these, so clearing the search
     * restores every question.
     */
    List<HashMap<String, String>> questions;
    /**
     * The current filtered view, swapped out by publishResults; both adapters look up rows in it
     * by position.
     */
    List<HashMap<String, String>> visibleQuestions;
    ParentLevel parentAdapter;
    ExpandableListView expandableList;
    Context context;

    /**
     * LinkedHashMap keeps insertion order, which matters because the adapters address entries by
     * position through entrySet().toArray(); an unordered map would shuffle the numbered
     * questions.
     */
    private void loadFaqData() {
        groups = new ArrayList<String>();
        questions = new ArrayList<HashMap<String, String>>();
        visibleQuestions = new ArrayList<HashMap<String, String>>();
        groups.add("General");
        groups.add("Technical");

        // Creating child data
        HashMap<String, String> child01 = new LinkedHashMap<String, String>();
        // Each value is an asset file name that SecondLevelAdapter opens with getAssets().open to
        // show the answer.
        child01.put("1. What is Sparklab?", "faq_general_1.html");
        child01.put("2. Is Sparklab a free App?", "faq_general_2.html");
        child01.put("3. Can I use Sparklab offline?", "faq_general_3.html");
        child01.put("4. Is Inventor Kit safe for students?", "faq_general_4.html");
        child01.put("5. What is the most outstanding feature of Sparklab?", "faq_general_5.html");
        child01.put("6. What is the advantage of using Sparklab?", "faq_general_6.html");
        child01.put("7. What are the expected outputs after I learn Sparklab?", "faq_general_7.html");
        child01.put("8. What types of projects can Sparklab do?", "faq_general_8.html");
        child01.put("9. Who should learn Sparklab?", "faq_general_9.html");
        child01.put("10. How to buy Sparklab product?", "faq_general_10.html");
        child01.put("11. Where can I buy components or lab tools for my projects?", "faq_general_11.html");
        child01.put("12. Is there any warranty for Sparklab products?", "faq_general_12.html");
        child01.put("13. How can I check the status of my order?", "faq_general_13.html");
        child01.put("14. How to get a free delivery for my order?", "faq_general_14.html");
        child01.put("15. How to join your online or offline workshop?", "faq_general_15.html");
        child01.put("16. Can I have your contact information?", "faq_general_16.html");

        HashMap<String, String> child02 = new LinkedHashMap<String, String>();
        child02.put("1. Can I use the Sparklab App on a Window or IOS or Linux platform?", "faq_technical_1.html");
        child02.put("2. Can I use the same account to log in to Sparklab on different devices?", "faq_technical_2.html");
        child02.put("3. Where is my Sparklab coding saved?", "faq_technical_3.html");
        child02.put("4. Where is my Sparklab simulation (.sim) or exported circuit (.jpg) saved?", "faq_technical_4.html");
        child02.put("5. Can I open my Sparklab coding on a laptop or a desktop?", "faq_technical_5.html");
        child02.put("6. Can I open my Sparklab simulation circuit in my laptop or desktop?", "faq_technical_6.html");
        child02.put("7. What is the operating voltage of the Sparklab Microcontroller board (e.g. Carrot, Salad)?", "faq_technical_7.html");
        child02.put("8. Can I connect a Carrot / Salad Microcontroller board with different Android phones / Tablets?", "faq_technical_8.html");
        child02.put("9. How many programs can be saved inside the Sparklab Microcontroller board (e.g. Carrot, Salad)?", "faq_technical_9.html");
        child02.put("10. When shall we switch the Carrot / Salad Microcontroller board to the download mode (DL)?", "faq_technical_10.html");
        child02.put("11. When shall we switch the Carrot / Salad Microcontroller board to the download mode (EXE)?", "faq_technical_11.html");
        child02.put("12. Can I connect multiple Android phones / Tablets to a Carrot Microcontroller board at the same time?", "faq_technical_12.html");
        child02.put("13. How do I know if the Bluetooth module on the Carrot Microcontroller board can connect to my Android phone / Tablet?", "faq_technical_13.html");
        child02.put("14. What is the maximum distance to connect a Carrot Microcontroller board to the Android phone / Tablet?", "faq_technical_14.html");
        child02.put("15. What is the function of the DOUT pin on the Sparklab Microcontroller board?", "faq_technical_15.html");
        child02.put("16. What is the function of the DIN pin on the Sparklab Microcontroller board?", "faq_technical_16.html");
        child02.put("17. What is the function of the AIN pin on the Sparklab Microcontroller board?", "faq_technical_17.html");
        child02.put("18. What is the function of the SERVO pin on the Sparklab Microcontroller board?", "faq_technical_18.html");
        child02.put("19. What is the function of the PULSE pin on the Sparklab Microcontroller board?", "faq_technical_19.html");
        child02.put("20. How to protect the Microcontroller board or the electronics modules from short circuit damage?", "faq_technical_20.html");
        child02.put("21. What is the specification of the water pump inside the Inventor Kit?", "faq_technical_21.html");
        child02.put("22. What is the specification of the mini DC motor inside the Inventor Kit?", "faq_technical_22.html");
        child02.put("23. What is the specification of the micro servo motor inside the Inventor Kit?", "faq_technical_23.html");
        child02.put("24. How to troubleshot the infrared obstacle (IR) sensor, temperature sensor and moisture sensor inside the Inventor Kit?", "faq_technical_24.html");
        child02.put("25. What is the major difference between the Carrot and the Salad Microcontroller board?", "faq_technical_25.html");
        child02.put("26. How to display the Android phone / Tablet screen on a projector / TV?", "faq_technical_26.html");
        child02.put("27. If I upgrade my Sparklab App to a new version in the future, will it still support my existing Sparklab board?", "faq_technical_27.html");
        child02.put("28. If I upgrade my Sparklab App to a new version in the future, will it still support my existing codes or simulation circuits?", "faq_technical_28.html");
        child02.put("29. If I uninstall / update my Sparklab App, will it delete my existing codes or simulation circuits?", "faq_technical_29.html");

        // At first both lists hold the same map objects; filtering builds new maps and never
        // changes these.
        questions.add(child01);
        questions.add(child02);

        visibleQuestions.add(child01);
        visibleQuestions.add(child02);
    }

    /**
     * Must run after setContentView because it looks up R.id.toolbar in the inflated layout; the
     * back arrow simply finishes the activity.
     */
    private void setupToolbar(String title) {
        Drawable upArrow = BitmapUtils.getDrawableCompat(this, R.drawable.ic_arrow_back_black_24dp);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        this.setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Moves start forward and end backward past whitespace, then returns subSequence, so styling
     * spans from fromHtml survive. For example, "\n\nAnswer\n" gives "Answer", and an input made
     * only of whitespace gives an empty sequence.
     */
    public static CharSequence trim(CharSequence s) {
        int start = 0;
        int end = s.length();

        while(start < end && Character.isWhitespace(s.charAt(start)))
            start++;

        while(end > start && Character.isWhitespace(s.charAt(end - 1)))
            end--;

        return s.subSequence(start, end);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place before setupToolbar and the findViewById calls below.
        setContentView(com.weltatia.ks.customizabletasks.R.layout.activity_faq_view);
        setupToolbar("FAQ");
        context = this;

        // The data is loaded before the adapter is created, because the adapter reads groups and
        // visibleQuestions on its first layout pass.
        loadFaqData();
        parentAdapter = new ParentLevel();
        expandableList = findViewById(com.weltatia.ks.customizabletasks.R.id.ParentLevel);
        expandableList.setAdapter(parentAdapter);

        EditText searchView = findViewById(R.id.input_search);
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Filter.filter runs performFiltering on a worker thread and publishResults later
                // on the UI thread. The expand loop below therefore runs before the new data
                // lands, which is fine because the number of sections never changes.
                parentAdapter.getFilter().filter(s.toString());

                // expand all groups after filtering
                for (int i = 0; i < groups.size(); i++) {
                    expandableList.expandGroup(i);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_collapse) {
            // Collapses every section; groups.size() is also the outer adapter's group count.
            for (int i = 0; i < groups.size(); i++)
                expandableList.collapseGroup(i);
            return true;
        } else if (id == R.id.action_expand) {
            for (int i = 0; i < groups.size(); i++)
                expandableList.expandGroup(i);
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.weltatia.ks.customizabletasks.R.menu.menu_faq, menu);
        return true;
    }

    /**
     * The outer adapter: one group per section and one child per visible question in that section,
     * with each child rendered as a nested list.
     */
    public class ParentLevel extends BaseExpandableListAdapter implements Filterable {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Positions double as the child object and its id, which is what hasStableIds relies
            // on.
            return childPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call builds a new nested list and a new
            // SecondLevelAdapter tied to this group and child position.
            ExpandableListView secondLevelELV = new CustExpListview(
                    FAQActivity.this);

            SecondLevelAdapter adapter = new SecondLevelAdapter(groupPosition,
                    childPosition);
            secondLevelELV.setAdapter(adapter);
            secondLevelELV.setGroupIndicator(null);

            return secondLevelELV;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The count comes from the filtered map, so a section with no matches shows its header
            // and no rows.
            return visibleQuestions.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // Reuses convertView when given one, and inflates list_group only on the first call.
            String headerTitle = groups.get(groupPosition);

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) FAQActivity.this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        com.weltatia.ks.customizabletasks.R.layout.list_group, null);
            }

            TextView lblListHeader = (TextView) convertView
                    .findViewById(com.weltatia.ks.customizabletasks.R.id.lblListHeader);
            lblListHeader.setTypeface(null, Typeface.BOLD);
            lblListHeader.setText(headerTitle);
            lblListHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_text_size));
            int pL = lblListHeader.getPaddingBottom();
            int pR = lblListHeader.getPaddingRight();
            // The left padding is a raw 20 pixels rather than dp; the top, right and bottom
            // padding are kept.
            float d = 20;
            lblListHeader.setPadding((int) d, lblListHeader.getPaddingTop(), pR,
                    pL);

            ((ImageView) convertView.findViewById(R.id.imageButtonInfo)).setVisibility(View
                    .GONE);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public Filter getFilter() {
            // A new QuestionFilter on each call; it has no state of its own.
            return new QuestionFilter();
        }

        private class QuestionFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // The constraint is lowercased here and each question is lowercased below, so
                // matching ignores case; "CARROT" finds the same rows as "carrot".
                constraint = constraint.toString().toLowerCase();
                // This local list shadows the field; the field changes only later, in
                // publishResults.
                List<HashMap<String, String>> visibleQuestions = new ArrayList<HashMap<String, String>>();

                // One result map is built per section, even an empty one, so indices stay aligned
                // with groups.
                for (int gpPosition = 0; gpPosition < groups.size(); gpPosition++) {
                    HashMap<String, String> r = new LinkedHashMap<String, String>();
                    Object[] obj = questions.get(gpPosition).entrySet()
                            .toArray();
                    for (int i = 0; i < obj.length; i++) {

                        // Map.Entry.toString() gives "key=value", so splitting on "=" recovers the
                        // question and the file name; for example "1. What is
                        // Sparklab?=faq_general_1.html" yields "1. What is Sparklab?" and
                        // "faq_general_1.html".
                        String key = obj[i].toString().split("=")[0];
                        String val = obj[i].toString().split("=")[1];
                        // if constraint is empty return all data.
                        if (constraint.toString().isEmpty()) {
                            // An empty constraint copies every entry, which restores the full list
                            // when the box is cleared.
                            r.put(key, val);
                        } else {
                            // A plain substring test: "carrot" matches every technical question
                            // that mentions the Carrot board, wherever the word appears.
                            if (key.toLowerCase().contains(constraint)) {
                                r.put(key, val);
                            }
                        }
                    }
                    visibleQuestions.add(r);
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = visibleQuestions;
                // count is the number of sections, 2, not the number of matching questions.
                filterResults.count = visibleQuestions.size();

                return filterResults;
            }

            /**
             * Notify about filtered list to ui
             *
             * @param constraint text
             * @param results    filtered result
             */
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // This assigns the activity's field, replacing the maps that both adapters index;
                // notifyDataSetChanged then rebuilds the outer rows and their nested lists.
                visibleQuestions = (List<HashMap<String, String>>) results.values;
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Adapter for one nested list: a single group showing the question and a single child showing
     * its answer. Both are looked up at the group and child positions captured when the outer
     * adapter built the row.
     */
    public class SecondLevelAdapter extends BaseExpandableListAdapter {

        int groupPosition;
        int childPosition;

        public SecondLevelAdapter(int grpPos, int childPos) {
            this.groupPosition = grpPos;
            this.childPosition = childPos;
        }

        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            // Exactly one answer view per question.
            return 1;
        }

        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            // The answer is loaded only when a new view is inflated; a reused convertView keeps
            // the text it already shows.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) FAQActivity.this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.faq_web_view,
                        null);
                // Picks the entry at this row's position within its section's current visible map.
                Object posDs = visibleQuestions.get(this.groupPosition)
                        .entrySet().toArray()[this.childPosition];
                // Index 1 of the "key=value" split is the asset file name.
                String answer = posDs.toString().split("=")[1];
                Logger.debug("FAQActivity", "answer=" + answer);

                try {
                    // Reads the whole asset into one string; readLine drops the line breaks, so
                    // the lines are joined back to back.
                    StringBuffer buf = new StringBuffer();
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            getAssets().open(
                                    answer)));
                    String str;
                    while ((str = in.readLine()) != null) {
                        buf.append(str);
                    }
                    TextView textView = convertView.findViewById(R.id.mTextView);
                    // The HTML is converted to styled text in legacy mode, then trim removes the
                    // blank lines left around block elements.
                    textView.setText(trim(HtmlCompat.fromHtml((buf.toString()), HtmlCompat.FROM_HTML_MODE_LEGACY)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return convertView;
        }

        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        public int getGroupCount() {
            return 1;
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Reuses convertView, but looks the question up again on every call, unlike the answer
         * view.
         */
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) FAQActivity.this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.list_item_add_logic,
                        null);

            }

            Object posDs = visibleQuestions.get(this.groupPosition).entrySet()
                    .toArray()[this.childPosition];
            String name = posDs.toString().split("=")[0];

            TextView item = convertView.findViewById(R.id.lblListItem);
            item.setText(name);
            // Blue text and a raw 20-pixel left inset set question rows apart from the bold
            // section headers.
            item.setTextColor(Color.BLUE);

            int pL = item.getPaddingBottom();
            int pR = item.getPaddingRight();
            float d = 20;
            item.setPadding((int) d, item.getPaddingTop(), pR, pL);

            return convertView;
        }

        public boolean hasStableIds() {
            return true;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * An ExpandableListView meant to sit inside a row of the outer list.
     */
    public class CustExpListview extends ExpandableListView {

        public CustExpListview(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Let the nested list take its full height inside the outer list
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            // The width is capped at the screen width in pixels. The height bound of 999999 with
            // AT_MOST lets the list measure all its rows, so the row grows when its answer
            // expands.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    displaymetrics.widthPixels, MeasureSpec.AT_MOST);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(999999,
                    MeasureSpec.AT_MOST);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
