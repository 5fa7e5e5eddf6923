package example;

import com.haibin.calendarview.Calendar;
import com.norsavo.blewatch.base.Service.BleService;
import com.norsavo.blewatch.base.db.dbModel.SportWatchAppFunctionConfigDTO;
import com.norsavo.blewatch.base.db.dbModel.UserModel;
import com.norsavo.blewatch.base.sdk.DataClient;

import java.util.Map;

/**
 * What an app does around the watch commands, for the calls file: it keeps the server's function configs of its
 * user (the camera switch among them), reads the female-health calendar that the sync gives back for one day, and
 * sends the sport status through the client that the watch service keeps.
 */
public class Watch {
    public static void saveConfig(long userId, String appName, boolean cameraSwitch) {
        SportWatchAppFunctionConfigDTO config = new SportWatchAppFunctionConfigDTO();
        config.userId = userId;
        config.appName = appName;
        config.cameraSwitch = cameraSwitch;
        config.save();
    }

    /** syncFemaleHealthy for user on the given day; prints how many days the calendar marks and that day's mark. */
    public static void femaleHealthy(UserModel user, int year, int month, int day) {
        Calendar today = new Calendar();
        today.setYear(year);
        today.setMonth(month);
        today.setDay(day);
        Map<String, Calendar> calendar = DataClient.getInstance().syncFemaleHealthy(user, today);
        Calendar marked = calendar == null ? null : calendar.get(today.toString());
        Start.say("calendar of " + (calendar == null ? 0 : calendar.size()) + " days; " + today + ": "
                + (marked == null ? "unmarked" : marked.getSchemes().get(0).getScheme()));
    }

    public static void sportStatus(int[] values) {
        BleService.Companion.getBluetoothUtil().syncSportStatus(values);
    }
}
