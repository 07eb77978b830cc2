/*
 * Binds course videos to a RecyclerView and opens a player screen when a course is tapped.
 * onCreateViewHolder and onBindViewHolder hand off to buildViewHolder and bindHolder, which format
 * the sales count, prices and activity state for each row. A tap runs onCourseClick, which either
 * shows a login dialog or asks the server which video source serves the course's module. The
 * response and error handlers then start one of two player activities, always passing the same
 * three extras.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.PlayIntensiveLectureVideoActivityNew;
import com.wellera.baijiayun.activity.BJYPlayIntensiveLectureVideoActivityNew;
import com.wellera.bean.IndexDataTwo;
import com.wellera.view.CircleNetworkImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description  课程Adapter
 */


public class CourseAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<IndexDataTwo.videoList> videos;
    //条目点击回调接口
    public interface OnItemClickListener  {
        void onItemClick(View view, int postion);
    }
    public CourseAdapter.OnItemClickListener listener;

    public CourseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list reference only and does not call notifyDataSetChanged, so the rows shown
     * change only when the caller refreshes the adapter.
     */
    public void setVideos(List<IndexDataTwo.videoList> videos) {
        this.videos = videos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return buildViewHolder(viewGroup, i);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
        // The cast holds because onCreateViewHolder always builds a CourseViewHolder.
        bindHolder((CourseViewHolder) viewHolder, i);
    }

    public CourseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_detail_list_two,parent, false);
        return new CourseViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    public void bindHolder(CourseViewHolder holder, final int position) {
        //获取当前的视频数据
        final IndexDataTwo.videoList video = videos.get(position);

        //封面图
        holder.coverImage.setImageUrl(video.getCoverUrl(), App.imageLoader);
        //标题
        holder.titleText.setText(video.getLongTitle());

        //已开通人数
        if (!TextUtils.isEmpty(video.getSalesVolume())) {
            //转int类型
            int salesVolume = Integer.parseInt(video.getSalesVolume());
            // The sales text must be a decimal integer string, or parseInt throws. At 10000 and
            // above it is shown in units of ten thousand. An exact multiple passes the plain
            // quotient, e.g. 20000 gives 2.0; any other value has 0.1 added first, e.g. 12345
            // passes 1.3345 to formatNumber.
            if (salesVolume >= 10000) {
                if (salesVolume % 10000 == 0) {
                    holder.salesText.setText(com.wellera.utils.DateUtils.formatNumber(salesVolume / 10000.0) + "W人开通");
                } else {
                    holder.salesText.setText(com.wellera.utils.DateUtils.formatNumber(salesVolume / 10000.0 + 0.1) + "W人开通");
                }
            } else {
                holder.salesText.setText(video.getSalesVolume() + "人开通");
            }
        } else {
            holder.salesText.setText("0人开通");
        }

        //原价修改
        holder.costPriceText.getPaint().setFlags(holder.costPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The strike-through flag is added to the paint before the text is set. An empty or zero
        // cost price shows nothing; otherwise the price is formatted by formatMoney and prefixed
        // with ￥. Non-empty price strings must parse as doubles, or valueOf throws.
        holder.costPriceText.setText(TextUtils.isEmpty(video.getCostPrice()) || Double.valueOf(video.getCostPrice()) == 0.0 ? "" : "￥" + com.wellera.utils.DateUtils.formatMoney(Double.valueOf(video.getCostPrice())));

        //现价修改
        if (TextUtils.isEmpty(video.getGoodsPrice()) || Double.valueOf(video.getGoodsPrice()) == 0.0) {
            // An empty or zero goods price reads as free. This is the default price, which an
            // activity running between its start and end times replaces below.
            holder.priceText.setText("免费");
        }
        else if (Double.valueOf(video.getGoodsPrice()) > 0.0) {
            holder.priceText.setText("￥" + com.wellera.utils.DateUtils.formatMoney(Double.valueOf(video.getGoodsPrice())));
        }


        // 判断活动是否进行中
        boolean isActivityActive = false;
        // Only an isActivity value of 1 starts the check; any other value leaves the activity tag
        // hidden.
        if (video.getIsActivity() == 1) {
            //有活动，判断活动是否进行中
            String serverDate = com.wellera.utils.DateUtils.getCurrentTime();
            String startTime = video.getStarttime();

            //计算活动开始时间与当前时间的时间差
            long totalTime = com.wellera.utils.DateUtils.timeDifference(serverDate, startTime);
            //将时间毫秒数转换成对应的小时
            double hours = totalTime / (1000D * 60 * 60);

            // The time difference is converted from milliseconds to hours, e.g. 7,200,000 ms gives
            // 2.0. A value above zero and at most the preheat hours counts as active. Otherwise
            // the current-time string is compared with the start and end strings, which orders
            // them by time only when all three share the same fixed-width format.
            if (hours > 0.0 && hours <= Double.valueOf(video.getPreheatHour())) {
                //预热时间内，显示活动为进行中状态
                isActivityActive = true;
            } else if (com.wellera.utils.DateUtils.getCurrentTime().compareTo(video.getEndtime()) < 0 && com.wellera.utils.DateUtils.getCurrentTime().compareTo(video.getStarttime()) >= 0) {
                //在活动的开始、结束时间之内，显示为处于活动状态
                isActivityActive = true;
            }
        }

        if (isActivityActive) {
            holder.preferentialText.setText(video.getActivityTag());
            holder.preferentialText.setVisibility(View.VISIBLE);

            // During the preheat period the tag is shown but the regular price stays. The activity
            // price replaces it only when the current time falls in the window, with the start
            // included and the end excluded.
            if (com.wellera.utils.DateUtils.getCurrentTime().compareTo(video.getEndtime()) < 0 && com.wellera.utils.DateUtils.getCurrentTime().compareTo(video.getStarttime()) >= 0) {
                //在活动的开始、结束时间之内，显示活动价格
                if (TextUtils.isEmpty(video.getPrice()) || Double.valueOf(video.getPrice()) == 0.0) {
                    //活动价格为免费，直接显示免费
                    holder.priceText.setText("免费");
                }
                else if (Double.valueOf(video.getPrice()) > 0.0) {
                    //活动价格大于0，显示活动价格
                    holder.priceText.setText("￥" + com.wellera.utils.DateUtils.formatMoney(Double.valueOf(video.getPrice())));
                }
            }
        }
        else {
            // The tag must be hidden explicitly because rows are recycled and may still show a
            // previous course's tag.
            holder.preferentialText.setVisibility(View.GONE);
        }
        //课程详情
        holder.itemLayout.setOnClickListener(view -> onCourseClick(video,view));

    }


    //课程点击
    private void onCourseClick(IndexDataTwo.videoList course,View view) {
        // When App.hasUpdate is false, the video source is requested. Otherwise the login dialog
        // is shown and no request is made.
        if (!App.hasUpdate) {
            requestVideoSource(course);
        } else {
            //弹窗登录
            com.wellera.utils.TryLoginDialog.showTryLoginDialog(context);
        }
    }

    //课程详情点击
    private void requestVideoSource(final IndexDataTwo.videoList course) {
        // If the app holds no current course, the tap does nothing.
        if (App.getInstance().currentCourse == null) {
            return;
        }

        // The module and course ID tell the server which module's video source to report. Both the
        // response lambda and the error lambda carry the same course, so either path can open a
        // player for it.
        Map<String, String> params = new HashMap<>();
        params.put("module", course.getModule());
        params.put("courseid", course.getCourseId());

        com.wellera.utils.HttpUtils.request(context, getClass().getSimpleName(),
                App.baseUrl + "/video/getModuleVideoSource",
                "【班级】根据模块ID获取视频模块视频源",
                params,
                response -> onVideoSourceResponse(course, response), error -> onVideoSourceError(course, error));
    }

    //课程详情返回
    private void onVideoSourceResponse(IndexDataTwo.videoList course, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            int retCode = jsonObject.optInt("errcode");

            // An errcode of 0, which optInt also returns when the key is absent, means the
            // videosource field decides the player. A value of 3 opens the BJY player; any other
            // value opens the standard one.
            if (retCode == 0) {

                int videoSource = jsonObject.optInt("videosource");
                if (videoSource == 3) {
                    //百家云
                    Intent intent = new Intent(context, BJYPlayIntensiveLectureVideoActivityNew.class);
                    intent.putExtra("videoProductID", course.getId()); //产品ID
                    intent.putExtra("courseId", course.getCourseId());
                    intent.putExtra("grade",course.getGrade());
                    context.startActivity(intent);
                }
                else {
                    Intent intent = new Intent(context, PlayIntensiveLectureVideoActivityNew.class);
                    intent.putExtra("videoProductID", course.getId()); //产品ID
                    intent.putExtra("courseId", course.getCourseId());
                    intent.putExtra("grade",course.getGrade());
                    context.startActivity(intent);
                }
            }
            else {
                //服务器数据异常
                Intent intent = new Intent(context, PlayIntensiveLectureVideoActivityNew.class);
                intent.putExtra("videoProductID", course.getId()); //产品ID
                intent.putExtra("courseId", course.getCourseId());
                intent.putExtra("grade",course.getGrade());
                context.startActivity(intent);
            }

        } catch (JSONException e) {
            //服务器数据异常
            Intent intent = new Intent(context, PlayIntensiveLectureVideoActivityNew.class);
            intent.putExtra("videoProductID", course.getId()); //产品ID
            intent.putExtra("courseId", course.getCourseId());
            intent.putExtra("grade",course.getGrade());
            context.startActivity(intent);
            e.printStackTrace();
        }
    }

    //课程详情获取失败
    private void onVideoSourceError(IndexDataTwo.videoList course, VolleyError volleyError) {
        //请求失败
        Intent intent = new Intent(context, PlayIntensiveLectureVideoActivityNew.class);
        intent.putExtra("videoProductID", course.getId()); //产品ID
        intent.putExtra("courseId", course.getCourseId());
        intent.putExtra("grade",course.getGrade());
        context.startActivity(intent);
    }


    /**
     * A null list counts as zero rows, so the view can be attached before setVideos is called.
     */
    @Override
    public int getItemCount() {
        if (videos != null) {
            return videos.size();
        }
        return 0;
    }




    /**
     * Caches the row's cover, text and layout views once per inflated row. Its onClick reads the
     * position from the item view's tag and passes it to listener when a listener is set.
     */
    public class CourseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        //课程封面、标题、几人购看、原价、现价、优惠文本框
        private CircleNetworkImage coverImage;
        private TextView titleText, salesText, costPriceText, priceText, preferentialText;
        private LinearLayout itemLayout;


        public CourseViewHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.course_image_niv);
            titleText = itemView.findViewById(R.id.course_good_title);
            salesText = itemView.findViewById(R.id.sales_volume_tv);
            costPriceText = itemView.findViewById(R.id.cost_price_tv);
            priceText = itemView.findViewById(R.id.price_tv);
            preferentialText = itemView.findViewById(R.id.preferential_tv);
            itemLayout = itemView.findViewById(R.id.ll_courseItem_grid);

        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v,(Integer) itemView.getTag());
            }
        }
    }


}
