package com.vallanor.t2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norsavo.blewatch.base.Model.Dial;
import com.norsavo.blewatch.base.sdk.DataClient;
import com.norsavo.blewatch.base.sdk.DownloadStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Server;
import standin.T2Watch;
import util.FileUtil;

/** Dial files on a watch without the JieLi side, and files downloaded for the watch. */
@RunWith(RobolectricTestRunner.class)
public class DialFilesTest {
    private final DataClient client = DataClient.getInstance();

    @After
    public void unbind() {
        T2Host.stop();
        Server.stopAll();
    }

    private static byte[] file(String name, int size) throws IOException {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 13 + 5);
        try (FileOutputStream out = new FileOutputStream(FileUtil.getInstance().getFilePath(name))) {
            out.write(bytes);
        }
        return bytes;
    }

    @Test
    public void aDialFileAndABackgroundStreamToTheWatchInTheirPacketSizes() throws Exception {
        T2Host.start(false);
        T2Host.connect();
        // more than one burst of 100 blocks: the watch asks for the rest
        byte[] dial = file("dial_s.bin", 18000);
        client.startSendBleFile(3, 2, "dial_s.bin");
        T2Host.run(200);
        assertEquals(2, client.sendBleFile(4, "dial_s.bin", 0, 0));
        T2Host.until(() -> T2Watch.dialFile().length == dial.length && T2Watch.received.stream().anyMatch(f -> f.startsWith("command 0x5e 05")), 15000);
        assertArrayEquals(dial, T2Watch.dialFile());
        assertTrue(T2Watch.received.contains("command 0x5e 0302"));
        assertEquals(103, T2Watch.received.stream().filter(f -> f.startsWith("command 0x5e 04")).count());

        byte[] background = file("bg_s.bin", 300);
        assertEquals(3, client.sendDialBackgroundMtk(0, 2, "bg_s.bin", false));
        T2Host.until(() -> T2Watch.received.stream().anyMatch(f -> f.startsWith("command 0x5d 02")), 5000);
        assertArrayEquals(background, T2Watch.dialBackground());
        // the start: id 0, clock 2, device type 0 as given, no count yet
        assertTrue(T2Watch.received.contains("command 0x5d 0002000000"));
        assertEquals(3, T2Watch.received.stream().filter(f -> f.startsWith("command 0x5d 01")).count());
    }

    private static Dial dial(String url, String fileName, int size) {
        Dial dial = new Dial();
        dial.setPlateBgUrl(url);
        dial.setFileName(fileName);
        dial.setPlateBgSize(size);
        return dial;
    }

    @Test
    public void aDialIsDownloadedAndADownloadThatKeepsFailingEndsInOnError() throws Exception {
        T2Host.start(true);
        T2Host.module.connectDevice("");
        T2Host.run(1000);
        List<DownloadStatus> got = new CopyOnWriteArrayList<>();
        client.startDownDial(dial(Server.file("dial_d.bin", 5000), "dial_d.bin", 5000), got::add);
        T2Host.until(() -> !got.isEmpty(), 5000);
        assertEquals(DownloadStatus.ON_SUCCESS, got.get(0));
        assertEquals(5000, new File(FileUtil.getInstance().getFilePath("dial_d.bin")).length());

        // a server that is gone: the app tries it four times, each at least 5 s after the last
        String url = Server.file("dial_e.bin", 5000);
        Server.stopAll();
        T2Host.run(5000);
        got.clear();
        client.startDownDial(dial(url, "dial_e.bin", 5000), got::add);
        T2Host.until(() -> !got.isEmpty(), 40000);
        assertEquals(DownloadStatus.ON_ERROR, got.get(0));
        assertTrue(!new File(FileUtil.getInstance().getFilePath("dial_e.bin")).exists());
    }

    @Test
    public void theEndOfADownloadWhoseTrackedTaskIsGoneIsPassedOver() throws Exception {
        T2Host.start(true);
        T2Host.module.connectDevice("");
        T2Host.run(1000);
        List<DownloadStatus> got = new CopyOnWriteArrayList<>();
        // a dial from a server that is gone is tried for 6 s; 5 s on, a dial that the live server
        // lacks fails at once, and its task is removed with the retry too soon to start
        String gone = Server.url("gone") + "files/dial_g.bin";
        Server.stop("gone");
        long start = System.currentTimeMillis();
        client.startDownDial(dial(gone, "dial_g.bin", 5000), got::add);
        T2Host.until(() -> System.currentTimeMillis() - start >= 5050, 6000);
        client.startDownDial(dial(Server.url("test") + "files/dial_m.bin", "dial_m.bin", 5000), got::add);
        T2Host.run(8000);
        client.startDownDial(dial(Server.file("dial_k.bin", 500), "dial_k.bin", 500), got::add);
        T2Host.until(() -> !got.isEmpty(), 5000);
        assertEquals(List.of(DownloadStatus.ON_SUCCESS), got);
        // a download starts at most 5 s after the last one: the next test's may start at once
        T2Host.run(5000);
    }
}
