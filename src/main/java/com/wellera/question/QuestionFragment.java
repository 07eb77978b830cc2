/*
 * Shows one question of the host activity's paper inside a numbered page, loading its details from
 * the server on first display. onCreate takes the question from the activity's paper by the index
 * argument, onCreateView fills the header and posts message 1 to questionHandler. The handler
 * either requests details through loadQuestion or, once details are present, swaps in an engine
 * child fragment picked by structure and engine mode. Composite questions need one request per
 * subquestion, and the handler waits until every subquestion is filled. Error code 20004 opens a
 * full-screen login dialog.
 */
package com.wellera.question;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.QuestionNew;
import com.wellera.fragments.BaseFragment;
import com.wellera.loginandregister.ChooseLoginModeActivity;
import com.wellera.utils.LogUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.ContentParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示单道试题
 */
public class QuestionFragment extends BaseFragment {

    /**
     * Taken from activity.paper in initQuestion or set through setQuestion; each load request
     * fills this object or its subquestions in place.
     */
    private QuestionNew question;

    /**
     * Zero-based position in the paper; the header shows index + 1, and the handler compares it
     * with activity.currentIndex to tell whether this page is the one on screen.
     */
    public int index = 0;
    /**
     * Mode of the request most recently started: 1 for the main question, 2 for a single
     * subquestion of a composite question.
     */
    private int loadMode;

    private QuestionAct activity;
    // 当前试题引擎对应的Fragment
    private BaseQuestionFragment engineFragment;
    /**
     * Replaced by every call to loadQuestion, so it holds only the listener of the most recent
     * request.
     */
    private QuestionResponseListener responseListener;
    private QuestionErrorListener errorListener = new QuestionErrorListener();

    private TextView curQuestionText, compositeTitleText;

