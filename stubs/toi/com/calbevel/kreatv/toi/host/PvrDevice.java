/*
 * Stand-in for the KreaTV platform daemon (a device): its PVR and storage part: scheduled
 * recordings, the content the device can search (its EPG and recorded content), disk assets
 * and the storage devices attached.
 */
package com.calbevel.kreatv.toi.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.calbevel.kreatv.toi.host.ToiPlatformHost.*;

public class PvrDevice {
    static class Sched {
        String url, epgContentId;
        long start;
        int duration;
    }

    static class Rec {
        String id;
        int sessionId, pre, post;
        final List<Sched> schedules = new ArrayList<>();
        final List<String> conflicts = new ArrayList<>();
        final Map<String, String> properties = new LinkedHashMap<>();

        long start() { return schedules.get(0).start - pre * 1000L; }
        long end() { Sched s = schedules.get(0); return s.start + s.duration * 1000L + post * 1000L; }
        int state(long now) { return now < start() ? 0 : now < end() ? 1 : 4; }
    }

    /** A restriction of a search condition; absent parts are null. */
    static class Restriction {
        Boolean exists, invert;
        Integer min, max;
        String equals, like;

        boolean matches(String v) {
            boolean ok = (exists == null || exists == (v != null))
                    && (min == null || v != null && Integer.parseInt(v) >= min)
                    && (max == null || v != null && Integer.parseInt(v) <= max)
                    && (equals == null || equals.equals(v))
                    && (like == null || v != null && v.toLowerCase().contains(like.toLowerCase()));
            return invert != null && invert ? !ok : ok;
        }
    }

    static class Device {
        final String id, model, serial;
        final int attachment;
        final boolean internal;
        boolean approved, mounted;
        int state;
        String mountPoint = "";
        Device(int attachment, String id, String model, String serial, boolean internal, boolean approved, int state) {
            this.attachment = attachment; this.id = id; this.model = model; this.serial = serial;
            this.internal = internal; this.approved = approved; this.state = state;
        }
    }

    static final long CAPACITY = 500L << 30;
    private final ToiPlatformHost host;
    final Map<String, Rec> recordings = new LinkedHashMap<>();
    /** EPG content of the device: id -> properties */
    final Map<String, Map<String, String>> epg = new LinkedHashMap<>();
    final Map<String, Map<String, String>> assets = new LinkedHashMap<>();
    final List<Device> devices = new ArrayList<>();

    PvrDevice(ToiPlatformHost host) {
        this.host = host;
        program("epg-1", "Události", "News", "ct1", "30");
        program("epg-2", "Počasí", "News", "ct1", "10");
        program("epg-3", "Pelíšky", "Movie", "ct2", "115");
        devices.add(new Device(1, "sda", "ST500LM", "W3P1A2", true, true, 1));
        devices.add(new Device(2, "sdb", "USB Flash", "0042", false, false, 3));
        recordingService();
        contentService();
        assetManager();
        storage();
    }

    private void program(String id, String title, String genre, String channel, String minutes) {
        epg.put(id, map("Title", title, "Genre", genre, "Channel", channel, "Duration", minutes).entrySet().stream()
                .collect(LinkedHashMap::new, (m, e) -> m.put(e.getKey(), (String) e.getValue()), Map::putAll));
    }

    /** The recording active now, if any. */
    Rec ongoing() {
        long now = System.currentTimeMillis();
        for (Rec r : recordings.values()) if (r.state(now) == 1) return r;
        return null;
    }

