/*
 * Stand-in for the KreaTV platform daemon (a device): its media part. The device plays one
 * channel at a time (tune/stopPlayback stand for the remote control); player instances watch
 * that playback, sessions carry its parameters and relay its TS packets to local datagram sockets.
 */
package com.calbevel.kreatv.toi.host;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import static com.calbevel.kreatv.toi.host.ToiPlatformHost.*;

public class MediaDevice {
    static final int PLAYER_IDLE = 0, PLAYER_PLAYING = 3, SESSION_RUNNING = 1, SESSION_CLOSED = 3;
    static final int TYPE_PLAYER = 1, TYPE_RECORDER = 2;
    static final int VIDEO_PID = 0x100, AUDIO_PID = 0x101, TELETEXT_PID = 0x240;

    static class Session {
        final int id, type;
        final String url;
        int state = SESSION_RUNNING;
        final Map<String, String> params = new LinkedHashMap<>();
        /** parameter name -> observer addresses */
        final Map<String, Set<String>> subscriptions = new HashMap<>();
        Session(int id, int type, String url) { this.id = id; this.type = type; this.url = url; }
    }

    static class Relay {
        final String handle;
        final DatagramSocket socket;
        ScheduledFuture<?> task;
        Relay(String handle, DatagramSocket socket) { this.handle = handle; this.socket = socket; }
    }

    private final ToiPlatformHost host;
    private Session live;
    private String reason = "";
    private final Map<String, Integer> players = new LinkedHashMap<>();
    private final List<String> recorders = new ArrayList<>();
    /** session handle address -> session */
    private final Map<String, Session> handles = new HashMap<>();
    private final Map<Integer, Relay> relays = new HashMap<>();
    /** media observer address -> subscribed session type mask */
    private final Map<String, Integer> typeSubscriptions = new HashMap<>();

    MediaDevice(ToiPlatformHost host) {
        this.host = host;
        String svc = "IToiMediaService", pl = "IToiMediaPlayerBase", se = "IToiMediaSession", rec = "IToiMediaRecorderBase";
        host.on(svc, "CreatePlayerInstance", c -> {
            String a = "player-" + host.nextId();
            players.put(a, c.i());
            c.out.push_String(a);
        });
        host.on(svc, "CreateRecorderInstance", c -> {
            c.i();
            String a = "recorder-" + host.nextId();
            recorders.add(a);
            c.out.push_String(a);
        });
        host.on(svc, "EnumeratePlayers", c -> seq(c.out, new ArrayList<>(players.keySet()), p -> {
            c.out.push_int(live == null ? 0 : live.id);
            c.out.push_String(live == null ? "" : live.url);
            c.out.push_int(live == null ? PLAYER_IDLE : PLAYER_PLAYING);
            c.out.push_String(reason);
            c.out.push_int(0);
        }));
        host.on(svc, "EnumerateSessions", c -> {
            int mask = c.i();
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> s : sessions()) if ((mask & (Integer) s.get("type")) != 0) found.add(s);
            seq(c.out, found, s -> {
                c.out.push_int((Integer) s.get("id"));
                c.out.push_int((Integer) s.get("type"));
                c.out.push_String((String) s.get("url"));
                c.out.push_int(SESSION_RUNNING);
                c.out.push_String((String) s.get("reason"));
            });
        });
        host.on(svc, "EnumerateRecorders", c -> {
            PvrDevice.Rec r = host.pvr.ongoing();
            seq(c.out, recorders, a -> {
                c.out.push_int(r == null ? 0 : r.sessionId);
                c.out.push_String(r == null ? "" : r.schedules.get(0).url);
                c.out.push_int(r == null ? 0 : 3);
                c.out.push_String(r == null ? "" : "CommandRecord");
                c.out.push_String(r == null ? "" : "asset-" + r.id);
                c.out.push_String(r == null ? "" : r.id);
            });
        });
        host.on(svc, "OpenSession", c -> {
            int id = c.i();
            c.i();
            if (live == null || live.id != id) throw new Fault(INVALID_ARGUMENT, "no session " + id);
            String a = "session-" + host.nextId();
            handles.put(a, live);
            c.out.push_String(a);
        });
        host.on(svc, "SubscribeType", c -> { int m = c.i(); typeSubscriptions.merge(c.s(), m, (x, y) -> x | y); });
        host.on(svc, "UnsubscribeType", c -> { int m = c.i(); typeSubscriptions.computeIfPresent(c.s(), (k, x) -> x & ~m); });

