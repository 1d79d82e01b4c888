/*
 * Singleton wrapper around ExoPlayer's DefaultBandwidthMeter that forwards estimates, listeners
 * and every transfer callback to it, acting as its own TransferListener. getBandwidthMeter creates
 * the instance on first use with the application context and stamps a start time.
 * bandwidthMeterUsed adds the time elapsed since that stamp to a running total and clears the
 * stamp, so each use period is counted once.
 */
package app.norvator.tv.norvator.playback.exo2;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * The app's bandwidth meter: one estimate shared by the players built one after another
 * (ExoPlayer2Factory), so a new player starts from the bitrate the last one measured.
 * It records how long it was used (from getBandwidthMeter to bandwidthMeterUsed).
 */
public class NorvatorBandwidthMeter implements BandwidthMeter, TransferListener {

    /**
     * Lives for the whole process; it is built from the application context, so it holds no
     * activity.
     */
    private static NorvatorBandwidthMeter shared;

    private final DefaultBandwidthMeter meter;
    /**
     * 0 means no use period is open.
     */
    private long usedSince;
    private long usedMs;

    private NorvatorBandwidthMeter(Context context) {
        meter = new DefaultBandwidthMeter.Builder(context).build();
    }

    public static synchronized NorvatorBandwidthMeter getBandwidthMeter(Context context, long now) {
        if (shared == null) {
            shared = new NorvatorBandwidthMeter(context.getApplicationContext());
        }
        // A second call before bandwidthMeterUsed moves the start forward, dropping the earlier
        // stretch from the total.
        shared.usedSince = now;
        return shared;
    }

    public static synchronized void bandwidthMeterUsed(NorvatorBandwidthMeter meter, long now) {
        // A stamp of 0 means the period is already counted, so a repeat adds nothing. For example,
        // start 1000 and end 4000 adds 3000 ms.
        if (meter != null && meter.usedSince > 0) {
            meter.usedMs += now - meter.usedSince;
            meter.usedSince = 0;
        }
    }

    /** Milliseconds of playback this meter measured over. */
    public long getUsedMs() {
        return usedMs;
    }

    @Override
    public long getBitrateEstimate() {
        return meter.getBitrateEstimate();
    }

    @Nullable
    @Override
    public TransferListener getTransferListener() {
        // Returns the wrapper rather than meter, so transfer callbacks pass through it on their
        // way to DefaultBandwidthMeter.
        return this;
    }

    @Override
    public void addEventListener(Handler eventHandler, EventListener eventListener) {
        meter.addEventListener(eventHandler, eventListener);
    }

    @Override
    public void removeEventListener(EventListener eventListener) {
        meter.removeEventListener(eventListener);
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        meter.onTransferInitializing(source, dataSpec, isNetwork);
    }

    @Override
    public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        meter.onTransferStart(source, dataSpec, isNetwork);
    }

    @Override
    public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        meter.onBytesTransferred(source, dataSpec, isNetwork, bytesTransferred);
    }

    @Override
    public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        meter.onTransferEnd(source, dataSpec, isNetwork);
    }
}
