/*
 * Tests the activity form, its address and price choosers, and the distance chooser, with user
 * 13800000001 logged in at a fixed location. The choosers are built from the intents the form
 * starts. Their results are handed back through the caller's shadow. The creation test fills the
 * form one field at a time and checks that each submit is refused with the message for the first
 * empty field. The edit test submits once with the server down and once after a restart, then
 * reads the stored row.
 */
package com.dorvator.pipidao.around;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvator.pipidao.AddActivity_Activity;
import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.ChooseAddressActivity;
import com.dorvator.pipidao.ChooseDistanceActivity;
import com.dorvator.pipidao.ChoosePriceActivity;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.server.ReplacementServer;
import com.dorvator.pipidao.server.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 and 7: the activity form with its address and price choosers, and the distance chooser. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFormTest extends AppTestBase {

    @Before
    public void setUp() throws Exception {
        // The new activity's stored ZBY is expected to equal this latitude, 30.25.
        AppHarness.setLocation(30.25, 120.14);
        AppHarness.login("13800000001", "123456");
    }

    @Test
    public void createRefusesEachEmptyFieldAndBadTimesThenShowsOnTheMap() throws Exception {
        // Opens the form the way a user does, through the more button and its popup menu.
        AroundTab tab = new AroundTab().loaded();
        tab.click(R.id.btn_more);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.around_activity).performClick();
        AddActivity_Activity form = Robolectric.buildActivity(AddActivity_Activity.class,
                shadowOf(tab.main).getNextStartedActivity()).setup().get();
        // The refusals come in a fixed order: name, start time, end time, address, count, price
        // and content.
        submitRefused(form, "请输入活动名称");
        ((EditText) form.findViewById(R.id.addactivity_nameedit)).setText("断桥写生");
        submitRefused(form, "请输入活动开始时间");

        // A start one day in the past is refused, and so is an end on today's date, before the
        // start.
        pickTime(form, R.id.addActivity_starttime, -1);
        assertEquals("开始时间不能早于当前时间", ShadowToast.getTextOfLatestToast());
        pickTime(form, R.id.addActivity_starttime, 1);
        submitRefused(form, "请输入活动结束时间");
        pickTime(form, R.id.addActivity_endtime, 0);
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        pickTime(form, R.id.addActivity_endtime, 2);
        submitRefused(form, "请输入活动地址");

        form.findViewById(R.id.addactivity_adress).performClick();
        ChooseAddressActivity chooser = Robolectric.buildActivity(ChooseAddressActivity.class,
                shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        // An empty place is refused while the chooser stays open.
        chooser.findViewById(R.id.chooseaddress_btn_ok).performClick();
        assertEquals("请输入地点", ShadowToast.getTextOfLatestToast());
        ((EditText) chooser.findViewById(R.id.chooseaddress_et_adstr)).setText("断桥");
        chooser.findViewById(R.id.chooseaddress_btn_ok).performClick();
        // The result is matched to the pending request by an intent naming the chooser's class.
        returnResult(form, 1, chooser);
        assertEquals("断桥()", ((TextView) form.findViewById(R.id.addactivity_adress)).getText().toString());
        submitRefused(form, "请输入参加人数");
        ((EditText) form.findViewById(R.id.addactivity_numberedit)).setText("6");
        submitRefused(form, "请输入活动费用");

        form.findViewById(R.id.addactivity_price).performClick();
        ChoosePriceActivity price = Robolectric.buildActivity(ChoosePriceActivity.class,
                shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        // The third option with 30 typed in is stored as the price "30/人".
        price.findViewById(R.id.radiobutton_chooose3).performClick();
        ((EditText) price.findViewById(R.id.edittext_choose)).setText("30");
        price.findViewById(R.id.chooseprice_activity_add).performClick();
        returnResult(form, 2, price);
        submitRefused(form, "请输入活动内容");
        ((EditText) form.findViewById(R.id.addactivity_contentedit)).setText("带上画板");
        form.findViewById(R.id.add_activity_add).performClick();

        AppHarness.awaitToast("成功");
        State.Row saved = ReplacementServer.state.find("activities", "NAME", "断桥写生");
        assertEquals("30/人", saved.s("PRICE"));
        assertEquals("6", saved.s("USERCOUNT"));
        assertEquals("10001", saved.s("USERID"));
        assertEquals(30.25, Double.parseDouble(saved.s("ZBY")), 1e-6);
        assertTrue(form.isFinishing());

        tab.click(R.id.around_huodong);
        // Looks for the new row's ID with the tab switched to around_huodong.
        tab.marker(saved.s("ID"));
    }

    @Test
    public void editUpdatesTheActivityAndKeepsItsAddressDetails() throws Exception {
        // The intent carries every field for 9001, so the form opens prefilled in update mode.
        Intent intent = new Intent().putExtra("update", "1").putExtra("id", "9001").putExtra("name", "西湖夜跑")
                .putExtra("starttime", "2036-05-01 19:00").putExtra("endtime", "2036-05-01 21:00")
                .putExtra("price", "免费").putExtra("enter", "5").putExtra("info", "沿西湖跑5公里，断桥集合")
                .putExtra("address", "西湖(断桥)").putExtra("lat", 30.262).putExtra("lng", 120.151);
        AddActivity_Activity form = Robolectric.buildActivity(AddActivity_Activity.class, intent).setup().get();
        assertEquals("5", ((TextView) form.findViewById(R.id.addactivity_numberedit)).getText().toString());
        form.findViewById(R.id.addactivity_price).performClick();
        ChoosePriceActivity price = Robolectric.buildActivity(ChoosePriceActivity.class,
                shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        // Confirming the price chooser with no change keeps the free price.
        price.findViewById(R.id.chooseprice_activity_add).performClick();
        returnResult(form, 2, price);
        assertEquals("免费", ((TextView) form.findViewById(R.id.addactivity_price)).getText().toString());
        ((EditText) form.findViewById(R.id.addactivity_nameedit)).setText("西湖夜跑（改期）");
        // With the server down, the submit fails with a toast and the form stays open. The finally
        // block restarts the server, which reloads the seed row for 9001, even if an assertion
        // fails.
        ReplacementServer.stop();
        try {
            form.findViewById(R.id.add_activity_add).performClick();
            AppHarness.awaitToast("网络连接失败，请稍后重试");
            assertFalse(form.isFinishing());
        } finally {
            AppHarness.startServer();
        }
        form.findViewById(R.id.add_activity_add).performClick();

        AppHarness.awaitToast("成功");
        assertTrue(form.isFinishing());
        State.Row row = ReplacementServer.state.find("activities", "ID", "9001");
        assertEquals("西湖夜跑（改期）", row.s("NAME"));
        // The intent carried only the address text, yet the stored address detail and province
        // survive the update.
        assertEquals("断桥", row.s("DELADDRESS"));
        assertEquals("浙江省", row.s("PROVICE"));
    }

    @Test
    public void distanceChooserReturnsThePresetOrTheTypedDistance() {
        ChooseDistanceActivity chooser = Robolectric.buildActivity(ChooseDistanceActivity.class).setup().get();
        // Choosing a preset finishes at once with RESULT_OK and "600".
        chooser.findViewById(R.id.choosedistance_radiobutton_chooose2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals("600", shadowOf(chooser).getResultIntent().getStringExtra("distance"));

        chooser = Robolectric.buildActivity(ChooseDistanceActivity.class).setup().get();
        chooser.findViewById(R.id.choosedistance_activity_add).performClick();
        assertFalse(chooser.isFinishing());
        ((EditText) chooser.findViewById(R.id.choosedistance_edittext_choose)).setText(" 450 ");
        chooser.findViewById(R.id.choosedistance_activity_add).performClick();
        assertEquals("450", shadowOf(chooser).getResultIntent().getStringExtra("distance"));
        assertTrue(chooser.isFinishing());
    }

    /**
     * The dialog is dismissed so that the next refusal becomes the latest dialog, and the form
     * must still be open afterwards.
     */
    private static void submitRefused(AddActivity_Activity form, String message) {
        form.findViewById(R.id.add_activity_add).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(form.isFinishing());
    }

    /** Opens the date and time dialog of a field and confirms it at this time plus the given days. */
    private static void pickTime(AddActivity_Activity form, int field, int days) {
        form.findViewById(field).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the date is moved by the given days, and -1, 0 or 2 days give yesterday, today or
        // the day after tomorrow.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the confirm posted before the toast or the next step is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void returnResult(Activity caller, int request, Activity chooser) {
        // Asserts that the chooser finished, then delivers its result code and intent to the
        // caller.
        assertTrue(chooser.isFinishing());
        shadowOf(caller).receiveResult(new Intent(caller, chooser.getClass()), shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
    }
}
