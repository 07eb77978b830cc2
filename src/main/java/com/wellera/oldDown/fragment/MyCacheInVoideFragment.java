/*
 * Lists the host MyCacheInActivity's downloaded videos, ZhanShi items and Baijiayun items in one
 * ListView and opens or selects the tapped row. setUpViews picks between the empty placeholder and
 * the list from the three lists' combined size and builds an OldVideoCacheAdapter over them. A
 * worker thread started after the view exists loads a thumbnail for each video file and posts
 * message 1 per video, which the handler answers with an adapter refresh. openItem either toggles
 * selection in edit mode or splits the position across the three lists in that order to start
 * VideoRepalyActNew. onCreate must run before onCreateView, since setUpViews and the thread read
 * the host.
 */
package com.wellera.oldDown.fragment;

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
import com.wellera.fragments.BaseFragmentNew;
import com.wellera.offline.util.VideoRepalyActNew;
import com.wellera.oldDown.BaijiayunDownloadInfo;
import com.wellera.oldDown.DownloadVideoInfo;
import com.wellera.oldDown.ZhanShiDownloadInfo;
import com.wellera.oldDown.activity.MyCacheInActivity;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

import oldcacheadapter.OldVideoCacheAdapter;
import oldcacheutil.VideoThumbnailHelper;

/**
 * @ClassName:MyCacheInVoideFragment
 * @Description:离线观看下载的视频
 */
@SuppressLint("ValidFragment")
public class MyCacheInVoideFragment extends BaseFragmentNew {

    private OldVideoCacheAdapter adapter;
    private ListView listView;
    private MyCacheInActivity activity;
    /**
     * Bound to the thread that builds the fragment; each code-1 message redraws the list.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what==1){
                adapter.notifyDataSetChanged();
            }
            super.handleMessage(msg);
        };
    };
    /**
     * Reads each video file on a worker thread and posts one message per video, so the list
     * redraws after each thumbnail.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < activity.videoInfos.size(); i++) {
                DownloadVideoInfo videoInfo = activity.videoInfos.get(i);
                videoInfo.setVideoThumbnail(VideoThumbnailHelper.getThumbnail(videoInfo.getFileSavePath()));
                handler.obtainMessage(1).sendToTarget();
            }
        }
    };
    /**
     * Java lets a Thread object be started only once; this one is started from onCreateView.
     */
    private Thread thread = new Thread(runnable);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before onCreateView so the lists are there for setUpViews and the thread.
        activity = (MyCacheInActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_my_cache_voide_fragement_layout, null, false);
        setUpViews(view);
        // Started after setUpViews so adapter exists when the first message is handled.
        thread.start();
        return view;
    }

    private void setUpViews(View view) {
        listView = (ListView) view.findViewById(R.id.downloaded_voide_lv);
        // All three lists empty (0+0+0) shows the id_ll_top placeholder and hides the list; the
        // lists are read without null checks.
        if (activity.videoInfos.size() + activity.zhanShiInfos.size() + activity.baijiayunInfos.size() == 0) {
            View noTVoide = view.findViewById(R.id.id_ll_top);
            noTVoide.setVisibility(View.VISIBLE);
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
        // The lists go in as videos, ZhanShi, Baijiayun, matching the order openItem uses to split
        // positions.
        adapter = new OldVideoCacheAdapter(activity, activity.videoInfos, activity.zhanShiInfos, activity.baijiayunInfos);
        listView.setAdapter(adapter);
        // 打开
        listView.setOnItemClickListener(new OldVideoItemClickListener(this));
    }

    /**
     * In edit mode the tap toggles this position in the host's selection set and updates the row's
     * holder. Otherwise, with 2 videos and 3 ZhanShi items, positions 0 and 1 are videos, 2 to 4
     * ZhanShi (index position-2), and anything later is Baijiayun (index position-5).
     */
    final void openItem(AdapterView<?> adapterView, View view, int position, long arg3) {
        final int videoFinalSize;
        if (activity.isEditing) {
            if (activity.isSelected(position)) {
                // Boxing picks remove(Object), so the matching value is removed rather than the
                // element at that index.
                activity.selectedPositions.remove(new Integer(position));
                OldVideoCacheAdapter.OldVideoViewHolder holder = (OldVideoCacheAdapter.OldVideoViewHolder) view.getTag();
                holder.selectView.setSelected(false);
            } else {
                activity.selectedPositions.add(new Integer(position));
                OldVideoCacheAdapter.OldVideoViewHolder holder = (OldVideoCacheAdapter.OldVideoViewHolder) view.getTag();
                holder.selectView.setSelected(true);
            }
            activity.updateSelectState();
        } else {
            Intent in = null;
            // A null list is replaced on the host by an empty one so that its size counts as 0.
            if (activity.videoInfos == null) {
                activity.videoInfos = new ArrayList<>();
                videoFinalSize = 0;
            } else {
                videoFinalSize = activity.videoInfos.size();
            }
            if (videoFinalSize > position) {
                in = new Intent(context, VideoRepalyActNew.class);
                final DownloadVideoInfo vinfo = activity.videoInfos.get(position);
                // State "1": vid is the url id and videoPath the saved file; isLocal and isCached
                // are set only here.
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
                if (zhanshiFinalSize + videoFinalSize > position) {
                    final ZhanShiDownloadInfo sinfo = activity.zhanShiInfos.get(position - videoFinalSize);
                    in = new Intent(context, VideoRepalyActNew.class);
                    // State "2" passes the saved file path as vid.
                    in.putExtra("state", "2");
                    in.putExtra("vid", sinfo.getFileSavePath());
                    in.putExtra("title", sinfo.getLabel());
                    startActivity(in);
                } else {
                    // Every position past the first two lists is read from baijiayunInfos after
                    // subtracting both sizes.
                    final BaijiayunDownloadInfo info = activity.baijiayunInfos.get(position - videoFinalSize - zhanshiFinalSize);
                    in = new Intent(context, VideoRepalyActNew.class);
                    // State "3" also sends the item's token and sets BJYlocal.
                    in.putExtra("state", "3");
                    in.putExtra("vid", info.getFileSavePath());
                    in.putExtra("title", info.getLabel());
                    in.putExtra("token", info.getToken());
                    in.putExtra("BJYlocal", true);
                    startActivity(in);
                }
            }
        }
    }

    /**
     * adapter is set only in setUpViews, so this needs the view to exist.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }
}
