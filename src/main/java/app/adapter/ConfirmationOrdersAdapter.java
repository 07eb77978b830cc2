/*
 * Binds a list of ConfirmationOrdersData to rows showing a cover image, a time, a price, a title
 * and optional content text. Inflated rows are reused: their child views are cached in a
 * ViewHolder kept as the row's tag. Every field is therefore set again on each bind, so nothing
 * from a previous order stays on a recycled row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.ConfirmationOrdersData;

import java.util.List;

/**
 * 确认订单Adapter
 */

public class ConfirmationOrdersAdapter extends BaseAdapter {

    /**
     * Supplied at construction and never replaced; getCount treats a null list as zero rows.
     */
    private List<ConfirmationOrdersData> orders;
    private LayoutInflater inflater;
    private Context context;

    public ConfirmationOrdersAdapter(Context context, List<ConfirmationOrdersData> orders) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A row is inflated only when the list view has no recycled one to offer. Its child
        // lookups are then cached in a ViewHolder stored as the tag, so later binds skip
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.adapter_confirmation_orders, null);
            holder.image = (NetworkImageView) view.findViewById(R.id.id_img);
            holder.contentText = (TextView) view.findViewById(R.id.id_content);
            holder.limitTimeText = (TextView) view.findViewById(R.id.limit_time);
            holder.priceText = (TextView) view.findViewById(R.id.id_tv_price);
            holder.titleText = (TextView) view.findViewById(R.id.id_title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        holder.limitTimeText.setText(orders.get(position).getTime());
        // A url of "-1" marks an order without a picture. The default resource is set and a null
        // url is passed, so the view shows that default rather than the cover left from a recycled
        // row.
        if(orders.get(position).getUtl().equals("-1")){
            holder.image.setDefaultImageResId(R.mipmap.high_banner);
            holder.image.setImageUrl(null, App.imageLoader);
        }else{
            holder.image.setImageUrl(orders.get(position).getUtl(), App.imageLoader);
        }
        // The price is wrapped in a currency sign and unit; for example, a price of 99 shows as
        // "￥99元".
        holder.priceText.setText("￥" + orders.get(position).getPrice() + "元");
        // A null, empty or "-1" title means there is no separate title. The content then goes into
        // the title field, and contentText is filled only when a real title exists, else it is left empty.
        holder.contentText.setText("");
        if(null != orders.get(position).getTitle() && !orders.get(position).getTitle().isEmpty()){
            if(orders.get(position).getTitle().equals("-1")){
                holder.titleText.setText(orders.get(position).getContent());
            }else{
                holder.titleText.setText(orders.get(position).getTitle());
                holder.contentText.setText(orders.get(position).getContent());
            }
        }else{
            holder.titleText.setText(orders.get(position).getContent());
        }
        return view;
    }

    /**
     * Caches one row's child views; one instance exists per inflated row and is reused whenever
     * that row view is recycled.
     */
    class ViewHolder {
        NetworkImageView image;
        TextView limitTimeText;
        TextView contentText;
        TextView priceText;
        TextView titleText;
    }

}
