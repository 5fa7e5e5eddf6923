package example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import androidx.lifecycle.LifecycleOwner;

import com.norsavo.blewatch.base.Model.Dial;
import com.norsavo.blewatch.base.Model.FirmwareModel;
import com.norsavo.blewatch.base.sdk.DataClient;
import com.norsavo.blewatch.base.sdk.DialAction;
import com.norsavo.blewatch.base.sdk.DialStatus;
import com.norsavo.blewatch.base.sdk.DownloadStatus;
import com.norsavo.blewatch.base.sdk.OtaStatus;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import androidx.lifecycle.Observer;
import standin.CropScreen;
import standin.Server;
import util.FileUtil;

/**
 * What an app's dial and upgrade pages do with the SDK, for the calls file (calls-dials.txt): they observe the
 * dial actions (an error with its text from getDialErrMsg) and the OTA status with its details, download dials and
 * firmware from the stand-in server, and make a DIY dial: the picked photo is copied (getDiyDialUri), the crop screen
 * that cropPhoto's request opens is uCrop's (the user accepts its frame), and its result is cut and merged into the
 * preview (cropDiyDial).
 */
public class Dials {
    static Uri picked;
    static Dial dial;

    /** The dial page's observer: each DialAction, an error with its code and text. */
    public static void observeDials(LifecycleOwner page) {
        DataClient client = DataClient.getInstance();
        client.observeDialActionStatus(page, action -> Start.say("dial action " + action
                + (action.getStatus() == DialStatus.ERROR ? " code " + action.getCodeErr() + ": \""
                + client.getDialErrMsg(action) + "\"" : "")));
    }

    /** The upgrade page's observers: the OTA status and the OTA errors, with what they carry. */
    public static void observeOta(LifecycleOwner page) {
        DataClient client = DataClient.getInstance();
        client.observeOtaStatus(page, status -> {
            // the progress bar moves in tenths
            if (status == OtaStatus.OTA_PROGRESS && (int) (status.getProg() / 10) == shown) return;
            if (status == OtaStatus.OTA_PROGRESS) shown = (int) (status.getProg() / 10);
            Start.say("ota status " + ota(status));
        });
        client.observeOtaError(page, status -> Start.say("ota error " + ota(status)));
    }

    /** The tenth of the progress the page's bar shows. */
    static int shown = -1;

    static String ota(OtaStatus status) {
        switch (status) {
            case ON_OTA:
                shown = -1;
                return status.name();
            case OTA_PROGRESS:
                return status + " " + status.getProg();
            case ERROR:
            case ERROR_RETRY:
                return status + (status.getErrMsg() == null ? "" : " \"" + status.getErrMsg() + "\"");
            case GET_FIRMWARE:
                return status + " " + status.getFirmwareVer();
            default:
                return status.name();
        }
    }

    /** A dial the server offers: the file is made on the stand-in servers and its URL kept for downloadDial. */
    public static void serveDial(String fileName, int size) throws Exception {
        dial = new Dial();
        dial.setFileName(fileName);
        dial.setPlateBgSize(size);
        dial.setPlateBgUrl(Server.file(fileName, size));
        Start.say("the server offers " + dial.getPlateBgUrl());
    }

    /** startDownDial of the dial served last, with an observer that prints what it gets. */
    public static void downloadDial() {
        DataClient.getInstance().startDownDial(dial, printing("startDownDial " + dial.getFileName()));
    }

    /** startDownOta of a firmware file the server offers (module type 2 is the 4G module's). */
    public static void downloadFirmware(String fileName, int size, int moduleType) throws Exception {
        FirmwareModel firmware = new FirmwareModel();
        firmware.setUrl(Server.file(fileName, size));
        firmware.setFileSize(size);
        firmware.setModuleType(moduleType);
        firmware.setVersionNumber("2.0.0");
        DataClient.getInstance().startDownOta(firmware, printing("startDownOta " + fileName));
    }

    static Observer<DownloadStatus> printing(String call) {
        return status -> Start.say("observer " + call + " <- " + status);
    }

    /** sendWatchDial with the path of a dial file the app downloaded. */
    public static void sendDial(String fileName) {
        DataClient.getInstance().sendWatchDial(FileUtil.getInstance().getFilePath(fileName));
    }

    /** The size and CRC32 of a file in the SDK's files, or that it is missing. */
    public static void file(String name) throws java.io.IOException {
        File f = new File(FileUtil.getInstance().getFilePath(name));
        if (!f.isFile()) {
            Start.say(name + " is missing");
            return;
        }
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(java.nio.file.Files.readAllBytes(f.toPath()));
        Start.say(name + " is " + f.length() + " bytes, CRC32 " + Long.toHexString(crc.getValue()));
    }

    /** The user picked a photo from the gallery: getDiyDialUri copies it and gives the Uri the crop starts from. */
    public static void pickPhoto(String galleryUri) {
        picked = DataClient.getInstance().getDiyDialUri(Uri.parse(galleryUri));
        Start.say("getDiyDialUri <- " + picked);
    }

    /**
     * cropPhoto builds the crop request; the page opens uCrop's screen with it, and when the user accepts the frame,
     * cropDiyDial cuts the result (a circle for a round dial) and merges it with the dial's face into the preview of
     * dial point.
     */
    public static void crop(Activity page, boolean circle, String point) {
        UCrop request = DataClient.getInstance().cropPhoto(picked);
        Intent result = CropScreen.accept(page, request);
        Uri cropped = UCrop.getOutput(result);
        Start.say("uCrop <- " + cropped + " " + result.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, 0) + "x"
                + result.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, 0));
        DataClient.getInstance().cropDiyDial(cropped, circle, point, face());
    }

    /** The dial's face the page draws over the photo: transparent with two hands. */
    static Bitmap face() {
        Bitmap face = Bitmap.createBitmap(320, 385, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(8);
        Canvas canvas = new Canvas(face);
        canvas.drawLine(160, 192, 160, 80, paint);
        canvas.drawLine(160, 192, 240, 192, paint);
        return face;
    }
}
