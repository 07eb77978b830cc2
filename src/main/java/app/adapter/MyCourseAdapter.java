/*
 * Lists the user's purchased courses in one of three modes fixed at construction. Each row's
 * buttons are wired to the flow for that mode: signing an agreement, starting study, buying again,
 * applying to restudy, or freezing and unfreezing. Freezing and unfreezing both go through
 * freezeOrThawCourse. Its network callbacks dismiss the dialog kept in the shared freezeDialog
 * field, hide the loading indicator and, on success, ask the owning MyCourseListFragment to
 * refresh. The Context must be a BaseActivity, since it is cast to one for dialogs, loading and
 * finishing.
 */
package app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.activities.CourseCatalogueActivity;
import com.wellera.activities.MyOrderActivity;
import com.wellera.activities.SignAnAgreementActivity;
import com.wellera.activities.SubmitRestudyInfoActivity;
import com.wellera.bean.BuyedCategory;
import com.wellera.bean.HomeSelectCourse;
import com.wellera.bean.MyVIPCourseData;
import com.wellera.fragments.MyCourseListFragment;
import com.wellera.utils.DateUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.NetworkUtils;
import com.wellera.utils.SafeClickListener;
import com.wellera.view.CircleNetworkImage;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.DialogBuilder;
import com.wellera.view.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的课程的Adapter
 */

public class MyCourseAdapter extends BaseAdapter {

    private List<MyVIPCourseData.MyCourseListBean> courses;
    private Context context;
    /**
     * Holds the most recently created freeze dialog. Its close and cancel buttons and both
     * response handlers dismiss through this field rather than a local variable, so they act on
     * whichever dialog was created last.
     */
    private Dialog freezeDialog;
    /**
     * Told to reload after a successful freeze or unfreeze. If it is null, closing the success
     * dialog does nothing further.
     */
    private MyCourseListFragment listener;
    /**
     * Mode for every row: 1 shows active courses with agreement or study actions, 2 expired
     * courses with rebuy or restudy, and 3 frozen ones.
     */
    private int state = 1;  //2：已失效      3：已冻结

    public MyCourseAdapter(Context context, int state, MyCourseListFragment listener) {
        this.context = context;
        this.state = state;
        this.listener = listener;
    }

    /**
     * Replaces the data and redraws; until this is first called, getCount reports zero rows.
     */
    public void setCourses(List<MyVIPCourseData.MyCourseListBean> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return courses == null ? 0 : courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_my_course, parent, false);
            holder.titleText = (TextView) view.findViewById(R.id.itemTitle);
            holder.typeText = (TextView) view.findViewById(R.id.itemType);
            holder.coverImage = (CircleNetworkImage) view.findViewById(R.id.order_image_niv);
            holder.validityText = (TextView) view.findViewById(R.id.term_of_validity_tv);
            holder.courseTitleText = (TextView) view.findViewById(R.id.order_course_title);
            holder.immediatePaymentText = (TextView) view.findViewById(R.id.immediate_payment_tv);
            holder.firstSuccessText = (TextView) view.findViewById(R.id.id_first_success);
            holder.rightStudyText = (TextView) view.findViewById(R.id.id_tv_right_study);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        String title;
        // A non-empty course type is appended after a dash, so name "A" with type "B" gives "A-B";
        // otherwise only the name is shown.
        if (courses.get(position).getCoursetype() != null && !courses.get(position).getCoursetype().isEmpty()) {
            title = courses.get(position).getCoursename()+"-" + courses.get(position).getCoursetype();
        } else {
            title = courses.get(position).getCoursename();
        }
        holder.courseTitleText.setText(title);
        holder.validityText.setText(courses.get(position).getExamStartTime());
        loadCover(holder.coverImage, courses.get(position).getCover(), courses.get(position).getCoursename());

