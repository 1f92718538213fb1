/*
 * Checks the guide profile and its edit screen, logged in as the guide with phone 13800000002,
 * whose guide row has id 10002. The profile starts with one stored photo. The test writes a small
 * PNG into DCIM so the album screen has an image to pick. A blank name is rejected on save.
 * Picking one image and saving yields two stored photos. A second save with nothing picked keeps
 * both.
 */
package com.dorvator.pipidao.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.photo.Bimp;
import com.dorvator.pipidao.server.ReplacementServer;
import com.dorvator.pipidao.server.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The guide profile and its edit screen with photos. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest extends AppTestBase {

    /**
     * Bimp.tempSelectBitmap and Bimp.max are static, so selections from earlier tests would
     * otherwise leak into this one.
     */
    @Before
    public void setUp() throws Exception {
        AppHarness.login("13800000002", "123456");
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
    }

    /**
     * Reads the displayed text of a TextView (or EditText) by id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The profile loads asynchronously, so the helper waits for a non-empty name before tapping
     * edit. The edit tap finishes the profile screen and starts the edit screen, which is then
     * built from exactly that intent.
     */
    private static EditGuideDataActivity openEdit() throws Exception {
        final GuideDataActivity guide = Robolectric.buildActivity(GuideDataActivity.class).setup().get();
        AppHarness.idleUntil(() -> !"".equals(text(guide, R.id.guidedata_tv_name)));
        guide.findViewById(R.id.guidedata_tv_edit).performClick();
        assertTrue(guide.isFinishing());
        Intent intent = shadowOf(guide).getNextStartedActivity();
        return Robolectric.buildActivity(EditGuideDataActivity.class, intent).setup().get();
    }

    @Test
    public void guideProfileShowsAndSavesWithPhotos() throws Exception {
        final GuideDataActivity guide = Robolectric.buildActivity(GuideDataActivity.class).setup().get();
        // The stored guide is named 李丽 and works for 浙江中旅.
        AppHarness.idleUntil(() -> "李丽".equals(text(guide, R.id.guidedata_tv_name)));
        assertEquals("浙江中旅", text(guide, R.id.guidedata_tv_company));
        // One photo is stored before any edit.
        assertEquals(1, ((GridView) guide.findViewById(R.id.guidedata_gridview)).getAdapter().getCount());

        // The album screen lists images from the DCIM directory, so one 16x16 PNG is written
        // there; without it there would be nothing to pick at position 0.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dcim, "guide.png"));
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        EditGuideDataActivity edit = openEdit();
        assertEquals("李丽", text(edit, R.id.editguidedata_et_name));
        ((EditText) edit.findViewById(R.id.editguidedata_et_name)).setText(" ");
        // A name of a single space counts as empty, so the check trims the input and shows 请填写姓名.
        edit.findViewById(R.id.editguidedata_tv_save).performClick();
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());

        GridView grid = (GridView) edit.findViewById(R.id.editguidedata_gridview);
        // Tapping the first grid cell starts AlbumActivity, which is then built from that started
        // intent.
        grid.performItemClick(null, 0, 0);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        ((GridView) album.findViewById(R.id.album_gridview)).performItemClick(null, 0, 0);
        // Done hands the picked image back through the static Bimp selection, which the edit
        // screen reads.
        album.findViewById(R.id.album_btn_done).performClick();
        ((EditText) edit.findViewById(R.id.editguidedata_et_name)).setText("李丽丽");
        ((EditText) edit.findViewById(R.id.editguidedata_et_company)).setText("杭州青旅");
        // Saves the new name and company along with the picked photo.
        edit.findViewById(R.id.editguidedata_tv_save).performClick();
        AppHarness.awaitToast("修改成功");
        assertTrue(edit.isFinishing());
        State.Row saved = ReplacementServer.state.find("guides", "ID", "10002");
        assertEquals("李丽丽", saved.s("REALNAME"));
        // One stored photo plus one picked gives two in GUIDEIMGS.
        assertEquals(2, saved.list("GUIDEIMGS").size());

        // saving without new photos keeps the stored ones
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
        EditGuideDataActivity plain = openEdit();
        // Clears the earlier toast, so the awaited 修改成功 must come from this save.
        ShadowToast.reset();
        plain.findViewById(R.id.editguidedata_tv_save).performClick();
        AppHarness.awaitToast("修改成功");
        final GuideDataActivity shown = Robolectric.buildActivity(GuideDataActivity.class).setup().get();
        // A freshly built profile reloads from the server; the company from the first save proves
        // the reload happened.
        AppHarness.idleUntil(() -> "杭州青旅".equals(text(shown, R.id.guidedata_tv_company)));
        assertEquals(2, ((GridView) shown.findViewById(R.id.guidedata_gridview)).getAdapter().getCount());
    }
}
