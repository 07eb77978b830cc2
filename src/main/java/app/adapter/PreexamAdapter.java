/*
 * Shows each pre-exam escort subject with its price and a check box that mirrors the subject's
 * isCheck flag. The adapter keeps no selection of its own: the check state lives in the
 * PreexamEscort objects. Whoever toggles those flags must refresh the list for the boxes to
 * follow.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.PreexamEscort;

import java.util.List;

/**
 * Subjects of the pre-exam escort offer with a check box each; the list's item click toggles
 * the boxes.
 */
public class PreexamAdapter extends BaseAdapter {

    /** Callbacks of a row; the rows have none beyond the list's item click. */
    public interface ItemListener {
    }

    private Activity activity;
    /**
     * The caller's list itself, not a copy, so additions or flag changes made elsewhere appear
     * after notifyDataSetChanged; null gives an empty list.
     */
    private List<PreexamEscort> escorts;

    public PreexamAdapter(Activity activity, List<PreexamEscort> escorts, ItemListener listener) {
        this.activity = activity;
        this.escorts = escorts;
    }

    @Override
    public int getCount() {
        return escorts == null ? 0 : escorts.size();
    }

    @Override
    public Object getItem(int position) {
        return escorts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_preexam, parent, false);
        }
        // Every field is refilled on each call because a recycled row may still show another
        // subject's name, price and check state. The price is shown with "￥" in front of its
        // value.
        PreexamEscort escort = escorts.get(position);
        ((TextView) convertView.findViewById(R.id.preexam_name)).setText(escort.getSubjectName());
        ((TextView) convertView.findViewById(R.id.preexam_price)).setText("￥" + escort.getPrice());
        ((CheckBox) convertView.findViewById(R.id.preexam_check)).setChecked(escort.isCheck());
        return convertView;
    }
}
