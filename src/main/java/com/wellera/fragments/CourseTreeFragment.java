/*
 * Shows a three-level class list as an expandable knowledge-point tree in a ListView, driven by a
 * TreePointAdapter. onCreate keeps the host TvActivity and a PrefsHelper. onCreateView reads the
 * class list and ids from the arguments and then calls initViews. That step flattens the levels
 * into TreePoint rows and fills the ID map before the adapter is built, because the adapter shares
 * the same list and map instances. The order of the rows comes only from sortTreePoints, whose
 * comparator finds each node's parents through treePointMap.
 */
package com.wellera.fragments;

import app.adapter.TreePointAdapter;
import tree.TreeLevelUtil;

import android.os.Bundle;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellera.R;
import com.wellera.activities.TvActivity;
import com.wellera.bean.ClassListBaen;
import com.wellera.bean.TreePoint;
import com.wellera.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 知识点树
 * 
 */
public class CourseTreeFragment extends BaseFragment {


    public PrefsHelper dataLoader;
    private TvActivity tvActivity;
    private ClassListBaen classList;
    private boolean updateDataSet;

    private ListView listView;
    private String courseId;
    private String module;
    public TreePointAdapter treeAdapter;
    private View rootView;
    private long lastClickTime = 0;
    /**
     * list of tree items
     */
    private List<TreePoint> treePoints = new ArrayList<TreePoint>();
    /**
     * tree items keyed by their ID
     */
    private HashMap<String, TreePoint> treePointMap = new HashMap<String, TreePoint>();
    private int tabIndex;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        tvActivity = (TvActivity) getActivity();
        // Built once per fragment instance and handed to the adapter in initViews.
        dataLoader = new PrefsHelper(context, null, Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.selectcoursedw_shiping_layout, container, false);
        // getArguments() must be non-null here; missing "isUpDataSet" defaults to true and missing
        // "tag" to 1.
        classList = (ClassListBaen) getArguments().getSerializable("ClassListBaen");
        kpId = getArguments().getString("kpid");
        courseId = getArguments().getString("courseId");
        updateDataSet = getArguments().getBoolean("isUpDataSet", true);
        tabIndex = getArguments().getInt("tag", 1);
        module = getArguments().getString("module");

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending messages on the inherited handler so none reach this fragment after it
        // is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private String kpId;

    private void initViews(View rootView) {

        // The other list view in the shared layout is hidden so only this ListView shows; its
        // empty view appears whenever the list has no items.
        rootView.findViewById(R.id.course_shipingclass_list_elvs).setVisibility(View.GONE);
        listView = (ListView) rootView.findViewById(R.id.course_shipingclass_lv);
        listView.setVisibility(View.VISIBLE);
        listView.setEmptyView(rootView.findViewById(R.id.nodownvideo));

        // Without a class list no rows are built and no adapter or click listener is set.
        if (classList != null) {
            buildTreePoints();

            // The adapter holds the same treePoints list and treePointMap objects, so a later
            // sortTreePoints reorders exactly what the adapter shows.
            treeAdapter = new TreePointAdapter(dataLoader, classList, module, context, treePoints, treePointMap, courseId, tabIndex, tvActivity, kpId);
            listView.setAdapter(treeAdapter);
            listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
            if (null != tvActivity && updateDataSet) {
                scrollToSelected();
            }
        }
    }

    private void onItemClick(AdapterView<?> parent, View view, int position,
                             long id) {
        treeAdapter.onItemClick(position);
    }

    /**
     * Finds the third-level item whose id equals tvActivity.selectedPointId and expands two
     * adapter positions taken from its indexes. The break leaves only the innermost loop, so
     * scanning goes on and a later match overwrites an earlier one. When nothing matches, both
     * values stay 0 and expand(0) runs twice. Example: a match at i = 1, j = 2 gives node1 = 1 and
     * node2 = 1 + 2 + 1 = 4.
     */
    private void scrollToSelected() {
        int node1 = 0;
        int node2 = 0;
        for (int i = 0; i < classList.getFst().size(); i++) {
            for (int j = 0; j < classList.getFst().get(i).getSnd().size(); j++) {
                int size = classList.getFst().get(i).getSnd().get(j).getTrd().size();
                for (int k = 0; k < size; k++) {
                    if (classList.getFst().get(i).getSnd().get(j).getTrd().get(k).getId().equals(tvActivity.selectedPointId)) {
                        node1 = i;
                        node2 = i + j + 1;
                        break;
                    }
                }
            }
        }
        treeAdapter.expand(node1);
        treeAdapter.expand(node2);
        tvActivity.needScroll = false;
    }

