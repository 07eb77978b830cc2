/*
 * Fills one grid page of a VIP centre banner section with module covers and titles. setData
 * replaces the list and redraws. getView inflates item_vip_grid from the activity only for a new
 * cell and keeps the cover and title views in a ViewHolder tag for reuse.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.VipCentreAllData;
import com.wellera.view.CircleNetworkImage;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a VIP centre banner section: the cover and title of each module.
 */
public class VipGridAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * The list starts empty so getCount works before setData. setData keeps the list it receives,
     * not a copy.
     */
    private List<VipCentreAllData.ListBean.ModuleListBeanX> modules = new ArrayList<>();

    public VipGridAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<VipCentreAllData.ListBean.ModuleListBeanX> modules) {
        this.modules = modules;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count always follows whichever list setData last installed.
        return modules.size();
    }

    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_vip_grid, parent, false);
            holder = new ViewHolder();
            holder.cover = convertView.findViewById(R.id.vip_grid_cover_niv);
            holder.title = convertView.findViewById(R.id.vip_grid_title_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VipCentreAllData.ListBean.ModuleListBeanX module = modules.get(position);
        // Corners are rounded with radius 6 on every bind, whether the cell is new or recycled.
        holder.cover.setRoundCorner(true, 6);
        holder.cover.setImageUrl(module.getCover(), App.imageLoader);
        holder.title.setText(module.getTitle());
        return convertView;
    }

    class ViewHolder {
        CircleNetworkImage cover;
        TextView title;
    }
}
