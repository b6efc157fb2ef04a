/*
 * Stand-in for the YouTube Android Player API, which is not served here: a view that plays
 * nothing. It shows the cued video's key, hands the listener a player that keeps what it is told
 * (cued key, fullscreen, playing or not), fails with NETWORK_ERROR when the phone has no network,
 * and a tap on it starts or stops the cued video.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {

    private final Player player = new Player();

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                player.playing = player.videoId != null && !player.playing;
            }
        });
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        NetworkInfo network = ((ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.NETWORK_ERROR);
        } else {
            listener.onInitializationSuccess(this, player, false);
        }
    }

    private class Player implements YouTubePlayer {

        String videoId;
        boolean fullscreen;
        boolean playing;

        @Override
        public void addFullscreenControlFlag(int flag) {
        }

        @Override
        public void cueVideo(String videoId) {
            this.videoId = videoId;
            playing = false;
            setText(videoId);
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }
    }
}
