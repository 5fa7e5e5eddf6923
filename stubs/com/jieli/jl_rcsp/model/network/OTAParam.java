// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_rcsp.model.network;

/** The firmware file of a 4G-module OTA. */
public class OTAParam {
    private final String path;

    public OTAParam(String path) {
        this.path = path;
    }

    public String getPath() { return path; }
}
