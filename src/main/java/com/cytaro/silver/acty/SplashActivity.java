/*
 * Opening screen that either plays a first-run video introduction or shows an ordinary splash,
 * then routes to the lock, main or login screen. On first run it shows the first layout and
 * fetches app config. Success or Failed then calls startMediaGuide, which offers the video with
 * sound or muted, or skips straight to the closing text. When the video ends, playText presses the
 * begin button on a timer; that clears the first-open flag and calls into3Habit. On later runs a
 * splash ad may be shown before into3Habit. Pause and resume suspend the video and seek it back,
 * and a stopped screen routes onward when it resumes.
 */
package com.cytaro.silver.acty;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.hanks.htextview.scale.ScaleTextView;
import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.Application;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.ManisManager;
import com.cytaro.silver.R;
import com.cytaro.silver.api.ApiGetAppConfig;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.model.AppConfig;
import com.cytaro.silver.util.LogHelper;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.util.Util;
import com.cytaro.silver.widget.FontButton;
import com.cytaro.silver.widget.FontTextView;
import com.cytaro.silver.widget.SkipVideoDialog;
import com.wang.avi.AVLoadingIndicatorView;

public class SplashActivity extends Activity implements OnApiListener{

    private ScaleTextView guideText1, guideText2, guideText3, guideText4, guideText5 , mediaGuideText, mediaGuideText2;
    private FontButton beginBtn, mediaGuideBtn;
    private View splashLayout, firstLayout, volumeView, mediaGuideView;
    private VideoView mVideoView;
    private MediaPlayer mMediaPlayer;
    private AVLoadingIndicatorView loadingView;
    // false : muted  .  true : sound on
    boolean VOLUME_STATE = false;
    private ImageView volumeImage, backShadow;
    private FontTextView volumeText, skip, copyright, mediaGuideMuteBtn;
    /**
     * Starts true and is replaced by the config's value. It is forced false when the config
     * request fails. When false, the video is skipped and onPause and onResume leave the video
     * alone.
     */
    boolean mediaOpen = true;
    /**
     * Default video source; Success replaces it with the config's URL whenever a non-null config
     * arrives.
     */
    String mp4Url = "http://video.example/999.mp4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features and flags are set before setContentView so that they take effect.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_splash);
        Util.setStatusBarColor(this, R.color.dark);

        splashLayout = findViewById(R.id.splash_layout);
        firstLayout = findViewById(R.id.first_layout);

        guideText1 = findViewById(R.id.guide_text1);
        guideText2 = findViewById(R.id.guide_text2);
        guideText3 = findViewById(R.id.guide_text3);
        guideText4 = findViewById(R.id.guide_text4);
        guideText5 = findViewById(R.id.guide_text5);

        beginBtn = findViewById(R.id.begin);

        mVideoView = findViewById(R.id.video_view);
        loadingView = findViewById(R.id.loading);
        volumeView = findViewById(R.id.volume);
        volumeImage = findViewById(R.id.volume_image);
        volumeText = findViewById(R.id.volume_text);
        copyright = findViewById(R.id.copyright);
        backShadow = findViewById(R.id.shadow);
        mediaGuideView = findViewById(R.id.media_guide);
        mediaGuideText = findViewById(R.id.media_guide_text);
        mediaGuideText2 = findViewById(R.id.media_guide_text2);
        mediaGuideBtn = findViewById(R.id.media_guide_btn);
        mediaGuideMuteBtn = findViewById(R.id.media_guide_mute_btn);
        skip = findViewById(R.id.skip);
        // The loading indicator stays hidden until the user picks sound-on or muted play.
        loadingView.hide();

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping asks for confirmation. Confirming clears the first-open flag exactly as
                // the begin button does, so the intro is not shown on the next launch.
                TCAgent.onEvent(SplashActivity.this, "Splash_新用户视频播放  跳过警告");

                SkipVideoDialog skipVideoDialog = new SkipVideoDialog(SplashActivity.this, new SkipVideoDialog.OnSkipListener() {
                    @Override
                    public void onSkip() {
                        HabitSharedPre.instance().setBoolean("is_first_open_731", false);
                        into3Habit();
                    }
                });

