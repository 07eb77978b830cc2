/*
 * Feeds the VIP privileges grid with module icons and titles. setFullList shows every module.
 * setCollapsedList shows at most the first COLLAPSED_COUNT. Both copy into a new list and call
 * notifyDataSetChanged so the grid redraws. getView reuses recycled cells through a ViewHolder
 * tag.
 */
package adapter;

import android.content.Context;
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
 * The VIP privileges grid: icon and title of each module. Collapsed, it shows the first nine.
 */
public class ModuleGridAdapter extends BaseAdapter {

    /**
     * The most modules the collapsed grid shows.
     */
    private static final int COLLAPSED_COUNT = 9;

    private Context context;
    private List<VipCentreAllData.ListBean.ModuleListBeanX> modules = new ArrayList<>();

    public ModuleGridAdapter(Context context) {
        this.context = context;
    }

    public void setFullList(List<VipCentreAllData.ListBean.ModuleListBeanX> modules) {
        // Because of the copy, later changes to the caller's list do not reach the grid until a
        // setter runs again.
        this.modules = new ArrayList<>(modules);
        notifyDataSetChanged();
    }

    public void setCollapsedList(List<VipCentreAllData.ListBean.ModuleListBeanX> modules) {
        // Math.min keeps subList in range for short lists: with 5 modules all 5 show, and with 14
        // only the first 9. subList returns a view of the source, so wrapping it in a new
        // ArrayList detaches the grid from that list.
        this.modules = new ArrayList<>(modules.subList(0, Math.min(COLLAPSED_COUNT, modules.size())));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vip_module_grid, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.vip_module_icon_niv);
            holder.title = convertView.findViewById(R.id.vip_module_title_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VipCentreAllData.ListBean.ModuleListBeanX module = modules.get(position);
        // The placeholder is set before the URL so the cell shows the default icon while the
        // network image loads.
        holder.icon.setDefaultImageResId(R.mipmap.ic_module_default);
        holder.icon.setImageUrl(module.getIcon(), App.imageLoader);
        holder.title.setText(module.getTitle());
        return convertView;
    }

    class ViewHolder {
        CircleNetworkImage icon;
        TextView title;
    }
}
