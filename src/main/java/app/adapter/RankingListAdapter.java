/*
 * Shows a ranking in a list widget, one row per entry in list order, each with a rank marker,
 * avatar, name and count. setItems swaps the list in and calls notifyDataSetChanged. The
 * constructor keeps only a LayoutInflater. getView reuses rows through a RankingViewHolder in the
 * view tag, picks an image or a number for the rank, and loads the avatar through loadHeadImage.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.RankingData;
import com.wellera.view.CircleNetworkImage;

import java.util.List;

public class RankingListAdapter extends BaseAdapter {
    private List<RankingData.ListBean> items;
    /**
     * Created once from the constructor's context; the context itself is not kept.
     */
    private LayoutInflater inflater;

    public void setItems(List<RankingData.ListBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public RankingListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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

        RankingViewHolder mHolder;

        if (convertView == null) {
            mHolder = new RankingViewHolder();

            convertView = inflater.inflate(R.layout.adapter_ranking_list,
                    null);

            mHolder.rankText = (TextView) convertView
                    .findViewById(R.id.id_rank_list);
            mHolder.nameText = (TextView) convertView
                    .findViewById(R.id.id_name);
            mHolder.countText = (TextView) convertView
                    .findViewById(R.id.id_tv_number);
            mHolder.rankImage = (ImageView) convertView
                    .findViewById(R.id.id_rank_image);

            mHolder.headImage = (CircleNetworkImage) convertView
                    .findViewById(R.id.head_portrait_cnwi);

            // 绑定
            convertView.setTag(mHolder);
        } else {
            // 取出
            mHolder = (RankingViewHolder) convertView.getTag();
        }
        // Positions 0 to 2 show the ranking_one, ranking_two and ranking_three images and hide the
        // number. Every later position shows position + 1 as text, e.g. position 3 shows "4". Each
        // branch sets the visibility of both views because a recycled row may have used the other
        // form.
        if (position == 0) {
            mHolder.rankText.setVisibility(View.GONE);
            mHolder.rankImage.setVisibility(View.VISIBLE);
            mHolder.rankImage.setImageResource(R.mipmap.ranking_one);
        } else if (position == 1) {
            mHolder.rankText.setVisibility(View.GONE);
            mHolder.rankImage.setVisibility(View.VISIBLE);
            mHolder.rankImage.setImageResource(R.mipmap.ranking_two);
        } else if (position == 2) {
            mHolder.rankText.setVisibility(View.GONE);
            mHolder.rankImage.setVisibility(View.VISIBLE);
            mHolder.rankImage.setImageResource(R.mipmap.ranking_three);
        } else {
            mHolder.rankText.setVisibility(View.VISIBLE);
            mHolder.rankImage.setVisibility(View.GONE);
            mHolder.rankText.setText(String.valueOf(position + 1));
        }
        // 绑定数据
        loadHeadImage(mHolder.headImage, items.get(position).getHeadImg());
        // Count and nickname are set on every bind, so a recycled row shows only the current
        // entry's values.
        mHolder.countText.setText(items.get(position).getCount());
        mHolder.nameText.setText(items.get(position).getNickName());
        return convertView;
    }
    /**
     * Holds the rank, name and count text views, the rank image and the avatar, all looked up once
     * when the row is inflated.
     */
    class RankingViewHolder {
        TextView rankText;
        TextView nameText;
        TextView countText;
        ImageView rankImage;

        CircleNetworkImage headImage;
    }
    /**
     * Null and empty URLs both become an empty string, so setImageUrl is called on every bind,
     * whichever entry the recycled row showed before.
     */
    private void loadHeadImage(CircleNetworkImage headImage, String url) {
        if (url != null && url.length() > 0) {
            headImage.setImageUrl(url, App.imageLoader);
        } else {
            headImage.setImageUrl("", App.imageLoader);
        }
    }
}