        host.on(pl, "GetState", c -> c.out.push_int(live == null ? PLAYER_IDLE : PLAYER_PLAYING));
        host.on(pl, "GetSessionId", c -> c.out.push_int(playing().id));
        host.on(pl, "GetUrl", c -> c.out.push_String(playing().url));
        host.on(pl, "GetStreamInfo", c -> {
            Session s = playing();
            List<int[]> components = new ArrayList<>();
            components.add(new int[]{1, 1});
            components.add(new int[]{2, 0});
            if (s.params.containsKey("_TeletextStreamInfo.3")) components.add(new int[]{3, 5});
            c.out.push_String(s.params.get("Title"));
            Pusher<int[]> component = e -> { c.out.push_int(e[1]); c.out.push_int(e[0]); };
            seq(c.out, components, component);
            seq(c.out, components.subList(0, 2), component);
            seq(c.out, List.of(1000), c.out::push_int);
        });
        host.on(pl, "GetParameter", c -> c.out.push_String(parameter(playing(), c.s())));
        host.on(pl, "SubscribeParameter", c -> subscribe(playing(), c.s(), c.s(), true));
        host.on(pl, "UnsubscribeParameter", c -> subscribe(playing(), c.s(), c.s(), false));
        host.on(pl, "ReleaseInstance", c -> { players.remove(c.target); host.observers.remove(c.target); });

        host.on(se, "GetId", c -> c.out.push_int(session(c.target).id));
        host.on(se, "GetType", c -> c.out.push_int(session(c.target).type));
        host.on(se, "GetUrl", c -> c.out.push_String(session(c.target).url));
        host.on(se, "GetState", c -> { Session s = handles.get(c.target); c.out.push_int(s == null ? SESSION_CLOSED : s.state); });
        host.on(se, "GetStreamInfo", c -> { session(c.target); c.out.push_int(101); c.out.push_int(1051); });
        host.on(se, "GetParameter", c -> c.out.push_String(parameter(session(c.target), c.s())));
        host.on(se, "GetParameters", c -> {
            Session s = session(c.target);
            seq(c.out, c.strs(), n -> {
                c.out.push_String(n);
                c.out.push_String(s.params.getOrDefault(n, ""));
                c.out.push_int(s.params.containsKey(n) ? 0 : 1);
            });
        });
        host.on(se, "SetParameter", c -> {
            String value = c.s(), name = c.s();
            Session s = session(c.target);
            if (name.startsWith("_")) throw new Fault(PERMISSION_DENIED, name + " is read-only");
            s.params.put(name, value);
            host.emit(s.subscriptions.getOrDefault(name, Set.of()), "onParameterChanged", name, value);
        });
        host.on(se, "SubscribeParameter", c -> subscribe(session(c.target), c.s(), c.s(), true));
        host.on(se, "UnsubscribeParameter", c -> subscribe(session(c.target), c.s(), c.s(), false));
        host.on(se, "AddPacketDataRelay", c -> {
            String path = c.s();
            int pid = c.i();
            Session s = session(c.target);
            if (pid != VIDEO_PID && pid != AUDIO_PID && !(pid == TELETEXT_PID && s.params.containsKey("_TeletextStreamInfo.3")))
                throw new Fault(INVALID_ARGUMENT, "pid " + pid + " is not in the stream");
            InetSocketAddress to = LOCAL_SOCKETS.get(path);
            if (to == null) throw new Fault(INVALID_ARGUMENT, "no socket bound at " + path);
            int id = host.nextId();
            Relay r = new Relay(c.target, new DatagramSocket());
            r.socket.connect(to);
            int[] cc = {0};
            r.task = host.timer.scheduleAtFixedRate(() -> send(r, pid, cc[0]++), 0, 40, TimeUnit.MILLISECONDS);
            relays.put(id, r);
            c.out.push_int(id);
        });
        host.on(se, "RemoveDataRelay", c -> {
            Relay r = relays.remove(c.i());
            if (r == null) throw new Fault(INVALID_ARGUMENT, "no such relay");
            stop(r);
        });
        host.on(se, "ReleaseInstance", c -> {
            handles.remove(c.target);
            host.observers.remove(c.target);
            relays.values().removeIf(r -> r.handle.equals(c.target) && stop(r));
        });

