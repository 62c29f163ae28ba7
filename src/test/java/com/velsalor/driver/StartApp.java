package com.velsalor.driver;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): starts the replacement backend, points the app at it, launches
 * SplashActivity from the launcher intent and runs the main looper; each screen that comes to the
 * front is printed with its texts and saved as a picture under target/screens.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHost {

    @BeforeClass
    public static void showBackend() {
        System.out.println("Backend: " + AppHost.backend.url());
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.velsalor.driver", SplashActivity.class.getName());
        Activity screen = AppHost.launch(SplashActivity.class, launcher);
        for (int i = 1; screen != null; i++) {
            File picture = AppHost.picture(screen, i + "-" + screen.getClass().getSimpleName());
            System.out.println("Screen " + i + ": " + screen.getClass().getName() + " " + AppHost.texts(screen)
                    + " -> " + picture);
            AppHost.advance(2_000);
            screen = AppHost.next();
        }
    }
}
