/*
 * Builds a page from the SDK's base classes and prints what its views hold. onCreate must run
 * first, because every other method uses the grid, image views, fragment or scroll view it sets
 * up. The cards list is shared between cards(), which fills it, and CardAdapter, which binds it by
 * position. Location and weather meet through state too: weather() stores a Weather, and located()
 * sends it only if it was stored before a fix arrives. femaleCalendar finds the user by the id
 * that signIn saved in PreferenceUtil, so signIn belongs before it.
 */
package example;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.haibin.calendarview.Calendar;
import com.norsavo.blewatch.base.R;
import com.norsavo.blewatch.base.View.BaseActivity;
import com.norsavo.blewatch.base.View.BaseLazyLoadingFragment;
import com.norsavo.blewatch.base.View.GridSpaceItem;
import com.norsavo.blewatch.base.View.HealthyMonthView;
import com.norsavo.blewatch.base.db.LoadDataUtil;
import com.norsavo.blewatch.base.db.dbModel.UserModel;
import com.norsavo.blewatch.base.db.dbModel.Weather;
import com.norsavo.blewatch.base.kprogresshud.ProgressIndicator;
import com.norsavo.blewatch.base.sdk.DataClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import Weldalor.HealthDataStateImpl;
import Weldalor.HealthyType;
import common.PreferenceUtil;
import health.FemaleHealthyHelper;
import util.LocationHelper;

/**
 * The example app's own page on the SDK, as an app builds one: a BaseActivity with its title, status bar and
 * scroll view, a lazy fragment, a grid of health cards, images loaded through DataClient, and the progress HUD.
 * Phone.openPage opens it; then lines call its public methods ({@code SdkPage.cards {...}}), and it prints
 * what it shows.
 */
