/*
 * Starts the TOI test host and drives the TeiTeletextMonitor singleton through start, with and
 * without a listener, while the host's media side tunes and stops playback. The listener's
 * callbacks are collected in a queue, with data as byte arrays and the unavailable signal as a
 * string, so the test can wait for either kind. The finally block retunes the host and restores
 * the toi.platform property if it had a value.
 */
package com.calbevel.kreatv.tei.teletext;

import static org.junit.Assert.*;

import android.app.Application;

import com.calbevel.kreatv.toi.ToiTestHost;
import com.calbevel.kreatv.toi.host.ToiPlatformHost;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 3: the teletext feed of the channel playing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowDatagramLocalSocket.class)
public class TeiTeletextMonitorTest {
    /**
     * Filled from the monitor's callbacks and drained by the test, with a timeout on every poll.
     */
    private final BlockingQueue<Object> got = new LinkedBlockingQueue<>();
    private final ITeiTeletextDataListener listener = new ITeiTeletextDataListener() {
        public void onTeletextDataAvailable(byte[] data) { got.add(data); }
        public void onTeletextDataUnavailable() { got.add("unavailable"); }
    };

    private Object nextSignal() throws InterruptedException {
        // Skips byte arrays so that packets still queued do not hide the next signal; a
        // five-second poll with nothing left returns null, which ends the loop.
        for (Object o = got.poll(5, TimeUnit.SECONDS); ; o = got.poll(5, TimeUnit.SECONDS)) if (!(o instanceof byte[])) return o;
    }

    @Test(timeout = 30000)
    public void monitorRelaysTeletextPacketsAndReportsWhenThereAreNone() throws Throwable {
        String saved = System.getProperty("toi.platform");
        ToiPlatformHost host = ToiTestHost.start();
        TeiTeletextMonitor monitor = TeiTeletextMonitor.getInstance();
        try {
            try {
                // Without a listener, start throws IllegalStateException.
                monitor.start();
                fail("no listener");
            } catch (IllegalStateException expected) {
            }
            monitor.addEventListener(listener);
            monitor.start();
            byte[] ts = (byte[]) got.poll(5, TimeUnit.SECONDS);
            // 0x47 is the MPEG transport stream sync byte that starts every packet.
            assertEquals(0x47, ts[0]);
            // The packet id is 13 bits: the low five bits of byte 1 followed by byte 2. For
            // example, 0x02 and 0x40 give 2 << 8 | 64 = 576.
            assertEquals(576, (ts[1] & 0x1f) << 8 | ts[2] & 0xff);
            host.media().stopPlayback();                   // the player goes idle: the monitor stops
            assertEquals("unavailable", nextSignal());

            host.media().tune("dvb://1.1.3", "Sport", false);
            // Drops packets left over from the first run, so the next poll sees only what this
            // start produces.
            got.clear();
            monitor.start();
            // On this service, start reports unavailable straight away.
            assertEquals("unavailable", got.poll(5, TimeUnit.SECONDS));

            host.media().stopPlayback();
            try {
                // With nothing playing, start throws IllegalStateException even though a listener
                // is set.
                monitor.start();
                fail("nothing plays");
            } catch (IllegalStateException expected) {
            }
            monitor.removeEventListener(listener);
        } finally {
            // Retunes the host whatever the outcome, so later tests begin from the same service.
            host.media().tune("dvb://1.1.1", "Události", true);
            if (saved != null) System.setProperty("toi.platform", saved);
        }
    }
}
