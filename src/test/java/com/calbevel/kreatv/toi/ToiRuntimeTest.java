/*
 * Checks the runtime the service calls rest on: the parameter stack's wire round trip, its LIFO
 * pop order and typed pops, the mapping from platform error codes to exception classes, and
 * listener registration with observer release. Error mapping is checked against a fake platform on
 * a loopback socket, which withPlatformError installs through the toi.platform system property for
 * the length of one call. That fake answers every request with the same error code and an empty
 * stack.
 */
package com.calbevel.kreatv.toi;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: the LIFO stack, error codes, observers. */
public class ToiRuntimeTest {
    @BeforeClass
    public static void host() throws Throwable {
        ToiTestHost.start();
    }

    @Test
    public void stackIsLifoWithSequencesAndOptionalsAndTyped() throws Exception {
        BinIpcParameterStack s = new BinIpcParameterStack();
        s.push_String("a");
        s.push_String("b");
        // Pushes a sequence of two strings, a then b.
        s.push_int(2);            // sequence: items, then count
        s.push_long(7L);
        s.push_boolean(true);     // optional: value, then flag
        // Pushes only the first three bytes, so the fourth byte never reaches the stack; the 3
        // that follows is the length needed to pop it.
        s.push_binary(new byte[]{1, 2, 3, 4}, 3);
        s.push_int(3);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        s.write(new DataOutputStream(bytes));
        // Serialises the stack and reads it back, so the pops below check the wire format as well
        // as the order.
        s = BinIpcParameterStack.read(new DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
        // LIFO: the length 3 pops first and tells pop_binaryvector how many bytes to take, giving
        // 1, 2, 3.
        assertEquals(List.of((byte) 1, (byte) 2, (byte) 3), s.pop_binaryvector(s.pop_int()));
        assertTrue(s.pop_boolean());
        assertEquals(7L, s.pop_long());
        // A pop of the wrong type throws and leaves the int in place, since it is still popped as
        // 2 afterward.
        try {
            s.pop_String();
            fail("an int is on top");
        } catch (Exception expected) {
        }
        assertEquals(2, s.pop_int());
        assertEquals("b", s.pop_String());
        assertEquals("a", s.pop_String());
        assertTrue(s.isEmpty());
        try {
            s.pop_int();
            fail("empty");
        } catch (Exception expected) {
        }
    }

    /** A platform that answers every call with one error code. */
    private static <T> T withPlatformError(int code, Call<T> call) throws Exception {
        // The current platform address is saved so the finally block can put it back after the
        // call.
        String saved = System.getProperty("toi.platform");
        // Port 0 takes a free ephemeral port on loopback; closing the socket at the end of the try
        // makes accept throw, which ends the thread.
        try (ServerSocket fake = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> {
                while (true) {
                    try (Socket s = fake.accept()) {
                        DataInputStream in = new DataInputStream(s.getInputStream());
                        // Reads and discards the request framing (three UTF strings, an int and a
                        // parameter stack) before replying with the code, a message and an empty
                        // stack.
                        in.readUTF(); in.readUTF(); in.readUTF(); in.readInt();
                        BinIpcParameterStack.read(in);
                        DataOutputStream out = new DataOutputStream(s.getOutputStream());
                        out.writeInt(code);
                        out.writeUTF("error " + code);
                        new BinIpcParameterStack().write(out);
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            // A daemon thread does not keep the JVM alive if accept is still blocking.
            t.setDaemon(true);
            t.start();
            // Points the client at the fake server for the length of this one call.
            System.setProperty("toi.platform", "127.0.0.1:" + fake.getLocalPort());
            return call.run();
        } finally {
            System.setProperty("toi.platform", saved);
        }
    }

    interface Call<T> { T run() throws Exception; }

    /**
     * Returns the class of the ToiException the call threw after checking that it carries the
     * injected code, or null if the call returned normally, which then fails the caller's class
     * comparison.
     */
    private static Class<?> thrown(int code, Call<?> call) throws Exception {
        try {
            withPlatformError(code, call);
            return null;
        } catch (ToiException e) {
            assertEquals(code, e.getExceptionCode());
            return e.getClass();
        }
    }

    @Test(timeout = 20000)
    public void eachErrorCodeMapsToItsExceptionAndUnlistedCodesFailOnlyRequests() throws Exception {
        ToiFrontendService fe = ToiFrontendService.getInstance();
        ToiMediaService media = ToiMediaService.getInstance();
        ToiApplicationService apps = ToiApplicationService.getInstance();
        // Constructed directly from an id, so the session call goes to the fake platform and not
        // to an instance the host created.
        ToiMediaPlayer player = new ToiMediaPlayer("player-x");
        assertEquals(ToiBusyException.class, thrown(601, fe::getLnbConfiguration));
        assertEquals(ToiInvalidArgumentException.class, thrown(603, () -> media.openSession(1)));
        assertEquals(ToiInvalidPreconditionException.class, thrown(604, () -> { ToiResourceService.getInstance().denyActivity(1); return null; }));
        assertEquals(ToiNoDataException.class, thrown(605, fe::getLnbConfiguration));
        assertEquals(ToiNotEnoughResourcesException.class, thrown(606, media::createPlayerInstance));
        assertEquals(ToiOperationNotSupportedException.class, thrown(607, fe::getLnbConfiguration));
        assertEquals(ToiPermissionDeniedException.class, thrown(608, media::createPlayerInstance));
        assertEquals(ToiSessionViolationException.class, thrown(609, player::getSessionId));
        assertEquals(ToiUnavailableException.class, thrown(610, () -> apps.signData("device", "x")));
        assertEquals(ToiUnhandledValueException.class, thrown(611, () -> { apps.loadUri("u", "t"); return null; }));
        // a code the method does not list: a query returns its default, a request fails
        assertNull(withPlatformError(605, () -> ToiInformationService.getInstance().getObject("cfg.locale.ui")));
        // getCapabilities does not list 603, so it returns 0 instead of throwing.
        assertEquals(0, (int) withPlatformError(603, player::getCapabilities));
        try {
            // A request given an unlisted code fails with the code wrapped in
            // UndeclaredThrowableException rather than returning as if it had succeeded.
            withPlatformError(606, () -> { ToiResourceService.getInstance().denyActivity(1); return null; });
            fail("a refused request may not pass for done");
        } catch (UndeclaredThrowableException refused) {
            assertEquals(606, ((ToiException) refused.getCause()).getExceptionCode());
        }
        // an operation the box can't create has failed: waiting for it ends at once
        ToiOperationManager manager = ToiSoftwareService.getInstance().getOperationManager();
        IToiAsynchronousOperation op = withPlatformError(606, () -> new ToiAsynchronousOperation(manager, new ToiTestHost.Events<>()));
        op.waitForCompletion();
        assertEquals(IToiAsynchronousOperation.ToiOperationState.OPERATION_FAILED, op.getState());
    }

    @Test
    public void observersRegisterOnceAndStopDeliveringWhenReleased() throws Exception {
        ToiInformationService info = ToiInformationService.getInstance();
        LinkedBlockingQueue<String> changes = new LinkedBlockingQueue<>();
        IToiInformationListener l = (name, value) -> changes.add(name + "=" + value);
        // Subscribes to the cfg.locale prefix, so a change to cfg.locale.ui is delivered as
        // name=value.
        info.subscribeObject(l, "cfg.locale", true);
        info.addEventListener(l);                       // same listener again: no second delivery
        info.setObject("cfg.locale.ui", "en", ToiInformationService.ToiStorageType.STORAGE_VOLATILE);
        assertEquals("cfg.locale.ui=en", changes.poll(5, TimeUnit.SECONDS));
        info.removeEventListener(l);                    // last listener: observer released
        info.setObject("cfg.locale.ui", "cs", ToiInformationService.ToiStorageType.STORAGE_VOLATILE);
        // Nothing arrives within 500 ms after the last listener is removed, though the value
        // itself is still stored.
        assertNull(changes.poll(500, TimeUnit.MILLISECONDS));
        assertEquals("cs", info.getObject("cfg.locale.ui"));
        try {
            // Removing a listener that is no longer registered is an invalid argument.
            info.removeEventListener(l);
            fail("not added");
        } catch (ToiInvalidArgumentException expected) {
        }
        ToiObserver<Runnable> o = new ToiObserver<>(Runnable.class);
        Runnable r = () -> { };
        o.addListener(r);
        o.addListener(r);
        // With the same listener added twice, one removal returns 0, matching the once-only
        // registration checked above.
        assertEquals(0, o.removeListener(r));
    }
}
