/*
 * Drives frontends and DVB scans, information objects, secondary applications and signing, power
 * profiles, reboot and factory reset, resource arbitration, software update, asynchronous
 * operation handling and the Viaccess-Orca CA service against the shared test host. The host
 * handle from ToiTestHost.start is kept so a test can act from the platform side, as when it
 * raises a resource request. Information objects and software state persist on the host across
 * tests, so the available helper searches again each time it is called.
 */
package com.calbevel.kreatv.toi;

import static org.junit.Assert.*;

import com.calbevel.kreatv.toi.host.ToiPlatformHost;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 9-16: frontends and scanning, information objects, applications, platform and power, resources, software, CAS, async handle. */
public class SystemJobsTest {
    /**
     * Kept so the resource test can issue an activity request as the platform through
     * host.system().
     */
    private static ToiPlatformHost host;

    @BeforeClass
    public static void host() throws Throwable {
        host = ToiTestHost.start();
    }

    @Test(timeout = 20000)
    public void frontendsAndDvbScans() throws Exception {
        ToiFrontendService fe = ToiFrontendService.getInstance();
        // Two frontends, 0 and 1; frontend 0 is locked at 306 MHz.
        assertEquals(List.of(0, 1), fe.getFrontends());
        ToiFrontendService.ToiFrontendInfo tuner = fe.getFrontendInfo(0);
        assertTrue(tuner.isLocked);
        assertEquals(306_000_000L, tuner.centerFrequency);
        ToiDvbCScanner.ToiScanParameters c = new ToiDvbCScanner.ToiScanParameters();
        // 298 MHz to 316 MHz in 8 MHz steps visits 298, 306 and 314 MHz; the next step, 322 MHz,
        // is past the end.
        ToiDvbScannerBase.ToiFrequencyRange range = new ToiDvbScannerBase.ToiFrequencyRange();
        range.start = 298_000_000L;
        range.end = 316_000_000L;
        range.step = 8_000_000;
        c.frequencyRangeParameters = Optional.of(List.of(range));
        List<ToiDvbCScanner.ToiDvbCScanInfo> cable = fe.createDvbCScanner().scan(new ToiTestHost.Events<>(), c, ToiDvbScannerBase.ToiStoreMode.STORE_MODE_OVERWRITE).waitForResult();
        // Two of the visited frequencies yield transponders, and the second is at 314 MHz.
        assertEquals(2, cable.size());
        assertEquals(Optional.of(314_000_000L), cable.get(1).transponder.frequency);
        // Both transponder.frequency and services are Optional, so get() presumes the host filled
        // them in.
        assertEquals("Nova", cable.get(1).services.get().get(0).name);
        ToiDvbSScanner.ToiScanParameters s = new ToiDvbSScanner.ToiScanParameters();
        // A satellite scan at a single frequency instead of a range.
        s.frequency = Optional.of(11_739_000L);
        List<ToiDvbScannerBase.ToiScanInfo> sat = fe.createDvbSScanner().scan(new ToiTestHost.Events<>(), s, ToiDvbScannerBase.ToiStoreMode.STORE_MODE_OVERWRITE).waitForResult();
        assertEquals(318, sat.get(0).transponder.networkId);
    }

    @Test(timeout = 20000)
    public void informationObjectsGetSetUnset() throws Exception {
        ToiInformationService info = ToiInformationService.getInstance();
        assertEquals("kreatv-stb", info.getObject("const.architecture.device"));
        info.setObject("var.test.volume", "40", ToiInformationService.ToiStorageType.STORAGE_VOLATILE);
        // get returns one entry per name, in order; the unknown var.none comes back with a
        // different status from the defined one.
        List<ToiInformationService.ToiObjectInfo> got = info.get(List.of("var.test.volume", "var.none"));
        assertEquals("40", got.get(0).objectItem.value);
        assertNotEquals(got.get(0).status, got.get(1).status);
        info.unsetObject("var.test.volume", ToiInformationService.ToiStorageType.STORAGE_VOLATILE);
        assertFalse(info.isObjectDefined("var.test.volume"));
        ToiInformationService.ToiObject constant = new ToiInformationService.ToiObject();
        constant.name = "const._fw.version";
        constant.value = "9";
        try {
            // Names under const. are read-only, so even a permanent set is refused with
            // ToiPermissionDeniedException.
            info.set(List.of(constant), ToiInformationService.ToiStorageType.STORAGE_PERMANENT);
            fail("read-only");
        } catch (ToiPermissionDeniedException expected) {
        }
        try {
            // The batch setter is refused with 607 wrapped in UndeclaredThrowableException, and
            // nothing from the batch is stored.
            info.setObjects(List.of("var.test.mute"), List.of("1"), List.of(ToiInformationService.ToiStorageType.STORAGE_VOLATILE));
            fail("this box stores objects one at a time");
        } catch (UndeclaredThrowableException refused) {
            assertEquals(607, ((ToiException) refused.getCause()).getExceptionCode());
        }
        assertFalse(info.isObjectDefined("var.test.mute"));
    }

