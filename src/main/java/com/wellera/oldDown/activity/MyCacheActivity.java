/*
 * Shows the finished offline downloads from four separate download managers, grouped by category
 * label, with the total size already downloaded, the free storage and a count of downloads still
 * in progress. onCreate fetches every manager's finished and downloading lists, groups the
 * finished items, sums their file lengths, then binds the views. The list fields and categories
 * are shared state that loadData rewrites. The adapter holds the same categories list, so a
 * refresh only needs notifyDataSetChanged. refreshTask repeats the fetch, the size sum and the
 * view updates on a timer, and onResume regroups again. Tapping a group opens MyCacheInActivity
 * with that group's four item lists.
 */
package com.wellera.oldDown.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.cache.adapter.MyCacheListAdapter;

import olddownload.CacheDataManager;
import olddownload.ChatSdkHelper;

import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.oldDown.BaijiayunDownloadInfo;
import com.wellera.oldDown.DownloadCacheManager;
import com.wellera.oldDown.DownloadGroup;
import com.wellera.oldDown.DownloadPDFInfo;
import com.wellera.offline.StorageUtils;
import com.wellera.offline.util.FileUtils;
import com.wellera.oldDown.DownloadVideoInfo;
import com.wellera.oldDown.OldPdfManager;
import com.wellera.oldDown.ZhanShiDownloadInfo;
import com.wellera.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存列表
 *
 */
public class MyCacheActivity extends BaseActivity implements android.view.View.OnClickListener {

    private ImageView gobackIv;
    private TextView downloadedTv, SurplusTv;

    private DownloadCacheManager videoManager;
    private OldPdfManager pdfManager;
    private ChatSdkHelper zhanShiManager;
    private CacheDataManager baijiaManager;

    /**
     * Finished and in-progress lists for each of the four sources. loadData replaces them with
     * what the managers return, and they keep their old values when a manager is null.
     */
    private List<DownloadVideoInfo> finishedVideos;
    private List<DownloadVideoInfo> downloadingVideos;

    private List<ZhanShiDownloadInfo> zhanShiFinished;
    private List<ZhanShiDownloadInfo> zhanShiDownloading;

    private List<DownloadPDFInfo> downloadingPdfs;
    private List<BaijiayunDownloadInfo>baijiaDownloadingList;
    //已完成的视频
    private List<BaijiayunDownloadInfo>baijiaFinishedList;

    public List<DownloadPDFInfo> finishedPdfs;//已完成的pdf

    private ListView lv;
    /**
     * One DownloadGroup per distinct category label, built by buildCategories. This same list
     * object is handed to categoryAdapter.
     */
    private List<DownloadGroup>categories;
    private MyCacheListAdapter categoryAdapter;

    /**
     * Running sum that addFinishedSizes only adds to. It must be reset to 0 before each recomputation,
     * or sizes are counted twice.
     */
    private long totalSize = 0;//已下载文件总字节数

