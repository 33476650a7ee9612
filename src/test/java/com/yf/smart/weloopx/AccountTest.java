/*
 * Drives the login activity's flows under Robolectric against the local test server: logging in,
 * registering with an SMS code and a profile, resetting a password, stepping back between
 * sub-screens, and two hidden tap gestures. Each test starts an activity, types into fields by id
 * and clicks, and the click helper then runs the main looper. It then checks the latest toast, the
 * fragment in the container, the activity that was started, and the server's call counter, tokens,
 * codes, accounts and uploads. The server issues each SMS code into smsCodes under the phone plus
 * a kind suffix, "/1" for registering and "/2" for a reset, and tests type those codes back.
 */
package com.yf.smart.weloopx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.KeyEvent;
import android.widget.Spinner;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.app.config.AppConfigManager;
import com.yf.smart.weloopx.app.entry.main.MainEntryActivity;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.user.UserDataManager;
import com.yf.smart.weloopx.module.device.activity.UploadLogActivity;
import com.yf.smart.weloopx.module.login.activity.LoginActivity;
import com.yf.smart.weloopx.module.login.activity.RegisterAccountInfoActivity;
import com.yf.smart.weloopx.module.login.register.ForgetPwdFragment;
import com.yf.smart.weloopx.module.login.register.ForgetPwdGetRandomCodeFragment;
import com.yf.smart.weloopx.module.login.register.LoginFragment;
import com.yf.smart.weloopx.module.login.register.RegisterFragment;
import com.yf.smart.weloopx.module.login.register.RegisterGetRandomCodeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

public class AccountTest extends AppTestBase {

    /**
     * Pending transactions run first because a fragment switch is committed later, and without
     * this findFragmentById would still return the previous screen.
     */
    private static Fragment screen(LoginActivity login) {
        login.getFragmentManager().executePendingTransactions();
        return login.getFragmentManager().findFragmentById(R.id.rlContainer);
    }