public class SdkPage extends BaseActivity {
    /**
     * Request code for the image picker; onActivityResult acts only on results that carry this
     * code and hands every other result to super alone.
     */
    static final int PICK_IMAGE = 2;
    /**
     * Each entry is a pair {HealthyType, int[] reading}, and onBindViewHolder's casts depend on
     * that order.
     */
    final List<Object[]> cards = new ArrayList<>();
    RecyclerView grid;
    ImageView square, circle, avatar, origin;
    CardsFragment fragment;
    /** The weather at the app's place, from the app's own weather service. */
    Weather weather;
    /**
     * Created once for the page, so every locate call hands LocationHelper the same listener
     * object.
     */
    final LocationListener locationListener = this::located;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initTitle and the findViewById calls, which look up views in sdk_page.
        setContentView(R.layout.sdk_page);
        initTitle("SDK page");
        say("status bar view " + statusBarView.getLayoutParams().height + " px high (the system's status bar: " + statusBarHeight + " px)");
        say("title \"" + titleView.getText() + "\" " + shown(titleView) + ", big title " + shown(titleBigView));
        grid = findViewById(R.id.cards);
        // Two columns; the offsets GridSpaceItem gives each cell are what grid() later reads back
        // from the layout manager.
        grid.setLayoutManager(new GridLayoutManager(this, 2));
        grid.addItemDecoration(new GridSpaceItem(2, 16, 12, 20));
        grid.setAdapter(new CardAdapter());
        square = findViewById(R.id.square);
        circle = findViewById(R.id.circle);
        avatar = findViewById(R.id.avatar);
        origin = findViewById(R.id.origin);
        say("arrow turned " + findViewById(R.id.arrow).getRotationY() + "° (RTL locale mirrors it)");
        fragment = new CardsFragment();
        // Adding and hiding happen in one transaction, and commitNow applies it before onCreate
        // returns, so the fragment exists but is hidden until showFragment(true).
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_box, fragment).hide(fragment).commitNow();
        say("lazy fragment added hidden");
    }

    // ---- the page: fragment, toasts, scrolling, HUD ----

    public void showFragment(boolean show) {
        // commitNow applies the show or hide before this method returns, so anything it prints
        // comes before the next call's output.
        if (show) {
            getSupportFragmentManager().beginTransaction().show(fragment).commitNow();
        } else {
            getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
        }
    }

    public void toast(String text) {
        showToast(text);
    }

    public void scrollTo(int y) {
        scrollView.scrollTo(0, y);
        // Prints getScrollY rather than y, because ScrollView clamps the offset to its content; a
        // y past the end is reported as the largest offset it allows.
        say("scrolled to " + scrollView.getScrollY() + ": title " + shown(titleView));
    }

    @Override
    public void onScrollEnd() {
        say("scrolled to the end");
    }

    /** The progress HUD at progress percent: what its ring and bar draw. */
    public void hud(int progress) {
        // Both indicators get max 100, so progress reads as a percentage on the ring and on the
        // bar alike.
        for (int id : new int[]{R.id.annular, R.id.bar}) {
            View view = findViewById(id);
            ((ProgressIndicator) view).setMax(100);
            ((ProgressIndicator) view).setProgress(progress);
            String name = getResources().getResourceEntryName(id);
            // Draws the view into a throwaway bitmap of its own size through a Canvas subclass
            // that prints each arc and rounded rect before doing the real drawing, so nothing on
            // screen changes.
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawArc(@NonNull RectF oval, float startAngle, float sweepAngle, boolean useCenter, @NonNull Paint paint) {
                    say(String.format(Locale.ENGLISH, "HUD %s %d%%: arc from %.0f° sweeping %.0f°, %s", name, progress, startAngle, sweepAngle, hex(paint.getColor())));
                    super.drawArc(oval, startAngle, sweepAngle, useCenter, paint);
                }

                @Override
                public void drawRoundRect(@NonNull RectF rect, float rx, float ry, @NonNull Paint paint) {
                    // A FILL paint is reported as the filled bar; any other paint style is
                    // reported as the track.
                    say(String.format(Locale.ENGLISH, "HUD %s %d%%: %s %s from x=%.1f to %.1f", name, progress,
                            paint.getStyle() == Paint.Style.FILL ? "filled bar" : "track", hex(paint.getColor()), rect.left, rect.right));
                    super.drawRoundRect(rect, rx, ry, paint);
                }
            });
        }
    }

    // ---- health cards in the grid ----

    /** The signed-in user, as the app's sign-in stores it: the cards and the calendar read it. */
    public void signIn(UserModel user) {
        // Saves the row, then stores its id with a fixed token; femaleCalendar reads that id back
        // to load this user.
        user.save();
        PreferenceUtil.getInstance().saveUser(this, "token", user.id);
        // tempUnit 0 is printed as Celsius, and any other value as Fahrenheit.
        say("signed in user " + user.id + ", temperature in " + (user.tempUnit == 0 ? "Celsius" : "Fahrenheit"));
    }

    /** Readings by card: {"HEART":[72]}, {"BLOOD_PRESSURE":[120,80]} (the second value is the card's extra). */
    public void cards(Map<String, int[]> readings) {
        // Clearing first makes each call replace the cards. The loop walks HealthyType.values(),
        // so cards follow enum order whatever the map's order is, and keys that name no type are
        // ignored.
        cards.clear();
        for (HealthyType type : HealthyType.values()) {
            int[] reading = readings.get(type.name());
            if (reading != null) cards.add(new Object[]{type, reading});
        }
        // A full refresh, so every card is bound again.
        grid.getAdapter().notifyDataSetChanged();
    }

    /** Where the grid's spacing put each card. */
    public void grid() {
        RecyclerView.LayoutManager manager = grid.getLayoutManager();
        // Lists only cells that are laid out as children; getChildAdapterPosition maps each one
        // back to its index in cards.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            say("grid cell " + grid.getChildAdapterPosition(child) + " at x=" + child.getLeft() + ", y=" + child.getTop()
                    + ", spacing left " + manager.getLeftDecorationWidth(child) + " right " + manager.getRightDecorationWidth(child)
                    + " top " + manager.getTopDecorationHeight(child) + " bottom " + manager.getBottomDecorationHeight(child));
        }
    }

    class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(text) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            HealthyType type = (HealthyType) cards.get(position)[0];
            int[] reading = (int[]) cards.get(position)[1];
            // All four enabled before getData. The extra is reading[1] when present: [120,80]
            // gives value 120 with extra 80, and [72] gives extra 0. An empty array fails at
            // reading[0].
            HealthDataStateImpl state = new HealthDataStateImpl();
            state.setHeartEnabled(true);
            state.setSpo2Enabled(true);
            state.setBpEnabled(true);
            state.setTempEnabled(true);
            state.setExtra(reading.length > 1 ? reading[1] : 0);
            CharSequence data = type.getData(SdkPage.this, reading[0], state);
            TextView text = (TextView) holder.itemView;
            text.setText(getString(type.getTextId()) + " " + data);
            text.setCompoundDrawablesWithIntrinsicBounds(type.getResId(), 0, 0, 0);
            say("card " + position + ": " + text.getText());
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }
    }

    // ---- female-health calendar ----

    /** The month around today, marked from the user's cycle settings (kept by FemaleHealthyHelper). */
    public void femaleCalendar(String today) {
        UserModel user = LoadDataUtil.newInstance().getUserInfo(PreferenceUtil.getInstance().getUserId(this));
        // The start time is a string of epoch millis; 0 is treated as no period recorded and gives
        // an empty lastPeriodStartTime.
        long start = Long.parseLong(FemaleHealthyHelper.INSTANCE.getStartTime(this));
        user.lastPeriodStartTime = start == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(start));
        user.periodDuration = FemaleHealthyHelper.INSTANCE.getDurationDays(this);
        user.periodStartInterval = FemaleHealthyHelper.INSTANCE.getIntervalDays(this);
        // today must be yyyy-MM-dd, since its three parts are parsed as year, month and day.
        String[] ymd = today.split("-");
        Calendar day = FemaleHealthyHelper.INSTANCE.createCalendar(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
        Map<String, Calendar> marked = DataClient.getInstance().syncFemaleHealthy(user, day);
        say("cycle from " + user.lastPeriodStartTime + ", " + user.periodDuration + " days every " + user.periodStartInterval
                + ": " + (marked == null ? "no calendar" : marked.size() + " days marked"));
        if (marked == null) return;
        // Indexed by scheme type; types 0 and 1 are both period, and type 1 is folded into 0
        // below.
        String[] names = {"period", "period", "fertile", "safe"};
        StringBuilder runs = new StringBuilder();
        // runType -2 means no run is open yet; -1 marks a day with no scheme.
        int runType = -2, runStart = 0;
        // Day 32 is a sentinel that closes the last run. Days with no entry under their yyyyMMdd
        // key count as none. Example: period on days 1 to 5 and nothing after gives d=6 appending
        // "01-05 period", then d=32 appending "06-31 none".
        for (int d = 1; d <= 32; d++) {
            Calendar c = d <= 31 ? marked.get(String.format(Locale.ENGLISH, "%04d%02d%02d", day.getYear(), day.getMonth(), d)) : null;
            // Only the first scheme of a day decides its type.
            int type = c == null || c.getSchemes() == null || c.getSchemes().isEmpty() ? -1 : c.getSchemes().get(0).getType();
            if (type == 1) type = 0;
            if (type != runType || d == 32) {
                if (runType != -2) {
                    runs.append(String.format(Locale.ENGLISH, "%02d-%02d %s; ", runStart, d - 1, runType < 0 ? "none" : names[runType]));
                }
                runType = type;
                runStart = d;
            }
        }
        say("month " + ymd[0] + "-" + ymd[1] + ": " + runs);
        Calendar mark = marked.get(day.toString());
        if (mark != null && !mark.getSchemes().isEmpty()) {
            Calendar.Scheme scheme = mark.getSchemes().get(0);
            // The same 1-to-0 folding, so names and HealthyMonthView.typeValues are both indexed
            // by the folded type.
            int type = scheme.getType() == 1 ? 0 : scheme.getType();
            say("today " + today + ": " + names[type] + " day " + scheme.getScheme() + ", " + scheme.getOther()
                    + " days left in the cycle; watch code " + HealthyMonthView.typeValues.get(type));
        }
    }

    // ---- location and weather ----

    /** The app's weather service tells the weather at the app's place. */
    public void weather(String city, float elevation, String forecast) {
        // Kept on the page so that a later location fix can hand it to the watch.
        weather = new Weather();
        weather.city = city;
        weather.elevation = elevation;
        weather.weatherList = forecast;
        say("weather service: " + city + ", " + elevation + " m, " + forecast);
    }

    public void locate(boolean needNetwork) {
        // The returned value is printed as is, null included; fixes delivered later reach located
        // through locationListener.
        Location location = LocationHelper.getInstance().getLocation(getSystemService(LocationManager.class), needNetwork, locationListener, this);
        say("getLocation returned " + (location == null ? "null" : place(location)));
    }

    void located(Location location) {
        say("location " + place(location));
        // Without an earlier weather() call, only the location is printed and nothing is sent.
        if (weather != null) {
            say("weather handed to the watch: city " + weather.city + ", elevation " + weather.elevation + ", forecast " + weather.weatherList);
            LocationHelper.getInstance().sendWeather(weather);
        }
    }

    static String place(Location location) {
        return String.format(Locale.ENGLISH, "%.4f, %.4f (%s)", location.getLatitude(), location.getLongitude(), location.getProvider());
    }

    // ---- images ----

    /** Opens the phone's image picker; the picked image goes into the square and the circle. */
    public void pickImage() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data changes nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            say("picked " + uri);
            // The same Uri feeds both views, square and circular.
            DataClient.getInstance().loadSquare(this, uri, square);
            DataClient.getInstance().loadCircle(this, uri, circle);
        }
    }

    /** The user's avatar from its URL, with the app's default image. */
    public void avatar(String url) {
        DataClient.getInstance().loadCircle(this, url, avatar, R.mipmap.my_watchstyle_circle);
    }

    public void originPic() {
        DataClient.getInstance().loadOriginPic(this, R.mipmap.period_female, origin);
    }

    /** What each image view shows. */
    public void images() {
        String[] names = {"square", "circle", "avatar", "origin"};
        ImageView[] views = {square, circle, avatar, origin};
        for (int i = 0; i < views.length; i++) {
            // A null drawable prints as empty; a BitmapDrawable prints as image, and any other
            // drawable by its class name.
            Drawable d = views[i].getDrawable();
            say(names[i] + ": " + (d == null ? "empty" : d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight() + " "
                    + (d instanceof BitmapDrawable ? "image" : d.getClass().getSimpleName())));
        }
    }

    // ---- screenshot ----

    /** Shares a screenshot of the page; with needGps it carries the watermark, which the page then shows. */
    public void share(boolean needGps) {
        // Shares first, then redraws the scroll view off screen through a Canvas that prints every
        // drawText call during that redraw, with its position and colour.
        shareScreenshot(scrollView, needGps);
        scrollView.draw(new Canvas(Bitmap.createBitmap(scrollView.getWidth(), scrollView.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(@NonNull String text, float x, float y, @NonNull Paint paint) {
                say(String.format(Locale.ENGLISH, "watermark \"%s\" at x=%.0f, y=%.0f, %s", text, x, y, hex(paint.getColor())));
                super.drawText(text, x, y, paint);
            }
        });
    }

    static String hex(int color) {
        // Alpha 0 prints as transparent whatever the RGB; anything else prints as eight ARGB hex
        // digits, e.g. Color.WHITE gives #FFFFFFFF.
        return Color.alpha(color) == 0 ? "transparent" : String.format("#%08X", color);
    }

    static String shown(View view) {
        // A null view, such as one the layout does not contain, prints as missing.
        return view == null ? "missing" : view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    static void say(String s) {
        // The [page] prefix keeps these lines apart from the runner's [start] lines.
        System.out.println("[page] " + s);
    }

    /** The page's lazy fragment: it loads its content once, when it first becomes visible. */
    public static class CardsFragment extends BaseLazyLoadingFragment {
        /**
         * Counts lazyLoad calls, so a second load would print as 2.
         */
        int loads;

        @Override
        public int getLayoutId() {
            return R.layout.sdk_fragment;
        }

        @Override
        public void initView(View root) {
            say("fragment view created");
        }

        @Override
        public void lazyLoad() {
            // rootView is the fragment's inflated root, so this only works once the fragment's
            // view exists.
            loads++;
            ((TextView) rootView.findViewById(R.id.fragment_text)).setText("loaded");
            say("fragment lazy load " + loads);
        }

        @Override
        public void onVisible() {
            say("fragment visible");
        }

        @Override
        public void onInvisible() {
            say("fragment invisible");
        }
    }
}
