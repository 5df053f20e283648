/*
 * Builds every child row from the same title/value layout. The two text views are kept as row tags
 * keyed by their own view ids rather than in a holder object. They are read back from those tags
 * when the list hands back a recycled row.
 */
package com.dortedex.wit.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortedex.wit.R;

import java.util.List;
import java.util.Map;

/**
 * Specialized DeviceSettingsAdapter that instantiates normal title/value cells.
 */
public class DeviceSettingsListAdapter extends DeviceSettingsAdapter {

    public DeviceSettingsListAdapter(Context context, List<String> headerTitles,
                                     Map<String, List<DeviceSettingsAdapterItem>> headerTitleChildMap) {
        super(context, headerTitles, headerTitleChildMap);
    }

    @Override
    public View getChildView(final int groupCellPosition, final int childCellPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        View row = convertView;
        TextView titleTextView;
        TextView detailsTextView;
        DeviceSettingsAdapterItem adapterItem = (DeviceSettingsAdapterItem) getChild(groupCellPosition, childCellPosition);

        if (row == null) {
            row = inflater.inflate(R.layout.device_settings_cell, parent, false);
            titleTextView = (TextView) row.findViewById(R.id.device_settings_cell_title_text_view);
            detailsTextView = (TextView) row.findViewById(R.id.device_settings_cell_value_text_view);
            // setTag with a key lets one row hold both views. The keys must be resource ids, which
            // these view ids are.
            row.setTag(R.id.device_settings_cell_title_text_view, titleTextView);
            row.setTag(R.id.device_settings_cell_value_text_view, detailsTextView);
        } else {
            titleTextView = (TextView) row.getTag(R.id.device_settings_cell_title_text_view);
            detailsTextView = (TextView) row.getTag(R.id.device_settings_cell_value_text_view);
        }
        titleTextView.setText(adapterItem.getTitle());
        detailsTextView.setText(adapterItem.getValue());
        // The row is disabled when its item can't be selected, the same rule as the normal cells
        // of DeviceNetworkSettingsAdapter.
        row.setEnabled(adapterItem.isSelectable());
        return row;
    }
}
