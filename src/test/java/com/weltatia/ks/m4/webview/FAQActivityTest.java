/*
 * Checks the FAQ screen under Robolectric. Its outer list holds two groups, and each question is a
 * nested expandable list: that list's group is the numbered question and its child is the answer
 * text. The helpers read those nested views through the activity's parentAdapter and drive the
 * search box. The search helper waits for the filter to publish before the tests read child
 * counts. Each test starts from a newly set-up activity, so 16 and 29 children are the unfiltered
 * baseline.
 */
package com.weltatia.ks.m4.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.weltatia.ks.customizabletasks.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {

    /** The question row and answer text that the outer list shows for one question. */
    private static String[] questionAndAnswer(FAQActivity activity, int group, int child) {
        ExpandableListView list = activity.findViewById(R.id.ParentLevel);
        // The outer adapter's child view is itself an ExpandableListView, so this cast relies on
        // every question being drawn as a nested list rather than a plain row.
        ExpandableListView question = (ExpandableListView) activity.parentAdapter.getChildView(group, child, false, null, list);
        ExpandableListAdapter adapter = question.getExpandableListAdapter();
        // Only position 0 is read, so each nested list is expected to hold one title and one
        // answer.
        View title = adapter.getGroupView(0, false, null, question);
        View answer = adapter.getChildView(0, 0, true, null, question);
        return new String[]{((TextView) title.findViewById(R.id.lblListItem)).getText().toString(),
                ((TextView) answer.findViewById(R.id.mTextView)).getText().toString()};
    }

    /**
     * Types into the search field, then polls up to 200 times, sleeping 10 ms and draining the
     * main looper each round, so it gives up after about 2 s. It stops as soon as group 1 has
     * technicalCount children, so callers pass the count they expect there; group 0 is checked by
     * the caller afterwards.
     */
    private static void search(FAQActivity activity, String text, int technicalCount) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.input_search)).setText(text);
        // The filter works on its own thread and publishes on the main thread.
        for (int i = 0; i < 200 && activity.parentAdapter.getChildrenCount(1) != technicalCount; i++) {
            Thread.sleep(10);
            // Draining the main looper runs whatever the filter posted there; the sleep alone
            // gives the filter thread time but delivers nothing to the adapter.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void everyQuestionShowsItsAnswerAndMenuFoldsGroups() {
        FAQActivity activity = Robolectric.setupActivity(FAQActivity.class);
        assertEquals(2, activity.parentAdapter.getGroupCount());
        // 16 children in group 0 and 29 in group 1 are the counts the search test returns to at
        // its end.
        assertEquals(16, activity.parentAdapter.getChildrenCount(0));
        assertEquals(29, activity.parentAdapter.getChildrenCount(1));
        for (int group = 0; group < 2; group++) {
            for (int child = 0; child < activity.parentAdapter.getChildrenCount(group); child++) {
                String[] qa = questionAndAnswer(activity, group, child);
                // Numbering restarts in each group: child 0 must read "1. " and the last child of
                // group 1 "29. ".
                assertTrue(qa[0], qa[0].startsWith((child + 1) + ". "));
                assertFalse(qa[0], qa[1].isEmpty());
                // The answer must be rendered text, with no literal paragraph tag left in it.
                assertFalse(qa[1], qa[1].contains("<p>"));
            }
        }

        ExpandableListView list = activity.findViewById(R.id.ParentLevel);
        // The expand item must open both outer groups and the collapse item close both.
        shadowOf(activity).clickMenuItem(R.id.action_expand);
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        shadowOf(activity).clickMenuItem(R.id.action_collapse);
        assertFalse(list.isGroupExpanded(0) || list.isGroupExpanded(1));
    }

    @Test
    public void searchKeepsBothGroupsAndMatchesQuestionsIgnoringCase() throws Exception {
        FAQActivity activity = Robolectric.setupActivity(FAQActivity.class);
        // Child 12 of group 1 is captured before filtering, so the single search hit can be
        // compared with it field by field.
        String[] expected = questionAndAnswer(activity, 1, 12);

        // Upper-case input must still match, and the only hit lies in group 1.
        search(activity, "BLUETOOTH", 1);
        assertEquals(2, activity.parentAdapter.getGroupCount());
        assertEquals(0, activity.parentAdapter.getChildrenCount(0));
        assertEquals(1, activity.parentAdapter.getChildrenCount(1));
        // The one match keeps its own question text and answer page.
        String[] found = questionAndAnswer(activity, 1, 0);
        assertEquals(expected[0], found[0]);
        assertEquals(expected[1], found[1]);
        ExpandableListView list = activity.findViewById(R.id.ParentLevel);
        // Searching leaves both outer groups expanded, even the one left empty.
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));

        // With technicalCount 0 the wait ends once group 1 empties, and group 0 is then expected
        // to hold 2 matches.
        search(activity, "offline", 0);
        assertEquals(2, activity.parentAdapter.getChildrenCount(0));
        assertEquals(0, activity.parentAdapter.getChildrenCount(1));

        // Clearing the text must restore the full 16 and 29.
        search(activity, "", 29);
        assertEquals(16, activity.parentAdapter.getChildrenCount(0));
        assertEquals(29, activity.parentAdapter.getChildrenCount(1));
    }
}
