/*
 * Robolectric tests for the home page's "more" lists, the home search, the guide and travel note
 * detail screens, and paged pulls that fail while ReplacementServer is stopped. Tests start
 * screens through Screens helpers, wait for list rows, tap a row and check the extras of the
 * intent that the tap starts. Data is seeded in ReplacementServer.state, and tests add or copy
 * rows there before pulling. pullUpFailsThenLoadsThatPage is also called from HomeTabsTest. It
 * stops the server during a pull-up, restarts it, reruns a data Runnable from sixRows and expects
 * the failed page on the next pull-up.
 */
package com.dorvator.pipidao.home;

import static com.dorvator.pipidao.home.Screens.awaitRows;
import static com.dorvator.pipidao.home.Screens.next;
import static com.dorvator.pipidao.home.Screens.row;
import static com.dorvator.pipidao.home.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;

import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.MainActivity;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.homepage.GuideDetailActivity;
import com.dorvator.pipidao.homepage.GuideImagesActivity;
import com.dorvator.pipidao.homepage.HomePageMoreBuwenmingActivity;
import com.dorvator.pipidao.homepage.HomePageMoreGuideActivity;
import com.dorvator.pipidao.homepage.HomePageMoreHotSceneryActivity;
import com.dorvator.pipidao.homepage.HomePageMoreTravelsActivity;
import com.dorvator.pipidao.homepage.HomePageSearchActivity;
import com.dorvator.pipidao.homepage.ImagePagerActivity;
import com.dorvator.pipidao.homepage.SceneryDetailActivity;
import com.dorvator.pipidao.my.TravelsDetailsActivity;
import com.dorvator.pipidao.server.ReplacementServer;
import com.dorvator.pipidao.server.State;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Guides, the "more" lists, the home search, a travel note's page, and pulls that fail while the server is down. */
@RunWith(RobolectricTestRunner.class)
public class GuidesAndTravelsTest extends AppTestBase {

    @Test
    public void guidesOfTheCityOpenOneThatTakesARatingACommentAndShowsItsImages() throws Exception {
        // The city is stored before the screen starts, so the list loads that city's guides on its
        // first fetch.
        MySharedPreferencesUtils.put("sp_city", "杭州市");
        HomePageMoreGuideActivity guides = Screens.start(HomePageMoreGuideActivity.class, new Intent());
        ListView list = (ListView) guides.findViewById(R.id.homepagemoreguide_listview);
        awaitRows(list, 1);
        // The row shows the score with one decimal, followed by the suffix in the expected text.
        assertEquals("9.0分", row(list, 0, R.id.item_homepagemoreguide_listview_tv_score));
        tap(list, 0);
        Intent open = next(guides, GuideDetailActivity.class);
        assertEquals("10002", open.getStringExtra("guideId"));

        // Logging in comes after the public list but before the detail screen, because rating and
        // commenting follow.
        AppHarness.login("13800000001", "123456");
        GuideDetailActivity guide = Screens.start(GuideDetailActivity.class, open);
        Screens.awaitText(guide, R.id.guidedetail_tv_name, "李丽");
        assertEquals("浙江中旅", Screens.text(guide, R.id.guidedetail_tv_company));
        RatingBar stars = (RatingBar) guide.findViewById(R.id.guidedetail_ratingbar);
        // A DOWN then UP pair at 70% of the bar's width, with equal timestamps, sets the rating
        // from the touch position. The star count is read back with getRating rather than assumed.
        long t = SystemClock.uptimeMillis();
        float x = stars.getWidth() * 0.7f;
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
        guide.findViewById(R.id.guidedetail_tv_publish).performClick();
        // The shown score is twice the star rating with one decimal. For example, 3.5 stars gives
        // 2.0 * 3.5 = 7.0, shown as "7.0". The format uses the default locale.
        Screens.awaitText(guide, R.id.guidedetail_tv_score, String.format("%.1f", 2.0 * stars.getRating()));
        // A second publish by the same user is refused with the toast awaited next.
        guide.findViewById(R.id.guidedetail_tv_publish).performClick();
        AppHarness.awaitToast("您这个月已经评论过了");

        ((EditText) guide.findViewById(R.id.guidedetails_et_report)).setText("讲解很细致");
        // Posting the comment reloads the comment list, which then holds this one row at position
        // 0.
        guide.findViewById(R.id.guidedetails_btn_comment).performClick();
        ListView comments = (ListView) guide.findViewById(R.id.guidedetail_listview);
        awaitRows(comments, 1);
        assertEquals("讲解很细致", row(comments, 0, R.id.item_travelsdetails_listview_tv_comment));

        // The image strip opens GuideImagesActivity, whose grid holds this guide's single image.
        guide.findViewById(R.id.guidedetail_ll_image).performClick();
        GuideImagesActivity images = Screens.start(GuideImagesActivity.class, next(guide, GuideImagesActivity.class));
        GridView grid = (GridView) images.findViewById(R.id.guideimages_gridview);
        assertEquals(1, grid.getAdapter().getCount());
        tap(grid, 0);
        // The tapped cell starts ImagePagerActivity with full URLs built from HttpURL.IP under the
        // universalimageloader.IMAGES extra.
        Intent pager = next(images, ImagePagerActivity.class);
        assertEquals(Arrays.asList(HttpURL.IP + "img/guide_6001.png"),
                Arrays.asList(pager.getStringArrayExtra("universalimageloader.IMAGES")));
        ImagePagerActivity viewer = Screens.start(ImagePagerActivity.class, pager);
        // The pager has one page for the one URL it was given.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.imagepager_viewpager)).getAdapter().getCount());

        // a comment whose reload fails leaves no stale rows on screen
        ((EditText) guide.findViewById(R.id.guidedetails_et_report)).setText("还会再来");
        // After the click the server is stopped, and the list must end up empty rather than keep
        // the earlier comment row.
        Screens.clickThenStopTheServer(guide.findViewById(R.id.guidedetails_btn_comment));
        assertEquals(0, comments.getCount());
    }

