package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.IntensiveLecture;

import java.util.ArrayList;

/**
 * Two-level list: groups are SndBean and children are the ListBean entries inside each group.
 */
public class LectureExpandableAdapter extends BaseExpandableListAdapter {

    int selectedGroup;
    private Context context;
    private ArrayList<IntensiveLecture.FstBean.SndBean> groups;

    public LectureExpandableAdapter(Context context, ArrayList<IntensiveLecture.FstBean.SndBean> groups,int selectedGroup) {
        this.context = context;
        this.groups = groups;
        this.selectedGroup = selectedGroup;
    }

    @Override
    public int getGroupCount() {
        // A null group list counts as 0 groups.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with a null child list counts as 0 children. The group list itself must be
        // non-null when this is called.
        return groups.get(groupPosition).getList() != null ? groups.get(groupPosition).getList().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions. hasStableIds returns false, so an id does not follow an item
        // when the data changes.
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


    /**
     * Throws for an out-of-range position and for a group whose child list is null.
     */
    public IntensiveLecture.FstBean.SndBean.ListBean getChildItem(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is ignored and a new group view is inflated on every call. The arrow image
        // switches on isExpanded.
        convertView = LayoutInflater.from(context).inflate(R.layout.act_video_newadpter_parent_item, null);
        TextView rightTV = (TextView) convertView.findViewById(R.id.parentGroupTV);
        ImageView icon_img = (ImageView) convertView.findViewById(R.id.parenticon_iv);
        rightTV.setText(groups.get(groupPosition).getName());
        if (isExpanded) {
            icon_img.setImageResource(R.mipmap.siecondaryconn);
        } else {
            icon_img.setImageResource(R.mipmap.siecondaryconj);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        // Child views are reused through the holder stored as the tag. Anything set conditionally
        // below must be reset on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.act_video_newadpter_child_item, null);
            holder = new ChildViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.childChildTV);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.play_tv);
            holder.unitView = (TextView) convertView.findViewById(R.id.tvIndicate_list_video_unit);
            holder.buyView = (TextView) convertView.findViewById(R.id.buy_tv);
            holder.divider = convertView.findViewById(R.id.xialine);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        IntensiveLecture.FstBean.SndBean.ListBean childItem = getChildItem(groupPosition, childPosition);
        holder.nameView.setText(childItem.getName());
        // The default colour and the hidden unit label are applied first, so a reused view does
        // not keep the look of a checked or free item.
        holder.nameView.setTextColor(context.getResources().getColor(R.color.e2e2e2));
        holder.unitView.setVisibility(View.GONE);
        holder.buyView.setVisibility(View.VISIBLE);
        // A checked item gets the highlight colour and the "playing" icon. Otherwise the normal
        // play icon is shown. The icon is visible in both cases.
        if (childItem.isCheck()) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.gffaf02));
            holder.nameView.setText(childItem.getName());
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(R.mipmap.playing);
        } else {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(R.mipmap.class_play);
        }

        // getIsfree is compared with equals on the value itself, so it must never be null.
        if (childItem.getIsfree().equals("1")) {//是否可视
            holder.unitView.setVisibility(View.VISIBLE);
            holder.buyView.setVisibility(View.GONE);
        }
        if (groups.get(groupPosition).getList().size() - 1 == childPosition) {//最后一位隐藏分割线
            holder.divider.setVisibility(View.GONE);
        } else {
            // The divider is shown again here because a reused view may have been the last child
            // before.
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public class ChildViewHolder {
        TextView nameView, unitView, buyView;
        ImageView playIcon;
        View divider;
    }
}
