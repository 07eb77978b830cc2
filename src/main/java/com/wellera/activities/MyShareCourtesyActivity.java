/*
 * Fetches a list of poster image URLs and shows them both as a swipeable ViewPager of
 * PosterPageFragment pages and as a horizontal row of thumbnail buttons. The pager and the row
 * stay in step through an activity-scoped SelectionViewModel whose SelectedPosition LiveData holds
 * the current index: swipes and thumbnail taps write that index, and every page fragment observes
 * it and moves the pager. The share button is bound only after the poster list has been parsed.
 * From the bottom popup, the user can send a screenshot crop of the poster to WeChat chat or
 * Moments, or only save it. The crop uses the static homeLayout and homeImage fields, which are
 * written by each page fragment as its view is created.
 */
package com.wellera.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.viewpager.widget.ViewPager;

import imageloader.ImageLoader2;

import com.wellera.App;
import com.wellera.R;
import com.wellera.WxConfig;
import com.wellera.utils.BitmapFileUtil;
import com.wellera.view.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class MyShareCourtesyActivity extends BaseActivity {
    private RecyclerView thumbList;
    private LinearLayout shareLayout;
    private LinearLayout shareNowButton;
    /**
     * These three are static so that the static nested PosterPageFragment can reach them.
     * homeLayout and homeImage point to the views of whichever page created its view most
     * recently.
     */
    private static LinearLayout homeLayout;
    private static ImageView homeImage;
    private Context activityContext;
    private LinearLayout wxLayout;
    private LinearLayout friendLayout;
    private LinearLayout saveLayout;
    private PopupWindow popupWindow;
    private View popupView;
    private static ViewPager posterPager;
    private final String hintText = "请点击图片选择分享";
    /**
     * Appended to in parsePosters and handed by reference to PosterPagerAdapter, whose getCount
     * reads its size.
     */
    private List<String> posterUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_courtesy);
        bindViews();
        requestPosters();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the statics must not keep this finished screen's views alive
        homeLayout = null;
        homeImage = null;
        posterPager = null;
    }

    private void requestPosters() {
        HashMap<String, String> params = new HashMap<>();
        params.put("market", App.channel);
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("from", "androidapp");
        // The category id comes from the home course list and is sent as a string.
        params.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        // The reply is recognised in onJsonResponse by request code 4630.
        requestApiWithCode(App.baseUrl + "/fanli/getRecommendPoster",
                "【推荐有礼】获取分享海报", params, 4630);

    }

    private void bindViews() {
        posterPager = (ViewPager) findViewById(R.id.share_courtesy_vp);
        thumbList = (RecyclerView) findViewById(R.id.share_courtesy_ry);
        shareNowButton = (LinearLayout) findViewById(R.id.share_courtesy_immediately);
        shareLayout = (LinearLayout) findViewById(R.id.share_courtesy_layout);
    }

    @Override
    protected void onJsonResponse(JSONObject response, int code) {
        super.onJsonResponse(response, code);
        // Parsing runs only for this request code and only when a response object exists.
        if (code == 4630 && response != null) {
            parsePosters(response);
        }
    }

    private void parsePosters(JSONObject response) {
        try {
            // activityContext is set here, and the share and save paths read it. Because the share
            // button listener is bound only at the end of this method, those paths cannot be
            // reached before the assignment.
            activityContext = this;

            // 获取海报数据
            for (int i = 0; i < response.getJSONArray("list").length(); i++) {
                posterUrls.add(response.getJSONArray("list").getString(i));
            }

            // 安装海报数据适配器
            posterPager.setOffscreenPageLimit(posterUrls.size());
            // Passing true draws pages in reverse order; ScalePageTransformer shrinks each page by
            // its distance from the center.
            posterPager.setPageTransformer(true, new ScalePageTransformer(true));
            posterPager.setAdapter(new PosterPagerAdapter(posterUrls, getSupportFragmentManager()));

            // 安装海报列表适配器
            LinearLayoutManager manager = new LinearLayoutManager(activityContext);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            thumbList.setLayoutManager(manager);
            // The thumbnail adapter receives only the count, not the URLs; each item is a button
            // whose background marks whether it is selected.
            thumbList.setAdapter(new PosterThumbAdapter(thumbList, ((MyShareCourtesyActivity) activityContext), posterUrls.size()));
            // LinearSnapHelper makes a scroll fling settle with a thumbnail centered.
            new LinearSnapHelper().attachToRecyclerView(thumbList);

            // 初始化分页监听
            posterPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // A swipe writes the new index into the shared LiveData. The thumbnails are
                    // then redrawn so the highlight moves, and the row scrolls to show the
                    // selected item.
                    ViewModelProviders.of(((FragmentActivity) activityContext)).get(SelectionViewModel.class).getSelection().setIndex(i);
                    thumbList.getAdapter().notifyDataSetChanged();
                    thumbList.scrollToPosition(i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });

            // 绑定分享按钮点击
            bindShareButton();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void bindShareButton() {
        shareNowButton.setOnClickListener((viewButton) -> onShareClick(viewButton));
    }

    private void onShareClick(View viewButton) {
        // A new popup view is inflated on every tap, so bindPopupClicks must run afterwards to
        // attach listeners to that new view.
        showSharePopup();
        // 为popup绑定事件
        bindPopupClicks();
    }

    private void showSharePopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.my_exclusive_card_bottom_popup, null);

        // 找到popup布局
        LinearLayout popupLayout = (LinearLayout) popupView.findViewById(R.id.exclusive_card_popup_layout);
        // 设置动画
        popupView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_exclusive_card_fade_in));
        popupLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_exclusive_card_bottom_in));
        // 实例化popup窗口
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The popup is the full display width and half the screen width tall; a screen 1080 px
        // wide gives a 1080 × 540 popup.
        popupWindow = new PopupWindow(popupView, metric.widthPixels, MyShareCourtesyActivity.getScreenWidth(this) / 2);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background is what lets a touch outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置屏幕透明度
        setWindowAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        // 显示popup
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The popup is anchored to the decor view at the bottom center, with no offset.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void bindPopupClicks() {
        wxLayout = (LinearLayout) popupView.findViewById(R.id.exclusive_card_popup_wx);
        friendLayout = (LinearLayout) popupView.findViewById(R.id.exclusive_card_popup_friend);
        saveLayout = (LinearLayout) popupView.findViewById(R.id.exclusive_card_popup_save);

        wxLayout.setOnClickListener((viewButton) -> shareToWx(viewButton));
        friendLayout.setOnClickListener((viewButton) -> shareToFriends(viewButton));
        saveLayout.setOnClickListener((viewButton) -> saveToFile(viewButton));
    }

    //微信分享
    private void shareToWx(View viewButton) {
        Bitmap bitmap = captureScreen(this);
        // The file name is the current time in milliseconds followed by .jpg; the path that comes
        // back is what gets shared.
        String imagePath = BitmapFileUtil.saveBitmap(activityContext, bitmap, "/" + System.currentTimeMillis() + ".jpg");

        // Scene 0 with an empty title and description takes the image branch of shareWebpage, so
        // the saved file goes out as an image to a chat, not as a link.
        shareWebpage(0, imagePath, "", "", 0);
    }

    private void shareToFriends(View viewButton) {
        Bitmap bitmap = captureScreen(this);
        String imagePath = BitmapFileUtil.saveBitmap(activityContext, bitmap, "/" + System.currentTimeMillis() + ".jpg");
        // Scene 1 maps to WXSceneTimeline, the Moments feed.
        shareWebpage(1, imagePath, "", "", 0);
    }

    private void saveToFile(View viewButton) {
        Bitmap bitmap = captureScreen(this);
        String imagePath = BitmapFileUtil.saveBitmap(activityContext, bitmap, "/" + System.currentTimeMillis() + ".jpg");
        // Saving involves no WeChat check; it only writes the crop and shows the returned path in
        // a long toast.
        ToastUtils.makeText(x.app(), "保存至" + imagePath, Toast.LENGTH_LONG).show();
    }

    public void setWindowAlpha(float alpha) {
        //方法：设置窗口的透明度，1.0表示完全不透明，0.0表示完全透明
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    private static int getScreenWidth(Activity context) {
        final DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * The crop starts at x = homeLayout's left padding and y = that same padding plus
     * shareLayout's height, and takes homeImage's width and height. With a padding of 20, a
     * shareLayout height of 300 and a 600 × 900 image, it copies the region starting at (20, 320)
     * that is 600 wide and 900 tall. Bitmap.createBitmap throws IllegalArgumentException if that
     * region runs past the cached bitmap.
     */
    public Bitmap captureScreen(Activity activity) {
        View view = activity.getWindow().getDecorView();
        view.buildDrawingCache();

        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        Point outSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(outSize);

        view.setDrawingCacheEnabled(true);

        int[] location = new int[2];
        homeImage.getLocationOnScreen(location);

        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(),
                homeLayout.getPaddingLeft(),
                homeLayout.getPaddingLeft() + shareLayout.getHeight(),
                homeImage.getWidth(),
                homeImage.getHeight());
        // The drawing cache is released once the crop bitmap has been made from it.
        view.destroyDrawingCache();
        return bitmap;
    }

    /**
     * 分享网页
     *
     * @param scene         位置
     * @param webpageUrl    网页链接
     * @param title         标题
     * @param description   内容
     * @param thumResources 缩略图
     */
    public void shareWebpage(int scene, String webpageUrl, String title, String description, int thumResources) {
        // When WeChat is not installed, the user sees an error dialog and nothing is sent.
        if (!isWxInstalled()) {
            showErrorDialog("安装微信客户端方可分享");
            return;
        }

        WXMediaMessage msg;

        // 判断
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
            msg = new WXMediaMessage();
            attachImage(msg, webpageUrl);
        } else {
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = webpageUrl;
            msg = new WXMediaMessage(webPage);
            if (thumResources == 0) {//如果没传缩略图，默认用应用图标
                Bitmap icon = BitmapFactory.decodeResource(activityContext.getResources(), R.mipmap.applog);
                msg.setThumbImage(icon);
                // The icon can be recycled here because setThumbImage has already encoded it into
                // the message's thumbnail bytes.
                icon.recycle();
            } else {
                Bitmap icon = BitmapFactory.decodeResource(activityContext.getResources(), thumResources);
                msg.setThumbImage(icon);
                icon.recycle();
            }
        }
        msg.title = title;
        msg.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags this request so that its result can be matched to
        // it.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Scene 0 goes to a chat session; any other value goes to Moments.
        req.scene = (scene == 0) ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    private boolean isWxInstalled() {
        // A fresh IWXAPI is registered with WxConfig.pendingPath for each check and discarded
        // afterwards; shareWebpage sends through wxApi instead.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activityContext, null);
        wxApi.registerApp(WxConfig.pendingPath);
        return wxApi.isWXAppInstalled();
    }

    private void attachImage(WXMediaMessage msg, String imagePath) {
        //初始化WXImageObject对象
        Bitmap bmp = null;
        try {
            // The whole saved JPEG is decoded to become the image payload.
            bmp = BitmapFactory.decodeStream(new FileInputStream(imagePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        msg.mediaObject = new WXImageObject(bmp);
        //设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        bmp.recycle();
    }


    /**
     * A LiveData whose value is the holder itself. setIndex stores the index and then posts the
     * holder, so observers run later on the main thread and read getIndex. postValue keeps only
     * the latest pending value, so rapid calls deliver just the last one. The index starts at 0,
     * and nothing is posted until the first setIndex.
     */
    public static class SelectedPosition extends LiveData<SelectedPosition> {
        private int index;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
            postValue(this);
        }
    }

    public static class SelectionViewModel extends ViewModel {
        /**
         * One SelectedPosition exists per model. The model is obtained through
         * ViewModelProviders.of(activity), so the pager listener, the thumbnail adapter and every
         * page fragment share this same instance.
         */
        private SelectedPosition selection;

        public SelectionViewModel() {
            if (selection == null) {
                selection = new SelectedPosition();
            }
        }

        public SelectedPosition getSelection() {
            return selection;
        }

        @Override
        protected void onCleared() {
            super.onCleared();
        }
    }

    /**
     * ViewPager附加动画效果
     */
    public class ScalePageTransformer implements ViewPager.PageTransformer {

        /**
         * A page one full width or more from the center is drawn at this scale; the centered page
         * is drawn at 1.0.
         */
        private float mScaleFactor = 0.8f;

        private boolean scaleX;

        /**
         * 是否动画X轴
         *
         * @param scaleX 是否在X轴方向进行动画缩放
         */
        public ScalePageTransformer(boolean scaleX) {
            this.scaleX = scaleX;
        }

        @Override
        public void transformPage(View view, float position) {
            // The position is clamped to [-1, 1], giving tempScale = 1 − |position| and scale =
            // 0.8 + 0.2 × tempScale. At position 0.5 the scale is 0.9; at 0 it is 1.0; beyond ±1
            // it stays 0.8.
            if (position < -1) {
                position = -1;
            } else if (position > 1) {
                position = 1;
            }
            float tempScale = position < 0 ? 1 + position : 1 - position;
            float slope = (1 - mScaleFactor) / 1;
            float scaleValue = mScaleFactor + tempScale * slope;
            // Height is always scaled; width only when scaleX is true, which is what the activity
            // passes.
            if (scaleX) {
                view.setScaleX(scaleValue);
            }
            view.setScaleY(scaleValue);
        }

    }


    /**
     * ViewPager数据适配器
     */
    public static class PosterPagerAdapter extends FragmentPagerAdapter {
        // 缓存分页组件
        private HashMap<Integer, Fragment> fragmentCache = new HashMap<>();

        // 海报源
        private List<String> posters = new ArrayList<>();

        /**
         * The list is kept by reference, so getCount reflects the list that parsePosters filled.
         */
        public PosterPagerAdapter(List<String> posters, FragmentManager fm) {
            super(fm);
            this.posters = posters;
        }

        @Override
        public Fragment getItem(int i) {
            return this.createFragment(i);
        }

        private Fragment createFragment(int j) {
            // A fragment already made for this position is returned from the cache; otherwise a
            // new one is built from that position's URL and cached.
            Fragment fragment = this.fragmentCache.get(j);
            if (fragment == null) {
                // This constructor stores the URL in the fragment arguments, which onCreateView
                // reads back.
                fragment = new PosterPageFragment(this.posters.get(j));
            }
            this.fragmentCache.put(j, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return this.posters.size();
        }
    }


    /**
     * 海报列表适配器
     */
    public static class PosterThumbAdapter extends RecyclerView.Adapter {

        // 活动引用
        private MyShareCourtesyActivity activity;

        // 分页总数
        int itemCount;

        // 列表组件
        private RecyclerView recyclerView;

        // 上下文
        private Context context;

        /**
         * Only the poster count is stored; the items show no poster content.
         */
        public PosterThumbAdapter(RecyclerView recyclerView, MyShareCourtesyActivity activity, int posterCount) {
            this.recyclerView = recyclerView;
            this.itemCount = posterCount;
            this.activity = activity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            this.context = viewGroup.getContext();

            LayoutInflater inflater = LayoutInflater.from(this.context);
            View layout = inflater.inflate(R.layout.fragment_my_share_courtesy_ry, viewGroup, false);

            return new ThumbHolder(layout);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ThumbHolder holder = (ThumbHolder) viewHolder;

            // Each bind asks for the activity-scoped model, which returns the same instance every
            // time.
            SelectionViewModel selectionModel = ViewModelProviders.of(activity).get(SelectionViewModel.class);

            // Holders are recycled, so every bind first resets the unselected background and only
            // then marks the selected index with btn2.
            holder.thumbImage.setBackgroundResource(R.mipmap.fragment_my_share_courtesy_ry_btn1);
            if (selectionModel.getSelection().getIndex() == i) {
                System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>" + i);
                holder.thumbImage.setBackgroundResource(R.mipmap.fragment_my_share_courtesy_ry_btn2);
            }
            // The lambda captures the position at bind time. notifyDataSetChanged rebinds every
            // item, so the captured positions stay current.
            holder.thumbLayout.setOnClickListener((view) -> onItemClick(selectionModel, i, view));
        }

        private void onItemClick(SelectionViewModel selectionModel, int i, View view) {
            // Setting the index posts to the LiveData; each page fragment's observer then calls
            // setCurrentItem, and the pager's onPageSelected writes the index again and redraws
            // the row.
            selectionModel.getSelection().setIndex(i);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        /**
         * 持有视图组件
         */
        class ThumbHolder extends RecyclerView.ViewHolder {
            /**
             * This is a TextView, but it is used only for its background image, which marks
             * whether the item is selected.
             */
            private TextView thumbImage;
            private LinearLayout thumbLayout;

            public ThumbHolder(View itemView) {
                super(itemView);

                thumbImage = itemView.findViewById(R.id.my_share_courtesy_ry_img);
                thumbLayout = itemView.findViewById(R.id.fragment_my_share_courtesy_ry_layout);
            }
        }
    }


    // 分页组件
    public static class PosterPageFragment extends Fragment {

        private Context context;

        private List<String> items = new ArrayList<>();

        /**
         * Filled in onActivityCreated with the activity-scoped model.
         */
        private SelectionViewModel viewModel;

        // 海报路径
        private String posterUrl;

        /** For the fragment manager, which recreates a page with its arguments. */
        public PosterPageFragment() {
        }

        public PosterPageFragment(String posterPath) {
            this.posterUrl = posterPath;
            Bundle args = new Bundle();
            args.putString("posterPath", posterPath);
            setArguments(args);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
            this.context = viewGroup.getContext();
            // The URL is read from the arguments so that a page recreated through the no-argument
            // constructor still gets it.
            this.posterUrl = getArguments().getString("posterPath");

            LayoutInflater layoutInflater = LayoutInflater.from(this.context);
            View layout = layoutInflater.inflate(R.layout.fragment_my_share_courtesy_one, null);

            // 绑定组件
            bindHomeViews(layout);
            // 安装组件
            setUpViews();

            return layout;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // onViewCreated runs immediately after onCreateView, so at this point the static
            // homeImage still refers to this page's own image view, which bindHomeViews has just
            // assigned.
            ImageLoader2.with(getActivity())
                    .load(this.posterUrl)
                    .setCenterCrop(true)
                    .into(MyShareCourtesyActivity.homeImage);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The model is scoped to the activity, so every page shares the same selection as the
            // thumbnail adapter.
            this.viewModel = ViewModelProviders.of(getActivity()).get(SelectionViewModel.class);

            // Every page registers its own observer, with the activity as the lifecycle owner.
            // With 4 pages, a single index change triggers 4 setCurrentItem calls that all use the
            // same index.
            viewModel.getSelection().observe(getActivity(), new Observer() {
                @Override
                public void onChanged(Object o) {
                    setCurrentPage((SelectedPosition) o);
                }

                public void setCurrentPage(SelectedPosition selection) {
                    MyShareCourtesyActivity.posterPager.setCurrentItem(selection.getIndex());
                }
            });
        }

        public void bindHomeViews(View layout) {
            // These fields are overwritten for every page, so after all pages exist they point to
            // the page whose view was created last.
            MyShareCourtesyActivity.homeLayout = layout.findViewById(R.id.fragment_my_share_courtesy_home_layout);
            MyShareCourtesyActivity.homeImage = layout.findViewById(R.id.fragment_my_share_courtesy_home_image);
        }

        public void setUpViews() {

        }


    }
}
