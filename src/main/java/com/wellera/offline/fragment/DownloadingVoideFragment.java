/*
 * Shows the unfinished downloads of four separate download managers (video, ZhanShi, Baijiayun and
 * PDF) in one ListView, and lets the user pause, resume or delete them. A row position runs
 * through videoList, then zhanShiList, then baijiayunList, then pdfList, so every handler turns a
 * position into a list and an offset by subtracting the sizes of the lists before it. A normal
 * click records the category in type and the chosen item in a field; startDownload and
 * stopCurrentDownload later act on that pair. Video and PDF progress arrives through holders
 * handed to their managers. Baijiayun progress arrives through task listeners set in getView.
 * ZhanShi progress arrives through the VodDownLoader callbacks, which send message 10 to the
 * handler to redraw.
 */
package com.wellera.offline.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import baijiayun.BaijiayunDownloadManager;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.download.DownloadListener;
import com.baijiayun.download.DownloadTask;
import com.wellera.R;
import com.wellera.baijiayun.BaijiayunDownloadInfo;
import com.wellera.fragments.BaseFragmentNew;
import com.wellera.offline.BaseDownloadHolder;
import com.wellera.offline.BaseVideoHolder;
import com.wellera.offline.DownloadPDFInfo;
import com.wellera.offline.DownloadPdfManager;
import com.wellera.offline.DownloadState;
import com.wellera.offline.DownloadManager;
import com.wellera.offline.DownloadVideoInfo;
import com.wellera.offline.activity.DownloadingActivity;
import com.wellera.offline.util.DownloadUtils;
import com.wellera.utils.NetworkUtils;
import com.wellera.view.CircularProgressView;
import com.wellera.view.ConfirmDialog;
import com.wellera.zhanshi.ZhanShiDownloadInfo;
import com.gensee.download.VodDownLoadStatus;
import com.gensee.download.VodDownLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import zhanshi.ZhanShiDownloadManager;

/**
 * 下载中
 */
@SuppressLint("ValidFragment")
public class DownloadingVoideFragment extends BaseFragmentNew implements VodDownLoader.OnDownloadListener {
    /**
     * One adapter over all four lists in their fixed order. Every change to a list is made visible
     * through notifyDataSetChanged on it.
     */
    private DownloadAdapter adapter;
    public DownloadManager downloadManager;
    public ZhanShiDownloadManager zhanShiManager;
    /**
     * Snapshots taken from each manager in onCreateView. zhanShiList is reassigned by every
     * VodDownLoader callback, and baijiayunList is reassigned when a Baijiayun task finishes.
     * videoList and pdfList shrink in place when a holder reports success or deleteSelected
     * removes items.
     */
    public List<DownloadVideoInfo> videoList;
    public List<ZhanShiDownloadInfo> zhanShiList;
    private ListView listView;
    /**
     * Video rows keyed by urlid. getView inflates each video row once and returns the same view on
     * every later bind, whatever convertView is passed. This keeps the holder given to
     * downloadManager as its callback drawing on the row the list shows.
     */
    private HashMap<String, View> viewMap = new HashMap<String, View>();
    /**
     * The same cache for PDF rows, keyed by urlid. Nothing in this class removes entries, so the
     * view of a finished or deleted PDF stays here.
     */
    private HashMap<String, View> pdfViewMap = new HashMap<String, View>();
    /**
     * Host activity, cast in onCreate. It supplies editMode, selectedItems, the selection helpers
     * and the confirm dialog used by checkNetwork.
     */
    private DownloadingActivity activity;
    /**
     * Together with downloadVodInfo, baijiayunInfo and downloadPDFInfo, this holds the item picked
     * by the last normal click, one field per category. startDownload and stopCurrentDownload read
     * the one matching type, so the click must set both before either runs.
     */
    private DownloadVideoInfo downloadVideoInfo;
    private ZhanShiDownloadInfo downloadVodInfo;
    /**
     * Hint popup shown once, next to the first video row, while DownloadingActivity.firstIn is
     * true.
     */
    private PauseTipPopup pauseTip;
    private boolean needStartChecked = false;
    public List<BaijiayunDownloadInfo> baijiayunList;
    private BaijiayunDownloadInfo baijiayunInfo;
    private BaijiayunDownloadManager baijiayunManager;
    private boolean baijiayun = false;
    /**
     * Category of the most recently clicked row: 0 video, 1 ZhanShi, 2 Baijiayun, 3 PDF. Only the
     * click handler sets it, and it keeps its value between clicks. startDownload and
     * stopCurrentDownload rely on it to choose the manager and the remembered item.
     */
    private int type = 0;
    private DownloadPdfManager pdfManager;
    public List<DownloadPDFInfo> pdfList;
    private DownloadPDFInfo downloadPDFInfo;

