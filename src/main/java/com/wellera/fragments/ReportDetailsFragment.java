/*
 * Lists a report's unmastered units as an expandable list, with each unit a group whose children
 * are its knowledge points. The unit list and section ID come in through the constructor. initList
 * falls back to the current course's ID when no section ID was given, then builds the adapter and
 * registers this fragment for unit, knowledge-point and group-expand events. Clicking a unit or a
 * knowledge point starts a practice session through ChapterPracticeLauncher, and expanding a group
 * collapses every other group.
 */
package com.wellera.fragments;

import app.adapter.ExpandableReportAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.bean.DetailsReport;
import com.wellera.utils.ChapterPracticeLauncher;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ReportDetailsFragment extends BaseFragment implements ExpandableReportAdapter.OnUnitClickListener, ExpandableListView.OnGroupExpandListener {

    private Context activityContext;
    private ExpandableListView listView;
    private ExpandableReportAdapter adapter;

    private List<DetailsReport.UnMasterListBean> unMasterList;
    private String sectionId;

    /**
     * Gives an empty unit list and no section ID, so the list shows no groups and the section ID
     * comes from the current course if one is set.
     */
    public ReportDetailsFragment() {

        this(new ArrayList<DetailsReport.UnMasterListBean>(), null);
    }

    /**
     * Keeps both values in fields rather than in the arguments bundle.
     */
    @SuppressLint("ValidFragment")
    public ReportDetailsFragment(List<DetailsReport.UnMasterListBean> unMasterList, String sectionId) {

        this.unMasterList = unMasterList;
        this.sectionId = sectionId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.details_of_the_report_fragment_layout, container, false);
        activityContext = getActivity();
        bindViews(rootView);
        initList();

        return rootView;
    }

    private void bindViews(View rootView) {

        listView = (ExpandableListView) rootView.findViewById(R.id.class_list_elv);
    }

    private void initList() {

        // Only a null or empty sectionId is replaced; with no current course either, it stays
        // empty.
        if (TextUtils.isEmpty(sectionId)) {
            if (App.getInstance().currentCourse != null) {
                sectionId = App.getInstance().currentCourse.getId();
            }
        }

        listView.setOnGroupExpandListener(this);
        adapter = new ExpandableReportAdapter(activityContext, unMasterList);
        listView.setAdapter(adapter);
        adapter.setOnUnitClickListener(this);
    }


    @Override
    public void onUnitClicked(int position) {

        // Positions outside the unit list are ignored instead of throwing.
        if (position >= 0 && position < unMasterList.size()) {

            // Unit clicks launch with code 31 and the title 智能刷题, and pass the unit's ID to start.
            new ChapterPracticeLauncher((BaseActivity) activityContext,

                    31,
                    "智能刷题",
                    sectionId).start(String.valueOf(unMasterList.get(position).getId()));
        }
    }

    @Override
    public void onKnowPointClicked(int groupPosition, int childPosition) {

        // Both indexes come from the adapter and are not range-checked here.
        DetailsReport.UnMasterListBean.KnowPointListBean childItem = unMasterList.get(groupPosition).getKnowPointList().get(childPosition);

        if (childItem != null) {

            // Knowledge-point clicks use code 17 and the title 考点练习, add the point's own ID, and
            // start with its unit ID.
            new ChapterPracticeLauncher((BaseActivity) activityContext,
                    17,
                    "考点练习", sectionId,
                    childItem.getId()).start(String.valueOf(childItem.getUnitId()));
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {

        // Collapses every group except the one just expanded, so at most one stays open; for
        // example, expanding group 2 of 4 collapses groups 0, 1 and 3.
        for (int i = 0; i < unMasterList.size(); i++) {

            if (i != groupPosition) {

                listView.collapseGroup(i);
            }
        }
    }
}
