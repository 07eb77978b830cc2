/*
 * Shows one row of up to two VIP-centre modules in a grid. From the host VipCentreActivity's
 * vipData, it takes the entry at listPosition and picks the modules at indexes 2×row and 2×row+1,
 * then binds them through VipGridAdapter. Tapping a module either opens QuestionBankCourseActivity
 * in VIP-centre mode or builds a CourseNavigator from the module's numeric code and title. In both
 * cases it passes along the categoryId and courseId arguments. Because vipData is read during
 * onCreateView, it must be loaded before then.
 */
package com.wellera.fragments;

import adapter.VipGridAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.wellera.R;
import com.wellera.activities.QuestionBankCourseActivity;
import com.wellera.activities.VipCentreActivity;
import com.wellera.bean.VipCentreAllData;
import com.wellera.tools.myGridView.MyGridView;
import com.wellera.utils.CourseNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * vip中心 grid碎片
 */
public class VipCentreGridFragment extends BaseFragment {

    private View rootView;//布局view

    private VipCentreActivity vipActivity;//vip中心界面

    private MyGridView moduleGridView;//模块
    private VipGridAdapter gridAdapter;//模块适配器
    /**
     * categoryId and courseId are not used here; they are only handed on to the screens opened
     * from the grid.
     */
    private String categoryId;
    private String courseId;
    /**
     * This list is shared with the click listener, which indexes into it by the tapped grid
     * position.
     */
    private List<VipCentreAllData.ListBean.ModuleListBeanX> visibleModules;//可见模块集

    /**
     * rowIndex comes from the "position" argument, and each row covers two consecutive modules.
     */
    private int rowIndex = 0;
    private int listPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vip_centre, null);
        vipActivity = (VipCentreActivity) getActivity();
        initGrid();
        return rootView;
    }

    /**
     * 初始化grid
     */
    private void initGrid() {
        if (getArguments() != null) {
            categoryId = getArguments().getString("categoryId");
            courseId = getArguments().getString("courseId");
            //获取位置
            rowIndex = getArguments().getInt("position");
            listPosition = getArguments().getInt("listPosition");
        }
        // 初始化可见模块集
        if (visibleModules == null) {
            visibleModules = new ArrayList<>();
        } else {
            visibleModules.clear();
        }
        // 自动筛选属于当前正要的行的模块数据
        if (rowIndex * 2 < vipActivity.vipData.getList().get(listPosition).getModuleList().size()) {
            visibleModules.add(vipActivity.vipData.getList().get(listPosition).getModuleList().get(rowIndex * 2));
        }
        if (rowIndex * 2 + 1 < vipActivity.vipData.getList().get(listPosition).getModuleList().size()) {
            visibleModules.add(vipActivity.vipData.getList().get(listPosition).getModuleList().get(rowIndex * 2 + 1));
        }
        moduleGridView = (MyGridView) rootView.findViewById(R.id.id_my_grid);
        // The adapter is attached first and then receives the filtered modules, so the grid shows
        // at most two cells.
        gridAdapter = new VipGridAdapter(vipActivity);
        moduleGridView.setAdapter(gridAdapter);
        gridAdapter.setData(visibleModules);
        moduleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on modules with a null or empty module code do nothing.
                if (visibleModules.get(position).getModule() != null && !visibleModules.get(position).getModule().isEmpty()) {
                    if (visibleModules.get(position).getIsUpdate() != null && !visibleModules.get(position).getIsUpdate().isEmpty()) {
                        // Only the exact value "1" opens the question bank, and it ignores the
                        // module code; any other non-empty value navigates by the code.
                        if (visibleModules.get(position).getIsUpdate().equals("1")) {
                            startActivity(new Intent(vipActivity, QuestionBankCourseActivity.class).putExtra("categoryId", categoryId).putExtra("courseId", courseId).putExtra("vipCenterPage", true));
                        } else {
                            CourseNavigator navigator = null;
                            // Example: a module code of "12,5" opens target 12. A code that is not
                            // a number makes Integer.parseInt throw NumberFormatException.
                            if (visibleModules.get(position).getModule().contains(",")) {
                                String[] ms = visibleModules.get(position).getModule().split(",");
                                int module = Integer.parseInt(ms[0]);
                                navigator = new CourseNavigator(module, visibleModules.get(position).getTitle(), vipActivity);
                            } else {
                                int module = Integer.parseInt(visibleModules.get(position).getModule());
                                navigator = new CourseNavigator(module, visibleModules.get(position).getTitle(), vipActivity);
                            }
                            // The course id is set on the navigator before openTarget runs.
                            navigator.setCourseId(courseId);
                            navigator.openTarget();
                        }
                    } else {
                        // Only the first entry of a comma-separated list is used; non-numeric
                        // text makes Integer.parseInt throw.
                        int module = Integer.parseInt(visibleModules.get(position).getModule().split(",")[0]);
                        CourseNavigator navigator = new CourseNavigator(module, visibleModules.get(position).getTitle(), vipActivity);
                        navigator.setCourseId(courseId);
                        navigator.openTarget();
                    }

                }
            }
        });
    }

}
