package com.velsalor.driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.velsalor.backend.BackendServer;
import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.data.Driver;
import com.velsalor.driver.service.DeliveryData;
import com.velsalor.messages.data.network.ChatMessageNetwork;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The host's part, as the phone does it under Robolectric: the replacement backend with the app
 * pointed at it, screens started from the intents that the app starts, the main looper run while
 * the app's background calls answer, and what a screen shows (its texts and a picture). The test
 * classes extend it, so that each class gets a fresh backend and each test closes its screens.
 */
public class AppHost {
    /** The drivers of the backend's seed. */
    protected static final String ALEX = "alex@courier.example", ALEX_PW = "alex-pass-1";
    protected static final String SAM = "sam@courier.example", SAM_PW = "sam-pass-2";

    public static BackendServer backend;

    /** The tasks that the app's background (RxJava io) threads have in hand. */
    private static final AtomicInteger working = new AtomicInteger();

    static {
        Scheduler io = Schedulers.io();
        Scheduler counted = Schedulers.from(task -> {
            working.incrementAndGet();
            io.scheduleDirect(() -> {
                try {
                    task.run();
                } finally {
                    working.decrementAndGet();
                }
            });
        });
        RxJavaPlugins.setIoSchedulerHandler(given -> counted);
    }

    /** A fresh backend for each test class, before the application is created. */
    @BeforeClass
    public static void startBackend() throws IOException {
        if (backend != null) backend.stop();
        backend = BackendServer.start();
        System.setProperty("backend.url", backend.url());
    }

    /**
     * Each test's app has folders of its own, as a new process has: the FileProvider reads its roots
     * anew instead of keeping those of an earlier test.
     */
    @Before
    public void freshFileRoots() throws ReflectiveOperationException {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    public static DeliveryApplication app() {
        return (DeliveryApplication) RuntimeEnvironment.getApplication();
    }

    /** The driver signed in, as the app holds it. */
    protected static Driver driver() {
        return DataSource.getInstance().getDriver();
    }

    /** The app's own preferences ("MyPrefs"). */
    protected static SharedPreferences prefs() {
        return app().getSharedPreferences(DeliveryApplication.MyPREFERENCES, Context.MODE_PRIVATE);
    }

    /** The ids of a delivery list, in its order. */
    protected static List<Long> ids(List<DeliveryData> deliveries) {
        List<Long> ids = new ArrayList<>();
        for (DeliveryData d : deliveries) ids.add(d.id);
        return ids;
    }

    /** The driver has allowed what the app asks for, and location is on. */
    public static void allowAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.POST_NOTIFICATIONS);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The screens started in this test. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return start(screen, intent).get();
    }

    /** Starts a screen and hands its controller on, to take it through its lifecycle. */
    public static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // As on the phone, the screen in front pauses when the next one comes up.
        for (ActivityController<? extends Activity> shown : screens) {
            if (resumed(shown)) shown.pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        idle();
        return controller;
    }

    /**
     * Ends a test as the end of its process would, while the test's main looper still runs: the
     * screens that it started are closed and leave the app's shared event bus, so no later test
     * meets them.
     */
    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> old = screens.get(i);
            for (Runnable step : new Runnable[]{() -> {
                if (resumed(old)) old.pause();
            }, old::stop, old::destroy,
                    () -> DataSource.getInstance().eventBus.unregister(old.get())}) {
                try {
                    step.run();
                } catch (RuntimeException alreadyDone) {
                    // the test had already taken the screen that far
                }
            }
        }
        screens.clear();
        idle();
    }

    private static boolean resumed(ActivityController<? extends Activity> screen) {
        return ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(screen.get()) == Stage.RESUMED;
    }

    /** Starts the screen of the next intent that the app started, or returns null when there is none. */
    @SuppressWarnings("unchecked")
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) return null;
        try {
            return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Answers the camera request that the screen started last, as the camera app does: the picture
     * is written as a JPEG into the content Uri that the request hands over.
     */
    public static void camera(Activity screen, Bitmap picture) throws IOException {
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(ContentResolver.SCHEME_CONTENT, output.getScheme());
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
    }

    /**
     * Signs in through the login screen as a driver would; returns the screen that it opens, once
     * the sign-in's calls have answered.
     */
    public static Activity signIn(String email, String password) {
        allowAll();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.processLogin(null);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity opened = next();
        settle();
        return opened;
    }

    /** Signs in and starts a shift from the account screen; returns the delivery list once it has loaded. */
    public static DeliveryListActivity startShift(String email, String password) {
        AccountActivityProfile account = (AccountActivityProfile) signIn(email, password);
        account.processStartButton(null);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        DeliveryListActivity list = (DeliveryListActivity) next();
        settle();
        return list;
    }

    /** The app's HTTP client for the driver REST API. */
    public static OkHttpClient client() {
        try {
            Field field = DeliveryApplication.class.getDeclaredField("okHttpClient");
            field.setAccessible(true);
            return (OkHttpClient) field.get(app());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The chat's HTTP client, behind its Retrofit services. */
    private static OkHttpClient chatClient() {
        try {
            Object services = Proxy.getInvocationHandler(ChatMessageNetwork.userService);
            Field retrofit = services.getClass().getDeclaredField("this$0");
            retrofit.setAccessible(true);
            return (OkHttpClient) ((Retrofit) retrofit.get(services)).callFactory();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the app's backend calls have answered and the answers have been
     * handled, so that no answer to an earlier step lands after the next step.
     */
    public static void settle() {
        List<OkHttpClient> clients = Arrays.asList(client(), chatClient());
        waitFor(() -> working.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle() && clients.stream().allMatch(
                c -> c.dispatcher().runningCallsCount() + c.dispatcher().queuedCallsCount() == 0));
    }

    /** Runs the main looper until the condition holds (the backend answers on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts that the screen shows, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts shown under a view (a dialog's window, say), in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Saves a picture of the screen as a PNG (needs @GraphicsMode(NATIVE)). */
    public static File picture(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
