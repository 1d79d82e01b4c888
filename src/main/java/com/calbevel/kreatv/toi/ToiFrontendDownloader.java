package com.calbevel.kreatv.toi;

/** A frontend data downloader. */
public class ToiFrontendDownloader extends ToiInstanceBase {
    protected ToiFrontendDownloader(String objAddress) { super(objAddress); }
}
