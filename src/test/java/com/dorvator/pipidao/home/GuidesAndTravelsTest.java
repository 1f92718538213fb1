package com.dorvator.pipidao.home;

import static com.dorvator.pipidao.home.Screens.awaitRows;
import static com.dorvator.pipidao.home.Screens.next;
import static com.dorvator.pipidao.home.Screens.row;
import static com.dorvator.pipidao.home.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;

import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.homepage.GuideDetailActivity;
import com.dorvator.pipidao.homepage.GuideImagesActivity;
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
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Guides, the "more" lists, the home search and a travel note's page. */
@RunWith(RobolectricTestRunner.class)
public class GuidesAndTravelsTest extends AppTestBase {

    @Test
    public void guidesOfTheCityOpenOneThatTakesARatingACommentAndShowsItsImages() throws Exception {
        MySharedPreferencesUtils.put("sp_city", "杭州市");
        HomePageMoreGuideActivity guides = Screens.start(HomePageMoreGuideActivity.class, new Intent());
        ListView list = (ListView) guides.findViewById(R.id.homepagemoreguide_listview);
        awaitRows(list, 1);
        assertEquals("9.0分", row(list, 0, R.id.item_homepagemoreguide_listview_tv_score));
        tap(list, 0);
        Intent open = next(guides, GuideDetailActivity.class);
        assertEquals("10002", open.getStringExtra("guideId"));

        AppHarness.login("13800000001", "123456");
        GuideDetailActivity guide = Screens.start(GuideDetailActivity.class, open);
        Screens.awaitText(guide, R.id.guidedetail_tv_name, "李丽");
        assertEquals("浙江中旅", Screens.text(guide, R.id.guidedetail_tv_company));
        RatingBar stars = (RatingBar) guide.findViewById(R.id.guidedetail_ratingbar);
        long t = SystemClock.uptimeMillis();
        float x = stars.getWidth() * 0.7f;
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
        guide.findViewById(R.id.guidedetail_tv_publish).performClick();
        Screens.awaitText(guide, R.id.guidedetail_tv_score, String.format("%.1f", 2.0 * stars.getRating()));
        guide.findViewById(R.id.guidedetail_tv_publish).performClick();
        AppHarness.awaitToast("您这个月已经评论过了");

        ((EditText) guide.findViewById(R.id.guidedetails_et_report)).setText("讲解很细致");
        guide.findViewById(R.id.guidedetails_btn_comment).performClick();
        ListView comments = (ListView) guide.findViewById(R.id.guidedetail_listview);
        awaitRows(comments, 1);
        assertEquals("讲解很细致", row(comments, 0, R.id.item_travelsdetails_listview_tv_comment));

        guide.findViewById(R.id.guidedetail_ll_image).performClick();
        GuideImagesActivity images = Screens.start(GuideImagesActivity.class, next(guide, GuideImagesActivity.class));
        GridView grid = (GridView) images.findViewById(R.id.guideimages_gridview);
        assertEquals(1, grid.getAdapter().getCount());
        tap(grid, 0);
        Intent pager = next(images, ImagePagerActivity.class);
        assertEquals(Arrays.asList(HttpURL.IP + "img/guide_6001.png"),
                Arrays.asList(pager.getStringArrayExtra("universalimageloader.IMAGES")));
        ImagePagerActivity viewer = Screens.start(ImagePagerActivity.class, pager);
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.imagepager_viewpager)).getAdapter().getCount());
    }

    @Test
    public void moreSpotsAndTravelsPageAndOpenTheirDetail() throws Exception {
        MySharedPreferencesUtils.put("sp_city", "北京市");
        HomePageMoreHotSceneryActivity spots = Screens.start(HomePageMoreHotSceneryActivity.class, new Intent());
        ListView list = (ListView) spots.findViewById(R.id.homepagemorehotsenery_listview);
        awaitRows(list, 5);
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
        keyword.setText("  ");
        search.findViewById(R.id.homepagesearch_btn_search).performClick();
        AppHarness.drain();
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
        AppHarness.idleUntil(() -> search.findViewById(R.id.homepagesearch_tv_nosearch).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void travelNoteShowsItsTextPhotosAndPagedCommentsAndTakesOne() throws Exception {
        for (int i = 1; i <= 6; i++) {
            State.Row comment = new State.Row();
            comment.put("ID", "t" + i);
            comment.put("OF", "7002");
            comment.put("USERID", "10001");
            comment.put("TEXT", "评论" + i);
            comment.put("ADDDATE", "2016-05-0" + i + " 10:00:00");
            ReplacementServer.state.table("travelcomments").add(comment);
        }
        ReplacementServer.state.find("travels", "ID", "7002").put("COMMENTCOUNT", 6);
        AppHarness.login("13800000003", "123456");
        TravelsDetailsActivity travel = Screens.start(TravelsDetailsActivity.class, new Intent().putExtra("aguid", "7002"));
        Screens.awaitText(travel, R.id.travelsdetails_tv_title, "登上八达岭");
        assertEquals("不到长城非好汉。", Screens.text(travel, R.id.travelsdetails_tv_des));
        assertEquals("北京市延庆区", Screens.text(travel, R.id.travelsdetails_tv_name));
        AppHarness.idleUntil(() -> "49".equals(ReplacementServer.state.find("travels", "ID", "7002").s("VIEWCOUNT")));
        awaitRows((ListView) travel.findViewById(R.id.travelsimages_listview), 1);
        ListView comments = (ListView) travel.findViewById(R.id.travelsdetails_listview);
        awaitRows(comments, 5);
        Screens.pullUp(travel.findViewById(R.id.travelsdetails_refresh_view), (ScrollView) travel.findViewById(R.id.travelsdetails_scrollview));
        awaitRows(comments, 6);

        ((EditText) travel.findViewById(R.id.travelsdetails_et_report)).setText("我也去过");
        travel.findViewById(R.id.travelsdetails_btn_comment).performClick();
        Screens.awaitText(travel, R.id.travelsdetails_tv_comment, "7");
        AppHarness.idleUntil(() -> comments.getAdapter().getCount() == 5
                && "我也去过".equals(row(comments, 0, R.id.item_travelsdetails_listview_tv_comment)));
    }
}
