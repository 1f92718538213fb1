/*
 * Exercises the around tab against a replacement server: travel notes, people who share their
 * location, activities with sign-up, voice guides with places, and late or failed replies. Each
 * test builds AroundTab objects, switches modes by clicking, taps markers, and then asserts on
 * panels, started intents and the server's State rows. Logins and device locations are changed
 * through AppHarness, usually followed by a fresh AroundTab. Tests that stop the server restart it
 * in a finally block, so the next test finds it running.
 */
package com.dorvator.pipidao.around;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.around.OtherDataActivity;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.around.ShareLocationActivity;
import com.dorvator.pipidao.login.LoginActivity;
import com.dorvator.pipidao.my.TravelsDetailsActivity;
import com.dorvator.pipidao.server.ReplacementServer;
import com.dorvator.pipidao.server.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-4 and 9: the around tab's modes, drawer, panels, sharing and voice guides. */
@RunWith(RobolectricTestRunner.class)
public class AroundTabTest extends AppTestBase {

    @Before
    public void setUp() throws Exception {
        // Every test starts at this point. Distances such as the 1.4 km shown for note 7001 are
        // measured from here.
        AppHarness.setLocation(30.25, 120.14);
    }

    /**
     * Reads the text of a view under root. The cast fails if the id is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void travelNotesNearTheDeviceShowAsMarkersInTheDrawerAndOpen() throws Exception {
        AroundTab tab = new AroundTab().loaded();
        Marker note = tab.marker("7001");

        ListView drawer = tab.drawer(3);
        // The row is built through the adapter with no view to reuse, so it is inflated fresh from
        // the current data.
        assertEquals("西湖边的一个下午", text(drawer.getAdapter().getView(0, null, drawer), R.id.aroundthing_title));

        tab.tap(note);
        assertEquals(View.VISIBLE, tab.find(R.id.map_relativelayout_thinginfo).getVisibility());
        assertEquals("西湖边的一个下午", text(tab.main.getWindow().getDecorView(), R.id.map_travlename));
        assertEquals("1.4km", text(tab.main.getWindow().getDecorView(), R.id.map_loactiontextview));
        tab.click(R.id.map_relativelayout_thinginfo);
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // checked only once.
        Intent opened = shadowOf(tab.main).getNextStartedActivity();
        assertEquals(TravelsDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("7001", opened.getStringExtra("aguid"));
    }

    @Test
    public void peopleWhoShareTheirLocationSeeEachOtherAndTheirPanels() throws Exception {
        AroundTab tab = new AroundTab().loaded();
        tab.click(R.id.around_people);
        // No one is logged in yet, so people mode answers with a dialog. Its positive button leads
        // to LoginActivity.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还没有登录，不能获取周边信息,请登录", shadowOf(offer).getMessage().toString());
        confirm(offer);
        assertEquals(LoginActivity.class.getName(), shadowOf(tab.main).getNextStartedActivity().getComponent().getClassName());

        // 导游小李 shares through the map's switch, at the device's place.
        AppHarness.login("13800000002", "123456");
        // A new tab is built after the login, and this tab is the one that sends the logged-in
        // user's requests.
        tab = new AroundTab().loaded();
        tab.click(R.id.around_people);
        // The map's switch turns sharing on. awaitShare polls the server until the user's SHARE
        // field holds the expected value.
        tab.click(R.id.kaiguan);
        awaitShare("10002", "1");

        // 小明, a little further on, then sees her, and only her (老王 does not share).
        AppHarness.setLocation(30.26, 120.15);
        AppHarness.login("13800000001", "123456");
        tab = new AroundTab().loaded();
        tab.click(R.id.around_people);
        Marker li = tab.marker("10002");
        AppHarness.drain();
        // The snippets are compared as a set, so a repeated marker would not fail the check.
        // Switching people mode off and on through other icons must still show only user 10002.
        assertEquals(Collections.singleton("10002"), new HashSet<String>(tab.snippets()));
        tab.click(R.id.zhoubianrenIcon);
        assertEquals(Collections.singleton("10002"), new HashSet<String>(tab.snippets()));
        tab.click(R.id.canyinIcon);
        tab.click(R.id.zhoubianrenIcon);
        assertEquals(Collections.singleton("10002"), new HashSet<String>(tab.snippets()));

        tab.tap(li);
        assertEquals(View.VISIBLE, tab.find(R.id.map_relativelayout_peopleinfo).getVisibility());
        assertEquals("导游小李", text(tab.main.getWindow().getDecorView(), R.id.map_relativelayout__name));
        tab.click(R.id.map_button_look);
        Intent profile = shadowOf(tab.main).getNextStartedActivity();
        assertEquals(OtherDataActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("10002", profile.getStringExtra("userid"));
        final AroundTab shown = tab;
        // The chat button is clicked again on every poll because its answer depends on a reply
        // that may come later. The poll ends when the latest dialog holds the expected message.
        AppHarness.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                shown.click(R.id.map_button_chat);
                return ShadowAlertDialog.getLatestAlertDialog() != null
                        && "他已经是你的好友了".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            }
        });
    }

    @Test
    public void sharingScreenAndSwitchTurnSharingOnAndOffForOthers() throws Exception {
        // 老王 turns sharing on in the settings screen, then the tab tells the server where he is.
        AppHarness.login("13800000003", "123456");
        ShareLocationActivity settings = Robolectric.buildActivity(ShareLocationActivity.class).setup().get();
        // For user 10003 the settings checkbox starts unticked, and one click turns sharing on.
        assertFalse(((android.widget.CheckBox) settings.findViewById(R.id.sharelocation_checkbox)).isChecked());
        settings.findViewById(R.id.sharelocation_checkbox).performClick();
        awaitShare("10003", "1");
        new AroundTab().loaded();
        // The tab opened while user 10003 is logged in must report his location. The server's LAT
        // then matches the device's latitude of 30.25.
        AppHarness.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "30.25".equals(ReplacementServer.state.user("10003").s("LAT"));
            }
        });

        // 小明 sees him and asks to be his friend.
        AppHarness.login("13800000001", "123456");
        AroundTab tab = new AroundTab().loaded();
        tab.click(R.id.around_people);
        tab.tap(tab.marker("10003"));
        final AroundTab shown = tab;
        // The friend request is retried on each poll until its toast has been shown.
        AppHarness.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                shown.click(R.id.map_button_chat);
                return ShadowToast.showedToast("已发送好友请求");
            }
        });

        // 老王 turns sharing off in the settings screen.
        AppHarness.login("13800000003", "123456");
        settings = Robolectric.buildActivity(ShareLocationActivity.class).setup().get();
        settings.findViewById(R.id.sharelocation_checkbox).performClick();
        awaitShare("10003", "0");

        // 小明 unticks the map's switch and stops sharing; ticking it again, he no longer sees 老王.
        AppHarness.login("13800000001", "123456");
        // The tab built for user 10001 is reused after his login. Unticking the switch opens a
        // dialog whose cancel button stops sharing, and ticking the switch again turns sharing
        // back on.
        tab.click(R.id.kaiguan);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sharelocation_btn_cancel).performClick();
        awaitShare("10001", "0");
        tab.click(R.id.kaiguan);
        awaitShare("10001", "1");
        AppHarness.drain();
        // User 10003 stopped sharing above, so no person marker is left on the map.
        assertTrue(tab.snippets().isEmpty());
    }

    private static void confirm(AlertDialog dialog) {
        // The main looper is idled after the click, so work posted by the button's handler runs
        // before the caller checks its effects.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitShare(final String userid, final String share) throws Exception {
        AppHarness.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Reads the server's row directly, so the check passes once the request has been
                // handled, whatever the screen shows.
                return share.equals(ReplacementServer.state.user(userid).s("SHARE"));
            }
        });
    }

    @Test
    public void nearbyActivitiesAndSigningUpFromTheDrawer() throws Exception {
        AroundTab tab = new AroundTab().loaded();
        tab.click(R.id.around_huodong);
        // Both activity markers must appear before 9001 is tapped. Its panel then shows one
        // entrant.
        tab.marker("9002");
        tab.tap(tab.marker("9001"));
        assertEquals("1/", text(tab.main.getWindow().getDecorView(), R.id.map_activity_infowindow_entercount));
        tab.click(R.id.map_relativelayout_activityinfo);
        assertEquals("9001", shadowOf(tab.main).getNextStartedActivity().getStringExtra("id"));
        ListView drawer = tab.drawer(2);
        View run = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("西湖夜跑", text(run, R.id.around_activity_name));
        run.findViewById(R.id.around_activity_attendstate).performClick();
        // Signing up while logged out answers with a dialog, not a request.
        assertEquals("您还没有登录,请前往登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        AppHarness.login("13800000001", "123456");
        // The activities are fetched again after the login, and the drain lets the redrawn list
        // arrive.
        tab.click(R.id.around_huodong);
        AppHarness.drain();
        run = drawer.getAdapter().getView(0, null, drawer);
        assertTrue(run.findViewById(R.id.around_activity_attendstate).isEnabled());
        run.findViewById(R.id.around_activity_attendstate).performClick();
        AppHarness.awaitToast("报名成功");
        // The server row for activity 9001 now lists user 10001 among its attendees. The redrawn
        // row shows two entrants and a disabled button.
        assertTrue(ReplacementServer.state.find("activities", "ID", "9001").list("ATTEND").contains("10001"));
        AppHarness.drain();
        assertEquals("已报名用户(2人)", text(drawer.getAdapter().getView(0, null, drawer), R.id.around_activity_entercount));
        assertFalse(drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.around_activity_attendstate).isEnabled());

        // A second tap that reaches the server before the list is redrawn, and a full activity.
        run.findViewById(R.id.around_activity_attendstate).performClick();
        AppHarness.awaitToast("已报名");
        View full = drawer.getAdapter().getView(1, null, drawer);
        assertFalse(full.findViewById(R.id.around_activity_attendstate).isEnabled());
        // performClick runs the listener even on a disabled view, so the server's answer for a
        // full activity is still checked.
        full.findViewById(R.id.around_activity_attendstate).performClick();
        AppHarness.awaitToast("邀请人数已满");
    }

    @Test
    public void theDrawerListsPeopleInThePeopleModeThoughEarlierRepliesArriveLater() throws Exception {
        // User 10001's server row is set to share at 30.26, 120.15, so user 10002, logged in at
        // the device location, sees him.
        State.Row ming = ReplacementServer.state.user("10001");
        ming.put("SHARE", "1");
        ming.put("LAT", "30.26");
        ming.put("LON", "120.15");
        AppHarness.login("13800000002", "123456");
        AroundTab tab = new AroundTab().loaded();
        tab.click(R.id.around_people);
        tab.click(R.id.kaiguan);
        tab.marker("10001");
        AppHarness.drain();
        // Activities, then travel notes are asked for, and people are chosen again before they arrive.
        for (int mode : new int[] {R.id.around_huodong, R.id.around_thing}) {
            tab.click(mode);
            tab.click(R.id.around_people);
            tab.click(R.id.btn_morelayout);
            AppHarness.drain();
            ListView drawer = (ListView) tab.find(R.id.left_drawer);
            assertEquals(1, drawer.getAdapter().getCount());
            assertEquals("小明", text(drawer.getAdapter().getView(0, null, drawer), R.id.aroundpeople_nametextview));
        }
    }

    @Test
    public void voiceGuidesAndPlacesLoadWhenTheMapSettlesOnANewArea() throws Exception {
        // Moves the device elsewhere, then waits until the stored map centre begins with the new
        // latitude before changing the server data.
        AppHarness.setLocation(39.928, 116.3972);
        final AroundTab tab = new AroundTab().loaded();
        AppHarness.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return MySharedPreferencesUtils.getCenter().startsWith("39.928");
            }
        });
        // Copies voice 9101 as 9109 with its own recording and latitude 39.9150. Because it is
        // added after the first load, it can only appear after a later fetch.
        State.Row second = new State.Row();
        second.putAll(ReplacementServer.state.find("voices", "ID", "9101"));
        second.put("ID", "9109");
        second.put("WavURL", "voice/9102.wav");
        second.put("Lat", "39.9150");
        ReplacementServer.state.table("voices").add(second);
        AppHarness.drain();
        assertFalse(tab.snippets().contains("9101"));
        // An upward drag pans the map south. The test expects voice 9101 and the places to load
        // only once the map settles on that area.
        tab.drag(160, 380, 160, 40);
        Marker voice = tab.marker("9101");
        tab.marker("9201");
        tab.marker("9203");

        tab.tap(tab.marker("9202"));
        assertEquals(View.VISIBLE, tab.find(R.id.map_relativelayout_TaggingClass).getVisibility());
        assertEquals("北池子客栈", text(tab.main.getWindow().getDecorView(), R.id.poi_name));

        // Recordings are addressed as HttpURL.IP plus the row's path. Each one is registered with
        // ShadowMediaPlayer as 60 000 ms long with no preparation delay, so setting it as a data
        // source succeeds.
        String url = HttpURL.IP + "voice/9101.wav";
        String url2 = HttpURL.IP + "voice/9102.wav";
        for (String voiceUrl : new String[] {url, url2}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tab.main, Uri.parse(voiceUrl)),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // The one-element array lets the anonymous listener hand out the shadow of the player it
        // sees. A later player replaces the earlier one.
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player[0] = shadow;
            }
        });
        tab.tap(voice);
        assertEquals(View.VISIBLE, tab.find(R.id.map_relativelayout_voice).getVisibility());
        assertEquals("太和殿", text(tab.main.getWindow().getDecorView(), R.id.wav_name));
        tab.click(R.id.voice_pic);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertEquals(DataSource.toDataSource(tab.main, Uri.parse(url)), player[0].getDataSource());
        // Paused, then another voice's marker: its own recording plays.
        tab.click(R.id.voice_pic);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());
        // After the pause, tapping voice 9109 and pressing play must start the latest player on
        // the second recording.
        tab.tap(tab.marker("9109"));
        tab.click(R.id.voice_pic);
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertEquals(DataSource.toDataSource(tab.main, Uri.parse(url2)), player[0].getDataSource());

        // One kind of place at a time, whichever icon was chosen before; the voices once each after a new fetch.
        tab.click(R.id.zhusuIcon);
        tab.click(R.id.zhoubianrenIcon);
        tab.click(R.id.zhusuIcon);
        AppHarness.drain();
        assertEquals(Arrays.asList("9202"), tab.snippets());
        // Clicking the voice icon twice must leave voice 9101 on the map exactly once, not twice.
        tab.click(R.id.yuyinIcon);
        tab.click(R.id.yuyinIcon);
        AppHarness.drain();
        assertEquals(1, Collections.frequency(tab.snippets(), "9101"));
        // Settled again over 1 km away with 太和殿 still in the box: its marker stays once, 9201 outside it goes.
        tab.drag(300, 60, 150, 300);
        // Waits until place 9201 is gone, then checks that the voice marker was not added a second
        // time.
        AppHarness.idleUntil(() -> !tab.snippets().contains("9201"));
        assertEquals(1, Collections.frequency(tab.snippets(), "9101"));

        // The same in 杭州: 花港观鱼, south of the device, loads once the map settles there.
        AppHarness.setLocation(30.25, 120.14);
        AroundTab hangzhou = new AroundTab().loaded();
        // In the new location the place 9102 is absent until the same upward drag settles the map
        // south of the device.
        assertFalse(hangzhou.snippets().contains("9102"));
        hangzhou.drag(160, 380, 160, 40);
        hangzhou.marker("9102");
    }

    @Test
    public void repliesThatArriveAfterTheAppIsLeftAreNoCrash() throws Exception {
        AroundTab tab = new AroundTab().loaded();
        tab.click(R.id.around_thing);
        // The activity is destroyed while the travel-note request may still be pending. The drain
        // then delivers any reply to the destroyed screen, and the test passes if that does not
        // throw.
        tab.controller.pause().stop().destroy();
        AppHarness.drain();

        tab = new AroundTab().loaded();
        // With the server stopped, the activities request fails. Its failure is delivered after
        // the activity has been destroyed.
        ReplacementServer.stop();
        try {
            tab.click(R.id.around_huodong);
            tab.controller.pause().stop().destroy();
            AppHarness.drain();
        } finally {
            AppHarness.startServer();
        }
    }

    @Test
    public void anUnreachableServerIsReported() throws Exception {
        // The server is stopped before the tab is even built, so the first requests fail and the
        // failure toast must appear.
        ReplacementServer.stop();
        try {
            new AroundTab();
            AppHarness.awaitToast("网络连接失败，请稍后重试");
        } finally {
            AppHarness.startServer();
        }
    }
}
