/*
 * Parses notifications from the watch for one characteristic uuid fixed at construction and
 * forwards them to the listeners held on the shared BleConnectionManager. Data on characteristic
 * 1214 is read as unsigned bytes, with byte 2 picking the event and bytes 3 and 4 carrying its
 * values; each listener call is skipped when that listener is null. Every notification, on either
 * characteristic, refreshes the command queue's last activity time.
 */
package app.ble.connection;

import app.ble.sdk.core.callback.NotifyCallback;
import app.ble.sdk.core.state.StateInfo;
import app.ble.sdk.core.queue.CommandQueue;

import com.zalsania.wtsdk.ble.listener.BleCallListener;
import com.zalsania.wtsdk.ble.listener.CameraStatusListener;
import com.zalsania.wtsdk.ble.listener.DisturbModeListener;
import com.zalsania.wtsdk.ble.listener.MusicPlayerStatusListener;

import java.util.ArrayList;

/**
 * 这里 处理 把  NotifyCallback 重写了一下 方便 操作 , 把 设备 传递过来的 数据进行解析
 * 通知接收到数据后的回调
 */
public class NotifyParser extends NotifyCallback {

    public final BleConnectionManager manager;
    public final String characteristicUuid;

    public NotifyParser(BleConnectionManager manager, String characteristicUuid) {
        this.manager = manager;
        this.characteristicUuid = characteristicUuid;
    }

    @Override
    public void onNotify(byte[] data) {


        // Each byte is masked to 0..255 and written as two lowercase hex digits with a leading 0
        // when needed, so byte -6 gives fa and byte 10 gives 0a.
        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i < data.length; ++i) {
            String hex = Integer.toHexString(data[i] & 0xff);
            if (hex.length() < 2) {
                strBuf.append(0);
            }
            strBuf.append(hex);
        }

        if ("00001214-bda5-4672-84ff-ab1f98e349b6".equals(characteristicUuid)) {      //接收数据

            // 数据处理
            ArrayList<Integer> list = new ArrayList<>();
            // Masking turns signed bytes into 0..255, so 0xFF reads as 255 and the flag tests
            // below can match. The packet needs at least three bytes, type 23 needs five and types
            // 22, 28 and 21 need four, or get throws IndexOutOfBoundsException.
            for (int i = 0; i < data.length; ++i) {
                list.add(data[i] & 0xff);
            }
            ArrayList<Integer> values = new ArrayList<>(list);
            // 第 3 个字节为指令类型
            int type = values.get(2);
            if (39 == type) {
                BleCallListener callListener = manager.callListener;
                if (callListener != null) {
                    callListener.CallRingOff();
                }
            } else if (22 == type) {
                CameraStatusListener cameraListener = manager.cameraListener;
                if (cameraListener != null) {
                    cameraListener.onCameraStatusListener(values.get(3));
                }
            } else if (23 == type) {
                // Action and flag pairs map to player codes 1 to 6; for example, bytes 4 and 255
                // give 1 and bytes 1 and 254 give 5, while any other pair reports nothing.
                int action = values.get(3);
                int flag = values.get(4);
                MusicPlayerStatusListener musicListener = manager.musicListener;
                if (musicListener != null) {
                    if (action == 4 && flag == 255) {
                        musicListener.onMusicPlayerStatusListener(1);
                    } else if (action == 5 && flag == 255) {
                        musicListener.onMusicPlayerStatusListener(2);
                    } else if (action == 2 && flag == 255) {
                        musicListener.onMusicPlayerStatusListener(3);
                    } else if (action == 3 && flag == 255) {
                        musicListener.onMusicPlayerStatusListener(4);
                    } else if (action == 1 && flag == 254) {
                        musicListener.onMusicPlayerStatusListener(5);
                    } else if (action == 1 && flag == 253) {
                        musicListener.onMusicPlayerStatusListener(6);
                    }
                }
            } else if (28 == type) {
                // Byte 3 equal to 1 means on; any other value reports off.
                boolean enabled = values.get(3) == 1;
                DisturbModeListener disturbListener = manager.disturbListener;
                if (disturbListener != null) {
                    disturbListener.onDisturbModeChange(enabled);
                }
            } else if (21 == type && manager.findPhoneListener != null) {
                manager.findPhoneListener.onFindDevice(values.get(3) == 1);
            }

        } else if ("00001216-bda5-4672-84ff-ab1f98e349b6".equals(characteristicUuid)) {    //接收通知

        }

        // 更新时间
        CommandQueue queue = BleConnectionManager.commandQueue;
        if (queue != null) {
            // Refreshed for every notification, whatever its type or characteristic, including
            // types that match no branch.
            queue.lastActivityTime = System.currentTimeMillis();
        }

    }

    // 通知的状态
    @Override
    public void onStateUpdate(StateInfo state) {

    }

    // 重置通知
    @Override
    public void onReset() {

    }
}
