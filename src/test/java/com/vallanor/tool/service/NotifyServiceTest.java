/*
 * Checks that NotifyService forwards posted notifications and phone-call states to a watch
 * connected through Host. It also checks that the notify switches set through ToolModule filter
 * what is sent.
 */
package com.vallanor.tool.service;

import static org.junit.Assert.assertEquals;

import com.vallanor.tool.ToolModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import standin.Phone;
import standin.WtWatch;
import vdts.healthpie.uniplugin.Host;

@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {

    @Before
    public void setUp() {
        // Connects a watch, grants notification access and adds the contact whose number rings
        // later. It then waits for the three messages the watch gets while this settles and clears
        // them, so each test sees only its own.
        Host.start();
        Host.connected("AA:BB:CC:DD:EE:21", null);
        Phone.allowNotificationAccess();
        Phone.addContact("张三", "13800138000");
        Host.until(() -> WtWatch.received.size() == 3);
        WtWatch.received.clear();
    }

    @Test
    public void forwardsListedAppsAndCallsToTheConnectedWatch() {
        Phone.postNotification("com.tencent.mm", "李四", "晚上一起吃饭");
        Phone.postNotification("com.netease.cloudmusic", "正在播放", "一首歌");
        // Neither a notification with an empty title and text nor one from an unlisted app may
        // reach the watch.
        Phone.postNotification("com.tencent.mm", "", "");
        Phone.callState(1, "13800138000");
        // The extra 100 ms let any late, unwanted message arrive before the exact list is
        // compared. The call goes out under id 9999, with the contact's name, found by number, as
        // both title and text.
        Host.until(() -> WtWatch.received.size() == 2);
        Host.run(100);
        assertEquals(Arrays.asList(
                "message id 1, status 0, app com.tencent.mm, title \"李四\", text \"晚上一起吃饭\"",
                "message id 9999, status 1, app com.apple.mobilephone, title \"张三\", text \"张三\""), WtWatch.received);
    }

    @Test
    public void theSwitchesStopTheirAppAndAllApps() {
        ToolModule tool = Host.module(new ToolModule());
        // With notifyWX false that app's message is blocked while the notifyQQ app still goes
        // through; notifyAll false then blocks that app too, so exactly one message arrives.
        tool.watchNotifySwitch(Host.json("{notifyAll:true,notifySMS:true,notifyWX:false,notifyQQ:true,notifySINA:true,notifyOther:true}"));
        Phone.postNotification("com.tencent.mm", "李四", "不转发");
        Phone.postNotification("com.tencent.mobileqq", "王五", "转发");
        tool.watchNotifySwitch(Host.json("{notifyAll:false,notifySMS:true,notifyWX:true,notifyQQ:true,notifySINA:true,notifyOther:true}"));
        Phone.postNotification("com.tencent.mobileqq", "王五", "不转发");
        Host.until(() -> WtWatch.received.size() == 1);
        Host.run(100);
        assertEquals(Collections.singletonList("message id 2, status 0, app com.tencent.mobileqq, title \"王五\", text \"转发\""),
                WtWatch.received);
    }

    @Test
    public void aDestroyedServiceForwardsNoMoreCalls() {
        // A second service instance, not the one Host bound, is created and destroyed; the extra
        // 300 ms give any leftover call listener time to show in the list.
        Robolectric.buildService(NotifyService.class).create().destroy();
        Phone.callState(1, "13800138000");
        Host.until(() -> WtWatch.received.size() == 2);
        Host.run(300);
        // the idle state that the new listener is told at once, then the one call of the bound service
        assertEquals(Arrays.asList("message id 9999, status 3, app com.apple.mobilephone, title \"\", text \"\"",
                "message id 9999, status 1, app com.apple.mobilephone, title \"张三\", text \"张三\""), WtWatch.received);
    }
}
