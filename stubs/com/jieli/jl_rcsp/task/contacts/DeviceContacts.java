// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_rcsp.task.contacts;

/** A contact as the watch stores it. */
public class DeviceContacts {
    private final short id;
    private final String name, mobile;

    public DeviceContacts(short id, String name, String mobile) {
        this.id = id;
        this.name = name;
        this.mobile = mobile;
    }

    public short getId() { return id; }

    public String getName() { return name; }

    public String getMobile() { return mobile; }
}
