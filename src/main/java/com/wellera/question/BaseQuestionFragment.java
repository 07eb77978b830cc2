package com.wellera.question;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.wellera.bean.QuestionNew;

/**
 * Base of the question engines that QuestionFragment puts into its page (choice, fill-in,
 * judgement, written, group and empty).
 */
public abstract class BaseQuestionFragment extends Fragment {

    /**
     * After an answer in exam or practice mode: the next sub-question of a group, else the next
     * page; the last one hands the paper in. Needs a QuestionAct host (fromWhere 0).
     */
    protected void goNext(QuestionAct questionAct, QuestionNew question, SubQuestionFragment answerParentFragment) {
        questionAct.updateProgress(true);
        questionAct.submitAnswer();
        if (QuestionAct.studyMode != QuestionAct.StudyMode.EnumStudyMode_Exam &&
                QuestionAct.studyMode != QuestionAct.StudyMode.EnumStudyMode_Practice) {
            return;
        }
        boolean lastPage = questionAct.currentPosition == questionAct.questionFragments.size() - 1;
        if (!TextUtils.isEmpty(question.getParentqid()) && answerParentFragment != null
                && answerParentFragment.currentIndex < answerParentFragment.fragments.size() - 1) {
            answerParentFragment.viewPager.setCurrentItem(answerParentFragment.currentIndex + 1);
        } else if (lastPage) {
            questionAct.finishQuestion(false);
        } else {
            questionAct.questionPager.setCurrentItem(questionAct.currentPosition + 1);
        }
    }
}
