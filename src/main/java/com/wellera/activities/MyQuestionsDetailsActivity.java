/*
 * Shows the question passed as the serializable "questions" extra; no request is made.
 */
package com.wellera.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.MyQuestions;

/**
 * One of the user's questions (extra "questions"): its text, time and the answer.
 */
public class MyQuestionsDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_questions_details);
        // An absent extra gives null, and the views then keep their layout text.
        MyQuestions.ListBean question = (MyQuestions.ListBean) getIntent().getSerializableExtra("questions");
        if (question != null) {
            ((TextView) findViewById(R.id.question_content_tv)).setText(question.getContent());
            ((TextView) findViewById(R.id.question_time_tv)).setText(question.getAddtime());
            ((TextView) findViewById(R.id.question_answer_tv)).setText(question.getAnswer());
        }
    }
}
