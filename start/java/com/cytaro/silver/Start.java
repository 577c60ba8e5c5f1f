/*
 * Runs the app's new-user walk from a plain main method. main starts HabitServer and puts its base
 * address, and two addresses built from it, into habit.* system properties before any screen
 * exists. It then hands control to JUnitCore, which runs Walk under the Robolectric runner. Walk
 * builds each screen itself from the Intent the previous one started, fills in and clicks
 * controls, and waits on AppTestBase conditions where a step completes later. Only after the run
 * returns does main stop the server and exit.
 */
package com.cytaro.silver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.cytaro.silver.acty.LoginActivity;
import com.cytaro.silver.acty.MainActivity;
import com.cytaro.silver.acty.SplashActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import habitserver.HabitServer;

/**
 * Starts the program: the server replacement on loopback, then the app from SplashActivity under
 * Robolectric (its host here), going the way a new user goes and printing what each screen shows:
 * the first-open guide, the login screen, the fast sign-up of a new account, the habit list.
 * It is not a test and asserts nothing.
 */
public class Start {

    public static void main(String[] args) {
        // Set before JUnitCore starts, so the Robolectric runner already sees it when it loads.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The first argument is parsed as the port, otherwise 0 is passed; a non-numeric argument
        // throws here, before any server starts.
        String base = HabitServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.setProperty("habit.baseUrl", base);
        // These are plain concatenations: a base of B/ gives B/upload here and B/pic/ on the next
        // line.
        System.setProperty("habit.uploadUrl", base + "upload");
        System.setProperty("habit.picDomain", base + "pic/");
        // Blocks until walk ends; a failure is collected into result instead of being thrown, so
        // the server is still stopped below.
        Result result = JUnitCore.runClasses(Walk.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("stopped: " + failure.getTrace());
        }
        // Reached even when walk failed, and the exit code is 0 either way; System.exit also ends
        // any threads the run left behind.
        HabitServer.stop();
        System.exit(0);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Walk {

        @Test
        public void walk() throws Exception {
            // the host does not start the manifest's providers: Picasso.get() takes its context here
            Robolectric.setupContentProvider(PicassoProvider.class);
            Activity splash = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
            splash.findViewById(R.id.begin).performClick();

            // Robolectric records startActivity calls instead of launching them, so each next
            // screen is built here from the recorded Intent.
            Intent next = AppTestBase.nextStarted(splash);
            final Activity login = show(Robolectric.buildActivity(LoginActivity.class, next).setup().get());
            ((EditText) login.findViewById(R.id.account)).setText("newuser");
            ((EditText) login.findViewById(R.id.password)).setText("secret1");
            login.findViewById(R.id.login_account).performClick();
            AppTestBase.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            Dialog signUp = ShadowDialog.getLatestDialog();
            System.out.println("== dialog\n" + AppTestBase.texts(signUp.getWindow().getDecorView()));
            signUp.findViewById(R.id.go).performClick();
            // Either outcome ends the wait; the next line still takes the Intent that nextStarted
            // returns for MainActivity.
            AppTestBase.waitFor(() -> AppTestBase.nextStarted(login) != null || login.isFinishing());

            Intent toMain = AppTestBase.nextStarted(login);
            final Activity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
            // show(main) runs only after main's view tree contains 添加, unlike the earlier screens,
            // which are printed as soon as setup returns.
            AppTestBase.waitFor(() -> AppTestBase.texts(main.getWindow().getDecorView()).contains("添加"));
            show(main);
        }

        /**
         * Returns its argument, so it can wrap a builder chain and print the screen in the same
         * step.
         */
        private static Activity show(Activity activity) {
            System.out.println("== " + activity.getClass().getSimpleName() + "\n"
                    + AppTestBase.texts(activity.getWindow().getDecorView()));
            return activity;
        }
    }
}
