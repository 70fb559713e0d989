/*
 * Builds the standard control layer over the base video player. It inflates the layout, hands the
 * surface container to the base class, and wires the play, fullscreen, back and seek controls to
 * inherited playback and screen methods. The base class calls back into onStateChanged, which
 * relabels the play and fullscreen buttons, and into onProgress, which moves the seek bar and the
 * time labels. The isTrackingTouch flag is shared by the seek listener and onProgress, so an
 * ongoing drag is never overwritten and the seek is sent only when the finger lifts.
 */
package com.selrovex.frame.util.jcvideoplayerlib.customview;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.util.jcvideoplayerlib.JCVideoPlayer;

import java.util.Locale;

/**
 * 标准播放器界面：标题栏（关闭、标题）、播放/暂停按钮、进度条、时间、全屏按钮
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {

    private TextView tv_back;
    private TextView tv_title;
    private TextView tv_start;
    private TextView tv_current;
    private TextView tv_total;
    private TextView tv_fullscreen;
    private SeekBar sb_progress;
    // 正在拖动进度条
    private boolean isTrackingTouch;

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        // Inflates into this view itself; textureViewContainer is not declared here, and is
        // assigned from the layout so the inherited code can use it.
        View.inflate(context, R.layout.jc_layout_standard, this);
        textureViewContainer = (ViewGroup) findViewById(R.id.jc_surface_container);
        tv_back = (TextView) findViewById(R.id.jc_back);
        tv_title = (TextView) findViewById(R.id.jc_title);
        tv_start = (TextView) findViewById(R.id.jc_start);
        tv_current = (TextView) findViewById(R.id.jc_current);
        tv_total = (TextView) findViewById(R.id.jc_total);
        tv_fullscreen = (TextView) findViewById(R.id.jc_fullscreen);
        sb_progress = (SeekBar) findViewById(R.id.jc_progress);

        tv_start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        tv_fullscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button toggles: in fullscreen it exits, and in any other screen mode it
                // enters fullscreen in landscape.
                if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
                    quitFullscreen();
                } else {
                    enterFullscreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
        tv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 全屏时先退出全屏，否则请宿主关闭播放器
                if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
                    quitFullscreen();
                } else if (mOnPlayingListener != null) {
                    mOnPlayingListener.exit();
                }
            }
        });
        sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags update the time label live; onProgress sets the label itself for
                // programmatic moves.
                if (fromUser) {
                    tv_current.setText(stringForTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTrackingTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTrackingTouch = false;
                // Seeks once, on release, to the thumb position; the bar's max is the duration
                // from onProgress, so progress uses the same units as position.
                seekTo(seekBar.getProgress());
            }
        });
        // Runs after the views are bound so the buttons start with the labels for the current
        // state.
        onStateChanged();
    }

    @Override
    public boolean setUp(String url, int screen, Object... objects) {
        boolean result = super.setUp(url, screen, objects);
        // Resets only when the base setUp accepts the url. The title is the first extra object's
        // toString, or empty when no objects or a null first object is passed.
        if (result) {
            tv_title.setText(objects != null && objects.length > 0 && objects[0] != null ? objects[0].toString() : "");
            sb_progress.setProgress(0);
            tv_current.setText(stringForTime(0));
            tv_total.setText(stringForTime(0));
        }
        return result;
    }

    @Override
    protected void onStateChanged() {
        // Returns without touching views when called before init has found them.
        if (tv_start == null) {
            return;
        }
        switch (currentState) {
            case CURRENT_STATE_PLAYING:
                tv_start.setText("❚❚");
                break;
            case CURRENT_STATE_PREPARING:
                tv_start.setText("…");
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                tv_start.setText("↻");
                break;
            case CURRENT_STATE_ERROR:
                tv_start.setText("!");
                break;
            // Any state not listed above shows the play symbol.
            default:
                tv_start.setText("▶");
                break;
        }
        tv_fullscreen.setText(currentScreen == SCREEN_WINDOW_FULLSCREEN ? "退出全屏" : "全屏");
    }

    @Override
    protected void onProgress(int position, int duration) {
        // While the user drags, updates are dropped so the thumb and label stay where the finger
        // put them.
        if (isTrackingTouch) {
            return;
        }
        // A negative duration becomes a max of 0, and stringForTime clamps it the same way for the
        // label.
        sb_progress.setMax(Math.max(duration, 0));
        sb_progress.setProgress(position);
        tv_current.setText(stringForTime(position));
        tv_total.setText(stringForTime(duration));
    }

    private static String stringForTime(int timeMs) {
        // Negative times count as 0. Example: 3725000 ms gives 3725 s, which is 1 h, 2 min and 5
        // s, so "1:02:05"; 65000 ms has no hours and gives "01:05". Minutes wrap at 60 because
        // hours are shown separately.
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }
}
