// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_rcsp.task.contacts;

import com.jieli.jl_rcsp.impl.WatchOpImpl;
import com.jieli.jl_rcsp.task.SimpleTaskListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.JlWatch;

/** Replaces the watch's contacts with the given list; the listener hears begin, then finish or error. */
public class UpdateContactsTask {
    private final WatchOpImpl op;
    private final String name;
    private final List<DeviceContacts> contacts;
    private SimpleTaskListener listener;

    public UpdateContactsTask(WatchOpImpl op, String name, List<DeviceContacts> contacts) {
        this.op = op;
        this.name = name;
        this.contacts = contacts == null ? null : new ArrayList<>(contacts);
    }

    public void setListener(SimpleTaskListener listener) {
        this.listener = listener;
    }

    public void start() {
        SimpleTaskListener l = listener;
        if (l != null) JlWatch.MAIN.post(l::onBegin);
        JlWatch.io(() -> {
            StringBuilder text = new StringBuilder(name);
            if (contacts != null) for (DeviceContacts c : contacts) {
                if (c != null) text.append(';').append(c.getId()).append(',').append(c.getName()).append(',').append(c.getMobile());
            }
            int code = op.sendRcspFrame(op.getConnectedDevice(), JlWatch.OP_CONTACTS_WRITE,
                    text.toString().getBytes(StandardCharsets.UTF_8));
            if (code == JlWatch.OK) code = JlWatch.get().writeContacts(contacts);
            int result = code;
            if (l != null) JlWatch.MAIN.post(() -> {
                if (result == JlWatch.OK) l.onFinish();
                else l.onError(result, JlWatch.message(result));
            });
        });
    }
}
