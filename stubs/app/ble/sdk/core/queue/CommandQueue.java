/*
 * Replacement for outside code: app.ble.sdk.core is a BLE library repackaged under the app's name that no
 * registry serves. This small working version over android.bluetooth is written from its callers in
 * app.ble.connection and holds only what they use.
 */
package app.ble.sdk.core.queue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ble.sdk.core.command.Command;

/**
 * The write queue. executeNext runs the queued commands in order on the queue's own thread; the handler
 * returns from each command once the device has taken it, so one write is on the air at a time. Callers
 * change commands while holding the queue's lock.
 */
public class CommandQueue {

    public interface CommandHandler {
        void executeCommand(Command command);
    }

    public final List<Command> commands = new ArrayList<>();
    public volatile boolean executing;
    public volatile Command currentCommand;
    public volatile long lastActivityTime;

    private final CommandHandler handler;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ble-command-queue");
        thread.setDaemon(true);
        return thread;
    });

    public CommandQueue(CommandHandler handler) {
        this.handler = handler;
    }

    public synchronized void executeNext() {
        executing = true;
        worker.execute(this::drain);
    }

    private void drain() {
        while (true) {
            Command command;
            synchronized (this) {
                if (commands.isEmpty()) {
                    executing = false;
                    currentCommand = null;
                    return;
                }
                command = commands.remove(0);
                currentCommand = command;
            }
            lastActivityTime = System.currentTimeMillis();
            handler.executeCommand(command);
        }
    }
}
