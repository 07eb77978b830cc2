/*
 * Lists a category's courses and lets the user pick one as the current course. The list comes from
 * the "courseList" extra or, failing that, from the category's own course list. That category is
 * App's cached homeCourses when its id matches; otherwise startForCategory fetches it from
 * /exam/findCourceByExamId, and it returns through the handler as message 1824 to onCategory.
 * select stores the pick in App and in per-user preferences, passes the category to the opener's
 * Messenger or reopens MainActivity, and finishes. Taps before a category has arrived do nothing.
 */
package com.wellera.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.PrefsHelper;
import com.wellera.view.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the courses of a category. A tap makes that course the current one (kept as
 * "default_course") and hands the category back to the screen that opened this one as message
 * 1824 with the HomeSelectCourse; without such a screen the main screen opens with it.
 */
public class SelectSubjectActivity extends BaseActivity {

    /**
     * The rows shown. They are filled once, from the extra or from the first category to arrive,
     * and the adapter and click listener read them by position.
     */
    private final List<HomeSelectCourse.CourseListBean> courses = new ArrayList<>();
    /**
     * The category sent back on selection. It stays null until onCategory runs, and select does
     * nothing while it is null.
     */
    private HomeSelectCourse category;
    /**
     * Messenger to the opening BaseActivity's handler, set by start(). It is null when the opener
     * was not a BaseActivity or when this screen was started another way.
     */
    private Messenger replyTo;
    private BaseAdapter adapter;

    /** Opens subject selection for the given courses of a category. */
    public static void start(Context context, List<HomeSelectCourse.CourseListBean> courseList, String categoryId, int mode, int showUnit) {
        Intent intent = new Intent(context, SelectSubjectActivity.class);
        // Copied into an ArrayList so the list can travel as a Serializable extra; onCreate casts
        // it back to a List.
        intent.putExtra("courseList", new ArrayList<>(courseList));
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("mode", mode);
        intent.putExtra("showUnit", showUnit);
        // Only a BaseActivity exposes a handler to wrap. Other contexts get no replyTo, and select
        // then opens MainActivity instead.
        if (context instanceof BaseActivity) {
            intent.putExtra("replyTo", new Messenger(((BaseActivity) context).handler));
        }
        context.startActivity(intent);
    }

    /**
     * Loads the courses of a category and hands them to the handler as message 1824 with the
     * HomeSelectCourse as obj.
     */
    public static void startForCategory(Context context, Handler handler, String categoryId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("examId", categoryId);
        params.put("uid", App.getAccount(context).getUid());
        params.put("type", "1");
        params.put("market", App.channel);
        HttpUtils.request(context, "SelectSubjectActivity", App.baseUrl + "/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", params,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.optInt("errcode") == 0) {
                            HomeSelectCourse homeSelectCourse = new Gson().fromJson(response, HomeSelectCourse.class);
                            // The category id is kept as an int; onCreate later compares it
                            // through String.valueOf, so "12" matches 12.
                            homeSelectCourse.setCategoryId(Integer.parseInt(categoryId));
                            // Message 1824 carries the parsed category; when the handler is this
                            // screen's, handleOtherMessage routes it to onCategory.
                            handler.sendMessage(Message.obtain(handler, 1824, homeSelectCourse));
                        } else {
                            // A non-zero errcode shows the server's errmsg and sends no message,
                            // so the list stays as it was.
                            ToastUtils.makeText(context, jsonObject.optString("errmsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        BaseActivity.showNetworkErrorToast(context);
                    }
                },
                error -> BaseActivity.showNetworkErrorToast(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_subject);
        replyTo = getIntent().getParcelableExtra("replyTo");
        List<HomeSelectCourse.CourseListBean> given = (List<HomeSelectCourse.CourseListBean>) getIntent().getSerializableExtra("courseList");
        if (given != null) {
            courses.addAll(given);
        }
        // start() sends "categoryId" (mode 4 joins the exam title and module to it with commas);
        // the home tab's title sends "examinid".
        String categoryId = getIntent().hasExtra("categoryId")
                ? getIntent().getStringExtra("categoryId").split(",")[0] : getIntent().getStringExtra("examinid");
        adapter = new SubjectAdapter();
        ListView listView = findViewById(R.id.subject_lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> select(courses.get(position)));
        HomeSelectCourse home = App.getInstance().homeCourses;
        // The cached category is reused when no id was sent or when the ids match, for example
        // "12" against getCategoryId() 12; otherwise the courses are fetched.
        if (home != null && (categoryId == null || categoryId.equals(String.valueOf(home.getCategoryId())))) {
            onCategory(home);
        } else {
            // The reply arrives later as message 1824 on this screen's own handler.
            startForCategory(context, handler, categoryId);
        }
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        // 1824 is the code startForCategory sends; every other code goes to BaseActivity's
        // handling.
        if (msg.what == 1824) {
            onCategory((HomeSelectCourse) msg.obj);
        } else {
            super.handleOtherMessage(msg);
        }
    }

    private void onCategory(HomeSelectCourse homeSelectCourse) {
        category = homeSelectCourse;
        // Courses given as an extra take precedence; the category's list fills the rows only when
        // nothing was given.
        if (courses.isEmpty() && category.getCourseList() != null) {
            courses.addAll(category.getCourseList());
        }
        adapter.notifyDataSetChanged();
    }

    private void select(HomeSelectCourse.CourseListBean course) {
        // Before a category is known there is nothing to send back, so the tap is ignored.
        if (category == null) {
            return;
        }
        App.getInstance().currentCourse = course;
        // The preferences name is built from the uid, so each account keeps its own default
        // course.
        new PrefsHelper(context, "user_" + App.getAccount(context).getUid(), Context.MODE_PRIVATE).edit()
                .putString("default_course", new Gson().toJson(course)).apply();
        if (replyTo != null) {
            try {
                // The chosen course travels through App.currentCourse and the preferences; the
                // message carries only the category.
                replyTo.send(Message.obtain(null, 1824, category));
            } catch (RemoteException e) {
                // A failed send is only logged, and finish still runs.
                e.printStackTrace();
            }
        } else {
            // CLEAR_TOP together with SINGLE_TOP returns to an existing MainActivity instead of
            // stacking a new one, with the category as an extra.
            startActivity(new Intent(context, MainActivity.class).putExtra("homeSelectCourse", category)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        finish();
    }

    private class SubjectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return courses.size();
        }

        @Override
        public Object getItem(int position) {
            return courses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; the cast requires the item layout's root to be a
            // TextView.
            TextView view = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.item_examin_exam, parent, false));
            HomeSelectCourse.CourseListBean course = courses.get(position);
            view.setText(course.getTitle());
            // The current course's row is drawn selected; ids are compared through getId(true).
            view.setSelected(App.getInstance().currentCourse != null
                    && course.getId(true).equals(App.getInstance().currentCourse.getId(true)));
            return view;
        }
    }
}
