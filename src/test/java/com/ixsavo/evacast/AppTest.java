package com.ixsavo.evacast;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app in its host, Robolectric, run like a device: real graphics and draw traversals, so the
 * intro's animations end as they do on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    @Before
    public void realDraw() {
        ShadowView.setUseRealDrawTraversals(true);
    }

    @After
    public void reset() {
        ShadowView.setUseRealDrawTraversals(false);
    }

    /** Starts the activity that the launcher intent resolves to and runs the intro. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> launch() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Intent i = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        Class<MainActivity> main = (Class<MainActivity>) Class.forName(i.getComponent().getClassName());
        ActivityController<MainActivity> app = Robolectric.buildActivity(main, i).setup();
        idle(5);
        return app;
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
