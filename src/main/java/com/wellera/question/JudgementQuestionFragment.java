/*
 * Renders a judgement question's title and option rows, records which option the user taps, and
 * then, depending on the study mode, reveals the answer with an explanation child fragment or
 * moves to the next page. A fromwhere of 0 means the fragment lives inside QuestionAct, whose
 * paper, progress, pagers and settings it reads and drives; any other value leaves the activity
 * and parent references null. Taps run selectOption, which writes the chosen option ID into the
 * question, and then onAnswered, which calls showResult, goNext or both. showResult always creates
 * the explain fragment first, then shows or hides it, and locks and colours the options when the
 * answer may be shown.
 */
package com.wellera.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.wellera.R;
import com.wellera.bean.QuestionNew;
import com.wellera.model.HtmlTextHelper;
import com.wellera.utils.DensityUtils;
import com.wellera.utils.HtmlUtils;

import java.util.ArrayList;
import java.util.List;

public class JudgementQuestionFragment extends BaseQuestionFragment implements View.OnClickListener {

    private ExplainFragment explainFragment;
    /**
     * Set only for a sub-question opened inside QuestionAct; goNext reads its currentIndex,
     * fragments and viewPager.
     */
    private SubQuestionFragment answerParentFragment;
    /**
     * Set only for a top-level question opened inside QuestionAct; selectOption uses it to decide
     * whether to copy the answer into the paper.
     */
    private QuestionFragment parentFragment;

    /**
     * Shared with the explain fragment through its bundle; selectOption and showResult change its
     * user answer and show-answer flag in place.
     */
    private QuestionNew question;

    /**
     * 0 means hosted by QuestionAct; every activity access below is guarded by this value or by
     * parentFragment.
     */
    private int fromWhere;

    private QuestionAct questionAct;

    private ViewGroup optionRoot;
    /**
     * The three lists are filled in step, so index i in each refers to option i and to
     * getOptionIDs()[i].
     */
    private ArrayList<ViewGroup> optionGroups;
    private ArrayList<TextView> optionTabs; // 选项的序号
    private ArrayList<TextView> optionTexts; // 选项的文本

    /**
     * Passing the question and origin as arguments lets the fragment read them again in onCreate
     * after it is re-created.
     */
    public static JudgementQuestionFragment newInstance(QuestionNew question,int fromWhere) {
        JudgementQuestionFragment fragment = new JudgementQuestionFragment();
        Bundle args = new Bundle();
        args.putSerializable("question", question);
        args.putInt("fromwhere",fromWhere);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        question = (QuestionNew) getArguments().getSerializable("question");
        fromWhere = getArguments().getInt("fromwhere");
        // An empty parent question ID marks a top-level page whose parent is a QuestionFragment;
        // otherwise the parent is the SubQuestionFragment holding the group.
        if (fromWhere == 0) {
            questionAct = (QuestionAct) getActivity();
            if (TextUtils.isEmpty(question.getParentqid()))
                parentFragment = (QuestionFragment) getParentFragment();
            else
                answerParentFragment = (SubQuestionFragment) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_judgement_question, null);
        initViews(view);
        return view;
    }

