/*
 * Shows every cached item in one ListView by chaining four lists owned by MyCacheInActivity:
 * videoList, zhanShiList, baijiayunList and pdfList, in that order. A worker thread pulls a frame
 * from each saved video file as its thumbnail and posts message 1 to a handler, which redraws the
 * list. In edit mode a tap toggles the row in the activity's selectedPositions. Otherwise the row
 * position is mapped into one of the four lists by subtracting the sizes of the lists before it,
 * and a player, chat-room or PDF activity is started with that item's extras. When the activity's
 * modelState is "2", a PDF id read from the item's own model string attaches a matching downloaded
 * PDF.
 */
package app.mycache.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter2.DownloadCacheAdapter;
import offline.download.BaijiayunDownloadManager;
import com.baijiayun.download.DownloadTask;
import com.wellera.R;
import com.wellera.baijiayun.BaijiayunDownloadInfo;
import com.wellera.baijiayun.activity.BJYReplayChatRoomActivity;
import com.wellera.fragments.BaseFragment;
import com.wellera.offline.DownloadPDFInfo;
import com.wellera.offline.DownloadVideoInfo;
import com.wellera.offline.PdfDownloadManager;
import com.wellera.offline.activity.MyCacheInActivity;
import com.wellera.offline.activity.PDFLookActivity;
import com.wellera.offline.util.FileUtils;
import com.wellera.offline.util.VideoRepalyActNew;
import com.wellera.zhanshi.ZhanShiDownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存视频列表
 *
 */
