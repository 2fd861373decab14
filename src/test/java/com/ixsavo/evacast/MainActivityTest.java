package com.ixsavo.evacast;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    static boolean shows(ImageView v, int drawable) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(v.getResources(), drawable));
    }

    @Test
    public void introShowsTheRowsAndTheFingerHintUntilTheFilterIsTapped() throws Exception {
        MainActivity a = launch().get();
        assertNull(a.ibtnCover.getParent());
        assertNull(a.ibtnSettingDongle2Ap.getParent());
        assertNotNull(a.llButtonCollect4.getAnimation());
        assertTrue(shows(a.ibtnMarket1, R.drawable.homepg_en));
        assertTrue(shows(a.ibtnNewVersion, R.drawable.newversion_en));
        assertSame(a.llScreenFilter, a.ivFinger.getParent());
        assertTrue(shows(a.ivFinger, R.drawable.finger_en));
        assertFalse(a.ibtnMarket1.isClickable());

        a.wifi.setWifiEnabled(false);
        a.llScreenFilter.performClick();
        AppTest.idle(1);
        assertNull(a.ivFinger.getParent());
        assertNull(a.llScreenFilter.getParent());
        assertTrue(a.ibtnMarket1.isClickable() && a.ibtnEvasing.isClickable());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.open_wifi_or_not), shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTest.idle(1);
        assertTrue(a.wifi.isWifiEnabled());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next.getAction());
    }
}
