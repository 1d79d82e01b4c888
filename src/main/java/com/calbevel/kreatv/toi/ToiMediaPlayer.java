package com.calbevel.kreatv.toi;

/** A media player: playback of the platform's player it is attached to (queries and events in the base). */
public class ToiMediaPlayer extends ToiMediaPlayerBase {
    protected ToiMediaPlayer(String objAddress) { super(objAddress); }
}
