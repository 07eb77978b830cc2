/*
 * Drives a RecyclerView of public live classes. Each row's state is chosen from the subscribe flag
 * and from start and end times compared against DateUtils.getCurrentTime. An unsubscribed upcoming
 * item shows "立即预约", and its row tap posts a subscribe request; on errcode 0 the item's flag and
 * count change in place, the list rebinds, and the reservation dialog opens. A subscribed upcoming
 * item opens that dialog directly. A running item enters through LiveEntryHelper behind
 * ClickThrottle, and an ended item hides both buttons. The dialog's applet button fetches a page
 * path from the server and launches a WeChat mini program through BaseActivity.wxApi.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.WxConfig;
import com.wellera.activities.BaseActivity;
import com.wellera.bean.HomepagePublicLive;
import com.wellera.utils.ClickThrottle;
import com.wellera.utils.DateUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LiveEntryHelper;
import com.wellera.view.HomePageViewImageView;
import com.wellera.view.ToastUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicLiveAdapter extends RecyclerView.Adapter<PublicLiveAdapter.PublicLiveViewHolder> {

    /**
     * Cast to BaseActivity for live entry, the loading indicator and the mini program flow, so it
     * must be a BaseActivity.
     */
    private Context context;
    private ArrayList<HomepagePublicLive> items;
    private OnPublicLiveClickListener listener;

    public PublicLiveAdapter(Context context, ArrayList<HomepagePublicLive> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public PublicLiveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_home_page_public_class_live, parent, false);
        return new PublicLiveViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PublicLiveViewHolder holder, int position) {
        // Declared final so the click listeners below can capture it.
        final HomepagePublicLive live = items.get(position);
        // Expects a start time of the form yyyy-MM-dd HH:mm:ss (see formatStartTime).
        holder.timeView.setText(formatStartTime(live.getStarttime()));
        // getSubscribeNumber goes through Integer.parseInt, so a null or non-numeric value throws
        // NumberFormatException during binding.
        holder.numView.setText((live.getSubNum() + Integer.parseInt(live.getSubscribeNumber())) + "人预约");
        // This default listener stays only in the ended-state branch. The three other branches
        // below replace it.
        holder.itemView.setOnClickListener(view -> {
            onItemClick(position, view);
        });
        holder.teacherIcon.setImageUrl(live.getTeacherInfo().getTeachericon(), App.imageLoader);
        holder.titleView.setText(live.getTitle());
        holder.courseView.setText(live.getTeacherInfo().getTeachername() + " | " + live.getCourseName());
        // The order of checks matters. An item counts as started once its start time is at or
        // before now, so both subscribe branches only ever show upcoming items. The third branch
        // catches items that have started but whose end time has not yet passed.
        if ("0".equals(live.getIsSubscribe()) && !isStarted(live.getStarttime())) {
            holder.reserveButton.setVisibility(View.GONE);
            holder.stateButton.setVisibility(View.VISIBLE);
            holder.stateButton.setText("立即预约");
            // Clears any icon left by a recycled "直播中" row.
            holder.stateButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.stateButton.setTextColor(context.getResources().getColor(R.color.g333333));
            holder.stateButton.setBackground(context.getResources().getDrawable(R.drawable.shape_home_page_class_bg_other));
            // In this state a tap anywhere on the row subscribes, with no other forwarding.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 点击进行预约
                    subscribeLive(live.getId(), position);
                }
            });
        } else if ("1".equals(live.getIsSubscribe()) && !isStarted(live.getStarttime())) {
            holder.reserveButton.setText("已预约");
            holder.reserveButton.setVisibility(View.VISIBLE);
            holder.stateButton.setVisibility(View.GONE);
            // The reserve button is reset the same way, because a recycled holder may carry
            // another state's styling.
            holder.reserveButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.reserveButton.setTextColor(context.getResources().getColor(R.color.g888888));
            holder.reserveButton.setBackground(context.getResources().getDrawable(R.drawable.shape_home_page_class_bg));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showReservationDialog(live.getId());
                }
            });
        } else if (!isStarted(live.getEndtime())) {
            holder.reserveButton.setVisibility(View.GONE);
            holder.stateButton.setVisibility(View.VISIBLE);
            holder.stateButton.setText("直播中");
            holder.stateButton.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.icon_liveing), null, null, null);
            holder.stateButton.setTextColor(context.getResources().getColor(R.color.g333333));
            holder.stateButton.setBackground(context.getResources().getDrawable(R.drawable.shape_home_page_class_bg_other));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that ClickThrottle.canClick(1500) rejects are dropped, so repeated taps
                    // do not open several live entries.
                    if (!ClickThrottle.canClick(1500)) {
                        return;
                    }
                    // The helper instance is not kept. Entry relies on the work its constructor
                    // does.
                    new LiveEntryHelper((BaseActivity) context, live.getId(), live.getAttr());
                }
            });
        } else {
            // Hides both buttons once the end time has passed, and the row keeps the forwarding
            // listener.
            holder.reserveButton.setVisibility(View.GONE);
            holder.stateButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class PublicLiveViewHolder extends RecyclerView.ViewHolder {

        private TextView timeView;
        private TextView numView;
        private HomePageViewImageView teacherIcon;
        private TextView titleView;
        private TextView courseView;
        private TextView stateButton;
        private TextView reserveButton;

        public PublicLiveViewHolder(@NonNull View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.itemtimetv);
            numView = itemView.findViewById(R.id.itemnummtv);
            teacherIcon = itemView.findViewById(R.id.item_homepage_publicclass_teacher);
            titleView = itemView.findViewById(R.id.item_homepage_publicclass_titletv);
            courseView = itemView.findViewById(R.id.item_homepage_publicclass_tv);
            stateButton = itemView.findViewById(R.id.item_homepage_publicclass_livestate_tv);
            reserveButton = itemView.findViewById(R.id.tv_yy);
        }
    }

    /**
     * Unlike the micro class adapter, this skips forwarding when no listener is set.
     */
    private void onItemClick(int position, View v) {
        if (listener != null) {
            listener.onItemClick(v, position);
        }
    }

    /**
     * Turns a start time of the form yyyy-MM-dd HH:mm:ss into one of three labels: "今天 HH:mm" for
     * today, "明天 HH:mm" for tomorrow, and otherwise "MM-dd HH:mm" from substring(5, length - 3).
     */
    private String formatStartTime(String startTime) {
        // Requires exactly one space between the date and the time. Otherwise start[1] is missing
        // and indexing throws.
        String[] start = startTime.split(" ");
        // 去掉时间中的秒
        String listStart = start[1].substring(0, start[1].length() - 3);
        if (isToday(startTime)) {
            return "今天 " + listStart;
        } else if (isTomorrow(startTime)) {
            return "明天 " + listStart;
        } else {
            return startTime.substring(5, startTime.length() - 3);// startTime 的格式为 yyyy-MM-dd HH:mm:ss
        }
    }

    /**
     * Parses only the date prefix through dateFormat, then compares year and day-of-year with the
     * device's current Calendar. A string that does not parse leaves date null, which
     * Calendar.setTime rejects with a NullPointerException.
     */
    public boolean isToday(String sdate) {
        boolean b = false;
        Calendar today = Calendar.getInstance();
        Date d = new Date(System.currentTimeMillis());
        today.setTime(d);
        Calendar time = Calendar.getInstance();
        Date date = null;
        try {
            date = dateFormat().parse(sdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        time.setTime(date);
        if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            if (time.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) == 0) {
                b = true;
            }
        }
        return b;
    }

    /**
     * Same parsing as isToday, but the day-of-year difference must be exactly 1. Both dates must
     * also share a year, so a date in the next calendar year never counts as tomorrow.
     */
    public boolean isTomorrow(String sdate) {
        boolean b = false;
        Calendar today = Calendar.getInstance();
        Date d = new Date(System.currentTimeMillis());
        today.setTime(d);
        Calendar time = Calendar.getInstance();
        Date date = null;
        try {
            date = dateFormat().parse(sdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        time.setTime(date);
        if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            if (time.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) == 1) {
                b = true;
            }
        }
        return b;
    }

    //线程安全的SimpleDateFormat
    public static java.text.SimpleDateFormat dateFormat() {
        final ThreadLocal<SimpleDateFormat> dateThreadLocal = new ThreadLocal<SimpleDateFormat>();
        if (dateThreadLocal.get() == null) {
            // Uses the pattern yyyy-MM-dd with Locale.CHINA. SimpleDateFormat.parse reads this
            // prefix and ignores the trailing time.
            dateThreadLocal.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return dateThreadLocal.get();
    }

    /**
     * Returns true when time is at or before the current time, both parsed with the same
     * second-precision pattern. For example, a time equal to the current second counts as started.
     * A ParseException on either string yields false.
     */
    private boolean isStarted(String time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date comdate = null;
        Date nt = null;
        try {
            comdate = df.parse(DateUtils.getCurrentTime());
            nt = df.parse(time);
            if (nt.getTime() < comdate.getTime()) {
                return true;
            }
            if (nt.getTime() == comdate.getTime()) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void subscribeLive(String liveid, int position) {
        Map<String, String> mmap = new HashMap<>();
        // Sends the signed-in account's uid, sessionid and phone number along with the live id.
        mmap.put("uid", App.getAccount(context).getUid());
        mmap.put("sessionid", App.getAccount(context).getSessionid());
        mmap.put("liveId", liveid);
        mmap.put("mobile", App.getAccount(context).getTel());
        String url = App.baseUrl + "/zypublicclass/subscribeliveclass";
        HttpUtils.request(context, context.getClass().getSimpleName(), url, "预约直播公开课", mmap, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                try {
                    JSONObject obj = new JSONObject(arg0);
                    // optInt returns 0 for a missing errcode, so a body without that key is
                    // treated as success. errmsg is read but not shown.
                    int code = obj.optInt("errcode");
                    obj.optString("errmsg");
                    if (code == 0) {
                        // Uses the position captured when the row was bound. The in-place update
                        // plus notifyDataSetChanged rebinds the row into the "已预约" state.
                        items.get(position).setIsSubscribe("1");
                        items.get(position).setSubNum(items.get(position).getSubNum() + 1);
                        notifyDataSetChanged();
                        showReservationDialog(liveid);
                    } else
                        showReservationDialog(liveid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // On a network failure only a toast appears, and the item keeps its unsubscribed
                // state.
                ToastUtils.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Builds a bottom-aligned dialog as wide as the display. Its close button dismisses it, and
     * its applet button starts openMiniProgram for the given live id.
     */
    private void showReservationDialog(String id) {
        final View viewDialog = View.inflate(context, R.layout.home_reservation_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        viewDialog.findViewById(R.id.home_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        viewDialog.findViewById(R.id.attention_applet_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMiniProgram(id);
            }
        });
        dialog.setContentView(viewDialog);
        // Touching outside the dialog dismisses it as well.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;//设置对话框位置
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            //设置宽度
            lp.width = display.getWidth();

            window.setAttributes(lp);
            // Replaces the background cleared a few lines above with a solid grey colour.
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
        }
    }

    /**
     * 打开微信小程序
     */
    public void openMiniProgram(String id) {
        ((BaseActivity) context).showLoadingDefault(true);
        // The loading indicator shown just before this line is hidden in both the success and the
        // error callbacks.
        Map<String, String> params = new HashMap<>();
        params.put("liveId", id);
        params.put("market", App.channel);
        params.put("uid", App.getAccount(context).getUid());
        String url = App.baseUrl + "/zypublicclass/getlivedclass";
        HttpUtils.request(context, context.getClass().getSimpleName(), url, "获取免费直播课程", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ((BaseActivity) context).hideLoading();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // This endpoint reports status under "code", not "errcode". A missing key
                    // again reads as 0.
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // optString returns an empty string for a missing key, and an empty path
                        // ends the flow with no message.
                        String weixinInfo = data.optString("weixinOffAcc");
                        if (weixinInfo != null && !weixinInfo.isEmpty()) {
                            // When wxApi is null, the network error toast appears and no request
                            // is sent.
                            if (BaseActivity.wxApi != null) {
                                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                req.userName = WxConfig.miniProgramId; // 小程序原始id
                                req.path = weixinInfo;  //拉起小程序页面的可带参路径
                                // Always opens the release build of the mini program.
                                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                                BaseActivity.wxApi.sendReq(req);
                            } else {
                                ToastUtils.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ((BaseActivity) context).hideLoading();
                ToastUtils.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Implemented by the host to receive taps on rows in the ended state.
     */
    public interface OnPublicLiveClickListener {
        void onItemClick(View v, int position);
    }

}
