/*
 * Fills the answer and analysis block for the QuestionNew in its arguments. onCreateView finds the
 * four text views and fills them through showExplain; refreshExplain fills them again once the
 * answer has changed. ChoiceEngineFragment creates this fragment, shows or hides it, and calls
 * refreshExplain when it reveals the answer.
 */
package com.wellera.question;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.wellera.R;
import com.wellera.bean.QuestionNew;
import com.wellera.model.HtmlTextHelper;
import com.wellera.utils.HtmlUtils;

/**
 * The answer and analysis under a question: right answer and the user's, the explanation, the
 * knowledge points and the statistics. Arguments: "question", "learnType", "fromwhere".
 */
public class ExplainFragment extends Fragment {

    private QuestionNew question;

    private TextView answerText, analysisText, knowPointText, statisticsText;

    /**
     * Adds "fromwhere" to the bundle the caller passed in, so that bundle itself is changed.
     */
    public static ExplainFragment newInstance(Bundle args, int fromWhere) {
        ExplainFragment fragment = new ExplainFragment();
        args.putInt("fromwhere", fromWhere);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        question = (QuestionNew) getArguments().getSerializable("question");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_explain, container, false);
        answerText = view.findViewById(R.id.tv_explain_answer);
        analysisText = view.findViewById(R.id.tv_explain_analysis);
        knowPointText = view.findViewById(R.id.tv_explain_knowpoint);
        statisticsText = view.findViewById(R.id.tv_explain_statistics);
        showExplain();
        return view;
    }

    /**
     * Shows the question's current answer state again (after the user answered).
     */
    public void refreshExplain() {
        // The text views exist only after onCreateView; before that there is nothing to refresh,
        // and onCreateView calls showExplain itself.
        if (getView() != null) {
            showExplain();
        }
    }

    private void showExplain() {
        // For engine modes 1 and 3 both answers are shown as text, with 未作答 ("not answered") when
        // the user's answer is empty; every other mode shows only the reference answer, converted
        // to HTML.
        if (question.getEnginemode() == 1 || question.getEnginemode() == 3) {
            String userAnswer = question.getUserAnswerTxt();
            answerText.setText("正确答案：" + question.getAnswerTxt() + "　　你的答案："
                    + (TextUtils.isEmpty(userAnswer) ? "未作答" : userAnswer));
        } else {
            answerText.setText(Html.fromHtml("参考答案：" + HtmlUtils.toHtml(question.getAnswer())));
        }
        if (TextUtils.isEmpty(question.getExplanation())) {
            analysisText.setText("暂无解析");
        } else {
            new HtmlTextHelper(getActivity(), analysisText, question.getExplanation(), false);
        }
        // Each optional block sets its visibility both ways, because showExplain may run again on
        // the same views after the answer changes.
        if (TextUtils.isEmpty(question.getZhishidian())) {
            knowPointText.setVisibility(View.GONE);
        } else {
            knowPointText.setVisibility(View.VISIBLE);
            knowPointText.setText("考点：" + question.getZhishidian());
        }
        if (TextUtils.isEmpty(question.getStatistics())) {
            statisticsText.setVisibility(View.GONE);
        } else {
            statisticsText.setVisibility(View.VISIBLE);
            statisticsText.setText(question.getStatistics());
        }
    }
}
