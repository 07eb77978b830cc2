/*
 * Feeds an expandable list whose groups are the chapters and whose children are each chapter's
 * knowledge points, read straight from the chapters list. Unit analysis from setUnitAnalysis is
 * matched by unit id each time a chapter row is drawn. Point analysis from setKnowPointAnalysis is
 * instead written into the KnowPoint objects, so it reaches only points already loaded at that
 * call. Chapter row taps go to HomeFragment, which decides whether a chapter loads or collapses,
 * and point taps go to the optional listener. Each setter redraws the whole list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.ChapterUnti;
import com.wellera.bean.KnowPoint;
import com.wellera.bean.ShuatiAnalysisData;
import com.wellera.fragments.HomeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Chapters of the course with their knowledge points, each row with its practice count and
 * accuracy once the analysis is in. A chapter tap asks the fragment to load (or collapse) its
 * points, the practice button opens the chapter training, and a point tap goes to the
 * OnKnowPointClickListener.
 */
public class ChapterExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private HomeFragment fragment;
    private List<ChapterUnti> chapters = new ArrayList<>();
    private OnKnowPointClickListener listener;
    private ShuatiAnalysisData unitAnalysis;

    /**
     * groupLayout and childLayout are the row styles of the caller (0 and 1 on the home page); this
     * adapter has one style for each.
     */
    public ChapterExpandableAdapter(Context context, HomeFragment fragment, List<ChapterUnti> chapters,
                                    int groupLayout, int childLayout) {
        this.context = context;
        this.fragment = fragment;
        // The list is kept by reference, not copied, so changes the caller makes to it show after
        // the next redraw.
        this.chapters = chapters;
    }

    public void setOnKnowPointClickListener(OnKnowPointClickListener listener) {
        this.listener = listener;
    }

    public void setChapters(List<ChapterUnti> chapters) {
        this.chapters = chapters;
        notifyDataSetChanged();
    }

    public void setUnitAnalysis(ShuatiAnalysisData unitAnalysis) {
        this.unitAnalysis = unitAnalysis;
        notifyDataSetChanged();
    }

    /**
     * Copies each point's practice count and accuracy onto the loaded points with its id.
     */
    public void setKnowPointAnalysis(ShuatiAnalysisData knowPointAnalysis) {
        for (ChapterUnti chapter : chapters) {
            // A chapter whose points are not loaded yet is skipped. A null analysis list skips
            // every chapter and leaves the points unchanged.
            if (chapter.getKnowPoints() == null || knowPointAnalysis.getList() == null) {
                continue;
            }
            for (KnowPoint point : chapter.getKnowPoints()) {
                for (ShuatiAnalysisData.Item item : knowPointAnalysis.getList()) {
                    // Every item is compared with every point, so 10 points and 40 items make 400
                    // comparisons. If two items share a kpid, the later one in the list wins.
                    if (item.getKpid().equals(point.getKnowPointId())) {
                        point.setKnowPointStudyNum(item.getStudyNum());
                        point.setAccuracy(item.getAccuracy());
                    }
                }
            }
        }
        // One redraw after all chapters are updated, so child rows show the new counts together.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // A null chapters list gives no groups.
        return chapters != null ? chapters.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A chapter reports zero children until its points are loaded, so an open chapter shows no
        // rows until then.
        List<KnowPoint> points = chapters.get(groupPosition).getKnowPoints();
        return points != null ? points.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return chapters.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return chapters.get(groupPosition).getKnowPoints().get(childPosition);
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
        // Ids here are plain positions, and child ids repeat across groups, so they are reported
        // as unstable.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled chapter row, so every field below is set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chapter_group, parent, false);
        }
        ChapterUnti chapter = chapters.get(groupPosition);
        TextView title = convertView.findViewById(R.id.chapter_title_tv);
        title.setText(chapter.getTitle());
        // The title's selected state follows expansion, so any state-based styling of the title
        // marks open chapters.
        title.setSelected(isExpanded);
        TextView analysis = convertView.findViewById(R.id.chapter_analysis_tv);
        // Cleared first because the row may be recycled from another chapter. Without this, a
        // chapter with no analysis would keep the previous chapter's text.
        analysis.setText("");
        if (unitAnalysis != null && unitAnalysis.getList() != null) {
            for (ShuatiAnalysisData.Item item : unitAnalysis.getList()) {
                // Matched by unit id. If several items match, the last one's text stays. For
                // example, studyNum 12 and accuracy 75 give a label with 12 and 75%.
                if (item.getUnitid().equals(chapter.getUnitid())) {
                    analysis.setText("已练" + item.getStudyNum() + "题 正确率" + item.getAccuracy() + "%");
                }
            }
        }
        // The handler uses the isExpanded value from when the row was drawn. A tap on an open
        // chapter asks the fragment to collapse it, and a tap on a closed one asks it to select
        // and load it. Because the row takes the click itself, opening and closing is left to the
        // fragment rather than the list's own group click.
        convertView.setOnClickListener(v -> {
            if (isExpanded) {
                fragment.collapseChapter(groupPosition);
            } else {
                fragment.onChapterSelected(groupPosition);
            }
        });
        // The practice button has its own target, so tapping it opens training without expanding
        // the chapter.
        convertView.findViewById(R.id.chapter_practice_tv).setOnClickListener(v -> fragment.openChapterTraining(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chapter_child, parent, false);
        }
        // Only asked for chapters with loaded points, since getChildrenCount is zero otherwise.
        // The count label shows studied over total questions, then accuracy, for example 3/20 and
        // 60%.
        KnowPoint point = chapters.get(groupPosition).getKnowPoints().get(childPosition);
        ((TextView) convertView.findViewById(R.id.know_point_title_tv)).setText(point.getTitle());
        ((TextView) convertView.findViewById(R.id.know_point_count_tv)).setText(point.getKnowPointStudyNum() + "/" + point.getKnowPointQuestionNum()
                + " 正确率" + point.getAccuracy() + "%");
        // Positions are captured at bind time. Taps made before a listener is set are ignored.
        convertView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onKnowPointClick(groupPosition, childPosition);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Point rows are selectable, so the list can also report them as child clicks.
        return true;
    }

    public interface OnKnowPointClickListener {
        void onKnowPointClick(int groupPosition, int childPosition);
    }
}
