package com.calbevel.kreatv.toi;

/** Base of the data structures passed to and from the platform. */
public class ToiStructureBase {
}
