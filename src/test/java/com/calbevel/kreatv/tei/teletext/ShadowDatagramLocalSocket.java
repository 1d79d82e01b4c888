/*
 * A Robolectric shadow that replaces LocalSocket with a UDP socket on the loopback address. bind
 * opens it on a free port and records that address in ToiPlatformHost.LOCAL_SOCKETS under the
 * socket's name. The input stream turns each bulk read into one datagram receive, and close ends
 * any read that is waiting. Besides these, only the constructor is replaced, and it does nothing.
 */
package com.calbevel.kreatv.tei.teletext;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.calbevel.kreatv.toi.host.ToiPlatformHost;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A datagram LocalSocket on this JVM (no AF_UNIX datagrams here): bound as a loopback UDP
 * endpoint registered under its path in the stand-in device's socket namespace.
 */
@Implements(LocalSocket.class)
public class ShadowDatagramLocalSocket {
    /**
     * Null until bind, which is why close checks for it.
     */
    private DatagramSocket socket;

    /**
     * Replaces the real constructor so that none of its setup runs; sockType is ignored.
     */
    @Implementation
    protected void __constructor__(int sockType) {
    }

    @Implementation
    protected void bind(LocalSocketAddress address) throws IOException {
        // Port 0 lets the system choose any free port; the chosen address is what gets registered.
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        ToiPlatformHost.LOCAL_SOCKETS.put(address.getName(), (InetSocketAddress) socket.getLocalSocketAddress());
    }

    @Implementation
    protected InputStream getInputStream() {
        return new InputStream() {
            @Override
            public int read() {
                // Reading one byte at a time would split a datagram, so only bulk reads are
                // served.
                throw new UnsupportedOperationException("datagrams are read whole");
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // One datagram per call: a datagram longer than len is cut to len and the rest is
                // lost, as DatagramSocket does.
                DatagramPacket p = new DatagramPacket(b, off, len);
                try {
                    socket.receive(p);
                } catch (SocketException closed) {
                    return -1;
                }
                return p.getLength();
            }
        };
    }

    @Implementation
    protected void close() {
        if (socket != null) socket.close();
    }
}
