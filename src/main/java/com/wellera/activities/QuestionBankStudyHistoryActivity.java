/*
 * Fetches the user's study records page by page for two tabs and shows them in a list with
 * pull-to-refresh and pull-to-load. loadRecords sends the current tab's type and page number. A
 * successful response is parsed into responseData and a handler message is posted, so
 * handleOtherMessage stops the pull animations and calls displayRecords, which shows the empty
 * view or adds the records to that tab's list. onRefresh resets the tab's page and sets refreshing
 * so the list is cleared before new rows are added; onLoadMore raises the page, and
 * onRequestFailed takes that step back if the request fails. Tapping a record opens its report on
 * the finished tab, or offers to resume it on the continue tab.
 */
package com.wellera.activities;

import app.adapter.QuestionBankHistoryAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.QuestionBankStudyHistoryData;
import com.wellera.question.ReportActNew;
import com.wellera.utils.ChapterPracticeLauncher;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.SafeClickListener;
import com.wellera.view.xlist.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's question-bank study records in two tabs. Each tab has its own record list and
 * page counter. tabType "1" is the finished tab and "2" is the continue tab.
 */
public class QuestionBankStudyHistoryActivity extends BaseActivity implements XListView.XListViewListener {

    /**
     * switchTab recolours these two labels and their indicator bars to mark which tab is selected.
     */
    private TextView finishedLabel;
    private TextView continueLabel;
    private View finishedIndicator;
    private View continueIndicator;
    private XListView listView;
    private LinearLayout emptyView;
    private QuestionBankHistoryAdapter adapter;
    /**
     * Latest parsed response; the network callback sets it and displayRecords reads it after the
     * handler message arrives.
     */
    private QuestionBankStudyHistoryData responseData;
    /**
     * Each tab keeps its own growing list across pages, and the adapter receives whichever list
     * belongs to the current tab.
     */
    private List<QuestionBankStudyHistoryData.RecordListBean> continueTabRecords;
    private List<QuestionBankStudyHistoryData.RecordListBean> finishedTabRecords;

    /**
     * Starts on "2", so the first request made in onCreate fetches the continue tab.
     */
    private String tabType = "2";
    /**
     * Page numbers start at 1 and are sent as "pageindex" for the matching tab.
     */
    private int finishedTabPage = 1;
    private int continueTabPage = 1;
    /**
     * Must match the "pagesize" sent in loadRecords, because displayRecords compares each
     * response's size against it to decide whether another page may exist.
     */
    private final int pageSize = 10;
    /**
     * Set by onRefresh. displayRecords clears it only on paths that add records, so an empty first
     * page leaves it set. While it is set, onRequestFailed does not roll back the page.
     */
    private boolean refreshing = false;