                // No dialog is shown on a window that is already finishing.
                if (!SplashActivity.this.isFinishing()) {
                    skipVideoDialog.show();
                }
            }
        });
        beginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(SplashActivity.this, "Splash_新用户视频播放  播放完毕 - 开始新生活");
                // The flag is cleared before routing so that every later launch takes the splash
                // branch.
                HabitSharedPre.instance().setBoolean("is_first_open_731", false);
                into3Habit();
            }
        });

        // A missing key reads as true, so a fresh install takes the first-run branch.
        if(HabitSharedPre.instance().getBooleanDefTrue("is_first_open_731")){
            firstLayout.setVisibility(View.VISIBLE);
            splashLayout.setVisibility(View.GONE);
            HttpRestClient.api(new ApiGetAppConfig(), this);
        }else {
            firstLayout.setVisibility(View.INVISIBLE);
            splashLayout.setVisibility(View.VISIBLE);

            // The handler pair is created only on this branch, which is why onDestroy checks both
            // for null.
            handler = new Handler();
            splashhandler = new SplashHandler();

            // The ad's onNext callback routes onward. Without an ad the screen routes at once.
            if (ManisManager.instance().shouldShowAd()) {
                ManisManager.instance().loadSplashAd(this, findViewById(R.id.ad_container), new ManisManager.OnAdListener() {
                    @Override
                    public void onNext() {
                        into3Habit();
                    }
                });
            } else {
                into3Habit();
            }
        }


    }

    /**
     * Set only when onPause suspended a playing video. It tells onResume to resume that video and
     * seek back to where it stopped.
     */
    boolean onPause;

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
        // Once the screen has been stopped, coming back to it routes onward instead of showing the
        // intro or splash again.
        if (mForceGoMain) {
            into3Habit();
        }
        // resume() reopens the suspended video and seekTo returns to the saved position. The flag
        // is cleared only when a video view exists.
        if(onPause && mediaOpen){
            if(mVideoView != null) {
                onPause = false;
                mVideoView.resume();
                mVideoView.seekTo(currentPos);
            }
        }
    }

    /**
     * Playback position in milliseconds, saved in onPause and restored in onResume.
     */
    int currentPos;

    /**
     * With mediaOpen true this shows the question layer with its two play choices and the volume
     * toggle. With it false it hides all video controls and goes straight to the closing text.
     */
    private void startMediaGuide() {
        if(mediaOpen) {
            backShadow.setVisibility(View.GONE);
            beginBtn.setVisibility(View.GONE);
            copyright.setVisibility(View.GONE);
            volumeView.setVisibility(View.GONE);
            skip.setVisibility(View.VISIBLE);
            mediaGuideView.setVisibility(View.VISIBLE);
            mediaGuideBtn.setVisibility(View.INVISIBLE);
            mediaGuideMuteBtn.setVisibility(View.INVISIBLE);

            mediaGuideText.animateText("在你的余生面前");
            // The second line and both choice buttons appear 800 ms after the first line, so no
            // choice can be made before the question is shown.
            mediaGuideText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mediaGuideText2.animateText("愿意花3分钟陪自己看一部短片吗？");
                    mediaGuideBtn.setVisibility(View.VISIBLE);
                    mediaGuideMuteBtn.setVisibility(View.VISIBLE);

                }
            }, 800);

            mediaGuideBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaGuideView.setVisibility(View.GONE);
                    // The choice is stored in VOLUME_STATE before playback. onPrepared applies it
                    // through setVolume, because a MediaPlayer to change only exists from that
                    // point on.
                    VOLUME_STATE = true;
                    loadingView.show();
                    playMedia();
                    TCAgent.onEvent(SplashActivity.this, "Splash_新用户视频播放  开始播放");
                }
            });

            mediaGuideMuteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaGuideView.setVisibility(View.GONE);
                    VOLUME_STATE = false;
                    loadingView.show();
                    playMedia();
                    TCAgent.onEvent(SplashActivity.this, "Splash_新用户视频播放  静音播放");
                }
            });

            volumeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle flips the current state; setVolume stores the new value, so the
                    // next tap flips it back.
                    if (VOLUME_STATE) {
                        setVolume(false);
                        TCAgent.onEvent(SplashActivity.this, "Splash_新用户视频播放  关闭声音");
                    } else {
                        setVolume(true);
                        TCAgent.onEvent(SplashActivity.this, "Splash_新用户视频播放  打开声音");
                    }
                }
            });
        }else {
            if(mVideoView != null) {
                mVideoView.setVisibility(View.GONE);
            }
            copyright.setVisibility(View.GONE);
            volumeView.setVisibility(View.GONE);
            skip.setVisibility(View.GONE);
            backShadow.setVisibility(View.VISIBLE);
            playText();
        }

    }

    /**
     * Sets the source and the prepared, completion and error listeners, then calls start(). The
     * spinner shown by the caller stays up until onPrepared hides it.
     */
    private void playMedia(){
        mVideoView.setVideoURI(Uri.parse(mp4Url));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The player is kept so setVolume can change it. Before this, setVolume only
                // updates the icon and the label.
                mMediaPlayer = mp;
                loadingView.hide();
                copyright.setVisibility(View.VISIBLE);
                volumeView.setVisibility(View.VISIBLE);
                setVolume(VOLUME_STATE);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion leaves the screen in the same state as the no-video branch of
                // startMediaGuide, ending in playText.
                mVideoView.setVisibility(View.GONE);
                copyright.setVisibility(View.GONE);
                volumeView.setVisibility(View.GONE);
                skip.setVisibility(View.GONE);
                backShadow.setVisibility(View.VISIBLE);
                playText();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogHelper.e(SplashActivity.class, "OnErrorListener what=" + what
                        + " extra=" + extra);
                // A server-died error gets a network message. For MEDIA_ERROR_UNKNOWN, only the IO
                // and timed-out extras get a message. All other errors are only logged.
                if(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED){
                    ToastHelper.show(SplashActivity.this, "网络异常，请检查网络后重试");
                }else if(what == MediaPlayer.MEDIA_ERROR_UNKNOWN){
                    if(extra == MediaPlayer.MEDIA_ERROR_IO){
                        ToastHelper.show(SplashActivity.this, "播放源异常");
                    }else if(extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT){
                        ToastHelper.show(SplashActivity.this, "网络超时，请检查网络后重试");
                    }
                }
                // Returning false leaves the error unhandled, so VideoView's default error
                // handling still runs.
                return false;
            }
        });
        mVideoView.start();
    }

    /**
     * After 500 ms this shows the begin button. 2000 ms later it clicks the button itself, about
     * 2.5 s in total, which clears the first-open flag and routes onward, unless the screen has
     * finished by then.
     */
    private void playText() {
        guideText1.postDelayed(new Runnable() {
            @Override
            public void run() {
                beginBtn.setVisibility(View.VISIBLE);
                // The splash layout becomes visible together with the begin button.
                splashLayout.setVisibility(View.VISIBLE);
                beginBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A screen that has routed onward meanwhile is not routed again.
                        if (!isFinishing()) {
                            beginBtn.callOnClick();
                        }
                    }
                }, 2000);
            }
        }, 500);
    }

    /**
     * The icon and label always change. The player's volume changes only once a player has been
     * prepared, and any exception from it is printed and swallowed. The state is saved last, so
     * the toggle reads the new value.
     */
    private void setVolume(boolean isOpenVolume) {
        if (isOpenVolume) {
            volumeImage.setImageResource(R.mipmap.volume_on);
            volumeText.setText("声音已经开启");
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.setVolume(1, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            volumeImage.setImageResource(R.mipmap.volume_off);
            volumeText.setText("强烈建议打开声音");
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.setVolume(0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        VOLUME_STATE = isOpenVolume;
    }

    /**
     * Runnable that routes onward. onDestroy removes it from the handler so it cannot run after
     * the screen is destroyed.
     */
    private class SplashHandler implements Runnable{
        public void run(){
            into3Habit();
        }
    }
    /**
     * Set in onStop and read in onResume.
     */
    private boolean mForceGoMain;
    private Handler handler;
    private SplashHandler splashhandler;


    /**
     * A missing or empty token leads to login. A token together with a non-null lock_key leads to
     * the lock screen. Any other token leads to main. Every branch finishes this screen, so Back
     * does not return to the splash.
     */
    private void into3Habit(){
        if(!TextUtils.isEmpty(HabitSharedPre.instance().getString("token"))){
            if(HabitSharedPre.instance().getString("lock_key") != null){
                Intent intent = new Intent(SplashActivity.this, LockActivity.class);
                startActivity(intent);
                finish();
            }else {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }else {
            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void Success(String api, Object object) {
        // Only the config path is handled. A null config keeps the default mediaOpen and video
        // source.
        if(api.equals("habit/getAppConfig")){
            AppConfig appConfig = (AppConfig) object;
            if(appConfig != null){
                LogHelper.i(this.getClass(), "appConfig " + appConfig.isMediaOpen());
                mediaOpen = appConfig.isMediaOpen();
                mp4Url = appConfig.getMp4Url();
            }

            // The guide starts whether or not a config arrived.
            startMediaGuide();
        }
    }

    @Override
    public void Failed(String api, String message) {
        ToastHelper.show(this, message);
        // Any failed request turns the video off, so the guide goes straight to the closing text.
        mediaOpen = false;
        startMediaGuide();

    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
        if(mediaOpen){
            // Only a video that is actually playing is suspended. Its position is saved first,
            // because suspend releases the player.
            if(mVideoView != null && mVideoView.isPlaying()) {
                onPause = true;
                currentPos = mVideoView.getCurrentPosition();
                mVideoView.suspend();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set on every stop, so any later onResume routes onward.
        mForceGoMain = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mVideoView != null) {
            // Playback is stopped, and any pending routing callback is removed, so neither
            // outlives the screen.
            mVideoView.stopPlayback();
        }
        if(handler != null && splashhandler != null) {
            handler.removeCallbacks(splashhandler);
        }
    }

}
