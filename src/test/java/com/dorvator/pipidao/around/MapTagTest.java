/*
 * Walks a user through adding a hotel tag, from the map's more popup to the server's stored row
 * and the user's tag list. The form, the address chooser, the photo screen, the camera screen and
 * the local-photo screen are built one by one from the intents each one starts. Results are handed
 * back by hand with receiveResult. Pictures is a content provider whose only row points at a PNG
 * written by the test. Bimp.tempSelectBitmap is static state shared by the photo screens, and the
 * test checks its size as photos are added and after the screen is destroyed.
 */
package com.dorvator.pipidao.around;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.CanYinBiaoZhuActivity;
import com.dorvator.pipidao.ChooseAddressActivity;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.BiaoZhuPhotoActivity;
import com.dorvator.pipidao.activity.MyBiaoZhuActivity;
import com.dorvator.pipidao.my.ClipTakePhotoActivity;
import com.dorvator.pipidao.my.LocalPhotoActivity;
import com.dorvator.pipidao.my.UseCameraActivity;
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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add a map tag with photos from the camera and from the device's pictures. */
@RunWith(RobolectricTestRunner.class)
public class MapTagTest extends AppTestBase {

    /** The device's picture store: one picture, whose file is in the column MediaStore reads. */
    public static class Pictures extends ContentProvider {
        /**
         * Static, so the test sets it before the provider is queried. It is null in the test where
         * the picked picture has no path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Ignores the uri, the columns and the selection, and returns one row whose data
            // column holds path.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert gives null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppHarness.setLocation(30.25, 120.14);
        // The tag is published by user 10001, which the stored row's USERID later confirms.
        AppHarness.login("13800000001", "123456");
    }

    @Test
    public void hotelTagWithCameraAndLocalPhotosShowsInMyTags() throws Exception {
        // The tab is not waited on with loaded(), because this test only uses the more popup.
        AroundTab tab = new AroundTab();
        tab.click(R.id.btn_more);
        // The popup is the latest one recorded on the application's shadow, and its add button
        // opens the tag-kind dialog.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.add_biaoji).performClick();
        assertEquals(View.VISIBLE, tab.find(R.id.btn_more).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.zhusu).performClick();
        Intent start = shadowOf(tab.main).getNextStartedActivity();
        // Choosing lodging starts the form with flags "2", which the form turns into the hotel
        // title.
        assertEquals("2", start.getStringExtra("flags"));
        CanYinBiaoZhuActivity form = Robolectric.buildActivity(CanYinBiaoZhuActivity.class, start).setup().get();
        assertEquals("添加酒店标注", ((TextView) form.findViewById(R.id.canyinbiaozhu_title)).getText().toString());
        // The form checks the name first and the address second, each with its own toast.
        form.findViewById(R.id.canyinbiaozhu_btn_next).performClick();
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.canyinbiaozhu_et_name)).setText("湖畔客栈");
        ((EditText) form.findViewById(R.id.canyinbiaozhu_et_tel)).setText("0571-1234567");
        form.findViewById(R.id.canyinbiaozhu_btn_next).performClick();
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.canyinbiaozhu_tv_address).performClick();
        // The chooser is built from the intent the form started for a result. Its result intent is
        // then handed to the form by hand, because the two activities are built separately.
        ChooseAddressActivity chooser = Robolectric.buildActivity(ChooseAddressActivity.class,
                shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) chooser.findViewById(R.id.chooseaddress_et_adstr)).setText("北山街");
        ((EditText) chooser.findViewById(R.id.chooseaddress_et_deladdress)).setText("12号");
        chooser.findViewById(R.id.chooseaddress_btn_ok).performClick();
        shadowOf(form).receiveResult(new Intent(form, ChooseAddressActivity.class), Activity.RESULT_OK,
                shadowOf(chooser).getResultIntent());
        form.findViewById(R.id.canyinbiaozhu_btn_next).performClick();

        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals("酒店", next.getStringExtra("biaoshi"));
        // The street and the detail are joined as street(detail), for example 北山街 and 12号 give
        // 北山街(12号).
        assertEquals("北山街(12号)", next.getStringExtra("dizhione"));
        ActivityController<BiaoZhuPhotoActivity> screen = Robolectric.buildActivity(BiaoZhuPhotoActivity.class, next).setup();
        BiaoZhuPhotoActivity photos = screen.get();
        // Publishing without a description is refused before any photo or request.
        photos.findViewById(R.id.biaozhu_btn_publish).performClick();
        assertEquals("请输入你此刻的想法", ShadowToast.getTextOfLatestToast());

        // A photo from the camera.
        chooseSource(photos, R.id.pop_bottom_headphoto_btn_camera);
        UseCameraActivity camera = Robolectric.buildActivity(UseCameraActivity.class,
                shadowOf(photos).getNextStartedActivity()).setup().get();
        // The camera screen asks for an image capture, and a 40×30 bitmap is returned in the data
        // extra. The screen then finishes.
        Intent shot = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        shadowOf(camera).receiveResult(shot, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertTrue(camera.isFinishing());

        // A photo from the device's pictures.
        File file = File.createTempFile("tag", ".png");
        FileOutputStream out = new FileOutputStream(file);
        // Writes a 60×40 PNG at quality 100 for the provider to point at. The provider is
        // registered under the authority pictures, which is the one the picked uri uses.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Pictures.path = file.getPath();
        Robolectric.buildContentProvider(Pictures.class).create("pictures");
        chooseSource(photos, R.id.pop_bottom_headphoto_btn_local);
        LocalPhotoActivity local = Robolectric.buildActivity(LocalPhotoActivity.class,
                shadowOf(photos).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(local).getNextStartedActivityForResult().intent;
        shadowOf(local).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://pictures/images/1")));
        // The local-photo screen turns the picked uri into the file path through the provider's
        // data column, then starts the clip screen with it.
        Intent clip = shadowOf(local).getNextStartedActivity();
        assertEquals(file.getPath(), clip.getStringExtra("image_path"));
        Robolectric.buildActivity(ClipTakePhotoActivity.class, clip).setup();
        // One photo came from the camera and one came through the clip screen.
        assertEquals(2, Bimp.tempSelectBitmap.size());

        ((EditText) photos.findViewById(R.id.biaozhu_add_et_des)).setText("湖景房很安静");
        // The first publish runs with the server stopped and must report the network failure. The
        // server is restarted in finally, so the retry and later tests have it.
        ReplacementServer.stop();
        try {
            photos.findViewById(R.id.biaozhu_btn_publish).performClick();
            AppHarness.awaitToast("网络连接失败，请稍后重试");
        } finally {
            AppHarness.startServer();
        }
        photos.findViewById(R.id.biaozhu_btn_publish).performClick();
        AppHarness.awaitToast("添加成功");
        assertTrue(photos.isFinishing());
        screen.pause().stop().destroy();
        // Destroying the photo screen empties the shared bitmap list.
        assertEquals(0, Bimp.tempSelectBitmap.size());
        State.Row tag = ReplacementServer.state.find("tags", "POIName", "湖畔客栈");
        assertEquals("10001", tag.s("USERID"));
        assertEquals("0571-1234567", tag.s("Telphone"));
        assertTrue(tag.s("PhotoURL").startsWith("upload/"));
        // The two photos, once each, are stored (each under the next id) before the tag itself.
        int photo = Integer.parseInt(tag.s("PhotoURL").replaceAll("\\D", ""));
        assertEquals(String.valueOf(photo + 2), tag.s("ID"));

        final MyBiaoZhuActivity mine = Robolectric.buildActivity(MyBiaoZhuActivity.class).setup().get();
        AppHarness.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) mine.findViewById(R.id.biaozhu_lv)).getAdapter() != null;
            }
        });
        ListView list = (ListView) mine.findViewById(R.id.biaozhu_lv);
        // The user's tag list holds exactly this one tag.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("湖畔客栈", ((TextView) row.findViewById(R.id.mingcheng_biaozhu)).getText().toString());
    }

    /** Taps the grid's add tile and one source button of the popup it opens. */
    private static void chooseSource(BiaoZhuPhotoActivity photos, int button) {
        // Idles first so the grid reflects photos added since the last call. The add tile sits
        // just after the chosen photos, at index 0 for the first photo and 1 for the second.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) photos.findViewById(R.id.biaozhu_gridview);
        int addTile = Bimp.tempSelectBitmap.size();
        grid.performItemClick(grid.getAdapter().getView(addTile, null, grid), addTile, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
    }

    @Test
    public void pickedPictureWithoutAPathClosesTheScreen() throws Exception {
        // With a null path, the pictures provider returns a row whose data is null.
        Pictures.path = null;
        Robolectric.buildContentProvider(Pictures.class).create("pictures");
        final MatrixCursor empty = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
        // A second provider answers every query with a cursor that has no data column.
        // registerProviderInternal puts it under the authority nopictures without building it.
        ShadowContentResolver.registerProviderInternal("nopictures", new Pictures() {
            @Override
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                return empty;
            }
        });
        // Both picked uris must make the local-photo screen finish instead of going on to the clip
        // screen.
        for (String picked : new String[] {"content://pictures/images/1", "content://nopictures/images/1"}) {
            LocalPhotoActivity local = Robolectric.buildActivity(LocalPhotoActivity.class).setup().get();
            Intent pick = shadowOf(local).getNextStartedActivityForResult().intent;
            shadowOf(local).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
            assertTrue(picked, local.isFinishing());
        }
        // The screen must close the cursor it was given, even though the cursor lacked the data
        // column.
        assertTrue(empty.isClosed());
    }
}
