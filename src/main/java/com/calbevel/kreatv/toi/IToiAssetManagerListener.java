package com.calbevel.kreatv.toi;

import java.util.List;

public interface IToiAssetManagerListener {
    /** Assets were created, changed or removed. */
    void onAssetsChanged(List<String> assetIds);
}
