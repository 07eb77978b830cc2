/*
 * Shows a free-text question with its title, an optional stem, a 3000-character answer box and a
 * child ExplainFragment for the answer analysis. onCreate reads the question and fromWhere from
 * the arguments. When fromWhere is 0 it also keeps the host QuestionAct and casts the parent
 * fragment by whether the question has a parent id. initViews wires the input and ends with
 * updateShowAnswer, which attaches the explain fragment and shows or hides it according to
 * shouldShowAnswer. Each edit is written back into the question, and for top-level questions also
 * into the activity's question list; the look-parsing click sets a one-shot flag and reruns
 * updateShowAnswer.
 */
package com.wellera.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.wellera.R;
import com.wellera.bean.QuestionNew;
import com.wellera.model.HtmlTextHelper;
import com.wellera.utils.DataUtils;
import com.wellera.utils.DensityUtils;
import com.wellera.utils.HtmlUtils;
import com.wellera.utils.KeyboardUtils;
import com.wellera.view.TextEditTextView;
import com.wellera.view.ToastUtils;

import java.util.List;
import java.util.Objects;

/**
 * function:文字论述题界面
 */

public class SubjectiveQuestionFragment extends BaseQuestionFragment implements View.OnClickListener {
    /**
     * Shared with the ExplainFragment and the activity's list; setUseranswer, setShowAnswer and
     * setLookParsing change it in place.
     */
    private QuestionNew question;
    private int fromWhere = 0;
    private TextEditTextView answerInput;
    private TextView answerCountView;
    private ScrollView scrollView;
    private LinearLayout stemLayout;
    private QuestionFragment parentFragment;
    private SubQuestionFragment answerParentFragment;
    private QuestionAct activity;
    private ExplainFragment explainFragment;
    private TextView lookParsingView;
    private boolean lookingParsing = false;

