/*
 * Lists every offline download the host MyCacheInActivity holds (videos, ZhanShi items, Baijiayun
 * items and PDFs) in one ListView, and opens or selects the tapped row. setUpViews picks between
 * the empty placeholder and the list from the combined size of the host's four lists, then builds
 * a MixedCacheAdapter over them. A worker thread, started once the view exists, loads a thumbnail
 * for each video file and posts message 1 per video; the handler answers each one by refreshing
 * the adapter. openItem either toggles selection in the host's edit mode or turns the flat
 * position into an index in one of the four lists and starts the matching viewer. onCreate must
 * run before onCreateView, because setUpViews and the thread both read the host.
 */
package com.wellera.offline.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellera.R;
import com.wellera.baijiayun.BaijiayunDownloadInfo;
import com.wellera.fragments.BaseFragmentNew;
import com.wellera.offline.DownloadPDFInfo;
import com.wellera.offline.DownloadPdfManager;
import com.wellera.offline.DownloadVideoInfo;
import com.wellera.offline.activity.MyCacheInActivity;
import com.wellera.offline.activity.PDFLookActivity;
import com.wellera.offline.util.DownloadUtils;
import com.wellera.offline.util.VideoRepalyActNew;
import com.wellera.zhanshi.ZhanShiDownloadInfo;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import cacheadapter.MixedCacheAdapter;

/**
 * @ClassName:MyCacheInVoideFragment
 * @Description:离线观看下载的视频
 */
@SuppressLint("ValidFragment")
public class MyCacheInVoideFragment extends BaseFragmentNew {

    private MixedCacheAdapter adapter;
    private ListView listView;
    /**
     * Host activity, cast in onCreate; it owns the download lists, the selection set, the edit
     * flag, modelState and the cached PDF manager that this fragment reads and changes.
     */
    private MyCacheInActivity activity;
    /**
     * Bound to the looper of the thread that constructs the fragment; messages sent from the
     * thumbnail thread are handled there.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            // Only code 1 triggers a redraw, so each loaded thumbnail reaches the list; any other
            // code only goes to the default handling.
            if(msg.what==1){
                adapter.notifyDataSetChanged();
            }
            super.handleMessage(msg);
        };
    };
    /**
     * Fetches thumbnails off the UI thread, because getThumbnail reads each saved video file.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The size is read on each pass; with three videos the handler gets three messages and
            // the list redraws after each thumbnail.
            for (int i = 0; i < activity.videoInfos.size(); i++) {
                DownloadVideoInfo videoInfo = activity.videoInfos.get(i);
                videoInfo.setVideoThumbnail(DownloadUtils.getThumbnail(videoInfo.getFileSavePath()));
                handler.obtainMessage(1).sendToTarget();
            }
        }
    };
    /**
     * Built with the fragment and started from onCreateView; a Java Thread object can be started
     * only once.
     */
    private Thread thread = new Thread(runnable);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so setUpViews and the thumbnail thread, which both run later, can reach the
        // host's lists.
        activity = (MyCacheInActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent and not attached; the fragment manager adds the returned view to
        // its container.
        View view = inflater.inflate(R.layout.com_my_cache_voide_fragement_layout, null, false);
        setUpViews(view);
        // Started after setUpViews so that adapter exists before the first message reaches the
        // handler.
        thread.start();
        return view;
    }

    private void setUpViews(View view) {
        listView = (ListView) view.findViewById(R.id.downloaded_voide_lv);
        // Counts all four lists. If all are empty, e.g. 0+0+0+0, the id_ll_top placeholder is
        // shown and the list is hidden; otherwise the reverse. These lists are read without null
        // checks, so the host must have them set before this view is built.
        if (activity.videoInfos.size() + activity.zhanShiInfos.size() + activity.baijiayunInfos.size() + activity.pdfInfos.size() == 0) {
            View noTVoide = view.findViewById(R.id.id_ll_top);
            noTVoide.setVisibility(View.VISIBLE);
            // Each visibility change is also reported to VdsAgent with the same value.
            VdsAgent.onSetViewVisibility(noTVoide, View.VISIBLE);
            listView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(listView, View.GONE);
        } else {
            View noTVoide = view.findViewById(R.id.id_ll_top);
            noTVoide.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(noTVoide, View.GONE);
            listView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(listView, View.VISIBLE);
        }
        // The lists are passed as videos, ZhanShi, Baijiayun, PDFs, the order openItem relies on
        // when it splits a position across them.
        adapter = new MixedCacheAdapter(activity, activity.videoInfos, activity.zhanShiInfos, activity.baijiayunInfos,activity.pdfInfos);
        listView.setAdapter(adapter);
        // 打开
        listView.setOnItemClickListener(new VideoItemClickListener(this));
    }

