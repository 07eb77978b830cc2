/*
 * Lists the units of one question-bank module for a course and opens practice on a tapped unit.
 * onCreate reads courseId, keeping one a subclass set before calling super, along with type and
 * typeTitle. It then asks /study/getUnitlist with unitType and paging off, and onJsonResponse
 * replaces the unit list and hands it to the adapter. A tap builds a ChapterPracticeLauncher from
 * the same type, title and course, adds fromClass when present, and starts it on the unit id.
 */
package com.wellera.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.SpecialPracticeAdapter;

import com.google.gson.Gson;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.QuesBankSpecialPractice;
import com.wellera.utils.ChapterPracticeLauncher;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The units of a question-bank module for one course (extras courseId, type, typeTitle, fromClass):
 * /study/getUnitlist, and a tapped unit opens the module's practice of that unit, as
 * QuestionBankCourseActivity does. Without a courseId nothing is asked.
 */
public class UnitListActivity extends BaseActivity {

    /**
     * A subclass may set this before super.onCreate; the extra is read only while it is still
     * null.
     */
    protected String courseId;
    protected int type;
    protected String typeTitle;
    /** The kind of units asked for: "1" the chapters, "7" the hot papers (as the home tab asks). */
    protected String unitType = "1";
    private final ArrayList<QuesBankSpecialPractice> units = new ArrayList<>();
    private final SpecialPracticeAdapter adapter = new SpecialPracticeAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_list);
        // A subclass such as SelectUnitActivity fills courseId first, for example from the current
        // course, and that value wins over the extra.
        if (courseId == null) {
            courseId = getIntent().getStringExtra("courseId");
        }
        type = getIntent().getIntExtra("type", 0);
        typeTitle = getIntent().getStringExtra("typeTitle");
        ((TextView) findViewById(R.id.title_tv)).setText(typeTitle);
        ((ListView) findViewById(R.id.unit_lv)).setAdapter(adapter);
        adapter.setOnItemClickListener((view, position) -> onUnitClicked(units.get(position)));
        // The title and an empty list still show, but no request is sent without a course.
        if (TextUtils.isEmpty(courseId)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", courseId);
        // unitType defaults to "1", the chapters; a subclass can change it before super.onCreate.
        params.put("type", unitType);
        params.put("isPageing", "0");
        params.put("version", "1");
        requestApiWithCode(App.baseUrl + "/study/getUnitlist", "【考试与课程】获取课程下章考点列表", params, 0x15);
    }

    @Override
    protected void onJsonResponse(JSONObject jsonObject, int code) {
        JSONArray list = jsonObject.optJSONArray("unitlist");
        // Clearing first means a repeated reply replaces the rows instead of adding to them.
        units.clear();
        for (int i = 0; list != null && i < list.length(); i++) {
            units.add(new Gson().fromJson(list.optJSONObject(i).toString(), QuesBankSpecialPractice.class));
        }
        adapter.setPractices(units);
    }

    private void onUnitClicked(QuesBankSpecialPractice unit) {
        ChapterPracticeLauncher launcher = new ChapterPracticeLauncher(this, type, typeTitle, courseId);
        String fromClass = getIntent().getStringExtra("fromClass");
        if (!TextUtils.isEmpty(fromClass)) {
            launcher.setFromClass(fromClass);
        }
        launcher.start(unit.getUnitid());
    }
}
