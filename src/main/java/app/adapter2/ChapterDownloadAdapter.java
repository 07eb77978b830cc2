/*
 * Backs a two-level expandable list for the download screen: chapters are the groups and their
 * lessons are the children. Each chapter row can start a download of the whole chapter, and each
 * lesson row shows its offline status. Group data comes once from the ChaptersAndLessons passed to
 * the constructor. Lesson status is read from the activity's downloadInfos on every child bind,
 * matching an entry's urlid against the lesson's vid. A tap on a chapter's download icon goes to
 * the OnChapterDownloadListener set through setListener, and is ignored while none is set.
 */
package app.adapter2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.ChaptersAndLessons;
import com.wellera.offline.DownloadState;
import com.wellera.offline.activity.ChapterClassDowloadActivity;

import java.util.List;

public class ChapterDownloadAdapter extends BaseExpandableListAdapter {
    /**
     * Used both as the inflation context and as the source of downloadInfos read in
     * updateChildState.
     */
    private ChapterClassDowloadActivity activity;

    /**
     * Chapter list taken from the constructor's data; null when no data was given, which
     * getGroupCount reports as zero groups.
     */
    private List<ChaptersAndLessons.ListBean> groups;
    /**
     * Receives chapter download taps; may stay null.
     */
    private OnChapterDownloadListener listener;

    public ChapterDownloadAdapter(ChapterClassDowloadActivity activity, ChaptersAndLessons data) {
        this.activity = activity;
        if (null != data) {
            groups = data.getList();
        } else {
            groups = null;
        }
    }

    @Override
    public int getGroupCount() {
        return null == groups ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // A chapter whose lesson list is null counts as having no lessons, so no child rows are
        // requested for it.
        return groups.get(groupPosition).getOnelist() == null ? 0 : groups.get(groupPosition).getOnelist().size();

    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getOnelist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups (the first lesson of every chapter gets 0), and group ids
        // are bare positions, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        // A recycled row already carries its holder in the tag, so the id lookups only run when a
        // row is inflated.
        if (null == convertView) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_one, null);
            viewHolder = new GroupViewHolder();
            viewHolder.expandIcon = (ImageView) convertView.findViewById(R.id.chapter_expaland);
            viewHolder.groupDownloadIcon = (ImageView) convertView.findViewById(R.id.chapter_down_image);
            viewHolder.groupTitleView = (TextView) convertView.findViewById(cn.udesk.R.id.title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }

        final ChaptersAndLessons.ListBean group = (ChaptersAndLessons.ListBean) getGroup(groupPosition);
        viewHolder.groupTitleView.setText(group.getOne());
        // Fully downloaded chapters hide the chapter download icon; the else branch is needed
        // because a recycled row may have hidden it for an earlier chapter.
        if (group.isIsdownall()) {
            viewHolder.groupDownloadIcon.setVisibility(View.GONE);
        } else {
            viewHolder.groupDownloadIcon.setVisibility(View.VISIBLE);
        }

