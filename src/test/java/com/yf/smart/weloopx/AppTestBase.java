package com.yf.smart.weloopx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.yf.smart.weloopx.core.model.AccountManager;
import com.yf.smart.weloopx.core.model.RequestCallback;
import com.yf.smart.weloopx.core.model.entity.UserAccountEntity;
import com.yf.smart.weloopx.core.model.net.api.ApiUrls;
import com.yf.smart.weloopx.core.utils.ImageUtils;
import com.yf.standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Tests of the app against the stand-in server: started per test, the app pointed at it, and
 * requests run inline so their answers arrive at the next idle() of the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PHONE = "13812345678";
    protected static final String PASSWORD = "abc12345";
    protected StandInServer server;
    @Rule
    public final OpenScreens screens = new OpenScreens();

    @Before
    public void startServer() throws Exception {
        // A new server per test, so accounts, codes and uploads never carry over between tests.
        server = StandInServer.start();
        ApiUrls.setBaseUrl(server.url());
        // AsyncTasks run on the calling thread. Their results are posted to the main looper and
        // arrive at the next idle().
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Registers PHONE with PASSWORD through the app's account calls; the user is then logged in. */
    protected void signUp() {
        // The code must be requested, and its answer taken by idle(), before register reads it
        // from the server.
        AccountManager.getInstance().requestCode(PHONE, "1", MUST_SUCCEED);
        idle();
        UserAccountEntity account = new UserAccountEntity();
        account.setMobile(PHONE);
        account.setPwd(ImageUtils.encode(PASSWORD, 32));
        account.setCheckCode(server.smsCodes.get(PHONE + "/1"));
        AccountManager.getInstance().register(account, MUST_SUCCEED);
        idle();
    }

    /**
     * Fails the test from inside the callback. A callback that never runs goes unnoticed.
     */
    protected static final RequestCallback MUST_SUCCEED = new RequestCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            fail(errorCode + " " + msg);
        }
    };

    /** Runs the main looper and the Bluetooth threads until none has work left. */
    public static void settle() {
        // At most 50 rounds. If work is still left after that, it returns without failing.
        for (int i = 0; i < 50; i++) {
            boolean idle = true;
            shadowOf(Looper.getMainLooper()).idle();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Loopers whose thread has ended count as idle.
                idle &= !looper.getThread().isAlive() || shadowOf(looper).isIdle();
            }
            if (idle) {
                return;
            }
        }
    }

    /** Advances the main looper's clock, then settles. */
    public static void later(long ms) {
        // Only the main looper's clock moves; the other loopers are just drained.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Handlers the click posted run before the caller asserts. type() does not idle.
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The class name (or the action) of the activity the screen started last (null if none). */
    protected static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An intent without a component, such as an implicit one, is reported by its action.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }
}
