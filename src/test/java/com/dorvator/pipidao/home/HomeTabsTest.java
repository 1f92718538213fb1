/*
 * Robolectric tests for MainActivity's tabs, mainly the home and scenic tabs, and for
 * CitySelectActivity. The main helper stores a city and then builds MainActivity, so every test
 * here starts in a known city. The tests check rows served by ReplacementServer, and how a picked
 * or located city is stored and reloads both tabs. They also check how view and comment counts
 * changed on detail screens reach the lists, and what empties or reports when the server is
 * stopped. The class runs with the AppHarness.DeviceGeocoder shadow installed.
 */
package com.dorvator.pipidao.home;

import static com.dorvator.pipidao.home.Screens.awaitRows;
import static com.dorvator.pipidao.home.Screens.next;
import static com.dorvator.pipidao.home.Screens.row;
import static com.dorvator.pipidao.home.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.SearchActivity;
import com.dorvator.pipidao.activity.MainActivity;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.dao.CityListDao;
import com.dorvator.pipidao.homepage.BuwenmingDetailActivity;
import com.dorvator.pipidao.homepage.CitySelectActivity;
import com.dorvator.pipidao.homepage.HomePageMoreBuwenmingActivity;
import com.dorvator.pipidao.homepage.SceneryCommentActivity;
import com.dorvator.pipidao.homepage.SceneryDetailActivity;
import com.dorvator.pipidao.my.TravelsDetailsActivity;
import com.dorvator.pipidao.server.ReplacementServer;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.xUtilsImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The home and scenic tabs of MainActivity, and the city picker both open. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHarness.DeviceGeocoder.class)
public class HomeTabsTest extends AppTestBase {

