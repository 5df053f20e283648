/*
 * Child rows come in two layouts, chosen only by child position. getChildType names the type, and
 * getChildView passes the row to the builder for that type. Each builder either inflates a new row
 * and caches its views in a holder stored as the row tag, or reuses a recycled row and its holder.
 * The check box state is kept as the string "true" or "false" in the item value.
 */
package com.dortedex.wit.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.dortedex.wit.R;

import java.util.List;
import java.util.Map;

/**
 * Adapter for network settings of a particular Axis device. This class provides an overridden
 * method for getting child views, where the first child of each group is a check box cell.
 * A CheckBoxCellListener is notified when the check box is toggled.
 */
public class DeviceNetworkSettingsAdapter extends DeviceSettingsAdapter {

    private CheckBoxCellListener checkBoxListener;

    public DeviceNetworkSettingsAdapter(Context context, List<String> headerTitles,
                                        Map<String, List<DeviceSettingsAdapterItem>> headerTitleChildMap,
                                        CheckBoxCellListener checkBoxListener) {
        super(context, headerTitles, headerTitleChildMap);
        this.checkBoxListener = checkBoxListener;
    }

    /**
     * The list view keeps a separate recycling pool for each type. A convertView passed in
     * therefore always has the layout of the requested type, which is what makes the holder casts
     * safe.
     */
    @Override
    public int getChildTypeCount() {
        return CHILD_TYPE_COUNT;
    }

    @Override
    public int getChildType(final int groupPosition, final int childPosition) {
        // Position 0 of every group is a check box, not only in one particular group.
        if (childPosition == DHCP_CELL_CHILD_POSITION) {
            return ChildType.CHECK_BOX.ordinal();
        } else {
            return ChildType.NORMAL.ordinal();
        }
    }

    @Override
    public View getChildView(final int groupCellPosition, final int childCellPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View row = null;
        final DeviceSettingsAdapterItem childItem = (DeviceSettingsAdapterItem) getChild(groupCellPosition, childCellPosition);
        final int viewType = getChildType(groupCellPosition, childCellPosition);

        if (viewType == ChildType.CHECK_BOX.ordinal()) {
            row = getCheckBoxView(convertView, parent, childItem);
        } else {
            row = getNormalView(convertView, parent, childItem);
        }

        return row;
    }

    /**
     * Two types, matching the CHECK_BOX and NORMAL values used in getChildType.
     */
    private static final int CHILD_TYPE_COUNT = 2;
    private static final int DHCP_CELL_CHILD_POSITION = 0;

    private View getNormalView(View convertView, ViewGroup parent, DeviceSettingsAdapterItem childItem) {
        View row = convertView;
        NormalCellViewHolder viewHolder;
        if (row == null) {
            row = inflater.inflate(R.layout.device_settings_cell, parent, false);
            viewHolder = new NormalCellViewHolder();
            viewHolder.titleTextView = (TextView) row.findViewById(R.id.device_settings_cell_title_text_view);
            viewHolder.valueTextView = (TextView) row.findViewById(R.id.device_settings_cell_value_text_view);
            row.setTag(viewHolder);
        } else {
            viewHolder = (NormalCellViewHolder) row.getTag();
        }
        // Items that can't be selected are shown as disabled rows.
        row.setEnabled(childItem.isSelectable());
        viewHolder.titleTextView.setText(childItem.getTitle());
        viewHolder.valueTextView.setText(childItem.getValue());
        return row;
    }

    private View getCheckBoxView(View convertView, ViewGroup parent, final DeviceSettingsAdapterItem item) {
        View row = convertView;
        CheckBoxCellViewHolder viewHolder;
        if (row == null) {
            row = inflater.inflate(R.layout.device_settings_check_box_cell, parent, false);
            viewHolder = new CheckBoxCellViewHolder();
            viewHolder.checkBox = (CheckedTextView) row.findViewById(R.id.device_settings_check_box_cell_check_box);
            row.setTag(viewHolder);
        } else {
            viewHolder = (CheckBoxCellViewHolder) row.getTag();
        }
        viewHolder.checkBox.setText(item.getTitle());
        // Any value other than "true" (case ignored), including null, shows the box unchecked.
        viewHolder.checkBox.setChecked(Boolean.parseBoolean(item.getValue()));
        final CheckedTextView checkBox = viewHolder.checkBox;
        // The click listener is set again on every bind. This way a recycled row toggles the item
        // it shows now, not the one it was first built for.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view state is flipped and written back to the item as a string, so the state
                // is restored when the row is rebound. For example, an unchecked box becomes
                // checked and the value becomes "true"; then the listener is told.
                boolean isChecked = !checkBox.isChecked();
                item.setValue(Boolean.toString(isChecked));
                checkBox.setChecked(isChecked);
                checkBoxListener.onCheckBoxToggled(isChecked);
            }
        });
        return row;
    }

    /**
     * The holders keep the looked-up views, so findViewById only runs when a row is inflated.
     */
    private static class CheckBoxCellViewHolder {
        CheckedTextView checkBox;
    }

    private static class NormalCellViewHolder {
        TextView titleTextView;
        TextView valueTextView;
    }

    public interface CheckBoxCellListener {
        void onCheckBoxToggled(boolean enabled);
    }
}
