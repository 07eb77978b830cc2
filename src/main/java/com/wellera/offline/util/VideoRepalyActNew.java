/*
 * Replays a recorded lesson with one of three players, chosen by the "state" intent extra. Value
 * "1" uses an ExoVideoView with a local file path, "2" uses a VODPlayer whose video and slides go
 * into two fragments, and "3" uses a BJY player for a local file or an online id plus token; any
 * other value finishes the activity. A tab strip switches between a chat area and a PDF viewer,
 * which opens a local file or first downloads it, and reopens at the page saved for its pdfId.
 * VODPlayer callbacks become messages for the handler field, which updates the controller, seek
 * bar and time labels, while BJY listeners update their controller directly. In modes 2 and 3,
 * progress is kept in milliseconds in a VideoHistory stored as JSON under the vid key, restored
 * when the player is ready and saved on back.
 */
package com.wellera.offline.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.render.AspectRatio;
import com.baijiayun.videoplayer.widget.BJYPlayerView;
import com.wellera.R;
import com.wellera.baijiayun.view.BJYVideoDowloadMediaController;
import com.wellera.bean.VideoHistory;
import com.wellera.exoplayer.BaseVideoActivity;
import com.wellera.exoplayer.ExoVideoTypes;
import com.wellera.exoplayer.ExoVideoView;
import com.wellera.utils.FileUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.PrefsHelper;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.StatusBarHeightView;
import com.wellera.zhanshi.view.ZhanshiOfflineMediaController;
import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.media.VODPlayer;
import com.gensee.utils.GenseeLog;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import filedownload.DownloadListener2;
import filedownload.FileDownloader;
import app.chat.PptFragment;
import app.chat.VideoFragment;

public class VideoRepalyActNew extends BaseVideoActivity implements View.OnClickListener, BJYVideoDowloadMediaController.OnLockChangeListener, ExoVideoView.ControlListener, ZhanshiOfflineMediaController.OnZhanshiLockChangeListener, VODPlayer.OnVodPlayListener {
    /**
     * In mode 1 this holds the local file path, in mode 2 the VOD id, and in mode 3 a BJY file
     * path or numeric online id; in modes 2 and 3 it is also the key of the progress record.
     */
    private String vid;            // 视频id
    private String title;          //视频标题
    /**
     * Preferences holding one VideoHistory JSON per vid; only loadHistory sets it, so it stays
     * null in mode 1.
     */
    private PrefsHelper history_pf;
    private VideoHistory videoHistory;
    private String courseId;
    private String moudelId;

    private TextView id_tv_chat;
    private TextView id_tv_pdf;
    private View no_data;
    private TextView no_data_tv;

    private RelativeLayout id_view_chat;
    private LinearLayout id_view_pdf;
    private PDFView id_pdfs;

    /**
     * Preferences file named after pdfId, holding the last viewed page under the key pdfloadpage.
     */
    private PrefsHelper pdf_pf;
    private String pdfPath = "";
    private String pdfId = "";
    private String urlPath = "";
    private String fileName = "";
    private boolean pdfReloaded;
    /**
     * Zero-based page read from pdf_pf before loading, passed to showPdf as the default page.
     */
    private int pdfPage = 0;

    // 本地
    private ExoVideoView videoView;

    // 展视
    private ZhanshiOfflineMediaController videoCon_zhanshi;
    private VODPlayer vodPlayer;
    private RelativeLayout id_rl_zhanshi;

    // 百家
    private BJYVideoDowloadMediaController videoCon;
    private RelativeLayout id_rl_baijia;
    private IBJYVideoPlayer bjyVideoPlayer;
    private BJYPlayerView bjyPlayerView;
    /**
     * playerState is the raw state extra; onCreate, releasePlayers, resumePlayback and
     * onBackPressed all branch on it.
     */
    private String playerState, token;
    private boolean isPlayLocalVideo = false;         //播放百家点播是否是本地播放模式
    private LinearLayout ll_three;

    private RelativeLayout rl_two;
    private StatusBarHeightView statusBarheight_layout;

    /**
     * Same value as the message setupLocalPlayer sends to the base class handler;
     * handleOtherMessage starts local playback when it receives it.
     */
    private final int startCode = 1;

    public VideoFragment video;
    public PptFragment pptFragment;

    /**
     * videoPosition extra for mode 1, -1 when the intent has none.
     */
    private long seekPos = -1;

