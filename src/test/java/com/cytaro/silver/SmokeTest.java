package com.cytaro.silver;

import com.cytaro.silver.acty.LoginActivity;
import com.cytaro.silver.acty.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

public class SmokeTest extends AppTestBase {
    @Test
    public void splash() throws Exception {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        System.out.println(texts(c.get().getWindow().getDecorView()));
        c.get().findViewById(R.id.begin).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(c.get()).getComponent().getClassName());
        System.out.println(texts(Robolectric.buildActivity(LoginActivity.class).setup().get().getWindow().getDecorView()));
    }
}
