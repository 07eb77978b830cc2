/*
 * Plays a vertically paged feed of class videos, one player per page, and reports study time while
 * the screen is in the foreground. initData fills the list from the intent, or builds a one-item
 * list from the passed ID, and bindViews pages through it with a RecyclerView. Each page change
 * binds that page's player and cover, then plays the stored video code or fetches details by ID.
 * Reaching the last page asks for the next page of the list. Detail and list replies come back
 * through onJsonResponse keyed by request code, like toggles use direct callbacks, and all of them
 * read the shared position index when they arrive.
 */
package com.wellera.activities;

import app.adapter.MicroclassAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import imageloader.ImageLoader2;

import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.request.target.SimpleTarget;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.WxConfig;
import com.wellera.bean.HomepageMicroClass;
import com.wellera.exoplayer.ExoVideoPlayer;
import com.wellera.utils.LiveStatusChecker;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.PrefsHelper;
import com.wellera.utils.HttpUtils;
import com.wellera.view.ShareHelper;
import com.wellera.view.ToastUtils;
import com.wellera.view.widget.OnPagerScrollListener;
import com.wellera.view.widget.PagerLayoutManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 微课堂视频播放Activity
public class MicroclassPlayActivity extends BaseActivity implements View.OnClickListener {

    // ----------------<成员变量>----------------------------------
    // 微课列表
    private ArrayList<HomepageMicroClass> microclasses = new ArrayList<>();
    // 当前位置，初始化为0
    private int position = 0;
    // 列表总数
    private int totalCount = 0;
    // pageIndex页面索引
    private int pageIndex = 1;
    // 视频封面图
    private ImageView coverImage;
    // 标识首次播放微课堂
    private boolean firstPlay;

    /**
     * Player of the currently bound page; bindPlayer replaces it on each page change, so listeners
     * and replies act only on that page's player.
     */
    private ExoVideoPlayer player;
    private View guideLayout;
    private PrefsHelper prefs;
    /**
     * Editor is kept so onClick can store the guide-closed flag.
     */
    private PrefsHelper.PrefsEditor prefsEditor;
    private ImageView closeGuideImage;

    private RecyclerView recyclerView;
    private MicroclassAdapter adapter;

    // 学习计时
    private LiveStatusChecker studyTimer;
    // 学习计时任务
    private TimerTask heartbeatTask;
    // 微课Id
    private String microclassId;
    // 微课章节模块Id
    private String moduleId;
    // 视频编码
    private String videocode;
    // 微课分类Id
    private String categoryId;
    // 分享对话框
    private ShareHelper shareDialog;

    /**
     * Builds the heartbeat task before onCreate runs. The task reads microclassId and moduleId
     * each time it runs, so it reports whichever page is current; studyTimer is created in
     * onCreate and given this task.
     */
    public MicroclassPlayActivity(){
        // 微课Id和模块Id都不为空时发送学习记录
        heartbeatTask = new TimerTask(){
            @Override
            public void run(){
                // Skips the report while either ID is empty, for example before a detail reply has
                // filled moduleId for an entry that arrived without one.
                if(!TextUtils.isEmpty(microclassId) && !TextUtils.isEmpty(moduleId))
                    studyTimer.sendRecord(microclassId,moduleId,"0");
            }
        };
    }

