/*
 * Base activity that applies a fixed theme, pins font scale to 1.0 and supplies shared helpers for
 * status bar sizing, a title that appears on scroll, throttled toasts and screenshot sharing.
 * onCreate measures the status bar height once into a static field shared by every subclass.
 * initTitle looks up title, big title, scroll and status bar views in the subclass layout, so it
 * must run after setContentView. The scroll listener shows the small title past an offset of 120
 * and forwards scroll end to the overridable onScrollEnd, and finish calls
 * ProgressHudModel.newInstance().diss().
 */
package com.norsavo.blewatch.base.View;

import listener.ScrollListener;

import util.ScreenshotUtil;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norsavo.blewatch.base.R;
import com.norsavo.blewatch.base.Util.Dt;
import com.norsavo.blewatch.base.sdk.DataClient;
import com.norsavo.blewatch.base.sdk.ProgressHudModel;

import java.util.Calendar;

public class BaseActivity extends AppCompatActivity {

    public long lastToastTime = 0;

    /**
     * Static, so one measurement is reused by all later activities; 0 means not measured yet, and
     * onCreate measures again.
     */
    public static int statusBarHeight;//状态栏高度

    public void setStatusBarHeight(int h) {
        statusBarHeight = h;
    }

    public void initStatusBarHeight() {
        int height = 0;
        try {
            // Looks up the platform dimension by name; a missing id leaves 0, so the next onCreate
            // retries, while an exception falls back to 30dp in pixels.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height = getResources().getDimensionPixelSize(resourceId);
            }
            Dt.d("statusBarHeight1 = " + height);
            setStatusBarHeight(height);
        } catch (Exception e) {
            setStatusBarHeight(DataClient.getInstance().dp2PxI(30));
        }
    }

    public void applyStatusBarHeight() {
        statusBarView = findViewById(R.id.status_bar_view);
        if (statusBarView != null) {
            Dt.d("statusBarHeight1 statusBar != null ");
            // The cast requires the status bar view to sit in a LinearLayout; the params are
            // changed in place, not reassigned, so the height applies when the view is next laid
            // out.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)statusBarView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = statusBarHeight;

        }else {
            Dt.d("statusBarHeight1 statusBar == null ");
        }
    }

    public void setStatusBarStyle(Activity activity, boolean isBlack) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // isBlack asks for dark status bar icons with content drawn under the bar; otherwise the
        // layout is stable and the bar is made transparent.
        if (isBlack) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        } else {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void finish() {
        super.finish();
        ProgressHudModel.newInstance().diss();
    }

    @Override
    public Resources getResources() {//禁止app字体大小跟随系统字体大小调节
        // Runs on every resources lookup; setToDefaults resets the whole configuration, not only
        // fontScale, whenever the scale differs from 1.0.
        Resources resources = super.getResources();
        if (resources.getConfiguration().fontScale != 1.0f) {
            android.content.res.Configuration configuration = new android.content.res.Configuration();
            configuration.setToDefaults();//设置默认
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        if (newConfig.fontScale != 1.0f) {
            // Calling getResources forces the reset before the superclass handles the new
            // configuration.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window is built with it.
        setTheme(R.style.mainTheme);
        super.onCreate(savedInstanceState);
        if (statusBarHeight == 0) {
            initStatusBarHeight();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void onScrollEnd() {

    }

    public ScrollListener scrollListener = new ScrollListener() {
        @Override
        public void onScrolled(int y) {
            if (titleView != null) {
                // Offsets above 120 show the small title, 120 or less hide it; initTitle shows it
                // first, so it only hides on the first scroll event.
                if (y > 120) {
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void onScrollEnd() {
            BaseActivity.this.onScrollEnd();

        }

    };

    public TextView titleView;
    public TextView titleBigView;
    public MyScrollView scrollView;
    public View statusBarView;

    /**
     * Views are found by id in the current content view; the scroll listener is attached only when
     * both the scroll and title views exist.
     */
    public void initTitle(String title) {
        titleView = findViewById(R.id.titleTv);
        titleBigView = findViewById(R.id.titleBigTv);
        scrollView = findViewById(R.id.scroll);

        applyStatusBarHeight();

        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        if (titleBigView != null) {
            titleBigView.setVisibility(View.GONE);
        }
        if (scrollView != null && titleView != null) {
            // 添加滚动监听器
            scrollView.setOnScrollListener(scrollListener);
        }
    }

    public synchronized void showToast(String str) {
        // A toast within 1000 ms of the last one shown is dropped; synchronized guards
        // lastToastTime.
        if (Calendar.getInstance().getTimeInMillis() - lastToastTime < 1000) {
            return;
        }
        lastToastTime = Calendar.getInstance().getTimeInMillis();
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * With needGps, ScreenshotUtil.drawWatermark runs on the scroll view before capture; the saved
     * image is shared as JPEG through a chooser titled with the app name, request code 101.
     */
    public void shareScreenshot(ScrollView scrollView, boolean needGps) {
        if (needGps) {
            ScreenshotUtil.drawWatermark(scrollView, null);
        }
        // 保存全量ScrollView截图
        Uri imageUri = ScreenshotUtil.saveToUri(this, scrollView);

        // 执行分享
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The grant lets the receiving app open the content URI returned by saveToUri.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

        // 使用应用名称作为选择器标题
        String appName = getString(R.string.name);
        startActivityForResult(Intent.createChooser(shareIntent, appName), 101);
    }
}