    /**
     * Returns the view found in onCreate in every mode; in modes 2 and 3 it is present but hidden.
     */
    @Override
    public ExoVideoView getVideoView() {
        return videoView;
    }

    /**
     * Last position reported by onPosition, in ms; onInit resets it to 0 when it lies within the
     * last second of the video.
     */
    private int playposition = 0; // 播放进度
    /**
     * Set when playback ends in mode 2 or 3; makes the next resume restart playback and makes
     * onBackPressed save -1.
     */
    private boolean isend = false; //是否播完
    /**
     * Last known playback point in milliseconds for modes 2 and 3, written to history by
     * onBackPressed.
     */
    private long position = 0;
    /**
     * Lock state reported by the BJY and VOD controllers; while true, onBackPressed does nothing.
     */
    private boolean isLock = false;//是否锁屏
    /**
     * True only when modelState is "2"; fullscreen and orientation handlers touch the third row
     * only when it is set, so the row otherwise stays hidden.
     */
    private boolean isPlayControlBar = false;
    private String modelState;
    /**
     * Set by onBackPressed so later BJY status changes are dropped during teardown.
     */
    private boolean ignorePlayerStatus = false;

    /**
     * While true, MSG_ON_PLAY_POSITION messages are dropped; a seek message clears it.
     */
    public boolean isHolding = false;

