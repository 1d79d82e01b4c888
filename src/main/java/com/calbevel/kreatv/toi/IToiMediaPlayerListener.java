/*
 * Callbacks a media player observer receives: state and timeshift changes with a reason, data
 * availability, position, stream components, parameters, capabilities, presentation and buffer
 * status.
 */
package com.calbevel.kreatv.toi;

import java.util.List;

/** Player events, callbacks 1700-1708 in this order. */
public interface IToiMediaPlayerListener {
    void onStateChanged(ToiMediaPlayerBase.ToiState state, String reason);
    void onDataAvailable(boolean status);
    void onPositionStatusChanged(ToiMediaPlayerBase.ToiPositionInfo info);
    /**
     * Three lists: every component available, those active, and those that changed.
     */
    void onStreamInfoChanged(List<ToiMediaPlayerBase.ToiComponentEntry> availableComponents, List<ToiMediaPlayerBase.ToiComponentEntry> activeComponents, List<ToiMediaPlayerBase.ToiComponentEntry> changedComponents);
    void onParameterChanged(String name, String value);
    void onTimeshiftStateChanged(ToiMediaPlayerBase.ToiTimeshiftState state, String reason);
    void onCapabilitiesChanged(int capabilities);
    void onPresentationStatusChanged(ToiMediaPlayerBase.ToiPresentationInfo info);
    void onMediaBufferStatusChanged(ToiMediaPlayerBase.ToiMediaBufferInfo info);
}
