package com.jalriren.hmaden;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalriren.hmaden.api.APIClient;
import com.jalriren.hmaden.api.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.ApiServer;

/**
 * Runs each test against a fresh stub server, with the app's AsyncTasks run in place and the
 * bundled database copied as SplashActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and the client is then pointed at it.
        server = ApiServer.start(0);
        APIClient.baseAPI = server.base();
        // AsyncTask background work runs at once on the calling thread, while results still wait
        // on the main looper for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These static lists outlive a test, so they are cleared to keep one test's data out of
        // the next.
        MainActivity.categories.clear();
        MainActivity.newsTxt.clear();
        NewsActivity.ads.clear();
        // Copies the bundled database as SplashActivity would, for tests that never start it.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Does the action, then the background part of the AsyncTasks it starts, but shows no result yet. */
    protected static void inBackground(Runnable action) {
        List<Runnable> later = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(later::add);
        action.run();
        later.forEach(Runnable::run);
        // Restores running background work at once for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }
}