    // ======================================================================================================<重写Activity生命周期方法>
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initData must run before bindViews, because bindViews reads firstPlay and hands
        // microclasses and position to the adapter and the initial scroll.
        setContentView(R.layout.activity_micro_class_play);
        initData(getIntent());
        bindViews();
        // 构造微课堂播放计时，创建LiveStatusChecker实例
        studyTimer = new LiveStatusChecker(context);
        // The timer's running flag is switched on in onResume and off in onPause, so time is only
        // counted while the activity is in the foreground.
        studyTimer.setTask(heartbeatTask);
    }

    @Override
    public void onResume(){
        super.onResume();
        // player stays null until the first page is bound, hence the check in each lifecycle
        // method.
        if(player != null) player.onHostResume();
        // 恢复学习计时
        if(studyTimer != null && !studyTimer.isRunning()) studyTimer.setRunning(true);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(player != null) player.release();

        if(studyTimer != null) studyTimer.cancel();
        // Drops queued posts, such as the share runnable queued from the image load, so none run
        // after destroy.
        if(handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause(){
        super.onPause();
        if(player != null) player.onHostPause();
        // 暂停学习计时
        if(studyTimer != null && studyTimer.isRunning()) studyTimer.setRunning(false);
    }

    @Override
    protected void onStop(){
        super.onStop();
        if(player != null) player.onHostStop();
    }

    // ======================================================================================================<设置状态栏>
    @Override
    public void setStatusBar(){
        super.setStatusBar();
        // These two calls make the layout draw under a translucent status bar.
        PermissionUtils.setRootViewFitsSystemWindows(this, false);
        PermissionUtils.setTranslucentStatus(this);
    }

    // ======================================================================================================<初始化数据>

    // 读取引导页显示状态及传入的微课列表
    private void initData(Intent intent){
        prefs = new PrefsHelper(context, null, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Defaults to true, so the guide shows on every launch until its close button stores
        // false.
        firstPlay = prefs.getBoolean("FIRST_MICROCLASS_PLAY", true);
        microclassId = intent.getStringExtra("ID");// 微课堂唯一标识
        // When the extra is missing or empty, the else branch plays only the single class named by
        // the ID.
        ArrayList<HomepageMicroClass> list = (ArrayList<HomepageMicroClass>)intent.getSerializableExtra("microclasslist");
        if(list != null && list.size() > 0){ // 传入了微课列表
            microclasses.addAll(list);
        }else{ // 未传入列表时只播放当前微课
            // With one built item, the first next-page request increments this to page 1. When a
            // list is passed, pageIndex stays 1, so the first request asks for page 2.
            pageIndex = 0;
            HomepageMicroClass microClass = new HomepageMicroClass();
            microClass.setId(microclassId);
            microclasses.add(microClass);
        }
        // Serves both as the starting page for the scroll and as the index every later callback
        // reads.
        position = intent.getIntExtra("selectpostion",0);// 当前选中的位置
        categoryId = intent.getStringExtra("categoryId");// 微课分类Id
    }

    // 初始化视图
    private void bindViews(){
        guideLayout = findViewById(R.id.guidelayout);
        closeGuideImage = (ImageView)findViewById(R.id.closeguideimg);
        closeGuideImage.setOnClickListener(this);
        if(firstPlay) guideLayout.setVisibility(View.VISIBLE);
        else guideLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView)findViewById(R.id.microclassplay_recyclerview);
        // 微课堂列表视频播放列表,RecyclerView构造Adapter
        adapter = new MicroclassAdapter(context, microclasses);
        // Vertical pager layout: one video fills the screen and its callbacks below drive binding
        // and playback.
        PagerLayoutManager layoutManager = new PagerLayoutManager(this, RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        layoutManager.setOnPagerScrollListener(new OnPagerScrollListener(){
            @Override
            public void onPageSelected(View view){
                // 绑定播放器
                bindPlayer(position,view);
                // onPageSelected does not update position, so it relies on position already
                // matching the shown page, either from the intent or from an earlier
                // onPageChanged.
                microclassId = microclasses.get(position).getId(); // 获取微课Id
                moduleId = microclasses.get(position).getModuleId();// 获取微课章节模块Id
                // An empty video code means details have not been fetched yet;
                // applyMicroclassDetail plays the video once the reply arrives.
                if(TextUtils.isEmpty(microclasses.get(position).getVideocode())) requestVideoDetail();
                else{
                    // 设置视频编码及标题
                    player.playVideo(microclasses.get(position).getVideocode(), microclasses.get(position).getTitle());
                    // The displayed count is real likes plus fictStarNum, for example 12 + 30
                    // shows 42.
                    player.setLikenum(microclasses.get(position).getLikeNum() + microclasses.get(position).getFictStarNum());
                    player.setLikeState(microclasses.get(position).getIsLike());
                }
            }

            @Override
            public void onPageChanged(int n, boolean isDown, View view){
                // A repeat callback for the page already current returns early, so the player is
                // not rebound and the video does not restart.
                if(position == n) return;
                position = n; // 绑定新页面的播放器及封面
                bindPlayer(n,view);
                microclassId = microclasses.get(n).getId(); // 获取微课Id
                moduleId = microclasses.get(position).getModuleId();// 获取微课章节模块Id
                if(TextUtils.isEmpty(microclasses.get(position).getVideocode())) requestVideoDetail();
                else{
                    // 设置视频编码及标题
                    player.playVideo(microclasses.get(position).getVideocode(), microclasses.get(position).getTitle());
                    player.setLikenum(microclasses.get(position).getLikeNum() + microclasses.get(position).getFictStarNum());
                    player.setLikeState(microclasses.get(position).getIsLike());
                }
                // totalCount is 0 until a list reply sets it. Example: with totalCount 25, size 20
                // and n 19, the next page is requested; once size reaches 30, no request is made.
                if(totalCount != 0){
                    // 滑到最后一个且未加载完时，请求下一页
                    if(n == microclasses.size() - 1 && microclasses.size() < totalCount){
                        pageIndex += 1;
                        requestMicroclassList();
                    }
                }else{
                    if(n == microclasses.size() - 1){
                        pageIndex += 1;
                        requestMicroclassList();
                    }
                }
            }

            @Override
            public void onPageReleased(boolean isDown, int position, View view){
                // This position parameter shadows the field; only the released view is used, to
                // stop its own player.
                stopReleasedPage(view);
            }
        });
        recyclerView.scrollToPosition(position);// 滑动到指定位置
    }

    /**
     * Runs on every bind and registers fresh listeners on the newly bound player; the listeners
     * read position and the ID fields when events fire, not when registered.
     */
    private void initPlayer(){
        // Configure the player
        player.setResizeMode(ExoVideoPlayer.ResizeMode.DEFAULT);
        // 点击切换播放和暂停
        player.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Only PLAYING and PAUSE toggle; taps in any other state do nothing.
                if(player.getPlayState() == ExoVideoPlayer.PlayState.PLAYING) player.pause();
                else if(player.getPlayState() == ExoVideoPlayer.PlayState.PAUSE) player.resume();
            }
        });
        // 设置播放器监听事件
        player.setPlayerListener(new ExoVideoPlayer.PlayerListener(){
            @Override// 分享
            public void onShareRequested(){
                // 初始化分享对话框
                if(shareDialog == null) shareDialog = new ShareHelper(context);
                shareDialog.setShareRoot(R.id.microclassplayactivity);
                String link = null;
                // The share link depends on the config flags: pre-release and production each
                // build a link from microclassId, and the debug branch leaves it null.
                if(WxConfig.isPreRelease){
                    // 预发布环境分享链接
                    link = "http://yufa.e.example/app/share/" + microclassId;
                }else if(WxConfig.isDebug){
                    // 测试环境不生成分享链接
                }else{
                    // 正式环境分享链接
                    link = "http://e.example/app/share/" + microclassId;
                }
                final String uri = link;
                // 加载分享封面图片后弹出分享
                ImageLoader2.with(context).load(microclasses.get(position).getShareImg()).asBitmap().into(new SimpleTarget<Bitmap>(){
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition){
                        // The share call is posted through handler instead of being run inside the
                        // load callback; onDestroy clears these posts.
                        handler.post(new Runnable(){
                            @Override
                            public void run(){
                                // Reads position when the runnable runs, so the title comes from
                                // whichever page is current at that moment.
                                shareDialog.share(uri,microclasses.get(position).getShareTitle(),"",resource);
                            }
                        });
                    }
                });
            }

            @Override// 播放时隐藏封面
            public void onPlayStateChanged(ExoVideoPlayer.PlayState playbackState){
                // The cover stays visible until playback starts, and ENDED calls replay, so each
                // video loops.
                if(playbackState == ExoVideoPlayer.PlayState.PLAYING) coverImage.setVisibility(View.GONE);
                else if(playbackState == ExoVideoPlayer.PlayState.ENDED) player.replay();
            }

            @Override // 点赞
            public void onLikeRequested(){
                sendLike();
            }
        });
    }

    // ======================================================================================================<网络请求>

    private void requestVideoDetail(){
        final HashMap<String, String> params = new HashMap<>();
        params.put("uid",App.getAccount(context).getUid());
        params.put("sessionid",App.getAccount(context).getSessionid());
        params.put("market",App.channel);
        params.put("id",microclassId);// 微课Id
        params.put("definition","sd");// 清晰度
        // The reply is matched by this request code in onJsonResponse and handled by
        // applyMicroclassDetail; the definition parameter requests "sd".
        requestApiWithCode(App.baseUrl + "/index/getMicroDetail","获取微课堂视频地址",params,2430279);
    }

    private void requestMicroclassList(){
        final HashMap<String, String> params = new HashMap<>();
        params.put("uid",App.getAccount(context).getUid());
        params.put("sessionid",App.getAccount(context).getSessionid());
        params.put("market",App.channel);
        params.put("categoryId",categoryId);
        params.put("pageIndex",pageIndex + "");
        // Fixed page size of 10 items, paged by pageIndex.
        params.put("pageSize","10");
        requestApiWithCode(App.baseUrl + "/index/getMicroClassroomList","获取微课堂列表",params,2430280);
    }

    // 微课堂视频点赞请求
    private void sendLike(){
        // Captures the item now, so the reply updates this item even if the user has scrolled to
        // another page.
        final HomepageMicroClass microclass = microclasses.get(position);// 当前微课
        final HashMap<String, String> params = new HashMap<>();
        params.put("uid",App.getAccount(context).getUid());
        params.put("sessionid",App.getAccount(context).getSessionid());
        params.put("market",App.channel);
        params.put("id",microclass.getId());
        // Uses direct callbacks instead of the request-code path, so onJsonResponse never sees
        // this reply.
        HttpUtils.request(context,logTag,App.baseUrl + "/index/addLike","微课堂视频点赞",params,new Response.Listener<String>(){
            @Override
            public void onResponse(String response){
                handleLikeResponse(microclass,response);
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                onRequestError(error);
            }
        });
    }

    // 解析点赞接口返回的数据
    private void handleLikeResponse(HomepageMicroClass microclass, String response){
        try{
            JSONObject jobj = new JSONObject(response);
            // optInt gives 0 when errcode is absent, so a reply without it counts as success.
            int errcode = jobj.optInt("errcode");
            if(errcode == 0){
                // The local state is flipped rather than read from the reply. Example: isLike 0
                // and likeNum 5 become 1 and 6. Other isLike values are left unchanged.
                if(microclass.getIsLike() == 0){
                    microclass.setIsLike(1);
                    microclass.setLikeNum(microclass.getLikeNum() + 1);
                }else if(microclass.getIsLike() == 1){
                    microclass.setIsLike(0);
                    microclass.setLikeNum(microclass.getLikeNum() - 1);
                }
                // Identity check: the player is updated only if the liked item is still the
                // current page.
                if(microclasses.get(position) == microclass){
                    player.setLikeState(microclass.getIsLike());
                    player.setLikenum(microclass.getLikeNum() + microclass.getFictStarNum());
                    microclasses.set(position,microclass);
                }
            }else{
                ToastUtils.makeText(context, jobj.optString("errmsg"), Toast.LENGTH_SHORT).show();
            }
        }catch(JSONException e){
            // A malformed reply is only logged and changes nothing.
            e.printStackTrace();
        }
    }

    // 点赞请求失败
    private void onRequestError(VolleyError error){
        showNetworkErrorToast(context);
    }

    // ======================================================================================================<初始化点击事件>
    @Override
    public void onClick(View v){
        if(v.getId() == R.id.closeguideimg){ // 关闭引导界面并记录已显示过
            guideLayout.setVisibility(View.GONE);
            // Stored with apply, so the guide stays hidden on later launches.
            prefsEditor.putBoolean("FIRST_MICROCLASS_PLAY",false);
            prefsEditor.apply();
        }
    }

    // ======================================================================================================<解析JSON数据>
    @Override
    protected void onJsonResponse(JSONObject response, int requestCode){
        // The base class runs first, then the request code picks the handler.
        super.onJsonResponse(response,requestCode);
        switch(requestCode){
            case 2430279:
                applyMicroclassDetail(response);
                break;
            case 2430280: // 解析微课堂列表数据
                ArrayList<HomepageMicroClass> list = new ArrayList<>();
                // Overwritten on every list reply, so paging in onPageChanged always compares
                // against the latest total.
                totalCount = response.optInt("totalCount");// 列表总数
                if(response.has("list")){
                    JSONArray array = response.optJSONArray("list");// 微课数据数组
                    // Each array element is parsed into its own object with Gson.
                    for(int i = 0; i < array.length(); i++)  // 逐条解析为微课对象
                        list.add(new Gson().fromJson(array.optJSONObject(i).toString(),HomepageMicroClass.class));
                }
                // Example: at position 9, the last of 10 items, 10 more arrive; position becomes
                // 10 and the pager scrolls to the first new item. An empty page adds nothing and
                // leaves position unchanged.
                if(list.size() > 0){
                    adapter.addData(list);
                    microclasses.addAll(list);
                    position += 1;// 下一个视频索引加1
                    recyclerView.scrollToPosition(position);
                }break;
        }
    }

    @Override// 错误消息处理
    protected void sendErrorMessage(int requestCode,int errcode,String errmsg){
        super.sendErrorMessage(requestCode,errcode,errmsg);
    }

    // 绑定播放器和微课类列表中章节封面图片视图
    private void bindPlayer(int p, View view){
        // A null view leaves the previously bound player and cover in place.
        if(view != null){
            player = (ExoVideoPlayer)view.findViewById(R.id.exoplayer);
            coverImage = (ImageView)view.findViewById(R.id.coverimg);
            // The cover is shown again on each bind and hidden by onPlayStateChanged once the
            // video plays.
            coverImage.setVisibility(View.VISIBLE);
            initPlayer();
        }
    }

    // 停止划出页面的播放
    private void stopReleasedPage(View view){
        if(view != null){
            // A local player for the released view, separate from the field bound to the current
            // page.
            ExoVideoPlayer player = (ExoVideoPlayer)view.findViewById(R.id.exoplayer);
            player.stop();
        }
    }

    // ======================================================================================================<解析获取微课堂详情接口返回的JSON数据>
    private void applyMicroclassDetail(JSONObject response){
        // The detail is written to whichever item is current when the reply arrives.
        HomepageMicroClass microclass = microclasses.get(position);
        String shareImg = response.optString("shareImg");
        String shareTitle = response.optString("shareTitle");
        int likeNum = response.optInt("likeNum");
        int isLike = response.optInt("isLike");
        // Sets the videocode and moduleId fields as well; the heartbeat task reads moduleId on its
        // next run.
        videocode = response.optString("videocode");
        String title = response.optString("title");
        moduleId = response.optString("moduleId");
        int fictStarNum = response.optInt("fictStarNum");
        microclass.setIsLike(isLike); // 是否已点赞
        microclass.setLikeNum(likeNum);// 视频点赞数量
        microclass.setShareImg(shareImg);// 视频分享图片
        microclass.setShareTitle(shareTitle);// 视频分享标题
        microclass.setVideocode(videocode);// 视频编码
        microclass.setModuleId(moduleId);// 模块ID
        microclass.setFictStarNum(fictStarNum);// 虚拟点赞数
        // Stores the updated item back at the same index, so later visits use the stored video
        // code instead of fetching again.
        microclasses.set(position,microclass);
        // An empty code means nothing plays, but the like count and like state below are still
        // updated.
        if(!TextUtils.isEmpty(videocode)){
            player.playVideo(videocode, title);
        }
        player.setLikenum(likeNum + fictStarNum);
        player.setLikeState(isLike);
    }

}
