/*
 * Shows a fill-in question's title, takes a typed answer and decides when to reveal the
 * explanation child fragment. onCreate reads the arguments and, only when fromWhere is 0, links
 * the host QuestionAct and, for a question with a parentqid, the parent SubQuestionFragment.
 * onCreateView builds the views, restores a saved answer and runs showResult. onClick writes the
 * answer onto the shared QuestionNew, whose useranswer and showAnswer QuestionAct later reads,
 * then either reveals the result or hands over to goNext. showResult touches answerInput and
 * confirmButton, so it only works after onCreateView.
 */
package com.wellera.question;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.wellera.R;
import com.wellera.bean.QuestionNew;
import com.wellera.model.HtmlTextHelper;
import com.wellera.utils.KeyboardUtils;

/**
 * Fill-in question: the answer is typed and confirmed with the button. fromWhere 0 means it
 * runs inside QuestionAct.
 */
public class FillEngineFragment extends BaseQuestionFragment implements View.OnClickListener {

    private QuestionNew question;
    private int fromWhere;
    private QuestionAct questionAct;
    private SubQuestionFragment answerParentFragment;
    private ExplainFragment explainFragment;

    private EditText answerInput;
    private Button confirmButton;

    public static FillEngineFragment newInstance(QuestionNew question, int fromWhere) {
        FillEngineFragment fragment = new FillEngineFragment();
        Bundle args = new Bundle();
        args.putSerializable("question", question);
        args.putInt("fromwhere", fromWhere);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        question = (QuestionNew) getArguments().getSerializable("question");
        fromWhere = getArguments().getInt("fromwhere");
        if (fromWhere == 0) {
            questionAct = (QuestionAct) getActivity();
            // A non-empty parentqid marks a sub-question inside a group; goNext then receives the
            // parent fragment, otherwise null.
            if (!TextUtils.isEmpty(question.getParentqid()))
                answerParentFragment = (SubQuestionFragment) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fill_question, container, false);
        new HtmlTextHelper(getActivity(), (TextView) view.findViewById(R.id.question_title), question.getTitle(), false, true);
        answerInput = view.findViewById(R.id.et_fill_answer);
        confirmButton = view.findViewById(R.id.btn_confirm_answer);
        confirmButton.setOnClickListener(this);
        // Revisiting a page puts the answer already stored on the question back in the box.
        if (!TextUtils.isEmpty(question.getUseranswer()))
            answerInput.setText(question.getUseranswer());
        showResult();
        return view;
    }

    @Override
    public void onClick(View v) {
        String answer = answerInput.getText().toString().trim();
        // A blank or whitespace-only answer is ignored: nothing is stored and the keyboard stays
        // open.
        if (answer.isEmpty()) {
            return;
        }
        KeyboardUtils.hideKeyboard(getActivity());
        question.setUseranswer(answer);
        // Practice mode shows the result at once and moves on only when auto-next is on and the
        // answer is right; the other modes move on at once.
        if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
            showResult();
            if (questionAct.autoNext && question.isRight().equals("1")) {
                goNext(questionAct, question, answerParentFragment);
            }
        } else {
            goNext(questionAct, question, answerParentFragment);
        }
    }

    private void showResult() {
        FragmentManager manager = getChildFragmentManager();
        // The explanation fragment is built once and reused; one that exists but isn't added to
        // the child manager is added again.
        if (explainFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("question", question);
            // questionAct is only set when fromWhere is 0, so any other caller passes a fixed
            // learnType instead.
            bundle.putString("learnType", fromWhere == 0 ? questionAct.learnType : "14");
            explainFragment = ExplainFragment.newInstance(bundle, fromWhere);
            manager.beginTransaction().add(R.id.lyt_explain, explainFragment).commit();
        } else if (!explainFragment.isAdded()) {
            manager.beginTransaction().add(R.id.lyt_explain, explainFragment).commit();
        }
        boolean showAnswer;
        // Example: from QuestionAct in exam mode the answer stays hidden whatever isRight holds;
        // in practice mode, or outside QuestionAct, any isRight value but "0" reveals it and locks
        // the input.
        if (fromWhere != 0 || QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
            showAnswer = !question.isRight().equals("0");
        } else {
            showAnswer = QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Analysis;
        }
        if (showAnswer) {
            answerInput.setEnabled(false);
            confirmButton.setVisibility(View.GONE);
            manager.beginTransaction().show(explainFragment).commit();
            // commit is asynchronous, so on the first call the fragment may not be added yet and
            // refreshExplain is skipped.
            if (explainFragment.isAdded())
                explainFragment.refreshExplain();
            question.setShowAnswer(true);
        } else {
            manager.beginTransaction().hide(explainFragment).commit();
            question.setShowAnswer(false);
        }
    }
}
