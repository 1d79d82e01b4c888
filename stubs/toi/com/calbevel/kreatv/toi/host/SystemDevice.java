/*
 * Stand-in for the KreaTV platform daemon (a device): its system part: information objects,
 * applications, reboot/factory reset and power profiles, tuner arbitration, software update,
 * tuner frontends and DVB-C/S scanning, and the Viaccess-Orca CAS client.
 */
package com.calbevel.kreatv.toi.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static com.calbevel.kreatv.toi.host.ToiPlatformHost.*;

public class SystemDevice {
    static class App {
        final int id;
        final String name;
        int state;
        App(int id, String name, int state) { this.id = id; this.name = name; this.state = state; }
    }

    static class Activity {
        final int id, type, sessionId;
        final String name, url;
        int state;
        Activity(int id, String name, int type, int state, String url, int sessionId) {
            this.id = id; this.name = name; this.type = type; this.state = state; this.url = url; this.sessionId = sessionId;
        }
    }

    static class Software {
        final int id, type;
        final String version;
        int state;
        Software(int id, int type, String version, int state) { this.id = id; this.type = type; this.version = version; this.state = state; }
    }

    /** A cable transponder of the network the device is connected to: frequency (Hz), tsid, services. */
    static final long[][] CABLE = {{306_000_000L, 1}, {314_000_000L, 2}, {322_000_000L, 3}};
    static final String[][] SERVICES = {{"ČT1", "ČT2"}, {"Nova", "Prima"}, {"ČT24"}};

    private final ToiPlatformHost host;
    final Map<String, String> objects = new LinkedHashMap<>();
    /** binder (observer address) -> subscribed name ("x.*" = recursive) */
    final Map<String, List<String>> objectSubscriptions = new LinkedHashMap<>();
    final Map<Integer, App> apps = new LinkedHashMap<>();
    final List<Activity> activities = new ArrayList<>();
    final List<Software> software = new ArrayList<>();
    final List<String> powerControls = new ArrayList<>();
    int powerProfile, rebootCount, ageRating = 12;
    /** the CAS PIN: factory value until one is stored */
    String pinCode = "0000";
    boolean pinStored;

    SystemDevice(ToiPlatformHost host) {
        this.host = host;
        objects.put("const.architecture.device", "kreatv-stb");
        objects.put("const._fw.version", "5.2.1");
        objects.put("cfg.locale.ui", "cs");
        objects.put("cfg.audiooutput.dolbydigital.downmix", "FALSE");
        apps.put(1, new App(1, "portal", 6));
        apps.put(2, new App(2, "netflix", 0));
        apps.put(3, new App(3, "youtube", 0));
        activities.add(new Activity(1, "playback", 0, 0, "dvb://1.1.1", 1));
        software.add(new Software(1, 0, "5.2.1", 5));
        information();
        applications();
        platform();
        resources();
        softwareUpdate();
        frontends();
        orca();
    }

    private void information() {
        String is = "IToiInformationService";
        host.on(is, "IsObjectDefined", c -> c.out.push_boolean(objects.containsKey(c.s())));
        host.on(is, "GetObject", c -> c.out.push_String(object(c.s())));
        host.on(is, "SetObject", c -> { c.i(); String v = c.s(); set(c.s(), v); });
        host.on(is, "UnsetObject", c -> { c.i(); set(c.s(), null); });
        host.on(is, "SubscribeObject", c -> {
            boolean recursive = c.z();
            String name = c.s();
            objectSubscriptions.computeIfAbsent(c.s(), k -> new ArrayList<>()).add(recursive ? name + ".*" : name);
        });
        host.on(is, "UnsubscribeObject", c -> {
            String name = c.s();
            List<String> subs = objectSubscriptions.get(c.s());
            if (subs == null || !subs.removeIf(s -> s.equals(name) || s.equals(name + ".*") || s.equals(name.replace("*", "") + "*")))
                throw new Fault(INVALID_ARGUMENT, "not subscribed to " + name);
        });
        host.on(is, "Get", c -> seq(c.out, c.strs(), n -> {
            c.out.push_String(n);
            c.out.push_String(objects.getOrDefault(n, ""));
            c.out.push_int(objects.containsKey(n) ? 0 : 1);
        }));
        host.on(is, "Set", c -> {
            c.i();
            Map<String, String> values = new LinkedHashMap<>();
            for (int n = c.i(); n > 0; n--) { String v = c.s(); values.put(c.s(), v); }
            for (String n : values.keySet()) if (n.startsWith("const.")) throw new Fault(PERMISSION_DENIED, n + " is read-only");
            for (Map.Entry<String, String> e : values.entrySet()) set(e.getKey(), e.getValue());
        });
        host.on(is, "Unset", c -> { c.i(); for (String n : c.strs()) set(n, null); });
    }

