// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_rcsp.model;

/** What the connected watch offers: screen size, contact slots and free file space. */
public class WatchConfigure {
    private final int screenWidth, screenHeight, maxContacts;
    private final long freeSpace;

    public WatchConfigure(int screenWidth, int screenHeight, int maxContacts, long freeSpace) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.maxContacts = maxContacts;
        this.freeSpace = freeSpace;
    }

    @Override
    public String toString() {
        return "WatchConfigure{screen=" + screenWidth + "x" + screenHeight + ", maxContacts=" + maxContacts
                + ", freeSpace=" + freeSpace + "}";
    }
}
