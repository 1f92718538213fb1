/*
 * Exercises the scenic search, a spot's detail page, its comment screen and its location map
 * against ReplacementServer. Server-side effects such as view, like and comment counters are read
 * back through the spot helper. The map test fakes the map apps through the shadow package manager
 * and checks the popup's choices. photoLoops counts new threads whose stacks are inside a screen's
 * inner classes, which lets the last test check that background photo loops end with their screen.
 * One test reuses GuidesAndTravelsTest.pullUpFailsThenLoadsThatPage for paging after a failure.
 */
package com.dorvator.pipidao.home;

import static com.dorvator.pipidao.home.Screens.awaitRows;
import static com.dorvator.pipidao.home.Screens.next;
import static com.dorvator.pipidao.home.Screens.row;
import static com.dorvator.pipidao.home.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.SearchActivity;
import com.dorvator.pipidao.homepage.BuwenmingDetailActivity;
import com.dorvator.pipidao.homepage.SceneryCommentActivity;
import com.dorvator.pipidao.homepage.SceneryDetailActivity;
import com.dorvator.pipidao.homepage.SceneryLocationActivity;
import com.dorvator.pipidao.server.ReplacementServer;
import com.dorvator.pipidao.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Scenic search, a spot's detail page, its comments and its map. */
@RunWith(RobolectricTestRunner.class)
public class SceneryTest extends AppTestBase {

    /**
     * Reads the spot's server row by ID, so assertions see what the app's requests changed.
     */
    private static State.Row spot(String id) {
        return ReplacementServer.state.find("spots", "ID", id);
    }

    @Test
    public void searchListsMatchingSpotsAndOpensOne() throws Exception {
        SearchActivity search = Screens.start(SearchActivity.class, new Intent());
        ListView list = (ListView) search.findViewById(R.id.search_listview);
        // An empty search lists 5 spots. Searching "公园" narrows this to 3, and the first of them
        // is spot 1002.
        awaitRows(list, 5);
        ((EditText) search.findViewById(R.id.scenic_et_search)).setText("公园");
        search.findViewById(R.id.scenic_bt_search).performClick();
        awaitRows(list, 3);
        assertEquals("天坛公园", row(list, 0, R.id.item_homepage_hotscenery_tv_city));
        Screens.tap(list, 0);
        assertEquals("1002", next(search, SceneryDetailActivity.class).getStringExtra("aguid"));
        // a search with no match leaves no rows on screen
        ((EditText) search.findViewById(R.id.scenic_et_search)).setText("喜马拉雅");
        search.findViewById(R.id.scenic_bt_search).performClick();
        AppHarness.idleUntil(() -> list.getChildCount() == 0);
    }

    @Test
    public void spotDetailShowsTheSpotAndLikesAndCollectsOnlyWhenLoggedIn() throws Exception {
        SceneryDetailActivity detail = Screens.start(SceneryDetailActivity.class, new Intent().putExtra("aguid", "1001"));
        // Loading the page also raises the server's VIEWCOUNT for spot 1001 to 981.
        Screens.awaitText(detail, R.id.scenerydetail_tv_like, "56");
        assertTrue(text(detail, R.id.scenerydetail_tv_introduction).startsWith("明清两代的皇家宫殿"));
        ViewPager pager = (ViewPager) detail.findViewById(R.id.scenerydetail_viewpager);
        // Two pager pages, one for each photo of the spot.
        AppHarness.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        AppHarness.idleUntil(() -> "981".equals(spot("1001").s("VIEWCOUNT")));
        AppHarness.idleUntil(() -> detail.findViewById(R.id.scenerydetail_ll_bwm).getVisibility() == View.GONE);

        // Liking needs a login and only toasts here. Opening the map and the comments does not
        // need a login.
        detail.findViewById(R.id.scenerydetail_ll_like).performClick();
        AppHarness.awaitToast("请先登录");
        // Calls the map-click handler directly. The intent it starts carries the spot's
        // coordinates as lat and lng.
        detail.onMapClick(null);
        Intent map = next(detail, SceneryLocationActivity.class);
        assertEquals(39.9163, map.getDoubleExtra("lat", 0), 1e-6);
        assertEquals(116.3972, map.getDoubleExtra("lng", 0), 1e-6);
        detail.findViewById(R.id.scenerydetail_iv_comment).performClick();
        assertEquals("1001", next(detail, SceneryCommentActivity.class).getStringExtra("aguid"));

        AppHarness.login("13800000001", "123456");
        // The first like raises the count from 56 to 57. The second is refused, so the server
        // count stays 57.
        detail.findViewById(R.id.scenerydetail_ll_like).performClick();
        Screens.awaitText(detail, R.id.scenerydetail_tv_like, "57");
        detail.findViewById(R.id.scenerydetail_ll_like).performClick();
        AppHarness.awaitToast("您已经点过喜欢了");
        assertEquals("57", spot("1001").s("PRAISECOUNT"));

        // Collecting asks for confirmation first. After confirming, the first attempt succeeds and
        // the second reports the spot as already collected. The row stored for user 10001 points
        // to spot 1001.
        detail.findViewById(R.id.scenerydetail_iv_collection).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.awaitToast("收藏成功");
        detail.findViewById(R.id.scenerydetail_iv_collection).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.awaitToast("已收藏过");
        assertEquals("1001", ReplacementServer.state.find("collections", "USERID", "10001").s("TOURID"));
    }

    @Test
    public void unknownSpotSaysTheRequestFailed() throws Exception {
        // An ID the server does not know makes the load fail, and the screen shows its generic
        // failure toast.
        Screens.start(SceneryDetailActivity.class, new Intent().putExtra("aguid", "nope"));
        AppHarness.awaitToast("操作失败");
    }

