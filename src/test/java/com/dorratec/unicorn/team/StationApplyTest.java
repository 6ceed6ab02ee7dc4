/*
 * Walks a user through applying for a service station under Robolectric. The business screen's
 * entry opens the form; the form and its region dialog lead to the lamp box choice, and that
 * choice leads to the audit screen. A second test starts from a station the server holds in a
 * later state and uploads front and side photos through a gallery pick and a crop, answering each
 * by feeding a result back to the audit activity. Each screen is followed by popping the
 * started-intent queue of the activity that opened it and building the next activity from that
 * intent. fetched reads the station's current state the same way, through the business entry.
 */
package com.dorratec.unicorn.team;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorratec.unicorn.JobTest;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.team.ApplyCSActivity;
import com.dorratec.unicorn.activity.team.BusinessActivity;
import com.dorratec.unicorn.activity.team.IsAuditingStationActivity;
import com.dorratec.unicorn.activity.team.SelectLampActivity;
import com.dorratec.unicorn.model.ServiceStationBean;
import com.dorratec.unicorn.util.PermissionUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** J31: apply for a service station, choose and sign its lamp box, and see the audit state. */
public class StationApplyTest extends JobTest {

    @Test
    public void appliesChoosesTheLampBoxAndWaitsForTheAudit() throws Exception {
        signIn("13800000002", "123456");
        BusinessActivity business = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        Button station = business.findViewById(R.id.btn_apply_1);
        // The entry's text is waited on so that the click acts on the loaded entry.
        waitUntil("the business entries", () -> "申请服务站".equals(station.getText().toString()));
        station.performClick();
        // Popping this intent keeps the queue in order for the later fetched call, which pops the
        // next intent of the same activity.
        Intent form = next(business, ApplyCSActivity.class);

        ApplyCSActivity apply = Robolectric.buildActivity(ApplyCSActivity.class, form).setup().get();
        type(apply, R.id.et_shop_name, "李四水果店");
        type(apply, R.id.et_applicant_name, "李四");
        type(apply, R.id.et_phone_number, "13800000002");
        type(apply, R.id.et_station_address, "文二路8号");
        type(apply, R.id.et_introducer_phone, "13800000001");
        type(apply, R.id.et_introducer_account, "13800000001");
        // With the checkbox ticked, the region is the only thing left unset, and the toast below
        // complains of missing information.
        apply.findViewById(R.id.iv_checkbox).performClick();
        apply.findViewById(R.id.btn_apply).performClick();
        assertEquals("有部分信息未填入！", ShadowToast.getTextOfLatestToast());

        apply.findViewById(R.id.action_address_scale).performClick();
        waitUntil("the region dialog", () -> apply.getFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DialogFragment));
        // The dialog is found by type; all later lookups search its decor view.
        View regions = apply.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).map(f -> ((DialogFragment) f).getDialog().getWindow().getDecorView())
                .findFirst().get();
        waitUntil("the regions", () -> shows(regions, "浙江省"));
        RecyclerView regionList = regions.findViewById(R.id.recyclerView);
        // Each tap replaces the rows with the next level (province, city, district), so each wait
        // looks for a name from that next level.
        tap(regionList, "浙江省");
        waitUntil("the cities", () -> shows(regions, "杭州市"));
        tap(regionList, "杭州市");
        waitUntil("the districts", () -> shows(regions, "西湖区"));
        // back to the provinces and another one: its cities wait for a choice, the city header takes no tap
        regions.findViewById(R.id.tv_address_provincial).performClick();
        waitUntil("the provinces", () -> shows(regionList, "广东省"));
        tap(regionList, "广东省");
        // Dispatched as a real touch rather than performClick, because performClick calls the
        // click listener even on a disabled view.
        touch(regions.findViewById(R.id.tv_address_city));
        // The new province's cities are still listed, so touching the city header changed nothing.
        waitUntil("the cities of 广东省", () -> shows(regionList, "广州市"));
        regions.findViewById(R.id.tv_address_provincial).performClick();
        // The chain is run again from the provinces, so the final choice is a complete province,
        // city and district.
        waitUntil("the provinces", () -> shows(regionList, "浙江省"));
        tap(regionList, "浙江省");
        waitUntil("the cities", () -> shows(regionList, "杭州市"));
        tap(regionList, "杭州市");
        waitUntil("the districts", () -> shows(regions, "西湖区"));
        tap(regionList, "西湖区");
        waitUntil("the chosen region", () -> ((TextView) apply.findViewById(R.id.action_address_scale))
                .getText().toString().contains("西湖区"));
        // With the region set, every field is filled and the form now starts the lamp box screen.
        apply.findViewById(R.id.btn_apply).performClick();
        Intent lamps = next(apply, SelectLampActivity.class);

        SelectLampActivity select = Robolectric.buildActivity(SelectLampActivity.class, lamps).setup().get();
        RecyclerView goods = select.findViewById(R.id.recyclerView);
        waitUntil("the lamp boxes", () -> goods.getAdapter().getItemCount() > 0);
        assertTrue(rows(goods).get(0), rows(goods).get(0).contains("灯箱"));
        // the user swipes one card on, and the gallery settles on the second box
        waitUntil("the cards", () -> goods.getChildCount() > 0);
        // Scrolls by one card's width, as a swipe would.
        goods.smoothScrollBy(goods.getChildAt(0).getWidth(), 0);
        // Runs the main looper's queued work over three seconds of clock, so the scroll and its
        // settling end before the confirmation.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        select.findViewById(R.id.btn_purchase_confirm).performClick();
        // The confirmation starts two screens, in this order: the VIEW intent is popped first,
        // then next expects the audit screen.
        waitUntil("the signing", () -> shadowOf(select).peekNextStartedActivity() != null);
        // the lamp box's page opens in the Taobao app over the audit screen
        assertEquals(Intent.ACTION_VIEW, shadowOf(select).getNextStartedActivity().getAction());
        Intent audit = next(select, IsAuditingStationActivity.class);

        // the server holds the application in its first audit with the box chosen
        ServiceStationBean held = fetched(business);
        // State 0 is the first audit; the second test sees 2 before its upload and 3 after.
        assertEquals(0, held.getState());
        assertEquals("李四水果店", held.getStore());
        assertEquals("600000000002", held.getOrdeNum());

        IsAuditingStationActivity auditing = Robolectric.buildActivity(IsAuditingStationActivity.class, audit).setup().get();
        // The expected title comes from the app's string resource.
        assertEquals(auditing.getString(R.string.apply_explain_1),
                ((TextView) auditing.findViewById(R.id.tv_audit_title)).getText().toString());
        assertTrue(shows(auditing.getWindow().getDecorView(), "李四水果店"));
    }

    @Test
    public void uploadsTheLampBoxPhotosForTheSecondAudit() throws Exception {
        signIn("13800000001", "123456");
        // the user grants the camera and storage, and the phone has a gallery to pick the photos from
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.needPermissions);
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(gallery);
        IntentFilter images = new IntentFilter(Intent.ACTION_PICK);
        images.addCategory(Intent.CATEGORY_DEFAULT);
        images.addDataType("image/*");
        pm.addIntentFilterForActivity(gallery, images);

        BusinessActivity business = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        waitUntil("the business entries", () -> "申请服务站".contentEquals(
                ((Button) business.findViewById(R.id.btn_apply_1)).getText()));
        // This account's station comes back from the same entry in state 2.
        ServiceStationBean approved = fetched(business);
        assertEquals(2, approved.getState());
        // the form screen sends a station under audit on to the audit screen
        ApplyCSActivity form = Robolectric.buildActivity(ApplyCSActivity.class,
                new Intent(business, ApplyCSActivity.class).putExtra("station", approved)).setup().get();
        Intent audit = next(form, IsAuditingStationActivity.class);
        IsAuditingStationActivity auditing = Robolectric.buildActivity(IsAuditingStationActivity.class, audit).setup().get();
        // The photo upload area is visible in this state.
        assertEquals(View.VISIBLE, auditing.findViewById(R.id.layout_upload_picture).getVisibility());

        // the front picture is taken twice before the side one, which the upload waits for
        int[] faces = {R.id.up_front, R.id.up_front, R.id.up_side};
        for (int i = 0; i < faces.length; i++) {
            if (i == 2) {
                auditing.findViewById(R.id.btn_apply).performClick();
                assertEquals("未能获取到选中的图片", ShadowToast.getTextOfLatestToast());
            }
            // Each pass opens the choices from that face's own add button, picks 相册, and then
            // answers two results in turn.
            auditing.findViewById(faces[i]).findViewById(R.id.action_add).performClick();
            waitUntil("the picture choices", () -> ShadowDialog.getLatestDialog() != null
                    && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册"));
            tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册");
            Intent pick = shadowOf(auditing).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // The gallery answers with a media content URI, after which the activity starts a
            // crop.
            shadowOf(auditing).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/7")));
            waitUntil("the crop", () -> shadowOf(auditing).peekNextStartedActivityForResult() != null);
            Intent crop = shadowOf(auditing).getNextStartedActivityForResult().intent;
            // The crop answers with a 200 by 200 bitmap in the "data" extra.
            shadowOf(auditing).receiveResult(crop, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        }
        // Drained so that next below pops the intent the apply button starts.
        while (shadowOf(auditing).getNextStartedActivity() != null) {
            // the gallery and crop screens, already answered
        }
        auditing.findViewById(R.id.btn_apply).performClick();
        Intent second = next(auditing, ApplyCSActivity.class);
        // The forwarded station is now in state 3, and the audit screen finishes itself.
        assertEquals(3, ((ServiceStationBean) second.getSerializableExtra("station")).getState());
        assertTrue(auditing.isFinishing());
    }

    /** The station as the business screen fetches it again, through its service-station entry. */
    private ServiceStationBean fetched(BusinessActivity business) {
        business.findViewById(R.id.btn_apply_1).performClick();
        // Each call pops the form intent, so it can be repeated on the same business activity.
        return (ServiceStationBean) next(business, ApplyCSActivity.class).getSerializableExtra("station");
    }

    /**
     * Waits for and pops the oldest unread intent this activity started; if another screen is
     * queued ahead of the expected one, the class assertion fails.
     */
    private static Intent next(Activity from, Class<?> to) {
        waitUntil(to.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A finger's tap, which a disabled view does not take. */
    private static void touch(View view) {
        // A down at (5, 5) and an up 50 ms later make one short tap inside the view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // A view posts its click after the up event, so the looper is idled to run it before the
        // caller checks.
        shadowOf(getMainLooper()).idle();
    }
}
