/*
 * Shows the teachers of a commodity or a motion video in a list with an empty-state view, and
 * opens a teacher's detail page when a row is tapped. onCreateView reads both serialized objects
 * from the arguments, and initViews chooses which one supplies the teachers. The tap handler reads
 * the same teachers list by position.
 */
package com.wellera.fragments;

import app.adapter.TeacherAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.wellera.R;
import com.wellera.activities.TeacherDetailsActivity;
import com.wellera.bean.CommodityData;
import com.wellera.bean.MotionVideoData;
import com.wellera.utils.NetworkUtils;
import com.wellera.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class TeacherIntroFragment extends BaseFragment {

    private MyListView teacherListView;
    private TeacherAdapter adapter;
    /**
     * Starts as an empty list so the motion-video branch can add to it. When commodity teachers
     * exist, it is replaced by that list itself.
     */
    private List<CommodityData.TeacherBean> teachers = new ArrayList<>();
    private CommodityData commodity;
    private MotionVideoData motionVideo;
    private LinearLayout emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_introduction_teachers, null, false);
        if (getArguments() != null) {
            commodity = (CommodityData) getArguments().getSerializable("commodityData");
            motionVideo = (MotionVideoData) getArguments().getSerializable("motionVideoData");
        }
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        teacherListView = (MyListView) view.findViewById(R.id.id_child_list_view);
        emptyView = (LinearLayout) view.findViewById(R.id.no_data);
        adapter = new TeacherAdapter(context);
        teacherListView.setAdapter(adapter);
        teacherListView.setEmptyView(emptyView);
        // Commodity teachers come first. The motion video is used only when there are none and its
        // evaluation detail names a teacher, which gives a single entry.
        if (commodity != null && commodity.getTeachers() != null && commodity.getTeachers().size() > 0) {
            teachers = commodity.getTeachers();
        } else if (motionVideo != null && motionVideo.getEvaluationDetail() != null && motionVideo.getEvaluationDetail().getTeacherid() != null) {
            CommodityData.TeacherBean teacher = new CommodityData.TeacherBean();
            teacher.setMainspeak(motionVideo.getEvaluationDetail().getMainspeak());
            teacher.setTeacherDetail(motionVideo.getEvaluationDetail().getTeacherDetail());
            teacher.setTeacherIcon(motionVideo.getEvaluationDetail().getTeacherIcon());
            teacher.setTeacherid(motionVideo.getEvaluationDetail().getTeacherid());
            teacher.setTeacherName(motionVideo.getEvaluationDetail().getTeacherName());
            // A zero average rating is written back as 5 on the evaluation itself, so the teacher
            // shows "5" and later readers of that evaluation also see 5.
            if (motionVideo.getEvaluationDetail().getEvaluation().getAvgXing() == 0) {
                motionVideo.getEvaluationDetail().getEvaluation().setAvgXing(5);
            }
            teacher.setAvgXing(motionVideo.getEvaluationDetail().getEvaluation().getAvgXing() + "");
            teachers.add(teacher);
        }
        // With no teachers, the adapter gets nothing and the list shows emptyView.
        if (teachers != null && teachers.size() > 0) {
            adapter.setTeachers(teachers);
        }
        teacherListView.setOnItemClickListener((parent, view1, position, id) -> onTeacherItemClick(parent, view1, position, id));
    }

    private void onTeacherItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null entry shows a dialog saying no teacher details are available yet, instead of
        // opening the page.
        if (teachers.get(position) == null) {
            this.showMessageDialog("暂无教师详细信息~");
            return;
        }
        // The detail page opens only when a network is available, and it receives the teacher id
        // under "teacher_ID".
        if (NetworkUtils.isNetworkAvailable(context)) {
            Intent intent = new Intent(getActivity(), TeacherDetailsActivity.class);
            intent.putExtra("teacher_ID", teachers.get(position).getTeacherid());
            startActivity(intent);
        } else {
            showNetworkError();
        }

    }
}