    /**
     * Flattens the three-level class list into TreePoints and sorts them
     */
    private void buildTreePoints() {
        treePoints.clear();
        // IDs start at 1000 and are incremented before each node, so the first top node gets
        // "1001". Example: one top node with two second-level nodes of one leaf each gives 1001
        // (parent "0"), 1002 (parent 1001), 1003 (parent 1002), 1004 (parent 1001), 1005 (parent
        // 1004).
        int ID = 1000;
        int COL_PARENT_ID = 0;
        int leafParentId = 0;

        for (int i = 0; i < classList.getFst().size(); i++) {
            ID++;
            // The loop index is stored as the display order, which the sort uses to keep siblings
            // in source order.
            treePoints.add(new TreePoint("" + ID, classList.getFst().get(i).getName(), 0 + "", "0", i, null));
            for (int j = 0; j < classList.getFst().get(i).getSnd().size(); j++) {
                if (j == 0) {
                    // The parent is captured at j == 0, while ID still holds the current top node.
                    // The same holds for leafParentId at k == 0 with the current second-level node.
                    COL_PARENT_ID = ID;
                }
                ID++;
                treePoints.add(new TreePoint("" + ID, classList.getFst().get(i).getSnd().get(j).getName(), COL_PARENT_ID + "", "0", j, (ClassListBaen.FstBean.SndBean.TrdBean) null, true));
                for (int k = 0; k < classList.getFst().get(i).getSnd().get(j).getTrd().size(); k++) {
                    if (k == 0) {
                        leafParentId = ID;
                    }
                    ID++;
                    treePoints.add(new TreePoint("" + ID, classList.getFst().get(i).getSnd().get(j).getTrd().get(k).getName(), leafParentId + "", "1", k, classList.getFst().get(i).getSnd().get(j).getTrd().get(k)));
                }
            }
        }
        // The shuffled order is discarded, because sortTreePoints derives the final order from
        // parent links and display order alone.
        Collections.shuffle(treePoints);
        sortTreePoints();
    }


    /**
     * Fills treePointMap first, because the comparator resolves parent IDs through it. Nodes with
     * the same level and parent are ordered by display order. Nodes with the same level but
     * different parents are ordered by their parents. A deeper node is compared through its
     * parent, and it goes after the shallower node when that node is its own parent. Example: leaf
     * 1003 (parent 1002) against 1004 compares 1002 with 1004, which share parent 1001, and orders
     * 0 < 1 puts 1003 first.
     */
    public void sortTreePoints() {
        for (TreePoint tp : treePoints) {
            treePointMap.put(tp.getID(), tp);
        }

        // The raw Comparator's Object method casts and delegates to the TreePoint overload, and
        // the recursive calls below resolve to that overload too.
        Collections.sort(treePoints, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                TreePoint a = (TreePoint) o1;
                TreePoint b = (TreePoint) o2;
                return compare(a, b);
            }

            public int compare(TreePoint a, TreePoint b) {
                int la = TreeLevelUtil.getLevel(a, treePointMap);
                int lb = TreeLevelUtil.getLevel(b, treePointMap);

                if (la == lb) {
                    if (a.getPARENTID().equals(b.getPARENTID())) {
                        return a.getDISPLAY_ORDER() > b.getDISPLAY_ORDER() ? 1 : -1;
                    }
                    return compare(TreeLevelUtil.getTreePoint(a.getPARENTID(), treePointMap), TreeLevelUtil.getTreePoint(b.getPARENTID(), treePointMap));
                } else if (la > lb) {
                    if (a.getPARENTID().equals(b.getID())) {
                        return 1;
                    }
                    return compare(TreeLevelUtil.getTreePoint(a.getPARENTID(), treePointMap), b);
                } else {
                    if (b.getPARENTID().equals(a.getID())) {
                        return -1;
                    }
                    return compare(a, TreeLevelUtil.getTreePoint(b.getPARENTID(), treePointMap));
                }
            }
        });

        // On the first build from initViews the adapter does not exist yet, so only later calls
        // refresh the list.
        if (treeAdapter != null) {
            treeAdapter.notifyDataSetChanged();
        }
    }

}
