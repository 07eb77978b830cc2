/*
 * Builds a lecture's chapter catalog as a three-level expandable list of groups, sections and
 * items, and keeps the highlighted entry and the open group in step with playback. The arguments
 * supply the lecture, ids, module, grade and play id. initList marks the item being played,
 * installs click handlers that call back into the hosting PlayIntensiveLectureVideoActivityNew,
 * and expands one group. The static expandedGroup is shared by all instances and remembers the
 * open group until onDestroy resets it.
 */
package com.wellera.fragments;

import app.adapter.IntensiveCatalogAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.wellera.R;
import com.wellera.activities.PlayIntensiveLectureVideoActivityNew;
import com.wellera.bean.IntensiveLecture;

@SuppressLint("ValidFragment")
public class IntensiveCatalogFragment extends BaseFragment {
    private ExpandableListView expandList;
    private IntensiveLecture lecture;
    private String currentVideoId;
    private IntensiveCatalogAdapter adapter;
    private Context activityContext;
    /**
     * The host activity is cast directly, so this fragment works only inside
     * PlayIntensiveLectureVideoActivityNew.
     */
    private PlayIntensiveLectureVideoActivityNew activity;
    private String videoProductId;
    private String courseId;
    private String moduleName;
    private String grade;
    private ListView freeList;
    private int expandIndex;
    private int groupIndex = 0;
    private int subIndex = 0;
    private int itemIndex = 0;
    /**
     * Written on every section or item tap and read when the list is rebuilt outside grade 3.
     * onDestroy puts it back to 0, so group 0 opens next time.
     */
    public static int expandedGroup;
    private String playId;

    public IntensiveCatalogFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        expandedGroup=0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.voide_catalog_fragment_layout, container, false);
        activityContext = getActivity();
        activity = (PlayIntensiveLectureVideoActivityNew) getActivity();
        // Without arguments, the inflated layout is returned with neither list set up.
        if (getArguments() == null) return view;
        lecture = (IntensiveLecture) getArguments().getSerializable("IntensiveLectureDetails");
        currentVideoId = getArguments().getString("currentVideoId");
        videoProductId = getArguments().getString("videoProductID");
        courseId = getArguments().getString("courseId");
        moduleName = getArguments().getString("module");
        grade = getArguments().getString("grade");
        playId = getArguments().getString("playId");
        expandIndex = getArguments().getInt("expandIndex", -1);
        initList(view);
        return view;
    }

    private void initList(View view) {
        expandList = (ExpandableListView) view.findViewById(R.id.catalog_list_elv);
        freeList = (ListView) view.findViewById(R.id.freelistvideo_lv);
        // With no lecture, both lists keep their layout visibility and no adapter is attached.
        if (lecture == null) return;
        freeList.setVisibility(View.GONE);
        expandList.setVisibility(View.VISIBLE);
        adapter = new IntensiveCatalogAdapter(activity, activityContext, lecture, currentVideoId, videoProductId, moduleName, courseId, grade, subIndex);
        // Only grade "3" with a non-empty play id scans the whole tree. Every item whose id equals
        // playId is checked and all others are unchecked, and the indices of the last match are
        // kept for the adapter and for expansion. The section is marked expanded only the first
        // time the activity records a catalog expansion.
        if (grade != null && !grade.isEmpty() && grade.equals("3") && playId != null && !playId.isEmpty()) {
            //根据播放进度设置选中item状态
            for (int i = 0; i < lecture.getFst().size(); i++) {
                for (int j = 0; j < lecture.getFst().get(i).getSnd().size(); j++) {
                    for (int k = 0; k < lecture.getFst().get(i).getSnd().get(j).getList().size(); k++) {
                        if (playId.equals(lecture.getFst().get(i).getSnd().get(j).getList().get(k).getId())) {
                            groupIndex = i;
                            subIndex = j;
                            itemIndex = k;
                            //设置当前播放的group展开
                            if (!activity.catalogExpanded) {
                                activity.catalogExpanded = true;
                                lecture.getFst().get(i).getSnd().get(j).setExpland(true);
                            }
                            lecture.getFst().get(i).getSnd().get(j).getList().get(k).setCheck(true);
                        } else {
                            lecture.getFst().get(i).getSnd().get(j).getList().get(k).setCheck(false);
                        }
                    }
                }
            }
            adapter.setCurrentVideo(playId, groupIndex, subIndex);
        }

        expandList.setAdapter(adapter);
        adapter.setOnGroupClickListener(new IntensiveCatalogAdapter.OnGroupClickListener() {
            @Override
            public void onGroupClick(int groupPostion, int childPostion) {
                IntensiveLecture.FstBean.SndBean bean = adapter.getSnd(groupPostion, childPostion);
                // Taps play only when the lecture is bought or free; otherwise nothing changes.
                if (lecture.getIsBuy() == 1 || lecture.getIsfree() == 1) {
                    currentVideoId = bean.getId();
                    activity.playSection(currentVideoId, groupPostion, childPostion);
                    adapter.setCurrentVideo(currentVideoId, groupPostion, childPostion);
                    expandedGroup = groupPostion;
                    // Collapsing and re-expanding the tapped group refreshes its rows with the new
                    // current video. The expand listener then closes every other group.
                    expandList.collapseGroup(groupPostion);
                    expandList.expandGroup(groupPostion);
                    // Evaluation stays enabled unless the flag is exactly "0", so a null flag
                    // enables it.
                    PlayIntensiveLectureVideoActivityNew.evaluationEnabled = !"0".equals(bean.getIsEvaluation());
                }
            }
        });
        adapter.setOnChildClickListener(new IntensiveCatalogAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(int groupPostion, int childPostion, int cPostion) {
                IntensiveLecture.FstBean.SndBean.ListBean bean = adapter.getListItem(groupPostion, childPostion, cPostion);
                if (lecture.getIsBuy() == 1 || lecture.getIsfree() == 1) {
                    currentVideoId = bean.getId();
                    activity.playItem(currentVideoId, groupPostion, childPostion, cPostion);
                    adapter.setCurrentVideo(currentVideoId, groupPostion, childPostion);
                    expandedGroup = groupPostion;
                    expandList.collapseGroup(groupPostion);
                    expandList.expandGroup(groupPostion);
                    PlayIntensiveLectureVideoActivityNew.evaluationEnabled = !"0".equals(bean.getIsEvaluation());
                }
            }
        });

        if (grade != null && !grade.isEmpty() && grade.equals("3")) {
            // In grade 3, the group of the played item opens. If playId matched nothing or was
            // absent, group 0 opens.
            expandList.expandGroup(groupIndex);
        } else {
            //点击展开当前播放group
            if ((expandIndex = expandedGroup) != -1 && !expandList.isGroupExpanded(expandIndex)) {
                expandList.expandGroup(expandIndex);
            }
        }
        // Registered after the initial expansion, so only later expansions close the other groups,
        // keeping at most one open.
        expandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int index) {
                for (int i = 0; i < lecture.getFst().size(); i++) {
                    if (i != index) {
                        expandList.collapseGroup(i);
                    }
                }
            }
        });

    }
}
