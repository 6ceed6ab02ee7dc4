/*
 * Drives the account settings screen under Robolectric against the backend that `signIn` uses. The
 * first test goes the whole way from the mine tab: it edits the nickname and sex, replaces the
 * avatar through a gallery pick and crop, then logs out and checks that a fresh start stays signed
 * out. The second test feeds a camera result to a recreated screen on a device with no cropping
 * app. The third opens the about and privacy pages and clears the cache. `dialog` waits for a
 * dialog fragment by tag and returns its view, which `tapButton` searches for a button by its
 * text; `SharedPref` and the static `User` fields carry the signed-in state that the assertions
 * read.
 */
package com.dorratec.unicorn.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorratec.unicorn.JobTest;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.coupon.WebActivity;
import com.dorratec.unicorn.activity.user.AboutUsActivity;
import com.dorratec.unicorn.activity.user.UserSettingActivity;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.tool.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J16: account settings, opened from the mine tab. */
public class SettingsTest extends JobTest {

    @Test
    public void settingsChangeNicknameSexAndAvatarThenLogOut() throws Exception {
        // as the log-in screen leaves it
        SharedPref.put("auto_login", true);
        // The saved account and password, together with `auto_login`, are what let the final
        // restart check prove that log-out really undoes auto log-in.
        SharedPref.put("account", "13800000001");
        SharedPref.put("pwd", "123456");
        signIn("13800000001", "123456");
        MainActivity main = MineTest.openMineTab();
        // The mine tab loads the profile asynchronously, so the test polls for the name before
        // going on.
        waitUntil("the profile", () -> shows(main.getWindow().getDecorView(), "张三"));
        main.findViewById(R.id.tv_setting).performClick();
        // Robolectric does not start the next activity itself, so the test takes its intent and
        // builds that screen by hand.
        Intent open = MineTest.next(main);
        assertEquals(UserSettingActivity.class.getName(), open.getComponent().getClassName());
        UserSettingActivity activity = Robolectric.buildActivity(UserSettingActivity.class, open).setup().get();
        assertEquals("张三", text(activity, R.id.tv_nickName));
        assertEquals("男", text(activity, R.id.tv_sex));

        activity.findViewById(R.id.action_nickName).performClick();
        // Returns only once a fragment with this tag exists, so the clicks that follow hit a
        // dialog that is actually shown.
        View input = dialog(activity, "SingleInputDialog");
        ((EditText) input.findViewById(R.id.et_data)).setText("张三丰");
        input.findViewById(R.id.btn_confirm).performClick();
        // the mine tab refreshes from the server after the change
        waitUntil("the new nickname", () -> shows(main.getWindow().getDecorView(), "张三丰"));
        // The settings screen must show the new name as well, not only the refreshed mine tab.
        assertEquals("张三丰", text(activity, R.id.tv_nickName));

        activity.findViewById(R.id.action_sex).performClick();
        tapButton(dialog(activity, "actionSheet"), "女");
        // The sex change goes through the server, so the label is polled rather than read at once.
        waitUntil("the new sex", () -> "女".equals(text(activity, R.id.tv_sex)));

        // avatar: gallery, crop, upload; the mine tab then loads the new photo's address
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("gallery", "gallery.Pick"));
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("gallery", "gallery.Pick"),
                pickFilter());
        // and an app that crops
        IntentFilter cropper = new IntentFilter("com.android.camera.action.CROP");
        // Built like `pickFilter`, but for the crop action, so the crop intent that follows the
        // pick also finds an activity.
        cropper.addCategory(Intent.CATEGORY_DEFAULT);
        cropper.addDataType("image/*");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("gallery", "gallery.Crop"));
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("gallery", "gallery.Crop"), cropper);
        activity.findViewById(R.id.action_userIcon).performClick();
        tapButton(dialog(activity, "actionSheet"), "相册");
        ShadowActivity shadow = shadowOf(activity);
        // The pick is started for a result; the test answers it as a gallery would, with an image
        // content URI.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Only after the pick result does the screen start the crop; its answer is a 200x200
        // bitmap in the `data` extra.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadow.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        // The upload counts as done once `User.userIcon` holds a path with this file prefix.
        waitUntil("the uploaded avatar", () -> User.userIcon != null && User.userIcon.contains("files/avatar-100001-"));

        activity.findViewById(R.id.btn_logout).performClick();
        View confirm = dialog(activity, "ConfirmDialog");
        assertTrue(shows(confirm, "您确认要退出登录吗"));
        tapButton(confirm, "确认");
        // The screen finishes itself once log-out has gone through.
        waitUntil("the log-out", activity::isFinishing);
        assertFalse(User.isLogin);
        // The stored token must be cleared to an empty string, not just left expired.
        assertEquals("", SharedPref.get("token", ""));
        waitUntil("the mine tab reset", () -> shows(main.getWindow().getDecorView(), "点击头像登录"));

        // the next start stays signed out
        MainActivity again = MineTest.openMineTab();
        // No signal marks the end of start-up requests, so the test waits a fixed second of wall
        // time before checking that auto log-in did not happen.
        long second = System.currentTimeMillis() + 1000;
        waitUntil("the start-up answers", () -> System.currentTimeMillis() > second);
        assertFalse(User.isLogin);
        assertTrue(shows(again.getWindow().getDecorView(), "点击头像登录"));
    }

    @Test
    public void cameraPhotoOutlivesTheScreenAndAPhoneWithoutACropperSaysSo() throws Exception {
        signIn("13800000001", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A camera activity matching `ACTION_IMAGE_CAPTURE` is registered so that the capture
        // intent resolves; no cropping app is registered here.
        ComponentName camera = new ComponentName("camera", "camera.Shoot");
        IntentFilter shoot = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        shoot.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, shoot);
        // The public pictures directory is made beforehand, so it already exists when the screen
        // uses it.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        ActivityController<UserSettingActivity> settings = Robolectric.buildActivity(UserSettingActivity.class).setup();
        settings.get().findViewById(R.id.action_userIcon).performClick();
        tapButton(dialog(settings.get(), "actionSheet"), "相机");
        Intent photo = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
        // the system ends the screen while the camera is open; as on a phone, no app means no start
        settings.recreate();
        // With checking on, starting an intent that no activity matches fails as it would on a
        // phone, so the crop start fails and a toast appears.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The camera result carries no data intent.
        shadowOf(settings.get()).receiveResult(photo, Activity.RESULT_OK, null);
        assertEquals("无法裁剪图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsOpenAboutPrivacyAndClearTheCache() throws Exception {
        signIn("13800000001", "123456");
        UserSettingActivity activity = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        activity.findViewById(R.id.action_aboutUS).performClick();
        Intent about = MineTest.next(activity);
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        Activity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        // The about page must show the version text.
        assertTrue(shows(aboutUs.getWindow().getDecorView(), "版本 1.0"));

        activity.findViewById(R.id.action_privacy).performClick();
        Intent privacy = MineTest.next(activity);
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        // Only the tail of the privacy URL is checked, so the host part may vary.
        assertTrue(privacy.getStringExtra("url").endsWith("/yinsi.html"));

        activity.findViewById(R.id.action_clearCache).performClick();
        // Clearing the cache is asynchronous, so the test polls for the success toast.
        waitUntil("the cache cleared", () -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static IntentFilter pickFilter() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        return filter;
    }

    /**
     * Reads a `TextView`'s current text by id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown dialog fragment with this tag (framework or, for the action sheet, support). */
    private static View dialog(UserSettingActivity activity, String tag) {
        // Action sheets live in the support manager and the other dialogs in the framework one, so
        // both are polled; the framework manager wins if a tag exists in both.
        waitUntil(tag, () -> activity.getFragmentManager().findFragmentByTag(tag) != null
                || activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        if (activity.getFragmentManager().findFragmentByTag(tag) != null) {
            return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
        }
        return ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag))
                .getDialog().getWindow().getDecorView();
    }

    /**
     * Searches depth first and clicks each `TextView`, buttons included, whose text matches
     * exactly; a matching node's children are not searched, sibling matches are also clicked, and
     * no match clicks nothing.
     */
    private static void tapButton(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                tapButton(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
