/*
 * Lists paper titles in the platform's single-line list item; setPapers replaces the list and
 * refreshes. The list starts empty so the adapter can be attached before data arrives.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.bean.HotPaper;

import java.util.ArrayList;
import java.util.List;

/**
 * List of hot papers, one title per row.
 */
public class HotPaperListAdapter extends BaseAdapter {

    private List<HotPaper> papers = new ArrayList<>();

    /**
     * Keeps the reference as given. The list must not be null, since getCount reads its size
     * directly.
     */
    public void setPapers(List<HotPaper> papers) {
        this.papers = papers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return papers.size();
    }

    @Override
    public Object getItem(int position) {
        return papers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of this platform layout is itself a TextView, which is why the row view is
            // cast directly.
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(papers.get(position).getTitle());
        return convertView;
    }
}