    @Test
    public void postedCommentShowsUpAndCountsFollowWhileEmptyOneIsRefused() throws Exception {
        AppHarness.login("13800000001", "123456");
        SceneryCommentActivity comments = Screens.start(SceneryCommentActivity.class, new Intent().putExtra("aguid", "1001"));
        ListView list = (ListView) comments.findViewById(R.id.scenerycomment_listview);
        // Lets the initial comment load finish, so the empty-comment check runs on a settled
        // screen.
        Screens.idle();
        comments.findViewById(R.id.scenerycomment_btn_comment).performClick();
        AppHarness.awaitToast("评论不能为空");

        ((EditText) comments.findViewById(R.id.scenerycomment_et_report)).setText("  红墙黄瓦，值得一看  ");
        comments.findViewById(R.id.scenerycomment_btn_comment).performClick();
        awaitRows(list, 1);
        assertEquals("红墙黄瓦，值得一看", row(list, 0, R.id.item_travelsdetails_listview_tv_comment));
        assertEquals("小明", row(list, 0, R.id.item_travelsdetails_listview_tv_name));
        assertEquals("", text(comments, R.id.scenerycomment_et_report));
        assertEquals("13", spot("1001").s("COMMENTCOUNT"));
    }

    @Test
    public void spotMapShowsTheMarkerAndSaysWhenNoMapAppIsInstalled() throws Exception {
        // The marker is placed from the lat and lng extras, and the first map marker is checked
        // against them.
        SceneryLocationActivity location = Screens.start(SceneryLocationActivity.class,
                new Intent().putExtra("lat", 30.259).putExtra("lng", 120.13));
        MapView map = (MapView) location.findViewById(R.id.scenerylocation_map);
        Marker marker = map.getMap().getMapScreenMarkers().get(0);
        assertEquals(30.259, marker.getPosition().latitude, 1e-6);
        assertEquals(120.13, marker.getPosition().longitude, 1e-6);

        // The marker click shows a view whose badge opens the navigation popup. With neither map
        // app installed, each choice only toasts. The popup is reopened before each choice.
        location.onMarkerClick(marker);
        map.findViewById(R.id.badge).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.daohang_pop_ll_baidu).performClick();
        AppHarness.awaitToast("没有安装百度地图客户端");
        location.onMarkerClick(marker);
        map.findViewById(R.id.badge).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.daohang_pop_ll_gaode).performClick();
        AppHarness.awaitToast("没有安装高德地图客户端");
        // once the map app is installed, navigation starts in it
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        // Once a package with this name is installed, the same choice starts an intent with the
        // androidamap scheme.
        shadowOf(location.getPackageManager()).installPackage(gaode);
        location.onMarkerClick(marker);
        map.findViewById(R.id.badge).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.daohang_pop_ll_gaode).performClick();
        assertEquals("androidamap", shadowOf(location).getNextStartedActivity().getScheme());
    }

    @Test
    public void searchThatFailsOnResumeSaysSoAndLeavesNoStaleRows() throws Exception {
        // Built through a controller so that pause and resume can trigger the reload that runs on
        // resume.
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        ListView list = (ListView) search.get().findViewById(R.id.search_listview);
        AppHarness.idleUntil(() -> list.getChildCount() == 5);
        ReplacementServer.stop();
        // The resume reload hits the stopped server: a toast appears and the list drops from 5
        // rows to 0.
        search.pause().resume();
        AppHarness.awaitToast("网络连接失败，请稍后重试");
        AppHarness.idleUntil(() -> list.getChildCount() == 0);
    }

    @Test
    public void searchLoadsAFailedPageAtTheNextPullUp() throws Exception {
        SearchActivity search = Screens.start(SearchActivity.class, new Intent());
        AppHarness.drain();
        ((EditText) search.findViewById(R.id.scenic_et_search)).setText("北京");
        search.findViewById(R.id.scenic_bt_search).performClick();
        AppHarness.drain();
        // After a settled search for "北京", the shared routine checks that a failed pull-up page is
        // loaded at the next pull. The empty lambda adds no extra step.
        GuidesAndTravelsTest.pullUpFailsThenLoadsThatPage(search, R.id.scenic_refresh_view, R.id.search_listview, () -> { });
    }

    /** Threads started since before that run code of this screen: its photo loop. */
    private static int photoLoops(Set<Thread> before, Class<?> screen) {
        // Threads already in the before set are skipped by giving them an empty stack. Any other
        // thread counts once if some frame's class name starts with the screen's name plus "$".
        // For example, a new thread running SceneryDetailActivity$2 adds 1, however many such
        // frames it has.
        int loops = 0;
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : before.contains(thread.getKey()) ? new StackTraceElement[0] : thread.getValue()) {
                if (frame.getClassName().startsWith(screen.getName() + "$")) {
                    loops++;
                    break;
                }
            }
        }
        return loops;
    }

    @Test
    public void photoLoopsOfTheSpotAndNoteDetailsEndWithTheirScreens() throws Exception {
        // For each screen: snapshot the live threads, open that screen for its ID, wait until
        // exactly one new loop runs, destroy the screen, then wait until none is left.
        for (Class<? extends Activity> screen : Arrays.asList(SceneryDetailActivity.class, BuwenmingDetailActivity.class)) {
            Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
            ActivityController<? extends Activity> page = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("aguid", screen == SceneryDetailActivity.class ? "1001" : "9001")).setup();
            AppHarness.idleUntil(() -> photoLoops(before, screen) == 1);
            page.pause().stop().destroy();
            AppHarness.idleUntil(() -> photoLoops(before, screen) == 0);
        }
    }
}
