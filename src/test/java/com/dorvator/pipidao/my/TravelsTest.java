/*
 * Robolectric tests that drive the travel-note screens against ReplacementServer's in-memory state
 * and check both the widgets and the stored rows. setUp logs in and clears the static photo
 * selection in Bimp, which otherwise carries over between tests. The first test walks the publish
 * form through its checks in order (title, description, photo), overrides the address with a
 * ChooseAddressActivity result, publishes, is refused on a repeated title, and then finds two
 * notes in My Travels. The second test expects the server to start with one note of this user, ID
 * 7001, which it opens and deletes.
 */
package com.dorvator.pipidao.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.ChooseAddressActivity;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.photo.Bimp;
import com.dorvator.pipidao.server.ReplacementServer;
import com.dorvator.pipidao.server.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** Jobs 4 and 5: publish a travel note, then my travel notes: open and delete. */
@RunWith(RobolectricTestRunner.class)
public class TravelsTest extends AppTestBase {

    @Before
    public void setUp() throws Exception {
        // The published note is later expected to carry USERID 10001, so this login stands for
        // that user.
        AppHarness.login("13800000001", "123456");
        // Bimp is static, so photos picked in an earlier test would still count here; the size
        // check after picking expects exactly 1.
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
    }

    /**
     * Robolectric removes the intent from its queue, so each call returns the next unread start,
     * or null when none is left.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until a screen has broadcast this "comment" kind of change. */
    static void awaitBroadcast(final String comment) throws Exception {
        // Scans every broadcast sent so far in the app, not only new ones, for an extra "comment"
        // equal to the given value.
        AppHarness.idleUntil(() -> {
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if (comment.equals(intent.getStringExtra("comment"))) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Picks one photo from the device's album through the grid's add cell and the popup. */
    private static void pickPhotoFromAlbum(ActivityController<PublishTravelsActivity> controller) throws Exception {
        // Writes a 16x16 PNG into the public DCIM folder so the album has an image to list.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dcim, "lake.png"));
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        PublishTravelsActivity publish = controller.get();
        GridView grid = (GridView) publish.findViewById(R.id.publishtravels_gridview);
        // The add cell sits after the photos already chosen, so its position is the current
        // selection size, 0 on an empty selection.
        grid.performItemClick(null, Bimp.tempSelectBitmap.size(), 0);
        // The latest popup is the one the add cell just opened; its local button starts
        // AlbumActivity, whose intent next() reads below.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_bottom_headphoto_btn_local).performClick();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, next(publish)).setup().get();
        GridView photos = (GridView) album.findViewById(R.id.album_gridview);
        photos.performItemClick(null, 0, 0);
        album.findViewById(R.id.album_btn_done).performClick();
        // Runs the publish screen through stop, restart and resume, as when coming back from the
        // album, so it can show the new selection.
        controller.pause().stop().restart().start().resume();
    }

    @Test
    public void publishChecksEachPartThenTheNoteShowsInMyTravels() throws Exception {
        ActivityController<PublishTravelsActivity> controller = Robolectric.buildActivity(PublishTravelsActivity.class).setup();
        PublishTravelsActivity publish = controller.get();
        View send = publish.findViewById(R.id.publishtravels_btn_publish);
        // With the form empty, each click reports only the first missing part; the next two clicks
        // fill one part at a time.
        send.performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.publishtravels_et_title)).setText("雷峰塔下");
        send.performClick();
        assertEquals("请输入此刻您的想法", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.publishtravels_et_des)).setText("夕照很美");
        send.performClick();
        assertEquals("请添加照片", ShadowToast.getTextOfLatestToast());

        pickPhotoFromAlbum(controller);
        assertEquals(1, Bimp.tempSelectBitmap.size());

        // the chosen address stays although the device keeps reporting another position
        AppHarness.setLocation(39.9, 116.4);
        publish.findViewById(R.id.publishtravels_loaction).performClick();
        Intent choose = next(publish);
        assertEquals(ChooseAddressActivity.class.getName(), choose.getComponent().getClassName());
        // lat, lng and adstr are the extras the publish screen reads from the chosen-address
        // result.
        Intent chosen = new Intent().putExtra("lat", 30.2315).putExtra("lng", 120.1488).putExtra("adstr", "雷峰塔");
        shadowOf(publish).receiveResult(choose, Activity.RESULT_OK, chosen);
        // Five seconds of main-looper time lets delayed work run; with the stub client's default
        // 2000 ms interval that is at least two location reports that could overwrite the address.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("雷峰塔", ((TextView) publish.findViewById(R.id.publishtravels_address)).getText().toString());

        send.performClick();
        AppHarness.awaitToast("发表成功");
        assertTrue(publish.isFinishing());
        State.Row note = ReplacementServer.state.find("travels", "NAME", "雷峰塔下");
        assertEquals("10001", note.s("USERID"));
        assertEquals("雷峰塔", note.s("ADDRESS"));
        // ZBY stores the latitude and ZBX the longitude, both as strings.
        assertEquals(30.2315, Double.parseDouble(note.s("ZBY")), 1e-9);
        assertEquals(120.1488, Double.parseDouble(note.s("ZBX")), 1e-9);
        assertEquals(1, note.list("PHOTOS").size());
        controller.destroy();

        // the same title again is refused
        ActivityController<PublishTravelsActivity> again = Robolectric.buildActivity(PublishTravelsActivity.class).setup();
        ((EditText) again.get().findViewById(R.id.publishtravels_et_title)).setText("雷峰塔下");
        ((EditText) again.get().findViewById(R.id.publishtravels_et_des)).setText("又去了一次");
        // The repeated note also needs a photo so that it passes the local checks and reaches the
        // server's duplicate-title check.
        pickPhotoFromAlbum(again);
        again.get().findViewById(R.id.publishtravels_btn_publish).performClick();
        AppHarness.awaitToast("该用户同名的发布已经存在");
        again.destroy();

        MyTravelsActivity mine = Robolectric.buildActivity(MyTravelsActivity.class).setup().get();
        final ListView list = (ListView) mine.findViewById(R.id.mytravels_listview);
        // Two notes: the one seeded for this user and the one just published.
        AppHarness.idleUntil(() -> list.getAdapter().getCount() == 2);
        // Builds row 0 straight from the adapter; the assertion expects the newest note first.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("雷峰塔下", ((TextView) row.findViewById(R.id.item_mytravels_listview_tv_title)).getText().toString());
        list.performItemClick(row, 0, 0);
        final TravelsDetailsActivity detail = Robolectric.buildActivity(TravelsDetailsActivity.class, next(mine)).setup().get();
        AppHarness.idleUntil(() -> "雷峰塔下".equals(((TextView) detail.findViewById(R.id.travelsdetails_tv_title)).getText().toString()));
        awaitBroadcast("3"); // the view count's reply, so that no reply is left for the next test
    }

    @Test
    public void myTravelsOpensANoteAndDeletesOne() throws Exception {
        MyTravelsActivity mine = Robolectric.buildActivity(MyTravelsActivity.class).setup().get();
        final ListView list = (ListView) mine.findViewById(R.id.mytravels_listview);
        // Only the seeded note exists at the start of this test.
        AppHarness.idleUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("西湖边的一个下午", ((TextView) row.findViewById(R.id.item_mytravels_listview_tv_title)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent open = next(mine);
        assertEquals(TravelsDetailsActivity.class.getName(), open.getComponent().getClassName());
        // The note ID travels to the details screen as the aguid extra.
        assertEquals("7001", open.getStringExtra("aguid"));

        mine.findViewById(R.id.mytravels_btn_public).performClick();
        assertEquals(PublishTravelsActivity.class.getName(), next(mine).getComponent().getClassName());

        // Clicks the delete icon on the row built above. The next two checks expect both the list
        // and the server row to be gone.
        row.findViewById(R.id.item_mytravels_listview_iv_delete).performClick();
        AppHarness.awaitToast("删除成功");
        assertEquals(0, list.getAdapter().getCount());
        assertNull(ReplacementServer.state.find("travels", "ID", "7001"));
    }
}
