package com.dortedex.wit.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dortedex.wit.R;

import java.util.List;
import java.util.Map;

/**
 * Adapter for a sectioned settings list: each header is a group, and its items, looked up by the
 * header text, are the children. Subclasses make the child views.
 */
public abstract class DeviceSettingsAdapter extends BaseExpandableListAdapter {

    protected enum ChildType {
        NORMAL,
        CHECK_BOX
    }

    protected LayoutInflater inflater;
    private List<String> headerTitles;
    private Map<String, List<DeviceSettingsAdapterItem>> headerTitleChildMap;

    public DeviceSettingsAdapter(Context context, List<String> headerTitles,
                                 Map<String, List<DeviceSettingsAdapterItem>> headerTitleChildMap) {
        this.inflater = LayoutInflater.from(context);
        this.headerTitles = headerTitles;
        this.headerTitleChildMap = headerTitleChildMap;
    }

    /**
     * Replaces the headers and items and redraws the list.
     */
    public void reloadData(List<String> headerTitles, Map<String, List<DeviceSettingsAdapterItem>> headerTitleChildMap) {
        this.headerTitles = headerTitles;
        this.headerTitleChildMap = headerTitleChildMap;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return headerTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return headerTitleChildMap.get(headerTitles.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headerTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return headerTitleChildMap.get(headerTitles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View header = convertView;
        if (header == null) {
            header = inflater.inflate(R.layout.device_settings_header, parent, false);
        }
        TextView textView = (TextView) header.findViewById(R.id.device_settings_header_text_view);
        textView.setText((String) getGroup(groupPosition));
        return header;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return ((DeviceSettingsAdapterItem) getChild(groupPosition, childPosition)).isSelectable();
    }
}