    @Test
    public void moreSpotsAndTravelsPageAndOpenTheirDetail() throws Exception {
        MySharedPreferencesUtils.put("sp_city", "北京市");
        HomePageMoreHotSceneryActivity spots = Screens.start(HomePageMoreHotSceneryActivity.class, new Intent());
        ListView list = (ListView) spots.findViewById(R.id.homepagemorehotsenery_listview);
        // The first page holds five rows. One pull-up adds the sixth, and the next pull-up finds
        // nothing new, shows a toast and leaves the count at six.
        awaitRows(list, 5);
        // null is passed for the scroll view, unlike the detail screens, which pass theirs.
        Screens.pullUp(spots.findViewById(R.id.homepagemorehotsenery_refresh_view), null);
        awaitRows(list, 6);
        Screens.pullUp(spots.findViewById(R.id.homepagemorehotsenery_refresh_view), null);
        AppHarness.awaitToast("没有更多数据");
        assertEquals(6, list.getAdapter().getCount());
        tap(list, 0);
        assertEquals("1001", next(spots, SceneryDetailActivity.class).getStringExtra("aguid"));

        HomePageMoreTravelsActivity travels = Screens.start(HomePageMoreTravelsActivity.class, new Intent());
        ListView notes = (ListView) travels.findViewById(R.id.homepagemoretravels_listview);
        awaitRows(notes, 3);
        // The title and author of the first seeded note appear in row 0.
        assertEquals("西湖边的一个下午", row(notes, 0, R.id.item_mytravels_listview_tv_title));
        assertEquals("小明", row(notes, 0, R.id.item_mytravels_listview_tv_name));
        tap(notes, 0);
        assertEquals("7001", next(travels, TravelsDetailsActivity.class).getStringExtra("aguid"));
    }