    /**
     * Returns true only when this click started the main entry activity. started() pops the next
     * recorded intent, so each call sees only what its own click started, not an intent left from
     * an earlier attempt.
     */
    private static boolean logIn(LoginActivity login, String phone, String password) {
        type(login, R.id.etPhone, phone);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnLogin);
        return MainEntryActivity.class.getName().equals(started(login));
    }

    /** On the login screen: asks for a code of the kind, returns the screen to enter it on. */
    private LoginActivity askCode(int linkId) {
        LoginActivity login = start(LoginActivity.class);
        // The link swaps in a code-request fragment; executing it lets the phone field and code
        // button of that fragment be found by id.
        click(login, linkId);
        screen(login);
        type(login, R.id.etPhone, PHONE);
        // The server stores the issued code in smsCodes, and callers read it from there.
        click(login, R.id.btnGetCode);
        // The code request moves to the step where the code is entered; this commits that switch
        // before the caller looks at the screen.
        screen(login);
        return login;
    }

    @Test
    public void logInChecksFieldsThenThePasswordAtTheServer() {
        signUp();
        // signUp leaves the user logged in, so the session is cleared to start from a logged-out
        // login screen.
        UserDataManager.getInstance().clear();
        LoginActivity login = start(LoginActivity.class);
        // Snapshot of the server's call counter. It is unchanged after the empty-field attempts,
        // which shows those were refused in the app with no request sent.
        int calls = server.calls.get();
        assertFalse(logIn(login, "", PASSWORD));
        assertEquals(login.getString(R.string.please_input_phone), toast());
        assertFalse(logIn(login, PHONE, ""));
        assertEquals(login.getString(R.string.pwd_empty), toast());
        assertEquals(calls, server.calls.get());

        // Only a complete form reaches the server, which refuses the wrong password and leaves the
        // user logged out.
        assertFalse(logIn(login, PHONE, "wrong123"));
        assertEquals("Wrong phone number or password", toast());
        assertFalse(UserManager.getInstance().isLoggedIn());

        assertTrue(logIn(login, PHONE, PASSWORD));
        // The app's access token must be one the server handed out, tying the login to the
        // server's account.
        assertTrue(server.tokens.containsKey(UserManager.getInstance().getAccessToken()));
    }

    @Test
    public void registerNeedsTheIssuedCodeAndAStrongPassword() {
        LoginActivity login = askCode(R.id.tvRegister);
        assertTrue(screen(login) instanceof RegisterFragment);
        type(login, R.id.etVerifyCode, server.smsCodes.get(PHONE + "/1"));
        // A password of letters only is refused before any request: the dialog tagged
        // PWD_NOT_CORRECT is shown and the call counter stays the same.
        type(login, R.id.etPassword, "abcdefgh");
        int calls = server.calls.get();
        click(login, R.id.btnRegister);
        assertTrue(login.getFragmentManager().findFragmentByTag("PWD_NOT_CORRECT").isAdded());
        assertEquals(calls, server.calls.get());

        type(login, R.id.etPassword, PASSWORD);
        // Picks a code that differs from the issued one: if the server issued 000000, 111111 is
        // typed instead, so the wrong-code path runs every time.
        type(login, R.id.etVerifyCode, "000000".equals(server.smsCodes.get(PHONE + "/1")) ? "111111" : "000000");
        click(login, R.id.btnRegister);
        assertEquals("The SMS code is wrong or has expired", toast());
        assertFalse(UserManager.getInstance().isLoggedIn());

        type(login, R.id.etVerifyCode, server.smsCodes.get(PHONE + "/1"));
        click(login, R.id.btnRegister);
        // With the right code the user is registered and logged in as PHONE, and the app goes on
        // to the profile screen rather than the main one.
        assertEquals(RegisterAccountInfoActivity.class.getName(), started(login));
        assertEquals(PHONE, UserManager.getInstance().getUserName());

        // Robolectric only records the started intent, so the profile screen is built here by
        // hand.
        RegisterAccountInfoActivity info = start(RegisterAccountInfoActivity.class);
        type(info, R.id.etNickname, "Ann");
        type(info, R.id.etBirth, "1990");
        type(info, R.id.etHeight, "170");
        type(info, R.id.etWeight, "60");
        type(info, R.id.etGoal, "8000");
        click(info, R.id.btnSave);
        assertEquals(MainEntryActivity.class.getName(), started(info));
        // The saved weight 60 reaches both the local user and the account profile stored on the
        // server.
        assertEquals(60, UserManager.getInstance().getUserReader().getWeight());
        assertEquals(60, server.accounts.get(PHONE).profile.get("weight"));
    }

    @Test
    public void forgottenPasswordIsReplacedAndTheNewOneLogsIn() {
        signUp();
        UserDataManager.getInstance().clear();
        // A reset needs an existing account, so the test signs up first and then clears the
        // session.
        LoginActivity login = askCode(R.id.tvForgetPwd);
        assertTrue(screen(login) instanceof ForgetPwdFragment);
        type(login, R.id.etVerifyCode, server.smsCodes.get(PHONE + "/2"));
        type(login, R.id.etPassword, "new12345");
        click(login, R.id.btnSubmit);
        // Submitting a new password returns to the login fragment. The old password then fails and
        // the new one logs in.
        assertTrue(screen(login) instanceof LoginFragment);
        assertFalse(logIn(login, PHONE, PASSWORD));
        assertTrue(logIn(login, PHONE, "new12345"));
    }

    @Test
    public void backStepsBetweenSubScreens() {
        LoginActivity login = start(LoginActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // switchState jumps straight to the reset step without requesting a code.
        login.switchState(null, LoginActivity.LoginState.FORGETPWD, null);
        // Back from a reset or register step goes to that flow's code-request step, and back again
        // goes to the login fragment.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(screen(login) instanceof ForgetPwdGetRandomCodeFragment);
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(screen(login) instanceof LoginFragment);
        login.switchState(null, LoginActivity.LoginState.REGISTER, null);
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(screen(login) instanceof RegisterGetRandomCodeFragment);
        // The on-screen back arrow steps back like the back key.
        click(login, R.id.ivBack);
        assertTrue(screen(login) instanceof LoginFragment);
        // Back on the login fragment itself finishes the activity, which no sub-screen step did.
        assertFalse(login.isFinishing());
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(login.isFinishing());
    }

    @Test
    public void nineLogoTapsOpenTheLogUploadWhichReachesTheServer() {
        LoginActivity login = start(LoginActivity.class);
        // Nine logo taps open the log upload screen.
        for (int i = 0; i < 9; i++) {
            login.findViewById(R.id.iv_logo).performClick();
        }
        assertEquals(UploadLogActivity.class.getName(), started(login));
        // Writes a known line through Logger so the uploaded log has content to look for.
        Logger.info("AccountTest", "line to upload");
        UploadLogActivity upload = start(UploadLogActivity.class);
        click(upload, R.id.btnUpload);
        // Exactly one upload reaches the server. Its bytes, read as UTF-8, hold the line as "tag:
        // message", and the screen finishes after uploading.
        assertEquals(1, server.uploads.size());
        assertTrue(new String(server.uploads.values().iterator().next(), StandardCharsets.UTF_8)
                .contains("AccountTest: line to upload"));
        assertTrue(upload.isFinishing());
    }

    @Test
    public void nineThirdLoginTapsShowTheReleasePickerAndWeChatAndQqAreComingSoon() {
        LoginActivity login = start(LoginActivity.class);
        // After eight taps the picker is still absent and the ninth adds it, so the threshold is
        // exactly nine.
        for (int i = 0; i < 8; i++) {
            login.findViewById(R.id.tv_third_login).performClick();
        }
        assertNull(login.findViewById(R.id.release_type_spinner));
        login.findViewById(R.id.tv_third_login).performClick();
        ((Spinner) login.findViewById(R.id.release_type_spinner)).setSelection(2);
        // Lets the spinner's selection callback run, which stores release type 2 in the app
        // config.
        idle();
        assertEquals(2, AppConfigManager.getInstance().getReleaseType());
        for (int id : new int[]{R.id.login_by_we_chat, R.id.login_by_qq}) {
            // Toasts are reset for each button so the assertion reads the toast from that click,
            // not the previous one.
            ShadowToast.reset();
            click(login, id);
            assertEquals(login.getString(R.string.coming_soon), toast());
        }
    }
}
