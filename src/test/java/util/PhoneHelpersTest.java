/*
 * Exercises ContactUtil and LocationHelper on a Robolectric app started through T2AppProxy. The
 * contacts test seeds the phone book through Phone and reads it back asynchronously, waiting on a
 * latch. It then checks the sort by section letter, search by name and by digits, and the marking
 * of contacts already on the watch. The location test walks through the permission request, the
 * resume that follows a grant, and the wait required between two fixes.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.norsavo.blewatch.base.Model.ContactModel;
import com.vallanor.t2.T2AppProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import standin.Phone;
import transfer.DataCallback;

@RunWith(RobolectricTestRunner.class)
public class PhoneHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startApp() {
        // Runs before every test, so each test starts from the app's startup hook.
        new T2AppProxy().onCreate(app);
    }

    @Test
    public void contactsAreReadSortedByPinyinAndFound() throws Exception {
        Phone.addContact("张三", "138 0013 8000");
        Phone.addContact("李四", "13900139000");
        Phone.addContact("Alice", "+1 555 0100");
        // Same name and number as the first entry; the three-name result expected below shows the
        // read drops this duplicate.
        Phone.addContact("张三", "138 0013 8000");
        List<ContactModel> read = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // onData may arrive on another thread, so results are copied into a list and the latch
        // tells the test thread they are in.
        ContactUtil.queryContacts(app, null, null, new DataCallback<List<ContactModel>>() {
            @Override
            public void onData(List<ContactModel> data) {
                read.addAll(data);
                done.countDown();
            }
        });
        // Fails instead of hanging if onData never fires within 5 seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Latin and Chinese names sort together by their pinyin initial: Alice under A, 李四 under
        // L, 张三 under Z.
        assertEquals("Alice A, 李四 L, 张三 Z", read.stream().map(c -> c.getName() + " " + c.getSection()).collect(Collectors.joining(", ")));
        assertEquals("张三", ContactUtil.filterContacts(app, "张").get(0).getName());
        // The query has no spaces, yet it is expected to match the number stored as "138 0013
        // 8000".
        assertEquals("张三", ContactUtil.filterContacts(app, "13800138").get(0).getName());
        // The watch copy has a shorter name than the phone's "李四", so only the number can make it
        // match.
        List<ContactModel> onWatch = List.of(new ContactModel("13900139000", "李"));
        ContactUtil.markChecked(read, onWatch);
        // In sorted order only the second contact, 李四, is marked as already on the watch.
        assertEquals("false true false", read.stream().map(c -> String.valueOf(c.isCheck())).collect(Collectors.joining(" ")));
    }

    @Test
    public void locationIsTakenAfterThePermissionIsAllowed() {
        // A real started activity is needed because the helper asks for permissions through the
        // page.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity page = controller.get();
        LocationManager manager = page.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5431);
        fix.setLongitude(114.0579);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        List<Location> heard = new ArrayList<>();
        LocationHelper helper = new LocationHelper();
        // Without the permission, the helper returns null instead of a location and asks for
        // access.
        assertNull(helper.getLocation(manager, false, heard::add, page));
        ShadowLooper.idleMainLooper();
        assertEquals(2, shadowOf(page).getLastRequestedPermission().requestedPermissions.length);
        // Grants exactly the permissions the helper asked for.
        shadowOf(app).grantPermissions(shadowOf(page).getLastRequestedPermission().requestedPermissions);
        // The test expects the fix to reach the listener once the page resumes after the grant,
        // with no further call to getLocation.
        controller.pause().resume();
        assertEquals(1, heard.size());
        assertEquals(22.5431, heard.get(0).getLatitude(), 1e-9);
        // A second call straight after the first is expected to return null again.
        assertNull(helper.getLocation(manager, false, heard::add, page));
        // Moving lastLocateTime back by 1000 ms is enough for the next call to return the last
        // known fix directly.
        helper.lastLocateTime -= 1000;
        assertEquals(114.0579, helper.getLocation(manager, false, heard::add, page).getLongitude(), 1e-9);
    }
}
