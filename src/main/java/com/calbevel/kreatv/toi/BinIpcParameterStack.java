/*
 * Holds call parameters as boxed values in a list whose end is the top, and moves them over the
 * IPC socket. Writers push, and write sends the list bottom first as a count followed by
 * tag-prefixed values. read rebuilds the same list from such a stream, and readers then pop from
 * the top with type checks.
 */
package com.calbevel.kreatv.toi;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Typed parameter stack of one binary IPC call or reply. It is LIFO: a reader pops the
 * items in reverse of the writer's push order (sequences push their items, then the count;
 * optionals push the value, then the presence flag). A pop of the wrong type fails.
 */
public class BinIpcParameterStack {
    /**
     * Index 0 is the bottom, and the last element is the top that pop reads and removes.
     */
    private final ArrayList<Object> items = new ArrayList<>();

    public void push_int(int v) { items.add(v); }
    public void push_short(short v) { items.add(v); }
    public void push_boolean(boolean v) { items.add(v); }
    public void push_long(long v) { items.add(v); }
    public void push_double(double v) { items.add(v); }
    /**
     * A null is stored as an empty string, so the reader gets an empty string back, never null.
     */
    public void push_String(String v) { items.add(v == null ? "" : v); }
    /**
     * Stores a copy of the first size bytes, so later changes to the caller's array do not reach
     * the stack; a size above data.length pads the copy with zero bytes.
     */
    public void push_binary(byte[] data, int size) { items.add(Arrays.copyOf(data, size)); }

    /**
     * Checks the top before removing it, so a failed pop (empty stack or wrong type) leaves the
     * stack unchanged. Boxed types must match exactly: an int pushed cannot be popped as a long,
     * since an Integer is not an instance of Long.
     */
    private <T> T pop(Class<T> type) throws Exception {
        if (items.isEmpty()) throw new Exception("parameter stack is empty, expected " + type.getSimpleName());
        Object top = items.get(items.size() - 1);
        if (!type.isInstance(top)) throw new Exception("expected " + type.getSimpleName() + " but found " + top.getClass().getSimpleName());
        items.remove(items.size() - 1);
        return type.cast(top);
    }

    public int pop_int() throws Exception { return pop(Integer.class); }
    public short pop_short() throws Exception { return pop(Short.class); }
    public boolean pop_boolean() throws Exception { return pop(Boolean.class); }
    public long pop_long() throws Exception { return pop(Long.class); }
    public double pop_double() throws Exception { return pop(Double.class); }
    public String pop_String() throws Exception { return pop(String.class); }
    /**
     * The array is already removed when the length check fails; e.g. a 4-byte binary popped with
     * count 5 throws and is lost. On success the bytes come back boxed, in order.
     */
    public List<Byte> pop_binaryvector(int count) throws Exception {
        byte[] data = pop(byte[].class);
        if (data.length != count) throw new Exception("binary of " + data.length + " bytes, expected " + count);
        List<Byte> list = new ArrayList<>(count);
        for (byte b : data) list.add(b);
        return list;
    }

    public boolean isEmpty() { return items.isEmpty(); }

    /** Writes the stack (bottom first) on an IPC channel. */
    public void write(DataOutputStream out) throws IOException {
        // The count goes first so that read knows how many tagged items follow.
        out.writeInt(items.size());
        for (Object o : items) {
            if (o instanceof Integer) { out.writeByte('i'); out.writeInt((Integer) o); }
            else if (o instanceof Short) { out.writeByte('s'); out.writeShort((Short) o); }
            else if (o instanceof Boolean) { out.writeByte('z'); out.writeBoolean((Boolean) o); }
            else if (o instanceof Long) { out.writeByte('l'); out.writeLong((Long) o); }
            else if (o instanceof Double) { out.writeByte('d'); out.writeDouble((Double) o); }
            else {
                // Anything that is not a primitive box is a String or a byte array: strings go as
                // UTF-8 bytes under tag 'S', arrays under tag 'b', each preceded by its byte
                // length.
                byte[] b = o instanceof String ? ((String) o).getBytes("UTF-8") : (byte[]) o;
                out.writeByte(o instanceof String ? 'S' : 'b');
                out.writeInt(b.length);
                out.write(b);
            }
        }
    }

    /** Reads a stack written by {@link #write}. */
    public static BinIpcParameterStack read(DataInputStream in) throws IOException {
        BinIpcParameterStack s = new BinIpcParameterStack();
        // Items are added in stream order, which is bottom first, so the rebuilt stack has the
        // same top as the written one; a count of zero or less gives an empty stack.
        for (int n = in.readInt(); n > 0; n--) {
            int tag = in.readByte();
            switch (tag) {
                case 'i': s.items.add(in.readInt()); break;
                case 's': s.items.add(in.readShort()); break;
                case 'z': s.items.add(in.readBoolean()); break;
                case 'l': s.items.add(in.readLong()); break;
                case 'd': s.items.add(in.readDouble()); break;
                case 'S': case 'b':
                    // The length prefix sizes the buffer, and readFully reads exactly that many
                    // bytes or throws EOFException.
                    byte[] b = new byte[in.readInt()];
                    in.readFully(b);
                    s.items.add(tag == 'S' ? new String(b, "UTF-8") : b);
                    break;
                // An unknown tag stops the read, since the size of its value cannot be known.
                default: throw new IOException("bad parameter tag " + tag);
            }
        }
        return s;
    }
}