    @Test(timeout = 20000)
    public void secondaryApplicationsStartAndDataIsSigned() throws Exception {
        ToiApplicationService apps = ToiApplicationService.getInstance();
        assertNotNull(apps.getPrimaryApplication());
        ToiSecondaryApplication netflix = apps.getSecondaryApplications().get(0);
        assertEquals("netflix", netflix.getName());
        BlockingQueue<ToiSecondaryApplication.ToiState> states = new LinkedBlockingQueue<>();
        // Queues each state change so the order of deliveries can be checked after start and stop.
        IToiSecondaryApplicationListener l = new IToiSecondaryApplicationListener() {
            public void onStateChanged(ToiSecondaryApplication.ToiState state) { states.add(state); }
            public void onKey(String key) { }
        };
        netflix.addEventListener(l);
        netflix.start(new ToiTestHost.Events<>(), List.of("deeplink=home")).waitForCompletion();
        assertEquals(ToiSecondaryApplication.ToiState.STATE_VISIBLE, netflix.getState());
        // poll waits up to five seconds and returns null on timeout, so a missing event fails the
        // assertion instead of hanging.
        assertEquals(ToiSecondaryApplication.ToiState.STATE_VISIBLE, states.poll(5, TimeUnit.SECONDS));
        netflix.stop(new ToiTestHost.Events<>()).waitForCompletion();
        assertEquals(ToiSecondaryApplication.ToiState.STATE_STOPPED, states.poll(5, TimeUnit.SECONDS));
        netflix.removeEventListener(l);
        String sig = apps.signData("device", "hello");
        assertTrue(apps.verifySignature("device", "hello", sig));
        // Changing one letter of the data (hellO) is enough to make the signature fail to verify.
        assertFalse(apps.verifySignature("device", "hellO", sig));
    }

