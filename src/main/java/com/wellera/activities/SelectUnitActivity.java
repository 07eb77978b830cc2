package com.wellera.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;

/**
 * 考前押题 (modules 6 and 293, after /index/yaTiIsOpen) and modules 5 (模拟测试) and 46: the chapters of the given course, else of
 * the current one, under the exam period (EndTimeId) it is given; each unit opens the module's practice.
 */
public class SelectUnitActivity extends UnitListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        courseId = getIntent().getStringExtra("courseId");
        if (TextUtils.isEmpty(courseId) && App.getInstance().currentCourse != null) {
            courseId = App.getInstance().currentCourse.getId();
        }
        if (getIntent().getStringExtra("typeTitle") == null) {
            getIntent().putExtra("typeTitle", getIntent().getIntExtra("type", 0) == 5 ? "模拟测试" : "考前押题");
        }
        super.onCreate(savedInstanceState);
        String examTime = getIntent().getStringExtra("EndTimeId");
        if (!TextUtils.isEmpty(examTime)) {
            TextView period = findViewById(R.id.exam_period_tv);
            period.setText("考期：" + examTime);
            period.setVisibility(View.VISIBLE);
        }
    }
}
