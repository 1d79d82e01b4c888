package com.calbevel.kreatv.toi.example;

import android.app.Application;

import com.calbevel.kreatv.tei.teletext.ITeiTeletextDataListener;
import com.calbevel.kreatv.tei.teletext.ShadowDatagramLocalSocket;
import com.calbevel.kreatv.tei.teletext.TeiTeletextMonitor;
import com.calbevel.kreatv.toi.*;
import com.calbevel.kreatv.toi.host.ToiPlatformHost;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Example caller of the TOI library: starts the platform stand-in on a free local port and runs
 * each job once, printing what came back. It runs under Robolectric (the Android runtime the
 * teletext monitor needs: Log, LocalSocket); main() starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowDatagramLocalSocket.class)
public class ToiExample {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(ToiExample.class);
        r.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    static void print(String job, Object what) {
        System.out.println(job + ": " + what);
    }

    @Test
    public void run() throws Throwable {
        // The host must be started first, because every later getInstance call comes after
        // toi.platform has been set here.
        ToiPlatformHost host = ToiTestHost.start();
        print("platform", host.address());

        ToiMediaService media = ToiMediaService.getInstance();
        ToiMediaPlayer player = media.createPlayerInstance();
        ToiMediaPlayerBase.ToiStreamInfo info = player.getStreamInfo();
        print("1 media", player.getState() + " " + player.getUrl() + " '" + info.title + "' components " + info.availableComponents.size()
                + ", players " + media.enumeratePlayers().size() + ", session " + player.getSessionId());
        // The listener is added before the host stops and retunes, so that both state changes
        // reach the queue. Each next() waits up to 5 seconds and yields null on timeout, so a
        // missing event prints as null instead of failing.
        ToiTestHost.PlayerEvents events = new ToiTestHost.PlayerEvents();
        player.addEventListener(events);
        host.media().stopPlayback();
        host.media().tune("dvb://1.1.1", "Události", true);
        print("1 media events", events.next() + ", " + events.next());

        ToiMediaSession session = media.openSession(player.getSessionId());
        // The subscription comes before setParameter so that the AudioLanguage change is queued
        // for the events.next() call in the print below.
        player.subscribeParameter(events, "AudioLanguage");
        session.setParameter("AudioLanguage", "eng");
        // The socket uses an ephemeral loopback port. Registering its address under the relay path
        // in LOCAL_SOCKETS sends the relay for that path to this socket. The print reports the
        // received datagram's length as a TS packet.
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            ToiPlatformHost.LOCAL_SOCKETS.put("/tmp/example-relay", (InetSocketAddress) socket.getLocalSocketAddress());
            int relay = session.addPacketDataRelay(0x101, "/tmp/example-relay");
            DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
            socket.receive(p);
            // The relay is removed right after one datagram arrives, so only that first packet is
            // counted.
            session.removeDataRelay(relay);
            print("2 session", "AudioLanguage=" + session.getParameter("AudioLanguage") + ", " + events.next() + ", relayed " + p.getLength() + "-byte TS packet");
        }
        // The listener is removed before the session and player are released, so no further events
        // land in a queue that is no longer read.
        player.removeEventListener(events);
        session.releaseInstance();
        player.releaseInstance();

        BlockingQueue<Object> teletext = new LinkedBlockingQueue<>();
        ITeiTeletextDataListener tl = new ITeiTeletextDataListener() {
            public void onTeletextDataAvailable(byte[] data) { teletext.add(data); }
            public void onTeletextDataUnavailable() { teletext.add("unavailable"); }
        };
        TeiTeletextMonitor monitor = TeiTeletextMonitor.getInstance();
        monitor.addEventListener(tl);
        monitor.start();
        // The first queued item is cast to byte[]. If "unavailable" arrives first, the cast
        // throws. If nothing arrives within 5 seconds, ts is null and the PID read below throws,
        // failing the test.
        byte[] ts = (byte[]) teletext.poll(5, TimeUnit.SECONDS);
        monitor.stop();
        // The monitor is stopped before retuning to a channel tuned with false, and the queue is
        // cleared, so the next poll sees only what the restarted monitor reports for that channel.
        host.media().tune("dvb://1.1.3", "Sport", false);
        teletext.clear();
        monitor.start();
        // The PID is the low 5 bits of byte 1 joined with byte 2. For example, bytes 0x41 and 0x01
        // give (0x01 << 8) | 0x01 = 257.
        print("3 teletext", "packet of pid " + ((ts[1] & 0x1f) << 8 | ts[2] & 0xff) + "; channel without teletext: " + teletext.poll(5, TimeUnit.SECONDS));
        monitor.removeEventListener(tl);
        host.media().tune("dvb://1.1.1", "Události", true);

