/*
 * Boots the app the way a fresh Android process would and prints the screen, page, bridge, banner
 * and scheduled works the user ends up with. launch clears the library and app singletons with
 * newProcess and starts the App Startup provider so the app's initializers run. It then hands to
 * open, which sets the network through setNetwork, drives MainActivity to resumed and drains the
 * main looper. The other test classes reuse these steps and WORK_NAMES, so each of their tests
 * starts as its own process, while open alone relaunches inside the current one.
 */
package org.dallarel.inumprojecttwo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.startup.AppInitializer;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.dallarel.inumprojecttwo.common.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app with Robolectric as its Android host and prints what the user now has:
 * {@code mvn test -Dtest=AppStart} (online) or {@code mvn test -Dtest=AppStart -Doffline=true}.
 * Surefire's default includes skip it; the tests use its host steps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Unique work names the app enqueues, in morning, afternoon, evening order; the tests index
     * them 0 to 2.
     */
    static final String[] WORK_NAMES = {"morning_notification", "afternoon_notification", "evening_notification"};

    /** Starts the app's process as Android does, then launches MainActivity. */
    static ActivityController<MainActivity> launch(boolean online) {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        // Resolving a client for this authority makes Robolectric create androidx's startup
        // provider, which runs the app's initializers as a real process start would; the client is
        // closed at once because only that side effect is wanted.
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".androidx-startup").close();
        return open(online);
    }

    /** A test is a new process of the app: the singletons it keeps across a process start empty. */
    static void newProcess() {
        // Robolectric can keep static fields between tests, so without these resets a later test
        // would reuse the App Startup state, WorkManager and storage built against an earlier
        // test's application.
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(StorageManager.class, "instance", null);
    }

    /** Sets the network and launches MainActivity from the launcher. */
    static ActivityController<MainActivity> open(boolean online) {
        setNetwork(online);
        // setup() takes the activity through create, start and resume; idling then runs what those
        // steps posted to the main thread, such as ad initialization and ad loads.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Wi-Fi connected, or no active network at all. */
    static void setNetwork(boolean online) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        if (!online) {
            // A null active network is the state under which the app shows its offline screen.
            shadowOf(manager).setActiveNetworkInfo(null);
            return;
        }
        // Both the older NetworkInfo view and the NetworkCapabilities of the active network report
        // Wi-Fi, so either way of checking connectivity finds a connection.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads a system property, so the run is online unless -Doffline=true
        // is passed.
        MainActivity activity = launch(!Boolean.getBoolean("offline")).get();
        WebView webView = activity.findViewById(R.id.webview);
        // The offline layout has no WebView, so a null lookup tells which screen was shown.
        if (webView != null) {
            System.out.println("screen: activity_main (online)");
            System.out.println("page loaded: " + shadowOf(webView).getLastLoadedUrl());
            System.out.println("bridge: InumNative -> " + shadowOf(webView).getJavascriptInterface("InumNative"));
            System.out.println("banner: " + ((TextView) activity.bannerAdView.getChildAt(0)).getText());
        } else {
            System.out.println("screen: activity_no_network (offline)");
            System.out.println("title: " + ((TextView) activity.findViewById(R.id.no_network_title_message)).getText());
            System.out.println("detail: " + ((TextView) activity.findViewById(R.id.no_network_detail_message)).getText());
            System.out.println("button: " + ((TextView) activity.findViewById(R.id.retry_button)).getText());
        }
        System.out.println("works enqueued:");
        for (String name : WORK_NAMES) {
            for (WorkInfo info : WorkManager.getInstance(activity).getWorkInfosForUniqueWork(name).get()) {
                // Integer division truncates the delay to whole minutes, for example 125000 ms
                // prints as 2 min.
                System.out.println("  " + name + ": " + info.getState() + ", runs in "
                        + info.getInitialDelayMillis() / 60000 + " min");
            }
        }
    }
}
