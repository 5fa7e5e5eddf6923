/*
 * Shows a plain native page built in code: one line of large black text in a frame. Tapping the
 * text puts a "respond" string into a result intent, sets it as this Activity's result and closes
 * the page, so the caller that started it receives the string.
 */
package vdts.healthpie.uniplugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

//继承Activity类
public class NativePageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 创建一个FrameLayout布局作为根容器
        FrameLayout layout = new FrameLayout(this);

        // 创建一个TextView对象
        TextView contentView = new TextView(this);
        contentView.setTextColor(Color.BLACK);
        // The size is in scaled pixels, the TextView default unit.
        contentView.setTextSize(30);
        contentView.setText("点击我将返回 并携带参数返回");

        // 将TextView添加到根布局中
        layout.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300));

        // 设置TextView的点击事件监听器
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("respond", "我是原生页面");// 给uniapp传递一个值
                // The value of TestModule.REQUEST_CODE goes in the result-code slot, together with
                // the intent holding the "respond" extra.
                setResult(TestModule.REQUEST_CODE, intent);
                finish();
            }
        });

        // 将根布局设置为Activity的内容视图
        setContentView(layout);
    }
}