        ToiRecordingService pvr = ToiRecordingService.getInstance();
        ToiRecordingService.ToiTimeScheduleParameters sp = new ToiRecordingService.ToiTimeScheduleParameters();
        ToiRecordingService.ToiSchedule s = new ToiRecordingService.ToiSchedule();
        s.url = "dvb://1.1.2";
        // The range starts 1000 ms before now, so the schedule has already begun when the recorder
        // instance is created below.
        s.range.start = System.currentTimeMillis() - 1000;
        s.range.duration = 1800;
        sp.schedules.add(s);
        String rec = pvr.scheduleAtTime(new ToiTestHost.Events<>(), sp).waitForResult().scheduledRecording.recordingId;
        ToiMediaRecorder recorder = media.createRecorderInstance();
        print("4 recorder", recorder.getState() + " " + recorder.getUrl() + " content " + recorder.getContentId() + " asset " + recorder.getAssetId());
        recorder.releaseInstance();
        ToiRecordingService.ToiRecordingsParameters rp = new ToiRecordingService.ToiRecordingsParameters();
        // The recordings are read before unscheduling; the print's second getRecordings call gives
        // the count afterwards.
        List<ToiRecordingService.ToiRecordingInfo> recs = pvr.getRecordings(new ToiTestHost.Events<>(), rp).waitForResult();
        ToiRecordingService.ToiUnscheduleRecordingsParameters up = new ToiRecordingService.ToiUnscheduleRecordingsParameters();
        up.recordings.add(rec);
        pvr.unscheduleRecordings(new ToiTestHost.Events<>(), up).waitForCompletion();
        print("5 pvr", "scheduled " + rec + ", read back " + recs.size() + " (" + recs.get(0).state + "), after unschedule "
                + pvr.getRecordings(new ToiTestHost.Events<>(), rp).waitForResult().size());

        ToiContentService.ToiSearchParameters q = new ToiContentService.ToiSearchParameters();
        ToiContentService.ToiCondition c = new ToiContentService.ToiCondition();
        c.id = "Genre";
        ToiContentService.ToiRestriction r = new ToiContentService.ToiRestriction();
        r.equals = Optional.of("News");
        c.restrictions.add(r);
        // This is a single Genre condition with one equals restriction. The print reads
        // found.get(0) and found.get(1), so fewer than two matches throws
        // IndexOutOfBoundsException.
        q.contentConditions = Optional.of(List.of(c));
        List<ToiContentService.ToiContentInfo> found = ToiContentService.getInstance().search(new ToiTestHost.Events<>(), q).waitForResult();
        print("6 content", found.size() + " news: " + found.get(0).properties.get(0).value + ", " + found.get(1).properties.get(0).value);

        ToiAssetManagerService am = ToiAssetManagerService.getInstance();
        String asset = am.createAsset(ToiAssetManagerService.ToiAssetType.ASSET_IMAGE);
        ToiAssetManagerService.ToiProperty title = new ToiAssetManagerService.ToiProperty();
        title.id = "Title";
        title.value = "Cover";
        am.setProperties(asset, List.of(title));
        print("7 assets", asset + " " + am.getAllProperties(asset).size() + " properties, storages " + am.getAssetStorages().size());
        am.removeAsset(new ToiTestHost.Events<>(), asset).waitForCompletion();

        ToiStorageService storage = ToiStorageService.getInstance();
        // This takes the first id the service lists.
        ToiStorageDevice disk = storage.getStorageDevice(storage.getStorageDeviceIds().get(0));
        // The partition is unmounted after the print, so the mount point shown is read while it is
        // mounted.
        disk.mountPartition(new ToiTestHost.Events<>(), 1, "/mnt/hdd").waitForCompletion();
        print("8 storage", storage.getDevices().size() + " devices, " + disk.getStorageInfo().model + " partition 1 mounted at " + disk.getPartitionInfo(1).mountPoint);
        disk.unmountPartition(new ToiTestHost.Events<>(), 1).waitForCompletion();

        ToiFrontendService fe = ToiFrontendService.getInstance();
        ToiDvbCScanner.ToiScanParameters cp = new ToiDvbCScanner.ToiScanParameters();
        // 322_000_000 is 322 MHz, matching the print label. The print calls get() on the first
        // result's services Optional, so an empty Optional throws.
        cp.frequency = Optional.of(322_000_000L);
        List<ToiDvbCScanner.ToiDvbCScanInfo> scan = fe.createDvbCScanner().scan(new ToiTestHost.Events<>(), cp, ToiDvbScannerBase.ToiStoreMode.STORE_MODE_OVERWRITE).waitForResult();
        print("9 frontends", fe.getFrontends() + ", tuner 0 locked " + fe.getFrontendInfo(0).isLocked + ", DVB-C scan of 322 MHz: tsid "
                + scan.get(0).transponder.transportId + " " + scan.get(0).services.get().get(0).name);

