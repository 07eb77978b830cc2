/*
 * Backs a ListView of CityItem entries in the caller's list order. Rows are inflated from
 * item_select_province and reused through a ViewHolder kept in the view's tag. getView shows a
 * letter header only on the row that getPositionForSection reports as the first with that letter.
 * Headers therefore group correctly only when the list is sorted by letter, as PinyinComparator
 * orders it. The list is held by reference, not copied.
 */
package com.wellera.utils.SizeBar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.R;

import java.util.List;

/**
 * The sorted province list; the first item of each letter carries the letter as a header.
 */
public class ProvinceAdapter extends BaseAdapter {

    private Context context;
    private List<CityItem> items;

    public ProvinceAdapter(Context context, List<CityItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Position of the first item filed under the letter, or -1 when there is none.
     */
    public int getPositionForSection(int section) {
        // This is a linear scan over all items, and getView runs it once per row drawn, so its
        // cost grows with list length.
        for (int i = 0; i < items.size(); i++) {
            String letters = items.get(i).getSortLetters();
            // The section int is compared with the first char of sortLetters, e.g. section 66
            // matches "B". Null letters are skipped, but an empty string would throw
            // StringIndexOutOfBoundsException at charAt(0).
            if (letters != null && letters.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise its holder comes
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_province, parent, false);
            holder = new ViewHolder();
            holder.letterText = convertView.findViewById(R.id.province_letter_tv);
            holder.nameText = convertView.findViewById(R.id.province_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CityItem item = items.get(position);
        String letters = item.getSortLetters();
        // With sorted letters A, A, B, getPositionForSection('A') is 0, so row 1 hides its header
        // while rows 0 and 2 show A and B.
        if (letters != null && position == getPositionForSection(letters.charAt(0))) {
            holder.letterText.setVisibility(View.VISIBLE);
            holder.letterText.setText(letters);
        } else {
            // GONE is set explicitly because a recycled row may still show the header of the item
            // it last displayed.
            holder.letterText.setVisibility(View.GONE);
        }
        holder.nameText.setText(item.getName());
        return convertView;
    }

    class ViewHolder {
        TextView letterText;
        TextView nameText;
    }
}