    @Test
    public void homeSearchSendsNothingForABlankKeywordAndSaysWhenNothingMatches() throws Exception {
        HomePageSearchActivity search = Screens.start(HomePageSearchActivity.class, new Intent());
        ListView list = (ListView) search.findViewById(R.id.homepagesearch_listview);
        EditText keyword = (EditText) search.findViewById(R.id.homepagesearch_et_search);
        // A keyword of spaces only must send nothing. The checks after draining therefore expect
        // no toast at all, not even a failure one, and an empty list.
        keyword.setText("  ");
        search.findViewById(R.id.homepagesearch_btn_search).performClick();
        AppHarness.drain();
        // Fully qualified here; it is the same ShadowToast used elsewhere.
        assertNull(org.robolectric.shadows.ShadowToast.getLatestToast());
        assertEquals(0, list.getAdapter().getCount());

        keyword.setText("长城");
        search.findViewById(R.id.homepagesearch_btn_search).performClick();
        awaitRows(list, 1);
        assertEquals("八达岭长城 Badaling Great Wall", row(list, 0, R.id.item_homepagesearch_tv_name));
        tap(list, 0);
        assertEquals("1004", next(search, SceneryDetailActivity.class).getStringExtra("aguid"));

        keyword.setText("没有这个地方");
        search.findViewById(R.id.homepagesearch_btn_search).performClick();
        // The no-result view becomes visible only after the reply, so the test waits on its
        // visibility before checking the empty list.
        AppHarness.idleUntil(() -> search.findViewById(R.id.homepagesearch_tv_nosearch).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void travelNoteShowsItsTextPhotosAndPagedCommentsAndTakesOne() throws Exception {
        // Adds six comments on note 7002, each with its own ID and text, so a first page of five
        // and a second page of one can be told apart.
        for (int i = 1; i <= 6; i++) {
            State.Row comment = new State.Row();
            comment.put("ID", "t" + i);
            comment.put("OF", "7002");
            comment.put("USERID", "10001");
            comment.put("TEXT", "评论" + i);
            // The ADDDATE is built by appending i as a single digit, which the loop bound of 6
            // keeps valid.
            comment.put("ADDDATE", "2016-05-0" + i + " 10:00:00");
            ReplacementServer.state.table("travelcomments").add(comment);
        }
        // The comment count is kept equal to the six rows added, so one new comment takes the
        // shown count to 7.
        ReplacementServer.state.find("travels", "ID", "7002").put("COMMENTCOUNT", 6);
        AppHarness.login("13800000003", "123456");
        TravelsDetailsActivity travel = Screens.start(TravelsDetailsActivity.class, new Intent().putExtra("aguid", "7002"));
        Screens.awaitText(travel, R.id.travelsdetails_tv_title, "登上八达岭");
        assertEquals("不到长城非好汉。", Screens.text(travel, R.id.travelsdetails_tv_des));
        assertEquals("北京市延庆区", Screens.text(travel, R.id.travelsdetails_tv_name));
        // Opening the note raises its stored VIEWCOUNT, and the test waits until the server row
        // reads 49.
        AppHarness.idleUntil(() -> "49".equals(ReplacementServer.state.find("travels", "ID", "7002").s("VIEWCOUNT")));
        awaitRows((ListView) travel.findViewById(R.id.travelsimages_listview), 1);
        ListView comments = (ListView) travel.findViewById(R.id.travelsdetails_listview);
        // Five comments come on the first page. The pull-up uses the screen's own scroll view to
        // fetch the sixth.
        awaitRows(comments, 5);
        Screens.pullUp(travel.findViewById(R.id.travelsdetails_refresh_view), (ScrollView) travel.findViewById(R.id.travelsdetails_scrollview));
        awaitRows(comments, 6);

        ((EditText) travel.findViewById(R.id.travelsdetails_et_report)).setText("我也去过");
        travel.findViewById(R.id.travelsdetails_btn_comment).performClick();
        // The count shown goes from 6 to 7 after the new comment.
        Screens.awaitText(travel, R.id.travelsdetails_tv_comment, "7");
        // After commenting, the list goes back to a first page of five, with the new comment at
        // row 0.
        AppHarness.idleUntil(() -> comments.getAdapter().getCount() == 5
                && "我也去过".equals(row(comments, 0, R.id.item_travelsdetails_listview_tv_comment)));
    }

    @Test
    public void moreListsAndTheSearchLoadAFailedPageAtTheNextPullUp() throws Exception {
        MySharedPreferencesUtils.put("sp_city", "北京市");
        // No data Runnable is needed: the seeded spots for this city already give five rows and
        // then a sixth.
        pullUpFailsThenLoadsThatPage(Screens.start(HomePageMoreHotSceneryActivity.class, new Intent()),
                R.id.homepagemorehotsenery_refresh_view, R.id.homepagemorehotsenery_listview, () -> { });
        HomePageSearchActivity search = Screens.start(HomePageSearchActivity.class, new Intent());
        ((EditText) search.findViewById(R.id.homepagesearch_et_search)).setText("北京");
        search.findViewById(R.id.homepagesearch_btn_search).performClick();
        // The search for this keyword must also yield at least six matches for the helper's
        // five-then-six check.
        pullUpFailsThenLoadsThatPage(search, R.id.homepagesearch_refresh_view, R.id.homepagesearch_listview, () -> { });

        // Without commentOn, sixRows only pads the table with copies of its first row. It runs
        // once now to create a second page, and the helper runs it again after the restart.
        Runnable travels = sixRows("travels", null);
        travels.run();
        pullUpFailsThenLoadsThatPage(Screens.start(HomePageMoreTravelsActivity.class, new Intent()),
                R.id.homepagemoretravels_refresh_view, R.id.homepagemoretravels_listview, travels);
        // The city changes before the guides are padded, because the guide list is read for the
        // stored city.
        MySharedPreferencesUtils.put("sp_city", "杭州市");
        Runnable guides = sixRows("guides", null);
        guides.run();
        pullUpFailsThenLoadsThatPage(Screens.start(HomePageMoreGuideActivity.class, new Intent()),
                R.id.homepagemoreguide_refresh_view, R.id.homepagemoreguide_listview, guides);
        Runnable notes = sixRows("notes", null);
        notes.run();
        // The same list screen is opened twice, once as the home-page list and once for spot 3001.
        // Both read the padded notes table.
        for (Intent intent : Arrays.asList(new Intent().putExtra("ishomepage", true),
                new Intent().putExtra("ishomepage", false).putExtra("aguid", "3001"))) {
            pullUpFailsThenLoadsThatPage(Screens.start(HomePageMoreBuwenmingActivity.class, intent),
                    R.id.homepagemorebuwenming_refresh_view, R.id.homepagemorebuwenming_listview, notes);
        }
    }

    @Test
    public void guideAndTravelNoteCommentsLoadAFailedPageAtTheNextPullUp() throws Exception {
        // With commentOn set, sixRows first adds one comment on guide 10002, then pads the table
        // to six rows by copying its first row.
        Runnable guideComments = sixRows("guidecomments", "10002");
        guideComments.run();
        pullUpFailsThenLoadsThatPage(Screens.start(GuideDetailActivity.class, new Intent().putExtra("guideId", "10002")),
                R.id.guidedetail_refresh_view, R.id.guidedetail_listview, guideComments);
        Runnable noteComments = sixRows("travelcomments", "7002");
        noteComments.run();
        pullUpFailsThenLoadsThatPage(Screens.start(TravelsDetailsActivity.class, new Intent().putExtra("aguid", "7002")),
                R.id.travelsdetails_refresh_view, R.id.travelsdetails_listview, noteComments);
    }

    @Test
    public void homeTabRefreshThatFailsEmptiesTheListsAndCanBePulledAgain() throws Exception {
        MySharedPreferencesUtils.put("sp_city", "杭州市");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView hot = (ListView) main.findViewById(R.id.homepage_hotscenery_listview);
        awaitRows(hot, 3);
        // With the server stopped, the pull-down's failure must empty the hot list rather than
        // leave the old rows.
        ReplacementServer.stop();
        Screens.pullDown(main.findViewById(R.id.homepage_refresh_view));
        AppHarness.drain();
        assertEquals(0, hot.getCount());
        // After the restart, a second pull-down on the same view refills the three rows.
        AppHarness.startServer();
        Screens.pullDown(main.findViewById(R.id.homepage_refresh_view));
        awaitRows(hot, 3);
    }

    /**
     * With the screen's first page of five rows shown, a pull-up while the server is down fails; once the server is back
     * (with its data put again) and a moment has passed, the next pull-up loads the page that failed: six rows.
     */
    static void pullUpFailsThenLoadsThatPage(Activity screen, int refreshId, int listId, Runnable data) throws Exception {
        ViewGroup refresh = (ViewGroup) screen.findViewById(refreshId);
        ListView list = (ListView) screen.findViewById(listId);
        // The helper waits for the first page of five before breaking anything, so the failure
        // hits the second page.
        awaitRows(list, 5);
        ReplacementServer.stop();
        // The refresh view's first child is cast to ScrollView, so every screen passed here must
        // lay out its refresh view that way.
        Screens.pullUp(refresh, (ScrollView) refresh.getChildAt(0));
        AppHarness.drain();
        AppHarness.startServer();
        data.run();
        // Advancing the main looper's clock by three seconds, rather than only draining, lets
        // delayed tasks that are due within that time run before the retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Screens.pullUp(refresh, (ScrollView) refresh.getChildAt(0));
        // Six rows, not five or ten, shows that the failed page was appended exactly once.
        awaitRows(list, 6);
    }

    /** Adds a comment on the given id (if any) to the table, then copies its first row until it holds six. */
    private static Runnable sixRows(String table, String commentOn) {
        // The work is wrapped in a Runnable so the same seeding can be applied again after the
        // server restarts.
        return () -> {
            // It works on the live list held by the state, so added rows are what the server
            // serves next.
            List<State.Row> rows = ReplacementServer.state.table(table);
            if (commentOn != null) {
                State.Row comment = new State.Row();
                comment.put("OF", commentOn);
                comment.put("USERID", "10001");
                comment.put("TEXT", "评论");
                comment.put("ADDDATE", "2016-05-01 10:00:00");
                rows.add(comment);
            }
            // Nothing is added to a table that already has six or more rows. A table of three
            // gains copy3, copy4 and copy5.
            while (rows.size() < 6) {
                State.Row copy = new State.Row();
                // Each copy takes every column of the first row, then gets an ID made from the
                // current size, so the IDs differ from one another.
                copy.putAll(rows.get(0));
                copy.put("ID", "copy" + rows.size());
                rows.add(copy);
            }
        };
    }
}
