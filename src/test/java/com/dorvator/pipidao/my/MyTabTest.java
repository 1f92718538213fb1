/*
 * Checks the My tab of MainActivity and the add tab's login gate. Logged out, every My entry
 * except settings and the head image shows 请先登录 and starts nothing. Settings opens without a
 * login, and tapping the head opens LoginActivity. Logged in, the tab shows the stored name,
 * signature and face image. Its entries and the add tab's publish and add-group entries then start
 * their screens.
 */
package com.dorvator.pipidao.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.MainActivity;
import com.dorvator.pipidao.add.AddGroupActivity;
import com.dorvator.pipidao.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The My tab, logged out and logged in; and the add tab's login check. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest extends AppTestBase {

    /**
     * After the tab click, the main looper is idled so the tab's fragment is attached before its
     * views are looked up. Activities started so far are cleared, so later assertions see only
     * those started by the test's own clicks.
     */
    private static MainActivity openTab(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    @Test
    public void loggedOutEveryEntryButSettingsAsksForLogin() {
        MainActivity main = openTab(R.id.main_tab_my);
        assertEquals("未登录", ((TextView) main.findViewById(R.id.my_tv_name)).getText().toString());
        // These six entries require a login.
        int[] rows = { R.id.my_ll_data, R.id.my_ll_guide, R.id.my_ll_travel, R.id.my_ll_collection,
                R.id.my_ll_activity, R.id.my_ll_biaozhu };
        for (int row : rows) {
            // The toast is reset on each pass, so a toast from the previous entry cannot satisfy
            // the assertion.
            ShadowToast.reset();
            main.findViewById(row).performClick();
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            // A refused entry must not start any activity.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // Settings stays reachable without a login.
        main.findViewById(R.id.my_ll_setting).performClick();
        assertEquals(MySettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logged out, the head image acts as the way into LoginActivity.
        main.findViewById(R.id.my_iv_head).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The add tab's fragment needs an idle looper before its views exist.
        main.findViewById(R.id.main_tab_add).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.add_ll_publishtravels).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loggedInShowsNameSignatureAndFace() throws Exception {
        AppHarness.login("13800000001", "123456");
        MainActivity main = openTab(R.id.main_tab_my);
        assertEquals("小明", ((TextView) main.findViewById(R.id.my_tv_name)).getText().toString());
        assertEquals("说走就走的旅行", ((TextView) main.findViewById(R.id.my_tv_sign)).getText().toString());
        final ImageView head = (ImageView) main.findViewById(R.id.my_iv_head);
        // The face image loads asynchronously, so the test waits for a drawable.
        AppHarness.idleUntil(() -> head.getDrawable() != null);
        // Once logged in, the head image no longer opens the login screen.
        assertFalse(head.isClickable());

        // Logged in, the data entry opens PersonalDataActivity instead of showing the login toast.
        main.findViewById(R.id.my_ll_data).performClick();
        assertEquals(PersonalDataActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.main_tab_add).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Logged in, publishing travels opens its screen; adding a group does the same below.
        main.findViewById(R.id.add_ll_publishtravels).performClick();
        assertEquals(PublishTravelsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.add_ll_addgroup).performClick();
        assertEquals(AddGroupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
