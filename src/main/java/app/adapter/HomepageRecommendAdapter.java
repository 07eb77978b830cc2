package app.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.HomepageRecommend;
import com.wellera.utils.DateUtils;
import com.wellera.view.CircleNetworkImage;

import java.util.ArrayList;

/**
 * Adapter for the homepage recommend list. Each row shows "course name-title", a row of tags, up
 * to three teachers, the price and the buyer count.
 */
public class HomepageRecommendAdapter extends RecyclerView.Adapter<HomepageRecommendAdapter.RecommendViewHolder> {
    private Context context;
    private ArrayList<HomepageRecommend> recommends;
    private OnItemClickListener listener;

    public HomepageRecommendAdapter(Context context, ArrayList<HomepageRecommend> recommends) {
        this.context = context;
        this.recommends = recommends;
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_page_recommend, parent, false);
        return new RecommendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecommendViewHolder holder, final int position) {
        final HomepageRecommend homepageRecommend = recommends.get(position);
        holder.titleView.setText(homepageRecommend.getCoursename()+"-"+homepageRecommend.getTitle());
        // The click passes the position captured at bind time. onItemClick calls the listener with
        // no null check, so setOnItemClickListener must be called before any row can be clicked.
        holder.itemView.setOnClickListener(v -> onItemClick(position,v));

        holder.tagLayout.removeAllViews();
        // The tag row is shown only for a non-null, non-empty tag list. Otherwise it is GONE.
        if (homepageRecommend.getTagList() != null && homepageRecommend.getTagList().size() > 0) {
            holder.tagLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i<homepageRecommend.getTagList().size(); i++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels. The first tag has no left margin and later tags have 8
                // on each side, so two neighbouring tags sit 16 px apart (8 + 8).
                if (i == 0) {
                    layoutParams.setMargins(0,0,8,0);
                } else {
                    layoutParams.setMargins(8,0,8,0);
                }
                View inflate = LayoutInflater.from(context).inflate(R.layout.item_homepage_recommend_feature_layout, null);
                inflate.setLayoutParams(layoutParams);
                TextView textView = inflate.findViewById(R.id.item_homepage_recommend_featuretv);
                // Only the first three tags get their own colour and background. A fourth or later
                // tag keeps the defaults from the inflated layout.
                switch (i) {
                    case 0:
                        textView.setTextColor(context.getResources().getColor(R.color.g6e8fe3));
                        textView.setBackgroundResource(R.drawable.item_homepage_recommend_feature_btn_style1);
                        break;
                    case 1:
                        textView.setTextColor(context.getResources().getColor(R.color.gF3B97D));
                        textView.setBackgroundResource(R.drawable.item_homepage_recommend_feature_btn_style2);
                        break;
                    case 2:
                        textView.setTextColor(context.getResources().getColor(R.color.gEE8E81));
                        textView.setBackgroundResource(R.drawable.item_homepage_recommend_feature_btn_style3);
                        break;
                }
                textView.setText(homepageRecommend.getTagList().get(i));
                textView.setLayoutParams(layoutParams);
                holder.tagLayout.addView(inflate);
            }
        } else {
            holder.tagLayout.setVisibility(View.GONE);
        }

        holder.teacherLayout.removeAllViews();
        if (homepageRecommend.getTeacherList() != null && homepageRecommend.getTeacherList().size() > 0) {
            for (int i = 0; i<homepageRecommend.getTeacherList().size(); i++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                // Same margin scheme as the tags, with 5 px per side, so neighbouring teachers sit
                // 10 px apart.
                if (i == 0) {
                    layoutParams.setMargins(0,0,5,0);
                } else {
                    layoutParams.setMargins(5,0,5,0);
                }
                View inflate = LayoutInflater.from(context).inflate(R.layout.item_homepage_recommend_teacher_layout, null);
                inflate.setLayoutParams(layoutParams);
                CircleNetworkImage teachericon = inflate.findViewById(R.id.teacher_icon);
                TextView techernametv = inflate.findViewById(R.id.techernametv);
                teachericon.setImageUrl(homepageRecommend.getTeacherList().get(i).getTeachericon(), App.imageLoader);
                techernametv.setText(homepageRecommend.getTeacherList().get(i).getTeachername());
                holder.teacherLayout.addView(inflate);
                // The loop stops after index 2, so at most three teachers are shown however long
                // the list is.
                if (i == 2) break;
            }
        }

        // The price must be a numeric string. Double.parseDouble throws NumberFormatException on
        // text that is not a number and NullPointerException on null.
        String priceString = DateUtils.formatNumber(Double.valueOf(Double.parseDouble(homepageRecommend.getPrice())));
        SpannableString ss=new SpannableString("¥"+priceString);
        RelativeSizeSpan bigSizeSpan = new RelativeSizeSpan(1.75f);
        // The span starts at index 1, so "¥" keeps its normal size and only the digits are drawn
        // at 1.75x. For example, in "¥99" only "99" is enlarged.
        ss.setSpan(bigSizeSpan, 1, ss.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.priceView.setText(ss);
        holder.peopleView.setText(homepageRecommend.getBuynumber()+"人已购买");
    }

    private void onItemClick(int position, View v) {
        listener.onItemClick(v, position);
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return recommends.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the row's child views so binding does not repeat findViewById.
     */
    class RecommendViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private LinearLayout tagLayout;
        private LinearLayout teacherLayout;
        private TextView priceView;
        private TextView peopleView;
        public RecommendViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_homepage_recommend_banxingtv);
            tagLayout = itemView.findViewById(R.id.item_homepage_recommend_horizontallayout);
            teacherLayout = itemView.findViewById(R.id.teachericonlayout);
            priceView = itemView.findViewById(R.id.item_homepage_recommend_moneytv);
            peopleView = itemView.findViewById(R.id.item_homepage_recommend_pepletv);
        }
    }
}