        ToiInformationService is = ToiInformationService.getInstance();
        // The value is stored with STORAGE_PERMANENT and read straight back for the print.
        is.setObject("cfg.locale.ui", "en", ToiInformationService.ToiStorageType.STORAGE_PERMANENT);
        print("10 information", "firmware " + is.getObject("const._fw.version") + ", ui locale " + is.getObject("cfg.locale.ui"));

        ToiApplicationService apps = ToiApplicationService.getInstance();
        // Index 1 takes the second listed application. It is started, printed with its state, then
        // stopped.
        ToiSecondaryApplication app = apps.getSecondaryApplications().get(1);
        app.start(new ToiTestHost.Events<>(), List.of()).waitForCompletion();
        print("11 applications", app.getName() + " " + app.getState() + ", signature " + apps.signData("device", "hello"));
        app.stop(new ToiTestHost.Events<>()).waitForCompletion();

        ToiPowerControl power = ToiPlatformService.getInstance().createPowerControlInstance(ToiPowerControl.ToiPowerProfileAccess.ACCESS_REPORT_AND_REQUEST);
        // Active standby is requested only to read the profile back. The second request returns to
        // PROFILE_ACTIVE before the instance is released.
        power.requestPowerProfile(ToiPowerControl.ToiPowerProfile.PROFILE_ACTIVE_STANDBY, ToiPowerControl.ToiPowerProfileChangeReason.REASON_STANDARD);
        print("12 platform", "power profile " + power.getCurrentPowerProfile());
        power.requestPowerProfile(ToiPowerControl.ToiPowerProfile.PROFILE_ACTIVE, ToiPowerControl.ToiPowerProfileChangeReason.REASON_APPLICATION_KEY);
        power.releaseInstance();

        ToiResourceService res = ToiResourceService.getInstance();
        BlockingQueue<ToiResourceService.ToiActivityInfo> asks = new LinkedBlockingQueue<>();
        // The method reference works as the listener because each callback hands over one
        // ToiActivityInfo, which is queued.
        IToiResourceListener rl = asks::add;
        res.addEventListener(rl);
        // The host's system hook raises the activity request. A 5-second poll timeout leaves ask
        // null, and denyActivity on it then throws.
        host.system().requestActivity("recording", 1, "dvb://1.1.2");
        ToiResourceService.ToiActivityInfo ask = asks.poll(5, TimeUnit.SECONDS);
        res.denyActivity(ask.id);
        res.removeEventListener(rl);
        print("13 resources", "request '" + ask.name + "' denied, activities " + res.getActivities().size());

        ToiSoftwareService sw = ToiSoftwareService.getInstance();
        sw.search(new ToiTestHost.Events<>(), ToiSoftwareService.ToiSoftwareType.SOFTWARE_TYPE_SYSTEM).waitForCompletion();
        // The last entry after the search is taken as the update.
        ToiSoftwareService.ToiSoftwareInfo update = sw.getSoftwareInfo().get(sw.getSoftwareInfo().size() - 1);
        ToiTestHost.Events<Object> progress = new ToiTestHost.Events<>();
        sw.download(progress, update.id).waitForCompletion();
        sw.install(new ToiTestHost.Events<>(), update.id).waitForCompletion();
        // get(update.id - 1) looks up the entry at list position id minus one. progress.await(5)
        // waits up to 5 seconds for five callbacks, because waiters wake before the listener has
        // run.
        print("14 software", update.version + " " + progress.await(5) + " -> " + sw.getSoftwareInfo().get(update.id - 1).state);

        TeiViaccessOrcaService cas = TeiViaccessOrcaService.getInstance();
        print("15 cas", "terminal " + cas.getTerminalInfo(new ToiTestHost.Events<>()).waitForResult().terminalId + ", age rating "
                + cas.getAgeRating(new ToiTestHost.Events<>()).waitForResult() + ", soids " + cas.getSoidList(new ToiTestHost.Events<>()).waitForResult());

        // This searches again and takes the last entry, so the cancelled download is separate from
        // the one installed in job 14.
        sw.search(new ToiTestHost.Events<>(), ToiSoftwareService.ToiSoftwareType.SOFTWARE_TYPE_SYSTEM).waitForCompletion();
        ToiSoftwareService.ToiSoftwareInfo next = sw.getSoftwareInfo().get(sw.getSoftwareInfo().size() - 1);
        ToiTestHost.Events<Object> seen = new ToiTestHost.Events<>();
        IToiAsynchronousOperation op = sw.download(seen, next.id);
        // Waiting for the first callback means cancel() is called once the download has reported
        // something, not before it starts.
        seen.await(1);
        op.cancel();
        op.waitForCompletion();
        // await(2) runs after waitForCompletion because the listener may still be running when the
        // waiter wakes.
        print("16 async operation", "download of " + next.version + " cancelled: " + op.getState() + " error " + op.getError() + " " + seen.await(2));
    }
}
