/*
 * Builds a choice question page from the QuestionNew in its arguments. onCreate reads the question
 * and decides single or multiple choice; onCreateView adds one lettered row per option ID and then
 * calls showResult. A tap or the confirm button writes the user's answer into the question, and
 * onAnswered shows the result, moves on through goNext, or both. showResult owns a child
 * ExplainFragment, created once and then shown or hidden; when it shows the answer it colours the
 * options and removes their click listeners so the answer cannot change.
 */
package com.wellera.question;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.wellera.R;
import com.wellera.bean.QuestionNew;
import com.wellera.model.HtmlTextHelper;
import com.wellera.utils.HtmlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Choice question with lettered options. One right option: a tap answers. Several right options
 * (answer "id1,id2"): taps toggle and the confirm button answers. fromWhere 0 means it runs
 * inside QuestionAct.
 */
public class ChoiceEngineFragment extends BaseQuestionFragment implements View.OnClickListener {

    private QuestionNew question;
    private int fromWhere;
    /**
     * Set only when fromWhere is 0; outside QuestionAct it stays null.
     */
    private QuestionAct questionAct;
    /**
     * Set only inside QuestionAct and only for a question with a parent ID, so goNext can move to
     * the next sub-question of the group.
     */
    private SubQuestionFragment answerParentFragment;
    private ExplainFragment explainFragment;
    private boolean multiple;

    /**
     * Parallel lists: entry i of each belongs to option i, the same index as getOptionIDs()[i],
     * which is how a tapped view maps back to its option ID.
     */
    private final List<TextView> optionTabs = new ArrayList<>();
    private final List<TextView> optionTexts = new ArrayList<>();
    private Button confirmButton;

