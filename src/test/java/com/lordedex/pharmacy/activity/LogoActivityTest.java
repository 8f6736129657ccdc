package com.lordedex.pharmacy.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lordedex.pharmacy.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

    @Test
    public void freshStartRoutesToLogin() {
        TestSupport.gateway();
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        TestSupport.waitFor(() -> shadowOf(logo).peekNextStartedActivity() != null);
        assertEquals(RegisterAndLoginActivity.class.getName(),
                shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
    }
}
