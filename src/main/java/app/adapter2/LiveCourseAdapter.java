/*
 * Backs an expandable list with the chapters of a LivePlayback as groups and each chapter's
 * onelist entries as children. Group rows show the chapter title and an arrow that follows
 * isExpanded. They also show a download icon, which is hidden once isdownall is set and otherwise
 * passes the chapter to the LiveDownloadListener. Child rows show the title and courseware size
 * and draw connector lines. They look up the lesson's vid in the activity's finishedList, then its
 * unfinishedList, through CourseExpandableAdapter.hasRecord, and show a state label instead of the
 * download icon when a record is found.
 */
package app.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.LivePlayback;
import com.wellera.offline.activity.SelectCourseListActivity;

/**
 * Two-level handout picker of a live replay course: chapters and their lessons. A lesson row
 * shows 离线中/已离线 once its handout has a download record; the row tap itself is handled by the
 * list's child click listener. The chapter's download button reports the chapter to the listener.
 */
public class LiveCourseAdapter extends BaseExpandableListAdapter {

    /**
     * Set through setDownloadListener; until one is set, taps on a chapter's download icon do
     * nothing.
     */
    public interface LiveDownloadListener {
        void queueLiveChapterUnits(LivePlayback.ListBean child);
    }

    private SelectCourseListActivity activity;
    private LivePlayback playback;
    private LiveDownloadListener listener;

    public LiveCourseAdapter(SelectCourseListActivity activity, LivePlayback playback) {
        this.activity = activity;
        this.playback = playback;
    }

    public void setDownloadListener(LiveDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        // A null playback or a null chapter list counts as no chapters, so the list can be bound
        // before data arrives.
        return playback == null || playback.getList() == null ? 0 : playback.getList().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A chapter whose onelist is null reports zero lessons.
        return playback.getList().get(groupPosition).getOnelist() == null ? 0
                : playback.getList().get(groupPosition).getOnelist().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return playback.getList().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return playback.getList().get(groupPosition).getOnelist().get(childPosition);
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
        // Ids are plain positions, so they are not stable when the data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_one, parent, false);
        }
        // Final so that the click listener below captures this row's chapter; a reused row gets a
        // new listener on each bind, which replaces the old one.
        final LivePlayback.ListBean group = (LivePlayback.ListBean) getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.title)).setText(group.getOne());
        ((ImageView) convertView.findViewById(R.id.chapter_expaland))
                .setImageResource(isExpanded ? R.mipmap.siecondaryconnd : R.mipmap.siecondaryconjd);
        ImageView downloadIcon = convertView.findViewById(R.id.chapter_down_image);
        // The icon is hidden when isdownall is true, which leaves that chapter row with no
        // download tap target.
        downloadIcon.setVisibility(group.isIsdownall() ? View.GONE : View.VISIBLE);
        downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.queueLiveChapterUnits(group);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_three, parent, false);
        }
        // The child is cast from getChild, so onelist entries must be OnelistBean.
        LivePlayback.ListBean.OnelistBean child = (LivePlayback.ListBean.OnelistBean) getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.point_title)).setText(child.getTitle());
        ((TextView) convertView.findViewById(R.id.void_size)).setText(child.getKejian_size());
        // The line above is dropped for the first lesson and the line below for the last, so the
        // connectors run only between lessons of one chapter.
        convertView.findViewById(R.id.point_on_line).setVisibility(childPosition == 0 ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.point_line).setVisibility(isLastChild ? View.GONE : View.VISIBLE);
        ImageView downloadImage = convertView.findViewById(R.id.void_down_image);
        TextView stateText = convertView.findViewById(R.id.down_state);
        // finishedList is checked first, so a vid that appears in both lists shows 已离线.
        if (CourseExpandableAdapter.hasRecord(activity.finishedList, child.getVid())) {
            downloadImage.setVisibility(View.GONE);
            stateText.setVisibility(View.VISIBLE);
            stateText.setText("已离线");
        } else if (CourseExpandableAdapter.hasRecord(activity.unfinishedList, child.getVid())) {
            downloadImage.setVisibility(View.GONE);
            stateText.setVisibility(View.VISIBLE);
            stateText.setText("离线中");
        } else {
            downloadImage.setVisibility(View.VISIBLE);
            stateText.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // All lessons are selectable, so the list's child click listener receives the taps.
        return true;
    }
}
