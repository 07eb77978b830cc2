/*
 * Shows an intensive lecture as a two-level list, with fst entries as groups and each group's snd
 * entries as children. A child row shows the section name and, while the section's expland flag is
 * on, one view per video in its list, rebuilt on every bind. Tapping a section that has videos
 * toggles that flag on the section object and refreshes. Tapping a section without videos goes to
 * the group listener, and tapping a video goes to the child listener with all three indexes. Names
 * whose id equals currentVideoId are drawn in the highlight color, and setCurrentVideo moves that
 * highlight.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.activities.PlayIntensiveLectureVideoActivityNew;
import com.wellera.bean.IntensiveLecture;

/**
 * Catalog of an intensive lecture: parts are the groups, their sections the children. A section
 * with videos of its own lists them below it while it is opened. The video being played is
 * highlighted.
 */
public class IntensiveCatalogAdapter extends BaseExpandableListAdapter {

    /**
     * Fired for a section that has no videos of its own, with the part index and the section
     * index.
     */
    public interface OnGroupClickListener {
        void onGroupClick(int groupPostion, int childPostion);
    }

    /**
     * Fired for a video inside an opened section, with the part index, the section index and the
     * video's index in that section's list.
     */
    public interface OnChildClickListener {
        void onChildClick(int groupPostion, int childPostion, int cPostion);
    }

    private Context context;
    private IntensiveLecture lecture;
    /**
     * Compared with both section ids and video ids, so either level can carry the highlight.
     */
    private String currentVideoId;
    private OnGroupClickListener groupClickListener;
    private OnChildClickListener childClickListener;

    public IntensiveCatalogAdapter(PlayIntensiveLectureVideoActivityNew activity, Context context, IntensiveLecture lecture,
                                   String currentVideoId, String videoProductId, String module, String courseId,
                                   String grade, int subIndex) {
        // Of the arguments, only the context, the lecture and the initial video id are kept.
        this.context = context;
        this.lecture = lecture;
        this.currentVideoId = currentVideoId;
    }

    /**
     * Only the id is stored. The refresh redraws every row, which clears the old highlight and
     * draws the new one.
     */
    public void setCurrentVideo(String videoId, int groupPosition, int childPosition) {
        currentVideoId = videoId;
        notifyDataSetChanged();
    }

    /**
     * Walks fst and then snd and throws if an index is out of range. Listeners can use it, with
     * getListItem, to turn reported indexes back into beans.
     */
    public IntensiveLecture.FstBean.SndBean getSnd(int groupPosition, int childPosition) {
        return lecture.getFst().get(groupPosition).getSnd().get(childPosition);
    }

    public IntensiveLecture.FstBean.SndBean.ListBean getListItem(int groupPosition, int childPosition, int itemPosition) {
        return getSnd(groupPosition, childPosition).getList().get(itemPosition);
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        groupClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        childClickListener = listener;
    }

    @Override
    public int getGroupCount() {
        // A null fst list shows no groups; a part with a null snd list shows no sections.
        return lecture.getFst() == null ? 0 : lecture.getFst().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return lecture.getFst().get(groupPosition).getSnd() == null ? 0 : lecture.getFst().get(groupPosition).getSnd().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return lecture.getFst().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getSnd(groupPosition, childPosition);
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
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The part name and the expand icon are set on every bind, with the icon picked from
        // isExpanded, so a recycled group view matches the part it now holds.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.act_video_newadpter_parent_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.parentGroupTV)).setText(lecture.getFst().get(groupPosition).getName());
        ((ImageView) convertView.findViewById(R.id.parenticon_iv)).setImageResource(isExpanded ? R.mipmap.siecondaryconn : R.mipmap.siecondaryconj);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_intensive_catalog_section, parent, false);
        }
        IntensiveLecture.FstBean.SndBean snd = getSnd(groupPosition, childPosition);
        TextView nameText = convertView.findViewById(R.id.catalog_section_name);
        nameText.setText(snd.getName());
        highlight(nameText, snd.getId());
        // For example, tapping a section with three videos flips expland and redraws, so the three
        // video rows appear or disappear. A section with a null or empty list instead reports
        // (groupPosition, childPosition) to the group listener, or does nothing if none is set.
        // The flag is stored on the bean, so the open state survives scrolling and view recycling.
        nameText.setOnClickListener(v -> {
            if (snd.getList() != null && snd.getList().size() > 0) {
                snd.setExpland(!snd.isExpland());
                notifyDataSetChanged();
            } else if (groupClickListener != null) {
                groupClickListener.onGroupClick(groupPosition, childPosition);
            }
        });

        LinearLayout itemsLayout = convertView.findViewById(R.id.catalog_items_ll);
        // Cleared on every bind because a recycled section view may still hold the video views of
        // the section it showed before.
        itemsLayout.removeAllViews();
        if (snd.isExpland() && snd.getList() != null) {
            for (int i = 0; i < snd.getList().size(); i++) {
                // Copied into a final local so that each video's click lambda captures its own
                // index.
                final int itemPosition = i;
                IntensiveLecture.FstBean.SndBean.ListBean item = snd.getList().get(i);
                TextView itemText = (TextView) LayoutInflater.from(context).inflate(R.layout.item_intensive_catalog_video, itemsLayout, false);
                itemText.setText(item.getName());
                highlight(itemText, item.getId());
                itemText.setOnClickListener(v -> {
                    if (childClickListener != null) {
                        childClickListener.onChildClick(groupPosition, childPosition, itemPosition);
                    }
                });
                itemsLayout.addView(itemText);
            }
        }
        return convertView;
    }

    /**
     * A null id is never highlighted, even when currentVideoId is null too.
     */
    private void highlight(TextView text, String id) {
        boolean playing = id != null && id.equals(currentVideoId);
        text.setTextColor(context.getResources().getColor(playing ? R.color.gffaf02 : R.color.g222222));
    }
}