    private void recordingService() {
        String rs = "IToiRecordingService";
        host.on(rs, "ScheduleAtTime", c -> {
            Integer post = c.opt(c::i), pre = c.opt(c::i);
            Rec r = new Rec();
            for (int n = c.i(); n > 0; n--) {
                Sched s = new Sched();
                s.duration = c.i();
                s.start = c.l();
                s.url = c.s();
                if (s.duration <= 0 || s.url.isEmpty()) throw new Fault(INVALID_ARGUMENT, "schedule needs a url and a duration");
                r.schedules.add(0, s);
            }
            if (r.schedules.isEmpty()) throw new Fault(INVALID_ARGUMENT, "no schedule");
            int op = c.i();
            r.pre = pre == null ? 0 : pre;
            r.post = post == null ? 0 : post;
            r.id = "rec-" + host.nextId();
            r.sessionId = 500 + host.nextId();
            for (Rec o : recordings.values())
                if (o.start() < r.end() && r.start() < o.end()) { o.conflicts.add(r.id); r.conflicts.add(o.id); }
            recordings.put(r.id, r);
            host.complete(op, 3, r);
            changed(List.of(r.id));
        });
        host.on(rs, "GetScheduleResult", c -> push(c, (Rec) host.result(c.i(), 3)));
        host.on(rs, "GetRecordings", c -> {
            List<String> ids = c.strs();
            int op = c.i();
            List<Rec> found = new ArrayList<>();
            for (Rec r : recordings.values()) if (ids.isEmpty() || ids.contains(r.id)) found.add(r);
            host.complete(op, 1, found);
        });
        host.on(rs, "GetRecordingInfoResult", c -> {
            @SuppressWarnings("unchecked") List<Rec> found = (List<Rec>) host.result(c.i(), 1);
            seq(c.out, found, r -> push(c, r));
        });
        host.on(rs, "UnscheduleRecordings", c -> {
            c.opt(c::z);
            List<String> ids = c.strs();
            int op = c.i();
            for (String id : ids) if (!recordings.containsKey(id)) throw new Fault(INVALID_ARGUMENT, "no recording " + id);
            for (String id : ids) recordings.remove(id);
            for (Rec r : recordings.values()) r.conflicts.removeAll(ids);
            host.complete(op, 0, null);
            changed(ids);
        });
    }

    private void changed(List<String> ids) {
        host.emit(host.observersOf("RecordingService"), "onRecordingsChanged", ids);
    }

    /** RecInfo, pushed so that the client pops it in its field order. */
    private void push(Call c, Rec r) throws Exception {
        long now = System.currentTimeMillis();
        c.out.push_String(r.id);
        seq(c.out, r.conflicts, c.out::push_String);
        c.out.push_int(r.state(now));
        c.out.push_boolean(r.state(now) != 0);
        seq(c.out, r.schedules, s -> {
            c.out.push_String(s.url);
            c.out.push_long(s.start);
            c.out.push_int(s.duration);
            opt(c.out, s.epgContentId, c.out::push_String);
        });
        c.out.push_int(r.pre);
        c.out.push_int(r.post);
        c.out.push_int(0);
        opt(c.out, null, c.out::push_String);
        opt(c.out, r.state(now) != 0 ? "asset-" + r.id : null, c.out::push_String);
        seq(c.out, new ArrayList<>(r.properties.entrySet()), e -> { c.out.push_String(e.getKey()); c.out.push_String(e.getValue()); });
    }

    /** Content of a source: EPG programs and recordings. */
    private Map<String, Map<String, String>> content(String source) {
        if (source.equals("epg")) return epg;
        Map<String, Map<String, String>> m = new LinkedHashMap<>();
        for (Rec r : recordings.values())
            m.put(r.id, new LinkedHashMap<>(Map.of("Title", r.properties.getOrDefault("Title", r.id), "Url", r.schedules.get(0).url)));
        return m;
    }

    /** Pops an optional sequence of conditions: property id and its restrictions. */
    private List<Map.Entry<String, List<Restriction>>> conditions(Call c) throws Exception {
        List<Map.Entry<String, List<Restriction>>> out = new ArrayList<>();
        Integer n = c.opt(c::i);
        for (int k = n == null ? 0 : n; k > 0; k--) {
            List<Restriction> rs = new ArrayList<>();
            for (int m = c.i(); m > 0; m--) {
                Restriction r = new Restriction();
                r.invert = c.opt(c::z);
                r.like = c.opt(c::s);
                r.equals = c.opt(c::s);
                r.max = c.opt(c::i);
                r.min = c.opt(c::i);
                r.exists = c.opt(c::z);
                rs.add(r);
            }
            out.add(0, Map.entry(c.s(), rs));
        }
        return out;
    }

