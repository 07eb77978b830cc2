/*
 * Loads one paper's answer report and shows its totals. onCreate disables the analysis button and
 * posts /question/getPaperReport with request code 1. onJsonResponse parses the paper, counts
 * right and wrong answers over every single question or sub-question, and fills the texts.
 * openAnalysis stores the parsed paper in App.currentTestPaper, where QuestionAct picks it up in
 * onCreate, and opens it in analysis mode.
 */
package com.wellera.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.bean.QuestionNew;
import com.wellera.bean.TestPaperNew;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The answer report of one paper: /question/getPaperReport gives the paper with the user's
 * answers; the screen counts right, wrong and unanswered questions (each sub-question of a group
 * counts) and opens the analysis of the paper in QuestionAct. Extras: learnType, typetitle,
 * unitid, reportPaperId, kpId, courseId.
 */
public class ReportActNew extends BaseActivity {

    private String learnType, typeTitle, unitId, paperId, kpId, courseId;
    private TestPaperNew paper;

    private TextView totalText, rightText, wrongText, accuracyText;
    private View analysisButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_new);

        Intent intent = getIntent();
        learnType = intent.getStringExtra("learnType");
        typeTitle = intent.getStringExtra("typetitle");
        unitId = intent.getStringExtra("unitid");
        paperId = intent.getStringExtra("reportPaperId");
        kpId = intent.getStringExtra("kpId");
        courseId = intent.getStringExtra("courseId");

        ((TextView) findViewById(R.id.tv_report_title)).setText(typeTitle);
        totalText = findViewById(R.id.tv_report_total);
        rightText = findViewById(R.id.tv_report_right);
        wrongText = findViewById(R.id.tv_report_wrong);
        accuracyText = findViewById(R.id.tv_report_accuracy);
        analysisButton = findViewById(R.id.btn_report_analysis);
        // Kept disabled until a paper is parsed, so openAnalysis never hands QuestionAct a null
        // paper.
        analysisButton.setEnabled(false);
        analysisButton.setOnClickListener(v -> openAnalysis());

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("unitid", unitId);
        params.put("paperid", paperId);
        params.put("type", learnType);
        params.put("kpid", kpId);
        params.put("market", App.channel);
        requestApiWithCode(App.baseUrl + "/question/getPaperReport", "【考点练习】获取答题报告", params, 1);
    }

    @Override
    protected void onJsonResponse(JSONObject json, int requestCode) {
        paper = TestPaperNew.parse(json);
        // When parsing fails the counters keep their layout values and the button stays disabled.
        if (paper == null) {
            showErrorDialogById(R.string.unknown_json);
            return;
        }
        int total = 0, right = 0, wrong = 0;
        // A group counts each sub-question, not itself: one single question plus a group of three
        // gives a total of 4. isRight "1" counts as right and "2" as wrong; any other value only
        // adds to the total.
        for (QuestionNew question : paper.getQuestionList()) {
            List<QuestionNew> list = new ArrayList<>();
            if (question.getStruct() == 2 && question.getSubquestionList() != null) {
                list.addAll(question.getSubquestionList());
            } else {
                list.add(question);
            }
            for (QuestionNew q : list) {
                total++;
                if ("1".equals(q.isRight())) {
                    right++;
                } else if ("2".equals(q.isRight())) {
                    wrong++;
                }
            }
        }
        totalText.setText(String.valueOf(total));
        rightText.setText(String.valueOf(right));
        wrongText.setText(String.valueOf(wrong));
        // Integer division truncates: 2 right of 3 gives 200 / 3 = 66%, and no questions gives 0%.
        accuracyText.setText((total == 0 ? 0 : right * 100 / total) + "%");
        // An empty paper would make QuestionAct close at once, so the button stays off.
        analysisButton.setEnabled(!paper.getQuestionList().isEmpty());
    }

    private void openAnalysis() {
        // Must be set before starting QuestionAct, which reads this field in onCreate.
        App.getInstance().currentTestPaper = paper;
        startActivity(new Intent(context, QuestionAct.class)
                .putExtra("isAnalysisMode", "1")
                .putExtra("learnType", learnType)
                .putExtra("typetitle", typeTitle)
                .putExtra("unitid", unitId)
                .putExtra("courseId", courseId));
    }
}
