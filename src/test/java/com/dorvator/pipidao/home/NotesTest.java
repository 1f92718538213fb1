/*
 * Drives the note screens against the in-process ReplacementServer and checks both what the
 * screens show and what reached the server. The scenarios are: publishing a note with text and
 * photos from a spot's detail page, a note's detail page with paged comments and posting, one
 * spot's list of notes, and reloading comments after the server was stopped. Tests seed and read
 * back ReplacementServer.state, and the comments helper adds comment rows to it. The photo helper
 * puts files where the album screen looks for them. Each step waits through AppHarness.idleUntil
 * or the Screens helpers until the asynchronous reply has been applied, and only then asserts.
 */
package com.dorvator.pipidao.home;

import static com.dorvator.pipidao.home.Screens.awaitRows;
import static com.dorvator.pipidao.home.Screens.next;
import static com.dorvator.pipidao.home.Screens.row;
import static com.dorvator.pipidao.home.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.around.OtherDataActivity;
import com.dorvator.pipidao.homepage.BuwenmingDetailActivity;
import com.dorvator.pipidao.homepage.HomePageMoreBuwenmingActivity;
import com.dorvator.pipidao.homepage.PublishBuwenmingActivity;
import com.dorvator.pipidao.homepage.SceneryCommentActivity;
import com.dorvator.pipidao.homepage.SceneryDetailActivity;
import com.dorvator.pipidao.my.AlbumActivity;
import com.dorvator.pipidao.my.GalleryActivity;
import com.dorvator.pipidao.photo.Bimp;
import com.dorvator.pipidao.server.ReplacementServer;
import com.dorvator.pipidao.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Notes about uncivilised behaviour at a spot: publishing with photos, the detail page, the list. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest extends AppTestBase {

    /**
     * Puts a file in the public DCIM folder so the album screen has an entry to list. mkdirs comes
     * first because the folder may not exist yet. The file holds only four header bytes.
     */
    private static void photo(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        out.close();
    }

    @Test
    public void noteWithTextAndPhotosIsPublishedAndShowsInTheSpotsNotes() throws Exception {
        // Publishing from a spot works only with a logged-in user, so the login happens before any
        // screen starts.
        AppHarness.login("13800000001", "123456");
        // Two files here are what make the album count exactly 2 at the assertion below.
        photo("a.png");
        photo("b.png");
        // 宋城 has no notes yet: its notes section is hidden until the first is published from its screen
        SceneryDetailActivity detail = Screens.start(SceneryDetailActivity.class, new Intent().putExtra("aguid", "3003"));
        AppHarness.idleUntil(() -> detail.findViewById(R.id.scenerydetail_ll_bwm).getVisibility() == View.GONE);
        // The photo button starts the publish screen. The request intent is kept so that its
        // result can be handed back to this detail page near the end of the test.
        detail.findViewById(R.id.scenerydetail_iv_photo).performClick();
        Intent request = next(detail, PublishBuwenmingActivity.class);
        // Built through a controller rather than Screens.start, because the test later drives this
        // screen through pause, stop and restart as if it were returning from the album.
        ActivityController<PublishBuwenmingActivity> controller = Robolectric.buildActivity(PublishBuwenmingActivity.class,
                request).setup();
        PublishBuwenmingActivity publish = controller.get();
        GridView grid = (GridView) publish.findViewById(R.id.publishbuwenming_gridview);
        // The text is validated before the photos: with both missing the text toast shows, and
        // with text but no photo the photo toast shows.
        publish.findViewById(R.id.publishbuwenming_btn_publish).performClick();
        AppHarness.awaitToast("请输入您的想法");
        ((EditText) publish.findViewById(R.id.publishbuwenming_et_des)).setText("有人往湖里扔瓶子");
        publish.findViewById(R.id.publishbuwenming_btn_publish).performClick();
        AppHarness.awaitToast("请添加照片");

        // While no photo is chosen, the grid's first tile opens the album.
        tap(grid, 0);
        next(publish, AlbumActivity.class);
        // The album is started directly with an empty intent. The publish screen reads the chosen
        // photos back only after it restarts.
        AlbumActivity album = Screens.start(AlbumActivity.class, new Intent());
        GridView photos = (GridView) album.findViewById(R.id.album_gridview);
        assertEquals(2, photos.getAdapter().getCount());
        // Selects both listed photos. The done button then closes the album.
        tap(photos, 0);
        tap(photos, 1);
        album.findViewById(R.id.album_btn_done).performClick();
        assertTrue(album.isFinishing());
        // The restart cycle makes the publish screen rebuild its grid from the selection, giving
        // two photo tiles plus one more tile, so 3 rows.
        controller.pause().stop().restart().start().resume();
        awaitRows(grid, 3);

        // Tile 1 is a chosen photo and opens the gallery. Its delete button drops that photo from
        // Bimp.tempSelectBitmap, which goes from 2 to 1.
        tap(grid, 1);
        GalleryActivity gallery = Screens.start(GalleryActivity.class, next(publish, GalleryActivity.class));
        gallery.findViewById(R.id.gallery_btn_delete).performClick();
        assertEquals(1, Bimp.tempSelectBitmap.size());

        // Now both checks pass: there is text and there is one photo. The screen reports success
        // and sets RESULT_OK.
        publish.findViewById(R.id.publishbuwenming_btn_publish).performClick();
        AppHarness.awaitToast("发表成功");
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        // The newest note for spot 3003 is taken to be the last matching row.
        List<State.Row> notes = ReplacementServer.state.where("notes", "SPOTID", "3003");
        State.Row note = notes.get(notes.size() - 1);
        assertEquals("有人往湖里扔瓶子", note.s("REMARK"));
        // Only the photo left after the gallery delete was uploaded.
        assertEquals(1, note.list("PHOTOS").size());

        // Delivers RESULT_OK to the detail page as if the publish screen had returned. The page
        // then reloads its notes, shows the notes section and fills one tile.
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, null);
        GridView tiles = (GridView) detail.findViewById(R.id.scenerydetail_gridview);
        awaitRows(tiles, 1);
        AppHarness.idleUntil(() -> detail.findViewById(R.id.scenerydetail_ll_bwm).getVisibility() == View.VISIBLE);
        tap(tiles, 0);
        // The tile opens the published note's detail, keyed by the ID the server gave it.
        assertEquals(note.s("ID"), next(detail, BuwenmingDetailActivity.class).getStringExtra("aguid"));
    }

    /** Gives the server n comments of 导游小李 on the row of, in the table. */
    private static void comments(String table, String of, int n) {
        // Comment i gets ID "c" + i and text "第" + i + "条", and its ADDDATE grows with i. With n =
        // 6, comment 6 is the newest and appears first on the detail page.
        for (int i = 1; i <= n; i++) {
            State.Row comment = new State.Row();
            comment.put("ID", "c" + i);
            comment.put("OF", of);
            comment.put("USERID", "10002");
            comment.put("TEXT", "第" + i + "条");
            comment.put("ADDDATE", "2016-05-0" + i + " 10:00:00");
            // USERID 10002 is the author whose profile the avatar tap should open.
            ReplacementServer.state.table(table).add(comment);
        }
    }

    @Test
    public void noteDetailShowsTheNoteAndPagesAndTakesComments() throws Exception {
        // The note's COMMENTCOUNT is set to match the 6 seeded comments, so the count shown later
        // starts at 6.
        comments("notecomments", "9001", 6);
        ReplacementServer.state.find("notes", "ID", "9001").put("COMMENTCOUNT", 6);
        BuwenmingDetailActivity note = Screens.start(BuwenmingDetailActivity.class, new Intent().putExtra("aguid", "9001"));
        ListView comments = (ListView) note.findViewById(R.id.buwenmingdetail_listview);
        Screens.awaitText(note, R.id.buwenmingdetail_tv_name, "老王");
        assertEquals("有游客在断桥的栏杆上刻字。", Screens.text(note, R.id.buwenmingdetail_tv_comment));
        Screens.awaitText(note, R.id.buwenmingdetail_tv_look, "13");
        ViewPager pager = (ViewPager) note.findViewById(R.id.buwenmingdetail_viewpager);
        AppHarness.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        // The first page holds 5 of the 6 comments, newest first, which is why row 0 is "第6条".
        awaitRows(comments, 5);
        assertEquals("第6条", row(comments, 0, R.id.item_buwenmingdetail_listview_tv_comment));
        // Pulling up at the end of the scroll view loads the next page, bringing the list to all
        // 6.
        Screens.pullUp(note.findViewById(R.id.buwenmingdetail_refresh_view), (ScrollView) note.findViewById(R.id.buwenmingdetail_scrollview));
        awaitRows(comments, 6);
        // Row 0's avatar opens that commenter's profile, keyed by the USERID seeded above.
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.item_buwenmingdetail_listview_iv_head).performClick();
        Intent profile = next(note, OtherDataActivity.class);
        assertEquals("10002", profile.getStringExtra("userid"));
        // Starting the profile from that exact intent checks that the screen opens with it.
        Screens.start(OtherDataActivity.class, profile);

        // Posting a comment requires a login: the first click only shows a toast.
        note.findViewById(R.id.buwenmingdetail_btn_comment).performClick();
        AppHarness.awaitToast("请先登录");
        AppHarness.login("13800000001", "123456");
        ((EditText) note.findViewById(R.id.buwenmingdetail_et_report)).setText("太不像话了");
        note.findViewById(R.id.buwenmingdetail_btn_comment).performClick();
        // The count goes from 6 to 7. The list then reloads its first page of 5, with the new
        // comment on top.
        Screens.awaitText(note, R.id.buwenmingdetail_tv_comment_num, "7");
        AppHarness.idleUntil(() -> comments.getAdapter().getCount() == 5
                && "太不像话了".equals(row(comments, 0, R.id.item_buwenmingdetail_listview_tv_comment)));

        // a comment whose reload fails leaves no stale rows on screen
        ((EditText) note.findViewById(R.id.buwenmingdetail_et_report)).setText("还会再来");
        // The server stops after the post is answered but before the list reload, so the reload
        // fails and the list ends up empty.
        Screens.clickThenStopTheServer(note.findViewById(R.id.buwenmingdetail_btn_comment));
        assertEquals(0, comments.getCount());
    }

    @Test
    public void moreNotesOfASpotOpenOne() throws Exception {
        // With ishomepage false, the screen lists the notes of the spot given in aguid, here 3001.
        HomePageMoreBuwenmingActivity more = Screens.start(HomePageMoreBuwenmingActivity.class,
                new Intent().putExtra("ishomepage", false).putExtra("aguid", "3001"));
        ListView list = (ListView) more.findViewById(R.id.homepagemorebuwenming_listview);
        // Spot 3001 has two notes. Row 1 is note 9001, and tapping it opens that note's detail.
        awaitRows(list, 2);
        assertEquals("湖边草地上留下了不少垃圾。", row(list, 0, R.id.item_homepagemorebuwenming_listview_tv_title));
        assertEquals("导游小李", row(list, 0, R.id.item_homepagemorebuwenming_listview_tv_name));
        tap(list, 1);
        assertEquals("9001", next(more, BuwenmingDetailActivity.class).getStringExtra("aguid"));
    }

    @Test
    public void commentsThatFailToLoadMoreCanBePulledForAgain() throws Exception {
        // Both comment tables are seeded. The note shows its first 5 of 6 comments and the spot
        // its single comment.
        comments("notecomments", "9001", 6);
        comments("spotcomments", "1001", 1);
        BuwenmingDetailActivity note = Screens.start(BuwenmingDetailActivity.class, new Intent().putExtra("aguid", "9001"));
        SceneryCommentActivity spot = Screens.start(SceneryCommentActivity.class, new Intent().putExtra("aguid", "1001"));
        ListView noteComments = (ListView) note.findViewById(R.id.buwenmingdetail_listview);
        ListView spotComments = (ListView) spot.findViewById(R.id.scenerycomment_listview);
        awaitRows(noteComments, 5);
        // Pending requests finish before the server stops, so only the pull-ups below hit the
        // stopped server.
        AppHarness.drain();
        ReplacementServer.stop();
        // Both pulls fail with the server stopped.
        Screens.pullUp(note.findViewById(R.id.buwenmingdetail_refresh_view), (ScrollView) note.findViewById(R.id.buwenmingdetail_scrollview));
        Screens.pullUp(spot.findViewById(R.id.scenerycomment_refresh_view), (ScrollView) spot.findViewById(R.id.scenery_scrollview));
        AppHarness.drain();
        assertEquals(0, spotComments.getCount());   // the spot's reload emptied its list, and shows it empty
        // After the restart the same comments are seeded again and both screens are pulled once
        // more. The note reaching 6 rows shows that its failed page is fetched again rather than
        // skipped, and the spot list refills to 1.
        AppHarness.startServer();
        comments("notecomments", "9001", 6);
        comments("spotcomments", "1001", 1);
        Screens.pullUp(note.findViewById(R.id.buwenmingdetail_refresh_view), (ScrollView) note.findViewById(R.id.buwenmingdetail_scrollview));
        Screens.pullUp(spot.findViewById(R.id.scenerycomment_refresh_view), (ScrollView) spot.findViewById(R.id.scenery_scrollview));
        awaitRows(noteComments, 6);
        awaitRows(spotComments, 1);
    }
}
