/*
 * Shows unfinished downloads from four sources (plain video, ZhanShi VOD, Baijiayun and PDF), each
 * loaded from its singleton manager into a list field and shown in its own list view. Outside edit
 * mode, a tap stores the row's info in a current-item field and sets currentType, and
 * pauseDownload and startDownloadTask then dispatch on currentType. In edit mode, a tap instead
 * toggles a key in selectedKeys made of a per-source prefix plus the item id, which select-all and
 * deleteSelected rebuild and match in the same format. listHandler runs a one-time PDF restart, a
 * recurring list reload and the adapter refreshes requested by the ZhanShi callbacks.
 */
package com.wellera.offline.activity;

import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.DownloadListAdapter;
import app.adapter2.DownloadingAdapter;
import app.adapter2.DownloadingAdapter2;
import app.adapter2.DownloadingAdapter3;
import app.download.ZhanShiDownloadManager;
import offline.download.BaijiayunDownloadManager;

import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.baijiayun.BaijiayunDownloadInfo;
import com.wellera.offline.DownloadItemHolder;
import com.wellera.offline.DownloadPDFInfo;
import com.wellera.offline.DownloadState;
import com.wellera.offline.DownloadVideoInfo;
import com.wellera.offline.PdfDownloadManager;
import com.wellera.offline.StorageUtils;
import com.wellera.offline.VideoDownloadManager;
import com.wellera.offline.util.FileUtils;
import com.wellera.utils.NetworkUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.PrefsHelper;
import com.wellera.view.ConfirmDialog;
import com.wellera.view.MyListView;
import com.wellera.zhanshi.ZhanShiDownloadInfo;
import com.gensee.download.VodDownLoadStatus;
import com.gensee.download.VodDownLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.x;

public class DownloadingActivityNew extends BaseActivity implements android.view.View.OnClickListener, VodDownLoader.OnDownloadListener {

    private TextView editTv;
    private ImageView backImage;
    public LinearLayout editLayout;
    private LinearLayout deleteLayout;
    private TextView selectAllTv;
    private TextView selectedNumTv, deleteTv;
    private TextView downloadedTv;
    private TextView surplusTv;
    private MyListView exoListView, zhanShiListView, pdfListView;
    private RecyclerView baijiayunListView;
    private View emptyView;
    private LinearLayout roomLayout;
    public List<DownloadVideoInfo> videoInfos;
    public List<ZhanShiDownloadInfo> zhanShiInfos;
    public List<BaijiayunDownloadInfo> baijiayunInfos;
    public List<DownloadPDFInfo> pdfInfos;
    /**
     * Read by every click handler to choose between toggling selection and pausing or resuming;
     * only enterEditMode and exitEditMode change it.
     */
    public boolean editMode = false;
    /**
     * Each key is a source prefix plus the item id, so equal ids from different sources stay
     * distinct: a video with id 5 gives "videodownloadnew5", while a PDF with id 5 gives
     * "pdfdownnewclass5".
     */
    public ArrayList<String> selectedKeys = new ArrayList<>();
    /**
     * Decides whether the select-all label selects everything or clears the selection;
     * updateSelectionUi sets it to false only when every loaded item is selected.
     */
    private boolean selectAllNext = true;
    /**
     * Row views keyed by url id; startDownloadTask and message 1001 read a row's tag from here to
     * pass its view holder to the manager.
     */
    public HashMap<String, View> videoViews = new HashMap<>();
    public HashMap<String, View> pdfViews = new HashMap<>();
    public VideoDownloadManager videoDownloadManager;
    public ZhanShiDownloadManager zhanShiDownloader;
    public BaijiayunDownloadManager baijiayunManager;
    public PdfDownloadManager pdfManager;
    /**
     * The item last tapped outside edit mode for each source; pauseDownload and startDownloadTask
     * read only the one that matches currentType.
     */
    private DownloadVideoInfo currentVideoInfo;
    private ZhanShiDownloadInfo currentZhanShiInfo;
    private BaijiayunDownloadInfo currentBaijiayunInfo;
    private DownloadPDFInfo currentPdfInfo;

