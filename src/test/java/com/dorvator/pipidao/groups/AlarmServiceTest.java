/*
 * Robolectric tests of AlarmService, the background monitor that raises fence and gathering
 * alarms. setUp logs in as 10001, puts the device at 30.20, 120.10 and discards the activities the
 * login started. Each test seeds the group with GroupTestData.fence or GroupTestData.clump, a
 * centre and a radius in metres, builds the service with create(), and then either waits for an
 * alert screen or checks that none appears. The snooze and close buttons write to
 * MySharedPreferencesUtils, and that outlasts the service. The test destroys the service and
 * creates a new one to check that no alert appears.
 */
package com.dorvator.pipidao.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.CloseClumpActivity;
import com.dorvator.pipidao.CloseNotificationActivity;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.MainActivity;
import com.dorvator.pipidao.common.Constants;
import com.dorvator.pipidao.server.ReplacementServer;
import com.dorvator.pipidao.server.State;
import com.dorvator.pipidao.service.AlarmService;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The background monitor: fence and gathering alarms, their alert screens and snooze, the uploaded position. */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest extends AppTestBase {

    private Application app;
    /**
     * The notification manager is read once in setUp and used to count the monitor's notifications
     * and to clear them between services.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        AppHarness.login("13800000001", "123456");
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fence centre 30.259, 120.13 used below lies about 7 km from this point, outside a
        // 500 m fence. The centre 30.2001, 120.1001 lies about 14 m away, inside.
        AppHarness.setLocation(30.20, 120.10);
        // Empties the queue of started activities, so the first alert the test sees is the
        // monitor's own.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the login's own screens
        }
    }

    /** Robolectric runs no service on bindService: the alert screens get the running service's binder. */
    private Intent awaitAlert(ServiceController<AlarmService> service) throws Exception {
        // Binding to AlarmService now returns the binder of this particular service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AlarmService.class),
                service.get().onBind(new Intent()));
        final Intent[] started = new Intent[1];
        // The alert is the first activity started after this point.
        AppHarness.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void outsideTheFenceAlarmsAndFiveMinutesPutTheNextAlarmOff() throws Exception {
        // the login starts the monitor, and so does the main screen for a logged-in user
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Building MainActivity for a logged-in user starts the service a second time.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        GroupTestData.fence(30.259, 120.13, 500);
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class).create();

        Intent alert = awaitAlert(service);
        assertEquals(CloseNotificationActivity.class.getName(), alert.getComponent().getClassName());
        assertTrue(alert.getStringExtra("wlstr").contains("杭州一日游团"));
        // The alarm also posts one notification, and tapping it opens MainActivity.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // the fix reached the server, so the group's member list has the position
        assertEquals("30.2", ReplacementServer.state.user("10001").s("LAT"));

        // The alert screen shows the same text as its "wlstr" extra. The five-minute button sets
        // the flag to "1" and stores a snooze time that sorts after the current time.
        CloseNotificationActivity screen = Robolectric.buildActivity(CloseNotificationActivity.class, alert).setup().get();
        assertEquals(alert.getStringExtra("wlstr"), ((android.widget.TextView) screen.findViewById(R.id.textView1)).getText().toString());
        screen.findViewById(R.id.alarm_notification_iv_btn_five).performClick();
        assertEquals("1", MySharedPreferencesUtils.getFlags());
        assertTrue(MySharedPreferencesUtils.getWLTime().compareTo(com.dorvator.pipidao.utils.ToastUtil.getCurrentTime()) > 0);

        // The old service is destroyed and its notifications cleared. A new service must then stay
        // quiet because the snooze is still in effect.
        service.destroy();
        notifications.cancelAll();
        service = Robolectric.buildService(AlarmService.class).create();
        assertNoAlert();
        service.destroy();
    }

    @Test
    public void farFromAnOpenGatheringAlarmsAndCloseStopsIt() throws Exception {
        // A gathering with a 100 m radius centred about 7 km away.
        GroupTestData.clump(30.259, 120.13, 100);
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class).create();

        Intent alert = awaitAlert(service);
        assertEquals(CloseClumpActivity.class.getName(), alert.getComponent().getClassName());
        assertTrue(alert.getStringExtra("jhstr").contains("杭州一日游团"));

        CloseClumpActivity screen = Robolectric.buildActivity(CloseClumpActivity.class, alert).setup().get();
        screen.findViewById(R.id.alarm_notification_iv_btn_closealarm).performClick();
        // Closing the alarm stores "0" for the gathering notification, and a newly created service
        // raises nothing.
        assertEquals("0", MySharedPreferencesUtils.getClumpNotifition());

        service.destroy();
        service = Robolectric.buildService(AlarmService.class).create();
        assertNoAlert();
        service.destroy();
    }

    @Test
    public void aClosedGatheringOrOneWithoutALeadTimeRaisesNoAlarm() throws Exception {
        GroupTestData.clump(30.259, 120.13, 100);
        ((State.Row) GroupTestData.group().get("CLUMP")).put("OPEN", "0");
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class).create();
        assertNoAlert();
        service.destroy();

        // The gathering is set up again, so this case differs only in its empty ALARMTIME.
        GroupTestData.clump(30.259, 120.13, 100);
        ((State.Row) GroupTestData.group().get("CLUMP")).put("ALARMTIME", "");
        service = Robolectric.buildService(AlarmService.class).create();
        assertNoAlert();
        service.destroy();
    }

    @Test
    public void insideTheFenceOrWithTheMemberAlarmOffNothingHappens() throws Exception {
        // The device lies about 14 m from this centre, well inside 500 m.
        GroupTestData.fence(30.2001, 120.1001, 500);
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class).create();
        assertNoAlert();
        service.destroy();

        GroupTestData.fence(30.259, 120.13, 500);
        GroupTestData.group().list("ALARMOFF").add("10001");   // the owner switched this member's alarm off
        service = Robolectric.buildService(AlarmService.class).create();
        assertNoAlert();
        service.destroy();
    }

    private void assertNoAlert() throws Exception {
        Thread.sleep(2500);   // the monitor's first poll is 1 s after its creation
        // Runs whatever the monitor posted to the main looper. After that, neither a started
        // activity nor a notification may be found.
        AppHarness.drain();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
