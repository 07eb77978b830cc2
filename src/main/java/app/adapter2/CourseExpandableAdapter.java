/*
 * Backs an ExpandableListView from one of two data sources chosen by mode: 1 reads ClassListBaen's
 * fst, snd and trd lists, and any other value reads LivePlayback's list, onelist and twolist.
 * Every accessor branches on mode the same way, so only the object passed to the matching
 * constructor is read and the other stays null. Groups and chapters are the list's own group and
 * child rows, while addUnit inflates the lessons straight into a LinearLayout inside each chapter
 * row. Each download icon calls one of three optional listeners, and a lesson's state comes from
 * the activity's finished and unfinished download lists.
 */
package app.adapter2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.ClassListBaen;
import com.wellera.bean.LivePlayback;
import com.wellera.offline.DownloadPDFInfo;
import com.wellera.offline.activity.SelectCourseListActivity;

import java.util.List;

/**
 * Three-level handout picker: groups are the course's first level, each child row is a chapter
 * with its lessons listed under it. mode 1 shows a standard course (ClassListBaen), mode 2 a live
 * replay course (LivePlayback). The download buttons report the group, the chapter or the lesson
 * position to the listeners; a lesson shows 离线中/已离线 once its handout has a download record.
 */
public class CourseExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Gets a tap on a group's download icon; which method fires depends on mode.
     */
    public interface FstDownloadListener {
        void queueClassChapter(ClassListBaen.FstBean group);

        void queueLiveChapter(LivePlayback.ListBean group);
    }

    /**
     * Gets a tap on a chapter row's download icon, with the chapter object; again the method
     * depends on mode.
     */
    public interface SndDownloadListener {
        void queueClassSection(ClassListBaen.FstBean.SndBean child);

        void queueLiveSection(LivePlayback.ListBean.OnelistBean child);
    }

    /**
     * Lessons report positions instead, e.g. (0, 2, 1) for the second lesson of the third chapter
     * of the first group.
     */
    public interface ChildDownloadListener {
        void downloadChild(int groupPosition, int chapterPosition, int unitPosition);
    }

    /**
     * Also the source of finishedList and unfinishedList, which are read again each time a lesson
     * is drawn.
     */
    private SelectCourseListActivity activity;
    private ClassListBaen classList;
    private LivePlayback livePlayback;
    /**
     * Must match the constructor used: 1 with the ClassListBaen one, any other value with the
     * LivePlayback one, or the accessors read a null source.
     */
    private int mode;
    private FstDownloadListener fstListener;
    private SndDownloadListener sndListener;
    private ChildDownloadListener childListener;

    public CourseExpandableAdapter(SelectCourseListActivity activity, ClassListBaen classList, int mode) {
        this.activity = activity;
        this.classList = classList;
        this.mode = mode;
    }

    public CourseExpandableAdapter(SelectCourseListActivity activity, LivePlayback livePlayback, int mode) {
        this.activity = activity;
        this.livePlayback = livePlayback;
        this.mode = mode;
    }

    /**
     * The three overloads set separate fields, so all three listeners can be active together; Java
     * picks the overload by the argument's type.
     */
    public void setDownloadListener(FstDownloadListener listener) {
        this.fstListener = listener;
    }

    public void setDownloadListener(SndDownloadListener listener) {
        this.sndListener = listener;
    }

    public void setDownloadListener(ChildDownloadListener listener) {
        this.childListener = listener;
    }

    @Override
    public int getGroupCount() {
        if (mode == 1) {
            // A missing source object or first-level list counts as no groups.
            return classList == null || classList.getFst() == null ? 0 : classList.getFst().size();
        }
        return livePlayback == null || livePlayback.getList() == null ? 0 : livePlayback.getList().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Unlike getGroupCount, this assumes the top-level list exists, which holds whenever
        // getGroupCount reported at least one group.
        List<?> children = mode == 1 ? classList.getFst().get(groupPosition).getSnd()
                : livePlayback.getList().get(groupPosition).getOnelist();
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mode == 1 ? classList.getFst().get(groupPosition) : livePlayback.getList().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mode == 1 ? classList.getFst().get(groupPosition).getSnd().get(childPosition)
                : livePlayback.getList().get(groupPosition).getOnelist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; hasStableIds is false, so the list does not rely on
        // them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_one, parent, false);
        }
        ImageView expandIcon = convertView.findViewById(R.id.chapter_expaland);
        ImageView downloadIcon = convertView.findViewById(R.id.chapter_down_image);
        TextView title = convertView.findViewById(R.id.title);
        // The arrow icon follows the expanded state the list passes in.
        expandIcon.setImageResource(isExpanded ? R.mipmap.siecondaryconnd : R.mipmap.siecondaryconjd);

        // Captured as final so the click listener below keeps this group, even after the view is
        // recycled and rebound with a new listener for another group.
        final Object group = getGroup(groupPosition);
        boolean downloadedAll;
        if (mode == 1) {
            title.setText(((ClassListBaen.FstBean) group).getName());
            downloadedAll = ((ClassListBaen.FstBean) group).isIsdownall();
        } else {
            title.setText(((LivePlayback.ListBean) group).getOne());
            downloadedAll = ((LivePlayback.ListBean) group).isIsdownall();
        }
        // Once everything in the group is downloaded the icon is hidden, so its listener can no
        // longer be tapped.
        downloadIcon.setVisibility(downloadedAll ? View.GONE : View.VISIBLE);
        downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before setDownloadListener does nothing.
                if (fstListener == null) {
                    return;
                }
                if (mode == 1) {
                    fstListener.queueClassChapter((ClassListBaen.FstBean) group);
                } else {
                    fstListener.queueLiveChapter((LivePlayback.ListBean) group);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_course_select_chapter, parent, false);
        }
        TextView title = convertView.findViewById(R.id.course_select_chapter_title);
        ImageView downloadIcon = convertView.findViewById(R.id.course_select_chapter_down_image);
        LinearLayout unitLayout = convertView.findViewById(R.id.course_select_unit_layout);
        // Lesson views are rebuilt on every bind; clearing first keeps a recycled chapter row from
        // showing the previous chapter's lessons as well.
        unitLayout.removeAllViews();

        final Object chapter = getChild(groupPosition, childPosition);
        boolean downloadedAll;
        if (mode == 1) {
            ClassListBaen.FstBean.SndBean snd = (ClassListBaen.FstBean.SndBean) chapter;
            title.setText(snd.getName());
            downloadedAll = snd.isIsdownall();
            List<ClassListBaen.FstBean.SndBean.TrdBean> units = snd.getTrd();
            // The null check in the loop condition lets a chapter without a lesson list show no
            // lessons.
            for (int i = 0; units != null && i < units.size(); i++) {
                addUnit(unitLayout, units.get(i).getName(), units.get(i).getId(), groupPosition, childPosition, i, units.size());
            }
        } else {
            LivePlayback.ListBean.OnelistBean one = (LivePlayback.ListBean.OnelistBean) chapter;
            title.setText(one.getTwo());
            downloadedAll = one.isIsdownall();
            List<LivePlayback.ListBean.OnelistBean.TwolistBean> units = one.getTwolist();
            for (int i = 0; units != null && i < units.size(); i++) {
                // Live lessons are matched against download records by vid instead of id.
                addUnit(unitLayout, units.get(i).getTitle(), units.get(i).getVid(), groupPosition, childPosition, i, units.size());
            }
        }
        downloadIcon.setVisibility(downloadedAll ? View.GONE : View.VISIBLE);
        downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sndListener == null) {
                    return;
                }
                if (mode == 1) {
                    sndListener.queueClassSection((ClassListBaen.FstBean.SndBean) chapter);
                } else {
                    sndListener.queueLiveSection((LivePlayback.ListBean.OnelistBean) chapter);
                }
            }
        });
        return convertView;
    }

    private void addUnit(LinearLayout unitLayout, String name, String id, final int groupPosition,
                         final int chapterPosition, final int unitPosition, int count) {
        // The container is passed only so the layout params are right; the view is attached by
        // addView at the end.
        View unitView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_three, unitLayout, false);
        ((TextView) unitView.findViewById(R.id.point_title)).setText(name);
        ((TextView) unitView.findViewById(R.id.void_size)).setText("");
        // The connector lines hide at the ends: with 3 lessons, lesson 0 has no upper line, lesson
        // 2 no lower line, and lesson 1 both.
        unitView.findViewById(R.id.point_on_line).setVisibility(unitPosition == 0 ? View.GONE : View.VISIBLE);
        unitView.findViewById(R.id.point_line).setVisibility(unitPosition == count - 1 ? View.GONE : View.VISIBLE);
        ImageView downloadImage = unitView.findViewById(R.id.void_down_image);
        TextView stateText = unitView.findViewById(R.id.down_state);
        // A finished record is checked first, so a handout in both lists shows 已离线.
        if (hasRecord(activity.finishedList, id)) {
            downloadImage.setVisibility(View.GONE);
            stateText.setVisibility(View.VISIBLE);
            stateText.setText("已离线");
        } else if (hasRecord(activity.unfinishedList, id)) {
            downloadImage.setVisibility(View.GONE);
            stateText.setVisibility(View.VISIBLE);
            stateText.setText("离线中");
        } else {
            downloadImage.setVisibility(View.VISIBLE);
            stateText.setVisibility(View.GONE);
        }
        // The tap reports positions rather than the lesson object, so the listener has to look the
        // lesson up again in the same data source.
        downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childListener != null) {
                    childListener.downloadChild(groupPosition, chapterPosition, unitPosition);
                }
            }
        });
        unitLayout.addView(unitView);
    }

    /**
     * Linear search by urlid. TextUtils.equals treats two nulls as equal, so a null id matches a
     * record whose urlid is null; a null list means no record.
     */
    static boolean hasRecord(List<DownloadPDFInfo> infos, String urlid) {
        for (int i = 0; infos != null && i < infos.size(); i++) {
            if (TextUtils.equals(infos.get(i).getUrlid(), urlid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // True so chapter rows can receive the list's child clicks.
        return true;
    }
}
