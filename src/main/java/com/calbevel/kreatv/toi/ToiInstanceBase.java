package com.calbevel.kreatv.toi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Base of every platform object proxy. {@link #invokeCall} sends a call (object address,
 * interface, method, method id, parameter stack) to the platform and returns the reply stack,
 * or throws a {@link ToiException} with the platform's error code.
 * The platform is found at the setting {@code toi.platform} (system property, else the
 * environment variable {@code TOI_PLATFORM}), "host:port", default {@value #DEFAULT_PLATFORM}.
 */
public class ToiInstanceBase {
    public static final String DEFAULT_PLATFORM = "127.0.0.1:7410";
    private static final int DEFAULT_TIMEOUT = 10000;

    protected final String objectAddress;

    protected ToiInstanceBase(String objectAddress) {
        this.objectAddress = objectAddress;
    }

    static InetSocketAddress platformAddress() {
        String a = System.getProperty("toi.platform", System.getenv("TOI_PLATFORM"));
        if (a == null || a.isEmpty()) a = DEFAULT_PLATFORM;
        int colon = a.lastIndexOf(':');
        return new InetSocketAddress(a.substring(0, colon), Integer.parseInt(a.substring(colon + 1)));
    }

    protected BinIpcParameterStack invokeCall(BinIpcParameterStack in, String interfaceName, String methodName, int methodId) throws ToiException {
        return invokeCall(in, interfaceName, methodName, methodId, DEFAULT_TIMEOUT);
    }

    /** @param timeout milliseconds to wait for the reply (large replies are given more) */
    protected BinIpcParameterStack invokeCall(BinIpcParameterStack in, String interfaceName, String methodName, int methodId, int timeout) throws ToiException {
        try (Socket socket = new Socket()) {
            socket.connect(platformAddress(), DEFAULT_TIMEOUT);
            socket.setSoTimeout(timeout);
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            out.writeUTF(objectAddress);
            out.writeUTF(interfaceName);
            out.writeUTF(methodName);
            out.writeInt(methodId);
            in.write(out);
            out.flush();
            DataInputStream reply = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            int code = reply.readInt();
            String message = reply.readUTF();
            if (code != 0) throw new ToiException(code, message);
            return BinIpcParameterStack.read(reply);
        } catch (IOException e) {
            throw new ToiException(ToiException.UNAVAILABLE_EXCEPTION, "platform unreachable: " + e);
        }
    }
}
