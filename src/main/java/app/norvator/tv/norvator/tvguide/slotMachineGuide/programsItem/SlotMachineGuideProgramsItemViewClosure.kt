/*
 * Maybe source whose subscription only stores the emitter in the item view's onDetach, replacing
 * any earlier subscriber's emitter.
 */
package app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem

import io.reactivex.MaybeEmitter as m
import io.reactivex.MaybeOnSubscribe as o

internal class SlotMachineGuideProgramsItemViewClosure(private val view: SlotMachineGuideProgramsItemView) : o<Boolean> {

    override fun subscribe(sub: m<Boolean>) {
        view.onDetach = sub
    }
}
