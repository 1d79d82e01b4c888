/*
 * Exercises the media service against a platform host started before this class's tests run. The
 * first test checks a new player's state, URL, stream info and session listing. It then has the
 * host stop and re-tune playback and reads the listener's events. The second test opens the
 * player's session, reads and changes parameters, and relays transport-stream packets for one PID
 * to a loopback UDP socket. Each test creates and releases its own player. Each also puts back
 * what it changed, the playing channel and the audio language, so the starting values the
 * assertions expect hold again.
 */
package com.calbevel.kreatv.toi;

import static org.junit.Assert.*;

import com.calbevel.kreatv.toi.host.ToiPlatformHost;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 1 and 2: media service, player, session. */
public class MediaJobsTest {
    /**
     * Kept so tests can drive the host's side of the platform, for example stopping or tuning
     * playback, and see the effect through the client API.
     */
    private static ToiPlatformHost host;

    @BeforeClass
    public static void host() throws Throwable {
        host = ToiTestHost.start();
    }

    @Test(timeout = 20000)
    public void playerReportsPlaybackAndItsListenerGetsStateChanges() throws Exception {
        ToiMediaService media = ToiMediaService.getInstance();
        ToiMediaPlayer player = media.createPlayerInstance();
        // A freshly created player already reports the stream the host is playing, with no play
        // call made here.
        assertEquals(ToiMediaPlayerBase.ToiState.STATE_PLAYING, player.getState());
        assertEquals("dvb://1.1.1", player.getUrl());
        ToiMediaPlayerBase.ToiStreamInfo info = player.getStreamInfo();
        assertEquals("Události", info.title);
        // Index 2 is the third available component; the test expects it to be VBI teletext, while
        // only two components are active.
        assertEquals(ToiMediaPlayerBase.ToiComponentType.COMPONENT_TELETEXT_VBI, info.availableComponents.get(2).type);
        assertEquals(2, info.activeComponents.size());
        int session = player.getSessionId();
        // The player listing must contain an entry with the same session id that is in the playing
        // state.
        assertTrue(media.enumeratePlayers().stream().anyMatch(p -> p.sessionId == session && p.state == ToiMediaPlayerBase.ToiState.STATE_PLAYING));
        List<ToiMediaService.ToiSessionInfo> sessions = media.enumerateSessions(ToiMediaSession.TYPE_PLAYER);
        assertEquals(session, sessions.get(0).id);
        // Only a player session exists, so asking for producer sessions gives an empty list.
        assertTrue(media.enumerateSessions(ToiMediaSession.TYPE_PRODUCER).isEmpty());

        ToiTestHost.PlayerEvents events = new ToiTestHost.PlayerEvents();
        player.addEventListener(events);
        // The stop comes from the host side, so the state change reaches the player only through
        // the registered listener.
        host.media().stopPlayback();
        // The event text holds the new state followed by the command that caused it.
        assertEquals("state STATE_IDLE CommandClose", events.next());
        assertEquals(ToiMediaPlayerBase.ToiState.STATE_IDLE, player.getState());
        // Once idle there is no session, so asking for its id must throw rather than return a
        // stale value.
        try {
            player.getSessionId();
            fail("nothing plays");
        } catch (ToiSessionViolationException expected) {
        }
        // Re-tuning the same channel and title restores the playing state that the first
        // assertions of each player test expect.
        host.media().tune("dvb://1.1.1", "Události", true);
        assertEquals("state STATE_PLAYING CommandPlay", events.next());
        player.removeEventListener(events);
        player.releaseInstance();
    }

    @Test(timeout = 20000)
    public void sessionParametersAndPacketRelay() throws Exception {
        ToiMediaService media = ToiMediaService.getInstance();
        ToiMediaPlayer player = media.createPlayerInstance();
        // The session is opened by the id of the player's current session, so the player must be
        // playing at this point.
        ToiMediaSession session = media.openSession(player.getSessionId());
        assertEquals(ToiMediaSession.TYPE_PLAYER, session.getType());
        assertEquals(ToiMediaSession.ToiState.STATE_RUNNING, session.getState());
        assertEquals("ces", session.getParameter("AudioLanguage"));
        // The parameter is indexed by a suffix and holds an XML-like fragment; the test checks
        // only that the PID element is present.
        assertTrue(session.getParameter("_TeletextStreamInfo.3").contains("<Pid>576</Pid>"));

        ToiTestHost.PlayerEvents events = new ToiTestHost.PlayerEvents();
        // Only changes to the named parameter are delivered to this listener.
        player.subscribeParameter(events, "AudioLanguage");
        session.setParameter("AudioLanguage", "eng");
        assertEquals("param AudioLanguage=eng", events.next());
        assertEquals("eng", session.getParameters(List.of("AudioLanguage")).get(0).parameter.value);
        try {
            // Parameters such as this stream-info entry are read-only, and writing one throws a
            // permission error.
            session.setParameter("_TeletextStreamInfo.3", "x");
            fail("read-only");
        } catch (ToiPermissionDeniedException expected) {
        }

        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // Registers the socket's loopback address under the path given to the relay, so
            // relayed packets arrive on this socket.
            ToiPlatformHost.LOCAL_SOCKETS.put("/tmp/relay-test", (InetSocketAddress) socket.getLocalSocketAddress());
            int relay = session.addPacketDataRelay(0x100, "/tmp/relay-test");
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            socket.receive(packet);
            byte[] ts = packet.getData();
            // 188 bytes is one MPEG transport-stream packet, and 0x47 is its sync byte.
            assertEquals(188, packet.getLength());
            assertEquals(0x47, ts[0]);
            // The 13-bit PID is the low 5 bits of byte 1 shifted up 8, OR-ed with byte 2; for
            // example bytes 0x41 and 0x00 give 0x01 << 8 | 0x00 = 0x100.
            assertEquals(0x100, (ts[1] & 0x1f) << 8 | ts[2] & 0xff);
            session.removeDataRelay(relay);
            try {
                // A PID that the running stream does not carry is rejected when the relay is
                // added.
                session.addPacketDataRelay(0x999, "/tmp/relay-test");
                fail("pid not in the stream");
            } catch (ToiInvalidArgumentException expected) {
            }
        }
        player.unsubscribeParameter(events, "AudioLanguage");
        player.removeEventListener(events);
        // Puts the audio language back to the value the earlier assertion expected before the
        // session and player are released.
        session.setParameter("AudioLanguage", "ces");
        session.releaseInstance();
        player.releaseInstance();
    }
}
