/*
 * Lists CourseGood items as grid cells, with the same item_course_good layout and the same
 * CourseGridAdapter.bindGood filling as CourseGridAdapter's grid mode, so a tap opens that goods'
 * catalogue.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wellera.R;
import com.wellera.bean.CourseGood;

import java.util.List;

/**
 * The goods of one course in the shop grid; the caller redraws after setData.
 */
public class CourseGoodsAdapter extends BaseAdapter {

    private Context context;
    private List<CourseGood> goods;

    public CourseGoodsAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CourseGood> goods) {
        // Until that redraw the view keeps its old rows, while getCount already reports the new
        // size.
        this.goods = goods;
    }

    @Override
    public int getCount() {
        // A null list, before setData or after a null is passed, gives no cells.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_good, parent, false);
        }
        CourseGridAdapter.bindGood(context, convertView, goods.get(position));
        return convertView;
    }
}
