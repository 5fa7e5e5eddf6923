/*
 * Starts the SDK through T2AppProxy.onCreate before each test, then checks what that start sets
 * up. This covers the application reference, console and file logging, the JieLi watch flag, a
 * receiver for Bluetooth state changes, an empty user table and the newest activity. It also
 * checks that Dt logging ends up in a file, and the two hex text formats.
 */
package com.norsavo.blewatch.base.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.norsavo.blewatch.base.Util.Dt;
import com.norsavo.blewatch.base.db.LoadDataUtil;
import com.vallanor.t2.T2AppProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import common.LogConfig;
import common.PreferenceUtil;
import util.FileUtil;
import util.HexUtil;

@RunWith(RobolectricTestRunner.class)
public class SdkClientTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startApp() {
        new T2AppProxy().onCreate(app);
    }

    @Test
    public void t2HookSetsTheSdkUp() {
        assertSame(app, SdkClient.mApplication);
        assertTrue(LogConfig.INSTANCE.isConsoleLogEnabled() && LogConfig.INSTANCE.isFileLogEnabled());
        assertTrue(PreferenceUtil.getInstance().isJLWatch(app));
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(BluetoothAdapter.ACTION_STATE_CHANGED)));
        // No user has been saved, so user 1 is absent.
        assertNull(LoadDataUtil.newInstance().getUserInfo(1L));
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(page, SdkClient.INSTANCE.getActivity());
    }

    @Test
    public void dtLogReachesTheLogFile() throws Exception {
        Dt.d("written to the log file");
        File dir = new File(FileUtil.getInstance().getDir("logcat"));
        String text = "";
        // The line may reach the file later, so the directory is reread every 100 ms, up to 50
        // times or 5 s, rebuilding text from all files each round.
        for (int i = 0; i < 50 && !text.contains("written to the log file"); i++) {
            Thread.sleep(100);
            File[] files = dir.listFiles();
            text = "";
            if (files != null) {
                for (File f : files) text += new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            }
        }
        assertTrue(text, text.contains("|data****|written to the log file"));
    }

    @Test
    public void hexTextsKeepTheFormatsTheirCallersCompare() {
        // byteToHex adds a 0x prefix, while toHexString gives bare uppercase pairs with no
        // separator.
        assertEquals("0x32", HexUtil.byteToHex((byte) 0x32));
        assertEquals("FFD605", HexUtil.toHexString(new byte[]{(byte) 0xFF, (byte) 0xD6, 0x05}));
    }
}
