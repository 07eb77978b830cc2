/*
 * Shows the choices for questions per practice, each from a SetQuestionNumberData whose isChoose
 * flag marks the current pick. The adapter only reflects that flag. Changing the choice means
 * updating the flags in the data and then calling setData or notifyDataSetChanged.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.SetQuestionNumberData;

import java.util.List;

/**
 * Choices of the number of questions per practice; the chosen one shows a tick.
 */
public class QuestionNumberAdapter extends BaseAdapter {
    private Context context;
    private List<SetQuestionNumberData> items;

    public QuestionNumberAdapter(Context context, List<SetQuestionNumberData> items) {
        this.context = context;
        this.items = items;
    }

    public void setData(List<SetQuestionNumberData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question_number, parent, false);
        }
        SetQuestionNumberData item = items.get(position);
        TextView titleView = convertView.findViewById(R.id.question_number_tv);
        // The title gets "题" appended, e.g. a title of 10 shows "10题"; the selected state carries
        // the chosen flag to any state-based styling.
        titleView.setText(item.getTitle() + "题");
        titleView.setSelected(item.isChoose());
        ImageView chooseView = convertView.findViewById(R.id.question_number_iv);
        // INVISIBLE rather than GONE keeps the tick's space, so chosen and unchosen rows stay
        // aligned.
        chooseView.setVisibility(item.isChoose() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
