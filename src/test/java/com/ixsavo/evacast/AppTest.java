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

import static org.junit.Assert.assertEquals;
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
        MainActivity.STATE = 0;
        MainActivity.floatingView1 = null;
    }

    @After
    public void reset() {
        ShadowView.setUseRealDrawTraversals(false);
    }

    /** Starts the activity that the launcher intent resolves to and runs the intro. */
    static ActivityController<MainActivity> launch() throws Exception {
        ActivityController<MainActivity> app = resumed().visible();
        idle(5);
        return app;
    }

    /** The launcher activity resumed, before its window shows and the intro runs. */
    @SuppressWarnings("unchecked")
    static ActivityController<MainActivity> resumed() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Intent i = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
        Class<MainActivity> main = (Class<MainActivity>) Class.forName(i.getComponent().getClassName());
        return Robolectric.buildActivity(main, i).create().start().postCreate(null).resume();
    }

    /** Launches in the given locale, taps the finger hint away, clicks the button. */
    static MainActivity click(String qualifiers, int button) throws Exception {
        RuntimeEnvironment.setQualifiers(qualifiers);
        MainActivity a = launch().get();
        a.llScreenFilter.performClick();
        idle(1);
        a.findViewById(button).performClick();
        idle(1);
        return a;
    }

    /** The webLink of the WebViewHelper that the button opens. */
    static String page(String qualifiers, int button) throws Exception {
        Intent next = shadowOf(click(qualifiers, button)).getNextStartedActivity();
        assertEquals(WebViewHelper.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("webLink");
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
