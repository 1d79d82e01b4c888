/*
 * Converter subtype with a realSid and start timestamp string; recording starts null and, being
 * var, can be attached later.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.recording.Recording
import app.norvator.tv.norvator.model.tvapi.response.TVApiAssetType

class PVRTVApiAsset(type: TVApiAssetType, val realSid: Int, val startTimestamp: String, var recording: Recording? = null) : TVApiAssetConverterModel(type)
