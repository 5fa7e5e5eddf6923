/*
 * Checks the health-card search timer and store link. It also checks the female-cycle calendar,
 * which marks each day as period, fertile or safe, with a running day count. T2AppProxy starts the
 * app before each test.
 */
package health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.haibin.calendarview.Calendar;
import com.norsavo.blewatch.base.View.HealthyMonthView;
import com.norsavo.blewatch.base.db.dbModel.UserModel;
import com.norsavo.blewatch.base.sdk.DataClient;
import com.vallanor.t2.T2AppProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HealthHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startApp() {
        new T2AppProxy().onCreate(app);
    }

    @Test
    public void healthCardSearchEndsASecondLaterAndOpensTheStore() {
        // A search started by setHealthCard(false, 3) reports true at once, and a pending message
        // turns it false one second later.
        HealthCardVm.setCardVisible(true);
        HealthCardVm.setHealthCard(false, 3);
        ShadowLooper.idleMainLooper();
        assertTrue(HealthCardVm.isCardVisible());
        assertTrue(HealthCardVm.searchResultOrDefault());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(HealthCardVm.searchResultOrDefault());
        // With the pending end message removed after the second call, the result stays false and
        // the card type stays 3.
        HealthCardVm.setHealthCard(true, 5);
        HealthCardVm.removeSearchEndMessage();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(HealthCardVm.searchResultOrDefault());
        assertEquals(3, HealthCardVm.INSTANCE.getCardType());

        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        HealthCardVm.INSTANCE.goToAppStore(page);
        Intent store = shadowOf(page).getNextStartedActivity();
        // goToAppStore must start an activity whose data is the store's details page for this
        // app's package.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void femaleCalendarMarksPeriodFertileAndSafeDays() {
        FemaleHealthyHelper helper = FemaleHealthyHelper.INSTANCE;
        helper.setDurationDays(app, 5);
        helper.setIntervalDays(app, 28);
        assertEquals("28", helper.getIntervalDays(app));
        UserModel user = new UserModel();
        user.deviceCode = "AA:BB:CC:DD:EE:02";
        Calendar today = helper.createCalendar(2024, 5, 20);
        // Without a last period start time there is nothing to mark, and syncFemaleHealthy returns
        // null.
        assertNull(DataClient.getInstance().syncFemaleHealthy(user, today));
        user.lastPeriodStartTime = "2024-05-03 08:00:00";
        user.periodDuration = helper.getDurationDays(app);
        user.periodStartInterval = helper.getIntervalDays(app);
        Map<String, Calendar> marked = DataClient.getInstance().syncFemaleHealthy(user, today);
        // past period days are 0, later ones 1; fertile 2 from the 10th to the 19th day; safe 3
        assertEquals("0 1", scheme(marked, "20240503"));
        assertEquals("0 5", scheme(marked, "20240507"));
        // Trace for a 5-day period in a 28-day cycle: days 1 to 5 are period days and day 6 is the
        // first safe day. Day 10 is the first fertile day, and day 19 is the 10th and last.
        assertEquals("3 1", scheme(marked, "20240508"));
        assertEquals("2 1", scheme(marked, "20240512"));
        assertEquals("2 9", scheme(marked, "20240520"));
        assertEquals("2 10", scheme(marked, "20240521"));
        assertEquals("3 1", scheme(marked, "20240522"));
        // The next cycle starts 28 days after the first, which is after today, so its first period
        // day is type 1.
        assertEquals("1 1", scheme(marked, "20240531"));
        // The day before the period start is day 28 of the previous cycle, the 9th of its 9 safe
        // days, days 20 to 28.
        assertEquals("3 9", scheme(marked, "20240502"));
        assertEquals("11", marked.get("20240520").getSchemes().get(0).getOther());
        assertEquals(Integer.valueOf(2), HealthyMonthView.typeValues.get(2));
    }

    @Test
    public void aShortCycleMarksAsManyFertileDaysAsItCounts() {
        UserModel user = new UserModel();
        user.lastPeriodStartTime = "2024-05-03";
        user.periodDuration = "5";
        user.periodStartInterval = "20";
        // setFemaleHealthyInfo is called directly, with a start time that has no time of day, and
        // without the stored durations.
        Map<String, Calendar> marked = FemaleHealthyHelper.INSTANCE.setFemaleHealthyInfo(user,
                FemaleHealthyHelper.INSTANCE.createCalendar(2024, 5, 20));
        // 20 - 5 - 9 = 6 fertile days, the 6th to the 11th, then 9 safe days
        assertEquals("2 1", scheme(marked, "20240508"));
        assertEquals("2 6", scheme(marked, "20240513"));
        assertEquals("3 1", scheme(marked, "20240514"));
        // Day 20, the last day of the cycle, is the 9th safe day.
        assertEquals("3 9", scheme(marked, "20240522"));
    }

    /**
     * Returns the first scheme of a day as "type count"; a day missing from the map throws on
     * getSchemes.
     */
    static String scheme(Map<String, Calendar> marked, String day) {
        Calendar.Scheme scheme = marked.get(day).getSchemes().get(0);
        return scheme.getType() + " " + scheme.getScheme();
    }
}
