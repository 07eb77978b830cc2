/*
 * Shows the activity's three cached-video lists through one VideoListAdapter and routes row clicks
 * by the same flat position the adapter uses. In edit mode a click toggles that position in the
 * activity's selectedIndices. Otherwise the position is mapped back to its list and a player
 * screen is started, with extras that differ per kind. After the view is built, a background
 * thread computes a frame image for each entry of the first list and posts one message per entry
 * to a handler, which refreshes the list.
 */
package app.cache.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baijiayun.download.DownloadTask;
import com.wellera.R;
import com.wellera.baijiayun.activity.BJYReplayChatRoomActivity;
import com.wellera.fragments.BaseFragment;
import com.wellera.offline.util.VideoRepalyActNew;
import com.wellera.oldDown.BaijiayunDownloadInfo;
import com.wellera.oldDown.DownloadVideoInfo;
import com.wellera.oldDown.ZhanShiDownloadInfo;
import com.wellera.oldDown.activity.MyCacheInActivity;

import app.cache.adapter.VideoListAdapter;
import com.wellera.offline.util.FileUtils;
import offline.download.BaijiayunDownloadManager;

import java.util.ArrayList;

/**
 * 视频 缓存界面
 */
@SuppressLint("ValidFragment")
public class VideoFragment extends BaseFragment {

    /**
     * Set in onCreate, so it is ready for initViews, the click handler and the background task.
     */
    private MyCacheInActivity activity;
    private VideoListAdapter adapter;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MyCacheInActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_my_cache_voide_fragement_layout, null, false);

        initViews(view);

        // Started after initViews so the adapter exists before thumbnailHandler receives messages. A
        // Thread can be started only once, so this runs once per fragment instance.
        thumbnailThread.start();

        return view;
    }


    private void initViews(View view) {

        listView = (ListView) view.findViewById(R.id.downloaded_voide_lv);

        // The empty state appears only when all three lists are empty, and this is decided once,
        // when the view is built.
        if ((activity.videos.size() + activity.zhanShiVideos.size() + activity.baijiaVideos.size()) == 0) {
            view.findViewById(R.id.id_ll_top).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.id_ll_top).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        adapter = new VideoListAdapter(activity, activity.videos, activity.zhanShiVideos, activity.baijiaVideos);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            if (activity.editMode) {
                if (activity.isSelected(position)) {
                    // Boxing keeps remove and add working on the position value rather than
                    // treating it as an index.
                    activity.selectedIndices.remove(new Integer(position));
                    ((VideoListAdapter.VideoViewHolder) view1.getTag()).checkBox.setSelected(false);
                } else {
                    activity.selectedIndices.add(new Integer(position));
                    ((VideoListAdapter.VideoViewHolder) view1.getTag()).checkBox.setSelected(true);
                }
                activity.updateSelectionUi();
            } else {
                // A null first list is replaced on the activity itself, so later reads there also
                // see an empty list.
                if (activity.videos == null) {
                    activity.videos = new ArrayList<>();
                }
                int videoSize = activity.videos.size();
                // The mapping matches the adapter: with 2 videos and 3 of the second kind,
                // position 4 opens second-kind index 2 and position 5 opens third-list index 0.
                if (videoSize > position) {
                    Intent intent = new Intent(context, VideoRepalyActNew.class);
                    DownloadVideoInfo downloadVideoInfo = activity.videos.get(position);
                    // State "1", together with the local and cached flags, plays the saved file,
                    // and the video's id is passed as vid.
                    intent.putExtra("state", "1");
                    intent.putExtra("vid", downloadVideoInfo.getUrlid());
                    intent.putExtra("videoPath", downloadVideoInfo.getFileSavePath());
                    intent.putExtra("title", downloadVideoInfo.getLabel());
                    intent.putExtra("isLocal", true);
                    intent.putExtra("isCached", true);
                    startActivity(intent);
                } else {
                    if (activity.zhanShiVideos == null) {
                        activity.zhanShiVideos = new ArrayList<>();
                    }
                    int zhanshiSize = activity.zhanShiVideos.size();
                    if (videoSize + zhanshiSize > position) {
                        ZhanShiDownloadInfo zhanShiInfo = activity.zhanShiVideos.get(position - videoSize);
                        // State "2" passes the saved file path as vid, not an id.
                        startActivity(new Intent(context, VideoRepalyActNew.class)
                                .putExtra("state", "2")
                                .putExtra("vid", zhanShiInfo.getFileSavePath())
                                .putExtra("title", zhanShiInfo.getLabel())
                        );

                    } else {
                        BaijiayunDownloadInfo baijiayunInfo = activity.baijiaVideos.get(position - videoSize - zhanshiSize);
                        // Third-list entries of type 1 play in VideoRepalyActNew with state "3"
                        // and their token; entries of any other type open
                        // BJYReplayChatRoomActivity.
                        if (baijiayunInfo.getType() == 1) {
                            startActivity(new Intent(context, VideoRepalyActNew.class)
                                    .putExtra("state", "3")
                                    .putExtra("vid", baijiayunInfo.getFileSavePath())
                                    .putExtra("title", baijiayunInfo.getLabel())
                                    .putExtra("token", baijiayunInfo.getToken())
                                    .putExtra("BJYlocal", true)
                            );
                        } else {
                            // The download task is looked up again by the entry's vodid, so that
                            // its video and signal download info can be handed to the replay
                            // screen.
                            DownloadTask downloadTask = BaijiayunDownloadManager.getInstance(context).findTask(Long.valueOf(baijiayunInfo.getVodid()).longValue(), 0);
                            Intent intent = new Intent(context, BJYReplayChatRoomActivity.class);
                            intent.putExtra("BJYislocal", true);
                            intent.putExtra("videoDownloadModel", downloadTask.getVideoDownloadInfo());
                            intent.putExtra("signalDownloadModel", downloadTask.getSignalDownloadInfo());
                            intent.putExtra("videoTitle", baijiayunInfo.getLabel());
                            intent.putExtra("channelnumber", baijiayunInfo.getTvid());
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; each message with what == 1
     * redraws the whole list so newly set thumbnails appear.
     */
    private Handler thumbnailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                adapter.notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }
    };

    // Loads a thumbnail for each cached video and refreshes the list after each one
    private Runnable thumbnailTask = new Runnable() {
        @Override
        public void run() {
            // Runs off the handler's thread and reads activity.videos directly; only the posted
            // message, not this loop, touches the adapter.
            for (int i = 0; i < activity.videos.size(); i++) {
                DownloadVideoInfo downloadVideos = activity.videos.get(i);
                downloadVideos.setVideoThumbnail(FileUtils.getVideoFrame(downloadVideos.getFileSavePath()));
                thumbnailHandler.obtainMessage(1).sendToTarget();
            }
        }
    };
    /**
     * Created together with the fragment and started from onCreateView.
     */
    private Thread thumbnailThread = new Thread(thumbnailTask);

    /**
     * Expects onCreateView to have run first, since that is where the adapter is assigned.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }
}
