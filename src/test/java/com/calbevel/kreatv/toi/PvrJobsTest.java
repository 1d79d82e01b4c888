/*
 * Drives the recording, media recorder, content search, asset manager and storage services against
 * the test host that ToiTestHost.start brings up once for the class. Each test gets a service
 * singleton, starts a call, waits on the returned operation and asserts the values and event
 * sequence the host answers with. The schedule and unschedule helpers build the parameter objects
 * for time-based recordings and remove them again. Tests that schedule also unschedule their
 * recordings, so a later read does not find them.
 */
package com.calbevel.kreatv.toi;

import static org.junit.Assert.*;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.List;
import java.util.Optional;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 4-8: recorder, PVR, content search, assets, storage. */
public class PvrJobsTest {
    /**
     * JUnit runs this once, before any test in the class, so the host is up before the first
     * service call.
     */
    @BeforeClass
    public static void host() throws Throwable {
        ToiTestHost.start();
    }

    private static ToiRecordingService.ToiRecordingInfo schedule(long start, int seconds) {
        ToiRecordingService.ToiTimeScheduleParameters p = new ToiRecordingService.ToiTimeScheduleParameters();
        ToiRecordingService.ToiSchedule s = new ToiRecordingService.ToiSchedule();
        s.url = "dvb://1.1.2";
        s.range.start = start;
        s.range.duration = seconds;
        p.schedules.add(s);
        // Read back unchanged as rec.postPadding by the first test.
        p.postPadding = Optional.of(60);
        ToiTestHost.Events<ToiRecordingService.ToiScheduleResult> events = new ToiTestHost.Events<>();
        try {
            ToiRecordingService.ToiScheduleResult r = ToiRecordingService.getInstance().scheduleAtTime(events, p).waitForResult();
            // The host reports completion before the final progress 100, and await(4) takes
            // exactly four events.
            assertEquals(List.of("progress 50", "completed", "progress 100", "result"), events.await(4));
            return r.scheduledRecording;
        } catch (ToiException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void unschedule(String id) throws ToiException {
        ToiRecordingService.ToiUnscheduleRecordingsParameters u = new ToiRecordingService.ToiUnscheduleRecordingsParameters();
        u.recordings.add(id);
        ToiRecordingService.getInstance().unscheduleRecordings(null, u).waitForCompletion();   // no listener: still completes
    }

    @Test(timeout = 20000)
    public void pvrSchedulesReadsBackAndUnschedules() throws Exception {
        // An hour ahead (3_600_000 ms), so the recording is still pending when it is read back.
        long start = System.currentTimeMillis() + 3_600_000;
        ToiRecordingService.ToiRecordingInfo rec = schedule(start, 1800);
        assertEquals(ToiRecordingService.ToiRecordingState.RECORDING_STATE_PENDING, rec.state);
        assertEquals(60, rec.postPadding);
        assertEquals(start, rec.schedules.get(0).range.start);
        // Starts 600_000 ms, ten minutes, into the first recording's 30-minute window and lasts
        // 600 s, so it lies wholly inside it; its conflicts list names only the first recording.
        ToiRecordingService.ToiRecordingInfo overlapping = schedule(start + 600_000, 600);
        assertEquals(List.of(rec.recordingId), overlapping.conflicts);

        ToiRecordingService.ToiRecordingsParameters q = new ToiRecordingService.ToiRecordingsParameters();
        q.recordingIds.add(rec.recordingId);
        // Filtering by recordingIds returns only the one recording asked for, even though two are
        // scheduled.
        List<ToiRecordingService.ToiRecordingInfo> read = ToiRecordingService.getInstance().getRecordings(new ToiTestHost.Events<>(), q).waitForResult();
        assertEquals(1, read.size());
        assertEquals("dvb://1.1.2", read.get(0).schedules.get(0).url);
        // The conflict also shows from the other side: the first recording, read back, lists the
        // second.
        assertEquals(List.of(overlapping.recordingId), read.get(0).conflicts);

        unschedule(overlapping.recordingId);
        unschedule(rec.recordingId);
        // Once both recordings are removed, the same id query returns an empty list rather than
        // failing.
        assertTrue(ToiRecordingService.getInstance().getRecordings(new ToiTestHost.Events<>(), q).waitForResult().isEmpty());

        ToiRecordingService.ToiEpgScheduleParameters epg = new ToiRecordingService.ToiEpgScheduleParameters();
        epg.epgContentId = "event-1";
        // The refusal arrives as an UndeclaredThrowableException whose cause is the ToiException
        // with code 607, the code mapped to ToiOperationNotSupportedException elsewhere.
        try {
            ToiRecordingService.getInstance().scheduleFromEpg(new ToiTestHost.Events<>(), epg);
            fail("this box schedules by time only: no operation may stand for the refused request");
        } catch (UndeclaredThrowableException refused) {
            assertEquals(607, ((ToiException) refused.getCause()).getExceptionCode());
        }
    }

    @Test(timeout = 20000)
    public void recorderShowsTheOngoingRecording() throws Exception {
        // The recorder is created before anything is scheduled, so it starts idle with no session.
        ToiMediaRecorder recorder = ToiMediaService.getInstance().createRecorderInstance();
        assertEquals(ToiMediaRecorderBase.ToiMediaRecorderState.STATE_IDLE, recorder.getState());
        try {
            recorder.getSessionId();
            fail("no session while idle");
        } catch (ToiSessionViolationException expected) {
        }
        // Starts one second in the past and runs 600 s, so it is under way at once, and the
        // recorder created above now reports it.
        ToiRecordingService.ToiRecordingInfo rec = schedule(System.currentTimeMillis() - 1000, 600);
        assertEquals(ToiMediaRecorderBase.ToiMediaRecorderState.STATE_RECORDING, recorder.getState());
        assertEquals("dvb://1.1.2", recorder.getUrl());
        assertEquals(rec.recordingId, recorder.getContentId());
        // The asset id is the recording id with the prefix asset-, so id r1 would give asset-r1.
        assertEquals("asset-" + rec.recordingId, recorder.getAssetId());
        assertEquals(rec.recordingId, ToiMediaService.getInstance().enumerateRecorders().get(0).contentId);
        // The recording is removed before the recorder instance is released.
        unschedule(rec.recordingId);
        recorder.releaseInstance();
    }

    @Test(timeout = 20000)
    public void contentSearchMatchesConditions() throws Exception {
        ToiContentService content = ToiContentService.getInstance();
        // The first source listed is the EPG, the only source the search below is restricted to.
        assertEquals("epg", content.getSources().get(0).id);
        ToiContentService.ToiSearchParameters p = new ToiContentService.ToiSearchParameters();
        ToiContentService.ToiCondition genre = new ToiContentService.ToiCondition();
        genre.id = "Genre";
        ToiContentService.ToiRestriction news = new ToiContentService.ToiRestriction();
        news.equals = Optional.of("News");
        genre.restrictions.add(news);
        ToiContentService.ToiCondition length = new ToiContentService.ToiCondition();
        length.id = "Duration";
        ToiContentService.ToiRestriction longer = new ToiContentService.ToiRestriction();
        longer.min = Optional.of(20);
        length.restrictions.add(longer);
        // Two conditions: Genre equal to News, and Duration of at least 20.
        p.contentConditions = Optional.of(List.of(genre, length));
        p.sources = Optional.of(List.of("epg"));
        // Only Title is asked for, which is why the single result carries exactly one property.
        p.requestedProperties = Optional.of(List.of("Title"));
        List<ToiContentService.ToiContentInfo> found = content.search(new ToiTestHost.Events<>(), p).waitForResult();
        assertEquals(1, found.size());
        assertEquals("epg-1", found.get(0).id);
        assertEquals("Události", found.get(0).properties.get(0).value);
        assertEquals(1, found.get(0).properties.size());
    }

    @Test(timeout = 20000)
    public void assetsAreCreatedEditedAndRemoved() throws Exception {
        ToiAssetManagerService am = ToiAssetManagerService.getInstance();
        // createAsset hands back the new asset's id, used for every later call on it.
        String id = am.createAsset(ToiAssetManagerService.ToiAssetType.ASSET_VIDEO);
        ToiAssetManagerService.ToiProperty title = new ToiAssetManagerService.ToiProperty();
        title.id = "Title";
        title.value = "Pelíšky";
        am.setProperties(id, List.of(title));
        List<ToiAssetManagerService.ToiProperty> props = am.getAllProperties(id);
        // The first property is one the host supplies itself; the Title set above comes second.
        assertEquals("3", props.get(0).value);
        assertEquals("Pelíšky", props.get(1).value);
        ToiTestHost.Events<Object> events = new ToiTestHost.Events<>();
        am.removeAsset(events, id).waitForCompletion();
        // await(3) collects up to three events, and completion must be among them.
        assertTrue(events.await(3).contains("completed"));
        try {
            // A second removal of the same id fails at once with ToiNoDataException, before any
            // operation is returned.
            am.removeAsset(new ToiTestHost.Events<>(), id);
            fail("gone");
        } catch (ToiNoDataException expected) {
        }
    }

    @Test(timeout = 20000)
    public void storageDevicesAndPartitions() throws Exception {
        ToiStorageService storage = ToiStorageService.getInstance();
        // Devices are addressed by integer id here, but by name (sda, sdb) in getDevices and
        // prepareDvrStorage.
        assertEquals(List.of(1, 2), storage.getStorageDeviceIds());
        List<ToiStorageService.ToiDeviceInfo> devices = storage.getDevices();
        assertEquals("sda", devices.get(0).id);
        assertEquals(Optional.of(41), devices.get(0).temperature);
        assertFalse(devices.get(1).isApproved);
        try {
            // The second device, sdb, is not approved, so preparing it for DVR fails its
            // precondition synchronously.
            storage.prepareDvrStorage(new ToiTestHost.Events<>(), "sdb");
            fail("not approved");
        } catch (ToiInvalidPreconditionException expected) {
        }
        ToiStorageDevice disk = storage.getStorageDevice(1);
        assertEquals("ST500LM", disk.getStorageInfo().model);
        // Partition 1 of device 1 is mounted and waited on, then read back through
        // getPartitionInfo; unmounting clears isMounted again.
        disk.mountPartition(new ToiTestHost.Events<>(), 1, "/mnt/hdd").waitForCompletion();
        ToiStorageDevice.ToiPartitionInfo part = disk.getPartitionInfo(1);
        assertTrue(part.isMounted);
        assertEquals("/mnt/hdd", part.mountPoint);
        disk.unmountPartition(new ToiTestHost.Events<>(), 1).waitForCompletion();
        assertFalse(disk.getPartitionInfo(1).isMounted);
    }
}
