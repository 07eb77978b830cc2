package com.wellera.activities;

import android.os.Bundle;

import com.google.gson.Gson;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.MotionVideoData;
import com.wellera.exoplayer.BaseVideoActivity;
import com.wellera.exoplayer.ExoVideoView;
import com.wellera.fragments.CourseTreeFragment;
import com.wellera.utils.NetworkUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The play page of a knowledge-point course (video module 14): the chosen point's video plays on
 * top of the course's point tree, a CourseTreeFragment that gets this screen's extras
 * (ClassListBaen, kpid, courseId, module). selectedPointId is the point playing, the kpid extra at
 * first; needScroll stays set until the tree has opened on it.
 */
public class TvActivity extends BaseVideoActivity implements ExoVideoView.ControlListener {

    public String selectedPointId;
    public boolean needScroll = true;
    private ExoVideoView player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);
        player = findViewById(R.id.tv_video_player);
        player.setControlListener(this);
        player.hideBackButtons();
        if (savedInstanceState == null) {
            CourseTreeFragment fragment = new CourseTreeFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.tv_tree_container, fragment).commit();
        }
        playPoint(getIntent().getStringExtra("kpid"));
    }

    /**
     * Asks for the point's video as the lesson screen asks for a lesson's (/video/getvideocode,
     * the point id as vid); a server error shows its errmsg.
     */
    public void playPoint(String kpid) {
        selectedPointId = kpid;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getAccount(context).getUid());
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("courseid", getIntent().getStringExtra("courseId"));
        params.put("type", getIntent().getStringExtra("module"));
        params.put("vid", kpid);
        params.put("ip", NetworkUtils.getIpAddress());
        params.put("definition", player.getDefinition());
        params.put("market", App.channel);
        requestApiWithCode(App.baseUrl + "/video/getvideocode", "【章节课】获取考点视频地址", params, 775);
    }

    @Override
    protected void onJsonResponse(JSONObject response, int requestCode) {
        MotionVideoData video = new Gson().fromJson(response.toString(), MotionVideoData.class);
        player.setCoverUrl(video.getCover()).hideBackButtons()
                .playUrlWithStart(video.getVideocode(), video.getTitle(), video.getLastposition() * 1000L);
        player.setChannelNumber(selectedPointId);
    }

    @Override
    public ExoVideoView getVideoView() {
        return player;
    }
}
