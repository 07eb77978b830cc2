/*
 * Shows the courses of one exam category as a horizontal tab strip over a swipeable pager, with
 * the tab strip pinning to the top while the page scrolls. bindViews takes the category id from
 * the Intent or from the app's home course data, and loadCourses posts it as examId under request
 * 1824. onJsonResponse fills courseList and posts message 1824, after which handleOtherMessage
 * calls bindCourses to build one CourseTabFragment and one title per course. Page changes and tab
 * clicks keep the pager and the tab strip in step. Network failures show a retry layout that calls
 * loadCourses again.
 */
package com.wellera.activities;

import app.adapter.CoursePagerAdapter;
import app.adapter.TabAdapter;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.SelectCourseGridData;
import com.wellera.fragments.CourseTabFragment;
import com.wellera.utils.PermissionUtils;
import com.wellera.view.CustomScrollViewPager;
import com.wellera.view.HoldTabScrollView;
import com.wellera.view.ShareHelper;
import com.wellera.view.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *限时领课
 */
public class FreeCollarActivity extends BaseActivity implements View.OnClickListener {
    /**
     * fragments and titles are filled in step by bindCourses, so index i in each refers to
     * courseList entry i.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private TabAdapter tabAdapter;
    private RecyclerView tabRv;
    private CustomScrollViewPager viewPager;
    //通过vp绑定的全部课程数据
    private List<SelectCourseGridData> courseList;
    private ImageView backIv, shareIv;
    //零时存的分类Id
    private String categoryId;
    //数据适配器
    private CoursePagerAdapter pagerAdapter;
    //标签栏吸顶的滚动阈值
    private int tabOffset = 0;
    private HoldTabScrollView scrollView;
    //顶部标题布局
    private LinearLayout topLayout;
    //标签栏的原始容器
    private LinearLayout bottomLayout;
    private LinearLayout networkLayout;
    private TextView refreshTv;
    private ShareHelper shareHelper;

    /**
     * bindViews must resolve categoryId before loadCourses sends it as examId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_free_collar);
        bindViews();
        loadCourses();
        setupListeners();
    }

    private void bindViews() {
        // The Intent's categoryId takes priority. The home courses category is used only when it
        // is null or empty, and if that data is also absent, categoryId stays null or empty.
        categoryId = getIntent().getStringExtra("categoryId");
        if (TextUtils.isEmpty(categoryId)) {
            if (App.getInstance().homeCourses != null) {
                categoryId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
            }
        }
        shareHelper = new ShareHelper(this);
        shareIv = findViewById(R.id.share_iv);
        shareIv.setOnClickListener(this);
        shareIv.setVisibility(View.GONE);
        bottomLayout = findViewById(R.id.free_collar_course_bottom_rl);
        topLayout = findViewById(R.id.free_collar_course_top_rl);
        scrollView = findViewById(R.id.fragment_content_sv);
        viewPager = findViewById(R.id.free_collar_course_vp);
        tabRv = findViewById(R.id.free_collar_course_rv);
        backIv = findViewById(R.id.gobcak_iv);
        tabAdapter = new TabAdapter();
        networkLayout = findViewById(R.id.rl_network);
        refreshTv = findViewById(R.id.no_network_refresh);
        refreshTv.setOnClickListener(this);
        backIv.setOnClickListener(this);
    }

    private void setupListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting a page scrolls the tab strip to it, marks it selected and resizes the
                // pager for that page.
                tabRv.smoothScrollToPosition(position);
                tabAdapter.setSelectedPosition(position);
                viewPager.updateHeight(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        tabAdapter.setOnTabClickListener(new TabAdapter.TabClickListener() {
            @Override
            public void onTabClick(int pos, View view) {
                viewPager.setCurrentItem(pos, true);
            }
        });

        scrollView.setOnObservableScrollViewScrollChanged(new HoldTabScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                //开始滚动了，检查当前tabRv的View 要放在哪个布局上
                if (t >= tabOffset) {//滚过阈值表示标签栏已到顶部
                    // A View can have only one parent, so the other container is emptied before
                    // tabRv is added; the parent check avoids re-adding it on every scroll event.
                    bottomLayout.removeAllViews();
                    if (tabRv.getParent() != topLayout) {
                        topLayout.addView(tabRv);
                        topLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    topLayout.removeAllViews();
                    if (tabRv.getParent() != bottomLayout) {
                        bottomLayout.addView(tabRv);
                        topLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Measured once the window has focus, when layout positions are known; until then
            // tabOffset is 0, so any scroll pins the strip to the top.
            tabOffset = bottomLayout.getTop();
        }
    }

    public void loadCourses() {
        // A new list is made per request, so a retry from the network layout does not append to
        // earlier results.
        courseList = new ArrayList<>();
        HashMap params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("examId", categoryId);
        params.put("uid", App.getAccount(context).getUid());
        requestApiWithCode(App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params, 1824);
    }

    private void bindCourses() {
        if (courseList != null && 0 < courseList.size()) {
            titles.clear();
            fragments.clear();
            for (int i = 0; i < courseList.size(); i++) {
                // Each fragment gets its course id, its page index and the shared pager.
                fragments.add(new CourseTabFragment(courseList.get(i).getId(), i, viewPager));
                titles.add(courseList.get(i).getShortTitle());
            }
            tabAdapter.setTitles(titles);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            tabRv.setLayoutManager(layoutManager);
            tabRv.setAdapter(tabAdapter);
            pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager(), fragments);
            pagerAdapter.setTitles(titles);
            viewPager.setAdapter(pagerAdapter);
        }
    }

    /**
     * 设置网络异常显示界面
     *
     * @param activate true-显示正常  false-显示网络异常
     */
    private void setNetworkVisible(boolean activate) {
        if (activate) {
            networkLayout.setVisibility(View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
            ToastUtils.makeText(context,getString(R.string.network_error),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onNetworkError(int requestId){
        // Both a network error and a handled error show the retry layout with a toast.
        setNetworkVisible(false);

    }
    @Override
    protected void onErrorHandled(int requestId){
        setNetworkVisible(false);
    }
    @Override
    protected void onJsonResponse(JSONObject response, int requestId) {
        // Any JSON response hides the network error layout, whatever its errcode.
        setNetworkVisible(true);
        if (requestId == 1824) {
            try {
                int errcode = response.optInt("errcode");
                // A nonzero errcode leaves courseList empty; the message is still sent below, and
                // bindCourses then changes nothing.
                if (errcode == 0) {
                    JSONArray jarray = response.getJSONArray("courseList");
                    for (int i = 0; i < jarray.length(); i++) {
                        courseList.add(new Gson().fromJson(jarray.optJSONObject(i).toString(), SelectCourseGridData.class));
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(1824);
        }
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        // Only message 1824 is handled here, and the superclass handler is not called.
        if (msg.what == 1824) {
            //绑定ViewPager
            bindCourses();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gobcak_iv:
                onBackPressed();
                break;
            case R.id.no_network_refresh:
                loadCourses();
                break;
            case R.id.share_iv:
                // Sharing uses the activity_free_collar root view with a fixed address and fixed
                // text.
                shareHelper.setShareRoot(R.id.activity_free_collar);
                shareHelper.share("http://www.share.example/", "让精彩不错过", "让精彩不错过", null);
                break;
            default:
                break;
        }
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
