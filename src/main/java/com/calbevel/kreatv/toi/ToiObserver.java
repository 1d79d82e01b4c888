package com.calbevel.kreatv.toi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listener endpoint for the events of one platform object. {@link #startListener()} opens it
 * ("host:port", {@link #getAddress()}, registered with the object's RegisterObserver). The
 * platform delivers each event as one connection: UTF callback name, int length, JSON array
 * of the arguments (structures as objects, enums by name). The endpoint calls that callback
 * of the listener interface on every added listener, in order of arrival.
 */
public class ToiObserver<L> {
    /**
     * Shared by every observer; an Optional argument sent as JSON null is read as empty.
     */
    static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(new OptionalAdapterFactory()).create();

    private final Class<L> listenerType;
    /**
     * Copy-on-write, so listeners can be added or removed while the serve thread iterates.
     */
    private final List<L> listeners = new CopyOnWriteArrayList<>();
    private ServerSocket endpoint;

    protected ToiObserver(Class<L> listenerType) {
        this.listenerType = listenerType;
    }

    public void startListener() {
        try {
            endpoint = new ServerSocket(0, 50, InetAddress.getByName(System.getProperty("toi.observer.host", "127.0.0.1")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // One daemon thread per observer, named after the listener type; it does not keep the
        // process alive.
        Thread t = new Thread(this::serve, listenerType.getSimpleName());
        t.setDaemon(true);
        t.start();
    }

    /** @return Address of the BIF channel associated with the listener. */
    public String getAddress() {
        // Valid only after startListener, because endpoint stays null until then.
        return endpoint.getInetAddress().getHostAddress() + ":" + endpoint.getLocalPort();
    }

    public void addListener(L listener) {
        // Nulls and duplicates are ignored, so each listener is called once per event.
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    /** @return the number of listeners left */
    public int removeListener(L listener) {
        listeners.remove(listener);
        return listeners.size();
    }

    public void stopListener() {
        try {
            endpoint.close();
        } catch (IOException ignored) {
        }
    }

    private void serve() {
        // stopListener closes this socket; accept then throws and the loop ends.
        ServerSocket server = endpoint;
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                String callback = in.readUTF();
                // The length counts the bytes of the UTF-8 JSON, not its characters.
                byte[] json = new byte[in.readInt()];
                in.readFully(json);
                deliver(callback, JsonParser.parseString(new String(json, "UTF-8")).getAsJsonArray());
            } catch (IOException | RuntimeException e) {
                // endpoint closed or a broken event: go on with the next one
            }
        }
    }

    void deliver(String callback, JsonArray args) {
        for (Method m : listenerType.getMethods()) {
            // Methods are matched by name and argument count only; the first one found gets the
            // event.
            if (!m.getName().equals(callback) || m.getParameterCount() != args.size()) continue;
            Type[] types = m.getGenericParameterTypes();
            Object[] values = new Object[types.length];
            // The arguments are decoded once, and every listener gets the same objects.
            for (int i = 0; i < types.length; i++) values[i] = GSON.fromJson(args.get(i), types[i]);
            for (L l : listeners) {
                try {
                    // An exception thrown by a listener arrives wrapped in
                    // InvocationTargetException. It is printed, and the next listener still gets
                    // the event.
                    m.invoke(l, values);
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
    }

    /** Optional fields travel as the value or null. */
    static class OptionalAdapterFactory implements TypeAdapterFactory {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getRawType() != Optional.class) return null;
            // A raw Optional decodes its value as plain JSON types.
            Type inner = type.getType() instanceof ParameterizedType ? ((ParameterizedType) type.getType()).getActualTypeArguments()[0] : Object.class;
            TypeAdapter<Object> value = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(inner));
            return (TypeAdapter<T>) new TypeAdapter<Optional<Object>>() {
                @Override
                public void write(JsonWriter out, Optional<Object> o) throws IOException {
                    if (o == null || !o.isPresent()) out.nullValue(); else value.write(out, o.get());
                }

                @Override
                public Optional<Object> read(JsonReader in) throws IOException {
                    // The null token is consumed so the reader stays in step.
                    if (in.peek() == JsonToken.NULL) { in.nextNull(); return Optional.empty(); }
                    return Optional.ofNullable(value.read(in));
                }
            };
        }
    }
}
