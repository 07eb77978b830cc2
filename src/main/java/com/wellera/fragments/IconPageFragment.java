/*
 * Shows a page of icon entries in a vertical grid and sends a tapped icon either to a push-based
 * page jump or to course navigation. The models list and a context come in through the
 * two-argument constructor. onCreateView builds the grid and adapter and installs the click
 * handler, which reads the same models list by position.
 */
package com.wellera.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.IconAdapter;

import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.MainActivity;
import com.wellera.bean.JumpParam;
import com.wellera.bean.Model;
import com.wellera.utils.CourseNavigator;
import com.wellera.utils.PageJumper;

import java.util.List;

@SuppressLint("ValidFragment")
public class IconPageFragment extends BaseFragment{

    private RecyclerView recyclerView;
    private List<Model> models;
    /**
     * Taken from the container in onCreateView and used for navigation. CourseNavigator needs it
     * to be a BaseActivity, so the container must be hosted by one.
     */
    private Context containerContext;
    public IconPageFragment() {
    }
    @SuppressLint("ValidFragment")
    public IconPageFragment
            (List<Model> models,Context context) {
        this.models = models;
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        containerContext = container.getContext();
        View view = inflater.inflate(R.layout.fragment_icon_page, container, false);
        recyclerView = (RecyclerView)view.findViewById(R.id.icon_rv);
        GridLayoutManager layoutManager;
        // Five columns when the selected course uses template 1, otherwise four, including when no
        // course is selected.
        if (MainActivity.selectedCourse != null&&MainActivity.selectedCourse.getTemplateId() == 1) {
             layoutManager = new GridLayoutManager(context, 5);
        }else {
             layoutManager = new GridLayoutManager(context, 4);
        }
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        IconAdapter iconAdapter = new IconAdapter(models);
        recyclerView.setAdapter(iconAdapter);
        iconAdapter.notifyDataSetChanged();

        iconAdapter.setItemClickListener(new IconAdapter.IconItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // With the no-argument constructor, models stays null and taps are ignored.
                if (models != null && models.get(position) != null) {
                    // A push whose isUrl is anything but "-1" (null included) goes to PageJumper.
                    // A missing push, or isUrl "-1", falls back to opening the model's module by
                    // its title.
                    if (models.get(position).getPush() != null && !"-1".equals(models.get(position).getPush().getIsUrl())) {
                        PageJumper.getInstance().jump(containerContext, new JumpParam().setGtPush(models.get(position).getPush().toString()));
                    } else {
                        new CourseNavigator(models.get(position).getModule(),
                                models.get(position).getTitle(), (BaseActivity) containerContext).openTarget();
                    }
                }
            }
            @Override
            public void onViewClick(View view) {
            }
        });
        return view;
    }
}
