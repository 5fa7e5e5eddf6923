/*
 * Checks SportType's lookup tables under Robolectric. The string and drawable ids that the tables
 * return are turned into real resources through the application context. A known type is expected
 * to give Chinese text and an icon. An unknown type or command is expected to fall back to outdoor
 * running. Keys that appear twice must resolve one way only.
 */
package sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.norsavo.blewatch.base.Model.SportTypeModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SportTypeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void findSportModelResolvesToTextAndIcon() {
        // The model's getType is passed to getDrawable below, so the test expects it to hold a
        // drawable resource id.
        SportTypeModel yoga = SportType.findSportModel(SportType.YJ26.getType());
        assertEquals("瑜伽", context.getString(yoga.getSportStr()));
        assertNotNull(context.getDrawable(yoga.getType()));
    }

    @Test
    public void unknownTypeAndCommandFallBackToOutdoorRun() {
        // The test expects no entry for 115, so the lookup falls back to the outdoor-run model
        // instead of returning null.
        SportTypeModel gap = SportType.findSportModel(115);
        assertEquals("户外跑步", context.getString(gap.getSportStr()));
        assertEquals(0, SportType.findTypeByCommand(19));
    }

    @Test
    public void duplicatedKeysResolveToTheOlderEntryAndMapToTheNewer() {
        assertEquals(2, SportType.findTypeBySport("marathon"));
        // The mapping goes one way: old type 2 gives 123, while 123 itself has no newer type and
        // yields -1.
        assertEquals(123, SportType.resolveTypeForNew(2));
        assertEquals(-1, SportType.resolveTypeForNew(123));
        assertEquals(15, SportType.getType(33));
    }
}
