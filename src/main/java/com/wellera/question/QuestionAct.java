/*
 * Runs a question paper as one pager page per question and sends the answers to the server.
 * onCreate sets the static studyMode from the extras before setUpViews, because the auto-next box,
 * the hand-in button and question fragments such as FillEngineFragment read it. It takes the paper
 * from App.currentTestPaper and closes at once when the paper has no questions. Pages call back
 * through onCurrentQuestionReady, updateProgress and submitAnswer, which use currentPosition, the
 * page last selected. finishQuestion posts all answers at once, and onBackPressed routes to it
 * when answers were given.
 */
package com.wellera.question;

import android.content.Intent;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.bean.QuestionNew;
import com.wellera.bean.TestPaperNew;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.KeyboardUtils;
import com.wellera.utils.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers a paper, one QuestionFragment page per question of App.currentTestPaper. Extras:
 * isAnalysisMode ("1" analysis, "3" exam, else practice), learnType, typetitle, unitid,
 * courseId. Answers go to /question/submitAnswer as they are given; the paper is handed in
 * (or its progress kept) through /question/submitPaper, then ReportActNew shows the result.
 */
public class QuestionAct extends BaseActivity {

    public enum StudyMode {
        EnumStudyMode_Practice, EnumStudyMode_Exam, EnumStudyMode_Analysis
    }

    /**
     * Static, so it holds one value for the whole process: each onCreate overwrites it, and
     * fragments read it without a reference to this activity.
     */
    public static StudyMode studyMode = StudyMode.EnumStudyMode_Practice;

    /** The paper the pages show; questionData is the same paper as the caller handed it over. */
    public TestPaperNew paper;
    public TestPaperNew questionData;
    /**
     * Both indexes are set to the selected page together; submitAnswer reads currentPosition.
     */
    public int currentIndex = 0;
    public int currentPosition = 0;
    public String courseId;
    public String unitId;
    public String type;
    public String learnType;
    public boolean autoNext;
    public List<QuestionFragment> questionFragments;
    public ViewPager questionPager;

