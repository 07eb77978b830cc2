/*
 * Shows the user's finished downloads from four download managers, grouped by course and limited
 * to the current exam, with a horizontal strip of category titles and a banner for downloads still
 * running. loadDownloads pulls finished and unfinished lists from each manager. buildGroups folds
 * the finished items into groupedData, keyed by their semicolon-separated model state, and
 * collects the second segment of each key as a grid title. refreshLists then turns the groups into
 * section rows and the grid. onResume and a self-reposting runnable both drive this pipeline, and
 * picking a grid title sets selectedTitle and rebuilds.
 */
package com.wellera.offline.activity;

import app.adapter.CacheGridAdapter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.MyCacheAdapter;

import olddownload.CacheDataManager;
import olddownload.ChatSdkHelper;

import offline.download.BaijiayunDownloadManager;

import app.download.ZhanShiDownloadManager;

import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.baijiayun.BaijiayunDownloadInfo;
import com.wellera.bean.MyCacheData;
import com.wellera.bean.MyCacheGridData;
import com.wellera.bean.PdfAndMovieData;
import com.wellera.offline.DownloadPDFInfo;
import com.wellera.offline.DownloadState;
import com.wellera.offline.DownloadVideoInfo;
import com.wellera.offline.PdfDownloadManager;
import com.wellera.offline.StorageUtils;
import com.wellera.offline.VideoDownloadManager;
import com.wellera.offline.util.FileUtils;
import com.wellera.oldDown.DownloadCacheManager;
import com.wellera.oldDown.OldPdfManager;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.SafeClickListener;
import com.wellera.view.MyListView;
import com.wellera.zhanshi.ZhanShiDownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的缓存页面：按课程分组展示已缓存的视频、直播回放和PDF
 */