    private String object(String name) throws Fault {
        String v = objects.get(name);
        if (v == null) throw new Fault(INVALID_ARGUMENT, name + " is not defined");
        return v;
    }

    private void set(String name, String value) throws Fault {
        if (name.startsWith("const.")) throw new Fault(INVALID_ARGUMENT, name + " is read-only");
        if (value == null) objects.remove(name); else objects.put(name, value);
        objectSubscriptions.forEach((binder, names) -> {
            for (String s : names)
                if (s.equals(name) || s.endsWith("*") && name.startsWith(s.substring(0, s.length() - 1))) {
                    host.emit(Set.of(binder), "onObjectChanged", name, value);
                    return;
                }
        });
    }

    private App app(int id) throws Fault {
        App a = apps.get(id);
        if (a == null) throw new Fault(INVALID_ARGUMENT, "no application " + id);
        return a;
    }

    private App secondary(String address) throws Fault {
        return app(Integer.parseInt(address.substring("app-".length())));
    }

    private void applications() {
        String as = "IToiApplicationService", sa = "IToiSecondaryApplication";
        host.on(as, "GetOwnApplicationId", c -> c.out.push_int(1));
        host.on(as, "GetApplicationIds", c -> seq(c.out, new ArrayList<>(apps.keySet()), c.out::push_int));
        host.on(as, "GetInfo", c -> {
            App a = app(c.i());
            c.out.push_int(a.id);
            c.out.push_String(a.name);
            c.out.push_int(a.id == 1 ? 6 : a.state > 0 ? 5 : 7);
            seq(c.out, List.of(Map.entry("Vendor", "Kreatel")), p -> { c.out.push_String(p.getKey()); c.out.push_String(p.getValue()); });
        });
        host.on(as, "GetPrimaryApplication", c -> c.out.push_String("app-1"));
        host.on(as, "SignData", c -> { String data = c.s(); c.out.push_String(sign(c.s(), data)); });
        host.on(as, "VerifySignature", c -> { String sig = c.s(), data = c.s(); c.out.push_boolean(sign(c.s(), data).equals(sig)); });
        host.on(as, "GetSecondaryApplications", c -> seq(c.out, List.of(2, 3), id -> c.out.push_String("app-" + id)));
        host.on(sa, "GetState", c -> c.out.push_int(secondary(c.target).state));
        host.on(sa, "GetName", c -> c.out.push_String(secondary(c.target).name));
        host.on(sa, "GetId", c -> c.out.push_int(secondary(c.target).id));
        host.on(sa, "Start", c -> { c.strs(); appState(c.target, c.i(), 3, 0); });
        host.on(sa, "Hide", c -> appState(c.target, c.i(), 2, 3));
        host.on(sa, "Show", c -> appState(c.target, c.i(), 3, 2));
        host.on(sa, "Stop", c -> appState(c.target, c.i(), 0, -1));
    }