    /**
     * Shares onItemClick's parameter shape. In edit mode the tap toggles the row's selection;
     * otherwise the position is checked against running totals of the four list sizes to find the
     * list and index, and a viewer Activity is started with extras for that item.
     */
    final void openItem(AdapterView<?> adapterView, View view, int position, long arg3) {
        final int videoFinalSize;
        if (activity.isEditing) {
            // Selection is kept as positions in the combined list, not as items.
            if (activity.isSelected(position)) {
                // new Integer forces the remove(Object) overload, so the entry equal to this
                // position is removed and position is not used as an index.
                activity.selectedPositions.remove(new Integer(position));
                // The row's tag is the adapter's view holder; changing selectView directly updates
                // this row without redrawing the whole list.
                MixedCacheAdapter.MixedCacheViewHolder holder = (MixedCacheAdapter.MixedCacheViewHolder) view.getTag();
                holder.selectView.setSelected(false);
            } else {
                activity.selectedPositions.add(new Integer(position));
                MixedCacheAdapter.MixedCacheViewHolder holder = (MixedCacheAdapter.MixedCacheViewHolder) view.getTag();
                holder.selectView.setSelected(true);
            }
            // Called after each toggle so the host sees the new selection.
            activity.updateSelectState();
        } else {
            Intent in = null;
            // A null list is swapped for an empty one on the host, so its size counts as 0 and
            // later code can read it.
            if (activity.videoInfos == null) {
                activity.videoInfos = new ArrayList<>();
                videoFinalSize = 0;
            } else {
                videoFinalSize = activity.videoInfos.size();
            }
            // Example with 3 videos, 2 ZhanShi, 1 Baijiayun and 4 PDFs: positions 0 to 2 are
            // videos, 3 and 4 ZhanShi, 5 Baijiayun, 6 to 9 PDFs.
            if (videoFinalSize > position) {
                in = new Intent(context, VideoRepalyActNew.class);
                final DownloadVideoInfo vinfo = activity.videoInfos.get(position);
                // The host's modelState is passed on only when it is non-empty; only the value "2"
                // also looks for an attached PDF.
                if (activity.modelState != null && !activity.modelState.isEmpty()) {
                    in.putExtra("modelState", activity.modelState);
                    if(activity.modelState.equals("2")){
                        // The manager is fetched lazily and kept on the host, so later taps reuse
                        // it.
                        if (activity.pdfManager == null)
                            activity.pdfManager = DownloadPdfManager.getInstance();
                        // the fifth ";"-separated field of the model state is the id of the attached PDF
                        String modelInfo = vinfo.getModelState();
                        // Java's split drops trailing empty fields, so "a;b;c;d;" gives four parts
                        // and no PDF is attached; only exactly five parts are used.
                        String[] modelInfoStr = modelInfo.split(";");
                        if (modelInfoStr.length == 5) {
                            String pdfID = modelInfoStr[4];
                            if(pdfID != null && !pdfID.isEmpty()){
                                List<DownloadPDFInfo> mpdfInfos = activity.pdfManager.getPdfList();
                                DownloadPDFInfo pdfInfo = null;
                                // Linear scan by url id; the first PDF with a matching id wins.
                                for(int i = 0; i < mpdfInfos.size(); i ++){
                                    if(pdfID.equals(mpdfInfos.get(i).getUrlid())){
                                        pdfInfo = mpdfInfos.get(i);
                                        break;
                                    }
                                }
                                // If no downloaded PDF matches, the player still opens, just
                                // without the PDF extras.
                                if(pdfInfo != null){
                                    in.putExtra("pdfPath", pdfInfo.getFileSavePath());
                                    in.putExtra("pdfUrl", pdfInfo.getUrl());
                                    in.putExtra("pdfName", pdfInfo.getLabel());
                                }
                            }
                        }
                    }
                }
                // State "1" marks a plain video: vid carries the url id and videoPath the saved
                // file, and only this branch sets isLocal and isCached.
                in.putExtra("state", "1");
                in.putExtra("vid", vinfo.getUrlid());
                in.putExtra("videoPath", vinfo.getFileSavePath());
                in.putExtra("title", vinfo.getLabel());
                in.putExtra("isLocal", true);
                in.putExtra("isCached", true);
                startActivity(in);
            } else {
                final int zhanshiFinalSize;
                if (activity.zhanShiInfos == null) {
                    activity.zhanShiInfos = new ArrayList<ZhanShiDownloadInfo>();
                    zhanshiFinalSize = 0;
                } else {
                    zhanshiFinalSize = activity.zhanShiInfos.size();
                }
                // With the example sizes, position 4 passes (2+3 > 4) and reads ZhanShi index 4-3
                // = 1.
                if (zhanshiFinalSize + videoFinalSize > position) {
                    final ZhanShiDownloadInfo sinfo = activity.zhanShiInfos.get(position - videoFinalSize);
                    in = new Intent(context, VideoRepalyActNew.class);
                    if (activity.modelState != null && !activity.modelState.isEmpty()) {
                        in.putExtra("modelState", activity.modelState);
                        if(activity.modelState.equals("2")){
                            if (activity.pdfManager == null)
                                activity.pdfManager = DownloadPdfManager.getInstance();
                            // The same PDF lookup as for videos, keyed on this ZhanShi item's own
                            // model state.
                            String modelInfo = sinfo.getModelState();
                            String[] modelInfoStr = modelInfo.split(";");
                            if (modelInfoStr.length == 5) {
                                String pdfID = modelInfoStr[4];
                                if(pdfID != null && !pdfID.isEmpty()){
                                    List<DownloadPDFInfo> mpdfInfos = activity.pdfManager.getPdfList();
                                    DownloadPDFInfo pdfInfo = null;
                                    for(int i = 0; i < mpdfInfos.size(); i ++){
                                        if(pdfID.equals(mpdfInfos.get(i).getUrlid())){
                                            pdfInfo = mpdfInfos.get(i);
                                            break;
                                        }
                                    }
                                    if(pdfInfo != null){
                                        in.putExtra("pdfPath", pdfInfo.getFileSavePath());
                                        in.putExtra("pdfUrl", pdfInfo.getUrl());
                                        in.putExtra("pdfName", pdfInfo.getLabel());
                                    }
                                }
                            }
                        }
                    }
                    // State "2": vid carries the saved file path here, not a url id.
                    in.putExtra("state", "2");
                    in.putExtra("vid", sinfo.getFileSavePath());
                    in.putExtra("title", sinfo.getLabel());
                    startActivity(in);
                } else {
                    final int baijiyunFinalSize;
                    if (activity.baijiayunInfos == null) {
                        activity.baijiayunInfos = new ArrayList<>();
                        baijiyunFinalSize = 0;
                    }
                    else {
                        baijiyunFinalSize = activity.baijiayunInfos.size();
                    }
                    // With the example sizes, position 5 passes (1+2+3 > 5) and reads Baijiayun
                    // index 5-3-2 = 0.
                    if(baijiyunFinalSize + zhanshiFinalSize + videoFinalSize > position){
                        final BaijiayunDownloadInfo BJinfo = activity.baijiayunInfos.get(position - videoFinalSize - zhanshiFinalSize);
                        in = new Intent(context, VideoRepalyActNew.class);
                        if (activity.modelState != null && !activity.modelState.isEmpty()) {
                            in.putExtra("modelState", activity.modelState);
                            if(activity.modelState.equals("2")){
                                if (activity.pdfManager == null)
                                    activity.pdfManager = DownloadPdfManager.getInstance();
                                String modelInfo = BJinfo.getModelState();
                                String[] modelInfoStr = modelInfo.split(";");
                                if (modelInfoStr.length == 5) {
                                    String pdfID = modelInfoStr[4];
                                    if(pdfID != null && !pdfID.isEmpty()){
                                        List<DownloadPDFInfo> mpdfInfos = activity.pdfManager.getPdfList();
                                        DownloadPDFInfo pdfInfo = null;
                                        for(int i = 0; i < mpdfInfos.size(); i ++){
                                            if(pdfID.equals(mpdfInfos.get(i).getUrlid())){
                                                pdfInfo = mpdfInfos.get(i);
                                                break;
                                            }
                                        }
                                        if(pdfInfo != null){
                                            in.putExtra("pdfPath", pdfInfo.getFileSavePath());
                                            in.putExtra("pdfUrl", pdfInfo.getUrl());
                                            in.putExtra("pdfName", pdfInfo.getLabel());
                                        }
                                    }
                                }
                            }
                        }
                        // State "3" also sends the item's token and sets BJYlocal.
                        in.putExtra("state", "3");
                        in.putExtra("vid", BJinfo.getFileSavePath());
                        in.putExtra("title", BJinfo.getLabel());
                        in.putExtra("token", BJinfo.getToken());
                        in.putExtra("BJYlocal", true);
                        startActivity(in);
                    }else{
                        in = new Intent(context,PDFLookActivity.class);
                        // Everything past the three video lists is a PDF; with the example sizes,
                        // position 7 reads PDF index 7-3-2-1 = 1.
                        final DownloadPDFInfo pinfo = activity.pdfInfos.get(position - videoFinalSize - zhanshiFinalSize - baijiyunFinalSize);
                        in.putExtra("pdfPath", pinfo.getFileSavePath());
                        in.putExtra("pdfUrl", pinfo.getUrl());
                        in.putExtra("pdfName", pinfo.getLabel());
                        startActivity(in);
                    }
                }
            }
        }
    }

    /**
     * adapter is only set in setUpViews, so this needs the view to have been built.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }
}