    private LinearLayout llDowning;
    private TextView tvDowningCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_my_cache_layout_old);
        videoManager = DownloadCacheManager.getInstance();
        pdfManager = OldPdfManager.getInstance();
        zhanShiManager = ChatSdkHelper.getInstance();
        baijiaManager = CacheDataManager.getInstance(MyCacheActivity.this);
        // Order matters. addFinishedSizes sums the lists that loadData fetches. setUpViews reads
        // totalSize, the downloading lists and categories, so both calls must come first.
        loadData();
        addFinishedSizes();
        setUpViews();
        // The first refresh runs one second after creation, and refreshTask then re-posts itself
        // every five seconds.
        handler.postDelayed(refreshTask,1000);
    }

    @Override
    public void setStatusBar(){
        super.setStatusBar();
        // The fixed color is applied only when setStatusBarDarkTheme reports failure.
        if(!PermissionUtils.setStatusBarDarkTheme(this,true)){
            PermissionUtils.setStatusBarColor(this,1426063360);
        }
    }

    /**
     * 初始化控件
     */
    private void setUpViews() {
        downloadedTv = findViewById(R.id.downloaded_tv);
        SurplusTv = findViewById(R.id.Surplus_tv);
        downloadedTv.setText(FileUtils.formatFileSize(totalSize));
        SurplusTv.setText(StorageUtils.formatSize(StorageUtils.getSurplusSize(),false)+"");
        gobackIv = findViewById(R.id.gobcak_iv);
        gobackIv.setOnClickListener(this);
        lv = findViewById(R.id.my_cache_lv);
        // When the adapter has no groups, the nodownvideo view is shown in place of the list.
        lv.setEmptyView(findViewById(R.id.nodownvideo));
        llDowning = findViewById(R.id.downloading_ll);
        llDowning.setOnClickListener(this);
        categoryAdapter = new MyCacheListAdapter(context,categories);
        lv.setAdapter(categoryAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Each group carries its own four lists, so the detail screen only receives the
                // items of the tapped category.
                Intent intent = new Intent(MyCacheActivity.this, MyCacheInActivity.class);
                // The keys "video", "pdf", "zhanshivideo" and "baijia" must match the ones
                // MyCacheInActivity reads.
                intent.putParcelableArrayListExtra("video", categories.get(position).getVideoList());
                intent.putParcelableArrayListExtra("pdf", categories.get(position).getPdfList());
                intent.putParcelableArrayListExtra("zhanshivideo",  categories.get(position).getZhanShiList());
                intent.putParcelableArrayListExtra("baijia",  categories.get(position).getBaijiaList());
                startActivity(intent);
            }
        });

        tvDowningCount = findViewById(R.id.downloading_num_tv);
        // Count of items still downloading across all four sources. For example, 2 videos, 1 PDF,
        // 0 ZhanShi and 3 Baijia items give "6". The bar is hidden when the sum is 0.
        tvDowningCount.setText(downloadingVideos.size() + downloadingPdfs.size() + zhanShiDownloading.size()+baijiaDownloadingList.size() + "");
        if(downloadingVideos.size() > 0 || downloadingPdfs.size() > 0 || zhanShiDownloading.size() > 0 || baijiaDownloadingList.size()>0){
            tvDowningCount.setText(downloadingVideos.size() + downloadingPdfs.size() + zhanShiDownloading.size()+baijiaDownloadingList.size() + "");
            llDowning.setVisibility(View.VISIBLE);
        }else{
            llDowning.setVisibility(View.GONE);
        }
    }
    /**
     * 给数据集合加载数据
     */
    private void loadData(){
        // Each manager is null-checked on its own. A null manager leaves its two lists as they
        // were, and buildCategories then reads them unchanged.
        if(videoManager != null){
            finishedVideos = videoManager.getFinishedList();
            downloadingVideos = videoManager.getDownloadingList();
        }
        if(pdfManager != null){
            finishedPdfs = pdfManager.getFinishedList();
            downloadingPdfs = pdfManager.getDownloadingList();
        }
        if(zhanShiManager != null){
            zhanShiFinished = zhanShiManager.getFinishedList();
            zhanShiDownloading = zhanShiManager.getDownloadingList();
        }
        if(baijiaManager != null){
            baijiaFinishedList = baijiaManager.getFinishedList();
            baijiaDownloadingList =  baijiaManager.getDownloadingList();
        }
        // Grouping reads the freshly fetched finished lists, so it must follow the fetches above.
        buildCategories();
    }

    /**
     * 将已完成视频和PDF整理成列表绑定到listview上面
     * 若有超过两个相同的分类，则只存一份，合并该相同分类至同一个列表下
     */
    private void buildCategories(){
        // The list is created once and afterwards only cleared and refilled, so categoryAdapter,
        // built with this same reference, sees every rebuild.
        if(categories == null){
            categories = new ArrayList<DownloadGroup>();
        }
        categories.clear();
        // indexPosition is only read when containsCatetory is true, and in that case the inner
        // search has just set it.
        int indexPosition = 0;//categories中数据的index
        boolean containsCatetory;//目标分类是否出现在categories中
        // Groups are matched by exact label equality using a linear scan. Groups appear in the
        // order their labels are first seen: videos first, then PDFs, ZhanShi and Baijia items.
        // For example, videos labelled A, B, A and one PDF labelled B give [A: two videos, B: one
        // video and one PDF].
        for(int i=0; i<finishedVideos.size(); i++){
            containsCatetory = false;
            String catetem = finishedVideos.get(i).getCategorylabel();
            for(int j=0; j<categories.size(); j++){
                if(catetem.equals(categories.get(j).getCategoryLabel())){
                    containsCatetory = true;
                    indexPosition = j;
                    break;
                }
            }
            if(containsCatetory){
                categories.get(indexPosition).getVideoList().add(finishedVideos.get(i));
            }else{
                DownloadGroup downloadGroup = new DownloadGroup(catetem);
                downloadGroup.getVideoList().add(finishedVideos.get(i));
                categories.add(downloadGroup);
            }
        }
        // Same search as for videos, so a PDF whose label matches an existing video group joins
        // that group rather than starting a new one.
        for(int i=0; i<finishedPdfs.size(); i++){
            containsCatetory = false;
            String catetem = finishedPdfs.get(i).getCategorylabel();
            for(int j=0; j<categories.size(); j++){
                if(catetem.equals(categories.get(j).getCategoryLabel())){
                    containsCatetory = true;
                    indexPosition = j;
                    break;
                }
            }
            if(containsCatetory){
                categories.get(indexPosition).getPdfList().add(finishedPdfs.get(i));
            }else{
                DownloadGroup downloadGroup = new DownloadGroup(catetem);
                downloadGroup.getPdfList().add(finishedPdfs.get(i));
                categories.add(downloadGroup);
            }
        }
        // Same label search, adding each ZhanShi item to the matching group's ZhanShi list.
        for(int i=0; i<zhanShiFinished.size(); i++){
            containsCatetory = false;
            String catetem = zhanShiFinished.get(i).getCategorylabel();
            for(int j=0; j<categories.size(); j++){
                if(catetem.equals(categories.get(j).getCategoryLabel())){
                    containsCatetory = true;
                    indexPosition = j;
                    break;
                }
            }
            if(containsCatetory){
                categories.get(indexPosition).getZhanShiList().add((zhanShiFinished.get(i)));
            }else{
                DownloadGroup downloadGroup = new DownloadGroup(catetem);
                downloadGroup.getZhanShiList().add(zhanShiFinished.get(i));
                categories.add(downloadGroup);
            }
        }
        // Same label search, adding each Baijia item to the matching group's Baijia list.
        for(int i=0; i<baijiaFinishedList.size(); i++){
            containsCatetory = false;
            String catetem = baijiaFinishedList.get(i).getCategorylabel();
            for(int j=0; j<categories.size(); j++){
                if(catetem.equals(categories.get(j).getCategoryLabel())){
                    containsCatetory = true;
                    indexPosition = j;
                    break;
                }
            }
            if(containsCatetory){
                categories.get(indexPosition).getBaijiaList().add((baijiaFinishedList.get(i)));
            }else{
                DownloadGroup downloadGroup = new DownloadGroup(catetem);
                downloadGroup.getBaijiaList().add(baijiaFinishedList.get(i));
                categories.add(downloadGroup);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.downloading_ll:{

            }
            break;
            case R.id.gobcak_iv:
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Regroups whenever the screen comes back to the foreground, for example after returning
        // from MyCacheInActivity. totalSize and the in-progress bar are left to refreshTask.
        reloadCategories();
    }
    /**
     * Refetches all lists, regroups them into the shared categories list, then notifies the
     * adapter. Any exception from the notify call is printed and swallowed.
     */
    public void reloadCategories() {
        loadData();
        try {
            categoryAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Each source is summed only when its manager is non-null. For example, finished lengths of
     * 100, 250 and 50 bytes raise totalSize by 400.
     */
    private void addFinishedSizes() {
        if(videoManager != null){
            for(int i=0; i<finishedVideos.size(); i++){
                totalSize += finishedVideos.get(i).getFileLength();
            }
        }
        if(pdfManager != null){
            for(int i=0; i<finishedPdfs.size(); i++){
                totalSize += finishedPdfs.get(i).getFileLength();
            }
        }
        if(zhanShiManager != null){
            for(int i=0; i<zhanShiFinished.size(); i++){
                totalSize += zhanShiFinished.get(i).getFileLength();
            }
        }
        if(baijiaManager!=null){
            for(int i=0; i<baijiaFinishedList.size(); i++){
                totalSize += baijiaFinishedList.get(i).getFileLength();
            }
        }
    }
    /**
     * Runs on handler. It refetches and regroups, recomputes the downloaded total, updates the
     * in-progress count and bar, notifies the adapter, and schedules the next run five seconds
     * later.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Reset because addFinishedSizes only accumulates. Without it the size would grow on every
            // tick.
            totalSize = 0;
            loadData();
            addFinishedSizes();
            // Unlike setUpViews, the count text is only rewritten while something is downloading.
            // When nothing is, the bar is simply hidden.
            if(downloadingVideos.size() > 0 || downloadingPdfs.size() > 0 || zhanShiDownloading.size() > 0||baijiaDownloadingList.size()>0){
                tvDowningCount.setText(downloadingVideos.size() + downloadingPdfs.size() + zhanShiDownloading.size()+baijiaDownloadingList.size() + "");
                llDowning.setVisibility(View.VISIBLE);
            }else{
                llDowning.setVisibility(View.GONE);
            }
            downloadedTv.setText(FileUtils.formatFileSize(totalSize));
            categoryAdapter.notifyDataSetChanged();
            handler.postDelayed(this,5000);
        }
    };
}
