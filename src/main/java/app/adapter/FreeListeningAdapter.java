/*
 * Drives an expandable list in which each FreeListeningBean is a group titled by its own title and
 * its list entries are the children. Each child row shows the lesson title and a kind label chosen
 * from the lesson's isliveclass value. The adapter keeps the caller's list as given and has no
 * setter, so its data is fixed at construction.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.FreeListeningBean;

import java.util.List;

/**
 * Free trial lessons grouped as video trials and live trials: one group row per kind, one child row
 * per lesson.
 */
public class FreeListeningAdapter extends BaseExpandableListAdapter {
    private final Context context;
    /**
     * Must not be null, since getGroupCount reads its size directly; a group whose list is null
     * shows no children.
     */
    private final List<FreeListeningBean> groups;

    public FreeListeningAdapter(Context context, List<FreeListeningBean> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<FreeListeningBean.FreeListening> list = groups.get(groupPosition).getList();
        return list == null ? 0 : list.size();
    }

    /**
     * Returns the bean type rather than Object, so the view methods and outside callers need no
     * cast.
     */
    @Override
    public FreeListeningBean getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public FreeListeningBean.FreeListening getChild(int groupPosition, int childPosition) {
        // Reached only for child indexes below getChildrenCount, which is zero when the group's
        // list is null.
        return groups.get(groupPosition).getList().get(childPosition);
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
        // Ids are positions, so they change when the data does.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_free_listening_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.free_listening_group_title)).setText(getGroup(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_free_listening_child, parent, false);
        }
        // The kind label is the live one only when isliveclass equals the string "1". Any other
        // value, including null, gives the video label, because equals is called on the literal.
        FreeListeningBean.FreeListening lesson = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.free_listening_child_title)).setText(lesson.getTitle());
        ((TextView) convertView.findViewById(R.id.free_listening_child_kind)).setText(
                "1".equals(lesson.getIsliveclass()) ? R.string.free_listening_kind_live : R.string.free_listening_kind_video);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver clicks on lessons.
        return true;
    }
}
