// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_rcsp.task.contacts;

import com.jieli.jl_rcsp.impl.WatchOpImpl;
import com.jieli.jl_rcsp.task.SimpleTaskListener;

import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.JlWatch;

/** Reads the watch's contacts; the listener hears begin, then finish or error, on the main looper. */
public class ReadContactsTask {
    private final WatchOpImpl op;
    private final String name;
    private SimpleTaskListener listener;
    private volatile List<DeviceContacts> contacts;

    public ReadContactsTask(WatchOpImpl op, String name) {
        this.op = op;
        this.name = name;
    }

    public void setListener(SimpleTaskListener listener) {
        this.listener = listener;
    }

    /** The contacts read, or null until the task has read them. */
    public List<DeviceContacts> getContacts() {
        return contacts;
    }

    public void start() {
        SimpleTaskListener l = listener;
        if (l != null) JlWatch.MAIN.post(l::onBegin);
        JlWatch.io(() -> {
            int code = op.sendRcspFrame(op.getConnectedDevice(), JlWatch.OP_CONTACTS, name.getBytes(StandardCharsets.UTF_8));
            if (code == JlWatch.OK) contacts = JlWatch.get().readContacts();
            if (l != null) JlWatch.MAIN.post(() -> {
                if (code == JlWatch.OK) l.onFinish();
                else l.onError(code, JlWatch.message(code));
            });
        });
    }
}
