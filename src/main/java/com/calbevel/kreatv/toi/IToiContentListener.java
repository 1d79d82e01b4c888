package com.calbevel.kreatv.toi;

import java.util.List;

public interface IToiContentListener {
    /** Content of a source that supports notifications was added, changed or removed. */
    void onContentChanged(String sourceId, List<String> contentIds);
}