public class MyCacheActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Banner shown only while any manager reports unfinished tasks; tapping it opens
     * DownloadingActivityNew through onClick.
     */
    private RelativeLayout downloadingLayout;
    private ImageView backButton;
    /**
     * Filled once in setUpViews from StorageUtils; the periodic refresh does not update them.
     */
    private TextView downloadedText, surplusText;
    private RecyclerView gridRecyclerView;
    /**
     * The video, live and PDF lists show rows whose position field is an index into groupedData,
     * so their click handlers look up the matching group there.
     */
    private MyListView videoListView, liveListView, pdfListView, otherListView;
    /**
     * Section containers that refreshLists hides whenever the matching row list is empty.
     */
    private LinearLayout videoLayout, liveLayout, pdfLayout;

    /** 默认当前考试的标题 */
    private String currentExamTitle;
    /** 当前选择的标题 */
    private String selectedTitle;

    /** 下载管理器 */
    private VideoDownloadManager videoDownloadManager;
    /**
     * Obtained once in onCreate as singletons; loadDownloads only reads from them when they are
     * non-null.
     */
    private PdfDownloadManager pdfDownloadManager;
    private ZhanShiDownloadManager zhanShiDownloadManager;
    private BaijiayunDownloadManager baijiayunDownloadManager;

    /** 用于分组显示的缓存任务列表 */
    private List<DownloadVideoInfo> finishedVideos;
    /**
     * Replaced on every loadDownloads with whatever the manager returns; buildGroups iterates it,
     * so it must be non-null by then.
     */
    public List<DownloadPDFInfo> finishedPdfs;
    private List<ZhanShiDownloadInfo> finishedZhanShi;
    private List<BaijiayunDownloadInfo> finishedBaijiayun;

    /** 正在下载的任务列表 */
    private List<DownloadVideoInfo> downloadingVideos;
    /**
     * Unfinished tasks, read by the runnable for the banner, by isAllStopped for the state icon,
     * and by refreshLists to decide whether the empty view shows.
     */
    private List<DownloadPDFInfo> downloadingPdfs;
    private List<ZhanShiDownloadInfo> downloadingZhanShi;
    private List<BaijiayunDownloadInfo> downloadingBaijiayun;

    /** 分组数据 */
    private List<MyCacheData> cacheVideoItems, liveReplayItems, pdfItems, allCacheData;
    /**
     * One entry per distinct model-state key (or per item with the special value); cleared and
     * refilled on each buildGroups, so stored row positions are only valid until the next rebuild.
     */
    private List<PdfAndMovieData> groupedData;
    /**
     * Distinct second segments of matching model states, with an empty-title entry prepended in
     * refreshLists that stands for "no filter".
     */
    private List<MyCacheGridData> gridItems;

    // Adapters
    private CacheGridAdapter gridAdapter;
    /**
     * Each adapter is built with a distinct int argument from 0 to 3 matching the list it is
     * attached to.
     */
    private MyCacheAdapter videoAdapter, liveAdapter, pdfAdapter, otherAdapter;
    /**
     * Shown when there are no groups and nothing is downloading.
     */
    private LinearLayout emptyLayout;
    /**
     * Icon inside the downloading banner, switched between stop and start images by the runnable.
     */
    private ImageView stateIcon;
    /**
     * Banner title, overwritten by isAllStopped with the label of each task it inspects.
     */
    private TextView titleText;

    /**
     * Managers are obtained before setUpViews, and the first timed refresh is posted one second
     * later; data itself is first loaded by onResume.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.com_my_cache_layout);

        videoDownloadManager = VideoDownloadManager.getInstance();
        pdfDownloadManager = PdfDownloadManager.getInstance();
        zhanShiDownloadManager = ZhanShiDownloadManager.getInstance();
        baijiayunDownloadManager = BaijiayunDownloadManager.getInstance(this);

        // Compared with the first segment of every model state, so only downloads for this exam
        // are grouped; String.valueOf turns a null title into the text "null".
        currentExamTitle = String.valueOf(App.getInstance().homeCourses.getExamTitle());

        setUpViews();

        // First tick of the refresh loop; after that the runnable reposts itself every five
        // seconds.
        handler.postDelayed(refreshRunnable, 1000);
    }

    /**
     * Asks for a dark status bar theme and, when that call reports failure, falls back to setting
     * a fixed status bar color instead.
     */
    @Override
    public void setStatusBar() {
        super.setStatusBar();

        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 1426063360);
        }
    }

    /**
     * Binds views, creates the adapters and the section row lists and wires the click handlers; it
     * loads no download data, so the lists stay empty until loadDownloads runs.
     */
    private void setUpViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.nodownvideo);
        stateIcon = (ImageView) findViewById(R.id.id_top_state);
        titleText = (TextView) findViewById(R.id.id_tv_down_title);
        gridAdapter = new CacheGridAdapter(this);
        gridRecyclerView = (RecyclerView) findViewById(R.id.id_ler_view);
        gridRecyclerView.setAdapter(gridAdapter);
        // Horizontal layout so the category titles scroll sideways in one row.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        gridRecyclerView.setLayoutManager(manager);
        downloadedText = (TextView) findViewById(R.id.downloaded_tv);
        surplusText = (TextView) findViewById(R.id.Surplus_tv);
        // Downloaded and remaining storage sizes, formatted once at setup.
        downloadedText.setText("" + StorageUtils.formatSize(StorageUtils.getDownloadedSize(), false));
        surplusText.setText("" + StorageUtils.formatSize(StorageUtils.getSurplusSize(), false));
        backButton = (ImageView) findViewById(R.id.gobcak_iv);
        backButton.setOnClickListener(this);
        videoListView = (MyListView) findViewById(R.id.id_cache_video_class);
        liveListView = (MyListView) findViewById(R.id.id_live_replay_list);
        pdfListView = (MyListView) findViewById(R.id.id_pdf_list);
        otherListView = (MyListView) findViewById(R.id.id_other_list);
        videoAdapter = new MyCacheAdapter(context, 0);
        liveAdapter = new MyCacheAdapter(context, 1);
        pdfAdapter = new MyCacheAdapter(context, 2);
        otherAdapter = new MyCacheAdapter(context, 3);
        videoListView.setAdapter(videoAdapter);
        liveListView.setAdapter(liveAdapter);
        pdfListView.setAdapter(pdfAdapter);
        otherListView.setAdapter(otherAdapter);
        // Created once here and only cleared afterwards, so refreshLists can rely on them being
        // non-null.
        cacheVideoItems = new ArrayList<>();
        liveReplayItems = new ArrayList<>();
        pdfItems = new ArrayList<>();
        allCacheData = new ArrayList<>();
        videoLayout = (LinearLayout) findViewById(R.id.id_ll_video);
        liveLayout = (LinearLayout) findViewById(R.id.id_ll_live);
        pdfLayout = (LinearLayout) findViewById(R.id.id_ll_pdf);
        downloadingLayout = (RelativeLayout) findViewById(R.id.downloading_ll);
        downloadingLayout.setOnClickListener(this);

        // The legacy cache button appears only if any legacy store held data when the views were
        // set up.
        if (hasOldDownloads()) {
            TextView oldDownButton = (TextView) findViewById(R.id.id_tv_old_down);
            oldDownButton.setVisibility(View.VISIBLE);
            oldDownButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    // If either storage permission is missing, both are requested with request
                    // code 1002, and the legacy cache screen is started straight after without
                    // waiting for the result.
                    if (ContextCompat.checkSelfPermission(MyCacheActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(MyCacheActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MyCacheActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1002);
                    }
                    startActivity(new Intent(MyCacheActivity.this, com.wellera.oldDown.activity.MyCacheActivity.class));
                }
            });
        }
        // Choosing a category stores its title and rebuilds the groups so that only that
        // category's courses are listed.
        gridAdapter.setOnItemClickListener(new CacheGridAdapter.OnGridItemClickListener() {
            @Override
            public void onGridItemClick(int position) {
                // The position indexes the current gridItems, which includes the empty "all" entry
                // at index 0, so choosing it sets selectedTitle to the empty string and removes
                // the filter.
                selectedTitle = gridItems.get(position).getTitle();
                buildGroups();
            }
        });
        // Opens the detail screen for one video group, passing that group's lists from
        // groupedData.
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCacheActivity.this, MyCacheInActivity.class);
                String title = cacheVideoItems.get(position).getTitle();
                // Keeps only the text after the first hyphen when there is one; for example
                // "Math-Algebra" becomes "Algebra" and "a-b-c" becomes "b".
                intent.putExtra("title", title.contains("-") ? title.split("-")[1] : title);
                // getPosition is the groupedData index recorded by refreshLists, so the row and
                // group stay paired only while the data is not rebuilt in between.
                intent.putParcelableArrayListExtra("video", groupedData.get(cacheVideoItems.get(position).getPosition()).getVideoList());
                intent.putParcelableArrayListExtra("pdf", groupedData.get(cacheVideoItems.get(position).getPosition()).getPdfList());
                intent.putParcelableArrayListExtra("zhanshivideo", groupedData.get(cacheVideoItems.get(position).getPosition()).getZhanShiVideoList());
                intent.putParcelableArrayListExtra("", groupedData.get(cacheVideoItems.get(position).getPosition()).getBaiJiaYunVideoList());
                // Tells the detail screen which section the group came from: "1" here, "2" for
                // live replays and "3" for PDFs.
                intent.putExtra("modelState", "1");
                startActivity(intent);
            }
        });
        // Same as the video row handler but reads liveReplayItems and passes section "2".
        liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCacheActivity.this, MyCacheInActivity.class);
                String title = liveReplayItems.get(position).getTitle();
                intent.putExtra("title", title.contains("-") ? title.split("-")[1] : title);
                intent.putParcelableArrayListExtra("video", groupedData.get(liveReplayItems.get(position).getPosition()).getVideoList());
                intent.putParcelableArrayListExtra("pdf", groupedData.get(liveReplayItems.get(position).getPosition()).getPdfList());
                intent.putParcelableArrayListExtra("zhanshivideo", groupedData.get(liveReplayItems.get(position).getPosition()).getZhanShiVideoList());
                intent.putParcelableArrayListExtra("", groupedData.get(liveReplayItems.get(position).getPosition()).getBaiJiaYunVideoList());
                intent.putExtra("modelState", "2");
                startActivity(intent);
            }
        });
        // Same as the video row handler but reads pdfItems and passes section "3".
        pdfListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCacheActivity.this, MyCacheInActivity.class);
                String title = pdfItems.get(position).getTitle();
                intent.putExtra("title", title.contains("-") ? title.split("-")[1] : title);
                intent.putParcelableArrayListExtra("video", groupedData.get(pdfItems.get(position).getPosition()).getVideoList());
                intent.putParcelableArrayListExtra("pdf", groupedData.get(pdfItems.get(position).getPosition()).getPdfList());
                intent.putParcelableArrayListExtra("zhanshivideo", groupedData.get(pdfItems.get(position).getPosition()).getZhanShiVideoList());
                intent.putParcelableArrayListExtra("", groupedData.get(pdfItems.get(position).getPosition()).getBaiJiaYunVideoList());
                intent.putExtra("modelState", "3");
                startActivity(intent);
            }
        });
    }

    /**
     * True when any of the four legacy download stores reports at least one entry; checks stop at
     * the first non-empty one.
     */
    private boolean hasOldDownloads() {
        DownloadCacheManager cacheManager = DownloadCacheManager.getInstance();
        OldPdfManager oldPdfManager = OldPdfManager.getInstance();
        ChatSdkHelper chatSdkHelper = ChatSdkHelper.getInstance();
        CacheDataManager cacheDataManager = CacheDataManager.getInstance(this);
        return cacheManager.getAllDownloads().size() > 0 ||
                oldPdfManager.getAllDownloads().size() > 0 ||
                chatSdkHelper.getDownloadList().size() > 0 ||
                cacheDataManager.getAllData().size() > 0;
    }

    /**
     * Marks exactly one grid entry as chosen: the first whose title equals selectedTitle, or index
     * 0 when none matches. For example, titles ["", "A", "B"] with selectedTitle "B" choose index
     * 2, while a stale "C" falls back to index 0. selectedTitle must be non-null.
     */
    private void updateGridSelection() {
        if (gridItems != null && gridItems.size() > 0) {
            boolean hasSelected = false;
            for (int i = 0; i < gridItems.size(); i++) {
                // A later entry with the same title is cleared rather than chosen, so duplicates
                // never show two selections.
                if (selectedTitle.equals(gridItems.get(i).getTitle())) {
                    if (!hasSelected) {
                        gridItems.get(i).setChoose(true);
                        hasSelected = true;
                    } else {
                        gridItems.get(i).setChoose(false);
                    }
                } else {
                    gridItems.get(i).setChoose(false);
                }
            }
            // Falls back to the first entry, which refreshLists sets to the empty "all" title
            // before calling here.
            if (!hasSelected) {
                gridItems.get(0).setChoose(true);
            }
            gridAdapter.setItems(gridItems);
        }
    }

    /**
     * Snapshots the finished and unfinished lists from each manager, then rebuilds the groups. A
     * null manager leaves that type's fields at their previous values, which are null before the
     * first successful load.
     */
    private void loadDownloads() {
        // 获取各下载管理器的数据
        if (videoDownloadManager != null) {
            finishedVideos = videoDownloadManager.getFinishedVideos();
            downloadingVideos = videoDownloadManager.getDownloadingVideos();
        }
        if (pdfDownloadManager != null) {
            finishedPdfs = pdfDownloadManager.getFinishedPdfs();
            downloadingPdfs = pdfDownloadManager.getDownloadingPdfs();
        }
        if (zhanShiDownloadManager != null) {
            finishedZhanShi = zhanShiDownloadManager.getFinishedInfos();
            downloadingZhanShi = zhanShiDownloadManager.getUnfinishedInfos();
        }
        if (baijiayunDownloadManager != null) {
            finishedBaijiayun = baijiayunDownloadManager.getFinishedDownloads();
            downloadingBaijiayun = baijiayunDownloadManager.getUnfinishedDownloads();
        }
        buildGroups();
    }

    /**
     * Rebuilds groupedData and gridItems from the finished lists in a fixed order (videos, PDFs,
     * ZhanShi, then Baijiayun), running the same grouping steps for each. Groups are created in
     * first-seen order, so a group started by a video can later receive PDFs with the same key.
     * Ends by calling refreshLists.
     */
    private void buildGroups() {
        // The existing lists are reused and cleared rather than replaced, so nothing from the
        // previous pass survives.
        if (gridItems == null) {
            gridItems = new ArrayList<>();
        } else {
            gridItems.clear();
        }
        if (groupedData == null) {
            groupedData = new ArrayList<>();
        } else {
            groupedData.clear();
        }

        // --- 视频组逻辑 ---
        for (int i = 0; i < finishedVideos.size(); i++) {
            // Items with no model state are never grouped and never contribute a grid title.
            String modelState = finishedVideos.get(i).getModelState();
            if (modelState == null || modelState.isEmpty()) {
                continue;
            }
            // Items carrying this exact value each get a group of their own, are never merged, and
            // skip the exam and category filters.
            if (modelState.equals("modelStateValue")) {
                PdfAndMovieData model = new PdfAndMovieData(modelState);
                model.getVideoList().add(finishedVideos.get(i));
                groupedData.add(model);
            } else {
                // The key is split on ";", for example "E;C;T;N" gives parts [E, C, T, N], where
                // parts[0] is checked against the exam and parts[1] is the category title.
                String[] parts = modelState.split(";");
                // A five-segment key drops its last segment, so "E;C;T;N;X" groups as "E;C;T;N".
                // parts still holds all five pieces, and items differing only in that last piece
                // share one group.
                if (parts.length == 5) { // 去掉最后一段
                    modelState = modelState.substring(0, modelState.lastIndexOf(";"));
                }
                // Only keys whose first segment equals the current exam title are grouped or added
                // to the grid; everything else is skipped entirely.
                if (parts[0].equals(currentExamTitle)) {
                    // An empty selectedTitle groups every category; otherwise only keys whose
                    // second segment matches it are grouped.
                    if (selectedTitle.equals("") || parts[1].equals(selectedTitle)) {
                        boolean found = false;
                        int groupIndex = 0;
                        // Linear search for a group with the same (possibly trimmed) key; when
                        // found the item is appended there, otherwise a new group is started.
                        for (int j = 0; j < groupedData.size(); j++) {
                            if (modelState.equals(groupedData.get(j).getTitle())) {
                                found = true;
                                groupIndex = j;
                                break;
                            }
                        }
                        if (found) {
                            groupedData.get(groupIndex).getVideoList().add(finishedVideos.get(i));
                        } else {
                            PdfAndMovieData model = new PdfAndMovieData(modelState);
                            model.getVideoList().add(finishedVideos.get(i));
                            groupedData.add(model);
                        }
                    }
                    // 填充网格数据
                    boolean foundInGrid = false;
                    // The grid title is collected even when the selection filter skipped grouping,
                    // so the strip keeps listing every category of the exam while one is chosen.
                    for (int j = 0; j < gridItems.size(); j++) {
                        if (gridItems.get(j).getTitle().equals(parts[1])) {
                            foundInGrid = true;
                            break;
                        }
                    }
                    if (!foundInGrid) {
                        gridItems.add(new MyCacheGridData(parts[1], false));
                    }
                }
            }
        }

        // --- PDF组逻辑 ---
        for (int i = 0; i < finishedPdfs.size(); i++) {
            // PDF items go through the same steps as videos but are added to each group's PDF
            // list.
            String modelState = finishedPdfs.get(i).getModelState();
            if (modelState == null || modelState.isEmpty()) {
                continue;
            }
            if (modelState.equals("modelStateValue")) {
                PdfAndMovieData model = new PdfAndMovieData(modelState);
                model.getPdfList().add(finishedPdfs.get(i));
                groupedData.add(model);
            } else {
                String[] parts = modelState.split(";");
                if (parts.length == 5) { // 去掉最后一段
                    modelState = modelState.substring(0, modelState.lastIndexOf(";"));
                }
                if (parts[0].equals(currentExamTitle)) {
                    if (selectedTitle.equals("") || parts[1].equals(selectedTitle)) {
                        boolean found = false;
                        int groupIndex = 0;
                        for (int j = 0; j < groupedData.size(); j++) {
                            if (modelState.equals(groupedData.get(j).getTitle())) {
                                found = true;
                                groupIndex = j;
                                break;
                            }
                        }
                        if (found) {
                            groupedData.get(groupIndex).getPdfList().add(finishedPdfs.get(i));
                        } else {
                            PdfAndMovieData model = new PdfAndMovieData(modelState);
                            model.getPdfList().add(finishedPdfs.get(i));
                            groupedData.add(model);
                        }
                    }
                    // 填充网格数据
                    boolean foundInGrid = false;
                    for (int j = 0; j < gridItems.size(); j++) {
                        if (gridItems.get(j).getTitle().equals(parts[1])) {
                            foundInGrid = true;
                            break;
                        }
                    }
                    if (!foundInGrid) {
                        gridItems.add(new MyCacheGridData(parts[1], false));
                    }
                }
            }
        }

        // --- ZhanShi组逻辑 ---
        for (int i = 0; i < finishedZhanShi.size(); i++) {
            // ZhanShi items follow the same steps and are added to each group's ZhanShi video
            // list.
            String modelState = finishedZhanShi.get(i).getModelState();
            if (modelState == null || modelState.isEmpty()) {
                continue;
            }
            if (modelState.equals("modelStateValue")) {
                PdfAndMovieData model = new PdfAndMovieData(modelState);
                model.getZhanShiVideoList().add(finishedZhanShi.get(i));
                groupedData.add(model);
            } else {
                String[] parts = modelState.split(";");
                if (parts.length == 5) { // 去掉最后一段
                    modelState = modelState.substring(0, modelState.lastIndexOf(";"));
                }
                if (parts[0].equals(currentExamTitle)) {
                    if (selectedTitle.equals("") || parts[1].equals(selectedTitle)) {
                        boolean found = false;
                        int groupIndex = 0;
                        for (int j = 0; j < groupedData.size(); j++) {
                            if (modelState.equals(groupedData.get(j).getTitle())) {
                                found = true;
                                groupIndex = j;
                                break;
                            }
                        }
                        if (found) {
                            groupedData.get(groupIndex).getZhanShiVideoList().add(finishedZhanShi.get(i));
                        } else {
                            PdfAndMovieData model = new PdfAndMovieData(modelState);
                            model.getZhanShiVideoList().add(finishedZhanShi.get(i));
                            groupedData.add(model);
                        }
                    }
                    // 填充网格数据
                    boolean foundInGrid = false;
                    for (int j = 0; j < gridItems.size(); j++) {
                        if (gridItems.get(j).getTitle().equals(parts[1])) {
                            foundInGrid = true;
                            break;
                        }
                    }
                    if (!foundInGrid) {
                        gridItems.add(new MyCacheGridData(parts[1], false));
                    }
                }
            }
        }

        // --- 百家云组逻辑 ---
        for (int i = 0; i < finishedBaijiayun.size(); i++) {
            // Baijiayun items follow the same steps and are added to each group's Baijiayun video
            // list.
            String modelState = finishedBaijiayun.get(i).getModelState();
            if (modelState == null || modelState.isEmpty()) {
                continue;
            }
            if (modelState.equals("modelStateValue")) {
                PdfAndMovieData model = new PdfAndMovieData(modelState);
                model.getBaiJiaYunVideoList().add(finishedBaijiayun.get(i));
                groupedData.add(model);
            } else {
                String[] parts = modelState.split(";");
                if (parts.length == 5) { // 去掉最后一段
                    modelState = modelState.substring(0, modelState.lastIndexOf(";"));
                }
                if (parts[0].equals(currentExamTitle)) {
                    if (selectedTitle.equals("") || parts[1].equals(selectedTitle)) {
                        boolean found = false;
                        int groupIndex = 0;
                        for (int j = 0; j < groupedData.size(); j++) {
                            if (modelState.equals(groupedData.get(j).getTitle())) {
                                found = true;
                                groupIndex = j;
                                break;
                            }
                        }
                        if (found) {
                            groupedData.get(groupIndex).getBaiJiaYunVideoList().add(finishedBaijiayun.get(i));
                        } else {
                            PdfAndMovieData model = new PdfAndMovieData(modelState);
                            model.getBaiJiaYunVideoList().add(finishedBaijiayun.get(i));
                            groupedData.add(model);
                        }
                    }
                    // 填充网格数据
                    boolean foundInGrid = false;
                    for (int j = 0; j < gridItems.size(); j++) {
                        if (gridItems.get(j).getTitle().equals(parts[1])) {
                            foundInGrid = true;
                            break;
                        }
                    }
                    if (!foundInGrid) {
                        gridItems.add(new MyCacheGridData(parts[1], false));
                    }
                }
            }
        }
        refreshLists();
    }

    /**
     * Turns groupedData into the section rows, shows or hides each section, and finalises the
     * grid. When there are no groups it hides the grid instead, and shows the empty view only if
     * nothing is downloading either.
     */
    private void refreshLists() {
        // Row lists are emptied first because every row's position refers to the groupedData just
        // rebuilt.
        if (cacheVideoItems.size() > 0) cacheVideoItems.clear();
        if (liveReplayItems.size() > 0) liveReplayItems.clear();
        if (pdfItems.size() > 0) pdfItems.clear();

        if (groupedData.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            gridRecyclerView.setVisibility(View.VISIBLE);

            for (int i = 0; i < groupedData.size(); i++) {
                // Groups with the special value are not turned into section rows or grid titles.
                if (!groupedData.get(i).getTitle().equals("modelStateValue")) {
                    // Reading parts[1] assumes the key has at least two segments.
                    String[] parts = groupedData.get(i).getTitle().split(";");

                    boolean found = false;
                    // Adds any category not already present, so the grid also covers groups that
                    // came from this pass.
                    for (int j = 0; j < gridItems.size(); j++) {
                        if (gridItems.get(j).getTitle().equals(parts[1])) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        gridItems.add(new MyCacheGridData(parts[1], false));
                    }
                    // Keys with fewer than four segments produce no row; parts[3] supplies the row
                    // title.
                    if (parts.length >= 4) {
                        // Counts and sums every video-type entry in the group (Baijiayun, plain
                        // video and ZhanShi). For example, two entries of 100 and 200 bytes give
                        // count 2 and totalSize 300, which is then formatted.
                        if (parts[2].equals("")) {
                            long totalSize = 0;
                            int count = 0;
                            if (groupedData.get(i).getBaiJiaYunVideoList().size() > 0) {
                                for (int j = 0; j < groupedData.get(i).getBaiJiaYunVideoList().size(); j++) {
                                    count++;
                                    totalSize += groupedData.get(i).getBaiJiaYunVideoList().get(j).getFileLength();
                                }
                            }
                            if (groupedData.get(i).getVideoList().size() > 0) {
                                for (int j = 0; j < groupedData.get(i).getVideoList().size(); j++) {
                                    count++;
                                    totalSize += groupedData.get(i).getVideoList().get(j).getFileLength();
                                }
                            }
                            if (groupedData.get(i).getZhanShiVideoList().size() > 0) {
                                for (int j = 0; j < groupedData.get(i).getZhanShiVideoList().size(); j++) {
                                    count++;
                                    totalSize += groupedData.get(i).getZhanShiVideoList().get(j).getFileLength();
                                }
                            }
                            String title = parts[3];
                            String formatSize = FileUtils.formatFileSize(totalSize);
                            // The description is the count alone when the formatted size is "0",
                            // otherwise the count followed by the formatted size.
                            String describe = formatSize.equals("0") ? "" + count + "" : "" + count + "" + FileUtils.formatFileSize(totalSize);

                            // Stores i, the group's index in groupedData, so a tap can find the
                            // group again.
                            cacheVideoItems.add(new MyCacheData(title, describe, i));
                        } else if (parts[2].equals("")) {
                            long totalSize = 0;
                            int count = 0;
                            if (groupedData.get(i).getBaiJiaYunVideoList().size() > 0) {
                                for (int j = 0; j < groupedData.get(i).getBaiJiaYunVideoList().size(); j++) {
                                    count++;
                                    totalSize += groupedData.get(i).getBaiJiaYunVideoList().get(j).getFileLength();
                                }
                            }
                            if (groupedData.get(i).getVideoList().size() > 0) {
                                for (int j = 0; j < groupedData.get(i).getVideoList().size(); j++) {
                                    count++;
                                    totalSize += groupedData.get(i).getVideoList().get(j).getFileLength();
                                }
                            }
                            if (groupedData.get(i).getZhanShiVideoList().size() > 0) {
                                for (int j = 0; j < groupedData.get(i).getZhanShiVideoList().size(); j++) {
                                    count++;
                                    totalSize += groupedData.get(i).getZhanShiVideoList().get(j).getFileLength();
                                }
                            }
                            String title = parts[3];
                            String formatSize = FileUtils.formatFileSize(totalSize);
                            String describe = formatSize.equals("0") ? "" + count + "" : "" + count + "" + FileUtils.formatFileSize(totalSize);

                            liveReplayItems.add(new MyCacheData(title, describe, i));
                        } else if (parts[2].equals("")) {
                            long totalSize = 0;
                            int count = 0;
                            if (groupedData.get(i).getPdfList().size() > 0) {
                                for (int j = 0; j < groupedData.get(i).getPdfList().size(); j++) {
                                    count++;
                                    totalSize += groupedData.get(i).getPdfList().get(j).getFileLength();
                                }
                            }
                            String title = parts[3];
                            String formatSize = FileUtils.formatFileSize(totalSize);
                            String describe = formatSize.equals("0") ? "" + count + "" : "" + count + "" + FileUtils.formatFileSize(totalSize);

                            pdfItems.add(new MyCacheData(title, describe, i));
                        }
                    }
                }
            }
            // Each section gets its rows and becomes visible only when it has at least one row;
            // otherwise its container is hidden.
            if (cacheVideoItems.size() > 0) {
                videoAdapter.setItems(cacheVideoItems);
                videoLayout.setVisibility(View.VISIBLE);
            } else {
                videoLayout.setVisibility(View.GONE);
            }

            if (liveReplayItems.size() > 0) {
                liveAdapter.setItems(liveReplayItems);
                liveLayout.setVisibility(View.VISIBLE);
            } else {
                liveLayout.setVisibility(View.GONE);
            }

            if (pdfItems.size() > 0) {
                pdfAdapter.setItems(pdfItems);
                pdfLayout.setVisibility(View.VISIBLE);
            } else {
                pdfLayout.setVisibility(View.GONE);
            }
            // Inserted after all titles are collected so it always sits at index 0; its empty
            // title matches an empty selectedTitle and so means "show all".
            gridItems.add(0, new MyCacheGridData("", false));

            // Re-applies the chosen mark, because the grid entries were recreated unchosen by this
            // pass.
            updateGridSelection();
        } else {
            // With no groups the grid is hidden; the section containers keep their previous
            // visibility.
            gridRecyclerView.setVisibility(View.GONE);
            // Running downloads suppress the empty view, since the banner already shows there is
            // content on the way.
            if (downloadingVideos.size() > 0 || downloadingPdfs.size() > 0
                    || downloadingZhanShi.size() > 0 || downloadingBaijiayun.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    // 定时刷新下载状态和缓存列表
    Runnable refreshRunnable = new Runnable() {
        // Each tick reloads everything, updates the downloading banner and its icon, notifies the
        // non-empty section adapters, and schedules the next tick five seconds later.
        @Override
        public void run() {
            loadDownloads();
            if (downloadingVideos.size() > 0 || downloadingPdfs.size() > 0
                    || downloadingZhanShi.size() > 0 || downloadingBaijiayun.size() > 0) {
                downloadingLayout.setVisibility(View.VISIBLE);
                // isAllStopped also rewrites the banner title as it scans, so the title ends on
                // the last task it looked at.
                if (isAllStopped()) {
                    stateIcon.setImageResource(R.mipmap.down_stop);
                } else {
                    stateIcon.setImageResource(R.mipmap.down_start);
                }
            } else {
                downloadingLayout.setVisibility(View.GONE);
            }

            // Only adapters with rows are notified; empty sections are hidden anyway.
            if (cacheVideoItems.size() > 0) {
                videoAdapter.notifyDataSetChanged();
            }
            if (liveReplayItems.size() > 0) {
                liveAdapter.notifyDataSetChanged();
            }
            if (pdfItems.size() > 0) {
                pdfAdapter.notifyDataSetChanged();
            }
            // Reposts itself unconditionally, so ticks continue as long as the handler keeps
            // running them.
            handler.postDelayed(this, 5000);
        }
    };

    /**
     * Routes the banner tap to the downloading screen and the back icon to finishing this
     * activity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.downloading_ll) {
            startActivity(new Intent(this, DownloadingActivityNew.class));
        } else if (id == R.id.gobcak_iv) {
            finish();
        }
    }

    /**
     * Defaults selectedTitle before any rebuild, since buildGroups and updateGridSelection call
     * equals on it, then reloads so returning from other screens shows current data.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (selectedTitle == null) {
            selectedTitle = "";
        }
        refreshDownloads();
    }

    /**
     * Public entry point that just reloads all download data and rebuilds the screen.
     */
    public void refreshDownloads() {
        loadDownloads();
    }

    /**
     * Scans unfinished PDFs, then Baijiayun, ZhanShi and videos, and returns false at the first
     * task not in STOPPED; Baijiayun and ZhanShi states are converted with DownloadState.fromValue
     * first. If every list is empty it returns true. On the way it sets the banner title to each
     * task's label, so the title shows the first running task, or the last task scanned when all
     * are stopped.
     */
    private boolean isAllStopped() {
        for (int i = 0; i < downloadingPdfs.size(); i++) {
            this.titleText.setText(downloadingPdfs.get(i).getLabel());
            if (downloadingPdfs.get(i).getState() != DownloadState.STOPPED) {
                return false;
            }
        }
        for (int i = 0; i < downloadingBaijiayun.size(); i++) {
            this.titleText.setText(downloadingBaijiayun.get(i).getLabel());
            if (DownloadState.fromValue(downloadingBaijiayun.get(i).getState()) != DownloadState.STOPPED) {
                return false;
            }
        }
        for (int i = 0; i < downloadingZhanShi.size(); i++) {
            this.titleText.setText(downloadingZhanShi.get(i).getLabel());
            if (DownloadState.fromValue(downloadingZhanShi.get(i).getState()) != DownloadState.STOPPED) {
                return false;
            }
        }
        for (int i = 0; i < downloadingVideos.size(); i++) {
            this.titleText.setText(downloadingVideos.get(i).getLabel());
            if (downloadingVideos.get(i).getState() != DownloadState.STOPPED) {
                return false;
            }
        }
        return true;
    }
}
