package com.dortedex.lib.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups are sections that are always open.
 */
public class SectionListView extends ExpandableListView {

    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGroupIndicator(null);
        setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                // Consumed, so a section can't be collapsed.
                return true;
            }
        });
    }

    @Override
    public void setAdapter(final ExpandableListAdapter adapter) {
        // Registered before the list's own observer, so it runs after the list has taken in the
        // new data.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                expandAll(adapter);
            }
        });
        super.setAdapter(adapter);
        expandAll(adapter);
    }

    private void expandAll(ExpandableListAdapter adapter) {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandGroup(i);
        }
    }
}
