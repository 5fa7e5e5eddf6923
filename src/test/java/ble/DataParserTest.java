/*
 * Feeds raw notification bytes into the BLE link and checks which heart rates reach DataClient's
 * observer. startTheLink starts the app, makes the link with SportSyncVm and collects each
 * reported heart rate into a list. receive passes one byte slice to readDeviceDatas and then lets
 * T2Host run 100 ms, so decoding and delivery finish before any assert.
 */
package ble;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.norsavo.blewatch.base.db.dbModel.HeartData;
import com.norsavo.blewatch.base.sdk.DataClient;
import com.norsavo.blewatch.base.vm.SportSyncVm;
import com.vallanor.t2.T2AppProxy;
import com.vallanor.t2.T2Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What the watch sends, through the connection's frame reassembly and the decoder, as a link delivers it. */
@RunWith(RobolectricTestRunner.class)
public class DataParserTest {
    /**
     * A copy-on-write list, because the observer may add from a thread other than the test's.
     */
    private final List<Integer> heart = new CopyOnWriteArrayList<>();
    private BaseBleManager link;

    @Before
    public void startTheLink() {
        Application app = RuntimeEnvironment.getApplication();
        new T2AppProxy().onCreate(app);
        link = BluetoothUtilImpl.getInstance().init(app, SportSyncVm.INSTANCE);
        DataClient.getInstance().observeHeartRate(data -> {
            for (HeartData d : data) heart.add(d.heartRate);
        });
    }

    /** Heart records of 72 and 88, framed as the watch frames them. */
    private static final byte[] FRAME = {(byte) 0xAA, 0x62, 10, 0, (byte) 0xF0, (byte) 0xF0, (byte) 0xF0, (byte) 0xF0,
            0, 1, 2, 3, 72, 0, 1, 2, 4, 88};

    private void receive(byte[] bytes, int from, int to) {
        link.readDeviceDatas(java.util.Arrays.copyOfRange(bytes, from, to));
        T2Host.run(100);
    }

    @Test
    public void aFrameSplitAcrossNotificationsIsJoinedOnceWholeAndBytesBeforeItsHeadAreSkipped() {
        // First two stray bytes, then the frame in three pieces. Nothing is reported until the
        // last piece arrives, and the stray bytes do not spoil the frame that follows.
        receive(new byte[]{0x13, 0x37}, 0, 2);
        receive(FRAME, 0, 5);
        assertEquals(List.of(), heart);
        receive(FRAME, 5, 12);
        assertEquals(List.of(), heart);
        receive(FRAME, 12, FRAME.length);
        assertEquals(List.of(72, 88), heart);
    }

    @Test
    public void aRecordCutShortIsDroppedAndAnUnknownTypeIsIgnored() {
        // The cut frame still yields its whole first record, 72, and drops the second, which is
        // cut short. The frame with the unknown type yields nothing. The whole frame then adds 72
        // and 88, giving 72, 72, 88.
        byte[] cut = java.util.Arrays.copyOf(FRAME, 15);
        cut[2] = 7;
        receive(cut, 0, cut.length);
        byte[] unknown = FRAME.clone();
        unknown[1] = 0x7F;
        receive(unknown, 0, unknown.length);
        receive(FRAME, 0, FRAME.length);
        assertEquals(List.of(72, 72, 88), heart);
    }
}
