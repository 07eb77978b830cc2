/*
 * Feeds an expandable list with report units as groups and each unit's knowledge points as their
 * children. A group row shows the unit title and a practice button; a child row shows the point
 * title. Both click paths pass only positions to the single optional OnUnitClickListener, which
 * looks up the unit or point itself. With no listener set, taps do nothing.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.DetailsReport;

import java.util.List;

/**
 * Units of a learning report (groups) with their knowledge points (children). The unit's practice
 * button and a tap on a point go to the OnUnitClickListener.
 */
public class ExpandableReportAdapter extends BaseExpandableListAdapter {

    /**
     * Receives positions, not objects: the group index for a unit's practice button, and the group
     * plus child index for a point.
     */
    public interface OnUnitClickListener {
        void onUnitClicked(int position);

        void onKnowPointClicked(int groupPosition, int childPosition);
    }

    private final Context context;
    /**
     * A null list yields no groups; a unit whose point list is null yields no children.
     */
    private final List<DetailsReport.UnMasterListBean> units;
    /**
     * Optional, and may be set or replaced at any time, because each click reads the field when it
     * fires.
     */
    private OnUnitClickListener listener;

    public ExpandableReportAdapter(Context context, List<DetailsReport.UnMasterListBean> units) {
        this.context = context;
        this.units = units;
    }

    public void setOnUnitClickListener(OnUnitClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return units == null ? 0 : units.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<DetailsReport.UnMasterListBean.KnowPointListBean> points = units.get(groupPosition).getKnowPointList();
        return points == null ? 0 : points.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return units.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Reached only for child indexes below getChildrenCount, which is zero when the point list
        // is null.
        return units.get(groupPosition).getKnowPointList().get(childPosition);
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
        // Ids are plain positions, so they do not stay attached to a unit when the data changes.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_report_unit, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.report_unit_tv)).setText(units.get(groupPosition).getTitle());
        // The listener is set again on every bind because a recycled group view still carries the
        // listener of the group it showed last. Capturing the final groupPosition makes the click
        // report the group now shown.
        convertView.findViewById(R.id.report_unit_practice_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUnitClicked(groupPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_report_point, parent, false);
        }
        TextView pointView = convertView.findViewById(R.id.report_point_tv);
        pointView.setText(units.get(groupPosition).getKnowPointList().get(childPosition).getTitle());
        // Points are rebound the same way as groups: each bind captures the current group and
        // child positions. Only the text view takes the tap, not the whole row.
        pointView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onKnowPointClicked(groupPosition, childPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver clicks on points.
        return true;
    }
}