    private void contentService() {
        String cs = "IToiContentService";
        host.on(cs, "GetSources", c -> seq(c.out, List.of("epg", "recordings"), id -> {
            c.out.push_String(id);
            c.out.push_String(id.equals("epg") ? "Epg" : "Recorded");
            seq(c.out, List.of("Title", "Genre", "Channel", "Duration"), c.out::push_String);
            seq(c.out, List.of(), c.out::push_String);
            c.out.push_boolean(false);
            c.out.push_boolean(true);
            c.out.push_boolean(!id.equals("epg"));
            c.out.push_boolean(false);
            c.out.push_boolean(true);
            c.out.push_boolean(false);
        }));
        host.on(cs, "Search", c -> {
            if (c.z()) for (int n = c.i(); n > 0; n--) { c.opt(c::i); c.opt(c::z); c.s(); }
            List<String> requested = c.opt(c::strs);
            List<Map.Entry<String, List<Restriction>>> contentConditions = conditions(c);
            conditions(c);
            List<String> sources = c.opt(c::strs);
            int op = c.i();
            List<String[]> found = new ArrayList<>();
            for (String src : sources == null ? List.of("epg", "recordings") : sources)
                for (Map.Entry<String, Map<String, String>> e : content(src).entrySet()) {
                    boolean all = true;
                    for (Map.Entry<String, List<Restriction>> cond : contentConditions)
                        for (Restriction r : cond.getValue()) all &= r.matches(e.getValue().get(cond.getKey()));
                    if (all) found.add(new String[]{src, e.getKey()});
                }
            host.complete(op, 1, new Object[]{found, requested});
        });
        host.on(cs, "GetContent", c -> {
            List<String> requested = c.opt(c::strs);
            List<String> ids = c.strs();
            int op = c.i();
            List<String[]> found = new ArrayList<>();
            for (String id : ids) for (String src : List.of("epg", "recordings")) if (content(src).containsKey(id)) found.add(new String[]{src, id});
            host.complete(op, 1, new Object[]{found, requested});
        });
        host.on(cs, "GetContentInfoResult", c -> {
            Object[] r = (Object[]) host.result(c.i(), 1);
            @SuppressWarnings("unchecked") List<String[]> found = (List<String[]>) r[0];
            @SuppressWarnings("unchecked") List<String> requested = (List<String>) r[1];
            seq(c.out, found, f -> {
                c.out.push_String(f[1]);
                c.out.push_String(f[0]);
                List<Map.Entry<String, String>> props = new ArrayList<>();
                for (Map.Entry<String, String> e : content(f[0]).getOrDefault(f[1], Map.of()).entrySet())
                    if (requested == null || requested.contains(e.getKey())) props.add(e);
                seq(c.out, props, e -> { c.out.push_String(e.getKey()); c.out.push_String(e.getValue()); });
            });
        });
    }

    private Map<String, String> asset(String id) throws Fault {
        Map<String, String> a = assets.get(id);
        if (a == null) throw new Fault(INVALID_ARGUMENT, "no asset " + id);
        return a;
    }

    private void assetManager() {
        String am = "IToiAssetManagerService";
        host.on(am, "GetDefinedProperties", c -> seq(c.out, List.of("Type", "Title", "Duration", "ChannelUrl"), c.out::push_String));
        host.on(am, "CreateAsset", c -> {
            String id = "asset-" + host.nextId();
            assets.put(id, new LinkedHashMap<>(Map.of("Type", String.valueOf(c.i()))));
            c.out.push_String(id);
            host.emit(host.observersOf("AssetManagerService"), "onAssetsChanged", List.of(id));
        });
        host.on(am, "SetProperties", c -> {
            Map<String, String> props = new LinkedHashMap<>();
            for (int n = c.i(); n > 0; n--) { String v = c.s(); props.put(c.s(), v); }
            String id = c.s();
            asset(id).putAll(props);
            host.emit(host.observersOf("AssetManagerService"), "onAssetsChanged", List.of(id));
        });
        host.on(am, "GetAllProperties", c -> seq(c.out, new ArrayList<>(asset(c.s()).entrySet()), e -> {
            c.out.push_String(e.getKey());
            c.out.push_String(e.getValue());
        }));
        host.on(am, "RemoveAsset", c -> {
            String id = c.s();
            int op = c.i();
            if (assets.remove(id) == null) throw new Fault(NO_DATA, "no asset " + id);
            host.complete(op, 0, null);
            host.emit(host.observersOf("AssetManagerService"), "onAssetsChanged", List.of(id));
        });
        host.on(am, "GetAssetStorages", c -> seq(c.out, devices.subList(0, 1), d -> {
            c.out.push_String("storage-" + d.id);
            c.out.push_String("uuid-" + d.serial);
            c.out.push_boolean(false);
        }));
    }