    /**
     * The city is stored before the activity is built, so the tabs read it on their first load.
     * Every test in this class builds MainActivity through here.
     */
    private static MainActivity main(String city) {
        MySharedPreferencesUtils.put("sp_city", city);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void homeTabShowsTheCityAndOpensSpotsAndNotes() throws Exception {
        // The test logs in first because it later opens a note's detail screen.
        AppHarness.login("13800000003", "123456");
        MainActivity main = main("杭州市");
        ListView hot = (ListView) main.findViewById(R.id.homepage_hotscenery_listview);
        ListView travels = (ListView) main.findViewById(R.id.homepage_travels_listview);
        awaitRows(hot, 3);
        assertEquals("杭州市", Screens.text(main, R.id.homepage_tv_city));
        assertEquals("西湖", row(hot, 0, R.id.item_homepage_hotscenery_tv_city));
        assertEquals("990", row(hot, 0, R.id.item_homepage_hotscenery_tv_look));
        assertEquals(1, travels.getAdapter().getCount());
        assertEquals(1, ((ListView) main.findViewById(R.id.homepage_promotion_listview)).getAdapter().getCount());

        // pull down reloads what the server now holds
        ReplacementServer.state.find("spots", "ID", "3001").put("VIEWCOUNT", 2000);
        // The changed VIEWCOUNT appears only after the pull-down. The wait requires both three
        // rows and the new value, so a half-finished reload is not accepted.
        Screens.pullDown(main.findViewById(R.id.homepage_refresh_view));
        AppHarness.idleUntil(() -> hot.getAdapter().getCount() == 3 && "2000".equals(row(hot, 0, R.id.item_homepage_hotscenery_tv_look)));

        tap(hot, 0);
        assertEquals("3001", next(main, SceneryDetailActivity.class).getStringExtra("aguid"));
        tap(travels, 0);
        Intent note = next(main, TravelsDetailsActivity.class);
        assertEquals("7001", note.getStringExtra("aguid"));
        // the note shows its author's face (小明's), not the viewer's
        TravelsDetailsActivity travel = Screens.start(TravelsDetailsActivity.class, note);
        ImageView face = (ImageView) travel.findViewById(R.id.travelsdetails_iv_head);
        // A separate ImageView loads the author's face URL through the same loader. assertSame
        // then needs the screen's face to be that very Bitmap object.
        ImageView author = new ImageView(travel);
        xUtilsImageLoader.getInstance().display(author, HttpURL.IP + "img/face_10001.png");
        AppHarness.idleUntil(() -> face.getDrawable() != null && author.getDrawable() != null);
        assertSame(((BitmapDrawable) author.getDrawable()).getBitmap(), ((BitmapDrawable) face.getDrawable()).getBitmap());
    }

    @Test
    public void cityPickedOnEitherTabIsStoredAndReloadsTheLists() throws Exception {
        MainActivity main = main("北京市");
        ListView hot = (ListView) main.findViewById(R.id.homepage_hotscenery_listview);
        awaitRows(hot, 5);

        main.findViewById(R.id.homepage_tv_city).performClick();
        // The request intent is kept so the picker's result can be delivered against it.
        Intent request = next(main, CitySelectActivity.class);
        // The picker is started on its own with an empty intent; the request is only used for
        // delivering the result.
        CitySelectActivity picker = Screens.start(CitySelectActivity.class, new Intent());
        ListView cities = (ListView) picker.findViewById(R.id.cityselect_listview);
        // The full list has 45 cities, and a Latin-letter prefix narrows it to one.
        assertEquals(45, cities.getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.cityselect_et_filter)).setText("hangz");
        assertEquals(1, cities.getAdapter().getCount());
        tap(cities, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker returns the bare name. The checks that follow show main storing and
        // displaying it with 市 appended.
        assertEquals("杭州", shadowOf(picker).getResultIntent().getStringExtra("city"));

        // receiveResult hands the picker's result to main as the result for request.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("杭州市", MySharedPreferencesUtils.getCity());
        assertEquals("杭州市", Screens.text(main, R.id.homepage_tv_city));
        awaitRows(hot, 3);
        assertEquals("西湖", row(hot, 0, R.id.item_homepage_hotscenery_tv_city));

        main.findViewById(R.id.main_tab_scenic).performClick();
        Screens.idle();
        ListView scenic = (ListView) main.findViewById(R.id.scenic_hotscenery_listview);
        // The scenic tab opens directly in the newly stored city and shows its three spots.
        awaitRows(scenic, 3);
        main.findViewById(R.id.scenic_tv_city).performClick();
        request = next(main, CitySelectActivity.class);
        // A hand-made result carrying only the city extra is enough to switch the scenic tab.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("city", "上海"));
        assertEquals("上海市", Screens.text(main, R.id.scenic_tv_city));
        AppHarness.idleUntil(() -> scenic.getAdapter().getCount() == 3 && "东方明珠广播电视塔".equals(row(scenic, 0, R.id.item_homepage_hotscenery_tv_city)));
        // A pick on the scenic tab is stored as well, so the home tab follows it next.
        assertEquals("上海市", MySharedPreferencesUtils.getCity());

        // the city chosen on one tab is the one the other tab shows when switched to
        main.findViewById(R.id.main_tab_home).performClick();
        Screens.idle();
        assertEquals("上海市", Screens.text(main, R.id.homepage_tv_city));
        ListView home = (ListView) main.findViewById(R.id.homepage_hotscenery_listview);
        AppHarness.idleUntil(() -> home.getAdapter().getCount() == 3 && "东方明珠广播电视塔".equals(row(home, 0, R.id.item_homepage_hotscenery_tv_city)));
        main.findViewById(R.id.homepage_tv_city).performClick();
        // Picking on the home tab must likewise carry over to the scenic tab, which then shows
        // Beijing's five spots.
        shadowOf(main).receiveResult(next(main, CitySelectActivity.class), Activity.RESULT_OK, new Intent().putExtra("city", "北京"));
        main.findViewById(R.id.main_tab_scenic).performClick();
        Screens.idle();
        assertEquals("北京市", Screens.text(main, R.id.scenic_tv_city));
        ListView beijing = (ListView) main.findViewById(R.id.scenic_hotscenery_listview);
        AppHarness.idleUntil(() -> beijing.getAdapter().getCount() == 5 && "故宫博物院".equals(row(beijing, 0, R.id.item_homepage_hotscenery_tv_city)));
    }

    @Test
    public void everyTabOpensAgainAfterSwitchingBackAndForth() throws Exception {
        AppHarness.login("13800000001", "123456");
        MainActivity main = main("杭州市");
        // The home tab comes last, so each round ends on it. Two rounds show that every tab can be
        // shown again after it was left.
        int[] tabs = { R.id.main_tab_scenic, R.id.main_tab_around, R.id.main_tab_add, R.id.main_tab_friends, R.id.main_tab_my, R.id.main_tab_home };
        for (int round = 0; round < 2; round++) {
            for (int tab : tabs) {
                main.findViewById(tab).performClick();
                AppHarness.drain();
            }
        }
        // After the rounds, the home list still loads its three rows.
        awaitRows((ListView) main.findViewById(R.id.homepage_hotscenery_listview), 3);
        main.findViewById(R.id.main_tab_around).performClick();
        // The around tab's map is looked up first, because it may not exist until the tab is
        // shown. Only then are its markers read.
        AppHarness.idleUntil(() -> main.findViewById(R.id.aroundpeople_map) != null
                && !((MapView) main.findViewById(R.id.aroundpeople_map)).getMap().getMapScreenMarkers().isEmpty());
        main.findViewById(R.id.main_tab_my).performClick();
        Screens.idle();
        assertEquals("小明", Screens.text(main, R.id.my_tv_name));
    }

    @Test
    public void scenicTabLoadsTheCitysSpotsPageByPage() throws Exception {
        // The device is placed in a city other than the stored one, so the scenic tab offers to
        // switch.
        AppHarness.setLocation(30.2741, 120.1551, "杭州市");
        MainActivity main = main("北京市");
        main.findViewById(R.id.main_tab_scenic).performClick();
        Screens.idle();
        // the located city is offered; 取消 keeps the stored one
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前定位城市为杭州市,是否切换", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        ListView scenic = (ListView) main.findViewById(R.id.scenic_hotscenery_listview);
        // Declining keeps the stored city's five spots.
        awaitRows(scenic, 5);
        assertEquals("故宫博物院", row(scenic, 0, R.id.item_homepage_hotscenery_tv_city));
        assertEquals("景区级别：5A", row(scenic, 0, R.id.item_homepage_hotscenery_tv_name));

        // No data Runnable is needed, since the stored city's spots already give a sixth row.
        GuidesAndTravelsTest.pullUpFailsThenLoadsThatPage(main, R.id.scenic_refresh_view, R.id.scenic_hotscenery_listview, () -> { });
        // Row 5 is the sixth spot, the one from the page that had failed.
        assertEquals("圆明园", row(scenic, 5, R.id.item_homepage_hotscenery_tv_city));

        tap(scenic, 5);
        assertEquals("1006", next(main, SceneryDetailActivity.class).getStringExtra("aguid"));
        main.findViewById(R.id.scenic_search).performClick();
        // This only checks that the search button starts SearchActivity.
        next(main, SearchActivity.class);

        // it is offered again at the next fix; 确认 stores it and loads its spots
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // Accepting stores the located city with its suffix and reloads the list to three rows.
        assertEquals("杭州市", MySharedPreferencesUtils.getCity());
        assertEquals("杭州市", Screens.text(main, R.id.scenic_tv_city));
        AppHarness.idleUntil(() -> scenic.getAdapter().getCount() == 3 && "西湖".equals(row(scenic, 0, R.id.item_homepage_hotscenery_tv_city)));

        // the tab's location client ends with its view: no offer comes while another tab shows
        AppHarness.setLocation(31.2304, 121.4737, "上海市");
        main.findViewById(R.id.main_tab_home).performClick();
        // With no new offer, getLatestAlertDialog still returns the dialog accepted earlier, which
        // is no longer showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void scenicTabCitySwitchThatFailsLeavesNoSpotsOfTheOldCity() throws Exception {
        AppHarness.setLocation(30.2741, 120.1551, "杭州市");
        MainActivity main = main("北京市");
        main.findViewById(R.id.main_tab_scenic).performClick();
        Screens.idle();
        ListView scenic = (ListView) main.findViewById(R.id.scenic_hotscenery_listview);
        awaitRows(scenic, 5);
        AppHarness.drain();
        // The server is stopped before the switch is accepted, so the failed load must empty the
        // list rather than keep the old city's rows.
        ReplacementServer.stop();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.drain();
        assertEquals(0, scenic.getCount());
    }

    @Test
    public void viewsAndCommentsOnOtherScreensUpdateTheListsShowingThem() throws Exception {
        AppHarness.login("13800000001", "123456");
        MainActivity main = main("杭州市");
        ListView hot = (ListView) main.findViewById(R.id.homepage_hotscenery_listview);
        ListView travels = (ListView) main.findViewById(R.id.homepage_travels_listview);
        awaitRows(hot, 3);
        HomePageMoreBuwenmingActivity notes = Screens.start(HomePageMoreBuwenmingActivity.class,
                new Intent().putExtra("ishomepage", false).putExtra("aguid", "3001"));
        ListView noteList = (ListView) notes.findViewById(R.id.homepagemorebuwenming_listview);
        awaitRows(noteList, 2);

        // Opening the spot's detail screen raises its view count, and the home list shows 991
        // without a pull.
        Screens.start(SceneryDetailActivity.class, new Intent().putExtra("aguid", "3001"));
        AppHarness.idleUntil(() -> "991".equals(row(hot, 0, R.id.item_homepage_hotscenery_tv_look)));
        SceneryCommentActivity spotComments = Screens.start(SceneryCommentActivity.class, new Intent().putExtra("aguid", "3001"));
        ((EditText) spotComments.findViewById(R.id.scenerycomment_et_report)).setText("人很多");
        spotComments.findViewById(R.id.scenerycomment_btn_comment).performClick();
        // Commenting on the spot changes the home row's tv_like column to 19.
        AppHarness.idleUntil(() -> "19".equals(row(hot, 0, R.id.item_homepage_hotscenery_tv_like)));

        TravelsDetailsActivity travel = Screens.start(TravelsDetailsActivity.class, new Intent().putExtra("aguid", "7001"));
        // Each detail screen's visit and comment must reach the list that shows that item: views
        // first, then comment counts.
        AppHarness.idleUntil(() -> "36".equals(row(travels, 0, R.id.item_homepage_travles_tv_look)));
        ((EditText) travel.findViewById(R.id.travelsdetails_et_report)).setText("拍得真好");
        travel.findViewById(R.id.travelsdetails_btn_comment).performClick();
        AppHarness.idleUntil(() -> "1".equals(row(travels, 0, R.id.item_homepage_travles_tv_comment)));

        BuwenmingDetailActivity note = Screens.start(BuwenmingDetailActivity.class, new Intent().putExtra("aguid", "9002"));
        AppHarness.idleUntil(() -> "6".equals(row(noteList, 0, R.id.item_homepagemorebuwenming_listview_tv_look_num)));
        ((EditText) note.findViewById(R.id.buwenmingdetail_et_report)).setText("请爱护环境");
        note.findViewById(R.id.buwenmingdetail_btn_comment).performClick();
        AppHarness.idleUntil(() -> "1".equals(row(noteList, 0, R.id.item_homepagemorebuwenming_listview_tv_comment_num)));
    }

    @Test
    public void homeTabSaysSoWhenTheServerCannotBeReached() throws Exception {
        // The server is stopped before the activity is built, so the very first load fails with
        // the toast and leaves an empty list.
        ReplacementServer.stop();
        MainActivity main = main("杭州市");
        AppHarness.awaitToast("网络连接失败，请稍后重试");
        assertEquals(0, ((ListView) main.findViewById(R.id.homepage_hotscenery_listview)).getAdapter().getCount());
    }

    @Test
    public void aFailedCopyOfTheCityListIsReportedAndMadeAgainLater() throws Exception {
        // mOpenHelper is static, so it is read and set with a null target. The replacement's
        // context returns a fresh AssetManager, which makes copying the city list fail.
        Field helper = CityListDao.class.getDeclaredField("mOpenHelper");
        helper.setAccessible(true);
        helper.set(null, new CityListDao(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return new AssetManager();
            }
        }));
        CitySelectActivity failed = Screens.start(CitySelectActivity.class, new Intent());
        assertEquals("城市列表加载失败", ShadowToast.getTextOfLatestToast());
        // A failed copy shows the toast and finishes the picker.
        assertTrue(failed.isFinishing());
        // Clearing the static field lets the next start build its helper again, and this time the
        // copy gives all 45 cities.
        helper.set(null, null);   // the next start
        CitySelectActivity picker = Screens.start(CitySelectActivity.class, new Intent());
        assertEquals(45, ((ListView) picker.findViewById(R.id.cityselect_listview)).getAdapter().getCount());
    }
}
