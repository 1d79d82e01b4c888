/*
 * Shows timed subtitle text during playback by polling a TimeSource every 500 ms while the view is
 * attached to a window. Each poll asks PlayerSubtitles for the line at the current time, queues it
 * once, and posts a display step timed to the line's start. Showing a line then posts a clear step
 * timed to the line's length. All steps share one Handler that exists only between attach and
 * detach.
 */
package app.norvator.tv.norvator.playback.subtitles;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.LinkedList;

import nl.streamgroup.skylinkcz.R;

public class SubtitleView extends FrameLayout {
    private static final String TAG = "SubtitleView";
    private final Runnable mUpdater;
    // Polls the timer every 500 ms and queues the upcoming subtitle line
    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            if (mTimer != null) {
                scheduleLine(mTimer.getCurrentTime());
            }
            mHandler.postDelayed(this, 500);
        }
    };
    private final Runnable mCleaner;
    /**
     * FIFO of lines already posted for display; each mUpdater run consumes one entry, in queue
     * order.
     */
    private final LinkedList<PlayerSubtitles.SubtitleLine> mLines;
    /**
     * Compared by reference, so a line returned by consecutive polls is queued only once.
     */
    private PlayerSubtitles.SubtitleLine mLastQueued;
    private final TextView mTextView;
    private PlayerSubtitles mPlayerSubtitles;
    private Handler mHandler;
    private TimeSource mTimer;

    {
        mUpdater = () -> showNextLine();
        mCleaner = () -> clearText();

        mLines = new LinkedList<>();
    }

    public interface TimeSource {
        long getCurrentTime();
    }

    public final void setTimerCallback(TimeSource timer) {
        mTimer = timer;
    }

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflated without attaching so it can be added below with full-size, bottom-centered
        // layout params.
        mTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.subtitle_text, this, false);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Created on the thread attaching the view, so every posted step runs on that thread's
        // looper.
        mHandler = new Handler();
        mHandler.post(mTicker);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mHandler.removeCallbacks(mUpdater);
        mHandler.removeCallbacks(mTicker);
        mHandler.removeCallbacks(mCleaner);

        // Re-attaching creates a fresh Handler and restarts the ticker.
        mHandler = null;
    }

    private void scheduleLine(long timestamp) {
        if (mPlayerSubtitles == null) {
            return;
        }
        final PlayerSubtitles.SubtitleLine next = mPlayerSubtitles.findLine(timestamp);

        if (next != null) {
            if (mLastQueued != next) {
                mLines.add(next);
                mLastQueued = next;

                if (next != null) {
                    // For timestamp 10000 and start 10300 this waits 300 ms; a line already under
                    // way gives a negative delay, which the Handler runs without waiting.
                    long delay = next.start - timestamp;
                    mHandler.postDelayed(mUpdater, delay);
                }
            }
        }
    }

    private void showNextLine() {
        final PlayerSubtitles.SubtitleLine polled = mLines.poll();
        if (polled != null) {
            mTextView.setText(polled.text);

            // Drops the clear scheduled by the previous line so it cannot blank this text early.
            mHandler.removeCallbacks(mCleaner);
            // A line from 10300 to 12800 stays on screen 2500 ms.
            mHandler.postDelayed(mCleaner, polled.end - polled.start);
        }
    }

    private void clearText() {
        mTextView.setText("");
    }

    public PlayerSubtitles getPlayerSubtitles() {
        return mPlayerSubtitles;
    }

    /**
     * Takes effect at the next tick; lines already queued still show.
     */
    public void setPlayerSubtitles(PlayerSubtitles playerSubtitles) {
        mPlayerSubtitles = playerSubtitles;
    }
}