        // Listeners are assigned again on every bind because a recycled row may still carry
        // another course's listener. Each listener captures position and reads courses when
        // clicked, not when bound.
        if(state==1){
            holder.immediatePaymentText.setVisibility(View.VISIBLE);
            // A null or empty agreement id means the agreement is unsigned. The study button is
            // then hidden, and the main button opens SignAnAgreementActivity with the course id
            // and a "from" extra of false.
            if(TextUtils.isEmpty(courses.get(position).getAgreementid())){//未签署协议
                holder.rightStudyText.setVisibility(View.GONE);
                holder.immediatePaymentText.setText("签署协议");
                holder.immediatePaymentText.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        Intent intent=new Intent(context, SignAnAgreementActivity.class);
                        intent.putExtra("courseId",courses.get(position).getCourseid());
                        intent.putExtra("from",false);
                        context.startActivity(intent);
                    }
                });

            }else {//冻结课程
                holder.immediatePaymentText.setVisibility(View.GONE);
                holder.immediatePaymentText.setText("冻结课程");
                holder.immediatePaymentText.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        freezeDialog = createFreezeDialog(courses.get(position).getId(), courses.get(position).getCourseid());
                        freezeDialog.show();
                    }
                });

                //学习按钮
                holder.rightStudyText.setVisibility(View.VISIBLE);
                holder.rightStudyText.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        App.lastTabIndex = 9527;
                        // A course whose category id equals "1424" is not opened here. Instead a
                        // dialog offers to open a download page in the browser, and the click
                        // returns before any App state is changed.
                        if(TextUtils.equals("1424",courses.get(position).getCategoryId())) {
                            DialogBuilder.create(context).setContent("", "此课程为财商教育课程\n" +
                                    "请前往下载“示例学堂”APP进行学习", Gravity.CENTER).
                                    setPositiveButton("下载APP", new ConfirmDialog.ButtonClickListener() {
                                        @Override
                                        public void onButtonClick(int which, View v) {
                                            Uri uri = Uri.parse("http://download.example/app");
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            context.startActivity(intent);
                                        }
                                    }).setNegativeButton("取消", null).show();
                            return;
                        }
                        // Copies the course's name, ids and category into several App-wide fields
                        // before this screen closes. All of them are set before finish is called.
                        BuyedCategory.ListBean buyedCategoryBean = new BuyedCategory.ListBean();
                        buyedCategoryBean.setTitle(courses.get(position).getCoursename());
                        buyedCategoryBean.setCategoryId(courses.get(position).getCategoryId());
                        buyedCategoryBean.setVipCourseId(courses.get(position).getCourseid());

                        App.selectedCourse = new HomeSelectCourse.CourseListBean();
                        App.selectedCourse.setId(courses.get(position).getCourseid());
                        App.selectedCourse.setTitle(courses.get(position).getCoursename());

                        App.buyedCategory = buyedCategoryBean;
                        // homeCourses takes the category as an int, so the string id is parsed
                        // here.
                        App.getInstance().homeCourses.setCategoryId(Integer.parseInt(courses.get(position).getCategoryId()));
                        // currentBuyedCategory is created on first use so the three setters below
                        // have an object to fill.
                        if(App.getInstance().currentBuyedCategory == null){
                            App.getInstance().currentBuyedCategory = new BuyedCategory.ListBean();
                        }
                        App.getInstance().currentBuyedCategory.setVipCourseId(courses.get(position).getCourseid());
                        App.getInstance().currentBuyedCategory.setTitle(courses.get(position).getCoursename());
                        App.getInstance().currentBuyedCategory.setCategoryId(courses.get(position).getCategoryId());
                        App.getInstance().currentCourse.setId(courses.get(position).getCourseid());
                        App.selectedCourseTitle = courses.get(position).getCoursename();
                        // Any exception from closing MyOrderActivity instances is swallowed, so
                        // setting the result and finishing this activity still run.
                        try {
                            App.finishActivitiesOf(MyOrderActivity.class);
                        }catch (Exception w){

                        }
                        ((Activity) context).setResult(Activity.RESULT_OK);
                        ((Activity) context).finish();
                    }
                });
            }
        }else if(state==2){ //已失效
            holder.rightStudyText.setVisibility(View.GONE);
            holder.immediatePaymentText.setVisibility(View.VISIBLE);
            // The expired mode splits on validity. A validity at or before now offers buying again
            // through the commodity id, while a later validity offers a restudy application
            // carrying the course id, name, type and validity.
            if(isExpired(courses.get(position).getValidity())){
                holder.immediatePaymentText.setText("再次购买");
                holder.immediatePaymentText.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        Intent intent=new Intent(context, CourseCatalogueActivity.class);
                        intent.putExtra("commodityId",courses.get(position).getCommodityId());
                        context.startActivity(intent);
                    }
                });
            }else{
                holder.immediatePaymentText.setText("申请重学");
                holder.immediatePaymentText.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        Intent intent=new Intent(context, SubmitRestudyInfoActivity.class);
                        intent.putExtra("courseId", courses.get(position).getCourseid());
                        intent.putExtra("coursename", courses.get(position).getCoursename());
                        intent.putExtra("coursetype", courses.get(position).getCoursetype());
                        intent.putExtra("validity", courses.get(position).getValidity());
                        context.startActivity(intent);
                    }
                });
            }
        }else if(state==3){        //已冻结
            holder.rightStudyText.setVisibility(View.GONE);
            holder.immediatePaymentText.setVisibility(View.GONE);
            holder.immediatePaymentText.setText("解冻课程");
            holder.immediatePaymentText.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    ((BaseActivity)context).showTwoButtonDialog("提示", "确认解冻课程么？", "确认",
                            new ConfirmDialog.ButtonClickListener() {
                                @Override
                                public void onButtonClick(int which, View view) {
                                    freezeOrThawCourse(courses.get(position).getId(),courses.get(position).getCourseid());
                                }
                            }, "取消", new ConfirmDialog.ButtonClickListener() {
                                @Override
                                public void onButtonClick(int which, View view) {
                                }
                            });
                }
            });
        }

        // The status badge is handled in every mode: a null or empty curState hides it, otherwise
        // its text is shown as it is.
        if(null == courses.get(position).getCurState() || courses.get(position).getCurState().isEmpty()){
            holder.firstSuccessText.setVisibility(View.GONE);
        }else{
            holder.firstSuccessText.setVisibility(View.VISIBLE);
            holder.firstSuccessText.setText(courses.get(position).getCurState());
        }

        return view;
    }

    /**
     * Parses the validity and the current time with the pattern "yyyy-MM-dd HH:mm:ss" and returns
     * true when the validity is at or before now, so a validity equal to the current second counts
     * as expired. If either string fails to parse, the ParseException is printed and false is
     * returned, which routes the row to the restudy action.
     */
    private boolean isExpired(String validity) {
        boolean isExpired=false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dateNow = format.parse(DateUtils.getCurrentTime());
            Date dateValidity = format.parse(validity);
            long timeValidity = dateValidity.getTime();
            long timeNow = dateNow.getTime();
            if(timeValidity<timeNow){
                isExpired=true;
            }else if(dateValidity.getTime() == dateNow.getTime()){
                isExpired=true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isExpired;
    }

    /**
     * 加載課程封面
     */
    private void loadCover(CircleNetworkImage coverImage, String url, String courseName) {
        // A non-empty url is loaded through App.imageLoader. Otherwise the view is given the url
        // "error" and then a local banner chosen by the first matching keyword in the course name.
        // A name matching none of the keywords gets no banner set.
        if (url != null && url.length() > 0) {
            coverImage.setImageUrl(url, App.imageLoader);
        } else {
            coverImage.setImageUrl("error",App.imageLoader);
            if (courseName.contains("章节课")) {
                coverImage.setImageResource(R.mipmap.chapter_banner);
            } else if (courseName.contains("升级题库")) {
                coverImage.setImageResource(R.mipmap.upgrade_banner);
            } else if (courseName.contains("考前押题")) {
                coverImage.setImageResource(R.mipmap.preexam_banner);
            } else if (courseName.contains("高频题库")) {
                coverImage.setImageResource(R.mipmap.high_banner);
            } else if (courseName.contains("高频易错")) {
                coverImage.setImageResource(R.mipmap.high_banner);
            } else if (courseName.contains("高频考点")) {
                coverImage.setImageResource(R.mipmap.high_banner);
            }
        }
    }
    /**
     * 创建冻结课程弹框Dialog
     */
    private Dialog createFreezeDialog(final String id,final String courseId) {
        // Builds a full-width dialog anchored to the bottom of the screen from
        // freeze_course_dialog. Close and cancel dismiss whatever the freezeDialog field holds,
        // and confirm sends the freeze request only after checkNetwork passes. The caller must
        // store the returned dialog in freezeDialog for those dismiss calls and the response
        // handlers to reach it.
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.freeze_course_dialog, null);
        // 获得dialog的window窗口
        Window window = dialog.getWindow();
        // 设置dialog在屏幕底部
        window.setGravity(Gravity.BOTTOM);
        // requestWindowFeature has to run before setContentView, which is why content is set only
        // at the end.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 去掉dialog默认的padding
        window.getDecorView().setPadding(0, 0, 0, 0);
        // 获得window窗口的属性
        WindowManager.LayoutParams layParams = window.getAttributes();
        // 设置窗口宽度为充满全屏
        layParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 设置窗口高度为包裹内容
        layParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 将属性设置给窗口
        window.setAttributes(layParams);

        TextView cancel = (TextView) view.findViewById(R.id.freeze_btn_cancel_course);
        //关闭
        View close = view.findViewById(R.id.id_image_colse);
        close.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (freezeDialog != null && freezeDialog.isShowing()) {
                    freezeDialog.dismiss();
                }
            }
        });
        //取消冻结
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (freezeDialog != null && freezeDialog.isShowing()) {
                    freezeDialog.dismiss();
                }
            }
        });


        //确定冻结
        TextView confirm = (TextView) view.findViewById(R.id.freeze_btn_course);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the settings prompt is shown and no request is sent; the
                // freeze dialog stays open.
                if (checkNetwork()) {
                    freezeOrThawCourse(id,courseId);
                }
            }
        });
        dialog.setContentView(view);
        return dialog;
    }
    /**
     * 冻结或者解冻课程的接口
     */
    public void freezeOrThawCourse(String id,String courseId) {

        // Sends the stored account's uid and sessionid, plus the record id and course id, to the
        // one endpoint used for both freezing and unfreezing. The request is tagged with the
        // activity's simple class name. Loading is shown before the call, and each of the two
        // callbacks hides it again.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("id", id);
        params.put("courseid", courseId);
        ((BaseActivity) context).showLoadingDefault(true);
        HttpUtils.request(context, context.getClass().getSimpleName(), App.baseUrl + "/myStudyCenter/freezeOrThawCourse",
                "【我的课程】冻结或者解冻课程", params,
                response -> handleFreezeResponse(response),
                volleyError -> onFreezeError(volleyError));
    }

    /**
     * 解析冻结课程
     */
    private void handleFreezeResponse(String response) {
        ((BaseActivity) context).hideLoading();
        // Loading is hidden before parsing, so it closes even when the body is not valid JSON. Any
        // open freeze dialog is dismissed whatever errcode comes back. An errcode of 0, which
        // optInt also returns when the key is missing, shows errmsg and refreshes the listener
        // once the user confirms. Any other code shows errmsg only if that key is present. A body
        // that fails to parse is only printed.
        try {
            JSONObject json = new JSONObject(response);
            int errcode = json.optInt("errcode");
            if (freezeDialog != null && freezeDialog.isShowing()) {
                freezeDialog.dismiss();
            }
            if (errcode == 0) {
                ((BaseActivity) context).showErrorDialogWithListener(json.optString("errmsg"), new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, View v) {
                        if(listener!=null){
                            listener.onRefresh();
                        }
                    }
                });
            } else {
                if (json.has("errmsg")) {
                    ((BaseActivity) context).showErrorDialog(json.optString("errmsg"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 冻结失败
     */
    private void onFreezeError(VolleyError volleyError) {
        // On a network error the freeze dialog is closed, loading is hidden and a short
        // network-error toast is shown; no refresh is requested.
        if (freezeDialog != null && freezeDialog.isShowing()) {
            freezeDialog.dismiss();
        }
        ((BaseActivity) context).hideLoading();
        ToastUtils.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * 检查网络连接
     *
     * @return boolean
     */
    private boolean checkNetwork() {
        // Returns false when no network is reported, after showing a two-button alert whose
        // confirm opens the system settings screen and whose cancel does nothing.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ((BaseActivity) context).showTwoButtonDialog(context.getString(R.string.app_alert), context.getString(R.string.app_no_network),
                    context.getString(R.string.app_confirm), new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(int which, View v) {
                            Intent intent = new Intent("android.settings.SETTINGS");
                            context.startActivity(intent);
                        }
                    }, context.getString(R.string.app_cancel), new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(int which, View v) {

                        }
                    });
            return false;
        }
        return true;
    }

    /**
     * Caches one row's child views; one instance is created per inflated row and kept as that
     * row's tag.
     */
    class ViewHolder {
        TextView titleText;
        TextView typeText;
        private CircleNetworkImage coverImage;
        private TextView validityText;//有效期
        private TextView courseTitleText;//课程标题
        private TextView immediatePaymentText;
        private TextView firstSuccessText;
        private TextView rightStudyText;//课程的右边学习按钮
    }
}
