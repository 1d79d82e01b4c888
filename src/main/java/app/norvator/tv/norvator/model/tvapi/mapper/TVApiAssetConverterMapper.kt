/*
 * Turns a raw converter response into a typed asset model. It switches on the response type and
 * reads the id fields that type needs. If the type or any required field is null, the result is an
 * unrecognized asset that keeps the original type, which may itself be null.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.AppTVApiAsset
import app.norvator.tv.norvator.model.tvapi.EPGProgramTVApiAsset
import app.norvator.tv.norvator.model.tvapi.EPGSeriesTVApiAsset
import app.norvator.tv.norvator.model.tvapi.PVRTVApiAsset
import app.norvator.tv.norvator.model.tvapi.StationTVApiAsset
import app.norvator.tv.norvator.model.tvapi.TVApiAssetConverterModel
import app.norvator.tv.norvator.model.tvapi.UnrecognizedTVApiAsset
import app.norvator.tv.norvator.model.tvapi.VODSeriesTVApiAsset
import app.norvator.tv.norvator.model.tvapi.VODSingleTVApiAsset
import app.norvator.tv.norvator.model.tvapi.response.ConverterFromTVApiResponse
import app.norvator.tv.norvator.model.tvapi.response.TVApiAssetType

object TVApiAssetConverterMapper {

    fun map(source: ConverterFromTVApiResponse): TVApiAssetConverterModel {
        return try {
            val assetType = source.type

            // Each !! throws a NullPointerException when a value is missing, and the catch below
            // turns that into the fallback. For example, a PVR response with realSid set but no
            // startTimestamp becomes UnrecognizedTVApiAsset(PVR).
            when (assetType!!) {
                TVApiAssetType.VOD -> VODSingleTVApiAsset(assetType, source.id!!)
                TVApiAssetType.EPG_SERIES -> EPGSeriesTVApiAsset(assetType, source.id!!)
                TVApiAssetType.VOD_SERIES -> VODSeriesTVApiAsset(assetType, source.id!!)
                TVApiAssetType.PVR -> PVRTVApiAsset(assetType, source.realSid!!, source.startTimestamp!!)
                TVApiAssetType.STATION -> StationTVApiAsset(assetType, source.realSid!!)
                TVApiAssetType.EPG_PROGRAM -> EPGProgramTVApiAsset(assetType, source.locId!!)
                // APP reads no id fields, so it succeeds whenever the type is non-null.
                TVApiAssetType.APP -> AppTVApiAsset(assetType)
            }
        } catch (e: NullPointerException) {
            UnrecognizedTVApiAsset(source.type)
        }
    }
}
