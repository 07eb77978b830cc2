/*
 * Fetches the signed-in account's exchange records from the invite-code record endpoint and shows
 * them in a vertical RecyclerView. onCreate binds the list and sends the request with id 1114259.
 * onJsonResponse rebuilds the vouchers list from the response's list array and posts a handler
 * message with the same id. handleOtherMessage then installs a fresh VoucherAdapter, which reads
 * the shared vouchers field directly and picks a course layout for type 1, a coupon layout for
 * type 2 and a blank view otherwise. Tapping a row opens the coupon screen or the course detail
 * screen.
 */
package com.wellera.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import imageloader.ImageLoader2;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.Voucher;
import com.wellera.utils.PermissionUtils;
import com.wellera.view.RoundImageView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换记录
 */
public class ExchangeRecordActivity extends BaseActivity {

    /**
     * Context of the RecyclerView parent, captured in onCreateViewHolder; the click handlers build
     * their Intents from it, so it is set once any row has been created.
     */
    private Context adapterContext;
    private RecyclerView voucherList;
    /**
     * Backing data for VoucherAdapter; it is cleared and refilled on every response to request
     * 1114259.
     */
    private List<Voucher> vouchers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_record);
        bindViews();
        initData();
    }

    private void bindViews() {
        voucherList = findViewById(R.id.voucher_list_rv);
        //使用默认的RecyclerView LayoutManager
        voucherList.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData() {
        requestVouchers();
    }

    private void requestVouchers() {
        HashMap params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        showLoadingDefault(false);
        // The id 1114259 ties this call to the branch in onJsonResponse and to the handler message
        // that installs the adapter.
        requestApiWithCode(App.baseUrl + "/fanli/getInviteCodeRecord", "推荐有礼/获取兑换记录", params, 1114259);
    }

    @Override
    protected void onJsonResponse(JSONObject response, int requestId) {
        super.onJsonResponse(response, requestId);
        if (requestId == 1114259) {
            // The list is cleared before parsing, so a repeated response replaces the records
            // rather than appending to them.
            vouchers.clear();
            JSONArray jsonArray = response.optJSONArray("list");
            // When list is missing or empty no message is sent, so the RecyclerView keeps whatever
            // adapter it had, or none on first load.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // Each element is turned back into JSON text and mapped onto Voucher by
                        // Gson; an element whose JSONArray.get fails is skipped and the rest still
                        // load.
                        vouchers.add(new Gson().fromJson(jsonArray.get(i).toString(), Voucher.class));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                handler.sendEmptyMessage(1114259);
            }
        }
    }

    @Override
    protected void handleOtherMessage(Message message) {
        super.handleOtherMessage(message);
        // A new adapter is created on each message instead of notifying the old one, so the whole
        // list is rebound from position zero.
        if (message.what == 1114259 && vouchers.size() > 0) {
            voucherList.setAdapter(new VoucherAdapter());
        }
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // Falls back to a plain status bar color when dark status bar text could not be applied.
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 0x55000000);
        }
    }

    // 代金券列表Adapter
    class VoucherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            adapterContext = parent.getContext();
            // viewType comes from getItemViewType: 1 is a course row and 2 a coupon row; any other
            // voucher type gets an empty placeholder View that onBindViewHolder leaves unbound.
            switch (viewType) {
                case 1:
                    //课程兑换
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voucher_course_list, parent, false);
                    return new CourseVoucherHolder(v);
                case 2:
                    //代金券
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voucher_coupon_list, parent, false);
                    return new CouponVoucherHolder(v);
                default:
                    return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                    };
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Voucher voucher = vouchers.get(position);
            if (holder instanceof CourseVoucherHolder) {
                bindCourseHolder((CourseVoucherHolder) holder, voucher);
            } else if (holder instanceof CouponVoucherHolder) {
                bindCouponHolder((CouponVoucherHolder) holder, voucher);
            }
        }

        private void bindCouponHolder(CouponVoucherHolder holder, Voucher voucher) {
            // The currency sign sits at index 0, so both spans start at 1 and end at length+1. For
            // a discount of "50" the text is "￥50", and only "50" is drawn bold at 1.3x size.
            SpannableString str = new SpannableString("￥" + voucher.getDiscountMoney());
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.3f);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            str.setSpan(sizeSpan, 1, voucher.getDiscountMoney().length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            str.setSpan(styleSpan, 1, voucher.getDiscountMoney().length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            holder.priceTv.setText(str);
            // needMoney is parsed as an integer: 0 shows the no-threshold label, and any other
            // value is shown as the minimum spend.
            if (Integer.parseInt(voucher.getNeedMoney()) == 0) {
                holder.promotionTv.setText("无门槛使用");
            } else {
                holder.promotionTv.setText("满" + voucher.getNeedMoney() + "使用");
            }
            holder.nameTv.setText(voucher.getTitle());
            holder.startTimeTv.setText(voucher.getStartTime() + "至");
            holder.endTimeTv.setText(voucher.getEndTime());
            // The listener is replaced on every bind, so a recycled holder opens the voucher it
            // currently shows.
            holder.useButton.setOnClickListener((view) -> openCoupon(voucher, view));
        }

        private void openCoupon(Voucher voucher, View view) {
            // Uses adapterContext from onCreateViewHolder and passes the voucher id to
            // MyCouponActivity as id.
            Intent intent = new Intent(adapterContext, MyCouponActivity.class);
            intent.putExtra("id", voucher.getId());
            startActivity(intent);
        }

        private void bindCourseHolder(CourseVoucherHolder holder, Voucher voucher) {
            holder.addTimeTv.setText(voucher.getAddTime());
            holder.titleTv.setText(voucher.getTitle());
            holder.useTimeTv.setText("时间:" + voucher.getUseTime());
            holder.originalPriceTv.setText("￥" + voucher.getCostPrice());
            holder.actualPriceTv.setText("￥" + voucher.getPrice());
            // The corner radius is set on every bind, before the cover image is loaded into the
            // view.
            holder.coverIv.setBorderRadius(15);
            ImageLoader2.with(ExchangeRecordActivity.this).load(voucher.getCover()).defaultOptions().into(holder.coverIv);
            holder.mainInfo.setOnClickListener((view) -> openCourseDetails(voucher, view));
        }

        private void openCourseDetails(Voucher voucher, View view) {
            // The course detail screen is opened with the voucher's mid as id, plus its categoryId
            // and courseId.
            startActivity(new Intent(adapterContext, CommodityDetailsActivity.class).putExtra("id", voucher.getMid()).putExtra("categoryId", voucher.getCategoryId()).putExtra("courseId", voucher.getCourseId()));
        }

        @Override
        public int getItemCount() {
            return vouchers.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Maps Voucher.getType onto the view types handled in onCreateViewHolder; unknown
            // types map to 0.
            if (vouchers.get(position).getType() == 1) {
                return 1;
            } else if (vouchers.get(position).getType() == 2) {
                return 2;
            } else {
                return 0;
            }

        }

        class CourseVoucherHolder extends RecyclerView.ViewHolder {
            LinearLayout mainInfo;
            TextView addTimeTv;
            TextView titleTv;
            TextView useTimeTv;
            TextView originalPriceTv;
            TextView actualPriceTv;
            RoundImageView coverIv;

            public CourseVoucherHolder(View itemView) {
                super(itemView);
                mainInfo = itemView.findViewById(R.id.voucher_course_main_info);
                addTimeTv = itemView.findViewById(R.id.voucher_course_item_time);
                titleTv = itemView.findViewById(R.id.voucher_course_title_tv);
                useTimeTv = itemView.findViewById(R.id.voucher_course_time);
                originalPriceTv = itemView.findViewById(R.id.voucher_course_originalprice);
                actualPriceTv = itemView.findViewById(R.id.voucher_course_actualprice);
                coverIv = itemView.findViewById(R.id.voucher_course_img_iv);
                //原价加删除线
                originalPriceTv.getPaint().setFlags(originalPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        class CouponVoucherHolder extends RecyclerView.ViewHolder {
            TextView priceTv;
            TextView promotionTv;
            TextView nameTv;
            TextView startTimeTv;
            TextView endTimeTv;
            TextView useButton;

            public CouponVoucherHolder(View itemView) {
                super(itemView);
                priceTv = itemView.findViewById(R.id.voucher_price_tv);
                promotionTv = itemView.findViewById(R.id.promotion_method_tv);
                nameTv = itemView.findViewById(R.id.voucher_name_tv);
                startTimeTv = itemView.findViewById(R.id.start_time_tv);
                endTimeTv = itemView.findViewById(R.id.end_time_tv);
                useButton = itemView.findViewById(R.id.voucher_item_use_immediately);
            }
        }
    }
}