    private String typeTitle;
    private TextView progressText;
    /**
     * Set only through updateProgress(true) and never cleared; it decides whether back asks about
     * handing in.
     */
    private boolean answerChanged = false;
    private PrefsHelper prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);

        Intent intent = getIntent();
        learnType = intent.getStringExtra("learnType");
        // The same value is sent as "type" by baseParams.
        type = learnType;
        typeTitle = intent.getStringExtra("typetitle");
        unitId = intent.getStringExtra("unitid");
        courseId = intent.getStringExtra("courseId");
        String mode = intent.getStringExtra("isAnalysisMode");
        // Comparing the constant first means a missing extra falls through to practice mode.
        if ("1".equals(mode)) {
            studyMode = StudyMode.EnumStudyMode_Analysis;
        } else if ("3".equals(mode)) {
            studyMode = StudyMode.EnumStudyMode_Exam;
        } else {
            studyMode = StudyMode.EnumStudyMode_Practice;
        }
        questionData = App.getInstance().currentTestPaper;
        paper = questionData;
        // Returning here keeps setUpViews from running, so progressText and the pager are never
        // built for an empty paper.
        if (paper == null || paper.getQuestionList() == null || paper.getQuestionList().isEmpty()) {
            finish();
            return;
        }
        setUpViews();
    }

    private void setUpViews() {
        ((TextView) findViewById(R.id.tv_question_title)).setText(typeTitle);
        progressText = findViewById(R.id.tv_question_progress);
        findViewById(R.id.iv_question_back).setOnClickListener(v -> onBackPressed());

        prefs = new PrefsHelper(context, "question", Context.MODE_PRIVATE);
        // Defaults to true and is written back on every toggle, so the choice lasts across papers;
        // only practice mode shows the box, and FillEngineFragment only consults it there.
        autoNext = prefs.getBoolean("autoNext", true);
        CheckBox autoNextBox = findViewById(R.id.cb_auto_next);
        autoNextBox.setChecked(autoNext);
        autoNextBox.setVisibility(studyMode == StudyMode.EnumStudyMode_Practice ? View.VISIBLE : View.GONE);
        autoNextBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            autoNext = isChecked;
            prefs.edit().putBoolean("autoNext", isChecked).apply();
        });

        View handIn = findViewById(R.id.tv_hand_in);
        // Analysis mode only reviews answers, so there is nothing to hand in.
        handIn.setVisibility(studyMode == StudyMode.EnumStudyMode_Analysis ? View.GONE : View.VISIBLE);
        handIn.setOnClickListener(v -> finishQuestion(false));

        questionFragments = new ArrayList<>();
        // One fragment per question, by index; the adapter hands out these same instances.
        for (int i = 0; i < paper.getQuestionList().size(); i++) {
            questionFragments.add(QuestionFragment.newInstance(i));
        }
        questionPager = findViewById(R.id.vp_question);
        questionPager.setAdapter(new QuestionPagerAdapter(getSupportFragmentManager()));
        questionPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                KeyboardUtils.hideKeyboard(QuestionAct.this);
                currentIndex = position;
                currentPosition = position;
                updateProgress(false);
            }
        });
        // The loading view stays until a page reports its question through onCurrentQuestionReady.
        showLoadingDefault(true);
        updateProgress(false);
    }

    /**
     * The page at currentIndex has its question loaded.
     */
    public void onCurrentQuestionReady() {
        hideLoading();
        updateProgress(false);
    }

    /**
     * Shows how many questions are answered; changed marks that answers were given, so leaving
     * asks whether to hand the paper in.
     */
    public void updateProgress(boolean changed) {
        if (changed) {
            answerChanged = true;
        }
        // Example: ten questions where two have an answer and a group has one answered
        // sub-question give "3/10".
        int answered = 0;
        for (QuestionNew question : paper.getQuestionList()) {
            if (isAnswered(question)) {
                answered++;
            }
        }
        progressText.setText(answered + "/" + paper.getQuestionList().size());
    }

    private boolean isAnswered(QuestionNew question) {
        if (!TextUtils.isEmpty(question.getUseranswer())) {
            return true;
        }
        // A struct-2 question counts as answered once any of its sub-questions has an answer.
        if (question.getStruct() == 2 && question.getSubquestionList() != null) {
            for (QuestionNew sub : question.getSubquestionList()) {
                if (!TextUtils.isEmpty(sub.getUseranswer())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends the answer of the current question (of its current sub-question for a group).
     */
    public void submitAnswer() {
        QuestionNew question = paper.getQuestionList().get(currentPosition);
        // For a group, the sub-question at curSubQuestionIndex is sent; an index out of range
        // falls back to the group itself.
        if (question.getStruct() == 2 && question.getSubquestionList() != null
                && question.getCurSubQuestionIndex() < question.getSubquestionList().size()) {
            question = question.getSubquestionList().get(question.getCurSubQuestionIndex());
        }
        // No request is made for an unanswered question.
        if (TextUtils.isEmpty(question.getUseranswer())) {
            return;
        }
        Map<String, String> p = baseParams();
        p.put("qid", question.getQid());
        p.put("useranswer", question.getUseranswer());
        p.put("isright", question.isRight());
        // No callbacks are passed, so the reply and any failure are ignored.
        HttpUtils.request(context, logTag, App.baseUrl + "/question/submitAnswer", "【考点练习】提交答案", p, null, null);
    }

    /**
     * Sends every answer of the paper. quit keeps the progress (state "0") and closes the screen;
     * otherwise the paper is handed in (state "1") and its report opens.
     */
    public void finishQuestion(final boolean quit) {
        JSONArray answers = new JSONArray();
        try {
            // Groups are flattened into their sub-questions and only answered ones are sent; a
            // group of three with two answered adds two entries.
            for (QuestionNew question : paper.getQuestionList()) {
                List<QuestionNew> list = new ArrayList<>();
                if (question.getStruct() == 2 && question.getSubquestionList() != null) {
                    list.addAll(question.getSubquestionList());
                } else {
                    list.add(question);
                }
                for (QuestionNew q : list) {
                    if (!TextUtils.isEmpty(q.getUseranswer())) {
                        answers.put(new JSONObject().put("qid", q.getQid())
                                .put("useranswer", q.getUseranswer()).put("isright", q.isRight()));
                    }
                }
            }
        } catch (Exception e) {
            // A JSON error ends the loop, yet the request still goes out with the entries built so
            // far.
            e.printStackTrace();
        }
        Map<String, String> p = baseParams();
        // "0" keeps the progress, "1" hands the paper in.
        p.put("state", quit ? "0" : "1");
        p.put("answers", answers.toString());
        showLoadingDefault(false);
        HttpUtils.request(context, logTag, App.baseUrl + "/question/submitPaper", "【考点练习】交卷", p, response -> {
            hideLoading();
            JSONObject json;
            try {
                json = new JSONObject(response);
            } catch (Exception e) {
                showErrorDialogById(R.string.unknown_json);
                return;
            }
            // A non-zero errcode shows the server message and keeps the screen open.
            if (json.optInt("errcode") != 0) {
                showErrorDialog(json.optString("errmsg"));
                return;
            }
            // RESULT_OK tells the caller the paper was saved before this screen closes.
            setResult(RESULT_OK);
            if (!quit) {
                startActivity(new Intent(context, ReportActNew.class)
                        .putExtra("learnType", learnType)
                        .putExtra("typetitle", typeTitle)
                        .putExtra("unitid", unitId)
                        .putExtra("reportPaperId", paper.getPaperid())
                        .putExtra("isAnalysisMode", "0")
                        .putExtra("kpId", "")
                        .putExtra("courseId", courseId));
            }
            finish();
        }, error -> {
            hideLoading();
            showToastById(R.string.network_error);
            // On a network error a quit still closes the screen, while a hand-in stays open so it
            // can be tried again.
            if (quit) {
                finish();
            }
        });
    }

    private Map<String, String> baseParams() {
        Map<String, String> p = new HashMap<>();
        p.put("uid", App.getAccount(context).getUid());
        p.put("sessionid", App.getAccount(context).getSessionid());
        p.put("courseid", courseId);
        p.put("unitid", unitId);
        // A paper without an id is sent with an empty paperid.
        p.put("paperid", paper.getPaperid() == null ? "" : paper.getPaperid());
        p.put("type", type);
        p.put("market", App.channel);
        return p;
    }

    /**
     * With answers given (outside analysis mode) leaving asks: hand in, or keep the progress.
     */
    @Override
    public void onBackPressed() {
        // Plain back when reviewing, or when no answer was given since the screen opened.
        if (studyMode == StudyMode.EnumStudyMode_Analysis || !answerChanged) {
            super.onBackPressed();
            return;
        }
        // Either choice goes through finishQuestion, so leaving waits for the server reply.
        showTwoButtonDialog(null, "是否交卷？", "交卷", (which, view) -> finishQuestion(false),
                "退出", (which, view) -> finishQuestion(true));
    }

    /**
     * Pages are the prebuilt questionFragments; FragmentPagerAdapter keeps each one by position.
     */
    class QuestionPagerAdapter extends FragmentPagerAdapter {

        QuestionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return questionFragments.get(position);
        }

        @Override
        public int getCount() {
            return questionFragments.size();
        }
    }
}