@SuppressLint("ValidFragment")
public class CacheVideoFragment extends BaseFragment {
    /**
     * 视频列表
     */
    private ListView listView;
    /**
     * 视频适配器
     */
    private DownloadCacheAdapter adapter;
    /**
     * Assigned in onCreate, which the lifecycle runs before onCreateView, so initList and the
     * thumbnail task can read the shared lists from it.
     */
    private MyCacheInActivity activity;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * handleMessage runs there and not on the worker thread.
     */
    private Handler thumbnailHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // The thumbnail task sends what == 1 once per video, so the list redraws after each
            // frame is stored.
            if (message.what == 1) {
                adapter.notifyDataSetChanged();
            }
            super.handleMessage(message);
        }
    };

    /**
     * Requires onCreateView to have run, because adapter is assigned only in initList.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs off the main thread and reads videoList.size() on each pass. Each extracted frame is
     * stored on the same DownloadVideoInfo objects that were handed to the adapter.
     */
    private Runnable loadThumbnailsTask = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < activity.videoList.size(); i++) {
                DownloadVideoInfo downloadVideoInfo = activity.videoList.get(i);
                String videoPart = downloadVideoInfo.getFileSavePath();
                Bitmap frame = FileUtils.getVideoFrame(videoPart);//获取每个视频的缩略图
                downloadVideoInfo.setVideoThumbnail(frame);
                thumbnailHandler.obtainMessage(1).sendToTarget();
            }
        }
    };

    /**
     * Created together with the fragment instance and started from onCreateView.
     */
    private Thread loadThumbnailsThread = new Thread(loadThumbnailsTask);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MyCacheInActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(
                R.layout.com_my_cache_voide_fragement_layout, null, false);
        initList(contentView);
        // Started after initList, so the adapter already exists when the handler receives its
        // first message.
        loadThumbnailsThread.start();
        return contentView;
    }

    /**
     * 初始化下载列表
     *
     * @param contentVie
     */
    private void initList(View contentVie) {
        listView = (ListView) contentVie.findViewById(R.id.downloaded_voide_lv);
        // The empty header shows only when all four lists together are empty. For example, 0
        // videos, 0 zhanShi, 0 baijiayun and 2 PDFs sum to 2, so the list is shown.
        if (activity.videoList.size() + activity.zhanShiList.size() + activity.baijiayunList.size() + activity.pdfList.size() == 0) {
            contentVie.findViewById(R.id.id_ll_top).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            contentVie.findViewById(R.id.id_ll_top).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        // onItemClicked assumes the adapter's rows run video, zhanShi, baijiayun, then PDF.
        adapter = new DownloadCacheAdapter(activity, activity.videoList,
                activity.zhanShiList, activity.baijiayunList, activity.pdfList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) ->
                onItemClicked(parent, view, position, id));
    }

    /**
     * Example with 3 videos, 2 zhanShi, 1 baijiayun and 4 PDFs. Position 2 is video 2. Position 4
     * fails 3 > 4 but passes 3+2 > 4, so it is zhanShi index 4-3 = 1. Position 5 is baijiayun
     * index 5-3-2 = 0. Position 7 is PDF index 7-3-2-1 = 1.
     */
    private void onItemClicked(AdapterView parent, View view, int position, long id) {

        // Edit mode only toggles the selection and never opens anything.
        if (activity.editMode) {
            if (activity.isSelected(position)) {
                // A boxed Integer makes remove match by value rather than by index.
                activity.selectedPositions.remove(new Integer(position));
                ((DownloadCacheAdapter.ViewHolder) view.getTag()).selectBox.setSelected(false);
            } else {
                activity.selectedPositions.add(new Integer(position));
                ((DownloadCacheAdapter.ViewHolder) view.getTag()).selectBox.setSelected(true);
            }
            activity.updateSelectionUi();
        } else {
            // A null videoList is replaced on the activity with an empty list, so mSize is 0 and
            // later branches can rely on it.
            int mSize = activity.videoList == null ? (activity.videoList = new ArrayList<>()).size()
                    : activity.videoList.size();
            if (mSize > position) {
                Intent intent = new Intent(context, VideoRepalyActNew.class);
                DownloadVideoInfo downloadVideoInfo = activity.videoList.get(position);
                // The modelState extra is sent only when it is non-empty; the value "2" also
                // triggers the PDF lookup below.
                if (!(activity.modelState == null || activity.modelState.isEmpty())) {
                    intent.putExtra("modelState", activity.modelState);
                    if (activity.modelState.equals("2")) {
                        // The PdfDownloadManager singleton is fetched lazily and cached on the
                        // activity for later taps.
                        if (activity.pdfDownloadManager == null) {
                            activity.pdfDownloadManager = PdfDownloadManager.getInstance();
                        }
                        String model = downloadVideoInfo.getModelState();
                        // Only a model string with exactly five fields is used; for example
                        // "a;b;c;d;42" gives pdf id "42". Because split drops trailing empty
                        // strings, "a;b;c;d;" yields four parts and is skipped.
                        String[] split = model.split(";");
                        if (split.length == 5) {
                            String pdfid = split[4];
                            if (pdfid != null && !pdfid.isEmpty()) {
                                DownloadPDFInfo downloadPDFInfo = null;
                                // Linear search for the first downloaded PDF whose urlid equals
                                // the id. With no match, the PDF extras are left out and the
                                // player starts without them.
                                List<DownloadPDFInfo> allInfosLst = activity.pdfDownloadManager.getDownloadInfos();
                                for (int i = 0; i < allInfosLst.size(); i++) {
                                    DownloadPDFInfo pdfInfo = allInfosLst.get(i);
                                    if (pdfid.equals(pdfInfo.getUrlid())) {
                                        downloadPDFInfo = pdfInfo;
                                        break;
                                    }
                                }
                                if (downloadPDFInfo != null) {
                                    intent.putExtra("pdfPath", downloadPDFInfo.getFileSavePath());
                                    intent.putExtra("pdfUrl", downloadPDFInfo.getUrl());
                                    intent.putExtra("pdfName", downloadPDFInfo.getLabel());
                                    intent.putExtra("pdfID", downloadPDFInfo.getUrlid());
                                }
                            }
                        }
                    }
                }
                // state is "1" here, "2" for zhanShi rows and "3" for baijiayun type 1 rows, the
                // three cases that start VideoRepalyActNew.
                intent.putExtra("state", "1");
                intent.putExtra("vid", downloadVideoInfo.getUrlid());
                intent.putExtra("videoPath", downloadVideoInfo.getFileSavePath());
                intent.putExtra("title", downloadVideoInfo.getLabel());
                intent.putExtra("isLocal", true);
                intent.putExtra("isCached", true);
                startActivity(intent);
            } else if (mSize + (activity.zhanShiList == null ? (activity.zhanShiList = new ArrayList<>()).size()
                    : activity.zhanShiList.size()) > position) {
                /*        点击战视版章节        */
                ZhanShiDownloadInfo downloadZhanShiVideo = activity.zhanShiList.get(position - mSize);
                // zhanShi index is position minus the video count; with 3 videos, position 4 maps
                // to index 1.
                Intent intent = new Intent(context, VideoRepalyActNew.class);
                if (!(activity.modelState == null || activity.modelState.isEmpty())) {
                    intent.putExtra("modelState", activity.modelState);
                    if (activity.modelState.equals("2")) {
                        if (activity.pdfDownloadManager == null) {
                            activity.pdfDownloadManager = PdfDownloadManager.getInstance();
                        }
                        String model = downloadZhanShiVideo.getModelState();
                        String[] split = model.split(";");
                        if (split.length == 5) {
                            String pdfid = split[4];
                            if (pdfid != null && !pdfid.isEmpty()) {
                                DownloadPDFInfo downloadPDFInfo = null;
                                List<DownloadPDFInfo> allInfosLst = activity.pdfDownloadManager.getDownloadInfos();
                                for (int i = 0; i < allInfosLst.size(); i++) {
                                    DownloadPDFInfo pdfInfo = allInfosLst.get(i);
                                    if (pdfid.equals(pdfInfo.getUrlid())) {
                                        downloadPDFInfo = pdfInfo;
                                        break;
                                    }
                                }
                                if (downloadPDFInfo != null) {
                                    intent.putExtra("pdfPath", downloadPDFInfo.getFileSavePath());
                                    intent.putExtra("pdfUrl", downloadPDFInfo.getUrl());
                                    intent.putExtra("pdfName", downloadPDFInfo.getLabel());
                                    intent.putExtra("pdfID", downloadPDFInfo.getUrlid());
                                }
                            }
                        }
                    }
                }
                intent.putExtra("state", "2");
                // For this type, vid carries the file save path rather than a url id.
                intent.putExtra("vid", downloadZhanShiVideo.getFileSavePath());
                intent.putExtra("title", downloadZhanShiVideo.getLabel());
                startActivity(intent);
            } else if (mSize + (activity.zhanShiList == null ? (activity.zhanShiList = new ArrayList<>()).size() : activity.zhanShiList.size()) +
                    (activity.baijiayunList == null ? (activity.baijiayunList = new ArrayList<>()).size() : activity.baijiayunList.size()) > position) {
                // Index subtracts both earlier list sizes; with 3 videos and 2 zhanShi, position 5
                // maps to index 0.
                BaijiayunDownloadInfo baijiayunDownloadInfo = activity.baijiayunList.get(position - mSize - (activity.zhanShiList == null ? (activity.zhanShiList = new ArrayList<>()).size() : activity.zhanShiList.size()));
                // Type 1 plays through VideoRepalyActNew using the item's token. Any other type
                // opens BJYReplayChatRoomActivity with the stored download task's video and signal
                // info.
                if (baijiayunDownloadInfo.getType() == 1) {
                    Intent intent = new Intent(context, VideoRepalyActNew.class);
                    if (!(activity.modelState == null || activity.modelState.isEmpty())) {
                        intent.putExtra("modelState", activity.modelState);
                        if (activity.modelState.equals("2")) {
                            if (activity.pdfDownloadManager == null) {
                                activity.pdfDownloadManager = PdfDownloadManager.getInstance();
                            }
                            String model = baijiayunDownloadInfo.getModelState();
                            String[] split = model.split(";");
                            if (split.length == 5) {
                                String pdfid = split[4];
                                if (pdfid != null && !pdfid.isEmpty()) {
                                    DownloadPDFInfo downloadPDFInfo = null;
                                    List<DownloadPDFInfo> allInfosLst = activity.pdfDownloadManager.getDownloadInfos();
                                    for (int i = 0; i < allInfosLst.size(); i++) {
                                        DownloadPDFInfo pdfInfo = allInfosLst.get(i);
                                        if (pdfid.equals(pdfInfo.getUrlid())) {
                                            downloadPDFInfo = pdfInfo;
                                            break;
                                        }
                                    }
                                    if (downloadPDFInfo != null) {
                                        intent.putExtra("pdfPath", downloadPDFInfo.getFileSavePath());
                                        intent.putExtra("pdfUrl", downloadPDFInfo.getUrl());
                                        intent.putExtra("pdfName", downloadPDFInfo.getLabel());
                                        intent.putExtra("pdfID", downloadPDFInfo.getUrlid());
                                    }
                                }
                            }
                        }
                    }
                    intent.putExtra("state", "3");
                    intent.putExtra("vid", baijiayunDownloadInfo.getFileSavePath());
                    intent.putExtra("title", baijiayunDownloadInfo.getLabel());
                    intent.putExtra("token", baijiayunDownloadInfo.getToken());
                    intent.putExtra("BJYlocal", true);
                    startActivity(intent);
                } else {
                    // vodid is parsed with Long.valueOf, which throws NumberFormatException when
                    // it is not a decimal number.
                    DownloadTask downloadTask = BaijiayunDownloadManager.getInstance(context).
                            findTask(Long.valueOf(baijiayunDownloadInfo.getVodid()).longValue(), 0);
                    Intent intent = new Intent(context, BJYReplayChatRoomActivity.class);
                    if (!(activity.modelState == null || activity.modelState.isEmpty())) {
                        intent.putExtra("modelState", activity.modelState);
                        if (activity.modelState.equals("2")) {
                            if (activity.pdfDownloadManager == null) {
                                activity.pdfDownloadManager = PdfDownloadManager.getInstance();
                            }
                            String model = baijiayunDownloadInfo.getModelState();
                            String[] split = model.split(";");
                            if (split.length == 5) {
                                String pdfid = split[4];
                                if (pdfid != null && !pdfid.isEmpty()) {
                                    DownloadPDFInfo downloadPDFInfo = null;
                                    List<DownloadPDFInfo> allInfosLst = activity.pdfDownloadManager.getDownloadInfos();
                                    for (int i = 0; i < allInfosLst.size(); i++) {
                                        DownloadPDFInfo pdfInfo = allInfosLst.get(i);
                                        if (pdfid.equals(pdfInfo.getUrlid())) {
                                            downloadPDFInfo = pdfInfo;
                                            break;
                                        }
                                    }
                                    if (downloadPDFInfo != null) {
                                        intent.putExtra("pdfPath", downloadPDFInfo.getFileSavePath());
                                        // In this branch the PDF url goes under the key "kejian"
                                        // rather than the "pdfUrl" key used in the other branches.
                                        intent.putExtra("kejian", downloadPDFInfo.getUrl());
                                        intent.putExtra("pdfName", downloadPDFInfo.getLabel());
                                        intent.putExtra("pdfID", downloadPDFInfo.getUrlid());
                                    }
                                }
                            }
                        }
                    }
                    intent.putExtra("BJYislocal", true);
                    // Both download models come from the task found by vodid above.
                    intent.putExtra("videoDownloadModel", downloadTask.getVideoDownloadInfo());
                    intent.putExtra("signalDownloadModel", downloadTask.getSignalDownloadInfo());
                    intent.putExtra("videoTitle", baijiayunDownloadInfo.getLabel());
                    intent.putExtra("channelnumber", baijiayunDownloadInfo.getTvid());
                    startActivity(intent);
                }
            } else {
                //点击课件
                Intent intent = new Intent(context, PDFLookActivity.class);
                // The PDF index subtracts all three earlier list sizes; with 3, 2 and 1 of them,
                // position 7 maps to PDF index 1.
                DownloadPDFInfo pdfInfo = activity.pdfList.get(position - mSize - (activity.zhanShiList == null ? (activity.zhanShiList = new ArrayList<>()).size() : activity.zhanShiList.size())
                        - (activity.baijiayunList == null ? (activity.baijiayunList = new ArrayList<>()).size() : activity.baijiayunList.size()));
                intent.putExtra("pdfPath", pdfInfo.getFileSavePath());
                intent.putExtra("pdfUrl", pdfInfo.getUrl());
                intent.putExtra("pdfName", pdfInfo.getLabel());
                intent.putExtra("pdfID", pdfInfo.getUrlid());
                startActivity(intent);
            }


        }
    }
}
