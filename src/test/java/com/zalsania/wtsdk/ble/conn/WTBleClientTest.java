/*
 * Checks that WTBleClient.messageAlert shortens an over-long text so the message fits one frame on
 * a watch connected through Host.
 */
package com.zalsania.wtsdk.ble.conn;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.WtWatch;
import vdts.healthpie.uniplugin.Host;

@RunWith(RobolectricTestRunner.class)
public class WTBleClientTest {

    @Test
    public void aLongMessageIsCutToFitTheFrame() {
        Host.start();
        Host.connected("AA:BB:CC:DD:EE:31", null);
        // Messages sent while connecting are cleared so that only the alert is compared.
        WtWatch.received.clear();
        // 244 payload bytes less id, status and three lengths (8), the app (14) and the title (6) leave 216: 72 characters
        new WTBleClient().messageAlert(7, 0, "com.tencent.mm", "标题", String.join("", Collections.nCopies(300, "长")));
        Host.until(() -> WtWatch.received.size() == 1);
        assertEquals("message id 7, status 0, app com.tencent.mm, title \"标题\", text \""
                + String.join("", Collections.nCopies(72, "长")) + "\"", WtWatch.received.get(0));
    }
}