    private void initViews(View rootView) {
        HtmlTextHelper titleTx = null;
        try {
            titleTx = new HtmlTextHelper(getActivity(),(TextView)rootView.findViewById(R.id.question_title),question.getTitle(), false,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 选项部分
        optionRoot = (ViewGroup) rootView.findViewById(R.id.question_option_root);
        // Without option IDs nothing can be selected or marked, so the else branch shows a toast
        // and closes the activity.
        if (question != null && question.getOptionIDs() != null) {
            final int count = question.getOptionIDs().length;
            optionGroups = new ArrayList<>();
            optionTabs = new ArrayList<>();
            optionTexts = new ArrayList<>();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            String userAnswer = question.getUseranswer();
            for (int i = 0; i < count; i++) {
                final View item = inflater.inflate(R.layout.sub_question_option, null);
                TextView tabTx = (TextView) item.findViewById(R.id.question_option_tab);
                // 客观题的选项文本支持HTML标签
                final TextView contentTx = (TextView) item.findViewById(R.id.question_option_txt);

                // 0x41 is the character A, so option 0 is labelled A and option 1 B, which matches
                // the letters letterForIndex produces for markAnswers.
                tabTx.setText(Html.fromHtml(String.valueOf(Character.toChars(0x41 + i))));
                try {
                    HtmlTextHelper option = new HtmlTextHelper(getActivity(),contentTx,HtmlUtils.cleanText(question.getOption()[i]),true,false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Both the letter and its text are clickable; onClick maps either one to the same
                // tab.
                tabTx.setOnClickListener(this);
                contentTx.setOnClickListener(this);

                ViewGroup option = (ViewGroup) item.findViewById(R.id.question_option);
                String optionID = question.getOptionIDs()[i];
                // The option ID is kept as the row's tag so it can be read back from the view.
                option.setTag(optionID); // 当被选中时可以据此取得
                if (TextUtils.equals(userAnswer, optionID))
                    tabTx.setSelected(true);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = DensityUtils.dp2px(getActivity(), 0);
                lp.rightMargin = DensityUtils.dp2px(getActivity(), 0);
                lp.topMargin = DensityUtils.dp2px(getActivity(), 0);
                optionRoot.addView(item,lp);
                // 保存以用于设置选中状态
                optionGroups.add(option);
                optionTabs.add(tabTx);
                optionTexts.add(contentTx);
            }

            // 如果该题的答题历史不为空
            if (question.getUseranswer()!=null && !question.getUseranswer().equals("")) {
                String[] optionIDS = question.getOptionIDs();  // 获取选项的ID
                for (int i = 0; i < optionIDS.length; i++) {
                    if (optionIDS[i].equals(question.getUseranswer())) {
                        optionTabs.get(i).setSelected(true);//将用户选择的答案框 设置成选中状态
                    } else {
                        optionTabs.get(i).setSelected(false); //没有选择的答案框 不选中
                    }
                }
            }

            // Calling showResult at creation makes questions in analysis mode, or questions
            // already answered, appear marked as soon as they are built.
            showResult();
        } else {
            Toast.makeText(getActivity(),"获取试题失败，请重新加载。",Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the text is turned into a selection of the tab at the same index, so both paths
        // share selectOption.
        switch (v.getId()) {
            case R.id.question_option_tab:
                selectOption((TextView)v);
                onAnswered();
                break;
            case R.id.question_option_txt:
                selectOption(optionTabs.get(indexOfOptionText((TextView) v)));
                onAnswered();
                break;
            default:
                break;
        }
    }

    /**
     * In practice mode the result is shown at once, and the pager only advances automatically when
     * autoNext is on and isRight is "1"; every other mode advances straight away without showing
     * anything.
     */
    private void onAnswered(){
        if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
            showResult();
            if (questionAct.autoNext && question.isRight().equals("1")) {
                goNext();
            }
        } else {
            goNext();
        }

    }

    /**
     * Matches by reference rather than by content; if the view is not found, 0 is returned, which
     * selects the first option.
     */
    private int indexOfOptionText(TextView textView) {
        int result = 0;
        for (int i = 0; i < optionTexts.size(); i++) {
            if (textView == optionTexts.get(i)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Progress and submission need QuestionAct, which exists only when fromWhere is 0.
     */
    private void goNext() {
        if (fromWhere == 0)
            questionAct.updateProgress(true);
        if (fromWhere == 0)
            questionAct.submitAnswer();
        // In any other study mode the answer is only saved and the page does not move.
        if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Exam ||
                QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
            if (TextUtils.isEmpty(question.getParentqid())) {
                // The whole quiz ends after the last top-level page; otherwise the outer pager
                // moves one page forward.
                if (questionAct.currentPosition == questionAct.questionFragments.size() - 1) {
                    questionAct.finishQuestion(false);
                } else {
                    questionAct.questionPager.setCurrentItem(questionAct.currentPosition+1);
                }
            } else {
                // A sub-question ends the quiz only if it is the last sub-question on the last
                // outer page. For example, with 3 sub-questions and currentIndex 2 on outer page 4
                // of 10, the next branch moves the outer pager to page 5.
                if (answerParentFragment.currentIndex == answerParentFragment.fragments.size() - 1 &&
                        questionAct.currentPosition == questionAct.questionFragments.size() - 1) {
                    questionAct.finishQuestion(false);
                } else {
                    if (answerParentFragment.currentIndex < answerParentFragment.fragments.size() - 1) {
                        answerParentFragment.viewPager.setCurrentItem(answerParentFragment.currentIndex +1);
                    } else {
                        questionAct.questionPager.setCurrentItem(questionAct.currentPosition+1);
                    }
                }
            }


        }
    }

    /**
     * Reference comparison finds the tapped tab; the loop also deselects every other tab, so
     * exactly one stays selected.
     */
    private void selectOption(TextView tab) {
        String[] optionList = question.getOptionIDs();
        for (int i = 0; i < optionTabs.size(); i++) {
            if (tab == optionTabs.get(i)) {
                optionTabs.get(i).setSelected(true); //将用户当前点击选择的 设置成选中状态
                // Index 0 stores the first option ID and any other index stores the second, which
                // fits the two options of a judgement question.
                if (i == 0) {
                    question.setUseranswer(optionList[0]); // 保存选中的UserAnsser中
                    if (parentFragment != null) // a sub-question's page holds its group, not this question
                        questionAct.paper.getQuestionList().get(questionAct.currentPosition).setUseranswer(optionList[0]);
                } else {
                    question.setUseranswer(optionList[1]);// 保存选中的UserAnsser中
                    if (parentFragment != null) // a sub-question's page holds its group, not this question
                        questionAct.paper.getQuestionList().get(questionAct.currentPosition).setUseranswer(optionList[1]);
                }
            } else {
                optionTabs.get(i).setSelected(false); //其余的 设置成未选中的状态
            }
        }
    }

    /**
     * Removing the listeners as well as clickability keeps answered questions from being changed
     * once the answer is shown.
     */
    private void disableOptions() {
        for (TextView tabTx : optionTabs) {
            tabTx.setClickable(false);
            tabTx.setOnClickListener(null);
        }
        for (TextView contentTx : optionTexts) {
            contentTx.setClickable(false);
            contentTx.setOnClickListener(null);
        }
    }

    /**
     * The letters A, B and so on are compared with the answer texts. When the answer is right,
     * only the user's letter turns green. When it is wrong, the correct letter turns green and the
     * user's letter turns red; for example, answer A and user answer B colour tab 0 green and tab
     * 1 red. With no user answer, only the correct letter is marked.
     */
    private void markAnswers() {
        if (!TextUtils.isEmpty(question.getUseranswer())) {
            for (int i = 0; i < optionTabs.size(); i++) {
                if (question.isRight().equals("1")) {
                    if (question.getUserAnswerTxt().equals(letterForIndex(i + ""))) {
                        optionTabs.get(i).setBackgroundResource(R.mipmap.single_choose_true);
                        optionTabs.get(i).setTextColor(getResources().getColor(R.color.g82c12f));
                    }
                } else {
                    if (question.getAnswerTxt().equals(letterForIndex(i + ""))) {
                        optionTabs.get(i).setBackgroundResource(R.mipmap.single_choose_true);
                        optionTabs.get(i).setTextColor(getResources().getColor(R.color.g82c12f));
                    }

                    if (question.getUserAnswerTxt().equals(letterForIndex(i + ""))) {
                        optionTabs.get(i).setBackgroundResource(R.mipmap.single_choose_false);
                        optionTabs.get(i).setTextColor(getResources().getColor(R.color.ge93434));
                    }
                }

            }
        } else {
            for (int i = 0; i < optionTabs.size(); i++) {
                if (question.getAnswerTxt().equals(letterForIndex(i+""))) {
                    optionTabs.get(i).setBackgroundResource(R.mipmap.single_choose_true);
                    optionTabs.get(i).setTextColor(getResources().getColor(R.color.g82c12f));
                }
            }
        }
    }

    /**
     * Takes the index as a string: "0" to "8" map to A to I, and anything else returns an empty
     * string that matches no answer text.
     */
    private String letterForIndex(String index) {
        switch (index) {
            case "0":
                return "A";
            case "1":
                return "B";
            case "2":
                return  "C";
            case "3":
                return "D";
            case "4":
                return "E";
            case "5":
                return "F";
            case "6":
                return "G";
            case "7":
                return "H";
            case "8":
                return "I";
            default:
                return "";
        }
    }

    /**
     * The explain fragment is created once and re-added only if it is not already attached.
     * Outside QuestionAct the learn type is fixed at "14".
     */
    private void showExplain() {
        final FragmentManager manager = getChildFragmentManager();
        if (explainFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("question",question);
            if (fromWhere == 0) {
                bundle.putString("learnType", questionAct.learnType);
            } else {
                bundle.putString("learnType", "14");
            }
            FragmentTransaction transaction = manager.beginTransaction();

            explainFragment = ExplainFragment.newInstance(bundle,fromWhere);

            transaction.add(R.id.lyt_explain, explainFragment).commit();
        } else {
            if (!explainFragment.isAdded())
                manager.beginTransaction().add(R.id.lyt_explain,explainFragment).commit();
        }
    }

    /**
     * showExplain runs first so explainFragment is never null at the show or hide below.
     */
    public void showResult() {
        showExplain();
        if (shouldShowAnswer()) {
            disableOptions();
            markAnswers();
            getChildFragmentManager().beginTransaction().show(explainFragment).commit();
            // A transaction committed just before may not have attached the fragment yet; in that
            // case refreshExplain is skipped.
            if (explainFragment.isAdded())
                explainFragment.refreshExplain();
            question.setShowAnswer(true);
        } else {
            getChildFragmentManager().beginTransaction().hide(explainFragment).commit();
            question.setShowAnswer(false);
        }
    }

    /**
     * In practice mode, and outside QuestionAct, the answer shows for any isRight value other than
     * "0". Exam mode never shows it and analysis mode always does.
     */
    public boolean shouldShowAnswer() {
        if (fromWhere == 0) {
            if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Practice) {
                return !question.isRight().equals("0");  // 练习模式下做完题才知道对不对
            } else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Exam) {
                return false;  // 考试模式啥时候都不知道对不对
            } else if (QuestionAct.studyMode == QuestionAct.StudyMode.EnumStudyMode_Analysis) {
                return true; // 解析模式下一定要显示答案
            } else {
                return false;
            }
        } else {
            return !question.isRight().equals("0");  // 做完题才知道对不对
        }
    }

    /**
     * Results are forwarded to every child fragment, including the explain fragment, which would
     * not receive them otherwise.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null)
                    fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
