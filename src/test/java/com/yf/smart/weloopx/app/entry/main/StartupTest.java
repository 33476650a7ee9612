/*
 * Runs the main screen's startup checks against the test server and checks the order of its tips.
 * The error-exit tip comes first, then the profile tip, the token and register date checks, and
 * notification access last; each tip waits for the one before to close. The static helpers
 * profile, open, tip and ok are also used by FirmwareTipTest. Because tip and ok look a dialog up
 * by its fragment tag, an absent tag makes tip return null and ok throw. Other tests cover a login
 * during server maintenance, a token the server has dropped, and watch-face files opened with the
 * app.
 */
package com.yf.smart.weloopx.app.entry.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import com.yf.smart.weloopx.AppTestBase;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.AppStateManager;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.WatchFaceParser;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;
import com.yf.smart.weloopx.module.personal.activity.EditAccountInfoActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.LocalDate;

/** The main screen's startup checks against the stand-in server (no watch). */
public class StartupTest extends AppTestBase {

    /** The signed-up user's profile, filled in but for the given height. */
    static void profile(int height) {
        // A height of 0 leaves the profile incomplete, which brings up the complete_user_info tip
        // in the tests below, while 170 does not.
        UserAccountEntity account = UserManager.getInstance().getUserReader().getUserEntity();
        account.setNickname("Runner");
        account.setWeight(60);
        account.setStature(height);
    }

    static MainEntryActivity open(Intent intent) {
        // setup takes the activity through create, start and resume, and idle then lets the
        // startup checks it began run before the caller looks for tips.
        MainEntryActivity main = Robolectric.buildActivity(MainEntryActivity.class, intent).setup().get();
        idle();
        return main;
    }

    static DialogFragment tip(MainEntryActivity main, String tag) {
        // Dialog fragments may be committed but not yet added; executing pending transactions
        // first lets findFragmentByTag see them.
        main.getFragmentManager().executePendingTransactions();
        return (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
    }

    static void ok(MainEntryActivity main, String tag) {
        // Clicks the dialog's confirm view and idles, so whatever the tip starts next has run
        // before the next assertion.
        tip(main, tag).getDialog().findViewById(R.id.rv_tv_sure).performClick();
        idle();
    }

    /** The app is no enabled notification listener (an empty setting also clears the support library's cache). */
    @Before
    public void notAListener() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners", "");
    }

    @Test
    public void tipsTheChainWaitsOnLeadToTheirScreenAndTheNextCheck() {
        signUp();
        profile(0);
        // A state of -1 at start brings up the error_exit tip first; confirming it sets the state
        // back to 0.
        AppStateManager.getInstance().setState(-1);
        MainEntryActivity main = open(new Intent());
        ok(main, "error_exit");
        assertEquals(0, AppStateManager.getInstance().getState());
        // The notification tip waits behind the rest of the chain, so it is not up yet.
        assertNull(tip(main, "notification_disabled"));

        ok(main, "complete_user_info");
        assertEquals(EditAccountInfoActivity.class.getName(), started(main));
        // token and register date checks followed
        assertEquals(LocalDate.now().toString(), UserManager.getInstance().getRegisterDate());
        // The notification tip comes last, and its confirm opens the system's notification
        // listener settings.
        ok(main, "notification_disabled");
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void backOnTheProfileTipAlsoLeadsToTheNextCheck() {
        signUp();
        profile(0);
        MainEntryActivity main = open(new Intent());
        // Backing out of the profile tip instead of confirming it still moves the chain on to the
        // register date check and the notification tip.
        tip(main, "complete_user_info").getDialog().onBackPressed();
        idle();
        assertEquals(LocalDate.now().toString(), UserManager.getInstance().getRegisterDate());
        assertNotNull(tip(main, "notification_disabled"));
    }

    @Test
    public void logInDuringMaintenanceKeepsTheSessionAndTheMainScreenShowsTheMessageOnly() {
        signUp();
        UserManager.getInstance().clear();
        // The server now answers with this maintenance message, yet the login below must still
        // succeed.
        server.maintenance = "Back at 6:00";
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etPhone, PHONE);
        type(login, R.id.etPassword, PASSWORD);
        click(login, R.id.btnLogin);
        Intent next = shadowOf(login).getNextStartedActivity();
        // The login screen forwards result "2020" in its intent, and open passes that same intent
        // to the main screen below.
        assertEquals("2020", next.getStringExtra("login_result"));
        assertTrue(UserManager.getInstance().isLoggedIn());

        profile(170);
        MainEntryActivity main = open(next);
        assertEquals("Back at 6:00", ((TextView) tip(main, "server_maintain").getDialog().findViewById(R.id.rv_tv_msg)).getText().toString());
        // the chain stopped there: the register date check after the token check never ran
        assertEquals("", UserManager.getInstance().getRegisterDate());
    }

    @Test
    public void tokenTheServerNoLongerKnowsEndsTheChainOnTheLoginScreen() {
        signUp();
        profile(170);
        // Clearing the server's tokens makes the saved session unknown to the token check.
        server.tokens.clear();
        MainEntryActivity main = open(new Intent());
        assertEquals(LoginActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
        // the check's "N" ended the chain: the notification tip queued behind it never shows
        assertNull(tip(main, "notification_disabled"));
    }

    @Test
    public void watchFaceFileOpenedWithTheAppIsTakenInOrRefusedByItsCode() throws Exception {
        signUp();
        profile(170);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 26, '\n'};
        FileUtils.writeByteArrayToFile(new File(dir, "good.png"), png);
        FileUtils.writeByteArrayToFile(new File(dir, "text.png"), "not a png".getBytes());
        // This file is one byte over WatchFaceParser.MAX_SIZE, to hit the size limit; missing.png
        // below is never written.
        FileUtils.writeByteArrayToFile(new File(dir, "big.png"), new byte[WatchFaceParser.MAX_SIZE + 1]);
        String[] files = {"good.png", "text.png", "big.png", "missing.png"};
        int[] answers = {R.string.watch_face_parsed, R.string.watch_face_format_error,
                R.string.watch_face_size_error, R.string.watch_face_parse_failed};
        for (int i = 0; i < files.length; i++) {
            // Each file is opened in a new main screen through a file URI, and its toast must
            // match the answer at the same index.
            MainEntryActivity main = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(dir, files[i]))));
            assertEquals(main.getString(answers[i]), toast());
        }
        // Only the good file was kept by the parser, so it is the single entry.
        assertEquals("good.png", WatchFaceParser.getInstance().getWatchFaces().get(0).getName());
        assertEquals(1, WatchFaceParser.getInstance().getWatchFaces().size());
    }
}