        if (isExpanded) {
            viewHolder.expandIcon.setImageResource(R.mipmap.siecondaryconnd);
        } else {
            viewHolder.expandIcon.setImageResource(R.mipmap.siecondaryconjd);
        }
        // The click handler is set again on every bind so a tap reports the chapter now shown, not
        // the one the recycled row showed first. The listener field is read at tap time, so
        // setListener may be called after rows are bound.
        viewHolder.groupDownloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDownloadClick(group);
                }
            }
        });

        return convertView;
    }

    public void setListener(OnChapterDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_three, null);
            viewHolder = new ChildViewHolder();
            viewHolder.lineView = convertView.findViewById(R.id.point_line);
            viewHolder.pointView = convertView.findViewById(R.id.point_on_line);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.point_title);
            viewHolder.sizeView = (TextView) convertView.findViewById(R.id.void_size);
            viewHolder.downloadIcon = (ImageView) convertView.findViewById(R.id.void_down_image);
            viewHolder.stateView = (TextView) convertView.findViewById(R.id.down_state);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        final ChaptersAndLessons.ListBean.OnelistBean child = (ChaptersAndLessons.ListBean.OnelistBean) getChild(groupPosition, childPosition);

        // Reset to the idle look first, because recycled rows keep their last state and
        // updateChildState only changes rows that match a download entry; without this a lesson
        // with no download could show another lesson's label.
        viewHolder.downloadIcon.setVisibility(View.VISIBLE);
        viewHolder.stateView.setVisibility(View.GONE);

        viewHolder.titleView.setText(child.getTitle());
        // The timeline dot is hidden on the first lesson and the connecting line on the last; a
        // chapter with a single lesson hides both.
        if (childPosition == 0) {
            viewHolder.pointView.setVisibility(View.GONE);
        } else {
            viewHolder.pointView.setVisibility(View.VISIBLE);
        }
        if (childPosition == groups.get(groupPosition).getOnelist().size() - 1) {
            viewHolder.lineView.setVisibility(View.GONE);
        } else {
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }

        // A size of "0" is shown as blank rather than as a zero.
        viewHolder.sizeView.setText(child.getKejian_size().equals("0") ? "" : child.getKejian_size());

        updateChildState(child, viewHolder);
        return convertView;
    }

    /**
     * Checks every entry in the activity's downloadInfos and applies the state of each one whose
     * urlid equals the lesson's vid, so when several match, the last one decides. With no match,
     * the reset done in getChildView stays. WAITING, STARTED, ERROR and STOPPED all show the same
     * label, FINISHED shows another one, and any other state brings back the download icon with a
     * blank label.
     */
    private void updateChildState(ChaptersAndLessons.ListBean.OnelistBean child, ChildViewHolder viewHolder) {
        for (int i = 0; i < activity.downloadInfos.size(); i++) {
            if (TextUtils.equals(activity.downloadInfos.get(i).getUrlid(), child.getVid())) {
                DownloadState state = activity.downloadInfos.get(i).getState();
                switch (state) {
                    case WAITING:
                        viewHolder.downloadIcon.setVisibility(View.GONE);
                        viewHolder.stateView.setVisibility(View.VISIBLE);
                        viewHolder.stateView.setText("离线中");
                        break;
                    case STARTED:
                        viewHolder.downloadIcon.setVisibility(View.GONE);
                        viewHolder.stateView.setVisibility(View.VISIBLE);
                        viewHolder.stateView.setText("离线中");
                        break;
                    case ERROR:
                        viewHolder.downloadIcon.setVisibility(View.GONE);
                        viewHolder.stateView.setVisibility(View.VISIBLE);
                        viewHolder.stateView.setText("离线中");
                        break;
                    case STOPPED:
                        viewHolder.downloadIcon.setVisibility(View.GONE);
                        viewHolder.stateView.setVisibility(View.VISIBLE);
                        viewHolder.stateView.setText("离线中");
                        break;
                    case FINISHED:
                        viewHolder.downloadIcon.setVisibility(View.GONE);
                        viewHolder.stateView.setVisibility(View.VISIBLE);
                        viewHolder.stateView.setText("已离线");
                        break;
                    default:
                        viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                        viewHolder.stateView.setVisibility(View.GONE);
                        viewHolder.stateView.setText("");
                        break;
                }

            }
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Lessons can be tapped, so the host can react to child clicks.
        return true;
    }

    /**
     * The chapter row's views, stored in the row's tag.
     */
    class GroupViewHolder {
        private ImageView expandIcon;
        private ImageView groupDownloadIcon;
        private TextView groupTitleView;
    }

    /**
     * A lesson row's timeline pieces, text fields and download icon, stored in the row's tag.
     */
    class ChildViewHolder {
        private View lineView, pointView;
        private TextView titleView, sizeView, stateView;
        private ImageView downloadIcon;
    }

    /**
     * group下载按钮回调
     */
    public interface OnChapterDownloadListener {
        /**
         * Gets the chapter bean whose download icon was tapped.
         */
        void onDownloadClick(ChaptersAndLessons.ListBean listBean);
    }
}
