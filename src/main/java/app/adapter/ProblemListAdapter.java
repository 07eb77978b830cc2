/*
 * Binds a list of ProblemData, given at construction, to a ListView using the view-holder pattern.
 * The two TextViews of a row are looked up once, when the row is inflated, and kept in the row's
 * tag. Later calls that reuse the row read the holder back instead of searching the view tree
 * again.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.ProblemData;

import java.util.List;

/**
 * The common questions of the recommend-gift rules page: each row shows a question and its answer.
 */
public class ProblemListAdapter extends BaseAdapter {

    private Context context;
    private List<ProblemData> problems;

    public ProblemListAdapter(Context context, List<ProblemData> problems) {
        this.context = context;
        this.problems = problems;
    }

    @Override
    public int getCount() {
        // A null list gives no rows rather than an exception.
        return problems == null ? 0 : problems.size();
    }

    @Override
    public Object getItem(int position) {
        return problems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_problem_list, parent, false);
            holder = new ViewHolder();
            holder.titleText = convertView.findViewById(R.id.problem_title_tv);
            holder.contentText = convertView.findViewById(R.id.problem_content_tv);
            // The tag is what links a recycled row to its holder; without it the else branch would
            // read null and the setText calls below would fail.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProblemData problem = problems.get(position);
        holder.titleText.setText(problem.getTitle());
        holder.contentText.setText(problem.getContent());
        return convertView;
    }

    /**
     * Holds the title and content views of one inflated row view, not of one data item, since rows
     * are reused across positions.
     */
    class ViewHolder {
        TextView titleText;
        TextView contentText;
    }
}
