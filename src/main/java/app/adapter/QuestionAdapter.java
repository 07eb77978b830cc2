/*
 * Lists the user's questions, showing the content and add time of each in a recycled row. The list
 * starts empty and is replaced whole by setQuestions, which also triggers the redraw.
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
 * The user's questions: text and time of each.
 */
public class QuestionAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts as an empty list so getCount and getView work before setQuestions is first called.
     */
    private List<MyQuestions.ListBean> questions = new ArrayList<>();

    public QuestionAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself rather than a copy, so changes made to it later show only after
     * another notifyDataSetChanged.
     */
    public void setQuestions(List<MyQuestions.ListBean> questions) {
        this.questions = questions;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_question, parent, false);
        }
        // Both fields are set on every call, since a reused row still holds the previous
        // question's text.
        MyQuestions.ListBean question = questions.get(position);
        ((TextView) convertView.findViewById(R.id.question_content_tv)).setText(question.getContent());
        ((TextView) convertView.findViewById(R.id.question_time_tv)).setText(question.getAddtime());
        return convertView;
    }
}