    /**
     * Popup with a fixed hint text, wrapped size and a transparent background. Giving it a
     * background and making it outside-touchable lets a touch outside the popup dismiss it. Making
     * it focusable lets it receive key events such as back.
     */
    public static class PauseTipPopup extends PopupWindow {
        public PauseTipPopup(Context context) {
            super(context);
            View contentView = LayoutInflater.from(context).inflate(R.layout.zhangjieke_pop_layout, null);
            TextView textView = (TextView) contentView.findViewById(R.id.download_pop);
            textView.setText("点击这里可以暂停哦~");
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(contentView);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (DownloadingActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root parameters are not applied until the
        // fragment container adds the view.
        View view = inflater.inflate(R.layout.com_downloading_voide_fragement_layout, null, false);
        downloadManager = DownloadManager.getInstance();
        zhanShiManager = ZhanShiDownloadManager.getInstance();
        baijiayunManager = BaijiayunDownloadManager.getInstance(activity);
        videoList = downloadManager.getDownloadingList();
        zhanShiList = zhanShiManager.getDownloadingList();
        baijiayunList = baijiayunManager.getDownloadingList();
        pauseTip = new PauseTipPopup(context);
        pdfManager = DownloadPdfManager.getInstance();
        pdfList = pdfManager.getDownloadingList();

        initViews(view);
        ZhanShiDownloadManager.getInstance().setListener(this);
        return view;
    }

    /**
     * Wires up the ListView. The empty view appears when getCount is 0. The click listener either
     * toggles selection or pauses and resumes a download. Message 1001 is queued so that
     * non-stopped PDF downloads resume shortly after the list appears.
     */
    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.downloading_voide_lv);
        listView.setEmptyView(view.findViewById(R.id.noloading));
        adapter = new DownloadAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a click only toggles selection. The category comes from cumulative
                // sizes: with 2 videos, 3 ZhanShi items, 1 Baijiayun item and 2 PDFs, position 1
                // gives type 0, position 4 gives 1, position 5 gives 2 and position 6 gives 3.
                if (activity.editMode) {
                    if (videoList != null && videoList.size() > position) {
                        type = 0;
                    } else if ((videoList == null ? 0 : videoList.size()) + (zhanShiList == null ? 0 : zhanShiList.size()) > position) {
                        type = 1;
                    } else if ((videoList == null ? 0 : videoList.size()) + (zhanShiList == null ? 0 : zhanShiList.size()) + (baijiayunList == null ? 0 : baijiayunList.size()) > position) {
                        type = 2;
                    } else if ((videoList == null ? 0 : videoList.size()) + (zhanShiList == null ? 0 : zhanShiList.size()) + (baijiayunList == null ? 0 : baijiayunList.size()) + (pdfList == null ? 0 : pdfList.size()) > position) {
                        type = 3;
                    }
                    //已经被选中
                    if (activity.isItemSelected(position)) {
                        // Passing a boxed Integer makes remove drop the element equal to the
                        // position; if selectedItems is a list, an int argument would instead
                        // remove by index. The row's tag is then cast to the holder class that
                        // getView attaches to rows of that category.
                        activity.selectedItems.remove(new Integer(position));
                        switch (type) {
                            case 0:
                                DownloadAdapter.VideoItemHolder holder = (DownloadAdapter.VideoItemHolder) view.getTag();
                                holder.checkBox.setSelected(false);
                                break;
                            case 1:
                                DownloadAdapter.PlainItemHolder plainItemHolder = (DownloadAdapter.PlainItemHolder) view.getTag();
                                plainItemHolder.checkBox.setSelected(false);
                                break;
                            case 2:
                                plainItemHolder = (DownloadAdapter.PlainItemHolder) view.getTag();
                                plainItemHolder.checkBox.setSelected(false);
                                break;
                            case 3:
                                DownloadAdapter.PdfItemHolder pdfItemHolder = (DownloadAdapter.PdfItemHolder) view.getTag();
                                pdfItemHolder.checkBox.setSelected(false);
                                break;
                        }
                    } else {
                        activity.selectedItems.add(new Integer(position));
                        switch (type) {
                            case 0:
                                DownloadAdapter.VideoItemHolder holder = (DownloadAdapter.VideoItemHolder) view.getTag();
                                holder.checkBox.setSelected(true);
                                break;
                            case 1:
                                DownloadAdapter.PlainItemHolder plainItemHolder = (DownloadAdapter.PlainItemHolder) view.getTag();
                                plainItemHolder.checkBox.setSelected(true);
                                break;
                            case 2:
                                plainItemHolder = (DownloadAdapter.PlainItemHolder) view.getTag();
                                plainItemHolder.checkBox.setSelected(true);
                                break;
                            case 3:
                                DownloadAdapter.PdfItemHolder pdfItemHolder = (DownloadAdapter.PdfItemHolder) view.getTag();
                                pdfItemHolder.checkBox.setSelected(true);
                                break;
                        }
                    }
                    activity.updateSelectionUi();
                } else {
                    // Outside edit mode a click pauses or resumes. state starts as WAITING. For
                    // example, with 2 videos and 3 ZhanShi items, position 5 becomes baijiayunList
                    // index 0. ZhanShi and Baijiayun items store an int state, which
                    // DownloadState.valueOf converts so a single switch can decide the action.
                    DownloadState state = DownloadState.WAITING;
                    if (videoList != null && videoList.size() > position) {
                        type = 0;
                        // getItemAtPosition goes through the adapter's getItem, which returns
                        // video entries and is only used here for positions inside videoList.
                        downloadVideoInfo = (DownloadVideoInfo) parent.getItemAtPosition(position);
                        state = downloadVideoInfo.getState();
                    } else if ((videoList == null ? 0 : videoList.size()) + (zhanShiList == null ? 0 : zhanShiList.size()) > position) {
                        type = 1;
                        // The ZhanShi offset subtracts only the video count; for example, position
                        // 3 with 2 videos is zhanShiList index 1.
                        downloadVodInfo = zhanShiList.get(position - (videoList == null ? 0 : videoList.size()));
                        state = DownloadState.valueOf(downloadVodInfo.getState());
                    } else if ((videoList == null ? 0 : videoList.size()) + (zhanShiList == null ? 0 : zhanShiList.size()) + (baijiayunList == null ? 0 : baijiayunList.size()) > position) {
                        type = 2;
                        baijiayunInfo = baijiayunList.get(position - (zhanShiList == null ? 0 : zhanShiList.size()) - (videoList == null ? 0 : videoList.size()));
                        state = DownloadState.valueOf(baijiayunInfo.getState());
                    } else if ((videoList == null ? 0 : videoList.size()) + (zhanShiList == null ? 0 : zhanShiList.size()) + (baijiayunList == null ? 0 : baijiayunList.size()) + (pdfList == null ? 0 : pdfList.size()) > position) {
                        type = 3;
                        downloadPDFInfo = pdfList.get(position - (baijiayunList == null ? 0 : baijiayunList.size()) - (zhanShiList == null ? 0 : zhanShiList.size()) - (videoList == null ? 0 : videoList.size()));
                        state = downloadPDFInfo.getState();
                    }
                    // Each category maps states to actions. Running or queued items are stopped.
                    // Stopped or failed items restart through startDownloadChecked, which checks
                    // the network first. Finished items only show a toast. For Baijiayun, the
                    // restart set is STOPPED, FINISHED and CANCEL, and ERROR only shows the toast.
                    switch (type) {
                        case 0:
                            switch (state) {
                                case STARTED:
                                case WAITING:
                                    // Video downloads stop directly through their manager; the
                                    // holder then receives onCancelled and marks the row STOPPED.
                                    downloadManager.stopDownload(downloadVideoInfo);
                                    break;
                                case ERROR:
                                case STOPPED:
                                    startDownloadChecked();
                                    break;
                                case FINISHED:
                                    Toast.makeText(x.app(), "已经下载完成", Toast.LENGTH_LONG).show();
                                    break;
                            }
                            break;
                        case 1:
                            switch (state) {
                                case STARTED:
                                case WAITING:
                                    stopCurrentDownload();
                                    break;
                                case ERROR:
                                case STOPPED:
                                    startDownloadChecked();
                                    break;
                                case FINISHED:
                                    Toast.makeText(x.app(), "已经下载完成", Toast.LENGTH_LONG).show();
                                    break;
                            }
                            break;
                        case 2:
                            switch (state) {
                                case STARTED:
                                case WAITING:
                                    stopCurrentDownload();
                                    break;
                                case STOPPED:
                                case FINISHED:
                                case CANCEL:
                                    startDownloadChecked();
                                    break;
                                case ERROR:
                                    Toast.makeText(x.app(), "已经下载完成", Toast.LENGTH_LONG).show();
                                    break;
                            }
                            break;
                        case 3:
                            switch (state) {
                                case STARTED:
                                case WAITING:
                                    // PDF downloads stop the same way as videos;
                                    // PdfItemHolder.onCancelled then stores STOPPED, which message
                                    // 1001 will not resume.
                                    pdfManager.stopDownload(downloadPDFInfo);
                                    break;
                                case ERROR:
                                case STOPPED:
                                    startDownloadChecked();
                                    break;
                                case FINISHED:
                                    Toast.makeText(x.app(), "已经下载完成", Toast.LENGTH_LONG).show();
                                    break;
                            }
                            break;
                    }
                }
            }
        });
        // Redraws once the click listener is attached, so rows reflect the current edit mode.
        adapter.notifyDataSetChanged();
        // Message 1001 needs the PDF holders in pdfViewMap, and only getView fills that map. The
        // message is queued 1200 ms after the adapter is set.
        handler.sendEmptyMessageDelayed(1001, 1200);
    }

    /**
     * Pauses the item remembered by the last click. Any type other than 2 is treated as ZhanShi,
     * so callers use it only for types 1 and 2, as the click handler does. For ZhanShi, the item's
     * own state is written first, then the manager is asked to stop a list of vod ids holding just
     * this one.
     */
    private void stopCurrentDownload() {
        if (type == 2) {
            baijiayunManager.pauseDownload(baijiayunInfo);
        } else {
            List<String> list = new ArrayList<String>();
            downloadVodInfo.setState(VodDownLoadStatus.STOP.getStatus());
            list.add(downloadVodInfo.getVodid());
            zhanShiManager.stopDownloads(list);
        }
    }

    /**
     * Removes every position in activity.selectedItems. All positions are first resolved into four
     * item lists, and only then is anything removed, because removing during resolution would
     * shift the offsets of later positions. Each item goes through its manager and then leaves the
     * fragment's list. For videos and PDFs, a DbException keeps the item in the list; a Baijiayun
     * item leaves the list even if its manager call throws.
     */
    public void deleteSelected() {
        ArrayList<DownloadVideoInfo> videos = new ArrayList<DownloadVideoInfo>();
        ArrayList<ZhanShiDownloadInfo> zhanShi = new ArrayList<ZhanShiDownloadInfo>();
        ArrayList<BaijiayunDownloadInfo> baijiayun = new ArrayList<BaijiayunDownloadInfo>();
        ArrayList<DownloadPDFInfo> pdfs = new ArrayList<DownloadPDFInfo>();
        for (Integer i : activity.selectedItems) {
            // Positions map by range. With 2 videos, 3 ZhanShi items and 1 Baijiayun item,
            // position 4 resolves to zhanShiList index 2. Position 6 falls into the final branch
            // as pdfList index 0, and every position past the first three ranges is treated as a
            // PDF.
            if (videoList != null && videoList.size() > new Integer(i)) {
                videos.add(videoList.get(new Integer(i)));
            } else if (zhanShiList != null && zhanShiList.size() + (videoList == null ? 0 : videoList.size()) > new Integer(i)) {
                zhanShi.add(zhanShiList.get(new Integer(i) - (videoList == null ? 0 : videoList.size())));
            } else if (baijiayunList != null && baijiayunList.size() + (zhanShiList == null ? 0 : zhanShiList.size()) + (videoList == null ? 0 : videoList.size()) > new Integer(i)) {
                baijiayun.add(baijiayunList.get(new Integer(i) - (videoList == null ? 0 : videoList.size()) - (zhanShiList == null ? 0 : zhanShiList.size())));
            } else {
                pdfs.add(pdfList.get(new Integer(i) - (videoList == null ? 0 : videoList.size()) - (zhanShiList == null ? 0 : zhanShiList.size()) - (baijiayunList == null ? 0 : baijiayunList.size())));
            }

        }

        for (DownloadVideoInfo item : videos) {
            try {
                downloadManager.removeDownload(item);
                // List removal sits inside the try, so it happens only after the manager call
                // succeeded.
                videoList.remove(item);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        for (ZhanShiDownloadInfo item : zhanShi) {
            zhanShiManager.removeDownload(item.getVodid());
            zhanShiList.remove(item);
        }
        for (BaijiayunDownloadInfo item : baijiayun) {
            try {
                baijiayunManager.removeDownload(item);
            } catch (DbException e) {
                e.printStackTrace();
            }
            baijiayunList.remove(item);
        }
        for (DownloadPDFInfo item : pdfs) {
            try {
                pdfManager.removeDownload(item);
                pdfList.remove(item);
                // Deletes a companion file named as the save path plus ".gif", only after the
                // record removal succeeded.
                DownloadUtils.deleteFile(item.getFileSavePath() + ".gif");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // Ends edit mode if no videos remain. The adapter is not refreshed here, so the caller
        // redraws.
        finishIfEmpty();
    }

    /**
     * Leaves edit mode when videoList is empty and edit mode is active. It runs after deletion,
     * after a Baijiayun task finishes and after a ZhanShi download finishes. videoList must be
     * non-null.
     */
    public void finishIfEmpty() {
        if (videoList.size() == 0 && activity.editMode) {
            activity.exitEditMode();
        }
    }

    /**
     * Video and PDF rows come from the per-urlid caches regardless of convertView. ZhanShi and
     * Baijiayun rows use normal convertView recycling with a PlainItemHolder.
     */
    public class DownloadAdapter extends BaseAdapter {

        /**
         * Stays true until the last video position has been bound once. While it is true, binding
         * a video row also restarts downloads left STARTED and collects those left WAITING.
         */
        private boolean firstFlag = true;
        /**
         * Positions of WAITING video rows seen during the first pass. They are started in
         * ascending order once the last video row is bound.
         */
        private List<Integer> list = new ArrayList<Integer>();
        /**
         * Previous traffic sample for formatSpeed, shared by all rows. Each call therefore
         * measures from the preceding call made for any row.
         */
        private long lastTotalRxBytes = 0;
        private long lastTimeStamp = 0;
        private final LayoutInflater inflater;
        /**
         * Holder last bound at each Baijiayun position, created on first use. updateBaijiayunItem
         * reads it by position, so a task's callbacks draw on whatever holder was most recently
         * stored for that position.
         */
        private Map<Integer, PlainItemHolder> holderMap;

        public DownloadAdapter() {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return videoList.size() + zhanShiList.size() + baijiayunList.size() + pdfList.size();
        }

        @Override
        public Object getItem(int i) {
            return videoList.size() == 0 ? null : videoList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, final ViewGroup viewGroup) {
            View convertView = view;
            if ((videoList == null ? 0 : videoList.size()) > i) {
                DownloadVideoInfo item = (DownloadVideoInfo) getItem(i);
                // The cached row is reused by urlid, so the VideoItemHolder that downloadManager
                // already calls back stays attached to the row on screen.
                View videoRowView = viewMap.get(item.getUrlid());
                VideoItemHolder tempVideoHolder;
                if (videoRowView == null) {
                    videoRowView = inflater.inflate(R.layout.downloading_video_item, null);
                    tempVideoHolder = new VideoItemHolder(videoRowView, item);
                    videoRowView.setTag(tempVideoHolder);
                    viewMap.put(item.getUrlid(), videoRowView);
                } else {
                    tempVideoHolder = (VideoItemHolder) videoRowView.getTag();
                }
                // The checkbox is shown only in edit mode. Its selected state, which drives the
                // drawable rather than the checked flag, mirrors activity.isItemSelected for this
                // position.
                if (activity.editMode) {
                    tempVideoHolder.checkBox.setVisibility(View.VISIBLE);
                    if (activity.isItemSelected(i)) {
                        tempVideoHolder.checkBox.setSelected(true);
                    } else {
                        tempVideoHolder.checkBox.setSelected(false);
                    }
                } else {
                    tempVideoHolder.checkBox.setVisibility(View.GONE);
                }
                // Unless modelState equals the literal "modelStateValue", it is split on
                // semicolons. With at least four fields, the third field picks the video-course,
                // live-replay or courseware icon. Other values leave the icon that the row already
                // shows.
                if (item.getModelState() != null && !item.getModelState().equals("modelStateValue")) {
                    String[] modelstateArr = item.getModelState().split(";");
                    if (modelstateArr.length >= 4) {
                        if (modelstateArr[2].equals("视频课程")) {
                            tempVideoHolder.fileIcon.setImageResource(R.mipmap.down_video_class);
                        } else if (modelstateArr[2].equals("直播回放")) {
                            tempVideoHolder.fileIcon.setImageResource(R.mipmap.down_live_replay);
                        } else if (modelstateArr[2].equals("课件资料")) {
                            tempVideoHolder.fileIcon.setImageResource(R.mipmap.down_pdf);
                        }
                    }
                }

                // The hint pops up beside the first video row. Clearing the static flag stops
                // later binds and later fragments from showing it again.
                if (i == 0 && DownloadingActivity.firstIn) {
                    pauseTip.showAsDropDown(tempVideoHolder.itemLayout, 0, 0, Gravity.RIGHT);
                    DownloadingActivity.firstIn = false;
                }
                if (firstFlag) {
                    // During the first pass, a STARTED item is restarted at once with this row's
                    // holder as its callback, and WAITING positions are only collected.
                    if (item.getState() == DownloadState.STARTED) {
                        try {
                            downloadManager.startDownload(item.getUrl(), item.getLabel(),
                                    item.getUrlid(), item.getFileSavePath(), item.getCategorylabel(),
                                    item.isAutoResume(), item.isAutoRename(), item.getModelState(), tempVideoHolder);
                        } catch (DbException ex) {
                            Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                        }
                    } else if (item.getState() == DownloadState.WAITING) {
                        list.add(i);
                    }
                    // Binding the last video position ends the pass and starts the queued items in
                    // list order; for example, WAITING items at positions 1 and 3 start as 1 then
                    // 3. Each holder comes from viewMap, so every earlier video row must already
                    // have been bound.
                    if (i == (videoList == null ? 0 : videoList.size()) - 1) {
                        firstFlag = false;
                        for (int j = 0; j < list.size(); j++) {
                            try {
                                downloadManager.startDownload(videoList.get(list.get(j)).getUrl(),
                                        videoList.get(list.get(j)).getLabel(),
                                        videoList.get(list.get(j)).getUrlid(),
                                        videoList.get(list.get(j)).getFileSavePath(),
                                        videoList.get(list.get(j)).getCategorylabel(),
                                        videoList.get(list.get(j)).isAutoResume(),
                                        videoList.get(list.get(j)).isAutoRename(),
                                        videoList.get(list.get(j)).getModelState(),
                                        (VideoItemHolder) viewMap.get(videoList.get(list.get(j)).getUrlid()).getTag());
                            } catch (DbException ex) {
                                Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                return videoRowView;
            }
            PlainItemHolder holder;
            // A fresh plain row uses the same layout as video rows. It is tagged with its
            // PlainItemHolder so later recycling can reuse it.
            if (view == null) {
                convertView = inflater.inflate(R.layout.downloading_video_item, null);
                holder = new PlainItemHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.loading_check);
                holder.stopImage = (ImageView) convertView.findViewById(R.id.id_image_stop);
                holder.fileIcon = (ImageView) convertView.findViewById(R.id.files_iv);
                holder.progressLayout = (RelativeLayout) convertView.findViewById(R.id.id_rl_pro);
                holder.progressView = (CircularProgressView) convertView.findViewById(R.id.loading_progress);
                holder.stateView = (TextView) convertView.findViewById(R.id.load_state);
                holder.titleView = (TextView) convertView.findViewById(R.id.video_title);
                convertView.setTag(holder);
            } else if (view.getTag() instanceof PlainItemHolder) {
                holder = (PlainItemHolder) view.getTag();
            } else {
                // 复用的条目不是普通条目时，直接在其上查找控件
                holder = new PlainItemHolder();
                holder.checkBox = (CheckBox) view.findViewById(R.id.loading_check);
                holder.stopImage = (ImageView) view.findViewById(R.id.id_image_stop);
                holder.fileIcon = (ImageView) view.findViewById(R.id.files_iv);
                holder.progressLayout = (RelativeLayout) view.findViewById(R.id.id_rl_pro);
                holder.progressView = (CircularProgressView) view.findViewById(R.id.loading_progress);
                holder.stateView = (TextView) view.findViewById(R.id.load_state);
                holder.titleView = (TextView) view.findViewById(R.id.video_title);
            }
            // Same edit-mode checkbox rule as video rows, applied to the recycled plain row.
            if (activity.editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (activity.isItemSelected(i)) {
                    holder.checkBox.setSelected(true);
                } else {
                    holder.checkBox.setSelected(false);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            // ZhanShi range. Any exception while binding is swallowed, so the row keeps whatever
            // it showed before.
            if ((videoList == null ? 0 : videoList.size()) + (zhanShiList == null ? 0 : zhanShiList.size()) > i) {
                try {
                    if (zhanShiList != null) {
                        ZhanShiDownloadInfo zhanShiInfo = zhanShiList.get(i - (videoList == null ? 0 : videoList.size()));
                        if (zhanShiInfo.getModelState() != null && !zhanShiInfo.getModelState().equals("modelStateValue")) {
                            String[] modelstateArr = zhanShiInfo.getModelState().split(";");
                            if (modelstateArr.length >= 4) {
                                if (modelstateArr[2].equals("视频课程")) {
                                    holder.fileIcon.setImageResource(R.mipmap.down_video_class);
                                } else if (modelstateArr[2].equals("直播回放")) {
                                    holder.fileIcon.setImageResource(R.mipmap.down_live_replay);
                                } else if (modelstateArr[2].equals("课件资料")) {
                                    holder.fileIcon.setImageResource(R.mipmap.down_pdf);
                                }
                            }
                        }
                        updateZhanShiItem(holder, zhanShiInfo);
                    }
                } catch (Exception e) {
                }
            } else if ((videoList == null ? 0 : videoList.size()) + (zhanShiList == null ? 0 : zhanShiList.size()) + (baijiayunList == null ? 0 : baijiayunList.size()) > i) {
                if (baijiayunList != null) {
                    // Baijiayun offset subtracts the video and ZhanShi sizes; with 2 and 3,
                    // position 5 is baijiayunList index 0.
                    final BaijiayunDownloadInfo info = baijiayunList.get(i - (videoList == null ? 0 : videoList.size()) - (zhanShiList == null ? 0 : zhanShiList.size()));
                    if (info.getModelState() != null && !info.getModelState().equals("modelStateValue")) {
                        String[] modelstateArr = info.getModelState().split(";");
                        if (modelstateArr.length >= 4) {
                            if (modelstateArr[2].equals("视频课程")) {
                                holder.fileIcon.setImageResource(R.mipmap.down_video_class);
                            } else if (modelstateArr[2].equals("直播回放")) {
                                holder.fileIcon.setImageResource(R.mipmap.down_live_replay);
                            } else if (modelstateArr[2].equals("课件资料")) {
                                holder.fileIcon.setImageResource(R.mipmap.down_pdf);
                            }
                        }
                    }
                    // The task is looked up by the numeric vod id and type. Long.parseLong throws
                    // NumberFormatException for a non-decimal id, and nothing here catches it.
                    final DownloadTask download = baijiayunManager.getTask(Long.parseLong(info.getVodid()), info.getType());
                    // start if waiting or downloading
                    if (info.getState() == 0 || info.getState() == 1) {
                        download.start();
                    }
                    if (holderMap == null) {
                        holderMap = new HashMap<Integer, PlainItemHolder>();
                    }
                    // The holder is stored by position before the first draw, because
                    // updateBaijiayunItem and the listener below look it up there.
                    holderMap.put(i, holder);
                    updateBaijiayunItem(i, info, download);
                    // A listener is set at every bind, capturing this position and info. Each
                    // callback copies the status type, progress and total length from the task
                    // into info, saves it through the manager and redraws. A DbException from the
                    // save is only printed, and the redraw still happens.
                    download.setDownloadListener(new DownloadListener() {
                        @Override
                        public void onProgress(DownloadTask task) {
                            info.setState(task.getTaskStatus().getType());
                            info.setProgress((int) task.getProgress());
                            info.setFileLength(task.getTotalLength());
                            try {
                                baijiayunManager.updateInfo(info);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            updateBaijiayunItem(i, info, download);
                        }

                        @Override
                        public void onError(DownloadTask task, HttpException httpException) {
                            info.setState(task.getTaskStatus().getType());
                            info.setProgress((int) task.getProgress());
                            info.setFileLength(task.getTotalLength());
                            try {
                                baijiayunManager.updateInfo(info);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            updateBaijiayunItem(i, info, download);
                        }

                        @Override
                        public void onPaused(DownloadTask task) {
                            info.setState(task.getTaskStatus().getType());
                            info.setProgress((int) task.getProgress());
                            info.setFileLength(task.getTotalLength());
                            try {
                                baijiayunManager.updateInfo(info);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            updateBaijiayunItem(i, info, download);
                        }

                        @Override
                        public void onStarted(DownloadTask task) {
                            info.setState(task.getTaskStatus().getType());
                            info.setProgress((int) task.getProgress());
                            info.setFileLength(task.getTotalLength());
                            try {
                                baijiayunManager.updateInfo(info);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            updateBaijiayunItem(i, info, download);
                        }

                        @Override
                        public void onFinish(DownloadTask task) {
                            info.setState(task.getTaskStatus().getType());
                            // On finish, the saved file path is also copied from the task into
                            // info before saving.
                            info.setFileSavePath(task.getVideoFilePath());
                            info.setFileLength(task.getTotalLength());
                            info.setProgress((int) task.getProgress());
                            try {
                                baijiayunManager.updateInfo(info);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            updateBaijiayunItem(i, info, download);
                            // Reloading the list from the manager drops the finished item from the
                            // rows if the manager no longer counts it as downloading. Edit mode
                            // may then end.
                            baijiayunList = baijiayunManager.getDownloadingList();
                            notifyDataSetChanged();
                            finishIfEmpty();
                        }

                        @Override
                        public void onDeleted(DownloadTask task) {
                            // Deletion only redraws; the list itself is not reloaded here.
                            notifyDataSetChanged();
                        }
                    });
                }
            } else if (pdfList != null && pdfList.size() != 0) {
                // Reached only when pdfList is non-empty. The offset subtracts all three earlier
                // sizes; with sizes 2, 3 and 1, position 6 is pdfList index 0.
                DownloadPDFInfo pdfInfo = pdfList.get(i - (videoList == null ? 0 : videoList.size()) - (zhanShiList == null ? 0 : zhanShiList.size()) - (baijiayunList == null ? 0 : baijiayunList.size()));
                // Like video rows, PDF rows are cached per urlid in pdfViewMap and ignore
                // convertView. Message 1001 and startDownload fetch the holder from this map and
                // pass it to pdfManager.
                View pdfView = pdfViewMap.get(pdfInfo.getUrlid());
                if (pdfView == null) {
                    pdfView = inflater.inflate(R.layout.downloading_video_item, null);
                    PdfItemHolder holderTag = new PdfItemHolder(pdfView, pdfInfo);
                    pdfView.setTag(holderTag);
                    pdfViewMap.put(pdfInfo.getUrlid(), pdfView);
                    holderTag.refresh();
                }
                // The holder is read back from the tag for both new and cached rows, so edit-mode
                // and icon updates apply to the one that pdfManager calls.
                PdfItemHolder holderTag = (PdfItemHolder) pdfView.getTag();
                if (activity.editMode) {
                    holderTag.checkBox.setVisibility(View.VISIBLE);
                    if (activity.isItemSelected(i)) {
                        holderTag.checkBox.setSelected(true);
                    } else {
                        holderTag.checkBox.setSelected(false);
                    }
                } else {
                    holderTag.checkBox.setVisibility(View.GONE);
                }
                if (pdfInfo.getModelState() != null && !pdfInfo.getModelState().equals("modelStateValue")) {
                    String[] modelstateArr = pdfInfo.getModelState().split(";");
                    if (modelstateArr.length >= 4) {
                        if (modelstateArr[2].equals("视频课程")) {
                            holderTag.fileIcon.setImageResource(R.mipmap.down_video_class);
                        } else if (modelstateArr[2].equals("直播回放")) {
                            holderTag.fileIcon.setImageResource(R.mipmap.down_live_replay);
                        } else if (modelstateArr[2].equals("课件资料")) {
                            holderTag.fileIcon.setImageResource(R.mipmap.down_pdf);
                        }
                    }
                }
                // Returned before the plain-row path, so a PDF row never receives a
                // PlainItemHolder.
                return pdfView;
            }
            return convertView;
        }

        /**
         * 正在下载画面对象的Holder..
         */
        public class VideoItemHolder extends BaseVideoHolder {

            @ViewInject(R.id.video_title)
            private TextView titleView;
            @ViewInject(R.id.files_iv)
            private ImageView fileIcon;
            @ViewInject(R.id.loading_progress)
            private CircularProgressView progressView;
            @ViewInject(R.id.load_state)
            private TextView stateView;
            @ViewInject(R.id.loading_check)
            public CheckBox checkBox;
            @ViewInject(R.id.down_item)
            private LinearLayout itemLayout;
            @ViewInject(R.id.id_image_stop)
            private ImageView stopImage;
            @ViewInject(R.id.id_rl_pro)
            private RelativeLayout progressLayout;

            /**
             * Draws the row once from the info passed in, so a new row shows its title, progress
             * and state before any download callback arrives.
             */
            public VideoItemHolder(View view, DownloadVideoInfo info) {
                super(view, info);
                refresh();
            }

            @Override
            public void update(DownloadVideoInfo info) {
                super.update(info);
                refresh();
            }

            @Override
            public void onWaiting() {
                // Each state callback writes the new state into the videoList entry with the same
                // urlid, which is the entry the click handler reads. It then redraws from the
                // holder's own downloadInfo.
                DownloadVideoInfo temp = findVideoInfo(this.downloadInfo.getUrlid());
                if (temp != null) {
                    temp.setState(DownloadState.WAITING);
                }
                refresh();
            }

            @Override
            public void onStarted() {
                DownloadVideoInfo temp = findVideoInfo(this.downloadInfo.getUrlid());
                if (temp != null) {
                    temp.setState(DownloadState.STARTED);
                }
                refresh();

            }

            @Override
            public void onLoading(long total, long current) {
                refresh();
                long now = System.currentTimeMillis();
                if (this.downloadInfo.getLoadingdata() > 0 && this.downloadInfo.getLoadingdata() < now) {
                    long diffTime = now - this.downloadInfo.getLoadingdata();
                    long diffLen = current - this.downloadInfo.getCurrentold();
                    this.stateView.setText(DownloadUtils.formatSize(diffLen / diffTime * 1000) + "/s");
                } else {
                    this.stateView.setText("0kB/s");
                }
            }

            @Override
            public void onSuccess(File file) {
                refresh();
                videoList.remove(this.downloadInfo);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DownloadVideoInfo temp = findVideoInfo(this.downloadInfo.getUrlid());
                if (temp != null) {
                    temp.setState(DownloadState.ERROR);
                }
                refresh();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancelled download is stored as STOPPED, so the next click restarts it through
                // startDownloadChecked.
                DownloadVideoInfo temp = findVideoInfo(this.downloadInfo.getUrlid());
                if (temp != null) {
                    temp.setState(DownloadState.STOPPED);
                }
                refresh();
            }

            /**
             * STARTED sets no text, so the row keeps the speed written by onLoading. ERROR,
             * STOPPED and unknown states show the paused text with the stop image. WAITING,
             * STARTED and FINISHED show the progress ring.
             */
            public void refresh() {
                this.titleView.setText(this.downloadInfo.getLabel());
                this.progressView.setProgress(this.downloadInfo.getProgress());
                DownloadState state = this.downloadInfo.getState();
                switch (state) {
                    case WAITING:
                        this.stateView.setText("待下载");
                        this.stateView.setTextColor(DownloadingVoideFragment.this.context.getResources().getColor(R.color.gFFAE00));
                        setButtonVisible(true);
                        break;
                    case STARTED:
                        this.stateView.setTextColor(DownloadingVoideFragment.this.context.getResources().getColor(R.color.gFFAE00));
                        setButtonVisible(true);
                        break;
                    case ERROR:
                        this.stateView.setText("已暂停，点击继续下载");
                        this.stateView.setTextColor(DownloadingVoideFragment.this.context.getResources().getColor(R.color.ga4abb3));
                        setButtonVisible(false);
                        break;
                    case STOPPED:
                        this.stateView.setText("已暂停，点击继续下载");
                        this.stateView.setTextColor(DownloadingVoideFragment.this.context.getResources().getColor(R.color.ga4abb3));
                        setButtonVisible(false);
                        break;
                    case FINISHED:
                        this.stateView.setText("已完成");
                        this.stateView.setTextColor(DownloadingVoideFragment.this.context.getResources().getColor(R.color.gFFAE00));
                        setButtonVisible(true);
                        break;
                    default:
                        this.stateView.setText("已暂停，点击继续下载");
                        this.stateView.setTextColor(DownloadingVoideFragment.this.context.getResources().getColor(R.color.ga4abb3));
                        setButtonVisible(false);
                        break;
                }
            }

            /**
             * Passing true shows the progress ring and hides the stop image, and false does the
             * reverse, so exactly one of the two is visible.
             */
            private void setButtonVisible(boolean isDownloading) {
                if (isDownloading) {
                    progressLayout.setVisibility(View.VISIBLE);
                    stopImage.setVisibility(View.GONE);
                } else {
                    progressLayout.setVisibility(View.GONE);
                    stopImage.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * View references for ZhanShi and Baijiayun rows, filled by findViewById in getView
         * instead of by injection.
         */
        class PlainItemHolder {
            CheckBox checkBox;
            TextView stateView;
            TextView titleView;
            CircularProgressView progressView;
            RelativeLayout progressLayout;
            ImageView stopImage;
            ImageView fileIcon;
        }

        public class PdfItemHolder extends BaseDownloadHolder {

            @ViewInject(R.id.video_title)
            private TextView titleView;
            @ViewInject(R.id.files_iv)
            private ImageView fileIcon;
            @ViewInject(R.id.loading_progress)
            private CircularProgressView progressView;
            @ViewInject(R.id.load_state)
            private TextView stateView;
            @ViewInject(R.id.loading_check)
            public CheckBox checkBox;
            @ViewInject(R.id.id_image_stop)
            private ImageView stopImage;
            @ViewInject(R.id.id_rl_pro)
            private RelativeLayout progressLayout;

            /**
             * Mirrors VideoItemHolder for PDF downloads: pdfManager calls it back, and it writes
             * each state into the pdfList entry with the same urlid.
             */
            public PdfItemHolder(View view, DownloadPDFInfo info) {
                super(view, info);
                refresh();
            }

            @Override
            public void update(DownloadPDFInfo info) {
                super.update(info);
                refresh();
            }

            @Override
            public void onWaiting() {
                DownloadPDFInfo info = findPdfInfo(downloadInfo.getUrlid());
                if (info != null) {
                    info.setState(DownloadState.WAITING);
                }
                refresh();
            }

            @Override
            public void onStarted() {
                DownloadPDFInfo info = findPdfInfo(downloadInfo.getUrlid());
                if (info != null) {
                    info.setState(DownloadState.STARTED);
                }
                refresh();
            }

            @Override
            public void onLoading(long total, long current) {
                refresh();
                long now = System.currentTimeMillis();
                if (PdfItemHolder.this.downloadInfo.getLoadingdata() > 0 && PdfItemHolder.this.downloadInfo.getLoadingdata() < now) {
                    long diffTime = now - downloadInfo.getLoadingdata();
                    long diffLen = current - downloadInfo.getCurrentold();
                    stateView.setText(DownloadUtils.formatSize(diffLen / diffTime * 1000) + "/s");
                } else {
                    stateView.setText("0kB/s");
                }
            }

            @Override
            public void onSuccess(File file) {
                refresh();
                // On success the item leaves pdfList and the row disappears. Its cached view stays
                // in pdfViewMap.
                pdfList.remove(downloadInfo);
                DownloadAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                DownloadPDFInfo info = findPdfInfo(downloadInfo.getUrlid());
                if (info != null) {
                    info.setState(DownloadState.ERROR);
                }
                refresh();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                DownloadPDFInfo info = findPdfInfo(downloadInfo.getUrlid());
                if (info != null) {
                    info.setState(DownloadState.STOPPED);
                }
                refresh();
            }

            /**
             * Same state-to-label rules as the video row. STARTED again keeps the speed text from
             * onLoading.
             */
            public void refresh() {
                titleView.setText(downloadInfo.getLabel());
                progressView.setProgress(downloadInfo.getProgress());
                DownloadState state = downloadInfo.getState();
                switch (state) {
                    case WAITING:
                        stateView.setText("待下载");
                        stateView.setTextColor(DownloadingVoideFragment.this.context.getResources().getColor(R.color.gFFAE00));
                        setButtonVisible(true);
                        break;
                    case STARTED:
                        stateView.setTextColor(DownloadingVoideFragment.this.context.getResources().getColor(R.color.gFFAE00));
                        setButtonVisible(true);
                        break;
                    case ERROR:
                        stateView.setText("已暂停，点击继续下载");
                        stateView.setTextColor(DownloadingVoideFragment.this.context.getResources().getColor(R.color.ga4abb3));
                        setButtonVisible(false);
                        break;
                    case STOPPED:
                        stateView.setText("已暂停，点击继续下载");
                        stateView.setTextColor(DownloadingVoideFragment.this.context.getResources().getColor(R.color.ga4abb3));
                        setButtonVisible(false);
                        break;
                    case FINISHED:
                        stateView.setText("已完成");
                        stateView.setTextColor(DownloadingVoideFragment.this.context.getResources().getColor(R.color.gFFAE00));
                        setButtonVisible(true);
                        break;
                    default:
                        stateView.setText("已暂停，点击继续下载");
                        stateView.setTextColor(DownloadingVoideFragment.this.context.getResources().getColor(R.color.ga4abb3));
                        setButtonVisible(false);
                        break;
                }
            }

            private void setButtonVisible(boolean isDownloading) {
                if (isDownloading) {
                    progressLayout.setVisibility(View.VISIBLE);
                    stopImage.setVisibility(View.GONE);
                } else {
                    progressLayout.setVisibility(View.GONE);
                    stopImage.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Linear search by urlid. It returns null when the item has already left videoList, for
         * example after onSuccess, and the callbacks then only redraw.
         */
        private DownloadVideoInfo findVideoInfo(String urlid) {
            DownloadVideoInfo temp = null;
            for (DownloadVideoInfo info : videoList) {
                if (info.getUrlid().equals(urlid)) {
                    temp = info;
                    break;
                }
            }
            return temp;
        }

        /**
         * Linear search by urlid in pdfList. It returns null once the item is gone, so a late
         * callback only redraws.
         */
        private DownloadPDFInfo findPdfInfo(String urlid) {
            DownloadPDFInfo temp = null;
            for (DownloadPDFInfo info : pdfList) {
                if (info.getUrlid().equals(urlid)) {
                    temp = info;
                    break;
                }
            }
            return temp;
        }

        /**
         * Draws the Baijiayun row stored for position i, which must already be in holderMap.
         * Progress is read from the live task rather than from info. Codes 0, 1 and 4 show the
         * progress ring; 1 also shows the speed from formatSpeed. Codes 2, 3, 5 and unknown values
         * show the stop image, and only 5 gets the cancelled label.
         */
        private void updateBaijiayunItem(int i, BaijiayunDownloadInfo info, DownloadTask download) {
            PlainItemHolder holder = holderMap.get(i);
            holder.titleView.setText(info.getLabel());
            holder.progressView.setProgress((int) download.getProgress());
            switch (info.getState()) {
                case 4://完成
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.stopImage.setVisibility(View.GONE);
                    holder.stateView.setText("已完成");
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.gFFAE00));
                    break;
                case 5://取消
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.stopImage.setVisibility(View.VISIBLE);
                    holder.stateView.setText("已取消");
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.ga4abb3));
                    break;
                case 1://进行中
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.stopImage.setVisibility(View.GONE);
                    holder.stateView.setText(formatSpeed(context));
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.gFFAE00));
                    break;
                case 2://暂停
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.stopImage.setVisibility(View.VISIBLE);
                    holder.stateView.setText("已暂停，点击继续下载");
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.ga4abb3));
                    break;
                case 0://等待
                    holder.stateView.setText("待下载");
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.gFFAE00));
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.stopImage.setVisibility(View.GONE);
                    break;
                case 3:
                default:
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.stopImage.setVisibility(View.VISIBLE);
                    holder.stateView.setText("已暂停，点击继续下载");
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.ga4abb3));
                    break;
            }
        }

        /**
         * Maps the stored int state to a label. -2 is waiting. -1 and 1 show the current speed
         * from formatSpeed. 2 is finished. 0, 3, 4 and any other value show the paused text. Only
         * -2, -1, 1 and 2 show the progress ring.
         */
        private void updateZhanShiItem(PlainItemHolder holder, ZhanShiDownloadInfo info) {
            holder.titleView.setText(info.getLabel());
            holder.progressView.setProgress(info.getProgress());
            switch (info.getState()) {
                case -2:
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.stopImage.setVisibility(View.GONE);
                    holder.stateView.setText("待下载");
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.gFFAE00));
                    break;
                case -1:
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.stopImage.setVisibility(View.GONE);
                    holder.stateView.setText(formatSpeed(context));
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.gFFAE00));
                    break;
                case 0:
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.stopImage.setVisibility(View.VISIBLE);
                    holder.stateView.setText("已暂停，点击继续下载");
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.ga4abb3));
                    break;
                case 1:
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.stopImage.setVisibility(View.GONE);
                    holder.stateView.setText(formatSpeed(context));
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.gFFAE00));
                    break;
                case 2:
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.stopImage.setVisibility(View.GONE);
                    holder.stateView.setText("已完成");
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.gFFAE00));
                    break;
                case 3:
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.stopImage.setVisibility(View.VISIBLE);
                    holder.stateView.setText("已暂停，点击继续下载");
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.ga4abb3));
                    break;
                case 4:
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.stopImage.setVisibility(View.VISIBLE);
                    holder.stateView.setText("已暂停，点击继续下载");
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.ga4abb3));
                    break;
                default:
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.stopImage.setVisibility(View.VISIBLE);
                    holder.stateView.setText("已暂停，点击继续下载");
                    holder.stateView.setTextColor(context.getResources().getColor(R.color.ga4abb3));
                    break;
            }
        }

        /**
         * 计算网络速度
         */
        public String formatSpeed(Context context) {
            // The per-uid count only tests for UNSUPPORTED, which yields 0. Otherwise the
            // device-wide received total in KiB is sampled. Speed is the KiB gained times 1000
            // over the elapsed milliseconds; 2048 KiB more after 500 ms gives 4096. A second call
            // in the same millisecond returns 0 but still advances the sample.
            int uid = context.getApplicationInfo().uid;
            long totalRxBytes = TrafficStats.getUidRxBytes(uid);
            totalRxBytes = totalRxBytes == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);
            long timeNow = System.currentTimeMillis();
            long speed = 0;
            if (timeNow - lastTimeStamp != 0) {
                speed = (totalRxBytes - lastTotalRxBytes) * 1000 / (timeNow - lastTimeStamp);
            }
            lastTimeStamp = timeNow;
            lastTotalRxBytes = totalRxBytes;
            return String.valueOf(speed) + " kb/s";
        }
    }

    /**
     * 刷新列表；恢复未暂停的课件下载
     **/
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The handler is bound to the looper of the thread that constructs the fragment.
            // Returning false lets Handler.handleMessage run after this callback too.
            switch (msg.what) {
                // Message 10 is sent by every VodDownLoader callback. The adapter check covers a
                // message that arrives before initViews has built the adapter.
                case 10:
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
                // Every PDF download that is not STOPPED is resumed. The holder comes from
                // pdfViewMap, so this depends on the PDF rows having been bound already. Only
                // DbException is caught here.
                case 1001:
                    for (int j = 0; j < pdfList.size(); j++) {
                        try {
                            View pdfView = pdfViewMap.get(pdfList.get(j).getUrlid());
                            if (pdfView == null) {
                                // A PDF row that was never bound is built here by calling getView
                                // with its absolute position, which also caches it in pdfViewMap.
                                pdfView = adapter.getView(videoList.size() + zhanShiList.size() + baijiayunList.size() + j, null, listView);
                            }
                            // Every state except STOPPED is resumed, including ERROR.
                            if (pdfList.get(j).getState() != DownloadState.STOPPED) {
                                pdfManager.startDownload(pdfList.get(j).getUrl(), pdfList.get(j).getLabel(), pdfList.get(j).getUrlid(),
                                        pdfList.get(j).getFileSavePath(), pdfList.get(j).getCategorylabel(), pdfList.get(j).isAutoResume(),
                                        pdfList.get(j).isAutoRename(), pdfList.get(j).getModelState(), (DownloadAdapter.PdfItemHolder) pdfView.getTag());
                            }
                        } catch (DbException e) {
                        }
                    }
                    break;
            }

            return false;
        }
    });

    /**
     * 刷新列表
     */
    public void refreshList() {
        // Redraw hook for the host. It needs initViews to have created the adapter.
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns false and opens a dialog when no network is available. The confirm button opens the
     * system Settings screen, and cancel does nothing more. The caller gets false at once, without
     * waiting for the dialog.
     */
    private boolean checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            activity.showConfirmDialog(
                    getString(R.string.app_alert),
                    getString(R.string.app_no_network),
                    getString(R.string.app_confirm),
                    new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(int btnIndex, View view) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    },
                    getString(R.string.app_cancel),
                    new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(int btnIndex, View view) {
                        }
                    }
            );
            return false;
        }
        return true;
    }

    private void startDownloadChecked() {
        // Proceeds only if checkNetwork passes and NetworkUtils also returns network info. If that
        // info is null, a message is shown instead of starting.
        if (checkNetwork()) {
            if (NetworkUtils.getNetworkInfo(activity) == null) {
                showMessage("网络连接异常，请检查网络设置！");
            } else {
                startDownload();
            }

        }
    }

    /**
     * 开始下载视频/ppt/课件
     */
    private void startDownload() {
        // Restarts the item chosen by the last click, according to type. Video and PDF restarts
        // look up their holder in viewMap or pdfViewMap, so progress keeps going to the row's cached
        // view.
        switch (type) {
            case 0:
                try {
                    // The row must already be in viewMap, which getView guarantees once the
                    // clicked row has been bound. Reusing its holder keeps progress going to that
                    // row.
                    BaseVideoHolder holder = (BaseVideoHolder) viewMap.get(downloadVideoInfo.getUrlid()).getTag();
                    downloadManager.startDownload(downloadVideoInfo.getUrl(), downloadVideoInfo.getLabel(),
                            downloadVideoInfo.getUrlid(), downloadVideoInfo.getFileSavePath(),
                            downloadVideoInfo.getCategorylabel(), downloadVideoInfo.isAutoResume(),
                            downloadVideoInfo.isAutoRename(), downloadVideoInfo.getModelState(), holder);
                } catch (DbException ex) {
                    Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                }
                break;
            case 1://战视
                // Auto start is switched on before the vod id, labels and modelState of the
                // clicked item go to the ZhanShi manager.
                zhanShiManager.setAutoStart(true);
                try {
                    zhanShiManager.startDownload(downloadVodInfo.getVodid(), downloadVodInfo.getLabel(),
                            downloadVodInfo.getCategorylabel(), true, 0L, downloadVodInfo.getModelState());
                } catch (DbException e1) {
                    Toast.makeText(x.app(), "开始下载失败", Toast.LENGTH_LONG).show();
                }
                break;
            case 2://百家云
                baijiayunManager.startDownload(baijiayunInfo);
                break;
            case 3:
                //课件下载
                try {
                    // Same rule as videos: the PDF row must already be cached in pdfViewMap so its
                    // holder receives the callbacks.
                    DownloadAdapter.PdfItemHolder holder = (DownloadAdapter.PdfItemHolder) pdfViewMap.get(downloadPDFInfo.getUrlid()).getTag();
                    pdfManager.startDownload(downloadPDFInfo.getUrl(), downloadPDFInfo.getLabel(),
                            downloadPDFInfo.getUrlid(), downloadPDFInfo.getFileSavePath(),
                            downloadPDFInfo.getCategorylabel(), downloadPDFInfo.isAutoResume(),
                            downloadPDFInfo.isAutoRename(), downloadPDFInfo.getModelState(),
                            holder);
                } catch (DbException e) {
                    Toast.makeText(x.app(), "添加下载失败", Toast.LENGTH_LONG).show();
                }
                break;
        }
        if (needStartChecked) {
            if (type == 2) {
                baijiayunManager.startDownload(baijiayunInfo);
            } else {
                zhanShiManager.setAutoStart(true);
                try {
                    zhanShiManager.startDownload(downloadVodInfo.getVodid(), downloadVodInfo.getLabel(),
                            downloadVodInfo.getCategorylabel(), true, 0L, downloadVodInfo.getModelState());
                } catch (DbException e1) {
                    Toast.makeText(x.app(), "开始下载失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    //==============================战视下载监听=========================================
    @Override
    public void onDLPrepare(String vodId) {
        // The VodDownLoader callbacks share one pattern. The zhanShiList entry with this vod id
        // receives the manager's current state, zhanShiList is replaced by the manager's current
        // list, and message 10 asks the handler to redraw.
        for (int i = 0; i < zhanShiList.size(); i++) {
            if (TextUtils.equals(vodId, zhanShiList.get(i).getVodid())) {
                int status = zhanShiManager.getState(vodId);
                zhanShiList.get(i).setState(status);
                break;
            }
        }
        zhanShiList = zhanShiManager.getDownloadingList();
        handler.sendEmptyMessage(10);
    }

    @Override
    public void onDLPosition(String vodId, int position) {
        // Also stores position as the progress value that updateZhanShiItem draws.
        for (int i = 0; i < zhanShiList.size(); i++) {
            if (TextUtils.equals(vodId, zhanShiList.get(i).getVodid())) {
                ZhanShiDownloadInfo info = zhanShiList.get(i);
                int status = zhanShiManager.getState(vodId);
                info.setState(status);
                info.setProgress(position);
                break;
            }
        }
        zhanShiList = zhanShiManager.getDownloadingList();
        handler.sendEmptyMessage(10);
    }

    @Override
    public void onDLStart(String vodId) {
        for (int i = 0; i < zhanShiList.size(); i++) {
            if (TextUtils.equals(vodId, zhanShiList.get(i).getVodid())) {
                int status = zhanShiManager.getState(vodId);
                zhanShiList.get(i).setState(status);
                break;
            }
        }
        zhanShiList = zhanShiManager.getDownloadingList();
        handler.sendEmptyMessage(10);
    }

    @Override
    public void onDLStop(String vodId) {
        for (int i = 0; i < zhanShiList.size(); i++) {
            if (TextUtils.equals(vodId, zhanShiList.get(i).getVodid())) {
                int status = zhanShiManager.getState(vodId);
                zhanShiList.get(i).setState(status);
                break;
            }
        }
        zhanShiList = zhanShiManager.getDownloadingList();
        handler.sendEmptyMessage(10);
    }

    @Override
    public void onDLFinish(String vodid, String filePath) {
        // The file path from the callback is stored with the final state. finishIfEmpty is posted
        // before message 10 is sent, so, queued on the same handler, it runs before the redraw.
        for (int i = 0; i < zhanShiList.size(); i++) {
            if (TextUtils.equals(vodid, zhanShiList.get(i).getVodid())) {
                ZhanShiDownloadInfo info = zhanShiList.get(i);
                int status = zhanShiManager.getState(vodid);
                info.setState(status);
                info.setFileSavePath(filePath);
                break;
            }
        }
        zhanShiList = zhanShiManager.getDownloadingList();
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishIfEmpty();
            }
        });
        handler.sendEmptyMessage(10);
    }

    @Override
    public void onDLError(String vodId, int errorCode) {
        for (int i = 0; i < zhanShiList.size(); i++) {
            if (TextUtils.equals(vodId, zhanShiList.get(i).getVodid())) {
                int status = zhanShiManager.getState(vodId);
                zhanShiList.get(i).setState(status);
                break;
            }
        }
        zhanShiList = zhanShiManager.getDownloadingList();
        handler.sendEmptyMessage(10);
    }

    @Override
    public void onRecordInfo(String vodId, long totalfilesize, long downsize,
                             long speed) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ZhanShiDownloadManager.getInstance().setListener(null);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

}
