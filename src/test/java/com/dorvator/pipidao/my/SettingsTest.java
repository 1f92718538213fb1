/*
 * Checks the settings screen for logged-in user 10001. Clearing the cache shows a dialog, which
 * closes once the files in the image cache are deleted. The introduction screen opens and closes
 * with its back button. Feedback rejects blank text and stores trimmed text on the server. Logging
 * out through the confirm popup clears the stored user id, stops AlarmService, starts
 * LoginActivity and finishes settings.
 */
package com.dorvator.pipidao.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.common.Constants;
import com.dorvator.pipidao.login.LoginActivity;
import com.dorvator.pipidao.server.ReplacementServer;
import com.dorvator.pipidao.service.AlarmService;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Settings — clear the image cache, the introduction, feedback, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    /**
     * Settings is opened logged in, so logout has a user to clear.
     */
    @Before
    public void setUp() throws Exception {
        AppHarness.login("13800000001", "123456");
    }

    @Test
    public void clearCacheIntroductionAndFeedback() throws Exception {
        final MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        // A file is placed in the image cache, so the clear action has something to remove.
        File cache = new File(Constants.IMAGE_CACHE, "old.png");
        cache.getParentFile().mkdirs();
        assertTrue(cache.createNewFile());
        // A dialog shows while clearing and closes when deletion ends, so the test waits for it to
        // close before checking the file.
        settings.findViewById(R.id.mysetting_ll_clearcache).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppHarness.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(cache.exists());

        // The introduction screen is built from the intent settings started and closes on its back
        // button.
        settings.findViewById(R.id.mysetting_ll_introduction).performClick();
        Intent intro = shadowOf(settings).getNextStartedActivity();
        IntroducationActivity introduction = Robolectric.buildActivity(IntroducationActivity.class, intro).setup().get();
        introduction.findViewById(R.id.introducation_btn_back).performClick();
        assertTrue(introduction.isFinishing());

        settings.findViewById(R.id.mysetting_ll_feedback).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("   ");
        // Text of only spaces counts as empty and shows 反馈信息不能为空.
        feedback.findViewById(R.id.feedback_btn_submit).performClick();
        assertEquals("反馈信息不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_et)).setText(" 希望多一些北京的游记 ");
        // The text is saved trimmed, without its surrounding spaces, under REMARK for this user.
        feedback.findViewById(R.id.feedback_btn_submit).performClick();
        AppHarness.awaitToast("提交成功");
        assertTrue(feedback.isFinishing());
        assertEquals("希望多一些北京的游记", ReplacementServer.state.where("feedback", "USERID", "10001").get(0).s("REMARK"));
    }

    @Test
    public void logoutClearsTheUserAndOpensLogin() throws Exception {
        final MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        // Exit shows a popup first, and only its confirm button logs out.
        settings.findViewById(R.id.mysetting_ll_exit).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.exit_pop_ll_sure).performClick();
        // Logout finishes asynchronously, so the test waits for settings to finish before checking
        // what it cleared, stopped and started.
        AppHarness.idleUntil(settings::isFinishing);
        assertEquals("", MySharedPreferencesUtils.getUserId());
        assertEquals(AlarmService.class.getName(), shadowOf(settings).getNextStoppedService().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