    @Test(timeout = 20000)
    public void powerProfilesRebootAndFactoryReset() throws Exception {
        ToiPlatformService platform = ToiPlatformService.getInstance();
        // Report-and-request access is needed both to request a profile and to report one.
        ToiPowerControl power = platform.createPowerControlInstance(ToiPowerControl.ToiPowerProfileAccess.ACCESS_REPORT_AND_REQUEST);
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        power.addEventListener(new IToiPowerControlListener() {
            public void onPowerProfileChangeRequested(ToiPowerControl.ToiPowerProfile p, ToiPowerControl.ToiPowerProfileChangeReason r) { events.add(p + " " + r); }
            public void onPowerProfileChanged(ToiPowerControl.ToiPowerProfile p) { events.add(p.toString()); }
        });
        // A request produces two events in order: the change request with its reason, then the
        // change itself.
        power.requestPowerProfile(ToiPowerControl.ToiPowerProfile.PROFILE_ACTIVE_STANDBY, ToiPowerControl.ToiPowerProfileChangeReason.REASON_APPLICATION_KEY);
        assertEquals("PROFILE_ACTIVE_STANDBY REASON_APPLICATION_KEY", events.poll(5, TimeUnit.SECONDS));
        assertEquals("PROFILE_ACTIVE_STANDBY", events.poll(5, TimeUnit.SECONDS));
        assertEquals(ToiPowerControl.ToiPowerProfile.PROFILE_ACTIVE_STANDBY, power.getCurrentPowerProfile());
        try {
            // Reporting a profile other than the current one, which is active standby, fails its
            // precondition.
            power.reportPowerProfile(ToiPowerControl.ToiPowerProfile.PROFILE_PASSIVE_STANDBY);
            fail("not the current profile");
        } catch (ToiInvalidPreconditionException expected) {
        }
        // Puts the box back in PROFILE_ACTIVE before the instance is released.
        power.requestPowerProfile(ToiPowerControl.ToiPowerProfile.PROFILE_ACTIVE, ToiPowerControl.ToiPowerProfileChangeReason.REASON_STANDARD);
        power.releaseInstance();

        BlockingQueue<Integer> reboots = new LinkedBlockingQueue<>();
        // The platform listener takes one integer, so a method reference to the queue is enough; a
        // reboot at next standby delivers the value 1.
        IToiPlatformListener pl = reboots::add;
        platform.addEventListener(pl);
        platform.reboot(ToiPlatformService.ToiRebootType.REBOOT_TYPE_AT_NEXT_STANDBY);
        assertEquals(Integer.valueOf(1), reboots.poll(5, TimeUnit.SECONDS));
        platform.removeEventListener(pl);
        try {
            // A reset with no flag bits set is refused as unsupported.
            platform.factoryReset(0);
            fail("no flags");
        } catch (ToiOperationNotSupportedException expected) {
        }
        // A permanent cfg. object is written so the reset below has something to remove, while
        // const. objects are expected to survive it.
        ToiInformationService.getInstance().setObject("cfg.test.reset", "x", ToiInformationService.ToiStorageType.STORAGE_PERMANENT);
        platform.factoryReset(ToiPlatformService.ToiResetFlag.REMOVE_PERSISTENT_INFORMATION_OBJECTS.getValue());
        assertFalse(ToiInformationService.getInstance().isObjectDefined("cfg.test.reset"));
        assertTrue(ToiInformationService.getInstance().isObjectDefined("const._fw.version"));
    }

    @Test(timeout = 20000)
    public void resourceRequestIsGrantedByItsListener() throws Exception {
        ToiResourceService rs = ToiResourceService.getInstance();
        BlockingQueue<ToiResourceService.ToiActivityInfo> requests = new LinkedBlockingQueue<>();
        IToiResourceListener l = requests::add;
        rs.addEventListener(l);
        // Acts as the platform asking for a recording activity; the registered listener receives
        // it as a pending request.
        host.system().requestActivity("recording", 1, "dvb://1.1.2");
        ToiResourceService.ToiActivityInfo request = requests.poll(5, TimeUnit.SECONDS);
        assertEquals(ToiResourceService.ToiActivityState.STATE_PENDING, request.state);
        // The first activity listed is already running, so its id is passed to grantActivity.
        int live = rs.getActivities().get(0).id;
        // The second argument names activities that give way: afterward the first activity is
        // inactive and the new one, last in the list, is active.
        rs.grantActivity(request.id, List.of(live));
        List<ToiResourceService.ToiActivityInfo> now = rs.getActivities();
        assertEquals(ToiResourceService.ToiActivityState.STATE_INACTIVE, now.get(0).state);
        assertEquals(ToiResourceService.ToiActivityState.STATE_ACTIVE, now.get(now.size() - 1).state);
        assertEquals(List.of(request.id), rs.getResources().get(0).activities);
        try {
            // Once granted, the request can no longer be denied.
            rs.denyActivity(request.id);
            fail("already granted");
        } catch (ToiInvalidPreconditionException expected) {
        }
        rs.removeEventListener(l);
    }

    /**
     * Runs a system software search to completion and returns the first entry in the available
     * state; get() throws if there is none.
     */
    private static ToiSoftwareService.ToiSoftwareInfo available(ToiSoftwareService sw) throws Exception {
        sw.search(new ToiTestHost.Events<>(), ToiSoftwareService.ToiSoftwareType.SOFTWARE_TYPE_SYSTEM).waitForCompletion();
        return sw.getSoftwareInfo().stream().filter(i -> i.state == ToiSoftwareService.ToiSoftwareState.SOFTWARE_STATE_AVAILABLE).findFirst().get();
    }

