/*
 * Feeds permission rows to an AdapterView: setItems replaces the whole list and redraws, and
 * getView fills each recycled row with the title, the content and a state label. Until setItems is
 * called the list has no rows, because getCount treats a null list as zero.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.RightsManagementData;

import java.util.List;

/**
 * System permissions with their purpose and whether each is granted.
 */
public class PermissionListAdapter extends BaseAdapter {
    /**
     * Used only to inflate row layouts.
     */
    private Context context;
    /**
     * Null until setItems is called; it holds the caller's list itself, so later changes to that
     * list appear on the next refresh.
     */
    private List<RightsManagementData> items;

    public PermissionListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<RightsManagementData> items) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rights_management, parent, false);
        }
        RightsManagementData item = items.get(position);
        ((TextView) convertView.findViewById(R.id.rights_title_tv)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.rights_content_tv)).setText(item.getContent());
        TextView stateView = convertView.findViewById(R.id.rights_state_tv);
        // The granted flag picks both the label, "已开启" or "去设置", and the view's selected state, so
        // any state-dependent styling follows the same flag.
        stateView.setText(item.isState() ? "已开启" : "去设置");
        stateView.setSelected(item.isState());
        return convertView;
    }
}