    /**
     * Built with the no-argument Handler, so it runs on the looper of the thread that creates the
     * fragment. Message 1 is the single entry point that either starts loading or shows the
     * question.
     */
    private Handler questionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The paper and index checks come first because the paper can be missing, or the index
            // out of range, when the activity has no question list yet.
            if (msg.what == 1) {
                if (activity.paper == null || index < 0) {
                    return;
                }
                if (index > activity.paper.getQuestionList().size() - 1) {
                    return;
                }
                if (question == null) {
                    return;
                }
                if (question.isHasLoadDetail()) {
                    // Composite question (struct 2): a subquestion whose statistics is still null
                    // counts as unfilled. fillQuestion always stores a non-null string there,
                    // because optString returns an empty string for a missing key. So this waits
                    // until every per-subquestion response has arrived.
                    if (question.getStruct() == 2) {
                        boolean hasUnloaded = false;
                        for (int i = 0; i < question.getSubquestionList().size(); i++) {
                            if (question.getSubquestionList().get(i).getStatistics() == null) {
                                hasUnloaded = true;
                                break;
                            }
                        }
                        if (hasUnloaded) {
                            return;
                        }
                    }
                    // The child fragment transaction needs the fragment to be attached; the
                    // activity is told only when this page is the current one.
                    if (isAdded()) {
                        if (index == activity.currentIndex) {
                            activity.onCurrentQuestionReady();
                        }
                        showQuestionFragment();
                    }
                } else {
                    // Details missing: request them in mode 1, and the response sends message 1
                    // again.
                    loadQuestion(question.getQid(), 1);
                }
            }
        }
    };

    /**
     * 加载试题
     */
    private void loadQuestion(String qid, int mode) {
        // With no course id no request is sent, so the handler is never re-triggered and the page
        // stays empty.
        if (activity.courseId == null) {
            return;
        }
        // loadMode is read by the listener created below, so each response keeps the mode of
        // the request that produced it.
        loadMode = mode;
        String log = "loadQuestion ";
        log += "加载试题 " + (index + 1);
        LogUtils.log(pageName, log);
        Map<String, String> p = new HashMap<String, String>();
        p.put("uid", App.getAccount(context).getUid());
        p.put("sessionid", App.getAccount(context).getSessionid());
        p.put("courseid", activity.courseId);
        p.put("unitid", activity.unitId);
        p.put("qid", qid);
        p.put("paperid",
                activity.paper.getPaperid() == null ? "" : activity.paper.getPaperid());
        p.put("videosource", "aly");
        p.put("type", activity.type);
        p.put("market", App.channel);
        // The listener keeps the fragment's question object as it is now, and its own copy of
        // loadMode from field initialisation.
        responseListener = new QuestionResponseListener(question);
        HttpUtils.request(context, pageName, App.baseUrl + "/question/loadQuestion",
                "【考点练习】获取试题", p, responseListener, errorListener);
    }

    /**
     * Parses a loadQuestion response. Its field question shadows the outer one, so the bare name
     * inside refers to the object passed to the constructor.
     */
    class QuestionResponseListener implements Response.Listener {
        private QuestionNew question;
        /**
         * Initialised when the listener is constructed, just after loadQuestion sets loadMode;
         * later requests cannot change it.
         */
        private final int mode = loadMode;

        public QuestionResponseListener(QuestionNew question) {
            this.question = question;
        }

        /**
         * 给试题详细信息赋值
         */
        private void fillQuestion(JSONObject firstQuestion, QuestionNew question) {
            // Copies scalar fields from the first element of mainque. optInt and optDouble give 0
            // for missing keys, so a missing enginemode falls through to the unknown-engine branch
            // when shown.
            question.setCollectstate(firstQuestion.optString("collectstate") == null ? "" : firstQuestion.optString("collectstate"));
            question.setEnginemode(firstQuestion.optInt("enginemode"));
            question.setStruct(firstQuestion.optInt("struct"));
            question.setFenzhi(firstQuestion.optDouble("fenzhi"));
            question.setNotecontent(firstQuestion.optString("notecontent") == null ? "" : firstQuestion.optString("notecontent"));
            question.setQuetypename(firstQuestion.optString("quetypename") == null ? "" : firstQuestion.optString("quetypename"));
            question.setStatistics(firstQuestion.optString("statistics") == null ? "" : firstQuestion.optString("statistics"));

            try {
                JSONArray zhishidianJSONArray = firstQuestion.optJSONArray("zhishidian");
                if (zhishidianJSONArray != null) {
                    StringBuffer knowPoints = new StringBuffer();
                    StringBuffer knowPointCodes = new StringBuffer();
                    int size = zhishidianJSONArray.length();

                    // Knowledge points and their codes are joined with newlines, e.g. entries "A"
                    // and "B" give "A\nB". lastposition, vid and videocode are overwritten on each
                    // pass, so the last entry's values remain.
                    for (int i = 0; i < size; i++) {
                        JSONObject jb = zhishidianJSONArray.getJSONObject(i);
                        if (jb.has("knowpoint")) {
                            knowPoints.append(jb.optString("knowpoint"));
                            if (i < size - 1) {
                                knowPoints.append("\n");
                            }
                        }
                        if (jb.has("knowpointcode")) {
                            knowPointCodes.append(jb.optString("knowpointcode"));
                            if (i < size - 1) {
                                knowPointCodes.append("\n");
                            }
                        }
                        question.setLastposition(jb.optString("lastposition").trim());
                        question.setVid(jb.optString("vid").trim());
                        question.setVideocode(jb.optString("videocode").trim());
                    }

                    question.setZhishidian(knowPoints.toString());
                    question.setKnowcontent(knowPointCodes.toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The content string is parsed into a map; without a Title the toast is shown and none
            // of the fields below are set.
            Map<String, Object> content = ContentParser.parse(firstQuestion.optString("content"));// 这里把title解开
            if (content == null || content.get("Title") == null) {
                Toast.makeText(activity, "获取试题失败，请重新加载。", Toast.LENGTH_SHORT).show();
                return;
            }
            // Concatenating with "" turns a missing key into the text "null" rather than a null
            // reference.
            question.setTitle(content.get("Title") + "");
            question.setUnitId(content.get("UnitId") + "");
            question.setqGuid(content.get("QGuid") + "");
            question.setStem(content.get("Stem") + "");
            question.setExtent(content.get("Extent") + "");
            question.setThisType(content.get("ThisType") + "");
            question.setPageCode(content.get("PageCode") + "");
            question.setExplanation(content.get("Explanation") + "");
            question.setOption(content.get("Option") + "");
            question.setOptionIDs(content.get("OptionID") + "");
            question.setOptionList(content.get("OptionList") + "");
        }


        /**
         * Error code 0 means success and 20004 needs a login; any other code is ignored without
         * feedback. Mode decides whether the reply is the main question (1) or one subquestion
         * (2).
         */
        @Override
        public void onResponse(Object response) {
            try {
                JSONObject json = new JSONObject(response.toString());
                int err = json.optInt("errcode");
                json.optString("errmsg");
                if (err == 0) {
                    JSONArray jsonArray = json.optJSONArray("mainque");
                    JSONObject firstQuestion = jsonArray.optJSONObject(0);
                    // The struct tested here comes from the outer fragment's current question, not
                    // the listener's copy.
                    if (mode == 1) {
                        if (QuestionFragment.this.question.getStruct() == 1) {
                            fillQuestion(firstQuestion, QuestionFragment.this.question);
                            question.setHasLoadDetail(true);
                            questionHandler.obtainMessage(1).sendToTarget();
                        } else {
                            // The first reply fills the subquestion whose qid equals the parent
                            // qid, and a mode-2 request is started for each other subquestion. num
                            // counts subquestions: with exactly one there is nothing else to wait
                            // for, so loading finishes here.
                            int num = 0;
                            for (QuestionNew subquestion : QuestionFragment.this.question.getSubquestionList()) {
                                num += 1;
                                if (subquestion.getQid().equals(QuestionFragment.this.question.getQid())) {
                                    fillQuestion(firstQuestion, subquestion);
                                } else {
                                    QuestionFragment.this.loadQuestion(
                                            subquestion.getQid(), 2);
                                }
                            }
                            // With more than one subquestion, completion is signalled by the
                            // mode-2 replies below instead.
                            if (num == 1) {
                                question.setHasLoadDetail(true);
                                questionHandler.obtainMessage(1).sendToTarget();
                            }
                        }
                    } else {
                        // Matches the reply to a subquestion by qid. Each mode-2 reply marks the
                        // question loaded and sends message 1, and the handler's statistics check
                        // keeps it waiting until the last subquestion is filled.
                        for (QuestionNew subquestion : QuestionFragment.this.question.getSubquestionList()) {
                            if (subquestion.getQid().equals(
                                    firstQuestion.optString("qid"))) {
                                fillQuestion(firstQuestion, subquestion);
                            }
                        }
                        question.setHasLoadDetail(true);
                        questionHandler.obtainMessage(1).sendToTarget();
                    }
                } else if (err == 20004) {
                    try {
                        showLoginDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Posted through the handler so the message is shown from the handler's thread
                // queue.
                questionHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(R.string.unknown_json);
                    }
                });
            }
        }
    }

    /**
     * Dismisses the loading indicator whatever the fragment state, but shows the network toast
     * only while the fragment is attached and visible.
     */
    class QuestionErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            dismissLoading();
            if (!isAdded() || isRemoving() || isDetached() || isHidden()) {
                return;
            }
            showToast(R.string.network_error);
        }
    }

    /**
     * The index travels in the arguments Bundle, so initQuestion can read it again when the system
     * recreates the fragment.
     */
    public static QuestionFragment newInstance(int index) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Needs the host activity to be a QuestionAct with its paper already loaded; otherwise
        // question stays null and onCreateView backs out.
        initQuestion();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_questionnew, null);
        curQuestionText = (TextView) view.findViewById(R.id.cur_question);
        compositeTitleText = (TextView) view.findViewById(R.id.id_title_others);

        // With no question there is nothing to show, so the page asks the activity to go back.
        if (question == null) {
            activity.onBackPressed();
            return view;
        }

        String unitName = question.getQuetypename();

        curQuestionText.setVisibility(View.VISIBLE);
        view.findViewById(R.id.total_question).setVisibility(View.VISIBLE);
        // Header shows position over total, e.g. index 0 in a 10-question paper gives "1" and
        // "/10".
        curQuestionText.setText((index + 1) + "");
        String totalQuestionNum = "/" + activity.paper.getQuestionList().size();
        ((TextView) view.findViewById(R.id.total_question)).setText(totalQuestionNum);

        if (question.getStruct() == 2) {// 综合题
            view.findViewById(R.id.unit_name).setVisibility(View.GONE);
            compositeTitleText.setVisibility(View.VISIBLE);
            // Composite title uses the Chinese count, e.g. 3 subquestions give "  综合题  共三题".
            if (question.getSubquestionList() != null && question.getSubquestionList().size() > 0) {
                String subQuestionNum = "  " + "综合题" + "  " + "共" + toChineseNumber(question.getSubquestionList().size())
                        + "题";
                compositeTitleText.setText(subQuestionNum);
            }
        } else {
            view.findViewById(R.id.unit_name).setVisibility(View.VISIBLE);
            compositeTitleText.setVisibility(View.GONE);
            if (activity.paper != null) {
                ((TextView) view.findViewById(R.id.unit_name)).setText(unitName);
            }
        }

        // Starts the load-or-show cycle once the views exist, since showQuestionFragment fills
        // R.id.lyt_title_option inside this layout.
        questionHandler.obtainMessage(1).sendToTarget();

        return view;
    }

    /**
     * Each child fragment is removed in its own transaction before super.onDestroyView; errors
     * during removal are only printed.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onDestroyView() {
        // 移除所有子Fragment
        try {
            List<Fragment> list = getChildFragmentManager().getFragments();
            for (Fragment f : list) {
                if (f != null) {
                    getChildFragmentManager().beginTransaction().remove(f).commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Reads the activity and index set by newInstance; the index must lie inside the paper's
     * question list.
     */
    private void initQuestion() {
        activity = (QuestionAct) getActivity();
        index = getArguments().getInt("index");
        if (activity != null) {
            if (activity.paper != null) {
                // index即是题目的序号
                question = activity.paper.getQuestionList().get(index);
            }
        }
    }

    // 将数字转换为中文数字
    public String toChineseNumber(int index) {
        // Walks the decimal digits from the most significant: a non-zero digit adds its character
        // and the unit for its position, and a zero adds 零 only when the previous digit was not
        // zero. Example 100: "一百" + "零", the second zero is skipped, and the trailing 零 is
        // removed, giving "一百".
        String s = "";
        String[] unitNames = new String[] { "", "十", "百", "千", "万", "十万",
                "百万", "千万", "亿", "十亿", "百亿", "千亿", "万亿" };
        char[] upper = { '零', '一', '二', '三', '四', '五', '六', '七', '八', '九' };
        char[] arr = String.valueOf(index).toCharArray();
        int length = arr.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            boolean zero = false;
            int n = Integer.valueOf("" + arr[i]);
            if (n == 0) {
                zero = true;
            }
            String unitName = unitNames[length - 1 - i];
            // For a zero the previous digit is read, so a run of zeros gives at most one 零.
            if (zero) {
                if ('0' != arr[i - 1]) {
                    sb.append(upper[n]);
                }
            } else {
                sb.append(upper[n]);
                sb.append(unitName);
            }
        }

        s = sb.toString();

        // 处理掉以“零”结尾的大写输数字,主要是针对上面十等于一零
        if (s.length() > 2) {
            // Example 10: the loop gives "一十零", the trailing 零 is dropped, and "一十" is then
            // returned as "十". Example 12 stays "一十二", since only the exact text "一十" is
            // shortened.
            if (sb.toString().substring(sb.toString().length() - 1).equals("零")) {
                s = sb.toString()
                        .substring(0, sb.toString().length() - 1);
            } else {
                s = sb.toString();
            }
            if (s.equals("一十")) {
                return "十";
            }
        } else {
            s = sb.toString();
        }
        return s;
    }

    /**
     * 根据试题结构和引擎类型展示试题界面
     */
    private void showQuestionFragment() {
        // Only reached from the handler once details are loaded; each call replaces whatever
        // engine fragment occupied the container.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // A composite question goes to SubQuestionFragment regardless of its engine mode. Other
        // questions choose an engine by enginemode, each opened at position 0.
        if (question.getStruct() == 2) {
            engineFragment = SubQuestionFragment.newInstance(question);
            transaction.replace(R.id.lyt_title_option, engineFragment);
        } else {
            switch (question.getEnginemode()) {
                case 1:// 选择
                    engineFragment = ChoiceEngineFragment.newInstance(question, 0);
                    transaction.replace(R.id.lyt_title_option, engineFragment);
                    break;
                case 2:// 填空
                    engineFragment = FillEngineFragment.newInstance(question, 0);
                    transaction.replace(R.id.lyt_title_option, engineFragment);
                    break;
                case 3:// 判断
                    engineFragment = JudgementQuestionFragment.newInstance(question, 0);
                    transaction.replace(R.id.lyt_title_option, engineFragment);
                    break;
                case 4:// 主观
                    engineFragment = SubjectiveQuestionFragment.newInstance(question, 0);
                    transaction.replace(R.id.lyt_title_option, engineFragment);
                    break;
                default:// 未知试题
                    engineFragment = EmptyQuestionFragment.newInstance();
                    transaction.replace(R.id.lyt_title_option, engineFragment);
                    LogUtils.log(pageName,
                            "showQuestion 显示试题错误：未知试题引擎-- " + question.getEnginemode());
                    break;
            }
        }
        // commit schedules the replacement asynchronously, so engineFragment is set before the
        // child is actually attached.
        transaction.commit();
    }

    /**
     * If the composite engine is showing, it switches subquestion directly. Otherwise the index is
     * stored on the question for the engine to use when it is created.
     */
    public void setSubQuestionIndex(int subQuestionIndex) {
        if (engineFragment != null && engineFragment instanceof SubQuestionFragment) {
            ((SubQuestionFragment) engineFragment).selectSubQuestion(subQuestionIndex);
        } else {
            question.setCurSubQuestionIndex(subQuestionIndex);
        }
    }

    /**
     * Only swaps the reference; nothing reloads or redraws until message 1 is next handled.
     */
    public void setQuestion(QuestionNew question) {
        this.question = question;
    }

    /**
     * Results arrive at this fragment and are forwarded to every child, so the engine fragments
     * receive them too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * 显示登录提示弹框
     */
    public void showLoginDialog() {
        // Shown modally: neither the back key nor an outside touch closes it, so one of the two
        // buttons must be used.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.com_brush_login_popw, null);
        Window win = dialog.getWindow();
        if (win != null) {
            win.setGravity(Gravity.CENTER);
            // Window features must be requested before content is set, which happens later in
            // setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            win.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            win.getDecorView().setPadding(0, 0, 0, 0);
            // The window size is set to the full display size, so the dialog covers the screen.
            if (Objects.requireNonNull(getActivity()).getWindowManager() != null) {
                Display display = Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp = win.getAttributes();
                lp.height = display.getHeight();
                lp.width = display.getWidth();
                win.setAttributes(lp);
            }
        }
        // The login button opens the login mode screen and leaves this activity running
        // underneath.
        view.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ChooseLoginModeActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        // Closing the dialog also finishes the host activity, so the question screen cannot be
        // used without logging in.
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

}
