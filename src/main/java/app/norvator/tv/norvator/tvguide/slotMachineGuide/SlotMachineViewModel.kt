package app.norvator.tv.norvator.tvguide.slotMachineGuide

/** What the guide's columns share: the moment at the centre line (its programme is highlighted in each column). */
class SlotMachineViewModel {
    var centerTimestamp: Long = System.currentTimeMillis()
}
