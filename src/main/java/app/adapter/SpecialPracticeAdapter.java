/*
 * Shows question-bank special practice chapters in a ListView. Each row has fixed icons, the
 * chapter title, the accuracy as a percentage, and progress as studied units over total questions.
 * setPractices copies the data in and refreshes, and taps on a row go to an optional listener with
 * that row's position, leaving the listener to look up the item itself.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.QuesBankSpecialPractice;

import java.util.ArrayList;

public class SpecialPracticeAdapter extends BaseAdapter {

    /**
     * Taken from the parent on each getView call, since no constructor here receives a context.
     */
    private Context context;
    private ArrayList<QuesBankSpecialPractice> practices = new ArrayList<>();

    /**
     * Copies the items, so later changes to the caller's list have no effect until this is called
     * again; an empty list clears the rows.
     */
    public void setPractices(ArrayList<QuesBankSpecialPractice> practices) {
        this.practices.clear();
        this.practices.addAll(practices);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return practices.size();
    }

    @Override
    public Object getItem(int position) {
        return practices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        context = parent.getContext();
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quesbank_special_practice, parent, false);
            viewHolder.joinIcon = (ImageView) view.findViewById(R.id.join_icon_iv);
            viewHolder.itemIcon = (ImageView) view.findViewById(R.id.item_icon_iv);
            viewHolder.specialPracticeLayout = (RelativeLayout) view.findViewById(R.id.special_practice_cl);
            viewHolder.chapterName = (TextView) view.findViewById(R.id.chapter_name_tv);
            viewHolder.correctRate = (TextView) view.findViewById(R.id.correct_rate_tv);
            viewHolder.progressRate = (TextView) view.findViewById(R.id.progress_rate_tv);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        QuesBankSpecialPractice item = practices.get(position);
        // Both icons are fixed resources, applied again on every bind whatever the item.
        viewHolder.itemIcon.setBackground(context.getResources().getDrawable(R.mipmap.special_practice_item_icon));
        viewHolder.joinIcon.setBackground(context.getResources().getDrawable(R.mipmap.more_examin));
        viewHolder.chapterName.setText(item.getTitle());
        // Accuracy is shown as given with a percent sign appended, e.g. 85 becomes "85" followed
        // by the sign.
        viewHolder.correctRate.setText(item.getAccuracy() + "\uff05");
        // Progress reads studied units over question count, e.g. 12 and 40 give "12/40".
        viewHolder.progressRate.setText(item.getUnitStudyNum() + "/" + item.getUnitQuestionNum());
        // A fresh listener per bind captures the current position, so a recycled row reports the
        // position it shows now; clicks are ignored while no listener is set.
        viewHolder.specialPracticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
        return view;
    }

    class ViewHolder {
        ImageView joinIcon;
        ImageView itemIcon;
        RelativeLayout specialPracticeLayout;
        TextView chapterName;
        TextView correctRate;
        TextView progressRate;

    }


    private OnItemClickListener listener = null;

    public interface OnItemClickListener {
        void onItemClick(View view, int pisition);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


}
