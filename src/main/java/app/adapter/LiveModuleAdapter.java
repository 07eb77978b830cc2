/*
 * Lists live modules as an icon plus a short title. setModules copies the given modules into the
 * adapter's own list and can mark the last row with a distinct background.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.LiveModule;
import com.wellera.utils.IconResolver;

import java.util.ArrayList;
import java.util.List;

public class LiveModuleAdapter extends BaseAdapter {

    private List<LiveModule> modules = new ArrayList<>();
    /**
     * When true, the last row draws the double_teacher_list background.
     */
    private boolean highlightLast = false;
    private Context context;

    public LiveModuleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return (modules != null) ? modules.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (modules != null) ? modules.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModuleViewHolder holder;
        LiveModule liveModule = (LiveModule) getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_list_module, parent, false);

            holder = new ModuleViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.itemImage);
            holder.label = (TextView) convertView.findViewById(R.id.itemText);
            // Keeps the inflated layout's own background so that rows can return to it after
            // reuse.
            holder.defaultBackground = convertView.getBackground();

            convertView.setTag(holder);
        } else
            holder = (ModuleViewHolder) convertView.getTag();


        // The icon resource is looked up from the short title, the same string shown as the label.
        holder.icon.setBackgroundResource(IconResolver.getCategoryIcon(liveModule.getShorttitle()));
        holder.label.setText(liveModule.getShorttitle());
        // Every row sets a background, so a reused view that was once the last row does not keep
        // the highlight. With 4 modules and highlightLast true, only position 3 gets it.
        if(highlightLast && position == getCount() - 1)
            convertView.setBackgroundResource(R.drawable.double_teacher_list);
        else
            convertView.setBackground(holder.defaultBackground);

        return convertView;
    }

    public void setModules(List<LiveModule> modules, boolean highlightLast) {
        // Clears and copies instead of keeping the caller's reference. Later changes to the
        // caller's list do not reach the adapter until setModules is called again.
        this.modules.clear();
        this.modules.addAll(modules);
        this.highlightLast = highlightLast;
        notifyDataSetChanged();
    }

    static class ModuleViewHolder {
        ImageView icon;
        TextView label;
        Drawable defaultBackground;
    }
}
