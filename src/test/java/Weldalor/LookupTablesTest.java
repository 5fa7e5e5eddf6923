/*
 * Robolectric checks of lookup tables that turn codes into texts, icons and formatted values:
 * health types, dial and OTA error codes, and app names. Each test runs the app's onCreate through
 * T2AppProxy first, so the setup the tables depend on is done.
 */
package Weldalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.norsavo.blewatch.base.db.dbModel.UserModel;
import com.vallanor.t2.T2AppProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apps.AppNames;
import common.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class LookupTablesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startApp() {
        new T2AppProxy().onCreate(app);
    }

    @Test
    public void healthyTypesGiveTheirTextAndIcon() {
        HealthyType oxygen = HealthyType.getHealthy(5);
        assertEquals("血氧", app.getString(oxygen.getTextId()));
        // Only checks that the icon resource resolves; a missing drawable would throw here.
        app.getDrawable(oxygen.getResId());
        HealthDataStateImpl state = new HealthDataStateImpl();
        // A type's value is null until its switch in the state is on. Once the switch is on, a
        // reading of -1 gives dashes instead of a number.
        assertNull(oxygen.getData(app, 97, state));
        state.setSpo2Enabled(true);
        assertEquals("97%", oxygen.getData(app, 97, state).toString());
        assertEquals("--%", oxygen.getData(app, -1, state).toString());
    }

    @Test
    public void temperatureFollowsTheSignedInUsersUnit() {
        HealthDataStateImpl state = new HealthDataStateImpl();
        state.setTempEnabled(true);
        // Before any user is saved, the text is in ℉. 365 becomes 36.5 °C, and 36.5 × 9 / 5 + 32 =
        // 97.7.
        assertEquals("97.7 \u2109", HealthyType.getHealthy(7).getData(app, 365, state).toString());
        assertEquals("--\u2109", HealthyType.getHealthy(7).getData(app, -1, state).toString());
        UserModel user = new UserModel();
        user.tempUnit = 0;
        user.save();
        // After a user with tempUnit 0 is saved and its id stored through saveUser, the same call
        // gives ℃. So the unit is read again on each getData.
        PreferenceUtil.getInstance().saveUser(app, "token", user.id);
        assertEquals("36.5 \u2103", HealthyType.getHealthy(7).getData(app, 365, state).toString());
        assertEquals("--\u2103", HealthyType.getHealthy(7).getData(app, -1, state).toString());
    }

    @Test
    public void dialAndOtaErrorCodesGiveTheirTexts() {
        DialErrorMessages messages = DialErrorMessages.Companion.getInstance(app);
        assertEquals("表盘操作失败（错误码 1）", messages.getDialError(1));
        // Code 12292 has its own text. An unknown code such as 999 falls back to the generic
        // failure text, while code 1 gets a text that carries the code.
        assertEquals("表盘切换失败", messages.getDialError(12292));
        assertEquals("发送失败", messages.getDialError(999));
        assertEquals("电量过低，无法升级", messages.getOtaError(16386));
        // OTA codes without their own text, such as 1, fall back to the generic upgrade failure
        // text.
        assertEquals("升级失败", messages.getOtaError(1));
    }

    @Test
    public void appNamesComeFromResources() {
        assertEquals("短信", AppNames.Companion.getMessageName());
        assertEquals("微信", AppNames.Companion.getWechatName());
    }
}
