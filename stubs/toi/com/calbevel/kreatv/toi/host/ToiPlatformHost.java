/*
 * Stand-in for the KreaTV platform daemon (a device): answers the TOI calls of the client
 * library over its transport (TCP on localhost, see ToiInstanceBase), keeps the device state
 * (players and sessions, recordings, storage, information objects, power profile, async
 * operations and their results) and pushes events to the registered observers.
 */
package com.calbevel.kreatv.toi.host;

import com.calbevel.kreatv.toi.BinIpcParameterStack;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ToiPlatformHost implements Closeable {
    /** The device's filesystem namespace of local datagram sockets: path -> endpoint bound under it. */
    public static final Map<String, InetSocketAddress> LOCAL_SOCKETS = new ConcurrentHashMap<>();

    static final int BUSY = 601, INVALID_ARGUMENT = 603, INVALID_PRECONDITION = 604, NO_DATA = 605,
            NOT_ENOUGH_RESOURCES = 606, NOT_SUPPORTED = 607, PERMISSION_DENIED = 608, SESSION_VIOLATION = 609, UNAVAILABLE = 610;
    static final int OP_PENDING = 0, OP_COMPLETED = 1, OP_FAILED = 2, OP_ERROR_FAILED = -1, OP_ERROR_CANCELLED = -2;

    static class Fault extends Exception {
        final int code;
        Fault(int code, String message) { super(message); this.code = code; }
    }

    interface Handler { void handle(Call c) throws Exception; }

    interface Pusher<T> { void push(T item) throws Exception; }

    /** One call: its target object, the popped arguments (LIFO) and the reply stack. */
    static class Call {
        final String target;
        final BinIpcParameterStack in, out = new BinIpcParameterStack();
        Call(String target, BinIpcParameterStack in) { this.target = target; this.in = in; }
        int i() throws Exception { return in.pop_int(); }
        long l() throws Exception { return in.pop_long(); }
        boolean z() throws Exception { return in.pop_boolean(); }
        String s() throws Exception { return in.pop_String(); }
        double d() throws Exception { return in.pop_double(); }
        List<String> strs() throws Exception {
            String[] a = new String[i()];
            for (int k = a.length - 1; k >= 0; k--) a[k] = s();
            return new ArrayList<>(List.of(a));
        }
        List<Integer> ints() throws Exception {
            Integer[] a = new Integer[i()];
            for (int k = a.length - 1; k >= 0; k--) a[k] = i();
            return new ArrayList<>(List.of(a));
        }
        /** Pops an optional: null when absent. */
        <T> T opt(Popper<T> p) throws Exception { return z() ? p.pop() : null; }
    }

    interface Popper<T> { T pop() throws Exception; }

    /** Pushes a sequence so that the client pops item 0 first: items last to first, then the count. */
    static <T> void seq(BinIpcParameterStack out, List<T> items, Pusher<T> p) throws Exception {
        for (int k = items.size() - 1; k >= 0; k--) p.push(items.get(k));
        out.push_int(items.size());
    }

    /** Pushes an optional: the value (when present), then the flag. */
    static <T> void opt(BinIpcParameterStack out, T value, Pusher<T> p) throws Exception {
        if (value != null) p.push(value);
        out.push_boolean(value != null);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static class Op {
        final int id;
        final String manager, userData;
        int state = OP_PENDING, progress, error;
        final Map<Integer, Object> results = new HashMap<>();
        Op(int id, String manager, String userData) { this.id = id; this.manager = manager; this.userData = userData; }
    }

    private final Map<String, Handler> handlers = new HashMap<>();
    /** object address -> addresses of its observers */
    final Map<String, Set<String>> observers = new HashMap<>();
    final Map<Integer, Op> ops = new HashMap<>();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "toi-host-timer"));
    private final ExecutorService events = Executors.newSingleThreadExecutor(r -> daemon(r, "toi-host-events"));
    private final Gson gson = new Gson();
    private final ServerSocket server;
    private int nextId = 1;
    final MediaDevice media;
    final PvrDevice pvr;
    SystemDevice system;

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    /** Starts the device on 127.0.0.1 and port (0 = a free one). */
    public static ToiPlatformHost start(int port) throws IOException {
        return new ToiPlatformHost(port);
    }

    private ToiPlatformHost(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        on("*", "RegisterObserver", c -> { String a = c.s(); c.i(); observersOf(c.target).add(a); });
        on("*", "ReleaseObserver", c -> {
            String a = c.s();
            if (!observersOf(c.target).remove(a)) throw new Fault(INVALID_ARGUMENT, "observer not registered");
            this.system.objectSubscriptions.remove(a);
        });
        on("*", "GetOperationManager", c -> c.out.push_String("om-" + c.target));
        on("*", "GetAssetOperationManager", c -> c.out.push_String("om-" + c.target));
        on("IToiOperationManager", "CreateOperation", c -> {
            String userData = c.s();
            c.i();
            Op op = new Op(nextId(), c.target, userData);
            ops.put(op.id, op);
            c.out.push_int(op.id);
        });
        on("IToiOperationManager", "CancelOperation", c -> {
            Op op = op(c.i());
            if (op.state == OP_PENDING) finish(op, OP_FAILED, OP_ERROR_CANCELLED, 0);
        });
        on("IToiOperationManager", "ReleaseOperation", c -> { if (ops.remove(c.i()) == null) throw new Fault(INVALID_ARGUMENT, "no such operation"); });
        on("IToiOperationManager", "GetOperationInfo", c -> {
            Op op = op(c.i());
            c.out.push_int(op.id);
            c.out.push_String(op.userData);
            c.out.push_int(op.state);
            c.out.push_int(op.progress);
            c.out.push_int(op.error);
            c.out.push_boolean(false);
        });
        media = new MediaDevice(this);
        pvr = new PvrDevice(this);
        system = new SystemDevice(this);
        daemon(this::serve, "toi-host").start();
    }

    /** "host:port" for the toi.platform setting. */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public MediaDevice media() { return media; }
    public PvrDevice pvr() { return pvr; }
    public SystemDevice system() { return system; }

    void on(String iface, String method, Handler h) {
        handlers.put(iface + "." + method, h);
    }

    synchronized int nextId() { return nextId++; }

    Set<String> observersOf(String address) {
        return observers.computeIfAbsent(address, a -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    Op op(int id) throws Fault {
        Op op = ops.get(id);
        if (op == null) throw new Fault(INVALID_ARGUMENT, "no such operation " + id);
        return op;
    }

    /** The result of kind `kind` the operation left, until it is released. */
    Object result(int id, int kind) throws Fault {
        Object r = op(id).results.get(kind);
        if (r == null) throw new Fault(NO_DATA, "no result for operation " + id);
        return r;
    }

    void progress(Op op, int progress) {
        op.progress = progress;
        emit(observersOf(op.manager), "onOperationResult", info(op), 0);
    }

    /** Completes (OP_COMPLETED, with a result of kind `kind`, 0 = none) or fails (OP_FAILED, error) the operation. */
    void finish(Op op, int state, int errorOrKind, Object result) {
        op.state = state;
        if (state == OP_FAILED) op.error = errorOrKind; else op.progress = 100;
        int kind = state == OP_COMPLETED ? errorOrKind : 0;
        if (kind != 0) op.results.put(kind, result);
        emit(observersOf(op.manager), "onOperationResult", info(op), kind);
    }

    void complete(int opId, int kind, Object result) throws Fault {
        Op op = op(opId);
        progress(op, 50);
        finish(op, OP_COMPLETED, kind, result);
    }

    private Map<String, Object> info(Op op) {
        return map("id", op.id, "userData", op.userData, "state", new String[]{"OPERATION_PENDING", "OPERATION_COMPLETED", "OPERATION_FAILED"}[op.state],
                "progress", op.progress, "errorCode", op.error);
    }

    /** Delivers an event (callback name, arguments) to each observer, in order, off the calling thread. */
    void emit(Set<String> to, String callback, Object... args) {
        byte[] json = gson.toJson(args).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        for (String address : new ArrayList<>(to)) {
            events.execute(() -> {
                int colon = address.lastIndexOf(':');
                try (Socket s = new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)))) {
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    out.writeUTF(callback);
                    out.writeInt(json.length);
                    out.write(json);
                    out.flush();
                } catch (IOException e) {
                    // observer gone
                }
            });
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                daemon(() -> answer(s), "toi-host-call").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void answer(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            String target = in.readUTF(), iface = in.readUTF(), method = in.readUTF();
            in.readInt();
            Call call = new Call(target, BinIpcParameterStack.read(in));
            int code = 0;
            String message = "";
            Handler h = handlers.getOrDefault(iface + "." + method, handlers.get("*." + method));
            try {
                if (h == null) throw new Fault(NOT_SUPPORTED, iface + "." + method + " is not supported by this device");
                synchronized (this) {
                    h.handle(call);
                }
            } catch (Fault f) {
                code = f.code;
                message = f.getMessage();
            } catch (Exception e) {
                code = INVALID_ARGUMENT;
                message = "bad parameters for " + iface + "." + method + ": " + e.getMessage();
            }
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            out.writeInt(code);
            out.writeUTF(message == null ? "" : message);
            (code == 0 ? call.out : new BinIpcParameterStack()).write(out);
            out.flush();
        } catch (IOException e) {
            // client went away
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        media.close();
        timer.shutdownNow();
        events.shutdown();
    }
}
