/*
 * Shows timed subtitle text over the player by polling a TimeSource instead of getting events from
 * the player. Once the view is attached, a ticker runnable runs every 500 ms. It looks up the cue
 * at the current time in the SubtitleTrack and queues any newly seen cue. A runnable delayed to
 * that cue's start shows it, and a cleaner runnable blanks the text once its duration has passed.
 * All runnables share one Handler that exists only while the view is attached.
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

public class NorvatorSubtitleView extends FrameLayout {
    private static final String TAG = "SubtitleView";

    private final TextView mTextView;
    private Handler mHandler;
    private final Runnable mUpdater;
    private final Runnable mTicker;
    private final Runnable mCleaner;
    private TimeSource mTimer;
    private SubtitleTrack mPlayerSubtitles;
    /**
     * Cues waiting for their delayed show runnable, oldest first; each queued cue posts one show,
     * which polls the head of this list.
     */
    private final LinkedList<SubtitleTrack.SubtitleCue> mLines;
    /**
     * Compared by reference, so a cue spanning several 500 ms ticks is queued only once.
     */
    private SubtitleTrack.SubtitleCue mLastQueued;

    /**
     * An interface to acquire timing information from the player. This class does not have direct
     * access to the player and relies on this callback. Implement this interface and pass it to
     * {@link #setTimerCallback} to set up an interface between {@link NorvatorSubtitleView} and
     * your player.
     */
    public interface TimeSource {
        /**
         * Return the current time in milliseconds.
         */
        public long getCurrentTime();
    }

    public NorvatorSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mUpdater = this::showNextCue;
        mTicker = new Runnable() {
            @Override
            public void run() {
                if (mTimer != null) {
                    updateForTime(mTimer.getCurrentTime());
                }
                // Re-posts itself, so ticking continues every 500 ms until the callback is removed
                // on detach.
                mHandler.postDelayed(this, 500);
            }
        };
        mCleaner = this::clearText;

        mLines = new LinkedList<>();

        LayoutInflater inflater = LayoutInflater.from(context);
        mTextView = (TextView)inflater.inflate(R.layout.subtitle_text, this, false);
        addView(mTextView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    private void clearText() {
        mTextView.setText("");
    }

    private void updateForTime(long timeMs) {
        if (mPlayerSubtitles == null) {
            return;
        }

        SubtitleTrack.SubtitleCue cue = mPlayerSubtitles.cueAt(timeMs);
        if (cue != null) {
            SubtitleTrack.SubtitleCue prev = mLastQueued;
            if (prev != cue) {
                mLines.add(cue);
                mLastQueued = cue;
                if (cue != null) {
                    // Time until the cue starts, e.g. start 10,300 at time 10,000 gives 300 ms; a
                    // cue already under way gives zero or less, and the handler runs the show at
                    // once.
                    final long delay = cue.start - timeMs;
                    mHandler.postDelayed(mUpdater, delay);
                }
            }
        }
    }

    private void showNextCue() {
        SubtitleTrack.SubtitleCue cue = mLines.poll();
        if (cue != null) {
            mTextView.setText(cue.text);
            // Cancels the previous cue's pending clear so it cannot blank this new text early.
            mHandler.removeCallbacks(mCleaner);

            // The display length is the cue's own duration counted from now, e.g. 10,300 to 12,800
            // gives 2,500 ms.
            final long delay = cue.end - cue.start;
            mHandler.postDelayed(mCleaner, delay);
        }
    }

    public SubtitleTrack getPlayerSubtitles() {
        return mPlayerSubtitles;
    }

    public final void setTimerCallback(TimeSource timer) {
        mTimer = timer;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Kick off the ticker
        mHandler = new Handler();
        mHandler.post(mTicker);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops ticking and any pending show or clear before the handler is dropped; queued cues
        // stay in the list.
        mHandler.removeCallbacks(mUpdater);
        mHandler.removeCallbacks(mTicker);
        mHandler.removeCallbacks(mCleaner);
        mHandler = null;
    }

    public void setPlayerSubtitles(SubtitleTrack subtitles) {
        mPlayerSubtitles = subtitles;
    }
}
