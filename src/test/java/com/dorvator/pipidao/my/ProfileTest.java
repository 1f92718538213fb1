/*
 * Checks the personal data screen and its edit screen for user 10001. The profile loads the name,
 * phone and signature from the server. The edit screen, built from the intent the profile starts,
 * is prefilled, with the male radio checked. An over-long signature is rejected. A valid save
 * updates the server, the stored preferences, a fresh profile screen and the My tab's name and
 * signature. A user id unknown to the server makes the profile screen show a failure toast and
 * close.
 */
package com.dorvator.pipidao.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.MainActivity;
import com.dorvator.pipidao.server.ReplacementServer;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The personal data screen and its edit screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {

    /**
     * Every test here starts logged in as the user with id 10001.
     */
    @Before
    public void setUp() throws Exception {
        AppHarness.login("13800000001", "123456");
    }

    /**
     * Reads the displayed text of a TextView by id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsAndEditSavesEverywhere() throws Exception {
        final PersonalDataActivity profile = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        // Data arrives asynchronously, so the test waits for the name before reading the other
        // fields.
        AppHarness.idleUntil(() -> "小明".equals(text(profile, R.id.personaldata_tv_name)));
        assertEquals("13800000001", text(profile, R.id.personaldata_tv_tel));
        assertEquals("说走就走的旅行", text(profile, R.id.personaldata_tv_sign));

        profile.findViewById(R.id.personaldata_btn_edit).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        EditDataActivity edit = Robolectric.buildActivity(EditDataActivity.class, intent).setup().get();
        // The edit screen starts from the current values; the stored sex is male.
        assertEquals("13800000001", text(edit, R.id.editdata_et_tel));
        assertTrue(((RadioButton) edit.findViewById(R.id.editdata_rb_man)).isChecked());

        ((EditText) edit.findViewById(R.id.editdata_et_sign)).setText(new String(new char[51]).replace('\0', '长'));
        // new char[51] yields 51 '\0' characters, which become 51 copies of 长. That is one over
        // the 50-character limit, so the save is refused.
        edit.findViewById(R.id.editdata_btn_finish).performClick();
        assertEquals("个性签名字数不能超过50字", ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.editdata_et_name)).setText("大明");
        ((EditText) edit.findViewById(R.id.editdata_et_sign)).setText("再出发");
        ((RadioButton) edit.findViewById(R.id.editdata_rb_woman)).setChecked(true);
        // The email field is left empty here.
        edit.findViewById(R.id.editdata_btn_finish).performClick();
        AppHarness.awaitToast("修改成功");
        assertTrue(edit.isFinishing());
        // A successful save also writes the new name and signature into preferences, which the My
        // tab reads.
        assertEquals("大明", MySharedPreferencesUtils.getPetName());
        assertEquals("再出发", MySharedPreferencesUtils.getSignatures());
        // fields left empty keep their old values
        assertEquals("xiaoming@example.com", ReplacementServer.state.user("10001").s("USEREMAIL"));
        // The checked woman radio is stored as 女.
        assertEquals("女", ReplacementServer.state.user("10001").s("SEX"));

        // A new profile screen fetches again from the server and must show the saved values.
        final PersonalDataActivity again = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        AppHarness.idleUntil(() -> "大明".equals(text(again, R.id.personaldata_tv_name)));
        assertEquals("女", text(again, R.id.personaldata_tv_sex));

        // The My tab shows the new name and signature straight after its fragment attaches, with
        // no wait for the server.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("大明", text(main, R.id.my_tv_name));
        assertEquals("再出发", text(main, R.id.my_tv_sign));
    }

    @Test
    public void unknownUserIsRefused() throws Exception {
        // Swaps in a user id that has no row on the server.
        MySharedPreferencesUtils.put("sp_userid", "99999");
        PersonalDataActivity profile = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        // The failed lookup shows 操作失败 and closes the screen.
        AppHarness.awaitToast("操作失败");
        assertTrue(profile.isFinishing());
        // The failure does not log the user out; the stored user id stays set.
        assertFalse("".equals(MySharedPreferencesUtils.getUserId()));
    }
}
