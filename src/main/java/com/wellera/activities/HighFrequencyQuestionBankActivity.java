/*
 * Fetches a course's high-frequency question data for one module type and shows it as two lists:
 * the error-analysis rows and the knowledge-point rows. onCreate reads courseId, type and
 * typeTitle from the intent and sends one request. onJsonResponse turns each bean into a
 * title/count/unitId map through row and binds each list through show. Each list's isbuy flag from
 * the reply decides both the count text and whether a tap launches ChapterPracticeLauncher with
 * that row's unitId.
 */
package com.wellera.activities;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.HighQuestion;
import com.wellera.utils.ChapterPracticeLauncher;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 高频题库 (modules 20 and 21) of a course: 试题精析 and 知识点归纳, each row with what was done of its questions, or
 * 未购买; a bought row opens the module's practice of the chapter it names.
 */
public class HighFrequencyQuestionBankActivity extends BaseActivity {

    private String courseId;
    private int type;
    private String typeTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_frequency);
        courseId = getIntent().getStringExtra("courseId");
        // Defaults to 0 when the extra is missing; the value is sent to the server and reused for
        // the practice launcher.
        type = getIntent().getIntExtra("type", 0);
        typeTitle = getIntent().getStringExtra("typeTitle");
        ((TextView) findViewById(R.id.title_tv)).setText(typeTitle);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", courseId);
        params.put("type", String.valueOf(type));
        requestApiWithCode(App.baseUrl + "/study/getHighQuestion", "【题库】获取高频试题", params, 0);
    }

    @Override
    protected void onJsonResponse(JSONObject jsonObject, int code) {
        // This screen sends only one request, so the code is not checked.
        HighQuestion high = new Gson().fromJson(jsonObject.toString(), HighQuestion.class);
        List<Map<String, String>> errRows = new ArrayList<>();
        for (HighQuestion.ErrListBean err : high.getErrList()) {
            // Error rows use errType as their unitId, while knowledge-point rows below use
            // knowPointType.
            errRows.add(row(err.getTitle(), err.getStudyNum(), err.getQuestionNum(), err.getErrType(), high.getIsbuyErrList()));
        }
        List<Map<String, String>> pointRows = new ArrayList<>();
        for (HighQuestion.KnowPointListBean point : high.getKnowPointList()) {
            pointRows.add(row(point.getTitle(), point.getStudyNum(), point.getQuestionNum(), point.getKnowPointType(),
                    high.getIsbuyKnowPointList()));
        }
        show(R.id.err_lv, errRows, high.getIsbuyErrList());
        show(R.id.point_lv, pointRows, high.getIsbuyKnowPointList());
    }

    /**
     * With isBuy "1", studyNum "3" and questionNum "10", count becomes "3/10". Any other isBuy,
     * null included, shows 未购买 because the comparison is "1".equals(isBuy).
     */
    private static Map<String, String> row(String title, String studyNum, String questionNum, String unitId, String isBuy) {
        Map<String, String> row = new HashMap<>();
        row.put("title", title);
        row.put("count", "1".equals(isBuy) ? studyNum + "/" + questionNum : "未购买");
        // unitId is not bound to any view; it sits in the map so the tap handler can read it back
        // by position.
        row.put("unitId", unitId);
        return row;
    }

    private void show(int listId, List<Map<String, String>> rows, String isBuy) {
        ListView list = findViewById(listId);
        list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "count"}, new int[]{android.R.id.text1, android.R.id.text2}));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // isBuy is captured per list, so taps on a list that is not bought do nothing.
            if ("1".equals(isBuy)) {
                new ChapterPracticeLauncher(this, type, typeTitle, courseId).start(rows.get(position).get("unitId"));
            }
        });
    }
}
