/*
 * Turns CourseGood items into grid cells or list rows. The layout is chosen from listMode, which
 * is fixed at construction, so one adapter never mixes the two. The filling lives in the static
 * bindGood, which CourseGoodsAdapter and CourseListAdapter3 also use for their views. bindGood
 * sets the cover, title, price and sales text, and attaches a click that starts
 * CourseCatalogueActivity with the goods' commodity and course ids.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.CourseCatalogueActivity;
import com.wellera.bean.CourseGood;

import java.util.List;

/**
 * Course goods as grid cells, or as list rows when built with listMode true. A tap opens the
 * goods' catalogue.
 */
public class CourseGridAdapter extends BaseAdapter {

    private Context context;
    private List<CourseGood> goods;
    private boolean listMode;

    public CourseGridAdapter(Context context) {
        // This constructor leaves listMode false, so cells use the grid layout and nothing shows
        // until setData.
        this.context = context;
    }

    public CourseGridAdapter(Context context, List<CourseGood> goods, boolean listMode) {
        this.context = context;
        this.goods = goods;
        this.listMode = listMode;
    }

    public void setData(List<CourseGood> goods) {
        this.goods = goods;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return goods == null ? 0 : goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // listMode never changes within one adapter, so a recycled view always has the
            // matching layout.
            convertView = LayoutInflater.from(context).inflate(listMode ? R.layout.item_course_good_row : R.layout.item_course_good, parent, false);
        }
        bindGood(context, convertView, goods.get(position));
        return convertView;
    }

    /**
     * Fills a goods cell or row (both layouts share the view ids) and makes it open the goods.
     */
    static void bindGood(Context context, View view, CourseGood good) {
        NetworkImageView cover = view.findViewById(R.id.course_good_cover);
        TextView title = view.findViewById(R.id.course_good_title);
        TextView price = view.findViewById(R.id.course_good_price);
        TextView sales = view.findViewById(R.id.course_good_sales);
        // The cover loads through Volley's NetworkImageView with the app-wide imageLoader.
        cover.setImageUrl(good.getCoverUrl(), App.imageLoader);
        title.setText(good.getLongTitle());
        // An empty price, or one parsing to 0.0, shows the free label. Otherwise the price string
        // follows the currency sign, so "0.00" is free and "99" shows 99. A non-numeric price
        // makes parseDouble throw.
        price.setText(TextUtils.isEmpty(good.getGoodsPrice()) || Double.parseDouble(good.getGoodsPrice()) == 0.0
                ? "免费" : "￥" + good.getGoodsPrice());
        // An empty sales volume is shown as 0.
        sales.setText((TextUtils.isEmpty(good.getSalesVolume()) ? "0" : good.getSalesVolume()) + "人开通");
        // The listener is replaced on each bind, so a recycled view opens the goods it now shows.
        view.setOnClickListener(v -> context.startActivity(new Intent(context, CourseCatalogueActivity.class)
                .putExtra("commodityId", good.getId())
                .putExtra("courseId", good.getCourseId())));
    }
}