    /** HMAC-SHA256 (base64) of the data with the device key of that name. */
    private String sign(String keyName, String data) throws Exception {
        if (!keyName.equals("device")) throw new Fault(INVALID_ARGUMENT, "no key " + keyName);
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
        mac.init(new javax.crypto.spec.SecretKeySpec("stb-W3P1A2-secret".getBytes("UTF-8"), "HmacSHA256"));
        return java.util.Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes("UTF-8")));
    }

    /** Moves a secondary application to state `to` (from `from`, -1 = any) as operation op. */
    private void appState(String address, int op, int to, int from) throws Fault {
        App a = secondary(address);
        if (from >= 0 && a.state != from) throw new Fault(INVALID_PRECONDITION, a.name + " is in state " + a.state);
        a.state = to;
        host.complete(op, 0, null);
        host.emit(host.observersOf(address), "onStateChanged", new String[]{"STATE_STOPPED", "STATE_LOADING", "STATE_HIDDEN", "STATE_VISIBLE"}[to]);
    }

    private void platform() {
        String ps = "IToiPlatformService", pc = "IToiPowerControl";
        String[] profiles = {"PROFILE_ACTIVE", "PROFILE_ACTIVE_STANDBY", "PROFILE_PASSIVE_STANDBY"};
        String[] reasons = {"REASON_STANDARD", "REASON_AUTO_POWER_DOWN", "REASON_TIMER_EXPIRED", "REASON_APPLICATION_KEY", "REASON_NETWORK_WAKEUP"};
        host.on(ps, "Reboot", c -> {
            int type = c.i();
            host.emit(host.observersOf("PlatformService"), "onReboot", type);
            if (type == 0) { rebootCount++; host.media.stopPlayback(); }
        });
        host.on(ps, "FactoryReset", c -> {
            int flags = c.i();
            if (flags == 0 || (flags & ~0x1FE) != 0) throw new Fault(NOT_SUPPORTED, "unsupported reset flags " + flags);
            if ((flags & 0x08) != 0) objects.keySet().removeIf(n -> n.startsWith("cfg.") || n.startsWith("var."));
            if ((flags & 0x80) != 0) host.pvr.recordings.clear();
            rebootCount++;
        });
        host.on(ps, "CreatePowerControlInstance", c -> {
            c.i();
            c.i();
            String a = "power-" + host.nextId();
            powerControls.add(a);
            c.out.push_String(a);
        });
        host.on(ps, "GetPowerControllerInfo", c -> seq(c.out, powerControls, a -> c.out.push_int(1)));
        host.on(pc, "GetCurrentPowerProfile", c -> c.out.push_int(powerProfile));
        host.on(pc, "RequestPowerProfile", c -> {
            int reason = c.i(), profile = c.i();
            if (profile < 0 || profile > 2 || reason < 0 || reason > 4) throw new Fault(INVALID_ARGUMENT, "bad profile or reason");
            if (profile == powerProfile) throw new Fault(INVALID_PRECONDITION, "already in " + profiles[profile]);
            powerProfile = profile;
            for (String p : powerControls) {
                host.emit(host.observersOf(p), "onPowerProfileChangeRequested", profiles[profile], reasons[reason]);
                host.emit(host.observersOf(p), "onPowerProfileChanged", profiles[profile]);
            }
        });
        host.on(pc, "ReportPowerProfile", c -> {
            if (c.i() != powerProfile) throw new Fault(INVALID_PRECONDITION, "the device is in " + profiles[powerProfile]);
        });
        host.on(pc, "ReportPowerProfileActionsComplete", c -> { });
        host.on(pc, "ReleaseInstance", c -> powerControls.remove(c.target));
    }

    private Activity activity(int id) throws Fault {
        for (Activity a : activities) if (a.id == id) return a;
        throw new Fault(INVALID_ARGUMENT, "no activity " + id);
    }

    /** The tuner users: active activities hold tuner 0 in their order. */
    private void resources() {
        String rs = "IToiResourceService";
        host.on(rs, "GetActivities", c -> seq(c.out, activities, a -> {
                c.out.push_int(a.id);
                c.out.push_String(a.name);
                c.out.push_int(a.type);
                c.out.push_int(a.state);
                c.out.push_String(a.url);
                c.out.push_int(a.sessionId);
                c.out.push_int(a.type == 1 ? 2 : 1);
                seq(c.out, List.of(a), x -> {
                    c.out.push_int(0);
                    c.out.push_String("tuner0");
                    c.out.push_int(x.state == 0 ? 0 : 1);
                    seq(c.out, List.of(x.id), c.out::push_int);
                });
        }));
        host.on(rs, "GetResources", c -> seq(c.out, List.of("tuner0"), n -> {
            List<Integer> users = new ArrayList<>();
            for (Activity a : activities) if (a.state == 0) users.add(a.id);
            c.out.push_int(0);
            c.out.push_String(n);
            c.out.push_int(users.isEmpty() ? 1 : 0);
            seq(c.out, users, c.out::push_int);
        }));
        host.on(rs, "GrantActivity", c -> {
            List<Integer> cancelled = c.ints();
            Activity a = activity(c.i());
            if (a.state != 2) throw new Fault(INVALID_PRECONDITION, "activity " + a.id + " is not pending");
            for (int id : cancelled) activity(id).state = 1;
            a.state = 0;
        });
        host.on(rs, "DenyActivity", c -> {
            Activity a = activity(c.i());
            if (a.state != 2) throw new Fault(INVALID_PRECONDITION, "activity " + a.id + " is not pending");
            activities.remove(a);
        });
        host.on(rs, "CancelActivities", c -> { for (int id : c.ints()) activities.removeIf(a -> a.id == id); });
    }

    /** An activity (e.g. a recording) asks for the tuner; resource observers decide. */
    public void requestActivity(String name, int type, String url) {
        synchronized (host) {
            Activity a = new Activity(host.nextId(), name, type, 2, url, 0);
            activities.add(a);
            host.emit(host.observersOf("ResourceService"), "onActivityRequested", map("name", name, "id", a.id,
                    "type", type == 1 ? "ACTIVITY_TYPE_RECORDER" : "ACTIVITY_TYPE_PLAYER", "state", "STATE_PENDING", "url", url, "priority", 2));
        }
    }

    private Software software(int id) throws Fault {
        for (Software s : software) if (s.id == id) return s;
        throw new Fault(INVALID_ARGUMENT, "no software " + id);
    }

    private void softwareUpdate() {
        String ss = "IToiSoftwareService";
        String[] states = {"SOFTWARE_STATE_AVAILABLE", "SOFTWARE_STATE_DOWNLOADING", "SOFTWARE_STATE_DOWNLOADED", "SOFTWARE_STATE_INSTALLING",
                "SOFTWARE_STATE_INSTALLED_PENDING_REBOOT", "SOFTWARE_STATE_INSTALLED_AND_ACTIVE", "SOFTWARE_STATE_UNAVAILABLE"};
        host.on(ss, "GetSoftwareInfo", c -> seq(c.out, software, s -> {
            c.out.push_int(s.id);
            c.out.push_int(s.type);
            c.out.push_String(s.version);
            c.out.push_int(s.state);
            opt(c.out, 0, c.out::push_int);
            opt(c.out, 1765400000000L, c.out::push_long);
        }));
        host.on(ss, "ClearSoftwareInfo", c -> software.removeIf(s -> s.state != 5));
        host.on(ss, "Search", c -> {
            int type = c.i(), op = c.i();
            if (type != 0) throw new Fault(INVALID_ARGUMENT, "only system software is served");
            if (software.stream().noneMatch(s -> s.state <= 2)) {
                Software s = new Software(software.size() + 1, 0, "5.3." + (software.size() - 1), 0);
                software.add(s);
                host.emit(host.observersOf("SoftwareService"), "onSoftwareInfoChanged", map("id", s.id, "type", "SOFTWARE_TYPE_SYSTEM", "version", s.version, "state", states[0]));
            }
            host.complete(op, 0, null);
        });
        host.on(ss, "Download", c -> {
            Software s = software(c.i());
            Op op = host.op(c.i());
            if (s.state != 0) throw new Fault(INVALID_PRECONDITION, s.version + " is not available for download");
            s.state = 1;
            for (int step = 1; step <= 4; step++) {
                int progress = step * 25;
                host.timer.schedule(() -> {
                    synchronized (host) {
                        if (op.state != OP_PENDING) { if (s.state == 1) s.state = 0; return; }
                        if (progress < 100) host.progress(op, progress);
                        else { s.state = 2; host.finish(op, OP_COMPLETED, 0, null); }
                    }
                }, step * 150L, TimeUnit.MILLISECONDS);
            }
        });
        host.on(ss, "Install", c -> {
            Software s = software(c.i());
            Op op = host.op(c.i());
            if (s.state != 2) { host.finish(op, OP_FAILED, OP_ERROR_FAILED, null); return; }
            s.state = 4;
            host.complete(op.id, 0, null);
        });
    }

    private void frontends() {
        String fs = "IToiFrontendService";
        host.on(fs, "GetFrontends", c -> seq(c.out, List.of(0, 1), c.out::push_int));
        host.on(fs, "GetFrontendInfo", c -> {
            int id = c.i();
            if (id < 0 || id > 1) throw new Fault(INVALID_ARGUMENT, "no frontend " + id);
            boolean tuned = id == 0 && host.media.playingUrl() != null;
            c.out.push_int(id);
            opt(c.out, tuned ? 1 : null, c.out::push_int);
            c.out.push_int(id == 0 ? 0x1 : 0x2);
            c.out.push_int(0x8);
            c.out.push_int(0x7);
            c.out.push_boolean(true);
            opt(c.out, id == 1 ? true : null, c.out::push_boolean);
            c.out.push_boolean(tuned);
            opt(c.out, tuned ? 95 : null, c.out::push_int);
            c.out.push_long(tuned ? CABLE[0][0] : 0);
            opt(c.out, tuned ? 36.5 : null, c.out::push_double);
            opt(c.out, tuned ? 0 : null, c.out::push_int);
            opt(c.out, tuned ? 0 : null, c.out::push_int);
            opt(c.out, tuned ? 60 : null, c.out::push_int);
            opt(c.out, null, c.out::push_int);
            opt(c.out, tuned ? 6_900_000L : null, c.out::push_long);
        });
        host.on(fs, "CreateDvbCScanner", c -> { c.i(); c.out.push_String("scanner-c-" + host.nextId()); });
        host.on(fs, "CreateDvbSScanner", c -> { c.i(); c.out.push_String("scanner-s-" + host.nextId()); });
        host.on("IToiDvbScannerBase", "ReleaseInstance", c -> { });
        host.on("IToiDvbCScanner", "Scan", c -> {
            c.i();
            if (c.z()) for (int n = c.i(); n > 0; n--) { c.ints(); c.i(); }
            List<Integer> networks = c.opt(c::ints);
            Long frequency = c.opt(c::l);
            List<long[]> ranges = new ArrayList<>();
            if (c.z()) for (int n = c.i(); n > 0; n--) { long step = c.i(), end = c.l(), start = c.l(); ranges.add(new long[]{start, end, step}); }
            if (c.z()) { c.i(); c.opt(c::i); c.opt(c::i); c.opt(c::i); }
            int op = c.i();
            if (frequency == null && ranges.isEmpty()) throw new Fault(INVALID_ARGUMENT, "give a frequency or ranges");
            List<long[]> found = new ArrayList<>();
            for (long[] t : CABLE) {
                boolean hit = frequency != null && frequency == t[0];
                for (long[] r : ranges) hit |= t[0] >= r[0] && t[0] <= r[1] && (t[0] - r[0]) % Math.max(r[2], 1) == 0;
                if (hit && (networks == null || networks.contains(1))) found.add(t);
            }
            host.complete(op, 2, found);
        });
        host.on("IToiDvbCScanner", "GetDvbCScanInfoResult", c -> {
            @SuppressWarnings("unchecked") List<long[]> found = (List<long[]>) host.result(c.i(), 2);
            seq(c.out, found, t -> {
                opt(c.out, t[0], c.out::push_long);
                opt(c.out, 90, c.out::push_int);
                opt(c.out, 0, c.out::push_int);
                opt(c.out, 38.0, c.out::push_double);
                opt(c.out, 5, c.out::push_int);
                opt(c.out, 6900, c.out::push_int);
                opt(c.out, 60, c.out::push_int);
                c.out.push_int(1);
                c.out.push_int((int) t[1]);
                services(c, (int) t[1]);
                opt(c.out, null, c.out::push_int);
            });
        });
        host.on("IToiDvbSScanner", "Scan", c -> {
            c.i();
            c.opt(c::strs);
            c.opt(c::ints);
            c.opt(c::ints);
            Long frequency = c.opt(c::l);
            if (c.z()) for (int n = c.i(); n > 0; n--) { c.i(); c.l(); c.l(); }
            if (c.z()) { c.opt(c::d); c.opt(c::i); c.opt(c::i); c.opt(c::i); c.opt(c::i); c.i(); c.i(); c.i(); }
            int op = c.i();
            List<Long> found = frequency != null && frequency == 11_739_000L ? List.of(11_739_000L) : List.of();
            host.complete(op, 1, found);
        });
        host.on("IToiDvbScannerBase", "GetScanInfoResult", c -> {
            @SuppressWarnings("unchecked") List<Long> found = (List<Long>) host.result(c.i(), 1);
            seq(c.out, found, f -> {
                opt(c.out, f, c.out::push_long);
                c.out.push_int(318);
                services(c, 3);
                opt(c.out, null, c.out::push_int);
            });
        });
    }

    private void services(Call c, int tsid) throws Exception {
        List<String> names = List.of(SERVICES[tsid - 1]);
        opt(c.out, names, l -> seq(c.out, l, n -> {
            c.out.push_String("dvb://1." + tsid + "." + (names.indexOf(n) + 1));
            c.out.push_String(n);
            c.out.push_int(1);
        }));
    }

    private void orca() {
        String vo = "ITeiViaccessOrcaService";
        host.on(vo, "GetPinCodeStatus", c -> c.out.push_int(pinStored ? 0 : 1));
        host.on(vo, "StorePinCode", c -> {
            String pin = c.s();
            if (!pin.matches("\\d{4}")) throw new Fault(INVALID_ARGUMENT, "a PIN is four digits");
            pinCode = pin;
            pinStored = true;
        });
        host.on(vo, "RetrievePinCode", c -> {
            if (!pinStored) throw new Fault(INVALID_PRECONDITION, "no PIN stored");
            c.out.push_String(pinCode);
        });
        host.on(vo, "GetTerminalInfo", c -> host.complete(c.i(), 9, new String[]{"TERM-0001", "KSTB-5", "Kreatel", "CA-778899"}));
        host.on(vo, "GetTerminalInfoResult", c -> {
            String[] t = (String[]) host.result(c.i(), 9);
            for (int k = t.length - 1; k >= 0; k--) c.out.push_String(t[k]);
        });
        host.on(vo, "GetSoidList", c -> host.complete(c.i(), 1, List.of("0x0A0B01", "0x0A0B02")));
        host.on(vo, "GetSoidResult", c -> {
            @SuppressWarnings("unchecked") List<String> l = (List<String>) host.result(c.i(), 1);
            seq(c.out, l, c.out::push_String);
        });
        host.on(vo, "GetAgeRating", c -> host.complete(c.i(), 6, ageRating));
        host.on(vo, "GetLongResult", c -> c.out.push_int((Integer) host.result(c.i(), 6)));
        host.on(vo, "SetAgeRating", c -> {
            int rating = c.i();
            String pin = c.s();
            Op op = host.op(c.i());
            if (!pinCode.equals(pin)) { host.finish(op, OP_FAILED, 0x0B, null); return; }
            ageRating = rating;
            host.complete(op.id, 0, null);
        });
    }
}
