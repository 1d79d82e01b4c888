package com.calbevel.kreatv.toi;

import java.util.List;

public interface IToiRecordingListener {
    /** Recordings were scheduled, changed or removed. */
    void onRecordingsChanged(List<String> recordingIds);
}
