/*
 * Drives a horizontal 24-hour time ruler and a "now" indicator, and publishes the time under the
 * ruler's scroll position as epoch milliseconds. Scroll offsets are mapped linearly to seconds of
 * the local day, so the current time becomes a pixel position that the list scrolls to and the
 * indicator follows. Scroll events push timestamps into an emitter that the shared, throttled
 * observable exposes. A one-minute timer, active while attached and visible, moves the
 * current-time position and re-centres the list unless the user has touched it. Timer ticks are
 * posted to the handler created with the view, so position work runs on that thread.
 */
package app.norvator.tv.norvator.tvguide.epgSlider;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.norvator.tv.norvator.common.ui.CenterItemLayoutManager;
import app.norvator.tv.norvator.databinding.TimeLineBinding;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;

import java.util.concurrent.TimeUnit;

import nl.streamgroup.skylinkcz.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TimeLineView extends FrameLayout {

    private static final String TAG = "TimeLineView";

    static final long HALF_HOUR_MILLIS = TimeUnit.MINUTES.toMillis(30);
    /**
     * Forty-eight half-hour slots plus one, so the last slot can mark the end of the day:
     * 86,400,000 / 1,800,000 + 1 = 49.
     */
    static final int SLOT_COUNT = (int) (TimeUnit.DAYS.toMillis(1) / HALF_HOUR_MILLIS) + 1;

    private static final int MAX_ANGLE = 90;
    private static final int TIMESTAMP_THROTTLE_MS = 200;

    private ViewTreeObserver.OnScrollChangedListener listener = this::onScrollChanged;

    private final float secWidthRepresentation;
    private final int itemWidth;
    private Handler handler;

    private TimeLineBinding binding;
    private Disposable timerSubscription;
    private int currentPosition;
    private int maxDistance;
    private final Observable<Long> timeLineObservable;
    private Emitter<? super Long> timeLineEmitter;
    private boolean manualScrolling;

    public TimeLineView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        itemWidth = (int) getResources().getDimension(R.dimen.time_line_item_width);

        // The emitter is captured when the shared upstream is first subscribed.
        // distinctUntilChanged drops repeated scroll values, throttleLast keeps only the latest
        // value per 200 ms window, and each later subscription pushes the current timestamp
        // through the emitter.
        timeLineObservable = Observable
                .<Long>create(this::startTimeLine)
                .distinctUntilChanged()
                .share()
                .throttleLast(TIMESTAMP_THROTTLE_MS, TimeUnit.MILLISECONDS)
                .doOnSubscribe(this::emitTimeStamp);
        handler = new Handler();

        binding = TimeLineBinding.inflate(LayoutInflater.from(context), this, true);
        binding.setLandTablet(getResources().getBoolean(R.bool.is_land_tablet));

        // Pixels per second, spreading the 48 slot widths over one day; with a 100 px item, 4800 /
        // 86400 is about 0.0556, so noon falls at 2400 px.
        secWidthRepresentation = (float) ((SLOT_COUNT - 1) * itemWidth) / TimeUnit.DAYS.toSeconds(1);

        updateCurrentPosition();

        binding.timeLineList.setAdapter(new TimeLineAdapter());
        binding.timeLineList.setOnTouchListener(this::onListTouch);
        binding.nowIndicator.setOnClickListener(this::onNowClicked);
    }

    private void startTimeLine(ObservableEmitter timeLineEmitter) {
        this.timeLineEmitter = timeLineEmitter;
        this.timeLineEmitter.onNext(getTimeLineTimeStamp());
    }

    private void emitTimeStamp(Disposable d) {
        if (timeLineEmitter == null)
            return;

        timeLineEmitter.onNext(getTimeLineTimeStamp());
    }

    private boolean onListTouch(View view, MotionEvent motionEvent) {
        manualScrolling = true;
        // Returning false leaves the touch to the list; the flag only stops timer ticks from
        // snapping the list back to now.
        return false;
    }

    private void onNowClicked(View v) {
        scrollBackToNow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "subscribe timerSubscription");
        binding.timeLineList.getViewTreeObserver().addOnScrollChangedListener(listener);
        subscribeTimer();
    }

    private void subscribeTimer() {
        // Flowable.interval ticks off the main thread, so onTimerTick only posts work to the
        // handler.
        timerSubscription = Flowable.interval(1, TimeUnit.MINUTES).onBackpressureDrop()
                .doOnError(Throwable::printStackTrace)
                .subscribe(this::onTimerTick);
    }

    private void onTimerTick(Long time) {
        handler.post(this::refreshPosition);
        if (!manualScrolling) {
            handler.post(this::scrollBackToNow);
        }
    }

    @MainThread
    private void refreshPosition() {
        updateCurrentPosition();
        onScrollChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "unsubscribe timerSubscription");
        binding.timeLineList.getViewTreeObserver().removeOnScrollChangedListener(listener);
        timerSubscription.dispose();
        // Nulling the emitter stops onScrollChanged and emitTimeStamp from pushing into the
        // completed stream.
        if (timeLineEmitter != null) {
            timeLineEmitter.onComplete();
            timeLineEmitter = null;
        }
    }

    private void updateCurrentPosition() {
        int secOfDay = DateTime.now(DateTimeZone.getDefault()).getSecondOfDay();
        currentPosition = (int) (secOfDay * secWidthRepresentation);
    }

    private void onScrollChanged() {
        // A zero maxDistance means the layout has not been measured yet; the first scroll event
        // measures it and sets the initial scroll. This repeats while the result stays zero.
        if (maxDistance == 0) {
            computeMaxDistance();
            scrollToCurrentPosition();
        }
        int currentScrollX = binding.timeLineList.computeHorizontalScrollOffset();

        if (timeLineEmitter != null) {
            long timeStamp = pixelsToTimeMillis(currentScrollX);
            timeLineEmitter.onNext(timeStamp);
        }

        // Moves the indicator toward the real current time, clamped to ±maxDistance so it stays
        // within the ruler; the equality check skips redundant view updates.
        int distance = currentPosition - currentScrollX;

        if (distance < -maxDistance) {
            distance = -maxDistance;
        } else if (distance > maxDistance) {
            distance = maxDistance;
        }

        float value = distance;
        if (value == binding.nowIndicator.getTranslationX()) {
            return;
        }

        binding.nowIndicator.setTranslationX(value);

        // Within 90 px of the clamp, the indicator tilts up to 90 degrees. For example, with
        // maxDistance 300 and distance 250, delta is 50, the angle is 40, and the rotation is -40;
        // at the clamp it reaches ±90.
        int delta = maxDistance - Math.abs(distance);
        if (delta <= MAX_ANGLE) {
            int angle = MAX_ANGLE - delta;
            binding.nowIndicator.setRotation(distance > 0 ? -angle : angle);
        } else {
            binding.nowIndicator.setRotation(0);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        switch (visibility) {
            case VISIBLE:
                // A live timer means the view never went hidden, so there is nothing to restore.
                if (timerSubscription != null && !timerSubscription.isDisposed()) {
                    return;
                }
                refreshPosition();
                subscribeTimer();
                scrollBackToNow();
                break;
            case INVISIBLE:
            case GONE:
                if (timerSubscription == null || timerSubscription.isDisposed()) {
                    return;
                }
                timerSubscription.dispose();
                break;
        }
    }

    private void computeMaxDistance() {
        maxDistance = (int) binding.timeLineEnd.getX() - binding.nowIndicator.getHeight() / 2;
    }

    /**
     * Padding centres one item in the list. A remainder-based offset lands mid-item: with 100 px
     * items, position 2430 scrolls to item 24 shifted by -30 px.
     */
    private void scrollToCurrentPosition() {
        int padding = binding.timeLineList.getWidth() / 2 - itemWidth / 2;
        CenterItemLayoutManager layoutManager = new CenterItemLayoutManager(getContext(), RecyclerView.HORIZONTAL, padding);
        binding.timeLineList.setLayoutManager(layoutManager);
        layoutManager.scrollToPositionWithOffset(currentPosition / itemWidth, -(currentPosition % itemWidth));
    }

    private void scrollBackToNow() {
        manualScrolling = false;
        int delta = currentPosition - binding.timeLineList.computeHorizontalScrollOffset();
        binding.timeLineList.smoothScrollBy(delta, 0);
        // The indicator is reset at once; scroll events during the smooth scroll then re-derive
        // its translation.
        binding.nowIndicator.setTranslationX(0);
        binding.nowIndicator.setRotation(0);
    }

    private long getTimeLineTimeStamp() {
        int currentScrollX = binding.timeLineList.computeHorizontalScrollOffset();
        return pixelsToTimeMillis(currentScrollX);
    }

    private long pixelsToTimeMillis(float pixels) {
        // Pixels are truncated to whole seconds. The current local wall time, expressed as epoch
        // milliseconds, is floored to local midnight, the offset is added, and the zone offset is
        // then subtracted to give an epoch instant. For example, 2400 px at 0.0556 px/s becomes
        // 12:00 local today.
        long secondsPassed = (long) (pixels / secWidthRepresentation);
        long timeStamp = secondsPassed * TimeUnit.SECONDS.toMillis(1);

        long currentTimeStamp = System.currentTimeMillis() + DateTimeZone.getDefault().getOffset(System.currentTimeMillis());
        long startOfToday = currentTimeStamp - currentTimeStamp % TimeUnit.DAYS.toMillis(1);
        long localTimeStamp = startOfToday + timeStamp;
        return localTimeStamp - DateTimeZone.getDefault().getOffset(localTimeStamp);
    }

    public Observable<Long> getTimeLineObservable() {
        return timeLineObservable;
    }
}