    /**
     * Stores the question under "question" and the origin under "fromwhere"; onCreate reads the
     * same keys, so both must change together.
     */
    public static SubjectiveQuestionFragment newInstance(QuestionNew question, int fromWhere) {
        SubjectiveQuestionFragment fragment = new SubjectiveQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", question);
        bundle.putInt("fromwhere", fromWhere);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment has to be created through
        // newInstance.
        question = (QuestionNew) getArguments().getSerializable("question");
        fromWhere = getArguments().getInt("fromwhere");
        // Only fromWhere 0 sets activity and a parent reference. For other values all three stay
        // null: the text watcher then skips the list update, and attachExplainFragment uses
        // learnType "14".
        if (fromWhere == 0) {
            activity = (QuestionAct) getActivity();
            // A non-empty parent id means the question is part of a group hosted by
            // SubQuestionFragment; otherwise the host must be a QuestionFragment, or the cast
            // throws ClassCastException.
            if (!TextUtils.isEmpty(question.getParentqid()))
                answerParentFragment = (SubQuestionFragment) getParentFragment();
            else
                parentFragment = (QuestionFragment) getParentFragment();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subject_questionnew, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // The look-parsing view is only looked up in Practice mode, so elsewhere lookParsingView
        // stays null; updateShowAnswer checks for that.
        if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
            lookParsingView = view.findViewById(R.id.id_look_parsing);
            lookParsingView.setOnClickListener(this);
            lookParsingView.setVisibility(View.VISIBLE);
        }
        scrollView = view.findViewById(R.id.id_scroll);
        // Letting the scroll view take focus before its children means a touch on empty space
        // pulls focus off the answer box. Returning false from the listener leaves normal
        // scrolling in place.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.requestFocusFromTouch();
                return false;
            }
        });
        TextView toolTv = view.findViewById(R.id.id_tool_tv);
        // Grouped questions hide this view; top-level ones show it.
        if (answerParentFragment != null)
            toolTv.setVisibility(View.GONE);
        else
            toolTv.setVisibility(View.VISIBLE);
        answerInput = view.findViewById(R.id.id_subjective_questions_answer);
        // The 3000 here must match the "/3000" counter text and the toast check in answerWatcher.
        answerInput.setFilters(DensityUtils.lengthFilters(getContext(),3000));//设置字符数限制
        answerInput.setHighlightColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.g4482d5));
        answerInput.addTextChangedListener(answerWatcher);
        // Once the keyboard hides, a plain tap can no longer focus the box. A long click makes it
        // focusable again, and onClick requests focus explicitly.
        answerInput.setOnKeyBoardHideListener(new TextEditTextView.OnKeyBoardHideListener() {
            @Override
            public void onKeyHide(int keyCode,KeyEvent event) {
                answerInput.setFocusableInTouchMode(false);
            }
        });
        answerInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                answerInput.setFocusableInTouchMode(true);
                return false;
            }
        });
        answerInput.setOnClickListener(this);
        answerCountView = view.findViewById(R.id.id_questions_answer_num);
        // A failure while rendering the title is only printed, so the rest of the view is still
        // built.
        try {
            new HtmlTextHelper(getActivity(), view.findViewById(R.id.question_title),question.getTitle(), false, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The stem is shown only for top-level questions that have one; grouped questions never
        // show it here.
        if (!TextUtils.isEmpty(question.getStem())&&TextUtils.isEmpty(question.getParentqid())) {
            stemLayout = view.findViewById(R.id.lyt_stem);
            stemLayout.setVisibility(View.VISIBLE);
            try {
                new HtmlTextHelper(getActivity(), view.findViewById(R.id.question_stem), question.getStem(), false, false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Restores a saved answer by converting it to HTML and parsing it back into styled text.
        // setText fires answerWatcher, which updates the counter and writes the text back into the
        // question.
        if (!TextUtils.isEmpty(question.getUseranswer()))
            answerInput.setText(Html.fromHtml(HtmlUtils.toHtml(question.getUseranswer())));
        // Has to run after answerInput is set, because shouldShowAnswer disables it in Analysis
        // mode.
        updateShowAnswer();
    }

    /**
     * Creates the ExplainFragment only once and later re-adds the same instance if it has been
     * removed. commit() is asynchronous, so the fragment may not be added yet when this returns.
     */
    private void attachExplainFragment() {
        if (explainFragment == null) {
            Bundle args = new Bundle();
            args.putSerializable("question", question);
            if (fromWhere == 0)
                args.putString("learnType", activity.learnType);
            else
                args.putString("learnType", "14");
            //添加答案解析界面
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            explainFragment = ExplainFragment.newInstance(args, fromWhere);
            transaction.add(R.id.lyt_explain, explainFragment).commit();
        } else if (!explainFragment.isAdded())
            getChildFragmentManager().beginTransaction().add(R.id.lyt_explain, explainFragment).commit();
    }

    /**
     * Public so it can also be called from outside. Showing the answer makes the input read-only
     * by removing its key listener and hides the look-parsing view; the result is stored in the
     * question's show-answer flag.
     */
    public void updateShowAnswer() {
        attachExplainFragment();
        if (shouldShowAnswer()) {
            if (answerInput != null)
                answerInput.setKeyListener(null);
            if (lookParsingView != null)
                lookParsingView.setVisibility(View.GONE);
            getChildFragmentManager().beginTransaction().show(explainFragment).commit();
            // Skips the refresh while the add transaction from attachExplainFragment has not run
            // yet.
            if (explainFragment.isAdded())
                explainFragment.refreshExplain();
            question.setShowAnswer(true);
        } else {
            getChildFragmentManager().beginTransaction().hide(explainFragment).commit();
            question.setShowAnswer(false);
        }

    }

    /**
     * Not a pure query: it clears lookingParsing, and in Analysis mode it disables the input and
     * sets its hint. Exam mode, and any mode not tested here, returns false. When fromWhere is not
     * 0, only isRight() decides.
     */
    public boolean shouldShowAnswer() {
        boolean showAnswer = false;
        if (fromWhere == 0) {
            if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
                // Any value other than "0" shows the answer; isRight() must not return null, or
                // equals throws.
                if (!question.isRight().equals("0"))
                    showAnswer = true;
                else if (question.isLookParsing()) {
                    showAnswer = true;
                    lookingParsing = false;
                } else if (lookingParsing) {//标记用于查看解析
                    showAnswer = true;
                    lookingParsing = false;
                } else
                    showAnswer = false;
            } else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Exam) {
                showAnswer = false;
            } else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Analysis) {
                showAnswer = true;
                // In Analysis mode the box can never be typed in, and its hint explains why.
                answerInput.setEnabled(false);
                answerInput.setHint("查看解析时，无法作答。");
            }
        } else {
            if (!question.isRight().equals("0"))
                showAnswer = true;
            else
                showAnswer = false;
        }
        return showAnswer;
    }

    private TextWatcher answerWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // For example, 12 characters shows "12/3000". Outside Analysis mode the text of a
            // question that is not in a group is also copied into the list entry at
            // activity.currentIndex.
            int count = charSequence.length();
            // Example: 12 characters gives "12/3000".
            answerCountView.setText(count + "/3000");
            question.setUseranswer(charSequence.toString());
            // A non-null parentFragment means fromWhere is 0 and the question is not grouped.
            // activity.currentIndex must be a valid index in that list, or get throws.
            if (QuestionAct.studyMode != QuestionAct.StudyMode.EnumStudyMode_Analysis
                    && activity != null && parentFragment != null
                    && activity.questionData != null && activity.questionData.getQuestionList() != null)
                activity.questionData.getQuestionList().get(activity.currentIndex).setUseranswer(charSequence.toString());
            // The toast appears only when the count reaches exactly 3000 while the keyboard is
            // active for this box. Restoring a full saved answer with the keyboard closed
            // therefore shows nothing.
            if (isAdded() && KeyboardUtils.isInputMethodActive(getActivity(), answerInput) && count == 3000)
                ToastUtils.makeText(getContext(), "最多输入3000个字~", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Closes the keyboard when the fragment leaves the screen.
        KeyboardUtils.hideKeyboard(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the child fragments such as ExplainFragment, which would otherwise
        // not receive them.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null)
                    fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_look_parsing:
                // The flags must be set before updateShowAnswer so that shouldShowAnswer sees
                // them.
                lookingParsing = true;
                question.setLookParsing(true);
                updateShowAnswer();
                break;
                case R.id.id_subjective_questions_answer:
                    // Grouped questions ask the parent to relayout; otherwise the page scrolls to
                    // the bottom so the box stays in view when the keyboard opens.
                    if (answerParentFragment != null)
                        answerParentFragment.refreshLayout();
                    else
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    answerInput.setFocusable(true);
                    answerInput.requestFocus();
                    answerInput.requestFocusFromTouch();
                    KeyboardUtils.showKeyboard(getActivity(), answerInput);
                    break;
        }
    }
}
