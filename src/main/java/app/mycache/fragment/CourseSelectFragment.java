/*
 * Lists a course's lessons in an expandable list and queues kejian file downloads for one item or
 * a whole group of items. The list shows either standard lessons or live-playback lessons. Each
 * tap or adapter callback records its target and checks the item's bought or free flag against the
 * host's finished list. requestKejianList then posts the ids to the server; a successful,
 * non-empty reply fills kejianUrls and sends message 11 to downloadHandler. The handler passes the
 * URLs to CourseCacheHelper for a single item or to LessonCacheHelper for a batch. Most shared
 * state lives on the host SelectCourseListActivity, and refreshTask polls it every five seconds to
 * update the downloaded flags, the badge, the size labels and the download-all button.
 */
package app.mycache.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import app.adapter2.CourseExpandableAdapter;
import app.adapter2.LiveCourseAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.SignAnAgreementActivity;
import com.wellera.activities.VIPCoursesActivity;
import com.wellera.bean.ClassListBaen;
import com.wellera.bean.LivePlayback;
import com.wellera.fragments.BaseFragment;
import com.wellera.offline.StorageUtils;
import com.wellera.offline.activity.SelectCourseListActivity;
import com.wellera.offline.util.CourseCacheHelper;
import com.wellera.offline.util.FileUtils;
import com.wellera.offline.util.LessonCacheHelper;
import com.wellera.utils.CourseNameUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for the group-expand event and for every download callback of both
 * adapters. This lets every route into a download go through requestKejianList and
 * downloadHandler.
 */
public class CourseSelectFragment extends BaseFragment implements ExpandableListView.OnGroupExpandListener, CourseExpandableAdapter.FstDownloadListener, CourseExpandableAdapter.ChildDownloadListener, CourseExpandableAdapter.SndDownloadListener, LiveCourseAdapter.LiveDownloadListener {

    private View rootView;
    /**
     * Set in onCreate by casting getActivity(), so the host must be a SelectCourseListActivity or
     * the cast throws ClassCastException. The fragment reads and writes the host's lists, counters
     * and views directly through this reference.
     */
    private SelectCourseListActivity activity;
    private ExpandableListView listView;
    private CourseExpandableAdapter courseAdapter;
    private LiveCourseAdapter liveAdapter;
    /**
     * Raw kejian value of the first entry in the latest reply, taken before URL decoding; only
     * downloadSingle reads it.
     */
    private String firstKejianUrl;
    /**
     * Refreshed by updateWifiState just before each download call and passed to the cache helpers.
     */
    private boolean onWifi;
    /**
     * URL-decoded kejian paths of the latest successful reply, in the order the server returned
     * them. The list is emptied and refilled on each reply and read by the three batch download
     * methods.
     */
    private ArrayList<String> kejianUrls = new ArrayList<String>();
    /**
     * Units that the next standard-lesson batch will cache. It holds the bought or free units of
     * the chosen group or chapter, minus those already finished, trimmed to fit the 100-item cap.
     * downloadClassBatch reads it in this order.
     */
    private ArrayList<ClassListBaen.FstBean.SndBean.TrdBean> pendingClassItems = new ArrayList<ClassListBaen.FstBean.SndBean.TrdBean>();
    /**
     * Pending leaves for a three-level live batch, filled by queueLiveChapter or queueLiveSection
     * and read by downloadLiveTwoLevel.
     */
    private ArrayList<LivePlayback.ListBean.OnelistBean.TwolistBean> pendingLiveTwoItems = new ArrayList<LivePlayback.ListBean.OnelistBean.TwolistBean>();
    /**
     * Pending items for a two-level live batch, filled by queueLiveChapterUnits and read by
     * downloadLiveOneLevel.
     */
    private ArrayList<LivePlayback.ListBean.OnelistBean> pendingLiveOneItems = new ArrayList<LivePlayback.ListBean.OnelistBean>();
    /**
     * True when every leaf of the current tree appears in the finished list. updateAllDownloaded
     * recomputes it on each refresh, and refreshTask uses it to enable or disable the download-all
     * button. It starts true.
     */
    private boolean allDownloaded = true;

