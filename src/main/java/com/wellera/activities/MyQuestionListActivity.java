package com.wellera.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.fragments.MyQuestionsListFragment;

/**
 * The user's questions of one course (extras courseId, courseName, CategoryId, as the question tab
 * hands them on): a MyQuestionsListFragment of every state.
 */
public class MyQuestionListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_question_list);
        ((TextView) findViewById(R.id.my_question_title_tv)).setText(getIntent().getStringExtra("courseName"));
        getSupportFragmentManager().beginTransaction().replace(R.id.my_question_list_fl, MyQuestionsListFragment
                .newInstance(-1, getIntent().getStringExtra("courseId"), getIntent().getStringExtra("CategoryId")))
                .commit();
    }
}
