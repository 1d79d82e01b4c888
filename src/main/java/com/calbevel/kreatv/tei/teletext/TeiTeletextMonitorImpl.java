/*
 * Finds the teletext stream of the channel currently playing, relays its packets into a datagram
 * socket, and hands each received chunk to registered listeners. start() needs at least one
 * listener and no running monitor. It opens a media player and session, reads the teletext PID
 * from the session's stream XML, and then starts a MonitorThread that reads the socket until it
 * closes. stop() or the player going idle tears everything down. A single shared instance holds
 * the player, session, PID, socket and thread; these fields are written by callers and by the
 * reader thread, and listeners are told when data becomes unavailable.
 */
package com.calbevel.kreatv.tei.teletext;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import com.calbevel.kreatv.toi.IToiMediaPlayerListener;
import com.calbevel.kreatv.toi.ToiException;
import com.calbevel.kreatv.toi.ToiInvalidArgumentException;
import com.calbevel.kreatv.toi.ToiMediaPlayer;
import com.calbevel.kreatv.toi.ToiMediaPlayerBase;
import com.calbevel.kreatv.toi.ToiMediaService;
import com.calbevel.kreatv.toi.ToiMediaSession;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class TeiTeletextMonitorImpl implements TeiTeletextMonitor{
    private static final TeiTeletextMonitorImpl ourInstance = new TeiTeletextMonitorImpl();
    private static final String TAG = "TeiTeletextMonitorImpl";
    private static final String mSocketName = "/vendor/kreatv/tmp/teletext";
    /**
     * Callback duration, in milliseconds, above which a listener call is logged as slow.
     */
    private static final long mHandlerThreshold = 500;

    /**
     * Copy-on-write list, so the reader thread can iterate it while other threads add or remove
     * listeners.
     */
    private List<ITeiTeletextDataListener> mHandlerList = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the reader thread creates the socket while stop() on another thread takes
     * and clears it.
     */
    private volatile LocalSocket mDataSocket;
    private File socketFile;
    private ToiMediaSession mMediaSession = null;
    private ToiMediaPlayer mMediaPlayer = null;
    /**
     * Holds -1 until a PID is parsed, and is reset to -1 on stop.
     */
    private int mTeletextStreamPid = -1;
    private MonitorThread mMonitorThread = null;
    private TeletextMediaPlayerListener mToiPlayerListener = null;

    public static TeiTeletextMonitor getInstance() {
        return ourInstance;
    }

    private TeiTeletextMonitorImpl() {
        mDataSocket = null;
    }

    public void start() throws IllegalStateException {
        // Guards against starting with nobody to notify and against a second start while a monitor
        // thread exists.
        if (mHandlerList.isEmpty() || mMonitorThread != null) {
            throw new IllegalStateException("There are not any added listeners, or the monitor has already been started.");
        }

        try {
            ToiMediaService toiMediaService = ToiMediaService.getInstance();
            mMediaPlayer = toiMediaService.createPlayerInstance();

            if (mMediaPlayer.getState() != ToiMediaPlayerBase.ToiState.STATE_PLAYING) {
                mMediaPlayer.releaseInstance();
                throw new IllegalStateException("There are not any playing channels.");
            }

            int teletextComponentId = -1;
            mTeletextStreamPid = -1;

            // The first component of type COMPONENT_TELETEXT_VBI is used; later ones are ignored.
            List<ToiMediaPlayerBase.ToiComponentEntry> teletextComponents = mMediaPlayer.getStreamInfo().availableComponents;

            for (ToiMediaPlayerBase.ToiComponentEntry entry : teletextComponents) {
                if (entry.type == ToiMediaPlayerBase.ToiComponentType.COMPONENT_TELETEXT_VBI) {
                    teletextComponentId = entry.id;
                    break;
                }
            }

            if (teletextComponentId == -1) {
                Log.d(TAG, "No teletext component found in stream!!!");

                // Listeners learn that teletext is absent. The player is released and
                // mMonitorThread stays null, so start() may be called again later.
                for (ITeiTeletextDataListener handler : mHandlerList) {
                    handler.onTeletextDataUnavailable();
                }

                mMediaPlayer.releaseInstance();
                return;
            }

            mMediaSession = toiMediaService.openSession(mMediaPlayer.getSessionId());
            // The parameter name carries the component id, e.g. id 3 gives
            // "_TeletextStreamInfo.3"; the value is XML parsed for the PID.
            String teletextStreamList = mMediaSession.getParameter("_TeletextStreamInfo." + teletextComponentId);
            Log.d(TAG, "teletextStreamList: " + teletextStreamList);

            mTeletextStreamPid = ParseTeletextPid(teletextStreamList);

            if (mTeletextStreamPid == -1) {
                Log.d(TAG, "No teletext PID found in the stream!!!");

                for (ITeiTeletextDataListener handler : mHandlerList) {
                    handler.onTeletextDataUnavailable();
                }

                mMediaPlayer.releaseInstance();
                // Both the player and the session are released here, since the session was already
                // opened before the PID check.
                mMediaSession.releaseInstance();
                return;
            }

            mToiPlayerListener = new TeletextMediaPlayerListener();
            mMediaPlayer.addEventListener(mToiPlayerListener);

            Log.d(TAG, "Ready to setup!!!");

            mMonitorThread = new MonitorThread();
            mMonitorThread.start();
        } catch (ToiException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the XML for the first Pid element and parses its text as an int. For example,
     * "<Pid>512</Pid>" gives 512. It returns -1 when no Pid element appears.
     */
    private int ParseTeletextPid(String teletextStreamList) throws XmlPullParserException, IOException {
        XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
        xmlPullParserFactory.setNamespaceAware(true);
        XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
        xmlPullParser.setInput(new StringReader(teletextStreamList));
        int teletextPid = -1;

        for (int eventType = xmlPullParser.getEventType();
             eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
            if (eventType == XmlPullParser.START_TAG && xmlPullParser.getName().equals("Pid")) {
                // Moves from the start tag to its text content before reading it.
                xmlPullParser.next();
                teletextPid = Integer.parseInt(xmlPullParser.getText());
                Log.d(TAG, "Teletext Pid: " + teletextPid);
                break;
            }
        }

        return teletextPid;
    }

    public void stop() {
        Log.d(TAG, "To stop the Teletext monitor.");

        try {
            if (mMonitorThread != null) {
                // Interrupting does not unblock a socket read; closing the socket below is what
                // ends the thread's blocking read.
                mMonitorThread.interrupt();
                mMonitorThread = null;
                // The field is cleared before closing, so the thread's finally block finds null
                // and does not close the socket a second time.
                LocalSocket dataSocket = mDataSocket;
                mDataSocket = null;
                if (dataSocket != null) {
                    dataSocket.close();
                }
                mMediaPlayer.removeEventListener(mToiPlayerListener);
                mMediaPlayer.releaseInstance();
                mMediaSession.releaseInstance();
                mMediaSession = null;
                mMediaPlayer = null;
                mTeletextStreamPid = -1;
                mToiPlayerListener = null;

                for (ITeiTeletextDataListener handler : mHandlerList) {
                    handler.onTeletextDataUnavailable();
                }
            }
        } catch (ToiException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void removeEventListener(ITeiTeletextDataListener handler) throws ToiInvalidArgumentException {
        // Removing a listener that was never added throws rather than being silently ignored.
        if (!mHandlerList.contains(handler)) {
            throw new ToiInvalidArgumentException("This listener has not previously been added.");
        }

        mHandlerList.remove(handler);
    }

    public void addEventListener(ITeiTeletextDataListener handler) throws ToiInvalidArgumentException {
        // Duplicates are rejected, so each listener receives every chunk exactly once.
        if (mHandlerList.contains(handler)) {
            throw new ToiInvalidArgumentException("This listener has already been added.");
        }

        mHandlerList.add(handler);
    }

    private class MonitorThread extends Thread {
        @Override
        public void run() {
            Log.d(TAG, "Thread is running now: " + getId());

            try {
                // Appends the hex of a random double's raw bits to the base path, giving each run
                // its own socket file name.
                String mySocketFile = mSocketName + Long.toHexString(Double.doubleToLongBits(Math.random()));
                mDataSocket = new LocalSocket(LocalSocket.SOCKET_DGRAM);
                mDataSocket.bind(new LocalSocketAddress(mySocketFile, LocalSocketAddress.Namespace.FILESYSTEM));
                socketFile = new File(mySocketFile);
                // Permissions are widened for all users so the relay on the media side can write
                // packets to this socket file.
                socketFile.setWritable(true, false);
                socketFile.setReadable(true, false);

                // Packets of the parsed PID are directed to the socket path just bound.
                mMediaSession.addPacketDataRelay(mTeletextStreamPid, mySocketFile);

                // Removes the path from the filesystem once the relay has been set up; the socket
                // is already bound and keeps reading.
                socketFile.delete();
                ByteBuffer byteBuffer = ByteBuffer.allocate(1024 * 128);//128K

                BufferedInputStream bis = new BufferedInputStream(mDataSocket.getInputStream());
                byte[] tableBuffer = byteBuffer.array();
                int size = 0;

                // The loop ends on end of stream, or with an IOException once stop() closes the
                // socket.
                while ((size = bis.read(tableBuffer)) != -1) {
                    for (ITeiTeletextDataListener handler : mHandlerList) {
                        long timeBeforeCallback = System.currentTimeMillis();
                        // Each listener gets its own copy of exactly size bytes, because
                        // tableBuffer is overwritten by the next read.
                        handler.onTeletextDataAvailable(Arrays.copyOfRange(tableBuffer, 0, size));
                        long timeAfterCallback = System.currentTimeMillis();
                        long timeConsumed = timeAfterCallback - timeBeforeCallback;

                        if (timeConsumed > mHandlerThreshold) {
                            Log.w(TAG, "The listener callback took too long time: " + timeConsumed + " ms.");
                        }
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (ToiException e) {
                e.printStackTrace();
            } finally {
                // Closes the socket when the thread ends on its own or by error; after stop() the
                // field is already null.
                LocalSocket dataSocket = mDataSocket;
                if (dataSocket != null) {
                    try {
                        dataSocket.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    private class TeletextMediaPlayerListener implements IToiMediaPlayerListener {
        @Override
        public void onDataAvailable(boolean status) {
        }

        @Override
        public void onStateChanged(ToiMediaPlayerBase.ToiState state, String reason) {
            Log.d(TAG, "Player state changed to: " + state);

            // Reacts only while a monitor is running, so an idle event after stop() does nothing.
            if (state == ToiMediaPlayerBase.ToiState.STATE_IDLE && mMonitorThread != null) {
                ourInstance.stop();

                for (ITeiTeletextDataListener handler : mHandlerList) {
                    handler.onTeletextDataUnavailable();
                }
            }
        }

        @Override
        public void onTimeshiftStateChanged(ToiMediaPlayerBase.ToiTimeshiftState state, String reason) {
        }

        @Override
        public void onPresentationStatusChanged(ToiMediaPlayerBase.ToiPresentationInfo info) {
        }

        @Override
        public void onMediaBufferStatusChanged(ToiMediaPlayerBase.ToiMediaBufferInfo info) {
        }

        @Override
        public void onPositionStatusChanged(ToiMediaPlayerBase.ToiPositionInfo positionInfo) {
        }

        @Override
        public void onStreamInfoChanged(List<ToiMediaPlayerBase.ToiComponentEntry> availableComponents, List<ToiMediaPlayerBase.ToiComponentEntry> activeComponents, List<ToiMediaPlayerBase.ToiComponentEntry> changedComponents) {
        }

        @Override
        public void onParameterChanged(String name, String value) {
        }

        @Override
        public void onCapabilitiesChanged(int capabilities) {
        }
    }
}
