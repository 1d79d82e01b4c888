/*
 * Pairs a channel id with a Program as one immutable value.
 */
package app.norvator.tv.norvator.model.progselection

import app.norvator.tv.norvator.model.program.Program

data class ProgSelection(val channelId: String, val program: Program)
