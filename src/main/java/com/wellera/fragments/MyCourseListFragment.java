/*
 * Lists the user's courses for one state (1, 2 or 3, taken from the "state" argument) in a
 * pull-to-refresh XListView with paging. onRefresh and onLoadMore set isRefreshing and pageIndex,
 * then call loadCourses, which posts to the course-list endpoint with request code 38185.
 * onJsonResponse replaces or extends courseList and enables load-more only after a full page of
 * 15. Item clicks act by state: state 1 opens agreement signing or stores the chosen course in App
 * fields and finishes the host Activity with RESULT_OK, and state 2 opens the restudy form.
 * lastRequestTime limits clicks and onResume refreshes to one per 2000 ms.
 */
package com.wellera.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.adapter.MyCourseAdapter;

import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.MyOrderActivity;
import com.wellera.activities.SignAnAgreementActivity;
import com.wellera.activities.SubmitRestudyInfoActivity;
import com.wellera.bean.BuyedCategory;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.MyVIPCourseData;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.DialogBuilder;
import com.wellera.view.xlist.XListView;
import com.wellera.view.xlist.XListView.XListViewListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyCourseListFragment extends BaseFragment implements View.OnClickListener, XListViewListener{
    private XListView listView;
    private MyCourseAdapter adapter;
    /**
     * Defaults to 1 and is set from the arguments in initViews. It selects the adapter mode and
     * the click behaviour.
     */
    private int state = 1;
    private List<MyVIPCourseData.MyCourseListBean> courseList;
    /**
     * Shared by item clicks and onResume, so either one within 2000 ms of the last blocks the
     * other. For example, a click at t=5000 makes an onResume at t=6500 skip its refresh.
     */
    private long lastRequestTime = 0;
    /**
     * The last page whose data is shown. Load-more asks for the page after it, and onJsonResponse
     * advances it only once that page arrives.
     */
    private int pageIndex = 1;
    /**
     * True for a refresh, which clears and refills from page 1; false for load-more, which
     * appends.
     */
    private boolean isRefreshing = true;

    public static MyCourseListFragment newInstance(int classifyTag){
        MyCourseListFragment fragment = new MyCourseListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("state", classifyTag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_expiredcourse, null);
        initViews(view);
        return view;
    }

    private void initViews(View view){
        listView = view.findViewById(R.id.list_expired_course);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        view.findViewById(R.id.course_noexpired_none_img).setOnClickListener(this);
        view.findViewById(R.id.course_expired_none_img).setOnClickListener(this);
        view.findViewById(R.id.course_freeze_none_img).setOnClickListener(this);

        // Created only when absent, so a re-created view keeps the list already loaded.
        if(courseList == null){
            courseList = new ArrayList();
        }

        if(getArguments() != null){
            // Each state gets its own empty placeholder. With no arguments the state-1 placeholder
            // is used and state stays 1.
            if(getArguments().getInt("state", 1) == 1)listView.setEmptyView(view.findViewById(R.id.course_noexpired_none_img));
            else if(getArguments().getInt("state", 1) == 2)listView.setEmptyView(view.findViewById(R.id.course_expired_none_img));
            else if(getArguments().getInt("state", 1) == 3)listView.setEmptyView(view.findViewById(R.id.course_freeze_none_img));
            state = getArguments().getInt("state", 1);
        }else{
            listView.setEmptyView(view.findViewById(R.id.course_noexpired_none_img));
        }

        adapter = new MyCourseAdapter(getActivity(), state, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyVIPCourseData.MyCourseListBean vipData = (MyVIPCourseData.MyCourseListBean) parent.getItemAtPosition(position);
                // Clicks within 2000 ms of the last click or onResume refresh are ignored.
                if(System.currentTimeMillis()-lastRequestTime>2000) {
                    lastRequestTime = System.currentTimeMillis();
                    if (state == 1) {
                        if(TextUtils.isEmpty(vipData.getAgreementid()) ){//如果合同签约Id为空，则直接跳到合同签约
                            context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                                    .putExtra("courseId", vipData.getCourseid()).putExtra("from", false));
                        }else {
                            App.lastTabIndex = 9527;
                            // Category "1424" only shows the download dialog and returns before
                            // any App state changes.
                            if(TextUtils.equals("1424", vipData.getCategoryId())){//财商教育
                                DialogBuilder.create(context).setContent("", "此课程为财商教育课程\n请前往下载“知行课堂”APP进行学习", Gravity.CENTER)
                                        .setPositiveButton("下载APP", new ConfirmDialog.ButtonClickListener() {
                                            @Override
                                            public void onButtonClick(int which, View confirmView) {
                                                Uri uri = Uri.parse("http://download.example/app");
                                                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                                                context.startActivity(intent);
                                            }
                                        }).setNegativeButton("取消", null).show();
                                return;
                            }
                            BuyedCategory.ListBean category = new BuyedCategory.ListBean();
                            category.setTitle(vipData.getCoursename());
                            category.setCategoryId(vipData.getCategoryId());
                            category.setVipCourseId(vipData.getCourseid());
                            App.selectedCourse = new HomeSelectCourse.CourseListBean();
                            App.selectedCourse.setId(vipData.getCourseid());
                            App.selectedCourse.setTitle(vipData.getCoursename());
                            App.buyedCategory = category;
                            // Integer.parseInt throws NumberFormatException for a non-numeric
                            // category id, which stops the handler before the Activity finishes.
                            App.getInstance().homeCourses.setCategoryId(Integer.parseInt(vipData.getCategoryId()));

                            if (App.getInstance().currentBuyedCategory == null) {
                                App.getInstance().currentBuyedCategory = new BuyedCategory.ListBean();
                            }
                            App.getInstance().currentBuyedCategory.setVipCourseId(vipData.getCourseid());
                            App.getInstance().currentBuyedCategory.setTitle(vipData.getCoursename());
                            App.getInstance().currentBuyedCategory.setCategoryId(vipData.getCategoryId());
                            App.getInstance().currentCourse.setId(vipData.getCourseid());
                            App.selectedCourseTitle = vipData.getCoursename();

                            try{
                                // Closing MyOrderActivity instances is best-effort. An exception
                                // here is swallowed so that setting the result and finishing still
                                // happen.
                                App.finishActivitiesOf(MyOrderActivity.class);
                            }catch (Exception e){
                            }

                            ((Activity) context).setResult(Activity.RESULT_OK);
                            ((Activity) context).finish();

                        }
                    } else if (state == 2) {
                        // Expired courses open the restudy application.
                        context.startActivity(new Intent(context, SubmitRestudyInfoActivity.class)
                                .putExtra("courseId", vipData.getCourseid()).putExtra("coursename", vipData.getCoursename())
                                .putExtra("coursetype", vipData.getCoursetype()).putExtra("validity", vipData.getValidity()));
                    }else if(state == 3){//冻结
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on each resume unless a click or refresh happened in the last 2000 ms. The
        // timestamp is taken after onRefresh has sent the request.
        if(System.currentTimeMillis()-lastRequestTime>2000) {
            onRefresh();
            lastRequestTime = System.currentTimeMillis();
        }
    }

    /**
     * Sends pageIndex, or the page after it when loading more. "state" defaults to "1" when there are no arguments. The page
     * size "15" must match the 15 in onJsonResponse that decides whether more pages exist.
     */
    private void loadCourses(){
        HashMap<String, String> parameters = new HashMap<String, String>();
        // uid and sessionid come from the current App account.
        parameters.put("uid", App.getAccount(context).getUid() );
        parameters.put("sessionid", App.getAccount(context).getSessionid());
        if(getArguments() != null) {
            parameters.put("state", getArguments().getInt("state", 1)+"");
        }else {
            parameters.put("state", "1" );
        }
        // For example, after two loaded pages pageIndex is 2, so load-more asks for page 3. A
        // refresh resets pageIndex to 1 and asks for page 1.
        parameters.put("pageindex", (isRefreshing ? pageIndex : pageIndex + 1)+"" );
        parameters.put("pagesize", "15" );
        parameters.put("market", App.channel);

        // 38185 is the code onJsonResponse matches on.
        sendRequest(App.baseUrl+"/myStudyCenter/findMyCourseLists", "【我的课程】新官网获取我的课程列表", parameters, 38185);
    }

    @Override
    protected void onJsonResponse(JSONObject json, int requestCode) throws Exception {
        // The errcode check repeats the dispatch condition, since this hook is reached only for
        // errcode 0.
        if(requestCode == 38185 && json.optInt("errcode") == 0){
            dismissLoading();
            final MyVIPCourseData myCourses = new Gson().fromJson(json.toString(), MyVIPCourseData.class);
            if(myCourses != null){
                // A refresh clears before adding. Load-more increments pageIndex only here, so a
                // failed load-more leaves it unchanged and the same page is asked for next time.
                if(isRefreshing){
                    courseList.clear();
                }else{
                    pageIndex++;
                }
                if(myCourses.getMyCourseList() != null && myCourses.getMyCourseList().size() > 0) {
                    courseList.addAll(myCourses.getMyCourseList());
                    // Exactly 15 items keeps load-more on; fewer, e.g. 7, turns it off. An empty
                    // page also turns it off, and after a refresh it leaves the list empty so the
                    // state's placeholder shows.
                    listView.setPullLoadEnable(myCourses.getMyCourseList().size() == 15);
                }else{
                    listView.setPullLoadEnable(false);
                }
                // Hands the adapter courseList itself, the same list object each time.
                adapter.setCourses(courseList);
            }
        }
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        pageIndex=1;
        loadCourses();
    }

    @Override
    public void onLoadMore() {
        isRefreshing = false;
        // The next page is requested. pageIndex advances only when its response arrives.
        loadCourses();
    }

    @Override
    public void onClick(View view) {
        // Tapping any of the three empty placeholders retries from page 1.
        switch (view.getId()){
            case R.id.course_noexpired_none_img:
            case R.id.course_expired_none_img:
            case R.id.course_freeze_none_img:
                onRefresh();
                break;

        }
    }
}