    @Override
    protected void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case startCode:
                videoView.setLiveMode(false);
                // Landscape-only mode is set before playUrlWithStart gets the file path, title and
                // seekPos.
                videoView.setLandscapeOnly(true).playUrlWithStart(vid, title, Long.valueOf(seekPos));
                break;
            default:
                super.handleOtherMessage(msg);
                break;
        }
    }

    /**
     * Asks for dark status bar icons; when that call returns false, it falls back to a fixed
     * status bar color. onOrientationChanged repeats this on return to portrait.
     */
    @Override
    public void setStatusBar() {
        super.setStatusBar();

        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exo_video_replay);
        ll_three = findViewById(R.id.id_ll_three);

        statusBarheight_layout = findViewById(R.id.main_view_background);
        rl_two = findViewById(R.id.id_rl_two);


        id_tv_chat = findViewById(R.id.id_tv_chat);
        id_tv_pdf = findViewById(R.id.id_tv_pdf);
        id_tv_chat.setOnClickListener(this);
        id_tv_pdf.setOnClickListener(this);

        id_view_chat = findViewById(R.id.id_view_chat);
        id_view_pdf = findViewById(R.id.id_view_pdf);

        title = getIntent().getStringExtra("title");
        TextView title_tv = findViewById(R.id.title_tv);
        if (title != null && !title.isEmpty()) {
            title_tv.setText(title);
        }
        videoView = findViewById(R.id.exo_video_player);

        id_rl_zhanshi = findViewById(R.id.id_rl_zhanshi);
        id_rl_baijia = findViewById(R.id.id_rl_baijia);

        // A switch on a null String throws NullPointerException, so callers must always pass the
        // state extra.
        playerState = getIntent().getStringExtra("state");
        modelState = getIntent().getStringExtra("modelState");
        // Only modelState "2" shows the third row; any other value, including null, hides it.
        if (modelState != null && modelState.equals("2")) {
            ll_three.setVisibility(View.VISIBLE);
            isPlayControlBar = true;
        } else {
            ll_three.setVisibility(View.GONE);
            isPlayControlBar = false;
        }

        // In each known mode, only that mode's container stays visible, and each init path reads
        // its own extras.
        switch (playerState) {
            case "1":
                videoView.setVisibility(View.VISIBLE);
                id_rl_zhanshi.setVisibility(View.GONE);
                id_rl_baijia.setVisibility(View.GONE);
                initLocalVideo();
                break;
            case "2":
                id_rl_zhanshi.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                id_rl_baijia.setVisibility(View.GONE);
                playZhanshi();
                break;
            case "3":
                id_rl_baijia.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                id_rl_zhanshi.setVisibility(View.GONE);
                playBaijia();
                break;
            default:
                finish();
                break;
        }

        // Runs in every mode, even after finish() in the default case, because finish does not end
        // onCreate early.
        initPdfParams();
    }

    /**
     * Missing extras become empty strings, so the emptiness checks here and in loadPdf need no
     * null tests.
     */
    private void initPdfParams() {
        pdfPath = getIntent().getStringExtra("pdfPath") == null ? "" : getIntent().getStringExtra("pdfPath");
        urlPath = getIntent().getStringExtra("pdfUrl") == null ? "" : getIntent().getStringExtra("pdfUrl");
        fileName = getIntent().getStringExtra("pdfName") == null ? "" : getIntent().getStringExtra("pdfName");
        pdfId = getIntent().getStringExtra("pdfID") == null ? "" : getIntent().getStringExtra("pdfID");
        // Because the preferences file is named after pdfId, each document keeps its own page.
        pdf_pf = new PrefsHelper(context, pdfId, Context.MODE_PRIVATE);
        pdfPage = pdf_pf.getInt("pdfloadpage", 0);

        // A PDF is loaded when either the local path or the download URL is given.
        if (!pdfPath.isEmpty() || !urlPath.isEmpty()) {
            loadPdf();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops pending base handler messages, such as the local start message; onBackPressed may
        // already have set this handler to null.
        if (super.handler != null) {
            super.handler.removeCallbacksAndMessages(null);
        }

        // Each player is created only in its own mode, and releasePlayers branches on playerState,
        // so only the active player is released.
        if (vodPlayer != null) {
            releasePlayers();
        }
        if (bjyVideoPlayer != null) {
            releasePlayers();
        }

        // The page is saved only when a document with at least one page is loaded. For example,
        // leaving on page 4 stores 4, and the next launch with the same pdfId opens at page 4.
        if (pdf_pf != null && id_pdfs != null && id_pdfs.getPageCount() > 0) {
            int currentPage = id_pdfs.getCurrentPage();
            PrefsHelper.PrefsEditor editor = pdf_pf.edit();
            editor.putInt("pdfloadpage", currentPage);
            editor.commit();
        }

    }

    /**
     * Only the VOD player is resumed and paused here; the BJY player is given the activity
     * lifecycle in setupBjyPlayer.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (vodPlayer != null) {
            vodPlayer.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (vodPlayer != null) {
            vodPlayer.pause();
        }
    }

    /**
     * Views are looked up here because this runs only when a path or URL is given, and again after
     * a failed render. A given pdfPath is used as is; otherwise the file is expected under a fixed
     * pdf folder in the app files directory, where a download is also saved.
     */
    private void loadPdf() {
        id_pdfs = findViewById(R.id.id_pdfs);
        no_data = findViewById(R.id.no_data);
        no_data_tv = findViewById(R.id.no_data_tv);

        String path = context.getFilesDir() + "/bangkaowang/pdf/";
        File pdfFile;
        if (TextUtils.isEmpty(pdfPath)) {
            pdfFile = new File(path, fileName);
        } else {
            pdfFile = new File(pdfPath);
        }

        if (pdfFile.exists()) {
            showPdf(pdfFile);
        } else {
            // Without a file or a URL, the empty view only gets its text.
            if (TextUtils.isEmpty(urlPath)) {
                no_data_tv.setText("暂无信息~");
            } else {
                // The folder must exist before the downloader writes pdfFile; mkdirs returns false
                // and changes nothing when it already exists.
                new File(path).mkdirs();
                FileDownloader downloader = new FileDownloader(urlPath, pdfFile, new DownloadListener2() {
                    @Override
                    public void onDownloadComplete(File path) {
                        showPdf(path);
                    }

                    @Override
                    public void onDownloadProgress(int progress) {

                    }

                    @Override
                    public void onDownloadError(String msg) {
                        // On failure only a toast is shown, and the empty view stays visible.
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                });
                downloader.start();
            }
        }

    }

    /**
     * Renders with vertical scrolling from pdfPage, then shows the viewer and hides the empty view
     * at once, without waiting for loading to finish.
     */
    private void showPdf(File file) {
        id_pdfs
                .fromFile(file) //设置pdf文件地址
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(pdfPage)//设置默认显示第几页
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        // 出错时删除已下载的文件后重新加载
                        // The reload runs once, and only when the delete succeeds, so a file that
                        // cannot be removed or is broken again is not reloaded again and again.
                        if (!pdfReloaded && FileUtils.deleteFile(file.getPath())) {
                            pdfReloaded = true;
                            loadPdf();
                        }
                    }
                })
                .onDraw(new OnDrawListener() {
                    @Override
                    public void onLayerDrawn(Canvas canvas, float width, float height, int page) {
                    }
                })
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int i) {

                    }
                })
                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true)
                .spacing(0)
                .load();

        no_data.setVisibility(View.GONE);
        id_pdfs.setVisibility(View.VISIBLE);
    }

    /**
     * With BJYlocal set, vid is a file path; otherwise it is an online id used with token. An
     * empty vid shows a dialog whose button closes the activity, and no player is built.
     */
    private void playBaijia() {
        vid = getIntent().getStringExtra("vid");
        title = getIntent().getStringExtra("title");
        token = getIntent().getStringExtra("token");
        isPlayLocalVideo = getIntent().getBooleanExtra("BJYlocal", false);
        if (TextUtils.isEmpty(vid)) {
            showErrorDialogWithListener("播放地址为空", new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(int requestCode, View anchorView) {
                    finish();
                }
            });

        } else {
            bjyPlayerView = findViewById(R.id.activity_new_video_fl);
            videoCon = findViewById(R.id.videocontroller);
            bjyPlayerView.setBackgroundResource(R.mipmap.defualt_video_cover_image);

            setupBjyPlayer();

            // Loads the saved progress that STATE_PREPARED seeks to in local mode.
            loadHistory();//记录播放
        }
    }

    /**
     * Starts the VOD player first, then attaches the video and slide fragments that share it,
     * wires the controller and loads history. The handler field is created on the main thread with
     * no looper argument, so the init message is handled after onCreate returns, when videoHistory
     * is already set.
     */
    private void playZhanshi() {
        vid = getIntent().getStringExtra("vid");
        vodPlayer = new VODPlayer();
        vodPlayer.play(vid, this, "", false);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        video = new VideoFragment(vodPlayer, null);
        ft.add(R.id.videoframelayout_zhanshi, video);
        pptFragment = new PptFragment(vodPlayer, null);
        ft.add(R.id.pptframelayout_zhanshi, pptFragment);
        ft.commit();

        videoCon_zhanshi = findViewById(R.id.videocontroller_zhanshi);
        videoCon_zhanshi.setParentLayout(findViewById(R.id.id_rl_zhanshi));
        videoCon_zhanshi.setPlayer(vodPlayer);
        videoCon_zhanshi.setTitle(title);
        videoCon_zhanshi.setOnLockChangeListener(VideoRepalyActNew.this);
        // Fullscreen hides the status bar spacer, the second row and, in control bar mode, the
        // third row; leaving fullscreen brings them back.
        videoCon_zhanshi.setOnScaleChangeListener(new ZhanshiOfflineMediaController.OnZhanshiScaleChangeListener() {
            @Override
            public void onScaleChange(boolean fullscreen, boolean fullLeftOrRight) {
                if (!fullscreen) { // 回退
                    statusBarheight_layout.setVisibility(View.VISIBLE);
                    rl_two.setVisibility(View.VISIBLE);
                    if (isPlayControlBar)
                        ll_three.setVisibility(View.VISIBLE);

                } else {
                    statusBarheight_layout.setVisibility(View.GONE);
                    rl_two.setVisibility(View.GONE);
                    if (isPlayControlBar)
                        ll_three.setVisibility(View.GONE);
                }

            }
        });

        videoConZSeekBar();

        loadHistory();//记录播放
    }

    /**
     * Gson returns null for the empty default, so a missing entry gets a new VideoHistory, as does
     * a null history_pf. In both cases the title is replaced with the current one.
     */
    private void loadHistory() {
        history_pf = VideoHistory.getSharedPreferences(context, true);
        videoHistory = null;
        if (history_pf != null) {
            Gson gson = new Gson();
            String info = history_pf.getString(vid, "");
            videoHistory = gson.fromJson(info, VideoHistory.class);
        }
        if (videoHistory != null) {
            videoHistory.setTitle(title);
        } else {
            videoHistory = new VideoHistory();
            videoHistory.setTitle(title);
        }
    }

    /**
     * playState 0 means playing and 1 means paused, as set by the pause and resume messages, so a
     * click pauses or resumes accordingly.
     */
    private void videoConZSeekBar() {
        videoCon_zhanshi.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoCon_zhanshi.playState == 0) {
                    vodPlayer.pause();
                } else if (videoCon_zhanshi.playState == 1) {
                    vodPlayer.resume();
                    // After the end, resume alone does not restart, so resumePlayback calls play
                    // again and the end flag is cleared.
                    if (isend) { // 播完后重新播放
                        resumePlayback();
                        isend = false;
                    }
                }
            }
        });

        videoCon_zhanshi.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The bar works in milliseconds, because MSG_ON_INIT sets its max to the duration in
            // ms. Progress therefore goes to seekTo and position unchanged, and the onSeek
            // callback saves it.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (vodPlayer != null) {
                    int p = seekBar.getProgress();
                    position = p;
                    vodPlayer.seekTo(p);
                }
            }

        });
    }

    /**
     * Mode 2 calls play again with the same id; mode 3 builds and binds a new BJY player through
     * setupBjyPlayer. Other modes do nothing.
     */
    private void resumePlayback() {//通过恢复点播 实现重新播放
        if (playerState.equals("2")) {
            vodPlayer.play(vid, this, "", false);
        } else if (playerState.equals("3")) {
            setupBjyPlayer();
            isend = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_tv_chat:
                switchTab(true);
                break;
            case R.id.id_tv_pdf:
                switchTab(false);
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the chosen label, greys the other, and shows only the chosen panel.
     */
    private void switchTab(boolean showChat) {
        if (showChat) {
            id_tv_chat.setTextColor(getResources().getColor(R.color.g01adfd));
            id_tv_pdf.setTextColor(getResources().getColor(R.color.ga4abb3));

            id_view_chat.setVisibility(View.VISIBLE);
            id_view_pdf.setVisibility(View.GONE);
        } else {
            id_tv_chat.setTextColor(getResources().getColor(R.color.ga4abb3));
            id_tv_pdf.setTextColor(getResources().getColor(R.color.g01adfd));

            id_view_chat.setVisibility(View.GONE);
            id_view_pdf.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Both controllers write the same isLock field; only one of them is active in a given
     * activity.
     */
    @Override
    public void onLockChange(boolean isLock) {
        this.isLock = isLock;
    }

    @Override
    public void onZhanshiLockChange(boolean isLock) {
        this.isLock = isLock;
    }

    /**
     * Splits whole seconds into hh:mm:ss with two-digit padding. For example, 3725 gives 62
     * minutes 5 seconds, then 1 hour 2 minutes, so 01:02:05. Callers pass seconds, dividing
     * milliseconds by 1000 where needed; hours above 99 print with more digits.
     */
    private String formatTime(int time) {
        int hour = 0, minute = 0, second = 0;

        second = time;
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }

        return String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
    }

    /**
     * BJY reports seconds, while the controller keeps milliseconds, so pos and duration are
     * multiplied by 1000 and the bar and labels use seconds. For example, pos 90 and duration 600
     * set position 90000, the bar to 90 of 600, and the labels to 00:01:30 and 00:10:00.
     */
    private void bindBjyEvents() {
        bjyVideoPlayer.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int pos, int duration) {
                position = videoCon.currentPosition = pos * 1000;
                videoCon.duration = duration * 1000;
                videoCon.seekBar.setMax(duration);
                videoCon.seekBar.setProgress(pos);
                videoCon.currentTimeView.setText(formatTime(pos));
                videoCon.totalTimeView.setText(formatTime(duration));

                // Progress is written on every tick only for local files.
                if (isPlayLocalVideo) {
                    videoHistory.setProgress(position);
                    PrefsHelper.PrefsEditor editor = history_pf.edit();
                    editor.putString(vid, videoHistory.toJson());
                    editor.apply();
                }
            }
        });

        bjyVideoPlayer.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus playerStatus) {
                if (ignorePlayerStatus)
                    return;

                switch (playerStatus) {
                    case STATE_STARTED:
                        videoCon.playButton.setImageResource(R.drawable.zhanshi_icon_pause);
                        break;
                    case STATE_PAUSED:
                        videoCon.playButton.setImageResource(R.mipmap.zhanshi_icon_play);
                        break;
                    case STATE_PREPARED:
                        // Only local playback is moved to the saved point, converted from ms to
                        // seconds (125000 gives 125). Online videos are not seeked here.
                        if (isPlayLocalVideo) {
                            if (videoHistory.getProgress() > 0) {
                                bjyVideoPlayer.seek((int) videoHistory.getProgress() / 1000);
                            } else {
                                bjyVideoPlayer.seek(0);
                            }
                        }
                        break;
                    // Stored progress becomes -1, and because only positive progress is seeked to
                    // on prepare, the next start begins at 0.
                    case STATE_PLAYBACK_COMPLETED:
                        videoHistory.setProgress(-1);
                        isend = true;
                        videoCon.loadingView.setVisibility(View.GONE);
                        videoCon.show(0);
                        break;
                    default:
                        break;

                }
            }
        });
    }

    /**
     * 横竖屏切换
     */
    @Override
    public void onOrientationChanged(ExoVideoTypes.ScreenOrientation orientation) {
        // Portrait restores the header rows and reapplies the status bar style from setStatusBar;
        // landscape hides them. This plays the same role for the Exo view as the scale listeners
        // do for the other two players.
        if (orientation == ExoVideoTypes.ScreenOrientation.PORTRAIT) {
            statusBarheight_layout.setVisibility(View.VISIBLE);
            rl_two.setVisibility(View.VISIBLE);
            if (isPlayControlBar)
                ll_three.setVisibility(View.VISIBLE);
            if (!PermissionUtils.setStatusBarDarkTheme(VideoRepalyActNew.this, true)) {
                PermissionUtils.setStatusBarColor(this, 1426063360);
            }

        } else {
            statusBarheight_layout.setVisibility(View.GONE);
            rl_two.setVisibility(View.GONE);
            if (isPlayControlBar)
                ll_three.setVisibility(View.GONE);
        }

    }

    /*=======================加载本地视频=============================*/
    private String localVid;

    /**
     * In mode 1, vid holds the videoPath file path, while the vid extra goes to localVid for the
     * view's own history record.
     */
    private void initLocalVideo() {
        vid = getIntent().getStringExtra("videoPath");
        seekPos = getIntent().getLongExtra("videoPosition", -1);
        localVid = getIntent().getStringExtra("vid");
        courseId = getIntent().getStringExtra("courseId");
        moudelId = getIntent().getStringExtra("model");
        setupLocalPlayer();
    }

    /**
     * Only non-empty ids are copied into the view's local history; then message 1 (startCode) is
     * sent to the base handler to start playback.
     */
    private void setupLocalPlayer() {
        videoView.setControlListener(this);
        if (!TextUtils.isEmpty(localVid)) {
            videoView.getLocalVideoHistory().setVid(localVid);
        }
        if (!TextUtils.isEmpty(moudelId)) {
            videoView.getLocalVideoHistory().setModuleId(moudelId);
        }
        if (!TextUtils.isEmpty(courseId)) {
            videoView.getLocalVideoHistory().setCourseId(courseId);
        }
        super.handler.sendEmptyMessage(1);
    }


    /**
     * Shadows the base class handler. VODPlayer callbacks post here with the MSG_ON_* constants
     * and the raw values 3, 6 and 7, and all times are in milliseconds. Value 1 here means player
     * init, not the local start message.
     */
    protected Handler handler = new Handler() {
        @Override
        @SuppressLint({"WrongConstant"})
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://展视 MSG_ON_INIT
                    // len is the duration in ms, so the bar max is in ms while the label gets
                    // seconds; for example, 754000 gives 754 and 00:12:34. Positive saved progress
                    // is then sought to, and anything else starts from 0.
                    int len = msg.getData().getInt("DURATION");
                    videoCon_zhanshi.seekBar.setMax(len);
                    videoCon_zhanshi.duration = len;
                    int duration = len / 1000;
                    GenseeLog.i(logTag, "MSG_ON_INIT duration = " + duration);
                    videoCon_zhanshi.totalTimeView.setText(formatTime(duration));

                    if (videoHistory.getProgress() > 0) {
                        vodPlayer.seekTo((int) videoHistory.getProgress());
                    } else {
                        vodPlayer.seekTo(0);
                    }

                    videoCon_zhanshi.playButton.setImageResource(R.drawable.zhanshi_icon_pause);
                    break;
                case 2://展视 MSG_ON_PLAY_STOP
                    // Resets the bar, label and player to the start and pauses, leaving isend set
                    // so the next play click restarts playback.
                    videoCon_zhanshi.seekBar.setProgress(0);
                    videoCon_zhanshi.currentTimeView.setText(formatTime(0));
                    vodPlayer.seekTo(0);
                    vodPlayer.pause();
                    isend = true;
                    break;
                // With no break, a position update falls through to the seek case unless isHolding
                // is set; in that case it returns and skips super.handleMessage.
                case 3://展视 MSG_ON_PLAY_POSITION
                    if (isHolding) {
                        return;
                    }
                case 6://展视中 SEEK
                    // msg.obj is the boxed int position in ms. Each update moves the bar and label
                    // and also rewrites the history record, so history is saved on every tick.
                    isHolding = false;
                    int ms = (int) msg.obj;
                    position = videoCon_zhanshi.currentPosition = ms;
                    videoHistory.setProgress(position);
                    PrefsHelper.PrefsEditor editor = history_pf.edit();
                    editor.putString(vid, videoHistory.toJson());
                    editor.apply();

                    // 设置进度条
                    videoCon_zhanshi.seekBar.setProgress(ms);
                    // 设置当前的时间
                    int seconds = ms / 1000;
                    videoCon_zhanshi.currentTimeView.setText(formatTime(seconds));

                    break;
                case 8://播放错误
                    switch ((int) msg.obj) {
                        default:
                            break;
                    }
                    break;
                case 9://ON_PLAY_PAUSE
                    // Marks the player as paused so the next button click resumes it;
                    // MSG_ON_PLAY_RESUME sets it back to 0.
                    videoCon_zhanshi.playState = 1;
                    videoCon_zhanshi.playButton.setImageResource(R.mipmap.zhanshi_icon_play);
                    break;
                case 10://ON_PLAY_RESUME
                    videoCon_zhanshi.playState = 0;
                    videoCon_zhanshi.playButton.setImageResource(R.drawable.zhanshi_icon_pause);
                    break;
                default:
                    break;
            }
            // Every message except a held position update also reaches the base Handler, including
            // values with no case here, such as 7.
            super.handleMessage(msg);
        }
    };

    /**
     * Releases only the player that belongs to playerState; a null player is skipped.
     */
    private void releasePlayers() {
        if (playerState.equals("2")) {
            if (vodPlayer != null) {
                vodPlayer.release();
            }
        } else if (playerState.equals("3")) {
            if (bjyVideoPlayer != null) {
                bjyVideoPlayer.release();
            }
        }
    }

    @Override
    public void onInit(int result, boolean hasVideo, int duration, List<DocInfo> docList) {
        // For example, duration 60000 with playposition 59200 is at least 59000, so playposition
        // becomes 0.
        if (playposition >= duration - 1000) {
            playposition = 0;
        }

        Message msg = new Message();
        msg.what = MSG_ON_INIT;
        msg.obj = docList;
        Bundle bundleData = new Bundle();
        // The duration travels in the bundle, and case 1 of handler reads it from there.
        bundleData.putInt("DURATION", duration);
        msg.setData(bundleData);
        handler.sendMessage(msg);
    }

    @Override
    public void onPlayStop() {
        handler.sendMessage(handler.obtainMessage(MSG_ON_PLAY_STOP, 0));
    }

    /**
     * These values match the case numbers in handler; 0x0A is 10.
     */
    public static final int MSG_ON_PLAY_STOP = 0x02; // 录播播放完成
    public static final int MSG_ON_PLAY_PAUSE = 0x09; // 录播暂停
    public static final int MSG_ON_PLAY_RESUME = 0x0A; // 录播恢复

    @Override
    public void onPlayPause() {
        handler.sendMessage(handler.obtainMessage(MSG_ON_PLAY_PAUSE, 0));
    }

    @Override
    public void onPlayResume() {
        handler.sendMessage(handler.obtainMessage(MSG_ON_PLAY_RESUME, 0));
    }

    @Override
    public void onPosition(int position) {
        // Keeps the raw position for onInit before posting it as message 3.
        playposition = position;
        handler.sendMessage(handler.obtainMessage(3, position));
    }

    @Override
    public void onSeek(int position) {
        handler.sendMessage(handler.obtainMessage(6, position));
    }

    @Override
    public void onAudioLevel(int level) {
        // Value 7 has no case in handler, so it reaches only the base Handler.
        handler.sendMessage(handler.obtainMessage(7, level));
    }

    @Override
    public void onError(int type) {
        handler.sendMessage(handler.obtainMessage(MSG_ON_ERROR, type));
    }

    @Override
    public void onLayoutSet(int pptLay, int videoLay) {
    }

    @Override
    public void onVideoSize(int width, int height, int position) {
    }

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onVideoEnd() {
    }

    @Override
    public void onPageSize(int docId, int pageIndex, int pageTotal) {

    }

    @Override
    public void onDocInfo(List<DocInfo> array) {
    }

    /**
     * MSG_ON_INIT shares the value 1 with startCode but is only sent to this class's handler.
     */
    public static final int MSG_ON_INIT = 0x01; // 初始化完成
    public static final int MSG_ON_ERROR = 0x08; // 错误

    @Override
    public void onChat(List<ChatMsg> array) {
    }

    @Override
    public void onChatCensor(String sn, String desc) {

    }

    @Override
    public void onRecordInfo(long beginTime, long duration, long cutTime) {

    }

    @Override
    public void onBroadCastMsg(List<BroadCastMsg> msgs) {
    }

    @Override
    public void onCaching(boolean onGoing) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 本地视频锁屏时屏蔽返回键
        if (videoView != null && videoView.getIsLock() && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 按后退键，关闭事件
     */
    @Override
    public void onBackPressed() {
        // While locked, back does nothing. A fullscreen player is first returned to normal size,
        // so one press either leaves fullscreen or closes the activity.
        if (isLock) {
            return;
        }
        if (playerState.equals("3")) {//百家云
            if (bjyVideoPlayer != null && videoCon.isFullscreen()) {//全屏
                videoCon.setFullscreen(false);
                return;
            }
        } else if (playerState.equals("2")) {//展视云
            if (vodPlayer != null && videoCon_zhanshi.isFullscreen()) {//全屏
                videoCon_zhanshi.setFullscreen(false);
                return;
            }
        } else if (playerState.equals("1")) {//本地
            if (videoView != null && videoView.isFullscreen()) {
                videoView.setFullscreen(false);
                return;
            }
        }
        // From here the activity is closing, so BJY status callbacks are ignored and the base
        // handler is cleared and set to null, which onDestroy checks for.
        ignorePlayerStatus = true;
        if (super.handler != null) {
            super.handler.removeCallbacksAndMessages(null);
            super.handler = null;
        }
        // 如果播放完 记录播放时间设置成-1 重播 否则 播放记录
        if (history_pf != null && videoHistory != null) {
            if (isend) {
                position = -1;
            }
            videoHistory.setProgress(position);
            PrefsHelper.PrefsEditor editor = history_pf.edit();
            editor.putString(vid, videoHistory.toJson());
            editor.apply();
        }
        super.onBackPressed();
    }

    /*=======================百家云点播==========================*/
    private void setupBjyPlayer() {
        // Builds a new player on every call, including from resumePlayback, binds it to the view,
        // points it at a local file or an online id, then wires the controller and listeners.
        bjyPlayerView.setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT);

        ArrayList<VideoDefinition> preferredDefinitions = new ArrayList<VideoDefinition>() {{
            add(VideoDefinition._1080P);
        }};

        /*
         * 创建一个播放器
         */
        bjyVideoPlayer = new VideoPlayerFactory.Builder()
                .setSupportLooping(false)                           //设置是否循环播放
                .setSupportBackgroundAudio(false)
                .setSupportBreakPointPlay(true, context)
                .setPreferredDefinitions(preferredDefinitions) // 优先播放1080P视频
                .setLifecycle(getLifecycle())
                .build();

        /* 将新建出来的播放器绑定到播放器view */
        bjyVideoPlayer.bindPlayerView(bjyPlayerView);
        /*
         * 设置播放器播放谁的视频：
         * 播放点播
         * 线上地址：视频id,视频播放token
         * 本地地址：文件路径
         */
        if (isPlayLocalVideo) {
            bjyVideoPlayer.setupLocalVideoWithFilePath(vid);
        } else {
            // Online mode needs vid to be a decimal number, because Long.parseLong throws
            // NumberFormatException otherwise.
            bjyVideoPlayer.setupOnlineVideoWithId(Long.parseLong(vid), token);
        }
        /*
         * 设置视频渲染方式
         */
        bjyPlayerView.setRenderType(0);

        /* 给播放器增加媒体控制器 */
        videoCon.setTitle(title);
        // The controller gets this new player and the local flag, and reports lock changes back
        // through onLockChange.
        videoCon.setPlayer(bjyVideoPlayer);
        videoCon.setLocal(isPlayLocalVideo);
        videoCon.setParentLayout(findViewById(R.id.id_rl_baijia));
        videoCon.setOnLockChangeListener(this);
        videoCon.setOnScaleChangeListener(new BJYVideoDowloadMediaController.OnBjyScaleChangeListener() {
            @Override
            public void onScaleChange(boolean fullscreen) {
                if (!fullscreen) { // 回退
                    statusBarheight_layout.setVisibility(View.VISIBLE);
                    rl_two.setVisibility(View.VISIBLE);
                    if (isPlayControlBar)
                        ll_three.setVisibility(View.VISIBLE);
                } else {
                    statusBarheight_layout.setVisibility(View.GONE);
                    rl_two.setVisibility(View.GONE);
                    if (isPlayControlBar)
                        ll_three.setVisibility(View.GONE);
                }
            }
        });

        // Listeners are added last because they write into fields of the controller set up above.
        bindBjyEvents();
    }

}
