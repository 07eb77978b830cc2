/*
 * Flattens a tree of TreePoint nodes into a list by keeping shown, the visible subset rebuilt from
 * points on every notifyDataSetChanged. All positions the list hands in, through getView, expand
 * and onItemClick, index into shown. onItemClick saves a leaf as the selected point in the
 * PrefsHelper and plays it in the TvActivity when one was given, or flips a branch's expand flag;
 * both paths end with a refresh. getView indents each row by its depth from TreeLevelUtil and
 * colours the selected leaf.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.activities.TvActivity;
import com.wellera.bean.ClassListBaen;
import com.wellera.bean.TreePoint;
import com.wellera.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tree.TreeLevelUtil;

/**
 * The knowledge-point tree of a course as a list. Only points whose ancestors are all expanded
 * are shown, indented by level. Tapping a branch opens or closes it; tapping a point plays it in
 * the TvActivity and keeps it as the course's last-played point, which VideoLearningActivity opens
 * the course on next time.
 */
public class TreePointAdapter extends BaseAdapter {

    private Context context;
    private PrefsHelper dataLoader;
    private String courseId;
    private List<TreePoint> points;
    /**
     * Lookup of nodes by id, used both to find a node's parent for visibility and to compute a
     * row's indent level.
     */
    private HashMap<String, TreePoint> pointMap;
    private TvActivity tvActivity;
    /**
     * Id of the leaf drawn as selected: at first the TvActivity's current point if it has one,
     * otherwise the kpId argument.
     */
    private String selectedId;
    /**
     * The visible rows in tree order; getCount, getItem and getView all read this, never points.
     */
    private List<TreePoint> shown = new ArrayList<>();

    public TreePointAdapter(PrefsHelper dataLoader, ClassListBaen classList, String module, Context context,
                            List<TreePoint> points, HashMap<String, TreePoint> pointMap, String courseId,
                            int tabIndex, TvActivity tvActivity, String kpId) {
        this.context = context;
        this.dataLoader = dataLoader;
        this.courseId = courseId;
        this.points = points;
        this.pointMap = pointMap;
        this.tvActivity = tvActivity;
        this.selectedId = tvActivity != null && tvActivity.selectedPointId != null ? tvActivity.selectedPointId : kpId;
        // Built here because getCount reads shown before any notifyDataSetChanged call.
        collectShown();
    }

    /**
     * The points list is in tree order (each parent before its children), so one pass finds the
     * shown ones.
     */
    private void collectShown() {
        shown.clear();
        for (TreePoint point : points) {
            TreePoint parent = TreeLevelUtil.getTreePoint(point.getPARENTID(), pointMap);
            // A node without a parent is always shown; any other node is shown only if its parent
            // is expanded and itself shown. Example: root A expanded, child B collapsed,
            // grandchild C: A and B appear and C does not; collapsing A hides B, and C too,
            // because B is no longer in shown when C is checked.
            if (parent == null || (parent.isExpand() && shown.contains(parent))) {
                shown.add(point);
            }
        }
    }

    /**
     * Overridden so that every refresh, from this class or from outside, rebuilds shown from the
     * current expand flags before the list redraws.
     */
    @Override
    public void notifyDataSetChanged() {
        collectShown();
        super.notifyDataSetChanged();
    }

    /**
     * Opens the branch at this list position.
     */
    public void expand(int position) {
        // Positions past the end of shown are ignored.
        if (position < shown.size()) {
            shown.get(position).setExpand(true);
            notifyDataSetChanged();
        }
    }

    public void onItemClick(int position) {
        TreePoint point = shown.get(position);
        if ("1".equals(point.getISLEAF())) {
            selectedId = point.getPoint().getId();
            // Both keys are written in one apply so the stored point and its course id stay
            // paired.
            dataLoader.edit().putString("kpid_gjjcjj_lastPlay", selectedId).putString("courseid_gjjcjj", courseId).apply();
            if (tvActivity != null) {
                tvActivity.playPoint(selectedId);
            }
        } else {
            // The refresh below recomputes shown, so the branch's visible descendants appear or
            // disappear; the children keep their own expand flags, so reopening restores their
            // previous layout.
            point.setExpand(!point.isExpand());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tree_point, parent, false);
        }
        TreePoint point = shown.get(position);
        TextView nameText = convertView.findViewById(R.id.tree_point_name);
        int level = TreeLevelUtil.getLevel(point, pointMap);
        float density = context.getResources().getDisplayMetrics().density;
        // The indent is 16dp plus 16dp per level, converted to pixels: level 2 on a density-3
        // screen gives (16 + 32) * 3 = 144 px. Only the left padding changes; the other sides are
        // kept.
        nameText.setPadding((int) ((16 + level * 16) * density), nameText.getPaddingTop(), nameText.getPaddingRight(), nameText.getPaddingBottom());
        nameText.setText(point.getNAME());
        // Only leaves can be highlighted; a branch always uses the normal colour.
        boolean selected = "1".equals(point.getISLEAF()) && point.getPoint().getId().equals(selectedId);
        nameText.setTextColor(context.getResources().getColor(selected ? R.color.gffaf02 : R.color.g222222));
        return convertView;
    }
}