        host.on(rec, "GetState", c -> c.out.push_int(host.pvr.ongoing() == null ? 0 : 3));
        host.on(rec, "GetSessionId", c -> c.out.push_int(recording().sessionId));
        host.on(rec, "GetUrl", c -> c.out.push_String(recording().schedules.get(0).url));
        host.on(rec, "GetAssetId", c -> c.out.push_String("asset-" + recording().id));
        host.on(rec, "GetContentId", c -> c.out.push_String(recording().id));
        host.on(rec, "GetParameter", c -> {
            String n = c.s();
            PvrDevice.Rec r = recording();
            if (!n.equals("RecordingId")) throw new Fault(INVALID_ARGUMENT, "unknown parameter " + n);
            c.out.push_String(r.id);
        });
        host.on(rec, "ReleaseInstance", c -> recorders.remove(c.target));
    }

    /** One TS packet of the pid: sync byte, pid, continuity counter, payload. */
    private void send(Relay r, int pid, int counter) {
        byte[] p = new byte[188];
        p[0] = 0x47;
        p[1] = (byte) (0x40 | (pid >> 8 & 0x1f));
        p[2] = (byte) pid;
        p[3] = (byte) (0x10 | (counter & 0xf));
        p[4] = 0x10;
        for (int k = 5; k < 188; k++) p[k] = (byte) (counter + k);
        try {
            r.socket.send(new DatagramPacket(p, p.length));
        } catch (IOException e) {
            stop(r);
        }
    }

    private boolean stop(Relay r) {
        if (r.task != null) r.task.cancel(false);
        r.socket.close();
        return true;
    }

    String playingUrl() { return live == null ? null : live.url; }

    private Session playing() throws Fault {
        if (live == null) throw new Fault(SESSION_VIOLATION, "nothing is playing");
        return live;
    }

    private Session session(String handle) throws Fault {
        Session s = handles.get(handle);
        if (s == null || s.state != SESSION_RUNNING) throw new Fault(SESSION_VIOLATION, "session closed");
        return s;
    }

    private PvrDevice.Rec recording() throws Fault {
        PvrDevice.Rec r = host.pvr.ongoing();
        if (r == null) throw new Fault(SESSION_VIOLATION, "the recorder has no session");
        return r;
    }

    private String parameter(Session s, String name) throws Fault {
        String v = s.params.get(name);
        if (v == null) throw new Fault(INVALID_ARGUMENT, "unknown parameter " + name);
        return v;
    }

    private void subscribe(Session s, String name, String observer, boolean on) throws Fault {
        if (!s.params.containsKey(name)) throw new Fault(INVALID_ARGUMENT, "unknown parameter " + name);
        if (on) s.subscriptions.computeIfAbsent(name, k -> new java.util.LinkedHashSet<>()).add(observer);
        else s.subscriptions.getOrDefault(name, new java.util.HashSet<>()).remove(observer);
    }

    private List<Map<String, Object>> sessions() {
        List<Map<String, Object>> list = new ArrayList<>();
        if (live != null) list.add(map("id", live.id, "type", TYPE_PLAYER, "url", live.url, "state", "STATE_RUNNING", "reason", reason));
        PvrDevice.Rec r = host.pvr.ongoing();
        if (r != null) list.add(map("id", r.sessionId, "type", TYPE_RECORDER, "url", r.schedules.get(0).url, "state", "STATE_RUNNING", "reason", "CommandRecord"));
        return list;
    }

    /** The viewer tunes the main player to a channel; with teletext the stream carries a VBI teletext component. */
    public void tune(String url, String title, boolean teletext) {
        synchronized (host) {
            close();
            live = new Session(host.nextId(), TYPE_PLAYER, url);
            live.params.put("Title", title);
            live.params.put("AudioLanguage", "ces");
            if (teletext) live.params.put("_TeletextStreamInfo.3", "<TeletextStreamInfo><Pid>" + TELETEXT_PID + "</Pid><Language>ces</Language></TeletextStreamInfo>");
            reason = "CommandPlay";
            changed("STATE_PLAYING", "STATE_RUNNING", live);
        }
    }

    /** The viewer stops playback: players go idle, the session closes and its relays stop. */
    public void stopPlayback() {
        synchronized (host) {
            Session s = live;
            close();
            if (s != null) changed("STATE_IDLE", "STATE_CLOSED", s);
        }
    }

    private void changed(String playerState, String sessionState, Session s) {
        for (String p : players.keySet()) host.emit(host.observersOf(p), "onStateChanged", playerState, reason);
        List<String> to = new ArrayList<>();
        typeSubscriptions.forEach((a, m) -> { if ((m & TYPE_PLAYER) != 0) to.add(a); });
        host.emit(new java.util.LinkedHashSet<>(to), "onSessionChanged", map("id", s.id, "type", TYPE_PLAYER, "url", s.url, "state", sessionState, "reason", reason));
    }

    void close() {
        if (live != null) live.state = SESSION_CLOSED;
        live = null;
        reason = "CommandClose";
        relays.values().removeIf(this::stop);
    }
}