    private Device device(String id) throws Fault {
        for (Device d : devices) if (d.id.equals(id) || ("storage-" + d.attachment).equals(id)) return d;
        throw new Fault(INVALID_ARGUMENT, "no storage device " + id);
    }

    private void storage() {
        String ss = "IToiStorageService", sd = "IToiStorageDevice";
        host.on(ss, "GetStorageDeviceIds", c -> seq(c.out, devices, d -> c.out.push_int(d.attachment)));
        host.on(ss, "GetStorageDevice", c -> c.out.push_String("storage-" + device("storage-" + c.i()).attachment));
        host.on(ss, "GetDevices", c -> seq(c.out, devices, d -> {
            c.out.push_String(d.id);
            c.out.push_int(d.state);
            c.out.push_boolean(d.approved);
            c.out.push_String(d.model);
            c.out.push_String(d.serial);
            c.out.push_long(CAPACITY / d.attachment);
            opt(c.out, 0, c.out::push_int);
            opt(c.out, d, x -> { c.out.push_long(CAPACITY / 2); c.out.push_int(0); c.out.push_boolean(true); });
            opt(c.out, d.internal ? 41 : null, c.out::push_int);
        }));
        host.on(ss, "PrepareDvrStorage", c -> {
            Device d = device(c.s());
            int op = c.i();
            if (!d.approved) throw new Fault(INVALID_PRECONDITION, d.id + " is not approved for DVR");
            d.state = 1;
            host.complete(op, 0, null);
            host.emit(host.observersOf("StorageService"), "onDeviceChanged", map("id", d.id, "model", d.model, "serialNumber", d.serial, "capacity", CAPACITY, "state", "DEVICE_STATE_DVR_STORAGE", "isApproved", true), "StandardRequest");
        });
        host.on(sd, "GetStorageInfo", c -> {
            Device d = device(c.target);
            c.out.push_int(d.attachment);
            c.out.push_String(d.serial);
            c.out.push_boolean(d.internal);
            c.out.push_boolean(true);
            c.out.push_boolean(false);
            seq(c.out, List.of(1), c.out::push_int);
            c.out.push_long(CAPACITY / d.attachment);
            c.out.push_long(CAPACITY / d.attachment / 2);
            c.out.push_int(41);
            c.out.push_boolean(d.approved);
            c.out.push_int(1);
            c.out.push_String(d.model);
        });
        host.on(sd, "GetPartitionInfo", c -> {
            int p = c.i();
            Device d = device(c.target);
            if (p != 1) throw new Fault(INVALID_ARGUMENT, "no partition " + p);
            c.out.push_int(p);
            c.out.push_String(d.serial + "-p1");
            c.out.push_boolean(d.mounted);
            c.out.push_String(d.mountPoint);
            c.out.push_long(CAPACITY / d.attachment);
            c.out.push_long(CAPACITY / d.attachment / 2);
            c.out.push_int(0);
            c.out.push_boolean(true);
            c.out.push_int(3);
            c.out.push_int(1);
        });
        host.on(sd, "MountPartition", c -> {
            String mp = c.s();
            int p = c.i(), op = c.i();
            Device d = device(c.target);
            if (p != 1) throw new Fault(INVALID_ARGUMENT, "no partition " + p);
            if (d.mounted) throw new Fault(INVALID_PRECONDITION, "already mounted at " + d.mountPoint);
            d.mounted = true;
            d.mountPoint = mp;
            host.complete(op, 0, null);
        });
        host.on(sd, "UnmountPartition", c -> {
            int p = c.i(), op = c.i();
            Device d = device(c.target);
            if (!d.mounted || p != 1) throw new Fault(INVALID_PRECONDITION, "not mounted");
            d.mounted = false;
            d.mountPoint = "";
            host.complete(op, 0, null);
        });
    }
}
