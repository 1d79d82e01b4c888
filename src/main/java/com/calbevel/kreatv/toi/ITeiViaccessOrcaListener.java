/*
 * Callback receiving a CAS event from the TeiViaccessOrcaService.
 */
package com.calbevel.kreatv.toi;

public interface ITeiViaccessOrcaListener {
    void onCasEvent(TeiViaccessOrcaService.TeiCasEventInfo event);
}
