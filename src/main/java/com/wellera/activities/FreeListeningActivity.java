/*
 * Shows the free trial lessons of one course as an expandable list, with one tab for each course
 * of the current exam. onCreate reads categoryId and courseId from the intent and then starts two
 * requests at once. loadCourses fills courseList and builds the tabs. loadFreeVideoTerms refills
 * freeListenings, the list the adapter reads, and posts message 1 to expandHandler to redraw the
 * list and expand every group. Picking a tab changes courseId and reloads the lessons, and tapping
 * a lesson opens the recorded-video player or the live-class entry screen according to its
 * isliveclass flag.
 */
package com.wellera.activities;

import app.adapter.FreeListeningAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.FreeListeningBean;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LogUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeListeningActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ExpandableListView expandableListView;
    private FreeListeningAdapter adapter;
    /**
     * Position of the tab that matches courseId; it stays 0 when no course id matches, so the
     * first tab is selected.
     */
    private int selectedIndex = 0;
    private String categoryId;
    private String courseId;
    /**
     * Group titles, in the order buildFreeListenings fills them: index 0 collects entries whose
     * isliveclass is "0", and index 1 collects those whose isliveclass is "1".
     */
    private String[] tabTitles = {"视频试听", "直播试听课"};
    private List<HomeSelectCourse.CourseListBean> courseList;
    private ArrayList<FreeListeningBean> freeListenings = new ArrayList<>();
    /**
     * Incremented by every loadFreeVideoTerms call; a response whose captured number no longer
     * equals it belongs to an older tab and is dropped.
     */
    private int freeTermsRequestSeq = 0;

    /**
     * Message 1 is the only one handled: it tells the adapter that freeListenings changed, then
     * expands each group, because the group click listener blocks expanding by hand.
     */
    private Handler expandHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                adapter.notifyDataSetChanged();
                for (int i = 0; i < freeListenings.size(); i++) {
                    expandableListView.expandGroup(i);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_listening);
        readIntentExtras(getIntent());
        bindViews();
        loadCourses();
        loadFreeVideoTerms();
    }

    private void readIntentExtras(Intent intent) {
        categoryId = intent.getStringExtra("categoryId");
        courseId = intent.getStringExtra("courseId");
    }

    private void bindViews() {
        tabLayout = (TabLayout) findViewById(R.id.free_listening_tablayout);
        expandableListView = (ExpandableListView) findViewById(R.id.free_listening_listview);
        expandableListView.setGroupIndicator(null);
        expandableListView.setDividerHeight(0);
        expandableListView.setChildDivider(null);
        // When the adapter has no groups, the nofreelistening view is shown in place of the list.
        expandableListView.setEmptyView(findViewById(R.id.nofreelistening));
        adapter = new FreeListeningAdapter(context, freeListenings);
        expandableListView.setAdapter(adapter);                                             //一级列表的展开选中事件
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming the group click stops groups from collapsing, so the expansion done by
                // expandHandler stays.
                return true;
            }
        });                                                                                 //二级列表的点击事件
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition indexes freeListenings, not tabTitles, because empty groups are
                // left out; when there are only live lessons, position 0 is the live group.
                FreeListeningBean.FreeListening freeListening = freeListenings.get(groupPosition).getList().get(childPosition);
                if (TextUtils.equals(freeListening.getIsliveclass(), "0")) { //视频试听课
                    startActivity(new Intent(context, BJYFreeListeningPlayActivity.class)
                            .putExtra("categoryId", categoryId).putExtra("courseId", courseId)
                            .putExtra("videoID", freeListening.getId())
                            .putExtra("title", freeListening.getTitle()));
                } else if (TextUtils.equals(freeListening.getIsliveclass(), "1")) { //直播试听课
                    // Live lessons go to an entry screen that fetches the room details itself, so
                    // only the course id, the lesson id and the title are passed.
                    startActivity(new Intent(context, FreeLiveExcessiveActivity.class)
                            .putExtra("courseId", courseId)
                            .putExtra("vid", freeListening.getId())
                            .putExtra("videoTitle", freeListening.getTitle()));
                }
                // Returning true marks the click as handled whether or not a screen was started;
                // an isliveclass other than "0" or "1" does nothing.
                return true;
            }
        });
    }

    /**
     * 获取专业下课程列表
     */
    private void loadCourses() {
        // Reuses the same list object when one exists, but the fallback branches below can replace
        // it with the shared home course list.
        if (courseList == null) {
            courseList = new ArrayList<>();
        } else {
            courseList.clear();
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        // examId comes from the app-wide home course selection, not from this activity's
        // categoryId extra.
        params.put("examId", "" + App.getInstance().homeCourses.getCategoryId());
        params.put("from", "androidapp");

        HttpUtils.request(context, logTag, App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // getInt throws JSONException when errcode is missing, which ends in
                            // the catch with no tabs built; a nonzero errcode also leaves the tabs
                            // untouched.
                            int errcode = obj.getInt("errcode");
                            if (errcode == 0) {
                                JSONArray jsonArray = obj.optJSONArray("courseList");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Gson gson = new Gson();
                                        HomeSelectCourse.CourseListBean homeCourse = gson.fromJson(((JSONObject) jsonArray.get(i)).toString(), HomeSelectCourse.CourseListBean.class);
                                        courseList.add(homeCourse);
                                    }
                                } else {
                                    // An empty or missing courseList falls back to the courses
                                    // already held by App, so the tabs still show something.
                                    courseList = App.getInstance().homeCourses.getCourseList();
                                }
                                refreshTabs();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // A network failure uses the same fallback as an empty reply.
                        courseList = App.getInstance().homeCourses.getCourseList();
                        refreshTabs();
                    }
                });
    }

    private void loadFreeVideoTerms() {
        // Cleared before the request so the next response builds its groups from scratch instead
        // of appending to the previous tab's groups.
        freeListenings.clear();
        // Captured for each call: tapping tab A and then tab B gives seq 2 and 3, so if A's reply
        // arrives last it compares 2 with 3 and returns.
        final int seq = ++freeTermsRequestSeq;
        Map<String, String> params = new HashMap<>();
        params.put("categoryid", categoryId);
        // A page size of 1000 with page 1 asks for the whole list in one call.
        params.put("pagesize", "1000");
        params.put("pageindex", "1");                //页码
        params.put("type", "0");
        params.put("courseId", courseId);
        params.put("sortType", "0");
        params.put("from", "androidapp");

        HttpUtils.request(context, logTag, App.baseUrl + "/video/getFreeVideoTermListByCategoryid", "获取试听课模块列表", params,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        if (seq != freeTermsRequestSeq) return;
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.has("list")) {                                          //返回数据包含列表
                                buildFreeListenings(obj.optJSONArray("list"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Posted even when the reply has no list or fails to parse, so the cleared
                        // list is redrawn and the empty view can appear.
                        expandHandler.sendEmptyMessage(1);                                       //更新页面数据

                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        if (seq != freeTermsRequestSeq) return;
                        expandHandler.sendEmptyMessage(1);
                    }
                });
    }

    private void buildFreeListenings(JSONArray jsonArray) {
        // Nothing is added for a null or empty array, which leaves freeListenings empty.
        if (jsonArray == null || jsonArray.length() == 0) return;
        // Scans the whole array once per group and parses each entry again each time; an entry
        // goes into group 0 if isliveclass is "0", into group 1 if it is "1", and otherwise into
        // neither.
        for (int i = 0; i < tabTitles.length; i++) {
            FreeListeningBean bean = new FreeListeningBean();
            bean.setTitle(tabTitles[i]);
            ArrayList<FreeListeningBean.FreeListening> groupLessons = new ArrayList<>();       //该分组下的试听课列表
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject obj = jsonArray.optJSONObject(j);
                FreeListeningBean.FreeListening listening = new Gson().fromJson(obj.toString(), FreeListeningBean.FreeListening.class);
                if (i == 0) {
                    if (TextUtils.equals(listening.getIsliveclass(), "0")) groupLessons.add(listening); //视频试听课
                } else if (i == 1) {
                    if (TextUtils.equals(listening.getIsliveclass(), "1")) groupLessons.add(listening); //直播试听课
                }
            }
            // Groups without lessons are skipped, so freeListenings holds zero, one or two groups.
            if (groupLessons.size() > 0) {
                bean.setList(groupLessons);
                freeListenings.add(bean);
            }
        }
    }

    private void refreshTabs() {
        if (courseList != null && courseList.size() > 0) {
            // The old tabs are removed so a second call does not add them twice.
            tabLayout.removeAllTabs();
            for (int i = 0; i < courseList.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(courseList.get(i).getShortTitle()));
                String id = courseList.get(i).getId(true);
                LogUtils.e("id", id);
                if (TextUtils.equals(id, courseId)) {
                    selectedIndex = i;
                }
            }
            // The tab is selected before the listener below is added, so choosing the starting tab
            // does not start a second lesson load on top of the one from onCreate.
            tabLayout.getTabAt(selectedIndex).select();
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedIndex = tab.getPosition();
                // The new course id is what loadFreeVideoTerms sends, so the list switches to that
                // course's lessons.
                courseId = courseList.get(selectedIndex).getId(true);
                loadFreeVideoTerms();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
