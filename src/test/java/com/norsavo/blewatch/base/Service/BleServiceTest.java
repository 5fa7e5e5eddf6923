/*
 * Runs the watch service through T2Host with a connected T2Watch. It checks the text of the
 * notification with id 67, the commands sent by local broadcast, and the connection status after
 * the link drops. Each test starts and connects through T2Host, and unbind stops it after every
 * test so the next one begins fresh.
 */
package com.norsavo.blewatch.base.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norsavo.blewatch.base.R;
import com.norsavo.blewatch.base.sdk.BleStatus;
import com.norsavo.blewatch.base.sdk.SdkClient;
import com.norsavo.blewatch.base.vm.SportSyncVm;
import com.vallanor.t2.T2Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;
import standin.T2Watch;

@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void unbind() {
        T2Host.stop();
    }

    @Test
    public void theNotificationFollowsTheStatusAndCommandsReachTheWatchOnlyWhileConnected() {
        T2Host.start(true);
        T2Host.connect();
        // Gives the connection 200 ms to settle so the notification is posted before its text is
        // read.
        T2Host.run(200);
        assertEquals(app.getString(R.string.watch_connected), text(67));
        // Uses the same action and extras that SmsObserver sends. The watch must log it as a
        // notification with this id, title and label.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("send.ble.data")
                .putExtra("command", "sendNotify").putExtra("title", "Anna").putExtra("label", "hello").putExtra("id", 5));
        // Polls for up to 3000 ms. If the assert that follows fails, its message is the watch's
        // whole log.
        T2Host.until(() -> T2Watch.received.contains("notification 5: \"Anna\" hello"), 3000);
        assertTrue(T2Watch.received.toString(), T2Watch.received.contains("notification 5: \"Anna\" hello"));

        T2Watch.drop();
        Phone.bluetooth(false);
        // After the link drops and Bluetooth goes off, the status must reach BLE_NO_CONNECT. The
        // further 1200 ms lets the notification switch to the disconnected text.
        T2Host.until(() -> SportSyncVm.getBleStatus() == BleStatus.BLE_NO_CONNECT, 3000);
        T2Host.run(1200);
        assertEquals(app.getString(R.string.watch_disconnected), text(67));
        // While disconnected, a command ends in the ble_error toast.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("send.ble.data").putExtra("command", "syncTime"));
        T2Host.run(100);
        assertEquals(app.getString(R.string.ble_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoPageShownTheStatusAndTheNotificationStillFollowTheWatch() {
        T2Host.start(true);
        T2Host.connect();
        T2Host.run(200);
        // With no activity set on SdkClient, the status and the notification must still follow the
        // watch, so neither may depend on a page being shown.
        SdkClient.INSTANCE.setActivity(null);
        T2Watch.drop();
        Phone.bluetooth(false);
        T2Host.until(() -> SportSyncVm.getBleStatus() == BleStatus.BLE_NO_CONNECT, 3000);
        T2Host.run(1200);
        assertEquals(BleStatus.BLE_NO_CONNECT, SportSyncVm.getBleStatus());
        assertEquals(app.getString(R.string.watch_disconnected), text(67));
    }

    private String text(int id) {
        // Reads the posted notification through the shadow NotificationManager. String.valueOf
        // turns a missing text into "null", which fails the compare instead of throwing.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
