/*
 * Drives the header shown above a pull-to-refresh list from the HeaderListener callbacks. The
 * constructor inflates and binds the layout and puts it in the pull-down state. onPullProgress
 * switches text and arrow as progress reaches or leaves 100, onRefreshing swaps the arrow for the
 * spinner, and onRefreshComplete restores the starting state.
 */
package com.wellera.tools.pullRefreshRecyclerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellera.R;

/**
 * Description 列表下拉刷新时头部视图
 */

public class HeadView extends LinearLayout implements PullRefreshView.HeaderListener {

    ImageView arrowImage;                          //刷新箭头图标
    ImageView loadingImage;                        //刷新加载中图标
    TextView stateText;                            //刷新状态说明文本

    private boolean isReleased = false;            //是否处于松开刷新状态

    public HeadView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        //创建loading布局
        View view = LayoutInflater.from(context).inflate(R.layout.head_view_layout, this, false);
        //添加loading布局
        addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //统一绑定视图
        bindViews(view);
        //重置初始状态
        resetState();
        setPadding(0, 30, 0, 20);
    }

    /**
     * 统一初始化和绑定loading布局中的所有控件
     */
    private void bindViews(View view) {
        // These lookups must run before resetState, which reads all three fields.
        arrowImage = (ImageView) view.findViewById(R.id.iv_header_down_arrow);
        loadingImage = (ImageView) view.findViewById(R.id.iv_header_loading);
        stateText = (TextView) view.findViewById(R.id.tv_header_state);
    }

    @Override
    public void onPullProgress(View header, int state, int progress) {
        // Only exactly 100 counts as released. Example: progress 80 then 100 shows 松开刷新 and turns
        // the arrow around; a later 95 restores 下拉刷新. The flag keeps repeated values from redoing
        // the update.
        if (progress == 100 && !isReleased) {
            stateText.setText("松开刷新");
            arrowImage.setRotation(180);
            isReleased = true;
        } else if (progress != 100 && isReleased) {
            stateText.setText("下拉刷新");
            arrowImage.setRotation(0);
            isReleased = false;
        }
    }

    @Override
    public void onRefreshing(View header) {
        loadingImage.setVisibility(View.VISIBLE);
        arrowImage.setVisibility(View.GONE);
        stateText.setText("正在刷新");
    }

    @Override
    public void onRefreshComplete(View header) {
        resetState();
        // resetState only touches views, so the flag is cleared here to let the next pull to 100
        // switch the text again.
        isReleased = false;
    }

    /**
     * 重置成初始状态
     */
    private void resetState() {
        loadingImage.setVisibility(GONE);
        arrowImage.setVisibility(VISIBLE);
        arrowImage.setRotation(0);
        stateText.setText("下拉刷新");
    }
}
