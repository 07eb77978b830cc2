/*
 * Hosts a group question: it shows the shared stem and a tabbed ViewPager with one child fragment
 * per sub-question, chosen by each sub-question's engine mode. It keeps the visible sub-question
 * in currentIndex and saves it into the group question. JudgementQuestionFragment reads
 * currentIndex, fragments and viewPager to decide where to go after an answer. When the user
 * leaves a sub-question page that has an answer, outside analysis mode, that answer is submitted
 * through QuestionAct before the index moves on.
 */
package com.wellera.question;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wellera.R;
import com.wellera.bean.QuestionNew;
import com.wellera.model.HtmlTextHelper;
import com.wellera.utils.KeyboardUtils;
import com.wellera.utils.LogUtils;
import com.wellera.view.GroupOBJQuestionLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class SubQuestionFragment extends BaseQuestionFragment {

    private QuestionFragment parentFragment;

    private LinearLayout stemLayout;
    private TabLayout tabLayout;
    /**
     * Public so child question fragments can move between sub-questions.
     */
    public ViewPager viewPager;
    /**
     * Holds one page per sub-question, in list order; titles has the same length.
     */
    public List<Fragment> fragments;
    public List<String> titles;
    private QuestionNew question;
    /**
     * Index of the visible sub-question; it is updated only in onPageSelected, after the previous
     * page's answer has been submitted.
     */
    public  int currentIndex = 0;
    private QuestionAct questionAct;
    private GroupOBJQuestionLayout groupLayout;
    private TextView curNumText;
    private TextView totalNumText;
    private TextView unitNameText;

    public static SubQuestionFragment newInstance(QuestionNew question) {
        SubQuestionFragment fragment = new SubQuestionFragment();
        Bundle args = new Bundle();
        args.putSerializable("question",question);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        question = (QuestionNew) getArguments().getSerializable("question");
        questionAct = (QuestionAct) getActivity();
        parentFragment = (QuestionFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groupobj_question,null);
        initViews(view);
        return view;
    }

    private void initViews(View rootView) {
        groupLayout = (GroupOBJQuestionLayout) rootView.findViewById(R.id.id_group_layout);
        curNumText = (TextView) rootView.findViewById(R.id.cur_question);
        totalNumText = (TextView) rootView.findViewById(R.id.total_question);
        unitNameText = (TextView) rootView.findViewById(R.id.unit_name);
        String totalNum = "/"+ (questionAct.paper != null ? questionAct.paper.getQuestionList().size() : 0);
        String stem = "该题没有资料！";
        // The stem comes from the first sub-question, so the sub-question list must not be empty.
        if (!TextUtils.isEmpty(question.getSubquestionList().get(0).getStem()))
            stem = question.getSubquestionList().get(0).getStem();
        stemLayout = (LinearLayout) rootView.findViewById(R.id.lyt_stem);
        HtmlTextHelper stemHtml = null;
        try {
            stemHtml = new HtmlTextHelper(getActivity(),(TextView)rootView.findViewById(R.id.question_stem),stem,false,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_subquestion_title);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_subquestion_pager);
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        // The counter shows the position among sub-questions, for example 1/4, not among questions
        // of the paper.
        totalNumText.setText("/"+question.getSubquestionList().size());
        curNumText.setText(String.valueOf(1));
        unitNameText.setText(question.getSubquestionList().get(0).getQuetypename());
        for (int i = 0; i < question.getSubquestionList().size(); i++) {
            titles.add("问题"+(i+1));
            QuestionNew subQuestion = question.getSubquestionList().get(i);
            // Engine modes 1 to 4 pick choice, fill, judgement or subjective pages; any other
            // value gets an empty page so the indexes stay aligned.
            switch (subQuestion.getEnginemode()) {
                case 1:
                    // An origin of 0 makes each child treat QuestionAct as its host.
                    fragments.add(ChoiceEngineFragment.newInstance(subQuestion,0));
                    break;
                case 2:
                    fragments.add(FillEngineFragment.newInstance(subQuestion,0));
                    break;
                case 3:
                    fragments.add(JudgementQuestionFragment.newInstance(subQuestion,0));
                    break;
                case 4:
                    fragments.add(SubjectiveQuestionFragment.newInstance(subQuestion,0));
                    break;
                default:
                    fragments.add(EmptyQuestionFragment.newInstance());
                    break;
            }
        }
        // The child fragment manager ties the pages to this fragment's lifecycle.
        SubQuestionAdapter adapter = new SubQuestionAdapter(getChildFragmentManager(),fragments,titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (getActivity() != null) KeyboardUtils.hideKeyboard(getActivity());
                // currentIndex still holds the page being left here, so its answer is submitted
                // before the index changes.
                if (QuestionAct.studyMode != QuestionAct.StudyMode.EnumStudyMode_Analysis &&
                        !TextUtils.isEmpty(question.getSubquestionList().get(currentIndex).getUseranswer())){
                    questionAct.updateProgress(true);
                    questionAct.submitAnswer();
                }
                // After the update, progress, the saved index, the counter and the type label all
                // follow the new page.
                currentIndex = position;
                questionAct.updateProgress(true);
                question.setCurSubQuestionIndex(position);
                curNumText.setText(String.valueOf(position + 1));
                unitNameText.setText(question.getSubquestionList().get(position).getQuetypename());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Restores the sub-question that was visible last time this group was shown.
        viewPager.setCurrentItem(question.getCurSubQuestionIndex());
        LogUtils.log("mqz", "setCurrentItem  question.getCurSubQuestionIndex()" + question.getCurSubQuestionIndex());
    }

    public void selectSubQuestion(int which) {
        viewPager.setCurrentItem(which);
    }

    /**
     * Rebuilds the group layout so it reflects the current answers.
     */
    public void refreshLayout() {
        groupLayout.refresh();
    }

    /**
     * Serves the fixed list of sub-question fragments and their tab titles.
     */
    public class SubQuestionAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        private List<String> titles;

        public SubQuestionAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The count uses titles, which always has the same length as fragments.
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the title lookup within the list for any position.
            return titles.get(position % titles.size());
        }
    }
}
