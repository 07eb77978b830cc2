/*
 * Shows question-bank study records for one tab at a time, each with its module name and an action
 * label. setData swaps in the records and the tab's state string together, and the state alone
 * picks the label for every row. getRecord gives callers a bounds-checked lookup, unlike getItem,
 * which throws for a position outside the list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.QuestionBankStudyHistoryData;

import java.util.ArrayList;
import java.util.List;

/**
 * Question-bank study records of one tab: the module name, and what a tap does ("1" opens the
 * report, "2" resumes the practice).
 */
public class QuestionBankHistoryAdapter extends BaseAdapter {

    private final Context context;
    private List<QuestionBankStudyHistoryData.RecordListBean> records = new ArrayList<>();
    /**
     * Defaults to "2", so before setData every row would read "继续练习"; only the exact string "1"
     * switches the label to "查看报告".
     */
    private String state = "2";

    public QuestionBankHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<QuestionBankStudyHistoryData.RecordListBean> records, String state) {
        this.records = records;
        this.state = state;
        notifyDataSetChanged();
    }

    /**
     * The record at position, or null outside the list.
     */
    public QuestionBankStudyHistoryData.RecordListBean getRecord(int position) {
        // Example: with three records, positions -1 and 3 both give null, while 0 to 2 give the
        // matching record.
        if (position < 0 || position >= records.size()) {
            return null;
        }
        return records.get(position);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question_bank_history, parent, false);
        }
        // The label depends on the tab state, not on the record, so all rows of one tab show the
        // same action.
        QuestionBankStudyHistoryData.RecordListBean record = records.get(position);
        ((TextView) convertView.findViewById(R.id.history_module_tv)).setText(record.getModuleName());
        ((TextView) convertView.findViewById(R.id.history_action_tv)).setText("1".equals(state) ? "查看报告" : "继续练习");
        return convertView;
    }
}
