package com.calbevel.kreatv.toi;

import com.calbevel.kreatv.toi.host.ToiPlatformHost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Starts the platform stand-in once (per class loader) on a free local port and points the library at it. */
public final class ToiTestHost {
    private static ToiPlatformHost host;

    /**
     * Creates the host only on the first call and keeps it in a static field; later calls reuse it
     * and only set the property again.
     */
    public static synchronized ToiPlatformHost start() throws Throwable {
        if (host == null) {
            // Port 0 lets the system pick a free port, and address() reports the one it chose.
            host = ToiPlatformHost.start(0);
            // This tune runs only when the host is created, so later calls find whatever channel
            // was tuned last.
            host.media().tune("dvb://1.1.1", "Události", true);
        }
        // Set on every call, not just the first, so each caller sees the host's address even if
        // the property was changed since.
        System.setProperty("toi.platform", host.address());
        return host;
    }

    /** Records the callbacks of an asynchronous operation: "progress N", "completed", "error E", "result". */
    public static class Events<T> implements IToiAsynchronousResultOperationListener<T> {
        /**
         * A copy-on-write list, because callbacks may be added from another thread while await()
         * reads the size or the caller prints the list.
         */
        public final List<String> seen = new CopyOnWriteArrayList<>();
        public void onCompleted(IToiAsynchronousOperation op) { seen.add("completed"); }
        public void onError(IToiAsynchronousOperation op) { seen.add("error " + op.getError()); }
        public void onProgress(IToiAsynchronousOperation op) { seen.add("progress " + op.getProgress()); }
        public void onResult(IToiAsynchronousResultOperation<T> op, T result) { seen.add("result"); }

        /** The callbacks seen once n have arrived (the waiters of an operation wake before its listener runs). */
        public List<String> await(int n) throws InterruptedException {
            // Polls every 10 ms, at most 500 times (about 5 s), then returns whatever has arrived
            // even if that is fewer than n.
            for (int k = 0; k < 500 && seen.size() < n; k++) Thread.sleep(10);
            return seen;
        }
    }

    /** Records player events as "state STATE reason" and "param name=value". */
    public static class PlayerEvents implements IToiMediaPlayerListener {
        public final java.util.concurrent.BlockingQueue<String> seen = new java.util.concurrent.LinkedBlockingQueue<>();
        public void onStateChanged(ToiMediaPlayerBase.ToiState state, String reason) { seen.add("state " + state + " " + reason); }
        public void onParameterChanged(String name, String value) { seen.add("param " + name + "=" + value); }
        public void onDataAvailable(boolean status) { }
        public void onPositionStatusChanged(ToiMediaPlayerBase.ToiPositionInfo info) { }
        public void onStreamInfoChanged(List<ToiMediaPlayerBase.ToiComponentEntry> a, List<ToiMediaPlayerBase.ToiComponentEntry> b, List<ToiMediaPlayerBase.ToiComponentEntry> c) { }
        public void onTimeshiftStateChanged(ToiMediaPlayerBase.ToiTimeshiftState state, String reason) { }
        public void onCapabilitiesChanged(int capabilities) { }
        public void onPresentationStatusChanged(ToiMediaPlayerBase.ToiPresentationInfo info) { }
        public void onMediaBufferStatusChanged(ToiMediaPlayerBase.ToiMediaBufferInfo info) { }

        /**
         * Returns null if no event arrives within 5 s, so a printed "null" means an event did not
         * come.
         */
        public String next() throws InterruptedException { return seen.poll(5, java.util.concurrent.TimeUnit.SECONDS); }
    }
}
