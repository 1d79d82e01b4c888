package app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem

import io.reactivex.m
import io.reactivex.o

internal class SlotMachineGuideProgramsItemViewClosure(private val view: SlotMachineGuideProgramsItemView) : o<Boolean> {

    override fun subscribe(sub: m<Boolean>) {
        view.onDetach = sub
    }
}
