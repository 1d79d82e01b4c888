/*
 * Keeps the channel being played and its current programme up to date, and asks the callback to
 * show EPG info and the pause overlay when that programme changes. When the process resumes, the
 * stored channel is fetched again and its now asset is shown. When checkPastAssetEnd finds that a
 * past asset has ended, the channel's next asset is shown and the channel is fetched again. The
 * shared channel field is set by setChannel and fetchChannel and cleared by clearChannel. All work
 * runs in the given scope.
 */
package app.norvator.tv.norvator.player.core

import a3.PlayerTransaction
import androidx.lifecycle.LifecycleObserver
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.now
import d3.EpgChangeCallback
import i.ProcessResumedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import qd.CoroutineScope
import qd.launch

class ChangeEpgForChannelWatcher(
    private val callback: EpgChangeCallback,
    private val playerTransaction: PlayerTransaction,
    private val scope: CoroutineScope,
    isProcessResumed: ProcessResumedFlow
) : LifecycleObserver {
    private var channel: ShortChannel? = null
    private var previousEndedAsset: ShortAsset? = null

    init {
        isProcessResumed
            .onEach { isResumed ->
                val channel = channel ?: return@onEach
                if (!isResumed) return@onEach
                resumeChannelAsset(channel)?.let { callback.showEpgInfoAndPauseOverlay(it) }
            }
            .launchIn(scope)
    }

    private suspend fun resumeChannelAsset(channel: ShortChannel): ShortAsset? {
        this.channel = channel
        val updatedChannel = fetchChannel(channel.id)
        // Null when the fetch yields nothing, so no overlay is shown.
        return updatedChannel?.now
    }

    private suspend fun showNextAsset() {
        val channel = channel ?: return
        // next is read from the stored channel before the refetch, which then replaces it.
        channel.next?.let {
            callback.showEpgInfoAndPauseOverlay(it)
            fetchChannel(channelId = channel.id)
        }
    }

    fun clearChannel() {
        channel = null
    }

    fun setChannel(channel: ShortChannel) {
        this.channel = channel
    }

    fun checkPastAssetEnd() {
        //We want to check if the playing asset's end time has been reached and fetch the updated asset
        scope.launch {
            val pastAsset = channel?.now as? PastAsset ?: return@launch
            val endTime = pastAsset.endTime
            // The id guard stops the same ended asset from showing next more than once. For
            // example, once asset A ends and is recorded, later calls are ignored while now is
            // still A.
            if (now > endTime && previousEndedAsset?.id != channel?.now?.id) {
                previousEndedAsset = channel?.now
                showNextAsset()
            }
        }
    }

    suspend fun fetchChannel(channelId: String): ShortChannel? {
        val fetchChannel = getData(playerTransaction.getChannel(channelId))
        return fetchChannel
            ?.let { it as? ShortChannel ?: channel }
            ?.also { channel = it }
    }
}
