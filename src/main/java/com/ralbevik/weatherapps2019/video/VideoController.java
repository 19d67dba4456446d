package com.ralbevik.weatherapps2019.video;

import android.net.Uri;
import android.widget.VideoView;

/**
 * Plays the live background clips (raw resources) in a VideoView, looping and muted.
 */
public class VideoController {

    private VideoView videoView;
    private String packageName;
    /**
     * 0 means no clip has been loaded yet.
     */
    private int currentRes = 0;

    public VideoController(VideoView videoView, String packageName) {
        this.videoView = videoView;
        this.packageName = packageName;
    }

    public void init() {
        // This runs on every prepare, so each newly set clip also loops and stays muted.
        videoView.setOnPreparedListener(mediaPlayer -> {
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(0f, 0f);
        });
        // A clip that cannot be played leaves the colour background instead of an error dialog
        videoView.setOnErrorListener((mediaPlayer, what, extra) -> true);
    }

    public void resume() {
        // There is nothing to start before the first clip is set.
        if (currentRes != 0) {
            videoView.start();
        }
    }

    public void pause() {
        videoView.pause();
    }

    /**
     * Plays the clip, loading it only when it is not the one already set. 0 means no clip yet.
     */
    public void playVideo(int rawRes) {
        if (rawRes == 0) {
            return;
        }
        if (rawRes != currentRes) {
            changeVideo(rawRes);
        } else {
            // For the same clip, start carries on without setting the Uri again.
            videoView.start();
        }
    }

    public void changeVideo(int rawRes) {
        currentRes = rawRes;
        videoView.setVideoURI(Uri.parse("android.resource://" + packageName + "/" + rawRes));
        videoView.start();
    }
}