    /**
     * Either a bean holding only the id from the "courseId" extra or the app's current course; its
     * id goes into every request and every launched screen.
     */
    public HomeSelectCourse.CourseListBean course;
    /**
     * Sent unchanged as the "categoryId" request parameter; it is null when the extra is absent.
     */
    private String categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_bank_study_history);

        // Order matters: loadRecords reads course and categoryId, so the intent extras must be
        // loaded before the first request.
        bindViews();
        loadIntentExtras();
        loadRecords();
    }

    private void bindViews() {
        finishedLabel = findViewById(R.id.id_ywc);
        continueLabel = findViewById(R.id.lbl_continue);
        finishedIndicator = findViewById(R.id.id_view_over);
        continueIndicator = findViewById(R.id.id_view_no_over);
        emptyView = findViewById(R.id.history_none_img);
        listView = findViewById(R.id.list);

        // Load-more starts enabled; displayRecords turns it off once a page comes back shorter
        // than pageSize.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        finishedTabRecords = new ArrayList<>();
        continueTabRecords = new ArrayList<>();

        adapter = new QuestionBankHistoryAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // the list has a header row, so item positions are shifted by one
            QuestionBankStudyHistoryData.RecordListBean selected = adapter.getRecord(position - 1);
            // A null record ends the click with no action.
            if (selected == null) return;

            // Records in the finished tab open the answer report for their paper.
            if ("1".equals(tabType)) {
                // The report screen gets the record's type, module name, unit and paper id, plus
                // the course id; "0" and an empty kpId are fixed values.
                startActivity(new Intent(context, ReportActNew.class)
                        .putExtra("learnType", selected.getType())
                        .putExtra("typetitle", selected.getModuleName())
                        .putExtra("unitid", selected.getUnitId())
                        .putExtra("reportPaperId", selected.getPaperid())
                        .putExtra("isAnalysisMode", "0")
                        .putExtra("kpId", "")
                        .putExtra("courseId", course.getId()));
            } else {
                // The launcher is built from the continue tab's record at the same shifted
                // position; the record's type is parsed with Integer.parseInt, so a non-numeric
                // type throws NumberFormatException.
                ChapterPracticeLauncher launcher = new ChapterPracticeLauncher(this,
                        Integer.parseInt(continueTabRecords.get(position - 1).getType()),
                        continueTabRecords.get(position - 1).getModuleName(),
                        course.getId()).setUnitId(continueTabRecords.get(position - 1).getUnitId());
                // Confirming calls startWithPaper with the selected record's paper id, and
                // cancelling calls start without one.
                showTwoButtonDialogCancelable(null, "是否导入最近一次的学习记录？",
                        getString(R.string.app_confirm), (which, dialogView) -> launcher.startWithPaper(selected.getPaperid()),
                        getString(R.string.app_cancel), (which, dialogView) -> launcher.start(), true);
            }
        });

        // Both tab labels use SafeClickListener; true selects the finished tab and false selects
        // the continue tab.
        finishedLabel.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                switchTab(true);
            }
        });
        continueLabel.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                switchTab(false);
            }
        });
    }

    /**
     * A non-empty "courseId" extra takes priority over the app's current course. If the intent is
     * null, neither field is assigned.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("courseId") != null && !intent.getStringExtra("courseId").equals("")) {
                course = new HomeSelectCourse.CourseListBean();
                course.setId(intent.getStringExtra("courseId"));
            } else {
                course = App.getInstance().currentCourse;
            }
            categoryId = intent.getStringExtra("categoryId");
        }
    }

    /**
     * Sets tabType, recolours the labels and indicators, then clears only the chosen tab's records
     * and resets its page to 1 before reloading. Tapping the tab that is already selected also
     * reloads it from page 1.
     */
    private void switchTab(boolean finished) {
        if (finished) {
            tabType = "1";
            finishedLabel.setTextColor(getResources().getColor(R.color.g5b78e2));
            continueLabel.setTextColor(getResources().getColor(R.color.g676767));
            finishedIndicator.setBackgroundColor(getResources().getColor(R.color.g5b78e2));
            continueIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            tabType = "2";
            continueLabel.setTextColor(getResources().getColor(R.color.g5b78e2));
            finishedLabel.setTextColor(getResources().getColor(R.color.g676767));
            continueIndicator.setBackgroundColor(getResources().getColor(R.color.g5b78e2));
            finishedIndicator.setBackgroundColor(getResources().getColor(R.color.white));
        }
        // tabType was just assigned above, so this picks the tab that was chosen.
        if (tabType.equals("2")) {
            continueTabRecords.clear();
            continueTabPage = 1;
        } else {
            finishedTabRecords.clear();
            finishedTabPage = 1;
        }
        loadRecords();
    }

    /**
     * Example: the continue tab on page 1 gets 10 records, so the empty view is hidden, the
     * records are added and load-more stays on (10 == pageSize); on page 3 it gets 4 records,
     * which are appended and load-more is switched off.
     */
    private void displayRecords() {
        if (responseData == null) return;

        if (tabType.equals("2")) {
            if (continueTabPage == 1) {
                // An empty or null first page shows the empty view and leaves the stored list and
                // the adapter untouched.
                if (responseData.getRecordList() == null || responseData.getRecordList().size() == 0) {
                    setEmptyState(true);
                } else {
                    setEmptyState(false);
                    if (refreshing) {
                        refreshing = false;
                        continueTabRecords.clear();
                    }
                    continueTabRecords.addAll(responseData.getRecordList());
                    adapter.setData(continueTabRecords, tabType);
                }
            } else {
                // Later pages never show the empty view, even when the record list is null; the
                // rows already loaded stay visible.
                setEmptyState(false);
                if (refreshing) {
                    refreshing = false;
                    continueTabRecords.clear();
                }
                if (responseData.getRecordList() != null) {
                    continueTabRecords.addAll(responseData.getRecordList());
                }
                adapter.setData(continueTabRecords, tabType);
            }
        } else {
            if (finishedTabPage == 1) {
                if (responseData.getRecordList() == null || responseData.getRecordList().size() == 0) {
                    setEmptyState(true);
                } else {
                    setEmptyState(false);
                    if (refreshing) {
                        refreshing = false;
                        finishedTabRecords.clear();
                    }
                    finishedTabRecords.addAll(responseData.getRecordList());
                    adapter.setData(finishedTabRecords, tabType);
                }
            } else {
                setEmptyState(false);
                if (refreshing) {
                    refreshing = false;
                    finishedTabRecords.clear();
                }
                if (responseData.getRecordList() != null) {
                    finishedTabRecords.addAll(responseData.getRecordList());
                }
                adapter.setData(finishedTabRecords, tabType);
            }
        }

        // Only a full page suggests that more may exist; a short or null page disables
        // pull-to-load.
        listView.setPullLoadEnable(responseData.getRecordList() != null && responseData.getRecordList().size() == pageSize);
    }

    /**
     * The empty view and the list are never shown together.
     */
    private void setEmptyState(boolean empty) {
        if (empty) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void loadRecords() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("courseid", String.valueOf(course.getId()));
        params.put("state", tabType);
        // The page sent is that of the current tab, so the two tabs page independently.
        params.put("pageindex", tabType.equals("2") ? (continueTabPage + "") : (finishedTabPage + ""));
        // Must stay equal to pageSize, which displayRecords compares against.
        params.put("pagesize", "10");
        params.put("from", "androidapp");
        params.put("categoryId", categoryId);
        params.put("market", App.channel);

        // Every callback path, success or failure, hides this indicator again.
        showLoadingDefault(true);
        HttpUtils.request(context, logTag, App.baseUrl + "/study/getstudyOnMoudle",
                "【考点练习】获取答题记录_按模块", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLoading();
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            int errcode = jsonObj.optInt("errcode");
                            String errmsg = jsonObj.optString("errmsg");
                            if (errcode == 0) {
                                // The whole response object is mapped onto the bean; the UI update
                                // waits for handleOtherMessage.
                                responseData = new Gson().fromJson(jsonObj.toString(), QuestionBankStudyHistoryData.class);
                                // This message code is the one that handleOtherMessage checks.
                                handler.sendEmptyMessage(6710886);
                            } else {
                                // A non-zero errcode shows the server's errmsg and rolls back the
                                // page like a network failure does.
                                showErrorDialog(errmsg);
                                onRequestFailed();
                            }
                        } catch (JSONException e) {
                            // A malformed response is shown as the exception text and treated as a
                            // failed request.
                            hideLoading();
                            e.printStackTrace();
                            showErrorDialog(e.toString());
                            onRequestFailed();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        showErrorDialog(error.toString());
                        onRequestFailed();
                    }
                });
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        // Only this code is handled here; both pull animations stop before the new records are
        // shown.
        if (msg.what == 6710886) {
            listView.stopRefresh();
            listView.stopLoadMore();
            displayRecords();
        }
    }

    /**
     * Undoes the increment made by onLoadMore; for example, if loading page 3 fails, the page goes
     * back to 2 and the next pull asks for 3 again. The page never drops below 1 and is left alone
     * during a refresh.
     */
    private void onRequestFailed() {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (!refreshing) {
            if (tabType.equals("2")) {
                if (continueTabPage > 1) continueTabPage--;
            } else if (finishedTabPage > 1) {
                finishedTabPage--;
            }
        }
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // Asks for dark status bar text and falls back to a fixed status bar colour when that call
        // returns false.
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onRefresh() {
        if (tabType.equals("2")) {
            // Only the current tab's page is reset; the other tab keeps its position.
            continueTabPage = 1;
        } else {
            finishedTabPage = 1;
        }
        // Tells displayRecords to clear the tab's list before adding the fresh first page.
        refreshing = true;
        loadRecords();
    }

    @Override
    public void onLoadMore() {
        if (tabType.equals("2")) {
            // The page is raised before the request; onRequestFailed lowers it again if the load
            // fails.
            continueTabPage++;
        } else {
            finishedTabPage++;
        }
        loadRecords();
    }
}
