/*
 * Checks logging in, both through the shared harness and through the login screen itself. A
 * successful login stores the user's ID, nickname and avatar in preferences and signs the chat
 * client in under the same ID. A missing password is refused before any request is sent. A wrong
 * password is refused by the server, which leaves the screen open and no user ID stored.
 */
package com.dorvator.pipidao.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.dorvator.pipidao.AppHarness;
import com.dorvator.pipidao.AppTestBase;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    @Test
    public void seededAccountLogsInToBackendAndChat() throws Exception {
        AppHarness.login("13800000001", "123456");
        assertEquals("10001", MySharedPreferencesUtils.getUserId());
        assertEquals("小明", MySharedPreferencesUtils.getPetName());
        assertFalse("".equals(MySharedPreferencesUtils.getUserface()));
        assertEquals("10001", EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void wrongPasswordAndEmptyFieldAreRefused() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_et_phone)).setText("13800000001");
        activity.findViewById(R.id.login_btn_login).performClick();
        // The empty-field check runs before any request, so the toast can be read at once without
        // waiting.
        assertEquals("手机号和密码不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.login_et_password)).setText("wrong");
        activity.findViewById(R.id.login_btn_login).performClick();
        // The wrong password goes to the server, so this toast has to be awaited. Afterwards the
        // stored user ID is still empty.
        AppHarness.awaitToast("手机号或密码错误");
        assertFalse(activity.isFinishing());
        assertEquals("", MySharedPreferencesUtils.getUserId());
    }
}
