/*
 * Lists the user's questions as a paged feed. setQuestions replaces the data, setLoadEnd marks
 * that no more pages follow, and each of them redraws the list. getView binds content and time,
 * shows the end marker on the final row only while loadEnd is set, and forwards row taps to the
 * listener with the position and the bean.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.MyQuestions;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's questions, with taps handed to an OnQuestionClickListener. Once the last page is
 * shown, the last row says that there is no more.
 */
public class QuestionListAdapter extends BaseAdapter {

    public interface OnQuestionClickListener {
        void onQuestionClick(int position, MyQuestions.ListBean listBean);
    }

    private final Context context;
    /**
     * Must be non-null, since row taps call it without a check.
     */
    private final OnQuestionClickListener listener;
    private List<MyQuestions.ListBean> questions = new ArrayList<>();
    /**
     * False until setLoadEnd(true); it stays set across setQuestions calls until it is reset
     * explicitly.
     */
    private boolean loadEnd;

    public QuestionListAdapter(Context context, OnQuestionClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setQuestions(List<MyQuestions.ListBean> questions) {
        this.questions = questions;
        notifyDataSetChanged();
    }

    public void setLoadEnd(boolean loadEnd) {
        this.loadEnd = loadEnd;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_question, parent, false);
        }
        final MyQuestions.ListBean question = questions.get(position);
        ((TextView) convertView.findViewById(R.id.question_content_tv)).setText(question.getContent());
        ((TextView) convertView.findViewById(R.id.question_time_tv)).setText(question.getAddtime());
        // Example: with 10 questions and loadEnd true, only position 9 shows the end view. Every
        // other row sets it to GONE, so a recycled former last row does not carry the marker over.
        convertView.findViewById(R.id.question_end_tv).setVisibility(loadEnd && position == questions.size() - 1 ? View.VISIBLE : View.GONE);
        // A new listener is attached on each bind so the captured position and question match the
        // row's current data, not whatever the recycled view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQuestionClick(position, question);
            }
        });
        return convertView;
    }
}
