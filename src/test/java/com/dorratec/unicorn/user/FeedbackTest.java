/*
 * Opens feedback from the settings screen, takes the started intent with MineTest.next and checks
 * the length rule before sending. A text that is too short is refused with a length toast and the
 * screen stays open. A long enough text is sent, after which the screen finishes with a thanks
 * toast.
 */
package com.dorratec.unicorn.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.dorratec.unicorn.JobTest;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.user.FeedbackActivity;
import com.dorratec.unicorn.activity.user.UserSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J18: feedback from the settings screen; too short a text is refused before sending. */
public class FeedbackTest extends JobTest {

    @Test
    public void feedbackIsSentAndTooShortTextIsRefused() throws Exception {
        signIn("13800000001", "123456");
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        settings.findViewById(R.id.action_feedback).performClick();
        Intent open = MineTest.next(settings);
        assertEquals(FeedbackActivity.class.getName(), open.getComponent().getClassName());
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        EditText content = activity.findViewById(R.id.et_content);

        // The text is 5 characters with its spaces and 3 without, under the minimum of 6 either
        // way, so the refusal holds whether or not spaces are trimmed.
        content.setText(" 太慢了 ");
        activity.findViewById(R.id.btn_commit).performClick();
        assertEquals("文字长度：6~200字", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // This text is 14 characters, inside the 6 to 200 range, so it goes to the server.
        content.setText("搜索结果加载太慢了，希望改进");
        activity.findViewById(R.id.btn_commit).performClick();
        waitUntil("the answer", activity::isFinishing);
        assertEquals("感谢您提交的宝贵意见", ShadowToast.getTextOfLatestToast());
    }
}