    /**
     * 1标准课集合  2直播回放集合
     */
    private int listMode;
    /**
     * Id of the item named by the latest single tap. It is sent as channelnumber and later passed
     * to CourseCacheHelper, and each new tap overwrites it.
     */
    private String currentVideoId;
    /**
     * Pipe-joined ids of the last batch request, for example "a|b|c".
     */
    private String selectedIds;
    /**
     * Title built by CourseNameUtils from the group, chapter and item names. The chapter name is
     * null for the two-level live list.
     */
    private String currentTitle;
    /**
     * 是否为批量下载 （一次选择一整个群）
     */
    private boolean batchMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (SelectCourseListActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.selectcoursedw_jiangyi_layout, container, false);
        initViews(rootView);
        // Starts the refresh loop one second after the view exists. refreshTask then reposts
        // itself every five seconds until onDestroy clears the handler.
        downloadHandler.postDelayed(refreshTask, 1000);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the repeating refreshTask and any message 11 still queued, so a reply already
        // handled before this point starts no download.
        if (downloadHandler != null)
            downloadHandler.removeCallbacksAndMessages(null);
    }

    private void initViews(final View view) {
        listView = (ExpandableListView) view.findViewById(R.id.course_jiangyiclass_list_elvs);
        View nodownload = view.findViewById(R.id.nodownvideo);
        // ExpandableListView shows this view while the adapter is null or empty, so it is visible
        // until refreshAdapter binds a list with groups.
        listView.setEmptyView(nodownload);
        // Lets onGroupExpand collapse the other groups when one opens.
        listView.setOnGroupExpandListener(this);
    }

    /**
     * 绑定适配器
     */
    public void refreshAdapter() {
        // Live playback data wins: when livePlayback is non-null, classList is ignored.
        // liveListLevel 2 means each group holds items directly under onelist, and 3 adds a
        // chapter level holding twolist items.
        if (activity.livePlayback != null) {
            // 一级列表
            if (activity.liveListLevel == 2) {
                // The two-level list leaves listMode unchanged (0 on a fresh fragment). As a
                // result, onGroupExpand collapses nothing here, and downloadChild finds no tree to
                // read.
                liveAdapter = new LiveCourseAdapter(activity, activity.livePlayback);
                listView.setAdapter(liveAdapter);
                // In the two-level list, taps on items are handled here rather than through
                // downloadChild.
                listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        batchMode = false;
                        // childPosition indexes the tapped group's onelist directly, matching the
                        // two-level layout.
                        LivePlayback.ListBean.OnelistBean bean = activity.livePlayback.getList().get(groupPosition).getOnelist().get(childPosition);
                        currentVideoId = bean.getVid();
                        // The chapter part is null because this layout has no chapter level.
                        currentTitle = CourseNameUtils.joinNames(activity.livePlayback.getList().get(groupPosition).getOne(), null, bean.getTitle());
                        // Only items with isbuy "1" or isfree "1" can be downloaded; any other
                        // item gets the not-purchased toast.
                        if (TextUtils.equals(bean.getIsbuy(), "1") || TextUtils.equals(bean.getIsfree(), "1")) {
                            // When this vid is already cached, the server call is skipped and an
                            // already-cached toast is shown instead.
                            if (!CourseCacheHelper.isCoursewareCached(context, currentVideoId)) {
                                requestKejianList(currentVideoId);
                            } else {
                                ToastUtils.makeText(context, "您已缓存过该讲义", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            ToastUtils.makeText(activity, "当前讲义暂未购买，暂不支持下载~", Toast.LENGTH_SHORT).show();
                        }
                        // Returning true marks the click as consumed.
                        return true;
                    }
                });
                listView.setDividerHeight(0);
                listView.setGroupIndicator(null);
                // Routes the live adapter's LiveDownloadListener calls to this fragment.
                liveAdapter.setDownloadListener(this);
            }
            // 二级列表
            else if (activity.liveListLevel == 3) {
                // listMode 2 makes downloadChild and onGroupExpand read the three-level
                // livePlayback tree.
                listMode = 2;
                courseAdapter = new CourseExpandableAdapter(activity, activity.livePlayback, 2);
                listView.setAdapter(courseAdapter);
            }
        }
        // 标准课
        else if (activity.classList != null) {
            // listMode 1 makes downloadChild and onGroupExpand read classList.
            listMode = 1;
            courseAdapter = new CourseExpandableAdapter(activity, activity.classList, 1);
            listView.setAdapter(courseAdapter);
        }
        // courseAdapter is assigned only in the level-3 live branch and the standard branch. In
        // the two-level branch it keeps whatever value it already had.
        if (courseAdapter != null) {
            // setDownloadListener is overloaded for each listener type. Each cast selects one
            // overload, so the fragment is registered for all three callback kinds.
            courseAdapter.setDownloadListener((CourseExpandableAdapter.ChildDownloadListener) this);
            courseAdapter.setDownloadListener((CourseExpandableAdapter.FstDownloadListener) this);
            courseAdapter.setDownloadListener((CourseExpandableAdapter.SndDownloadListener) this);
        }
    }


    /**
     * 标准课/回放课单课下载
     *
     * @param groupPosition
     * @param chapterPosition
     * @param unitPosition
     */
    @Override
    public void downloadChild(int groupPosition, int chapterPosition, int unitPosition) {
        // Clearing batchMode makes the reply to this request take the single-download path in the
        // handler.
        batchMode = false;
        String isbuy = null;
        // Standard units report isfree as an int and live items report it as a string, which is
        // why there are two variables.
        int isfree = 0;
        String isfreeLive = null;
        // Positions index group, chapter and unit in the tree that listMode names. With listMode
        // 0, nothing is read, the flags stay null and 0, and the not-purchased toast is shown.
        if (listMode == 1) {
            currentVideoId = activity.classList.getFst().get(groupPosition).getSnd().get(chapterPosition).getTrd().get(unitPosition).getId();
            currentTitle = CourseNameUtils.joinNames(activity.classList.getFst().get(groupPosition).getName(), activity.classList.getFst().get(groupPosition).getSnd().get(chapterPosition).getName(), activity.classList.getFst().get(groupPosition).getSnd().get(chapterPosition).getTrd().get(unitPosition).getName());
            isbuy = activity.classList.getFst().get(groupPosition).getSnd().get(chapterPosition).getTrd().get(unitPosition).getIsbuy();
            isfree = activity.classList.getFst().get(groupPosition).getSnd().get(chapterPosition).getTrd().get(unitPosition).getIsfree();
        } else if (listMode == 2) {
            currentVideoId = activity.livePlayback.getList().get(groupPosition).getOnelist().get(chapterPosition).getTwolist().get(unitPosition).getVid();
            currentTitle = CourseNameUtils.joinNames(activity.livePlayback.getList().get(groupPosition).getOne(), activity.livePlayback.getList().get(groupPosition).getOnelist().get(chapterPosition).getTwo(), activity.livePlayback.getList().get(groupPosition).getOnelist().get(chapterPosition).getTwolist().get(unitPosition).getTitle());
            isbuy = activity.livePlayback.getList().get(groupPosition).getOnelist().get(chapterPosition).getTwolist().get(unitPosition).getIsbuy();
            isfreeLive = activity.livePlayback.getList().get(groupPosition).getOnelist().get(chapterPosition).getTwolist().get(unitPosition).getIsfree();
        }
        // The check passes when the item is bought, or is free in either format.
        if (TextUtils.equals(isbuy, "1") || isfree == 1 || TextUtils.equals(isfreeLive, "1")) {
            if (!CourseCacheHelper.isCoursewareCached(context, currentVideoId)) {
                requestKejianList(currentVideoId);
            } else {
                ToastUtils.makeText(context, "您已缓存过该课件", Toast.LENGTH_LONG).show();
            }
        } else {
            ToastUtils.makeText(activity, "当前课件暂未购买，暂不支持下载~", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 课件列表接口
     */
    public void requestKejianList(String channelNumber) {
        // batchMode is copied now because a later tap can change it before this reply arrives. The
        // copy travels in message 11's arg1.
        final boolean requestBatch = batchMode;
        Map<String, String> params = new HashMap<>();
        // The account's uid and session id go with every request. channelnumber is a single id for
        // single downloads or a pipe-joined id list for batches.
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("channelnumber", channelNumber);
        params.put("courseid", activity.course.getId());
        params.put("type", activity.type);
        HttpUtils.post(context, pageName, App.baseUrl + "/knowPoint/getKejianList",
                "【章节课】批量获取讲义地址", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseKejianResponse(response);
                    }

                    public void parseKejianResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // optInt returns 0 when errcode is missing, so a reply without that
                            // key is treated as success.
                            int errcode = jsonObject.optInt("errcode");
                            String errmsg = jsonObject.optString("errmsg");
                            if (errcode == 0) {
                                // With errcode 0 but a missing or empty list, nothing is saved, no
                                // message is sent and no feedback is shown.
                                if (jsonObject.has("list")) {
                                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                                    if ((jsonArray != null && jsonArray.length() > 0)) {
                                        // The URLs are stored before message 11 is sent because
                                        // the handler's download methods read kejianUrls and
                                        // firstKejianUrl.
                                        saveKejianNames(jsonArray);
                                        // Sent only when errcode is 0 and the list is not empty.
                                        // The handler then starts either the batch or the single
                                        // download, as chosen when the request was sent.
                                        downloadHandler.obtainMessage(11, requestBatch ? 1 : 0, 0).sendToTarget();
                                    }
                                }
                            } else {
                                // Code 10004 opens a two-button dialog. The first button opens
                                // VIPCoursesActivity; the second only dismisses the loading
                                // indicator.
                                if (errcode == 10004) {
                                    activity.showTwoButtonDialogCancelable("购买课程", "同学您的免费学习时间已用完，购买课程可继续答题", "购买课程", new ConfirmDialog.ButtonClickListener() {
                                        @Override
                                        public void onButtonClick(int id, View v) {
                                            startActivity(new Intent(context, VIPCoursesActivity.class));//课程列表
                                        }
                                    }, "放弃", new ConfirmDialog.ButtonClickListener() {
                                        @Override
                                        public void onButtonClick(int id, View v) {
                                            dismissLoading();
                                        }
                                    }, true);
                                } else if (errcode == 10003) {
                                    getResources();
                                    // Code 10003 opens a dialog asking the user to sign an
                                    // agreement. Its first button opens SignAnAgreementActivity
                                    // with this course's id and "from" set to false.
                                    activity.showTwoButtonDialogCancelable(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new ConfirmDialog.ButtonClickListener() {
                                        @Override
                                        public void onButtonClick(int id, View v) {
                                            context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                                                    .putExtra("courseId", activity.course.getId()).putExtra("from", false));
                                        }
                                    }, "返 回", new ConfirmDialog.ButtonClickListener() {
                                        @Override
                                        public void onButtonClick(int id, View v) {
                                            dismissLoading();
                                        }
                                    }, true);

                                } else {
                                    // Any other non-zero code shows the server's errmsg in a
                                    // message dialog.
                                    showMessageDialog(errmsg);
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that fails to parse is handled like a network failure:
                            // loading is dismissed and the network-error toast is shown.
                            e.printStackTrace();
                            dismissLoading();
                            showToast(R.string.network_error);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport errors also end with the network-error toast, and no download
                        // starts.
                        dismissLoading();
                        showToast(R.string.network_error);
                    }
                });
    }

    //保存URL地址
    private void saveKejianNames(JSONArray jsonArray) {
        // Clears the previous reply's paths so that positions in kejianUrls refer to this reply
        // only.
        if (kejianUrls != null && kejianUrls.size() > 0) {
            kejianUrls.clear();
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            // optString returns an empty string when the key is missing. That entry is still
            // added, so positions stay aligned with the reply's list.
            String path = item.optString("kejian");
            try {
                // path is reassigned only when decoding succeeds, so a decoding failure leaves the
                // raw value in place.
                path = URLDecoder.decode(path, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            kejianUrls.add(path);
            // Reassigned on each pass to the same first entry, read before decoding.
            firstKejianUrl = jsonArray.optJSONObject(0).optString("kejian");
        }
    }

    private void updateWifiState() {
        ConnectivityManager connect = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // onWifi is true only when the active network's type is TYPE_WIFI; mobile data or any
        // other type gives false.
        if (connect.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
            onWifi = true;
        } else {
            onWifi = false;
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Collapses every other group so that at most one stays open. listMode 1 counts groups
        // from classList, and listMode 2 with level 3 counts them from livePlayback. Every other
        // case, including the two-level live list, leaves the groups as they are.
        if (listMode == 1) {
            for (int i = 0; i < activity.classList.getFst().size(); i++) {
                if (i != groupPosition) {
                    listView.collapseGroup(i);
                }
            }
        } else {
            if (listMode == 2 && activity.liveListLevel == 3) {
                for (int i = 0; i < activity.livePlayback.getList().size(); i++) {
                    if (i != groupPosition) {
                        listView.collapseGroup(i);
                    }
                }
            }
        }
    }


    /**
     * 更改适配器之下载状态
     */
    private void updateDownloadedFlags() {
        // courseType 0 reads livePlayback and any other value reads classList. This differs from
        // refreshAdapter, which chooses by whichever list is non-null.
        if (activity.courseType == 0) {
            if (activity.livePlayback != null) {
                if (activity.liveListLevel == 2) {
                    for (int i = 0; i < activity.livePlayback.getList().size(); i++) {
                        LivePlayback.ListBean bean = activity.livePlayback.getList().get(i);
                        for (int j = 0; j < bean.getOnelist().size(); j++) {
                            LivePlayback.ListBean.OnelistBean couse = bean.getOnelist().get(j);
                            // An item counts as downloaded when its vid equals the urlid of some
                            // finished entry. The flag turns false only when the scan reaches the
                            // last entry without a match. For example, with finished ids [a,b],
                            // vid b breaks at k=1 and stays true, while vid c reaches k=1
                            // unmatched and becomes false.
                            boolean isdownall = true;
                            for (int k = 0; k < activity.finishedList.size(); k++) {
                                if (TextUtils.equals(activity.finishedList.get(k).getUrlid(), couse.getVid())) {
                                    break;
                                } else {
                                    if (k == activity.finishedList.size() - 1) {
                                        isdownall = false;
                                    }
                                }
                            }
                            // An empty finished list never enters the scan above, so this check
                            // covers that case and marks the item as not downloaded.
                            if (activity.finishedList == null || activity.finishedList.size() < 1) {
                                isdownall = false;
                            }
                            bean.setIsdownall(isdownall);
                        }
                    }
                }
                // 二级列表
                else if (activity.liveListLevel == 3) {
                    for (int i = 0; i < activity.livePlayback.getList().size(); i++) {
                        LivePlayback.ListBean fst = activity.livePlayback.getList().get(i);
                        // A group is downloaded only if every chapter is, and a chapter only if
                        // every item is. Once one item misses, chapterDownloaded stays false for
                        // the rest of that chapter. A chapter with no items keeps true.
                        boolean groupDownloaded = true;
                        for (int j = 0; j < fst.getOnelist().size(); j++) {
                            LivePlayback.ListBean.OnelistBean snd = fst.getOnelist().get(j);
                            boolean chapterDownloaded = true;
                            for (int k = 0; k < snd.getTwolist().size(); k++) {
                                LivePlayback.ListBean.OnelistBean.TwolistBean trd = snd.getTwolist().get(k);
                                for (int m = 0; m < activity.finishedList.size(); m++) {
                                    if (TextUtils.equals(activity.finishedList.get(m).getUrlid(), trd.getVid())) {
                                        break;
                                    } else {
                                        if (m == activity.finishedList.size() - 1) {
                                            chapterDownloaded = false;
                                        }
                                    }
                                }

                                if (activity.finishedList == null || activity.finishedList.size() < 1) {
                                    chapterDownloaded = false;
                                }
                            }
                            // The rolled-up flags are stored on the beans the adapters were built
                            // from, and refreshTask redraws the adapters right after this runs.
                            snd.setIsdownall(chapterDownloaded);
                            if (!chapterDownloaded) {
                                groupDownloaded = false;
                            }
                        }
                        fst.setIsdownall(groupDownloaded);
                    }
                }
            }
        }
        // 标准课
        else {
            if (activity.classList != null) {
                for (int i = 0; i < activity.classList.getFst().size(); i++) {
                    ClassListBaen.FstBean fst = activity.classList.getFst().get(i);
                    // Follows the same rollup as the three-level live branch, matching TrdBean ids
                    // against urlid instead of vids. A group with no chapters is marked
                    // downloaded.
                    boolean groupDownloaded = true;
                    for (int j = 0; j < fst.getSnd().size(); j++) {
                        ClassListBaen.FstBean.SndBean snd = fst.getSnd().get(j);
                        boolean chapterDownloaded = true;
                        for (int k = 0; k < snd.getTrd().size(); k++) {
                            ClassListBaen.FstBean.SndBean.TrdBean trd = snd.getTrd().get(k);
                            for (int m = 0; m < activity.finishedList.size(); m++) {
                                if (TextUtils.equals(activity.finishedList.get(m).getUrlid(), trd.getId())) {
                                    break;
                                } else {
                                    if (m == activity.finishedList.size() - 1) {
                                        chapterDownloaded = false;
                                    }
                                }
                            }

                            if (activity.finishedList == null || activity.finishedList.size() < 1) {
                                chapterDownloaded = false;
                            }
                        }
                        snd.setIsdownall(chapterDownloaded);
                        if (!chapterDownloaded) {
                            groupDownloaded = false;
                        }
                    }
                    fst.setIsdownall(groupDownloaded);
                }
            }
        }
    }

    /**
     * 更改标题对应下载状态
     */
    private void updateAllDownloaded() {
        // Flattens the current tree into its leaf items and counts how many (leaf, finished entry)
        // pairs share an id. allDownloaded is set only when that count equals the leaf count. If
        // the list this branch needs is null, allDownloaded keeps its previous value.
        if (activity.courseType == 0) {
            if (activity.livePlayback != null) {
                if (activity.liveListLevel == 2) {
                    // In the two-level list, the leaves are the onelist items themselves.
                    ArrayList<LivePlayback.ListBean.OnelistBean> trds = new ArrayList<>();
                    for (int i = 0; i < activity.livePlayback.getList().size(); i++) {
                        LivePlayback.ListBean fst = activity.livePlayback.getList().get(i);
                        for (int j = 0; j < fst.getOnelist().size(); j++) {
                            trds.add(fst.getOnelist().get(j));

                        }
                    }
                    int nums = 0;
                    for (int j = 0; j < trds.size(); j++) {
                        for (int k = 0; k < activity.finishedList.size(); k++) {
                            if (TextUtils.equals(activity.finishedList.get(k).getUrlid(), trds.get(j).getVid())) {
                                nums += 1;
                            }
                        }
                    }
                    // For example, with 3 leaves and finished entries matching 2 of them, nums is
                    // 2 and allDownloaded becomes false. An empty tree gives 0 == 0, which sets it
                    // to true.
                    if (nums == trds.size()) {
                        allDownloaded = true;
                    } else {
                        allDownloaded = false;
                    }
                }
                // 二级列表
                else if (activity.liveListLevel == 3) {
                    // In the three-level list, the leaves are the twolist items under every
                    // chapter.
                    ArrayList<LivePlayback.ListBean.OnelistBean.TwolistBean> trds = new ArrayList<>();
                    for (int i = 0; i < activity.livePlayback.getList().size(); i++) {
                        LivePlayback.ListBean fst = activity.livePlayback.getList().get(i);
                        for (int j = 0; j < fst.getOnelist().size(); j++) {
                            LivePlayback.ListBean.OnelistBean snd = fst.getOnelist().get(j);
                            for (int k = 0; k < snd.getTwolist().size(); k++) {
                                trds.add(snd.getTwolist().get(k));
                            }
                        }
                    }
                    int nums = 0;
                    for (int k = 0; k < trds.size(); k++) {
                        for (int m = 0; m < activity.finishedList.size(); m++) {
                            if (TextUtils.equals(activity.finishedList.get(m).getUrlid(), trds.get(k).getVid())) {
                                nums += 1;
                            }
                        }
                    }
                    if (nums == trds.size()) {
                        allDownloaded = true;
                    } else {
                        allDownloaded = false;
                    }
                }
            }
        } else {
            // Standard lessons are flattened down to their units and matched by id.
            if (activity.classList != null) {
                ArrayList<ClassListBaen.FstBean.SndBean.TrdBean> trds = new ArrayList<>();
                for (int i = 0; i < activity.classList.getFst().size(); i++) {
                    ClassListBaen.FstBean fst = activity.classList.getFst().get(i);
                    for (int j = 0; j < fst.getSnd().size(); j++) {
                        ClassListBaen.FstBean.SndBean snd = fst.getSnd().get(j);
                        for (int k = 0; k < snd.getTrd().size(); k++) {
                            trds.add(snd.getTrd().get(k));
                        }
                    }
                }
                int nums = 0;
                for (int k = 0; k < trds.size(); k++) {
                    for (int m = 0; m < activity.finishedList.size(); m++) {
                        if (TextUtils.equals(activity.finishedList.get(m).getUrlid(), trds.get(k).getId())) {
                            nums += 1;

                        }
                    }
                }
                if (nums == trds.size()) {
                    allDownloaded = true;
                } else {
                    allDownloaded = false;
                }
            }
        }
    }

    /**
     * 下载 单课
     */
    private void downloadSingle() {
        //更新当前wifi状态
        updateWifiState();
        // Caches one item using the first URL of the latest reply together with the title and id
        // from the last tap. The course title, type and category come from the host activity.
        CourseCacheHelper.cacheCoursewareWithTitle(activity, onWifi,
                firstKejianUrl, currentTitle, currentVideoId, activity.course.getTitle(), activity.type, activity.category, true, "modelStateValue");
    }

    /**
     * 下载刷新 5秒
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Both DAO lists are reloaded on every run, even when another tab is shown, so the
            // queue methods always compare against fresh finished data.
            activity.finishedList = activity.downloadDao.getFinishedPdfs();
            activity.unfinishedList = activity.downloadDao.getDownloadingPdfs();
            // The counters, labels, flags and button change only while tab 2 is selected.
            if (activity.currentTab == 2) {
                // The badge total adds video tasks, in-progress entries and file tasks.
                activity.totalCount = activity.videoTaskList.size() + activity.unfinishedList.size() + activity.fileTaskList.size();
                // Zeroed right before the host's calculateDownloadedSize runs.
                activity.downloadedSize = 0;
                activity.calculateDownloadedSize();
                // The flags are updated before notifyDataSetChanged below, so the redraw shows the
                // new state.
                updateDownloadedFlags();
                updateAllDownloaded();
                if (activity.totalCount > 0) {
                    activity.countBadge.reset();
                    try {
                        // setCount is wrapped so that an exception there still lets this run reach
                        // the repost at its end.
                        activity.countBadge.setCount(activity.totalCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    activity.countBadge.reset();
                }
                activity.downloadedSizeText.setText("已下载" + FileUtils.formatFileSize(activity.downloadedSize));
                activity.freeSpaceText.setText("剩余" + StorageUtils.formatSize(StorageUtils.getSurplusSize(), false));
                if (courseAdapter != null) {
                    courseAdapter.notifyDataSetChanged();
                }
                if (liveAdapter != null) {
                    liveAdapter.notifyDataSetChanged();
                }
                // When every item is already finished, the download-all button is disabled and
                // greyed out; otherwise it is enabled with the theme colours.
                if (allDownloaded) {
                    activity.downloadAllButton.setEnabled(false);
                    activity.downloadAllButton.setTextColor(activity.getResources().getColor(R.color.gb3b3b3));
                    activity.downloadAllButton.setBackgroundResource(R.drawable.shape_undown_all);
                } else {
                    activity.downloadAllButton.setEnabled(true);
                    activity.downloadAllButton.setTextColor(activity.getResources().getColor(R.color.theme_bar_title));
                    activity.downloadAllButton.setBackgroundResource(R.drawable.delete_files_all_shape);
                }
            }
            // The repost sits outside the tab check, so the loop keeps running while other tabs
            // are shown.
            downloadHandler.postDelayed(this, 5000);//延迟5秒,再次执行task本身,实现了"每5秒执行一次"的定时器  
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the fragment.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 11 is acted on; any other message goes straight to the default handling.
            if (msg.what == 11) {
                // arg1 carries batchMode as it was when the request was sent, so each response
                // takes the path of the tap that made its request.
                if (msg.arg1 == 1) {
                    startDownload();
                } else {
                    downloadSingle();
                }
            }
            super.handleMessage(msg);
        }
    };

    private void startDownload() {
        // courseType 1 sends pendingClassItems. Otherwise liveListLevel chooses the live pending
        // list, and a level other than 2 or 3 starts nothing.
        if (activity.courseType == 1) {
            //标准课
            downloadClassBatch();
        } else {
            //回放课
            if (activity.liveListLevel == 2) {
                // 一级
                downloadLiveOneLevel();
            } else if (activity.liveListLevel == 3) {
                //二级
                downloadLiveTwoLevel();
            }
        }
    }

    /**
     * 标准课 批量单元下载
     */
    @Override
    public void queueClassChapter(ClassListBaen.FstBean group) {
        // Marks the coming reply as a batch, so the handler calls startDownload instead of
        // downloadSingle.
        batchMode = true;
        if (pendingClassItems.size() > 0) {
            pendingClassItems.clear();
        }
        // Gathers every bought or free unit across all chapters of this group.
        ArrayList<ClassListBaen.FstBean.SndBean.TrdBean> checkList = new ArrayList<>();
        for (int i = 0; i < group.getSnd().size(); i++) {
            ClassListBaen.FstBean.SndBean snd = group.getSnd().get(i);

            for (int j = 0; j < snd.getTrd().size(); j++) {
                ClassListBaen.FstBean.SndBean.TrdBean trd = snd.getTrd().get(j);
                if (TextUtils.equals(trd.getIsbuy(), "1") || trd.getIsfree() == 1) {
                    checkList.add(trd);
                }
            }
        }
        pendingClassItems.addAll(checkList);
        // Drops units whose id is already finished. After each removal q is set to -1, so the loop
        // restarts at index 0. For example, with pending [a,b,c] and b finished, b is removed at
        // q=1 and [a,c] is rescanned from the start.
        for (int q = 0; q < pendingClassItems.size(); q++) {
            ClassListBaen.FstBean.SndBean.TrdBean trd = pendingClassItems.get(q);
            for (int m = 0; m < activity.finishedList.size(); m++) {
                String id = activity.finishedList.get(m).getUrlid();
                if (TextUtils.equals(trd.getId(), id)) {
                    pendingClassItems.remove(q);
                    q = -1;
                    break;
                }
            }
        }
        // Removes items from the end until the pending count fits within 100 minus the finished
        // count. With 95 finished and 8 pending, the last 3 go and 5 remain. With 100 or more
        // finished, the limit is 0 or below, so every item is removed.
        if (pendingClassItems.size() > 100 - activity.finishedList.size()) {
            for (int j = pendingClassItems.size() - 1; j >= 0; ) {
                if (pendingClassItems.size() > 100 - activity.finishedList.size()) {
                    pendingClassItems.remove(j);
                    j = pendingClassItems.size() - 1;
                } else {
                    break;
                }
            }
        }
        // When the cap emptied the list, the user gets the 100-item limit toast and no request is
        // sent.
        if (pendingClassItems.size() < 1 && activity.finishedList.size() >= 100) {
            ToastUtils.makeText(context, "您最多只能缓存100个课件,\n如果还需要下载课件，\n请先到离线缓存管理界面删除已经看过的课件！", Toast.LENGTH_LONG).show();
            return;
        }

        // When nothing is left because every unit is finished or none is bought or free, the
        // method returns without a request or message.
        if (pendingClassItems.size() < 1) {
            return;
        } else {
            // Joins the ids with "|" placed only before the second and later ids, so ids a, b and
            // c give "a|b|c".
            StringBuffer stringBuffer = new StringBuffer();
            boolean hasPrevious = false;
            for (int j = 0; j < pendingClassItems.size(); j++) {
                if (hasPrevious && pendingClassItems.size() > 0 && !pendingClassItems.toString().endsWith("|")) {
                    stringBuffer.append("|");
                }
                stringBuffer.append(pendingClassItems.get(j).getId());
                hasPrevious = true;
            }
            selectedIds = stringBuffer.toString();

            // The reply later reaches downloadClassBatch, which reads pendingClassItems in this
            // same order.
            requestKejianList(selectedIds);
        }
    }

    /**
     * 直播回放 批量课下载
     *
     * @param group
     */
    @Override
    public void queueLiveChapter(LivePlayback.ListBean group) {
        // Follows the same steps as queueClassChapter over all chapters of one live group. It
        // matches by vid and fills pendingLiveTwoItems for downloadLiveTwoLevel.
        batchMode = true;
        if (pendingLiveTwoItems.size() > 0) {
            pendingLiveTwoItems.clear();
        }
        ArrayList<LivePlayback.ListBean.OnelistBean.TwolistBean> checkList = new ArrayList<>();
        for (int i = 0; i < group.getOnelist().size(); i++) {
            LivePlayback.ListBean.OnelistBean snd = group.getOnelist().get(i);

            for (int j = 0; j < snd.getTwolist().size(); j++) {
                LivePlayback.ListBean.OnelistBean.TwolistBean trd = snd.getTwolist().get(j);
                // Live items carry isfree as a string, so a free item has "1".
                if (TextUtils.equals(trd.getIsbuy(), "1") || TextUtils.equals(trd.getIsfree(), "1")) {
                    checkList.add(trd);
                }
            }
        }
        pendingLiveTwoItems.addAll(checkList);
        // Uses the same restart-from-zero removal of finished vids as the standard batch.
        for (int q = 0; q < pendingLiveTwoItems.size(); q++) {
            LivePlayback.ListBean.OnelistBean.TwolistBean trd = pendingLiveTwoItems.get(q);
            for (int m = 0; m < activity.finishedList.size(); m++) {
                String id = activity.finishedList.get(m).getUrlid();
                if (TextUtils.equals(trd.getVid(), id)) {
                    pendingLiveTwoItems.remove(q);
                    q = -1;
                    break;
                }
            }
        }
        // Applies the same 100-item cap, trimming from the end of the list.
        if (pendingLiveTwoItems.size() > 100 - activity.finishedList.size()) {
            for (int j = pendingLiveTwoItems.size() - 1; j >= 0; ) {
                if (pendingLiveTwoItems.size() > 100 - activity.finishedList.size()) {
                    pendingLiveTwoItems.remove(j);
                    j = pendingLiveTwoItems.size() - 1;
                } else {
                    break;
                }
            }
        }
        if (pendingLiveTwoItems.size() < 1 && activity.finishedList.size() >= 100) {
            ToastUtils.makeText(context, "您最多只能缓存100个课件,\n如果还需要下载课件，\n请先到离线缓存管理界面删除已经看过的课件！", Toast.LENGTH_LONG).show();
            return;
        }

        if (pendingLiveTwoItems.size() < 1) {
            return;
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            boolean hasPrevious = false;
            for (int j = 0; j < pendingLiveTwoItems.size(); j++) {
                if (hasPrevious && pendingLiveTwoItems.size() > 0 && !pendingLiveTwoItems.toString().endsWith("|")) {
                    stringBuffer.append("|");
                }
                stringBuffer.append(pendingLiveTwoItems.get(j).getVid());
                hasPrevious = true;
            }
            selectedIds = stringBuffer.toString();
            requestKejianList(selectedIds);
        }
    }

    /**
     * 标准课 单章批量
     */
    @Override
    public void queueClassSection(ClassListBaen.FstBean.SndBean child) {
        // Works like queueClassChapter but is limited to the units of a single chapter, sharing
        // pendingClassItems.
        batchMode = true;
        if (pendingClassItems.size() > 0) {
            pendingClassItems.clear();
        }
        ArrayList<ClassListBaen.FstBean.SndBean.TrdBean> checkList = new ArrayList<>();
        // Only this chapter's units are scanned; there is no chapter loop.
        for (int i = 0; i < child.getTrd().size(); i++) {
            ClassListBaen.FstBean.SndBean.TrdBean trd = child.getTrd().get(i);
            if (TextUtils.equals(trd.getIsbuy(), "1") || trd.getIsfree() == 1) {
                checkList.add(trd);
            }
        }
        pendingClassItems.addAll(checkList);
        for (int q = 0; q < pendingClassItems.size(); q++) {
            ClassListBaen.FstBean.SndBean.TrdBean trd = pendingClassItems.get(q);
            for (int m = 0; m < activity.finishedList.size(); m++) {
                String id = activity.finishedList.get(m).getUrlid();
                if (TextUtils.equals(trd.getId(), id)) {
                    pendingClassItems.remove(q);
                    q = -1;
                    break;
                }
            }
        }

        if (pendingClassItems.size() > 100 - activity.finishedList.size()) {
            for (int j = pendingClassItems.size() - 1; j >= 0; ) {
                if (pendingClassItems.size() > 100 - activity.finishedList.size()) {
                    pendingClassItems.remove(j);
                    j = pendingClassItems.size() - 1;
                } else {
                    break;
                }
            }

        }
        if (pendingClassItems.size() < 1 && activity.finishedList.size() >= 100) {
            ToastUtils.makeText(context, "您最多只能缓存100个课件,\n如果还需要下载课件，\n请先到离线缓存管理界面删除已经看过的课件！", Toast.LENGTH_LONG).show();
            return;
        }

        if (pendingClassItems.size() < 1) {
            return;
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            boolean hasPrevious = false;
            for (int j = 0; j < pendingClassItems.size(); j++) {
                if (hasPrevious && pendingClassItems.size() > 0 && !pendingClassItems.toString().endsWith("|")) {
                    stringBuffer.append("|");
                }
                stringBuffer.append(pendingClassItems.get(j).getId());
                hasPrevious = true;
            }
            selectedIds = stringBuffer.toString();
            requestKejianList(selectedIds);
        }
    }

    /**
     * 直播回放 批量单章下载
     *
     * @param child
     */
    @Override
    public void queueLiveSection(LivePlayback.ListBean.OnelistBean child) {
        // Works on the items of one live chapter and refills pendingLiveTwoItems, so the reply
        // goes to downloadLiveTwoLevel.
        batchMode = true;
        if (pendingLiveTwoItems.size() > 0) {
            pendingLiveTwoItems.clear();
        }
        ArrayList<LivePlayback.ListBean.OnelistBean.TwolistBean> checkList = new ArrayList<>();
        // Checks bought or free with string flags, as in queueLiveChapter.
        for (int i = 0; i < child.getTwolist().size(); i++) {
            LivePlayback.ListBean.OnelistBean.TwolistBean trd = child.getTwolist().get(i);
            if (TextUtils.equals(trd.getIsbuy(), "1") || TextUtils.equals(trd.getIsfree(), "1")) {
                checkList.add(trd);
            }
        }
        pendingLiveTwoItems.addAll(checkList);
        for (int q = 0; q < pendingLiveTwoItems.size(); q++) {
            LivePlayback.ListBean.OnelistBean.TwolistBean trd = pendingLiveTwoItems.get(q);
            for (int m = 0; m < activity.finishedList.size(); m++) {
                String id = activity.finishedList.get(m).getUrlid();
                if (TextUtils.equals(trd.getVid(), id)) {
                    pendingLiveTwoItems.remove(q);
                    q = -1;
                    break;
                }
            }
        }
        if (pendingLiveTwoItems.size() > 100 - activity.finishedList.size()) {
            for (int j = pendingLiveTwoItems.size() - 1; j >= 0; ) {
                if (pendingLiveTwoItems.size() > 100 - activity.finishedList.size()) {
                    pendingLiveTwoItems.remove(j);
                    j = pendingLiveTwoItems.size() - 1;
                } else {
                    break;
                }
            }
        }
        if (pendingLiveTwoItems.size() < 1 && activity.finishedList.size() >= 100) {
            ToastUtils.makeText(context, "您最多只能缓存100个课件,\n如果还需要下载课件，\n请先到离线缓存管理界面删除已经看过的课件！", Toast.LENGTH_LONG).show();
            return;
        }
        if (pendingLiveTwoItems.size() < 1) {
            return;
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            boolean hasPrevious = false;
            for (int j = 0; j < pendingLiveTwoItems.size(); j++) {
                if (hasPrevious && pendingLiveTwoItems.size() > 0 && !pendingLiveTwoItems.toString().endsWith("|")) {
                    stringBuffer.append("|");
                }
                stringBuffer.append(pendingLiveTwoItems.get(j).getVid());
                hasPrevious = true;
            }
            selectedIds = stringBuffer.toString();
            requestKejianList(selectedIds);
        }
    }

    /**
     * 回放课 一级列表 批量下载
     *
     * @param child
     */
    @Override
    public void queueLiveChapterUnits(LivePlayback.ListBean child) {
        // For the two-level live list, the onelist items of one group are the leaves. They go into
        // pendingLiveOneItems for downloadLiveOneLevel.
        batchMode = true;
        if (pendingLiveOneItems.size() > 0) {
            pendingLiveOneItems.clear();
        }
        ArrayList<LivePlayback.ListBean.OnelistBean> checkList = new ArrayList<>();
        // Each onelist item here holds its own vid and flags, so it is checked directly.
        for (int i = 0; i < child.getOnelist().size(); i++) {
            LivePlayback.ListBean.OnelistBean trd = child.getOnelist().get(i);
            if (TextUtils.equals(trd.getIsbuy(), "1") || TextUtils.equals(trd.getIsfree(), "1")) {
                checkList.add(trd);
            }
        }
        pendingLiveOneItems.addAll(checkList);
        for (int q = 0; q < pendingLiveOneItems.size(); q++) {
            LivePlayback.ListBean.OnelistBean trd = pendingLiveOneItems.get(q);
            for (int m = 0; m < activity.finishedList.size(); m++) {
                String id = activity.finishedList.get(m).getUrlid();
                if (TextUtils.equals(trd.getVid(), id)) {
                    pendingLiveOneItems.remove(q);
                    q = -1;
                    break;
                }
            }
        }
        // Applies the same cap: with 97 finished and 5 pending, the last 2 are removed.
        if (pendingLiveOneItems.size() > 100 - activity.finishedList.size()) {
            for (int j = pendingLiveOneItems.size() - 1; j >= 0; ) {
                if (pendingLiveOneItems.size() > 100 - activity.finishedList.size()) {
                    pendingLiveOneItems.remove(j);
                    j = pendingLiveOneItems.size() - 1;
                } else {
                    break;
                }
            }
        }
        if (pendingLiveOneItems.size() < 1 && activity.finishedList.size() >= 100) {
            ToastUtils.makeText(context, "您最多只能缓存100个课件,\n如果还需要下载课件，\n请先到离线缓存管理界面删除已经看过的课件！", Toast.LENGTH_LONG).show();
            return;
        }
        if (pendingLiveOneItems.size() < 1) {
            return;
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            boolean hasPrevious = false;
            for (int j = 0; j < pendingLiveOneItems.size(); j++) {
                if (hasPrevious && pendingLiveOneItems.size() > 0 && !pendingLiveOneItems.toString().endsWith("|")) {
                    stringBuffer.append("|");
                }
                stringBuffer.append(pendingLiveOneItems.get(j).getVid());
                hasPrevious = true;
            }
            selectedIds = stringBuffer.toString();
            requestKejianList(selectedIds);
        }
    }

    //批量课下载
    private void downloadClassBatch() {
        //更新当前wifi状态
        updateWifiState();
        // Titles and ids are built in pending order and passed with kejianUrls from the reply.
        // Titles here are unit names alone, unlike the joined title used for single downloads.
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        for (int j = 0; j < pendingClassItems.size(); j++) {
            titles.add(pendingClassItems.get(j).getName());
            ids.add(pendingClassItems.get(j).getId());
        }
        // The trailing arguments match those of the two live batch calls below.
        LessonCacheHelper.cacheLessonsWithTitle(activity, onWifi, kejianUrls, titles, ids,
                activity.course.getTitle(), activity.type, activity.category, true);
    }

    //批量课下载
    private void downloadLiveTwoLevel() {
        //更新当前wifi状态
        updateWifiState();
        // Uses each item's title and vid from pendingLiveTwoItems.
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        for (int j = 0; j < pendingLiveTwoItems.size(); j++) {
            titles.add(pendingLiveTwoItems.get(j).getTitle());
            ids.add(pendingLiveTwoItems.get(j).getVid());
        }
        LessonCacheHelper.cacheLessonsWithTitle(activity, onWifi, kejianUrls, titles, ids,
                activity.course.getTitle(), activity.type, activity.category, true);
    }

    //批量课下载
    private void downloadLiveOneLevel() {
        //更新当前wifi状态
        updateWifiState();
        // Uses each item's title and vid from pendingLiveOneItems.
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        for (int j = 0; j < pendingLiveOneItems.size(); j++) {
            titles.add(pendingLiveOneItems.get(j).getTitle());
            ids.add(pendingLiveOneItems.get(j).getVid());
        }
        LessonCacheHelper.cacheLessonsWithTitle(activity, onWifi, kejianUrls, titles, ids,
                activity.course.getTitle(), activity.type, activity.category, true);
    }
}
