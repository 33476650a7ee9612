/*
 * Robolectric tests for the personal "Me" screens: the Me tab, account and phone binding, profile
 * editing and avatar upload, syncing user info to the watch, log out, WeChat Sport binding, About,
 * heart rate detail and the guide pages. Most tests sign up through the base class and write into
 * the server's profile map to set what a screen should show. They then open the screen, click its
 * views and check its text, visibility, launched screens, toasts, the server's maps and the
 * watch's settings. idle, settle and later run queued work before each check. AppConfig,
 * UserManager and WXAPIFactory are static and shared across tests, so each test reads or resets
 * what it changes.
 */
package com.yf.smart.weloopx.module.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yf.lib.bluetooth.device.task.impl.SettingTask;
import com.yf.smart.weloopx.OpenScreens;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.config.AppConfig;
import com.yf.smart.weloopx.app.entry.main.MainEntryActivity;
import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.device.DeviceManager;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.storage.db.local.preference.UserPreferences;
import com.yf.smart.weloopx.core.utils.ImageUtils;
import com.yf.smart.weloopx.module.login.activity.AboutUsActivity;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;
import com.yf.smart.weloopx.module.login.activity.MyHeartRateDetailActivity;
import com.yf.smart.weloopx.module.device.WatchTestBase;
import com.yf.smart.weloopx.module.login.register.SyncUserInfoFragment;
import com.yf.smart.weloopx.module.personal.activity.AccountBindingActivity;
import com.yf.smart.weloopx.module.personal.activity.EditAccountInfoActivity;
import com.yf.smart.weloopx.module.personal.activity.GuideActivity;
import com.yf.smart.weloopx.module.personal.activity.PhoneBindingActivity;
import com.yf.smart.weloopx.module.personal.messageNotificaion.activity.MessageNotification;
import com.yf.smart.weloopx.module.personal.wechat.activity.WeChatSportActivity;
import com.yf.smart.weloopx.module.personal.wechat.sport.WeChatBindState;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MeTest extends WatchTestBase {
    /**
     * Casts the view to TextView, so a ClassCastException is thrown if the id names a view of
     * another type.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the main screen on the Me tab. Tests that need server data fill profile() before
     * calling this.
     */
    private static MainEntryActivity meTab() {
        MainEntryActivity main = start(MainEntryActivity.class);
        click(main, R.id.tab_me);
        return main;
    }

    /**
     * Returns the live profile map of the account signed up under PHONE, so a put here changes
     * what the server answers from then on.
     */
    private Map<String, Object> profile() {
        return server.accounts.get(PHONE).profile;
    }

    @Test
    public void meTabShowsWhatTheServerHoldsForTheUser() {
        signUp();
        profile().put("nickname", "Ann");
        profile().put("medal", 3);
        profile().put("bestSteps", 23456);
        profile().put("bestDistance", 10500);
        // Two messages, so the unread badge is expected to read "2" and be visible.
        profile().put("messages", new ArrayList<>(Arrays.asList("Welcome", "A new medal")));
        MainEntryActivity main = meTab();
        assertEquals("Ann", text(main, R.id.tvNikeName));
        assertEquals(main.getString(R.string.me_medal_count, 3), text(main, R.id.tvMedal));
        RecyclerView bests = (RecyclerView) main.findViewById(R.id.rvPersonalBest);
        // Row 0 of the personal bests holds steps and row 1 holds distance.
        assertEquals("23456", ((TextView) bests.getChildAt(0).findViewById(R.id.tvDataValue)).getText());
        // A distance of 10500 is shown as 10500 / 1000 with two decimals, giving "10.50 km".
        assertEquals("10.50 km", ((TextView) bests.getChildAt(1).findViewById(R.id.tvDataValue)).getText());
        // The bound number is masked to its first three and last four digits, as 13900001111
        // becomes 139****1111 later on.
        assertEquals("138****5678", ((TextView) main.findViewById(R.id.vBindAccount).findViewById(R.id.option_value)).getText());
        assertEquals("2", text(main, R.id.tvMsgNum));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvMsgNum).getVisibility());
    }

    @Test
    public void messageEntryOpensTheMessagesTheServerHolds() {
        signUp();
        profile().put("messages", new ArrayList<>(Arrays.asList("Welcome", "A new medal")));
        MainEntryActivity main = meTab();
        main.findViewById(R.id.btnMsgNotify).performClick();
        // Robolectric only records the launch intent and does not start the screen, so the launch
        // is checked by class name and the screen is then started on its own.
        assertEquals(MessageNotification.class.getName(), started(main));
        MessageNotification messages = start(MessageNotification.class);
        idle();
        ViewGroup content = (ViewGroup) messages.findViewById(android.R.id.content);
        // Both messages are expected joined by a newline in the first child of the content view.
        assertEquals("Welcome\nA new medal", ((TextView) content.getChildAt(0)).getText().toString());
    }

    private static String value(View row) {
        return ((TextView) row.findViewById(R.id.value)).getText().toString();
    }

    @Test
    public void bindingsShowAsTheServerHoldsThemAndAPhoneIsBoundOnlyWithItsCode() {
        signUp();
        profile().put("bindToWeChat", 1);
        profile().put("wxNickName", "Ann");
        // Logs in again so the WeChat binding just put on the server reaches the client before the
        // binding screen opens.
        AccountManager.getInstance().login(PHONE, ImageUtils.encode(PASSWORD, 32), MUST_SUCCEED);
        idle();
        // The controller is kept so the same screen can be paused and resumed at the end to show
        // the rebound number.
        ActivityController<AccountBindingActivity> controller = Robolectric.buildActivity(AccountBindingActivity.class).setup();
        AccountBindingActivity overview = controller.get();
        View phone = overview.findViewById(R.id.phone_bind);
        View weChat = overview.findViewById(R.id.we_chat_bind);
        View qq = overview.findViewById(R.id.qq_bind);
        assertEquals("138****5678", value(phone));
        assertEquals("Ann", value(weChat));
        // A bound WeChat row hides its bind button. The unbound QQ row shows the button and hides
        // its value.
        assertEquals(View.GONE, weChat.findViewById(R.id.status_bind).getVisibility());
        assertEquals(View.VISIBLE, qq.findViewById(R.id.status_bind).getVisibility());
        assertEquals(View.GONE, qq.findViewById(R.id.value).getVisibility());
        phone.findViewById(R.id.status_bind).performClick();
        assertEquals(PhoneBindingActivity.class.getName(), started(overview));

        String mobile = "13900001111";
        PhoneBindingActivity binding = start(PhoneBindingActivity.class);
        type(binding, R.id.etPhone, mobile);
        click(binding, R.id.btnGetCode);
        // Reads the code the server issued for the new number, stored under the number followed by
        // "/3".
        String code = server.smsCodes.get(mobile + "/3");
        // Types a code that surely differs from the issued one: "111111" if the issued code is
        // "000000", otherwise "000000".
        type(binding, R.id.etVerifyCode, "000000".equals(code) ? "111111" : "000000");
        click(binding, R.id.btnSubmit);
        // A wrong code gives this toast and creates no account under the new number.
        assertEquals("The SMS code is wrong or has expired", toast());
        assertFalse(server.accounts.containsKey(mobile));
        type(binding, R.id.etVerifyCode, code);
        click(binding, R.id.btnSubmit);
        assertTrue(binding.isFinishing());
        // A correct code moves the account: it is now keyed by the new number, and the PHONE entry
        // is gone.
        assertEquals(mobile, server.accounts.get(mobile).mobile);
        assertFalse(server.accounts.containsKey(PHONE));
        // Pausing and resuming makes the overview redraw, so the phone row shows the masked new
        // number.
        controller.pause().resume();
        assertEquals("139****1111", value(phone));
    }

    @Test
    public void medalTipOpensAndNineQuickNicknameTapsToggleTheDeviceFilter() {
        signUp();
        MainEntryActivity main = meTab();
        // Tapping the medal count opens the MedalTipFragment dialog, and bIKnow dismisses it. idle
        // runs the removal before isAdded is checked.
        click(main, R.id.tvMedal);
        Fragment tip = main.getFragmentManager().findFragmentByTag("MedalTipFragment");
        assertTrue(tip.isAdded());
        ((android.app.DialogFragment) tip).getDialog().findViewById(R.id.bIKnow).performClick();
        idle();
        assertFalse(tip.isAdded());

        // AppConfig is shared across tests, so the starting state of the filter is read rather
        // than assumed.
        boolean shown = AppConfig.getInstance().isDeviceFilterEnabled();
        // Eight quick taps must leave the filter unchanged; only the ninth tap toggles it.
        for (int i = 0; i < 8; i++) {
            main.findViewById(R.id.tvNikeName).performClick();
        }
        assertEquals(shown, AppConfig.getInstance().isDeviceFilterEnabled());
        main.findViewById(R.id.tvNikeName).performClick();
        assertEquals(!shown, AppConfig.getInstance().isDeviceFilterEnabled());
        // The toast matches the new state: a filter that was shown is now hidden, giving
        // hide_device_filter.
        assertEquals(main.getString(shown ? R.string.hide_device_filter : R.string.show_device_filter), toast());
    }

    /** Picks the value at offset in the row's picker. */
    private static void pick(Activity screen, int row, int offset) {
        click(screen, row);
        // The click opened a popup, and the application's shadow returns the most recent popup
        // window, which is that one.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPicker) picker.findViewById(R.id.npValue)).setValue(offset);
        picker.findViewById(R.id.btnPickerOk).performClick();
    }

    @Test
    public void editedHeightAndNicknameAreSavedAndSentToTheWatchButABlankNicknameIsRefused() {
        signUp();
        // Connecting first lets the saved height be checked later in the watch's settings.
        connect();
        EditAccountInfoActivity edit = start(EditAccountInfoActivity.class);
        // The offset is the target minus the picker's lowest value: 180 - 50 = 130 lands on 180,
        // as the next line checks.
        pick(edit, R.id.height, 180 - 50);
        assertEquals("180cm", ((TextView) edit.findViewById(R.id.height).findViewById(R.id.attribute_value)).getText());
        // Written the same way for 70 with a base of 10, giving offset 60.
        pick(edit, R.id.weight, 70 - 10);
        pick(edit, R.id.goal, 7);

        TextView nickname = (TextView) edit.findViewById(R.id.nick_name).findViewById(R.id.attribute_value);
        // An empty nickname and a whitespace-only one are both refused, each with its own dialog
        // message, and neither reaches the server.
        for (String blank : new String[]{"", "   "}) {
            nickname.setText(blank);
            click(edit, R.id.tvRight);
            assertEquals(edit.getString(blank.isEmpty() ? R.string.nickname_null : R.string.nickname_all_empty),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_tv_msg)).getText());
            assertFalse(profile().containsKey("nickname"));
        }
        // Surrounding spaces are trimmed, so " Bo " is saved as "Bo".
        nickname.setText(" Bo ");
        click(edit, R.id.tvRight);
        // settle lets the profile upload and the watch write finish before they are checked.
        settle();
        assertEquals("Bo", profile().get("nickname"));
        assertEquals(180, profile().get("stature"));
        assertEquals(180, UserManager.getInstance().getUserReader().getStature());
        // Reads the user settings the watch received, keyed by SettingTask.KEY_USER shifted left
        // by 8.
        byte[] sent = watch.settings.get(SettingTask.KEY_USER << 8);
        // Byte 2 holds the height. It is masked with 0xFF because 180 stored as a signed byte
        // reads as -76.
        assertEquals(180, sent[2] & 0xFF);
        assertTrue(edit.isFinishing());
    }

    /** A screen's fragment that SyncUserInfoFragment reports to. */
    public static class SyncHost extends Fragment implements SyncUserInfoFragment.SyncResultListener {
        /**
         * Stays null until SyncUserInfoFragment calls onSyncResult.
         */
        Integer result;

        @Override
        public void onSyncResult(int code) {
            result = code;
        }
    }

    @Test
    public void userInfoForAnIncompleteProfileIsNotSentAndASilentWatchGivesMinus2() {
        signUp();
        SyncHost host = new SyncHost();
        // A plain Activity hosts the fragment. commitNow attaches the host at once, so its child
        // fragment manager can be used on the next line.
        Activity screen = start(Activity.class);
        screen.getFragmentManager().beginTransaction().add(host, "host").commitNow();
        // A freshly signed-up account has no height, weight or step goal, so the sync is refused
        // and returns false.
        assertFalse(SyncUserInfoFragment.trySyncUserInfo(host.getChildFragmentManager(), ""));
        UserAccountEntity account = UserManager.getInstance().getUserReader().getUserEntity();
        account.setStature(170);
        account.setWeight(60);
        account.setStepValue(8000);
        connect();
        // A silent watch never answers. Running the clock 11 seconds ahead ends the wait, and the
        // host gets -2.
        watch.silent = true;
        assertTrue(SyncUserInfoFragment.trySyncUserInfo(host.getChildFragmentManager(), ""));
        later(11000);
        assertEquals(Integer.valueOf(-2), host.result);
    }

    @Test
    public void logOutDisconnectsTheWatchEndsTheSessionAndShowsLogin() {
        signUp();
        connect();
        // The token is kept so the test can check that the server dropped it at log out.
        String token = UserManager.getInstance().getAccessToken();
        MainEntryActivity main = meTab();
        OpenScreens.awaitFirmwareCheck();   // its request would otherwise meet the ended session
        settle();
        // The logout row opens a confirm dialog tagged "logout" in the Me fragment's child
        // manager; rv_tv_sure confirms it.
        click(main, R.id.vLogout);
        Fragment me = main.getFragmentManager().findFragmentById(R.id.main_container);
        ((android.app.DialogFragment) me.getChildFragmentManager().findFragmentByTag("logout"))
                .getDialog().findViewById(R.id.rv_tv_sure).performClick();
        settle();
        // Logging out disconnects the watch, removes the token on the server, clears the login,
        // opens the login screen and finishes the main screen.
        assertFalse(DeviceManager.getInstance().isConnected());
        assertFalse(server.tokens.containsKey(token));
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals(LoginActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());
        // The login screen itself launches nothing further when started.
        assertNull(started(start(LoginActivity.class)));
    }

    @Test
    public void weChatBindWithoutWeChatShowsItsToastAndTheBindStateIsStoredAsTheServerAnswers() {
        signUp();
        ActivityController<WeChatSportActivity> controller = Robolectric.buildActivity(WeChatSportActivity.class).setup();
        WeChatSportActivity screen = controller.get();
        idle();
        // An unbound account shows the bind label on the button.
        assertEquals(screen.getString(R.string.bind), text(screen, R.id.bConnect));
        click(screen, R.id.bConnect);
        // WeChat is not installed by default, so the tap gives the uninstalled toast and no ticket
        // is requested from the server.
        assertEquals(screen.getString(R.string.wechat_uninstalled), toast());
        assertFalse(profile().containsKey("wechatTicket"));

        // The flag is static, so it is reset in finally and later tests again see WeChat as
        // missing.
        WXAPIFactory.installed = true;
        try {
            later(1000);
            click(screen, R.id.bConnect);
            // The tap handed one request to WeChat. It must have profileType 1 and carry the
            // ticket the server stored as its extMsg.
            JumpToBizProfile.Req req = WXAPIFactory.sent.remove(0);
            assertEquals(1, req.profileType);
            assertEquals(profile().get("wechatTicket"), req.extMsg);
        } finally {
            WXAPIFactory.installed = false;
        }
        profile().put("wechatSport", 1);
        // After the server reports the sport binding, a resume reloads it. The bind state, the
        // user preference KEY_WECHAT_BOUND (1) and the button label all follow.
        controller.pause().resume();
        idle();
        assertTrue(WeChatBindState.getInstance().isBound());
        assertEquals(1, UserPreferences.getInstance(screen, UserManager.getInstance().getUserId()).getInt("KEY_WECHAT_BOUND", 0));
        assertEquals(screen.getString(R.string.wechat_sport_open_ranking), text(screen, R.id.bConnect));
    }

    @Test
    public void aboutShowsTheVersionAndFiveQuickLogoTapsRevealTheAppInfo() {
        AboutUsActivity about = start(AboutUsActivity.class);
        // The version label is the app name followed by "V1.0".
        assertEquals(about.getString(R.string.app_name) + "V1.0", text(about, R.id.tv_version));
        // Four quick logo taps keep the app info hidden; the fifth reveals it.
        for (int i = 0; i < 4; i++) {
            about.findViewById(R.id.ivLogo).performClick();
        }
        assertEquals(View.GONE, about.findViewById(R.id.tvAppInfo).getVisibility());
        about.findViewById(R.id.ivLogo).performClick();
        assertEquals(View.VISIBLE, about.findViewById(R.id.tvAppInfo).getVisibility());
        click(about, R.id.txt_about_us);
        // The about link opens a screen whose data is the server's URL plus "/about".
        assertEquals(server.url() + "/about", shadowOf(about).getNextStartedActivity().getDataString());
    }

    /**
     * Opens the detail screen with the heart rate passed as the "heartRateValue" extra.
     */
    private static MyHeartRateDetailActivity heartRate(int value) {
        return Robolectric.buildActivity(MyHeartRateDetailActivity.class,
                new Intent().putExtra("heartRateValue", value)).setup().get();
    }

    @Test
    public void heartRateAbove100IsHighBelow60SlowElseNormal() {
        // 101 is above 100, so it is high; 59 is below 60, so it is slow.
        MyHeartRateDetailActivity high = heartRate(101);
        assertEquals("101bpm", text(high, R.id.my_heart_rate_value));
        assertEquals(high.getString(R.string.heart_rate_high), text(high, R.id.my_heart_rate_detail));
        assertEquals(high.getString(R.string.heart_rate_high_tips), text(high, R.id.heart_tips));
        MyHeartRateDetailActivity slow = heartRate(59);
        assertEquals(slow.getString(R.string.heart_rate_slow), text(slow, R.id.my_heart_rate_detail));
        assertEquals(slow.getString(R.string.heart_rate_slow_tips), text(slow, R.id.heart_tips));
        // Both bounds, 60 and 100, count as normal: the heart image becomes invisible and the tips
        // are gone.
        for (int normal : new int[]{60, 100}) {
            MyHeartRateDetailActivity activity = heartRate(normal);
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.heart_image).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.heart_tips).getVisibility());
        }
    }

    /** Waits (main looper idled) for the image loader's threads to set the view's picture. */
    private static void awaitPicture(ImageView view) throws InterruptedException {
        // Polls every 10 ms for up to 10 seconds. The main looper is idled on each pass so results
        // posted by the loader threads reach the view.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        while (view.getDrawable() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(view.getDrawable());
    }

    @Test
    public void guidePagesShowTheirPicturesFromAssets() throws Exception {
        GuideActivity guide = start(GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vpContent);
        // The guide has eight pages, and the first page's picture must load.
        assertEquals(8, pager.getAdapter().getCount());
        awaitPicture((ImageView) pager.getChildAt(0).findViewById(R.id.ivOperation));
        assertEquals(guide.getString(R.string.guide_title_one), text(guide, R.id.tvTitle));
        // Jumps to the last page (index 7) without animation, and idle lets the pager lay it out.
        pager.setCurrentItem(7, false);
        idle();
        View last = null;
        // The pager's child order need not match page order, so the last page is found by its
        // title.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = (TextView) pager.getChildAt(i).findViewById(R.id.tvTitle);
            last = guide.getString(R.string.guide_title_eight).contentEquals(title.getText()) ? pager.getChildAt(i) : last;
        }
        awaitPicture((ImageView) last.findViewById(R.id.ivOperation));
    }

    @Test
    public void accountBindingAndWeChatSportRowsOpenTheirScreens() {
        signUp();
        MainEntryActivity main = meTab();
        click(main, R.id.vAccountBinding);
        assertEquals(AccountBindingActivity.class.getName(), started(main));
        // The back button on the binding screen must have its icon.
        assertNotNull(((ImageView) start(AccountBindingActivity.class).findViewById(R.id.btnLeft)).getDrawable());
        click(main, R.id.vWeChatSport);
        assertEquals(WeChatSportActivity.class.getName(), started(main));
    }

    @Test
    public void savedAvatarIsShownWhenTheEditorOpensAgain() throws Exception {
        // signUpAnn gives the profile the fields a save needs.
        signUpAnn();
        EditAccountInfoActivity edit = start(EditAccountInfoActivity.class);
        Bitmap cropped = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Returns a 40 x 30 cropped bitmap for request code 3, as the crop step would. Saving then
        // uploads it as the avatar.
        shadowOf(edit).callOnActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        click(edit, R.id.tvRight);
        settle();

        // the image loader's threads load the saved avatar: a round one as wide as its height
        ImageView avatar = (ImageView) start(EditAccountInfoActivity.class).findViewById(R.id.btnHeadPic);
        int width = 0;
        // Waits until the shown avatar is 30 wide, the height of the 40 x 30 crop, or 10 seconds
        // pass.
        for (long end = System.currentTimeMillis() + 10000; width != 30 && System.currentTimeMillis() < end; idle()) {
            Thread.sleep(10);
            width = avatar.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() : 0;
        }
        assertEquals(30, width);
    }

    @Test
    public void aPhotoWhoseCropIsCancelledOrOneLeftFromBeforeIsNotUploaded() throws Exception {
        signUpAnn();
        // A three-byte temp.jpg left in the external cache stands for a photo from an earlier
        // session.
        File temp = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "temp.jpg");
        FileUtils.writeByteArrayToFile(temp, new byte[]{1, 2, 3});
        EditAccountInfoActivity edit = start(EditAccountInfoActivity.class);
        // The photo result for request 1 arrives with no data, and its crop (request 3) is
        // cancelled.
        shadowOf(edit).callOnActivityResult(1, Activity.RESULT_OK, null);
        shadowOf(edit).callOnActivityResult(3, Activity.RESULT_CANCELED, null);
        click(edit, R.id.tvRight);
        settle();
        // The save still sends the nickname, but nothing is uploaded.
        assertEquals("Ann", profile().get("nickname"));
        assertTrue(server.uploads.isEmpty());
    }

    /** A signed-up user whose profile the editor can save: Ann, 170 cm, 60 kg, 8000 steps. */
    private void signUpAnn() {
        // Fills the signed-up user's local entity, so the editor has a nickname, height, weight
        // and step goal to save.
        signUp();
        UserAccountEntity account = UserManager.getInstance().getUserReader().getUserEntity();
        account.setNickname("Ann");
        account.setStature(170);
        account.setWeight(60);
        account.setStepValue(8000);
    }
}
