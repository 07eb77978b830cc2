/*
 * Creates a Gensee video view, attaches it to whichever of the replay and live players was passed
 * in, and returns it as the fragment's view. If both players are null, the view is returned
 * without being attached to either.
 */
package app.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.gensee.media.VODPlayer;
import com.gensee.player.Player;
import com.gensee.view.GSVideoView;

/**
 * Shows the video of a Gensee room: the replay player's or the live player's, whichever is given.
 */
public class VideoFragment extends Fragment {
    private VODPlayer vodPlayer;
    private Player livePlayer;

    /**
     * The no-argument constructor leaves both players null, which is the state the framework
     * produces when it recreates the fragment on its own.
     */
    public VideoFragment() {
    }

    public VideoFragment(VODPlayer vodPlayer, Player livePlayer) {
        this.vodPlayer = vodPlayer;
        this.livePlayer = livePlayer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is made on each onCreateView, so the player is pointed at the new view each
        // time the fragment's view is rebuilt.
        GSVideoView videoView = new GSVideoView(inflater.getContext());
        if (vodPlayer != null) {
            vodPlayer.setGSVideoView(videoView);
        }
        if (livePlayer != null) {
            livePlayer.setGSVideoView(videoView);
        }
        return videoView;
    }
}
