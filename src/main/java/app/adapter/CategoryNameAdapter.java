/*
 * Shows exam names from a String array, and each row is the inflated TextView itself.
 * setSelectedPosition marks one row selected and redraws, which clears the mark from the row
 * selected before.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.R;

/**
 * Plain list of exam names; the row at the selected position is shown selected.
 */
public class CategoryNameAdapter extends BaseAdapter {
    private Context context;
    private String[] names;
    /**
     * -1 matches no row, so nothing is selected until setSelectedPosition runs.
     */
    private int selectedPosition = -1;

    public CategoryNameAdapter(Context context, String[] names) {
        this.context = context;
        this.names = names;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array shows no rows.
        return names != null ? names.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_examin_exam, parent, false);
        }
        // The cast requires item_examin_exam's root view to be a TextView.
        TextView nameView = (TextView) convertView;
        nameView.setText(names[position]);
        // The selected state is set on every bind, true or false, so a recycled row does not keep
        // a stale mark.
        nameView.setSelected(position == selectedPosition);
        return convertView;
    }
}
