// Stand-in for the Baijiayun download SDK (not served here): keeps the download tasks (listed in the
// target folder, so they outlive the app) and creates new ones. Each task fetches its file over HTTP
// from serverAddress, which stands for the vendor's media server.
package com.baijiayun.download;

import com.baijiayun.constant.VideoDefinition;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class DownloadManager {
    /**
     * Base address of the media server (the vendor's servers in the real SDK): the app's server,
     * set where the app sets up the SDK (App.initBjy). While it is null, every task ends with an error.
     */
    public static String serverAddress;

    private String targetFolder;
    private boolean loaded;
    private final List<DownloadTask> tasks = new ArrayList<>();

    DownloadManager() {
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    /**
     * Every file of the stand-in server comes in one definition, so the order changes nothing.
     */
    public void setPreferredDefinitionList(List<VideoDefinition> definitions) {
    }

    /**
     * Reads the tasks listed in the target folder (once).
     */
    @SuppressWarnings("unchecked")
    public void loadDownloadInfo() {
        if (loaded) {
            return;
        }
        loaded = true;
        File list = new File(targetFolder, "tasks.ser");
        if (!list.exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(list))) {
            for (DownloadModel model : (List<DownloadModel>) in.readObject()) {
                tasks.add(new DownloadTask(this, model));
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public Observable<DownloadTask> newVideoDownloadTask(String partnerId, long videoId, String token, String extraInfo) {
        DownloadModel model = new DownloadModel();
        model.videoId = videoId;
        model.targetName = "video_" + videoId + ".mp4";
        return Observable.just(addTask(model, partnerId, token));
    }

    /**
     * sessionId and the last argument pick parts of a playback the stand-in server does not have.
     */
    public Observable<DownloadTask> newPlaybackDownloadTask(String partnerId, long roomId, long sessionId, String token,
                                                            String extraInfo, int version) {
        DownloadModel model = new DownloadModel();
        model.roomId = roomId;
        model.targetName = "playback_" + roomId + ".mp4";
        return Observable.just(addTask(model, partnerId, token));
    }

    public List<DownloadTask> getAllTasks() {
        return tasks;
    }

    public void deleteTask(DownloadTask task) {
        task.cancel();
        tasks.remove(task);
        new File(task.getVideoFilePath()).delete();
        save();
    }

    private DownloadTask addTask(DownloadModel model, String partnerId, String token) {
        model.partnerId = partnerId;
        model.token = token;
        model.targetFolder = targetFolder;
        DownloadTask task = new DownloadTask(this, model);
        tasks.add(task);
        save();
        return task;
    }

    String urlOf(DownloadModel model) {
        if (model.videoId != 0) {
            return serverAddress + "/bjy/video/" + model.videoId + "?token=" + model.token;
        }
        return serverAddress + "/bjy/playback/" + model.roomId + "?token=" + model.token;
    }

    synchronized void save() {
        ArrayList<DownloadModel> models = new ArrayList<>();
        for (DownloadTask task : tasks) {
            models.add(task.video);
        }
        new File(targetFolder).mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(targetFolder, "tasks.ser")))) {
            out.writeObject(models);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