    private DownloadingAdapter2 videoAdapter;
    private DownloadListAdapter zhanShiAdapter;
    private DownloadingAdapter baijiayunAdapter;
    private DownloadingAdapter3 pdfAdapter;
    /**
     * 0 is video, 1 is ZhanShi, 2 is Baijiayun and 3 is PDF, as set by the four click handlers
     * before they call pauseDownload or resumeDownload.
     */
    private int currentType = 0;
    /**
     * Defaults to true when the preference is missing; onDestroy writes false under the same key,
     * so later creations read false.
     */
    public static boolean isFirstIn;
    private PrefsHelper prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloading_layout);
        // Must run before setUpViews, because setupAdapters reads the sizes of the lists loaded
        // here.
        initManagers();
        // The key "isFristIn" read below must stay identical to the key written in onDestroy, or
        // the flag never turns false.
        prefs = new PrefsHelper(context, "inDownloading", Context.MODE_PRIVATE);
        isFirstIn = prefs.getBoolean("isFristIn", true);
        setUpViews();
        // Registers for ZhanShi download callbacks; onDestroy sets the listener back to null.
        ZhanShiDownloadManager.getInstance().setDownloadListener(this);
    }


    /**
     * Fetches the four manager singletons and a snapshot list from each; onResume and
     * refreshRunnable repeat the same four list calls to replace these fields.
     */
    private void initManagers() {
        videoDownloadManager = VideoDownloadManager.getInstance();
        zhanShiDownloader = ZhanShiDownloadManager.getInstance();
        baijiayunManager = BaijiayunDownloadManager.getInstance(context);
        videoInfos = videoDownloadManager.getDownloadingVideos();
        zhanShiInfos = zhanShiDownloader.getUnfinishedInfos();
        baijiayunInfos = baijiayunManager.getUnfinishedDownloads();
        pausePopup = new DownloadingActivityNew.DownloadPausePopup(context);
        pdfManager = PdfDownloadManager.getInstance();
        pdfInfos = pdfManager.getDownloadingPdfs();
    }

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // Tries the dark status bar first and sets a plain color only when that call reports
        // false.
        if (!PermissionUtils.setStatusBarDarkTheme(DownloadingActivityNew.this, true)) {
            PermissionUtils.setStatusBarColor(DownloadingActivityNew.this, 1426063360);
        }
    }

    private void setUpViews() {
        editTv = (TextView) findViewById(R.id.edit_tv);
        editTv.setOnClickListener(this);
        backImage = (ImageView) findViewById(R.id.gobcak_iv);
        backImage.setOnClickListener(this);
        editLayout = (LinearLayout) findViewById(R.id.edit_ll);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_ll);
        roomLayout = (LinearLayout) findViewById(R.id.id_ll_room);
        selectedNumTv = (TextView) findViewById(R.id.selected_num);
        deleteTv = (TextView) findViewById(R.id.id_tv_delete);
        selectAllTv = (TextView) findViewById(R.id.all_selecte_tv);
        deleteLayout.setOnClickListener(this);
        selectAllTv.setOnClickListener(this);
        downloadedTv = (TextView) findViewById(R.id.downloaded_tv);
        surplusTv = (TextView) findViewById(R.id.Surplus_tv);
        // Both labels are filled once at setup from StorageUtils; nothing in this class refreshes
        // them afterwards.
        downloadedTv.setText("" + StorageUtils.formatSize(StorageUtils.getDownloadedSize(), false));
        surplusTv.setText("" + StorageUtils.formatSize(StorageUtils.getSurplusSize(), false));
        exoListView = (MyListView) findViewById(R.id.exolistview);
        zhanShiListView = (MyListView) findViewById(R.id.zhanshilistview);
        baijiayunListView = (RecyclerView) findViewById(R.id.baijiayunlistview);
        pdfListView = (MyListView) findViewById(R.id.pdflistview);
        emptyView = findViewById(R.id.noloading);
        setupAdapters();
        // listHandler handles message 1001 after 1200 ms and restarts each PDF download whose
        // state is not STOPPED.
        listHandler.sendEmptyMessageDelayed(1001,1200);

    }

    /**
     * Each adapter is created only when its list is non-empty at this point, so an adapter field
     * can stay null; refreshAdapters and onResume therefore null-check every adapter before
     * notifying it.
     */
    private void setupAdapters() {
        if (videoInfos.size() > 0) {
            videoAdapter = new DownloadingAdapter2(this, context);
            exoListView.setAdapter(videoAdapter);
        }
        // The ListView click listeners are attached even when no adapter was set, while the
        // Baijiayun listener is attached only together with its adapter.
        exoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // In edit mode a tap toggles the row's key, flips the checkbox through the holder
                // stored as the view's tag, and then recomputes the select-all and delete labels.
                if (editMode) {
                    currentType = 0;
                    DownloadVideoInfo videoInfo = (DownloadVideoInfo) parent
                            .getItemAtPosition(position);
                    if (isSelected("videodownloadnew" + videoInfo.getId())) {
                        selectedKeys
                                .remove("videodownloadnew" + videoInfo.getId());
                        DownloadingAdapter2.DownloadingViewHolder holder = (DownloadingAdapter2.DownloadingViewHolder) view
                                .getTag();
                        holder.checkBox.setSelected(false);
                    } else {
                        selectedKeys.add("videodownloadnew" + videoInfo.getId());
                        DownloadingAdapter2.DownloadingViewHolder holder = (DownloadingAdapter2.DownloadingViewHolder) view
                                .getTag();
                        holder.checkBox.setSelected(true);
                    }
                    updateSelectionUi();
                } else {
                    currentType = 0;
                    currentVideoInfo = (DownloadVideoInfo) parent
                            .getItemAtPosition(position);
                    // Outside edit mode the row's state decides the action: waiting or started
                    // pauses through the video manager, error or stopped goes through
                    // resumeDownload and its network checks, and finished only shows a toast.
                    DownloadState state = currentVideoInfo.getState();
                    switch (state) {
                        case WAITING:
                        case STARTED: {
                            videoDownloadManager
                                    .pauseDownload(currentVideoInfo);
                        }
                        break;
                        case ERROR:
                        case STOPPED: {
                            resumeDownload();
                        }
                        break;
                        case FINISHED: {
                            Toast.makeText(x.app(), "已经下载完成",
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                }
            }

        });


        if (zhanShiInfos.size() > 0) {
            zhanShiAdapter = new DownloadListAdapter(this, context);
            zhanShiListView.setAdapter(zhanShiAdapter);
        }
        zhanShiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                if (editMode) {
                    currentType = 1;
                    ZhanShiDownloadInfo videoInfo = (ZhanShiDownloadInfo) parent
                            .getItemAtPosition(position);
                    // isSelected is checked before adding, which keeps each key in selectedKeys at
                    // most once; updateSelectionUi relies on that when it compares counts.
                    if (isSelected("zhanshivodnewclass" + videoInfo.getId())) {
                        selectedKeys
                                .remove("zhanshivodnewclass" + videoInfo.getId());
                        DownloadListAdapter.DownloadViewHolder holder = (DownloadListAdapter.DownloadViewHolder) view
                                .getTag();
                        holder.checkBox.setSelected(false);
                    } else {
                        selectedKeys.add("zhanshivodnewclass" + videoInfo.getId());
                        DownloadListAdapter.DownloadViewHolder holder = (DownloadListAdapter.DownloadViewHolder) view
                                .getTag();
                        holder.checkBox.setSelected(true);
                    }
                    updateSelectionUi();
                } else {
                    currentType = 1;
                    currentZhanShiInfo = (ZhanShiDownloadInfo) parent.getItemAtPosition(position);
                    // ZhanShi and Baijiayun infos hold their state as an int, so it is converted
                    // with DownloadState.fromValue before the switch.
                    DownloadState state = DownloadState.fromValue(currentZhanShiInfo.getState());
                    switch (state) {
                        case WAITING:
                        case STARTED:
                            // pauseDownload reads currentType 1 and currentZhanShiInfo, both set
                            // just above.
                            pauseDownload();
                            break;
                        case ERROR:
                        case STOPPED: {
                            resumeDownload();
                        }
                        break;
                        case FINISHED: {
                            Toast.makeText(x.app(), "已经下载完成", Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                }
            }
        });
        if (baijiayunInfos.size() > 0) {
            baijiayunAdapter = new DownloadingAdapter(this, context);
            baijiayunListView.setLayoutManager(new LinearLayoutManager(this));
            baijiayunListView.setNestedScrollingEnabled(false);
            baijiayunListView.setAdapter(baijiayunAdapter);
            baijiayunAdapter.setItemClickListener(new DownloadingAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position, BaijiayunDownloadInfo downloadInfo) {
                    if (editMode) {
                        currentType = 2;
                        if (isSelected("baijiayunnewclass" + downloadInfo.getId())) {
                            selectedKeys
                                    .remove("baijiayunnewclass" + downloadInfo.getId());
                            DownloadingAdapter.DownloadViewHolder holder = (DownloadingAdapter.DownloadViewHolder) view
                                    .getTag();
                            holder.checkBox.setSelected(false);
                        } else {
                            selectedKeys.add("baijiayunnewclass" + downloadInfo.getId());
                            DownloadingAdapter.DownloadViewHolder holder = (DownloadingAdapter.DownloadViewHolder) view
                                    .getTag();
                            holder.checkBox.setSelected(true);
                        }
                        updateSelectionUi();
                    } else {
                        // currentType and currentBaijiayunInfo must be set before pauseDownload or
                        // resumeDownload, because both methods read them.
                        currentType = 2;
                        currentBaijiayunInfo = downloadInfo;
                        DownloadState state = DownloadState.fromValue(currentBaijiayunInfo.getState());
                        switch (state) {
                            // In this list CANCEL, STOPPED and FINISHED all resume the download,
                            // while in the other three lists FINISHED only shows a toast.
                            case WAITING:
                            case STARTED:
                                pauseDownload();
                                break;
                            case ERROR:
                                Toast.makeText(x.app(), "已经下载完成", Toast.LENGTH_LONG).show();
                                break;
                            case CANCEL:
                            case STOPPED:
                            case FINISHED: {
                                resumeDownload();
                            }
                            break;
                        }
                    }
                }
            });
        }
        if (pdfInfos.size() > 0) {
            pdfAdapter = new DownloadingAdapter3(this, context);
            pdfListView.setAdapter(pdfAdapter);
        }
        pdfListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                if (editMode) {
                    currentType = 3;
                    DownloadPDFInfo pdfInfo = (DownloadPDFInfo) parent
                            .getItemAtPosition(position);
                    if (isSelected("pdfdownnewclass" + pdfInfo.getId())) {
                        selectedKeys
                                .remove("pdfdownnewclass" + pdfInfo.getId());
                        DownloadingAdapter3.DownloadViewHolder holder = (DownloadingAdapter3.DownloadViewHolder) view
                                .getTag();
                        holder.checkBox.setSelected(false);
                    } else {
                        selectedKeys.add("pdfdownnewclass" + pdfInfo.getId());
                        DownloadingAdapter3.DownloadViewHolder holder = (DownloadingAdapter3.DownloadViewHolder) view
                                .getTag();
                        holder.checkBox.setSelected(true);
                    }
                    updateSelectionUi();
                } else {
                    currentType = 3;
                    currentPdfInfo = (DownloadPDFInfo) parent
                            .getItemAtPosition(position);
                    // PDF pauses go straight to pdfManager, as video pauses do, so pauseDownload
                    // has no case for types 0 or 3.
                    DownloadState state = currentPdfInfo.getState();
                    switch (state) {
                        case WAITING:
                        case STARTED: {
                            pdfManager
                                    .pauseDownload(currentPdfInfo);
                        }
                        break;
                        case ERROR:
                        case STOPPED: {
                            resumeDownload();
                        }
                        break;
                        case FINISHED: {
                            Toast.makeText(x.app(), "已经下载完成",
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                }
            }

        });
        // When all four lists are empty the empty view is shown and the refresh loop never starts;
        // otherwise refreshRunnable first runs after 3000 ms.
        if ((videoInfos.size() + zhanShiInfos.size() + baijiayunInfos.size() + pdfInfos.size()) < 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listHandler.postDelayed(refreshRunnable, 3000);
        }
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * activity, which is the main thread; its messages and posted runnables run there.
     */
    private Handler listHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // Each PDF that is not STOPPED is restarted from its stored url, label, url
                    // id, save path, category and flags, with the row's holder found in pdfViews
                    // by url id; a DbException skips that item and the loop continues.
                    for (int i = 0; i < pdfInfos.size(); i++) {
                        try {
                            View view = pdfViews.get(pdfInfos.get(i)
                                    .getUrlid());
                            if (pdfInfos.get(i)
                                    .getState() != DownloadState.STOPPED) {
                                pdfManager.startDownload(pdfInfos.get(i)
                                                .getUrl(),
                                        pdfInfos.get(i)
                                                .getLabel(),
                                        pdfInfos.get(i)
                                                .getUrlid(),
                                        pdfInfos.get(i)
                                                .getFileSavePath(),
                                        pdfInfos.get(i)
                                                .getCategorylabel(),
                                        pdfInfos.get(i).isAutoResume(),
                                        pdfInfos.get(i).isAutoRename(),
                                        pdfInfos.get(i).getModelState(),
                                        (DownloadingAdapter3.DownloadViewHolder) view
                                                .getTag());
                            }
                        } catch (DbException e) {
                        }
                    }
                    break;
                // Every ZhanShi callback sends message 10, so the redraw of the ZhanShi list
                // happens on this handler.
                case 10:
                    if (zhanShiAdapter != null) {
                        zhanShiAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            // Returning false lets Handler also call its own handleMessage, which does nothing by
            // default.
            return false;
        }
    });


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With anything selected, the edit label clears the selection and stays in edit mode; with
        // nothing selected, it toggles edit mode.
        if (id == R.id.edit_tv) {
            if (selectedKeys.size() == 0) {
                toggleEditMode();
            } else {
                clearSelection();
            }
        } else if (id == R.id.all_selecte_tv) {
            // selectAllNext, kept current by updateSelectionUi, picks between select-all and
            // clear; exceptions from selectAll are only printed.
            if (selectAllNext) {
                try {
                    selectAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                clearSelection();
            }
        } else if (id == R.id.delete_ll) {
            // The confirm dialog opens only when something is selected; on confirm, clearSelection
            // runs after the catch, so the selection is cleared even when deleteSelected throws.
            if (selectedKeys.size() > 0) {
                showTwoButtonDialog(null, "确认删除所选内容么？", "确认", new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, View view) {
                        try {
                            deleteSelected();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        clearSelection();
                    }
                }, "取消", null);
            }
        } else if (id == R.id.gobcak_iv) {
            finish();
        }
    }

    /**
     * Entering edit mode needs at least one item across the four lists, while leaving it is always
     * allowed. For example, empty lists with editMode false return at once, but editMode true
     * still exits with zero items.
     */
    private void toggleEditMode() {
        int count = videoInfos.size() + zhanShiInfos.size()
                + baijiayunInfos.size() + pdfInfos.size();
        boolean result = count > 0;
        if (!editMode && !result) {
            return;
        }
        if (!editMode) {
            enterEditMode();
        } else {
            exitEditMode();
        }
    }

    /**
     * Hides roomLayout, shows editLayout, redraws all rows through refreshAdapters, and starts
     * with an empty selection.
     */
    public void enterEditMode() {
        editMode = true;
        editTv.setText("取消");
        roomLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        refreshAdapters();
        selectedKeys.clear();
    }

    /**
     * Reverses enterEditMode and drops any remaining keys, so no selection survives into normal
     * mode.
     */
    public void exitEditMode() {
        editMode = false;
        editTv.setText("编辑");
        roomLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
        refreshAdapters();
        selectedKeys.clear();
    }

    /**
     * Clears the list first so no key appears twice, then adds one key per loaded item. The key
     * count then equals the total item count, which makes updateSelectionUi switch to the
     * cancel-all label.
     */
    private void selectAll() {
        selectedKeys.clear();
        for (int i = 0; i < videoInfos.size(); i++) {
            DownloadVideoInfo downloadVideoInfo = videoInfos.get(i);
            selectedKeys.add("videodownloadnew" + downloadVideoInfo.getId());
        }
        for (int i = 0; i < zhanShiInfos.size(); i++) {
            ZhanShiDownloadInfo downloadInfo = zhanShiInfos.get(i);
            selectedKeys.add("zhanshivodnewclass" + downloadInfo.getId());
        }
        for (int i = 0; i < baijiayunInfos.size(); i++) {
            BaijiayunDownloadInfo baijiayunDownloadInfo = baijiayunInfos.get(i);
            selectedKeys.add("baijiayunnewclass" + baijiayunDownloadInfo.getId());
        }
        for (int i = 0; i < pdfInfos.size(); i++) {
            DownloadPDFInfo downloadInfo = pdfInfos.get(i);
            selectedKeys.add("pdfdownnewclass" + downloadInfo.getId());
        }
        refreshAdapters();
        updateSelectionUi();
    }

    private void clearSelection() {
        selectedKeys.clear();
        // clear ui
        refreshAdapters();
        updateSelectionUi();
    }

    /**
     * Returns true as soon as a stored key equals the given one, and false when the list is
     * empty.
     */
    public boolean isSelected(String key) {
        boolean found = false;
        for (int i = 0; i < selectedKeys.size(); i++) {
            found = selectedKeys.get(i).equals(key);
            if (found) {
                break;
            }
        }
        return found;
    }

    /**
     * All items count as selected when the key count is non-zero and equals the total item count.
     * For example, 2 videos and 1 PDF give a total of 3: 3 keys set the cancel-all label and
     * selectAllNext to false, while 2 keys keep select-all.
     */
    public void updateSelectionUi() {
        if (selectedKeys.size() > 0
                && (videoInfos.size() + zhanShiInfos.size()
                + baijiayunInfos.size() + pdfInfos.size()) == selectedKeys
                .size()) {
            selectAllTv.setText("取消全选");
            selectAllNext = false;
        } else {
            selectAllTv.setText("全选");
            selectAllNext = true;
        }
        // With a selection, the delete label takes color gFFAE00 and the count shows in full-width
        // parentheses, such as "（3）"; with none, it takes ga4abb3 and the count is blank.
        if (selectedKeys.size() > 0) {
            deleteTv.setTextColor(getResources().getColor(R.color.gFFAE00));
            selectedNumTv.setText("（" + selectedKeys.size() + "）");
        } else {
            deleteTv.setTextColor(getResources().getColor(R.color.ga4abb3));
            selectedNumTv.setText("");
        }
    }

    /**
     * Replaces all four list fields with the managers' current lists, shows the empty view when
     * they total zero, and notifies only the adapters that exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        videoInfos = videoDownloadManager.getDownloadingVideos();
        zhanShiInfos = zhanShiDownloader.getUnfinishedInfos();
        baijiayunInfos = baijiayunManager.getUnfinishedDownloads();
        pdfInfos = pdfManager.getDownloadingPdfs();
        if ((videoInfos.size() + zhanShiInfos.size()
                + baijiayunInfos.size() + pdfInfos.size()) < 1) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
        if (zhanShiAdapter != null) {
            zhanShiAdapter.notifyDataSetChanged();
        }
        if (baijiayunAdapter != null) {
            baijiayunAdapter.notifyDataSetChanged();
        }
        if (pdfAdapter != null) {
            pdfAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the first visit as done and removes every pending message and runnable, which also
     * ends the self-reposting refreshRunnable; it then unregisters the ZhanShi listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrefsHelper.PrefsEditor editor = prefs.edit();
        editor.putBoolean("isFristIn", false);
        editor.commit();
        if (listHandler != null) {
            listHandler.removeCallbacksAndMessages(null);
        }
        ZhanShiDownloadManager.getInstance().setDownloadListener(null);
    }

    /**
     * Only ZhanShi and Baijiayun pause here; taps on video and PDF rows call their managers
     * directly.
     */
    private void pauseDownload() {
        switch (currentType) {
            case 1:
                List<String> vodIds = new ArrayList<>();
                // The cached item's state is set to STOP before the manager call, so it reads as
                // stopped without waiting for onDLStop.
                currentZhanShiInfo.setState(VodDownLoadStatus.STOP.getStatus());
                vodIds.add(currentZhanShiInfo.getVodid());
                zhanShiDownloader.stopDownloads(vodIds);
                break;
            case 2:
                baijiayunManager.pauseDownload(currentBaijiayunInfo);
                break;
        }
    }

    /**
     * Collects matching items first and deletes afterwards, so no list changes while it is being
     * scanned. Each key is compared against every item of all four lists, and the prefix decides
     * which list can match it.
     */
    public void deleteSelected() {
        ArrayList<DownloadVideoInfo> videos = new ArrayList<>();
        ArrayList<ZhanShiDownloadInfo> zhanshi = new ArrayList<>();
        ArrayList<BaijiayunDownloadInfo> baijiayun = new ArrayList<>();
        ArrayList<DownloadPDFInfo> pdfs = new ArrayList<>();
        for (int i = 0; i < selectedKeys.size(); i++) {
            String key = selectedKeys.get(i);
            for (int j = 0; j < videoInfos.size(); j++) {
                DownloadVideoInfo videoInfo = videoInfos.get(j);
                if (TextUtils.equals(key, "videodownloadnew" + videoInfo.getId())) {
                    videos.add(videoInfo);
                }
            }
            for (int j = 0; j < zhanShiInfos.size(); j++) {
                ZhanShiDownloadInfo videoInfo = zhanShiInfos.get(j);
                if (TextUtils.equals(key, "zhanshivodnewclass" + videoInfo.getId())) {
                    zhanshi.add(videoInfo);
                }
            }
            for (int j = 0; j < baijiayunInfos.size(); j++) {
                BaijiayunDownloadInfo videoInfo = baijiayunInfos.get(j);
                if (TextUtils.equals(key, "baijiayunnewclass" + videoInfo.getId())) {
                    baijiayun.add(videoInfo);
                }
            }
            for (int j = 0; j < pdfInfos.size(); j++) {
                DownloadPDFInfo pdfInfo = pdfInfos.get(j);
                if (TextUtils.equals(key, "pdfdownnewclass" + pdfInfo.getId())) {
                    pdfs.add(pdfInfo);
                }
            }
        }
        // A video stays in its list when its manager throws DbException; the same holds for PDFs
        // below.
        for (DownloadVideoInfo info : videos) {
            try {
                videoDownloadManager.deleteDownload(info);
                videoInfos.remove(info);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        for (ZhanShiDownloadInfo info : zhanshi) {
            // ZhanShi items are deleted by vod id rather than by the info object.
            zhanShiDownloader.deleteDownload(info.getVodid());
            zhanShiInfos.remove(info);
        }
        for (BaijiayunDownloadInfo info : baijiayun) {
            try {
                baijiayunManager.deleteDownload(info);
            } catch (DbException e) {
                e.printStackTrace();
            }
            // This removal sits outside the try, so a Baijiayun item leaves the list whether or
            // not its delete threw.
            baijiayunInfos.remove(info);
        }
        for (DownloadPDFInfo info : pdfs) {
            try {
                pdfManager.deleteDownload(info);
                pdfInfos.remove(info);
                // Also deletes a companion file named after the save path with ".gif" appended.
                FileUtils.deleteFile(info.getFileSavePath() + ".gif");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        exitEditModeIfEmpty();
    }

    /**
     * Leaves edit mode once all four lists are empty, such as after deleting the last item or when
     * a finished ZhanShi download empties its list.
     */
    public void exitEditModeIfEmpty() {
        if ((videoInfos.size() + zhanShiInfos.size()
                + baijiayunInfos.size() + pdfInfos.size()) == 0) {
            if (editMode) {
                exitEditMode();
            }
        }
    }

    public void refreshAdapters() {
        if (videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
        if (zhanShiAdapter != null) {
            zhanShiAdapter.notifyDataSetChanged();
        }
        if (baijiayunAdapter != null) {
            baijiayunAdapter.notifyDataSetChanged();
        }
        if (pdfAdapter != null) {
            pdfAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Two separate checks run in order: checkNetworkOrAlert offers a settings dialog when no
     * network is available, then a null active network info shows an error dialog.
     * startDownloadTask runs only when both pass.
     */
    private void resumeDownload() {
        if (!checkNetworkOrAlert()) {
            return;
        }

        // 检查网络是否断开
        if (NetworkUtils.getActiveNetworkInfo(context) == null) {
            showErrorDialog("网络连接异常，请检查网络设置！");
            return;
        }

        startDownloadTask();
    }

    /**
     * Restarts the tapped item from the current-item field that matches currentType.
     */
    private void startDownloadTask() {
        switch (currentType) {
            case 0:
                try {
                    // The row's holder is fetched from videoViews by url id and passed to the
                    // manager with the stored url, label, path, category and flags; a DbException
                    // shows a failure toast.
                    View view = videoViews.get(currentVideoInfo.getUrlid());
                    videoDownloadManager.startDownload(currentVideoInfo.getUrl(), currentVideoInfo.getLabel(),
                            currentVideoInfo.getUrlid(), currentVideoInfo.getFileSavePath(), currentVideoInfo.getCategorylabel(),
                            currentVideoInfo.isAutoResume(), currentVideoInfo.isAutoRename(), currentVideoInfo.getModelState(),
                            (DownloadItemHolder) view.getTag());
                } catch (DbException e1) {
                    Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                zhanShiDownloader.setAutoDownloadNext(true);
                try {
                    // Re-adds the item by vod id with its label, category label and model state; a
                    // DbException shows a failure toast.
                    zhanShiDownloader.addDownload(currentZhanShiInfo.getVodid(), currentZhanShiInfo.getLabel(),
                            currentZhanShiInfo.getCategorylabel(), true, 0L, currentZhanShiInfo.getModelState());
                } catch (DbException e) {
                    Toast.makeText(x.app(), "开始下载失败", Toast.LENGTH_LONG).show();
                }
                break;
            case 2: {
                baijiayunManager.resumeDownload(currentBaijiayunInfo);
            }
            break;
            case 3:
                try {
                    View view = pdfViews.get(currentPdfInfo.getUrlid());
                    pdfManager.startDownload(currentPdfInfo.getUrl(), currentPdfInfo.getLabel(),
                            currentPdfInfo.getUrlid(), currentPdfInfo.getFileSavePath(), currentPdfInfo.getCategorylabel(),
                            currentPdfInfo.isAutoResume(), currentPdfInfo.isAutoRename(), currentPdfInfo.getModelState(),
                            (DownloadingAdapter3.DownloadViewHolder) view.getTag());
                } catch (DbException e1) {
                    Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Returns whether a network is available. When none is, it also shows a dialog whose confirm
     * button opens the system settings screen and whose cancel button does nothing.
     */
    private boolean checkNetworkOrAlert() {
        // 检查网络连接
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
        if (!networkAvailable) {
            showTwoButtonDialog(getString(R.string.app_alert),
                    getString(R.string.app_no_network),
                    getString(R.string.app_confirm),
                    new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(int which, View view) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    },
                    getString(R.string.app_cancel),
                    new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(int which, View view) {
                        }
                    });
        }
        return networkAvailable;
    }

    /**
     * Every 2000 ms it replaces the four list fields with fresh lists from the managers and shows
     * the empty view when all are empty. It does not notify adapters itself, and it runs until
     * onDestroy removes it.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            videoInfos = videoDownloadManager.getDownloadingVideos();
            zhanShiInfos = zhanShiDownloader.getUnfinishedInfos();
            baijiayunInfos = baijiayunManager.getUnfinishedDownloads();
            pdfInfos = pdfManager.getDownloadingPdfs();
            if ((videoInfos.size() + zhanShiInfos.size()
                    + baijiayunInfos.size() + pdfInfos.size()) < 1) {
                emptyView.setVisibility(View.VISIBLE);
            }
            listHandler.postDelayed(this,2000);
        }
    };

    @Override
    public void onDLFinish(final String s, final String savePath) {
        // Every ZhanShi callback follows the same pattern. It updates the matching cached item,
        // replaces the list with a fresh one from the manager, and then sends message 10 so the
        // adapter refresh runs through listHandler.
        for (int i = 0; i < zhanShiInfos.size(); i++) {
            // Finds the cached item by vod id, records the manager's current status and the save
            // path from the callback, and stops at the first match.
            String zhanShiVodId = zhanShiInfos.get(i).getVodid();
            if (TextUtils.equals(s, zhanShiVodId)) {
                ZhanShiDownloadInfo downloadInfo = zhanShiInfos.get(i);
                downloadInfo.setState(zhanShiDownloader.getDownloadStatus(s));
                downloadInfo.setFileSavePath(savePath);
                break;
            }
        }
        zhanShiInfos = zhanShiDownloader.getUnfinishedInfos();
        // exitEditModeIfEmpty may call exitEditMode, which changes views, so it is posted to listHandler
        // rather than called directly from the callback.
        listHandler.post(new Runnable() {
            @Override
            public void run() {
                exitEditModeIfEmpty();
            }
        });
        listHandler.sendEmptyMessage(10);
    }

    @Override
    public void onDLPrepare(String s) {
        // Records only the manager's current status on the matching item before reloading the
        // list.
        for (int i = 0; i < zhanShiInfos.size(); i++) {
            String zhanShiVodId = zhanShiInfos.get(i).getVodid();
            if (TextUtils.equals(s, zhanShiVodId)) {
                zhanShiInfos.get(i).setState(zhanShiDownloader.getDownloadStatus(s));
                break;
            }
        }
        zhanShiInfos = zhanShiDownloader.getUnfinishedInfos();
        listHandler.sendEmptyMessage(10);
    }

    @Override
    public void onDLPosition(String s, int i) {
        for (int j = 0; j < zhanShiInfos.size(); j++) {
            String zhanShiVodId = zhanShiInfos.get(j).getVodid();
            if (TextUtils.equals(s, zhanShiVodId)) {
                ZhanShiDownloadInfo downloadInfo = zhanShiInfos.get(j);
                downloadInfo.setState(zhanShiDownloader.getDownloadStatus(s));
                // The second callback argument is stored as the item's progress, together with the
                // manager's current status.
                downloadInfo.setProgress(i);
                break;
            }
        }
        zhanShiInfos = zhanShiDownloader.getUnfinishedInfos();
        listHandler.sendEmptyMessage(10);
    }

    /**
     * Recording info is ignored, so this callback changes no list state and sends no refresh.
     */
    @Override
    public void onRecordInfo(String s, long l, long l1, long l2) {
    }

    @Override
    public void onDLStart(String s) {
        for (int i = 0; i < zhanShiInfos.size(); i++) {
            String zhanShiVodId = zhanShiInfos.get(i).getVodid();
            if (TextUtils.equals(s, zhanShiVodId)) {
                zhanShiInfos.get(i).setState(zhanShiDownloader.getDownloadStatus(s));
                break;
            }
        }
        zhanShiInfos = zhanShiDownloader.getUnfinishedInfos();
        listHandler.sendEmptyMessage(10);
    }

    @Override
    public void onDLStop(String s) {
        for (int i = 0; i < zhanShiInfos.size(); i++) {
            String zhanShiVodId = zhanShiInfos.get(i).getVodid();
            if (TextUtils.equals(s, zhanShiVodId)) {
                zhanShiInfos.get(i).setState(zhanShiDownloader.getDownloadStatus(s));
                break;
            }
        }
        zhanShiInfos = zhanShiDownloader.getUnfinishedInfos();
        listHandler.sendEmptyMessage(10);
    }

    @Override
    public void onDLError(String s, int i) {
        // The callback's int argument is not used; the state comes from the manager's status for
        // the vod id instead.
        for (int j = 0; j < zhanShiInfos.size(); j++) {
            String zhanShiVodId = zhanShiInfos.get(j).getVodid();
            if (TextUtils.equals(s, zhanShiVodId)) {
                zhanShiInfos.get(j).setState(zhanShiDownloader.getDownloadStatus(s));
                break;
            }
        }
        zhanShiInfos = zhanShiDownloader.getUnfinishedInfos();
        listHandler.sendEmptyMessage(10);
    }

    /**
     * A popup with a single text view saying that tapping there pauses. It is focusable and, with
     * its background drawable set, dismissed by touches outside it.
     */
    public static class DownloadPausePopup extends PopupWindow {
        public DownloadPausePopup(Context context) {
            super(context);
            View view = LayoutInflater.from(context).inflate(R.layout.zhangjieke_pop_layout, null);
            TextView textView = (TextView) view.findViewById(R.id.download_pop);
            textView.setText("点击这里可以暂停哦~");
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
        }
    }

    /**
     * Built in initManagers from the activity's context.
     */
    public DownloadingActivityNew.DownloadPausePopup pausePopup;

    /**
     * The previous sample of received kilobytes and its time in milliseconds; each getNetworkSpeed
     * call replaces both.
     */
    private long lastRxBytes = 0;
    private long lastRxTime = 0;

    /**
     * Speed is the kilobytes received since the previous call, times 1000, divided by the elapsed
     * milliseconds. For example, 512 KB more than last time over 2000 ms gives 512 * 1000 / 2000 =
     * 256, returned as "256 kb/s".
     */
    public String getNetworkSpeed(Context context) {
        // When per-uid counting reports UNSUPPORTED, the sample is 0; otherwise the device-wide
        // received total is divided by 1024 to get kilobytes.
        long rxBytes = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB
        long nowTime = System.currentTimeMillis();
        //毫秒转换
        long speed = nowTime - lastRxTime != 0 ? ((rxBytes - lastRxBytes) * 1000 / (nowTime - lastRxTime)) : 0;
        lastRxBytes = rxBytes;
        lastRxTime = nowTime;
        return String.valueOf(speed) + " kb/s";
    }
}
