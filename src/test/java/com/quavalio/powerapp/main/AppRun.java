/*
 * Shared helpers for the Robolectric tests: they start the JVM-wide stub server, open MainActivity
 * the way the launcher does, and run the main looper. Two helpers queue their own FutureTask on
 * AsyncTask.SERIAL_EXECUTOR, which runs one task at a time in order. One of them blocks the
 * executor to show that a step does not wait on queued work. The other waits behind all earlier
 * work.
 */
package com.quavalio.powerapp.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import com.quavalio.powerapp.stub.StubServer;
import java.io.IOException;
import java.net.BindException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support: the stand-in server (once per JVM, on the port AppConfig points at), and MainActivity as the
 * app opens it: IntroActivity (the launcher) with its permissions granted, then the activity it starts.
 */
public final class AppRun {

    /**
     * Held per class loader; each Robolectric sandbox loads its own copy, so null here does not
     * mean the port is free.
     */
    private static StubServer server;

    private AppRun() {
    }

    /** Starts the stand-in server unless this JVM already runs it (another Robolectric sandbox may own it). */
    public static synchronized void server() throws IOException {
        if (server == null) {
            try {
                server = StubServer.start(StubServer.DEFAULT_PORT);
            } catch (BindException alreadyRunning) {
                // started by another sandbox's copy of this class
            }
        }
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs call while a slow request holds AsyncTask's serial executor: true when call came back without waiting for it (30 s). */
    public static boolean returnsBeforeSlowRequest(Step call) throws Exception {
        CountDownLatch returned = new CountDownLatch(1);
        // The queued task waits on the latch, so any AsyncTask started by call queues behind it;
        // await gives true if the latch is counted down in time, or false after 30 s.
        FutureTask<Boolean> request = new FutureTask<Boolean>(() -> returned.await(30, TimeUnit.SECONDS));
        AsyncTask.SERIAL_EXECUTOR.execute(request);
        call.run();
        returned.countDown();
        // Had call waited on work queued behind the latch, it would have stalled until the 30 s
        // timeout, and this would return false.
        return request.get();
    }

    /** Waits until the AsyncTasks queued so far have done their background work. */
    public static void tasksDone() throws Exception {
        FutureTask<Void> done = new FutureTask<Void>(() -> null);
        // Runs only after every task queued before it; main-thread callbacks such as onPostExecute
        // still need idle.
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get();
    }

    /** Starts the launcher activity with the given intent extras/data and returns the MainActivity it opens, after StartupTask's check. */
    public static MainActivity launch(Intent launchIntent) throws IOException {
        server();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before setup so IntroActivity's permission check passes and it goes on to start
        // MainActivity.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launchIntent).setup().get();
        // The intent IntroActivity started, reused so MainActivity receives the same extras and
        // data.
        Intent next = shadowOf(intro).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** MainActivity as the app opens it, then what StartupTask sends behind the service-period check: what 1 and what 0. */
    public static MainActivity behindCheck() throws IOException {
        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
        MainMessageHandler handler = new MainMessageHandler(main);
        // Queued in this order and handled in that order when the looper idles.
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(0);
        idle();
        return main;
    }

    /** A test step that may throw. */
    public interface Step {
        void run() throws Exception;
    }
}