    @Test(timeout = 20000)
    public void softwareIsFoundDownloadedAndInstalled() throws Exception {
        ToiSoftwareService sw = ToiSoftwareService.getInstance();
        ToiSoftwareService.ToiSoftwareInfo update = available(sw);
        ToiTestHost.Events<Object> events = new ToiTestHost.Events<>();
        sw.download(events, update.id).waitForCompletion();
        // Download progress comes in quarter steps, with completion reported before the final
        // progress 100.
        assertEquals(List.of("progress 25", "progress 50", "progress 75", "completed", "progress 100"), events.await(5));
        sw.install(new ToiTestHost.Events<>(), update.id).waitForCompletion();
        // After installing, the same id is in the installed-pending-reboot state.
        assertTrue(sw.getSoftwareInfo().stream().anyMatch(i -> i.id == update.id && i.state == ToiSoftwareService.ToiSoftwareState.SOFTWARE_STATE_INSTALLED_PENDING_REBOOT));
    }

    @Test(timeout = 20000)
    public void asyncOperationWaitsCancelsAndFails() throws Exception {
        ToiSoftwareService sw = ToiSoftwareService.getInstance();
        ToiSoftwareService.ToiSoftwareInfo update = available(sw);
        ToiTestHost.Events<Object> events = new ToiTestHost.Events<>();
        IToiAsynchronousOperation download = sw.download(events, update.id);
        // The download is still pending right after it is started, since nothing has waited on it
        // yet.
        assertEquals(IToiAsynchronousOperation.ToiOperationState.OPERATION_PENDING, download.getState());
        // Waiting for the first event, progress 25, ensures the cancel hits a running download.
        events.await(1);
        download.cancel();
        // After a cancel, waitForCompletion returns and the operation counts as failed with the
        // cancelled error.
        download.waitForCompletion();
        assertEquals(IToiAsynchronousOperation.ToiOperationState.OPERATION_FAILED, download.getState());
        assertEquals(ToiOperationManager.OP_ERROR_CANCELLED, download.getError());
        // The listener gets progress 25 and then an error event carrying -2, and nothing after it.
        assertEquals(List.of("progress 25", "error -2"), events.await(2));
        // An install right after the cancelled download ends with OP_ERROR_FAILED.
        IToiAsynchronousOperation install = sw.install(new ToiTestHost.Events<>(), update.id);
        install.waitForCompletion();
        assertEquals(ToiOperationManager.OP_ERROR_FAILED, install.getError());
    }

    @Test(timeout = 20000)
    public void viaccessOrcaTerminalPinAndAgeRating() throws Exception {
        TeiViaccessOrcaService cas = TeiViaccessOrcaService.getInstance();
        assertEquals("CA-778899", cas.getTerminalInfo(new ToiTestHost.Events<>()).waitForResult().caSerialNumber);
        assertEquals(List.of("0x0A0B01", "0x0A0B02"), cas.getSoidList(new ToiTestHost.Events<>()).waitForResult());
        try {
            // A two-digit PIN is rejected as an invalid argument; a four-digit one is stored and
            // read back unchanged.
            cas.storePinCode("12");
            fail("four digits");
        } catch (ToiInvalidArgumentException expected) {
        }
        cas.storePinCode("4321");
        assertEquals("4321", cas.retrievePinCode());
        assertEquals(TeiViaccessOrcaService.TeiPinCodeStatus.PIN_CODE_STATUS_OK, cas.getPinCodeStatus());
        // A wrong PIN does not throw: the operation is returned and ends in the failed state, and
        // only the correct PIN sets the rating.
        IToiAsynchronousOperation wrong = cas.setAgeRating(new ToiTestHost.Events<>(), "0000", 18);
        wrong.waitForCompletion();
        assertEquals(IToiAsynchronousOperation.ToiOperationState.OPERATION_FAILED, wrong.getState());
        cas.setAgeRating(new ToiTestHost.Events<>(), "4321", 18).waitForCompletion();
        assertEquals(Integer.valueOf(18), cas.getAgeRating(new ToiTestHost.Events<>()).waitForResult());
    }
}
