/*
 * Robolectric checks of the page base classes an app builds on. These are BaseActivity's status
 * bar, title and toast throttle; BaseLazyLoadingFragment's load and visibility calls;
 * GridSpaceItem's cell offsets; DataClient's image loading and dp conversion; and shareScreenshot
 * with its watermark. Page builds by hand the layout BaseActivity looks up by id: a 300-high
 * scroll view around 2000-high content, plus an empty box for fragments. Lazy records its calls in
 * order. Each test starts the app through T2AppProxy first.
 */
package com.norsavo.blewatch.base.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norsavo.blewatch.base.R;
import com.norsavo.blewatch.base.sdk.DataClient;
import com.vallanor.t2.T2AppProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/** An app's page on BaseActivity with a lazy fragment and a grid; images through DataClient; the screenshot. */
@RunWith(RobolectricTestRunner.class)
public class SdkPagesTest {
    /** A page as an app writes one: its layout holds the views BaseActivity looks up. */
    public static class Page extends BaseActivity {
        LinearLayout root;
        View content;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            View bar = new View(this);
            bar.setId(R.id.status_bar_view);
            // The bar starts at height 0; the test expects BaseActivity to set it to
            // statusBarHeight.
            root.addView(bar, new LinearLayout.LayoutParams(-1, 0));
            TextView title = new TextView(this);
            title.setId(R.id.titleTv);
            root.addView(title);
            // This view, with id scroll, becomes page.scrollView, and its scroll position drives
            // the title's visibility.
            MyScrollView scroll = new MyScrollView(this);
            scroll.setId(R.id.scroll);
            content = new View(this);
            content.setMinimumHeight(2000);
            scroll.addView(content, new FrameLayout.LayoutParams(-1, 2000));
            // A height of 300 over 2000 of content leaves room to scroll to 200.
            root.addView(scroll, new LinearLayout.LayoutParams(-1, 300));
            FrameLayout box = new FrameLayout(this);
            // A generated id gives the fragment transaction a container to target. The test finds
            // this box as root's fourth child: bar, title, scroll, box.
            box.setId(View.generateViewId());
            root.addView(box);
            setContentView(root);
            initTitle("Page");
        }
    }

    public static class Lazy extends BaseLazyLoadingFragment {
        final List<String> calls = new ArrayList<>();

        @Override
        public int getLayoutId() {
            // Any layout will do, since the test only records the callbacks.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void initView(View root) {
        }

        @Override
        public void lazyLoad() {
            calls.add("load");
        }

        @Override
        public void onVisible() {
            calls.add("visible");
        }
    }

    @Before
    public void startApp() {
        new T2AppProxy().onCreate(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pageAppliesStatusBarTitleToastsLazyFragmentAndGrid() {
        ActivityController<Page> controller = Robolectric.buildActivity(Page.class).setup();
        Page page = controller.get();
        // Runs the work posted during setup before the status bar is checked.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(BaseActivity.statusBarHeight > 0);
        assertEquals(BaseActivity.statusBarHeight, page.statusBarView.getLayoutParams().height);
        assertEquals("Page", page.titleView.getText().toString());
        // The title shows at scroll 200 and hides at 100, so the switch point lies between the
        // two.
        page.scrollView.scrollTo(0, 200);
        assertEquals(View.VISIBLE, page.titleView.getVisibility());
        page.scrollView.scrollTo(0, 100);
        assertEquals(View.GONE, page.titleView.getVisibility());

        page.showToast("one");
        // The second toast falls inside the throttle window and is dropped.
        page.showToast("two");
        assertEquals(1, ShadowToast.shownToastCount());
        // Moving the last toast time back by 1000 ms puts the window behind it, so the window is
        // at most 1000 ms.
        page.lastToastTime -= 1000;
        page.showToast("three");
        assertEquals("three", ShadowToast.getTextOfLatestToast());

        Lazy lazy = new Lazy();
        int box = page.root.getChildAt(3).getId();
        // Added hidden, the fragment gets no call. The first show gives load and visible. The
        // later show and the pause-resume while shown each give visible again, but load comes only
        // once.
        page.getSupportFragmentManager().beginTransaction().add(box, lazy).hide(lazy).commitNow();
        assertTrue(lazy.calls.isEmpty());
        page.getSupportFragmentManager().beginTransaction().show(lazy).commitNow();
        page.getSupportFragmentManager().beginTransaction().hide(lazy).commitNow();
        page.getSupportFragmentManager().beginTransaction().show(lazy).commitNow();
        controller.pause().resume();
        assertEquals(List.of("load", "visible", "visible", "visible"), lazy.calls);

        RecyclerView grid = new RecyclerView(page);
        grid.setLayoutManager(new GridLayoutManager(page, 3));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull android.view.ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        });
        grid.addItemDecoration(new GridSpaceItem(3, 10, 8, 10));
        page.root.addView(grid, new LinearLayout.LayoutParams(-1, 100));
        // Idling lays out the grid so findViewByPosition finds all four cells.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        RecyclerView.LayoutManager cells = grid.getLayoutManager();
        Rect[] offsets = new Rect[4];
        for (int i = 0; i < 4; i++) {
            View cell = cells.findViewByPosition(i);
            offsets[i] = new Rect(cells.getLeftDecorationWidth(cell), cells.getTopDecorationHeight(cell),
                    cells.getRightDecorationWidth(cell), cells.getBottomDecorationHeight(cell));
        }
        // 3 columns, gutters of 10: each cell takes 13 of the 40, so neighbouring offsets add up to the gutter
        assertEquals(new Rect(10, 8, 3, 0), offsets[0]);
        assertEquals(new Rect(7, 8, 6, 0), offsets[1]);
        assertEquals(new Rect(4, 8, 9, 0), offsets[2]);
        // The second-row cell gets a bottom of 8 and first-row cells get 0, so only the last row
        // has a bottom edge. The third column's right edge is 9, not 10, because 40 / 3 rounds
        // down to 13 and 13 − 4 = 9.
        assertEquals(new Rect(10, 8, 3, 8), offsets[3]);
    }

    @Test
    public void dataClientLoadsImagesIntoViews() {
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        Bitmap picture = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The content resolver serves the 96×96 PNG for this Uri, so the loads read real image
        // bytes.
        shadowOf(page.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        ImageView square = image(page), circle = image(page), url = image(page), none = image(page), origin = image(page);
        DataClient client = DataClient.getInstance();
        client.loadSquare(page, uri, square);
        client.loadCircle(page, uri, circle);
        client.loadCircle(page, uri.toString(), url, R.mipmap.my_watchstyle_circle);
        client.loadCircle(page, (String) null, none, R.mipmap.my_watchstyle_circle);
        client.loadOriginPic(page, R.mipmap.period_female, origin);
        // Loads finish asynchronously. This polls up to 100 times, 20 ms apart, until the
        // placeholder is set and the other four show a drawable 64 wide: the view's size, not the
        // 96 of the source.
        for (int i = 0; i < 100 && (none.getDrawable() == null || java.util.stream.Stream.of(square, circle, url, origin)
                .anyMatch(v -> v.getDrawable() == null || v.getDrawable().getIntrinsicWidth() != 64)); i++) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
        for (ImageView loaded : new ImageView[]{square, circle, url, origin}) {
            assertEquals(64, loaded.getDrawable().getIntrinsicWidth());
        }
        Drawable fallback = page.getDrawable(R.mipmap.my_watchstyle_circle);
        // A null URL shows the given placeholder. A loadable URL shows the image instead of the
        // placeholder.
        assertSame(fallback.getConstantState(), none.getDrawable().getConstantState());
        assertNotSame(fallback.getConstantState(), url.getDrawable().getConstantState());
        assertEquals(20.5f, client.dp2Px(20), 0.01f);
        // The int form gives 20 for the same 20 dp, not 21, so it does not round 20.5 up.
        assertEquals(20, client.dp2PxI(20));
    }

    @Test
    public void sharedScreenshotCarriesTheWatermark() {
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Content must be laid out at 2000 first, because the screenshot and the watermark both
        // take its height.
        assertEquals(2000, page.content.getHeight());
        // true asks for the watermark. The chooser's EXTRA_INTENT carries the share, whose
        // EXTRA_STREAM is the JPEG's FileProvider Uri.
        page.shareScreenshot(page.scrollView, true);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shot = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.norsavo.blewatch.base.fileprovider/files/screenshot.jpeg", shot.toString());
        List<String> texts = new ArrayList<>();
        // A canvas that records drawText shows the overlay's text. There must be exactly one, at x
        // 24 and y content height minus 24, that is 2000 − 24 = 1976.
        page.scrollView.draw(new Canvas(Bitmap.createBitmap(page.scrollView.getWidth(), page.scrollView.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(@NonNull String text, float x, float y, @NonNull Paint paint) {
                texts.add(text + " at " + (int) x + "," + (int) y);
            }
        });
        assertEquals(1, texts.size());
        assertTrue(texts.get(0), texts.get(0).endsWith(" at 24," + (page.content.getHeight() - 24)));
    }

    static ImageView image(Page page) {
        ImageView view = new ImageView(page);
        // A fixed 64×64 view gives each load a size to scale to.
        page.root.addView(view, new LinearLayout.LayoutParams(64, 64));
        return view;
    }

    static void sleep() {
        try {
            // Waits 20 ms between polls so the loader threads can finish; an interruption fails
            // the test.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
