/*
 * Plays one YouTube video, whose id arrives in the launching intent's "YT_KEY" extra, in an
 * embedded player above a banner ad. onCreate reads the id, starts player initialization and
 * builds the banner. On success the video is cued and shown fullscreen; on failure the standalone
 * YouTube player takes over and this activity closes. The lifecycle methods pass resume, pause and
 * destroy on to the banner, and a pause while the video is playing ends the activity.
 */
package kr.fensatia.app1;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

public class YouTube_Activity extends YouTubeBaseActivity {
    private AdView adView; // 배너
    private YouTubePlayerView playerView;
    /**
     * Stays null until initialization succeeds, which is why onPause checks it before use.
     */
    private YouTubePlayer my_player;
    String yt_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Child_TV", "YouTube_Activity - onCreate()");

        setContentView(R.layout.youtube_activity);

        // 비디오 영상 아이디키
        final Intent intent = getIntent();
        // Null when the extra is missing, and passed unchanged to both the embedded and the
        // standalone playback paths.
        yt_key = intent.getStringExtra("YT_KEY");
        Log.d("Child_TV", "YouTube_Activity - onCreate(yt_key) : "+yt_key);

        playerView = (YouTubePlayerView) findViewById(R.id.player);
        playerView.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                my_player = youTubePlayer;
                my_player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
                // cueVideo loads the video without starting playback, so the viewer starts it.
                my_player.cueVideo(yt_key);
                my_player.setFullscreen(true);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {//플레이어 초기화 실패 시 외부 플레이어로 재생
                Intent intent = YouTubeStandalonePlayer.createVideoIntent(YouTube_Activity.this, "YOUR_YOUTUBE_API_KEY", yt_key);
                startActivityForResult(intent, 0);
                // Closing right after launching the external player means returning from it skips
                // this activity's empty screen.
                finish();
            }
        });

        //배너 설정
        adView = new AdView(this);
        // SMART_BANNER sizes the ad to the screen width.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(AppController.AD_ID);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ad_LL);
        linearLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("648C4543F2F1F0661A6B60231C41CA7C")
                .build();
        adView.loadAd(adRequest);
    }//onCreate

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
        // A cued or paused video is not playing, so in that state pausing leaves the activity
        // open.
        if (my_player != null && my_player.isPlaying()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}//YouTube_Activity