    public static ChoiceEngineFragment newInstance(QuestionNew question, int fromWhere) {
        ChoiceEngineFragment fragment = new ChoiceEngineFragment();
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
            if (!TextUtils.isEmpty(question.getParentqid()))
                answerParentFragment = (SubQuestionFragment) getParentFragment();
        }
        // Any comma makes it multiple choice: an answer "12,15" gives true, "12" gives false, and
        // a null answer counts as single choice.
        multiple = question.getAnswer() != null && question.getAnswer().contains(",");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choice_question, container, false);
        new HtmlTextHelper(getActivity(), (TextView) view.findViewById(R.id.question_title), question.getTitle(), false, true);
        confirmButton = view.findViewById(R.id.btn_confirm_answer);
        confirmButton.setOnClickListener(this);
        // Without option IDs or texts no option rows can be built, so it tells the user and closes
        // the host activity; the view is still returned, with no options.
        if (question.getOptionIDs() == null || question.getOption() == null) {
            Toast.makeText(getActivity(), "获取试题失败，请重新加载。", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return view;
        }
        ViewGroup optionRoot = view.findViewById(R.id.question_option_root);
        // onCreateView runs again whenever the view is recreated, so the lists are emptied to hold
        // only the current views.
        optionTabs.clear();
        optionTexts.clear();
        for (int i = 0; i < question.getOptionIDs().length; i++) {
            View item = inflater.inflate(R.layout.sub_question_option, optionRoot, false);
            TextView tabTx = item.findViewById(R.id.question_option_tab);
            TextView contentTx = item.findViewById(R.id.question_option_txt);
            // 0x41 is 'A', so option 0 is labelled "A" and option 2 "C".
            tabTx.setText(Html.fromHtml(String.valueOf(Character.toChars(0x41 + i))));
            new HtmlTextHelper(getActivity(), contentTx, HtmlUtils.cleanText(question.getOption()[i]), true, false);
            // Restores an earlier answer: with useranswer "12,15", the tabs whose IDs are 12 and
            // 15 start selected.
            tabTx.setSelected(containsId(question.getUseranswer(), question.getOptionIDs()[i]));
            tabTx.setOnClickListener(this);
            contentTx.setOnClickListener(this);
            optionRoot.addView(item);
            optionTabs.add(tabTx);
            optionTexts.add(contentTx);
        }
        confirmButton.setVisibility(multiple ? View.VISIBLE : View.GONE);
        showResult();
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm_answer) {
            // Joins the selected IDs in option order: with IDs 12, 13, 14, 15 and options B and D
            // selected, the answer becomes "13,15".
            StringBuilder answer = new StringBuilder();
            for (int i = 0; i < optionTabs.size(); i++) {
                if (optionTabs.get(i).isSelected()) {
                    if (answer.length() > 0) answer.append(",");
                    answer.append(question.getOptionIDs()[i]);
                }
            }
            // With nothing selected the confirm tap is ignored and no answer is recorded.
            if (answer.length() == 0) {
                return;
            }
            question.setUseranswer(answer.toString());
            onAnswered();
            return;
        }
        // A tap on the letter is found in optionTabs and one on the text in optionTexts; both give
        // the same index.
        int index = optionTabs.indexOf(v);
        if (index < 0) {
            index = optionTexts.indexOf(v);
        }
        if (multiple) {
            optionTabs.get(index).setSelected(!optionTabs.get(index).isSelected());
        } else {
            // Single choice selects only the tapped option and records its ID as the whole answer
            // at once.
            for (int i = 0; i < optionTabs.size(); i++) {
                optionTabs.get(i).setSelected(i == index);
            }
            question.setUseranswer(question.getOptionIDs()[index]);
            onAnswered();
        }
    }

    /**
     * Practice mode shows the result at once and moves on only when auto-next is on and the
     * answer is right; the other modes move on at once.
     */
    private void onAnswered() {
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
        // Created once; learnType comes from the host QuestionAct, or is the fixed "14" when the
        // page runs outside it.
        if (explainFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("question", question);
            bundle.putString("learnType", fromWhere == 0 ? questionAct.learnType : "14");
            explainFragment = ExplainFragment.newInstance(bundle, fromWhere);
            manager.beginTransaction().add(R.id.lyt_explain, explainFragment).commit();
        } else if (!explainFragment.isAdded()) {
            manager.beginTransaction().add(R.id.lyt_explain, explainFragment).commit();
        }
        if (shouldShowAnswer()) {
            // Right options turn green, chosen wrong ones red, and unchosen wrong ones keep their
            // look.
            for (int i = 0; i < optionTabs.size(); i++) {
                optionTabs.get(i).setOnClickListener(null);
                optionTexts.get(i).setOnClickListener(null);
                String optionID = question.getOptionIDs()[i];
                if (containsId(question.getAnswer(), optionID)) {
                    optionTabs.get(i).setBackgroundResource(R.mipmap.single_choose_true);
                    optionTabs.get(i).setTextColor(getResources().getColor(R.color.g82c12f));
                } else if (containsId(question.getUseranswer(), optionID)) {
                    optionTabs.get(i).setBackgroundResource(R.mipmap.single_choose_false);
                    optionTabs.get(i).setTextColor(getResources().getColor(R.color.ge93434));
                }
            }
            confirmButton.setVisibility(View.GONE);
            // commit runs later, so on the first pass the explain fragment may not be added yet;
            // then refreshExplain is skipped and its own onCreateView fills the text.
            manager.beginTransaction().show(explainFragment).commit();
            if (explainFragment.isAdded())
                explainFragment.refreshExplain();
            question.setShowAnswer(true);
        } else {
            manager.beginTransaction().hide(explainFragment).commit();
            question.setShowAnswer(false);
        }
    }

    /**
     * Practice mode shows the answer once answered, exam mode never, analysis mode always.
     */
    private boolean shouldShowAnswer() {
        // Outside QuestionAct the isRight test decides in every mode; only inside it does the mode
        // matter.
        if (fromWhere != 0 || QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
            return !question.isRight().equals("0");
        }
        return QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Analysis;
    }

    /**
     * Splits a comma list and compares the trimmed parts exactly: "12, 15" contains "15" but not
     * "1", and null contains nothing.
     */
    private static boolean containsId(String ids, String id) {
        if (ids == null) {
            return false;
        }
        for (String part : ids.split(",")) {
            if (part.trim().equals(id)) {
                return true;
            }
        }
        return false;
    }
}
