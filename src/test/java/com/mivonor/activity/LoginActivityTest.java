/*
 * Checks that starting WeChat sign-in launches LoginActivity, and that the activity finishes
 * during create, shows a toast and leaves no user signed in.
 */
package com.mivonor.activity;

import android.app.Application;
import android.content.Intent;

import com.mivonor.model.User;
import com.mivonor.utils.ToastUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginActivityTest {

    /** WeChat sign-in starts, says why it can't go on here (no WeChat app id), and signs nobody in. */
    @Test
    public void signInEndsWithoutAUserHere() {
        Application app = RuntimeEnvironment.getApplication();
        // The toast helper gets the application first. currentUser is cleared so that a user left
        // over from another test cannot make isLogin true.
        ToastUtils.init(app);
        User.currentUser = null;

        LoginActivity.startLoginWithWeChat(app);
        // Under Robolectric the start is only recorded. The activity is then built from that same
        // intent, so it sees whatever extras the launcher set.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, started).create().get();
        assertTrue(activity.isFinishing());
        assertEquals("微信登录未配置", ShadowToast.getTextOfLatestToast());
        assertFalse(User.isLogin());
    }
}
