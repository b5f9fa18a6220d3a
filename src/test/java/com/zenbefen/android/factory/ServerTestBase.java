package com.zenbefen.android.factory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.dingdone.baseui.user.DDMemberManager;
import com.dingdone.commons.config.DDModule;
import com.zenbefen.android.community.constants.Variable;
import com.zenbefen.android.community.util.ConfigureUtils;
import com.zenbefen.android.factory.util.CommunityInitUtils;
import com.zenbefen.android.factory.util.MyLoginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.CommunityServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the community server stand-in on a free port for each test, points the module's
 * settings at it, and runs the main looper until an answer has arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected static final DDModule MODULE = new DDModule("community", "社区");
    protected CommunityServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = CommunityServer.start(0);
        CommunityInitUtils.init(app, MODULE);
        ConfigureUtils.apiHost = server.baseUrl();
        Variable.SETTING_USER_TOKEN = null;
        Variable.SETTING_USER_ID = null;
        DDMemberManager.setMemberId(null);
        Field login = MyLoginUtils.class.getDeclaredField("mInstance");
        login.setAccessible(true);
        login.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void signIn(String userId) {
        Variable.SETTING_USER_TOKEN = userId;
        Variable.SETTING_USER_ID = userId;
    }

    /** Types the member id into the sign-in dialog of the host stand-in and presses OK. */
    protected static void signInByDialog(String id) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(id);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Runs the main looper (and its clock) until done holds, or fails after ten seconds. */
    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Opens a screen the way Go2Util does: the bundle as the intent extra "extra". */
    protected <T extends Activity> T open(Class<T> screen, Bundle extra) {
        Intent intent = new Intent(app, screen);
        if (extra != null) {
            intent.putExtra("extra", extra);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen a tap started, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
