/*
 * Tests how a server push flows from the messaging service to a notification, and from that
 * notification's intent to what MainActivity opens. The first test delivers data messages to
 * MyFirebaseMessagingService. It checks the notification's channel, texts and big picture, which
 * is fetched from a local HTTP server. It also checks the content intent aimed at MainActivity
 * with the pushed link. The second test starts MainActivity from such an intent and checks the
 * activity it launches next: the installed app, a web view of the link, or nothing.
 */
package com.norletor.prayerstime.pushNotificationFCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.norletor.prayerstime.activities.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** A server push becomes a notification that opens the app (J13), which opens the pushed app or link (J6). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @After
    public void tearDown() {
        // FirebaseApp keeps its instances in static state. Clearing them after each test stops one
        // test's app from carrying into the next.
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void messageBecomesNotificationThatOpensMain() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 20 image, so the width check below proves the notification's picture is the one
        // this server served.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is read back when the image URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/promo.png", exchange -> {
            // The declared length equals png.size(), the exact number of bytes written next.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        try {
            Bundle data = new Bundle();
            data.putString("google.message_id", "push-test-1");
            data.putString("title", "New app");
            data.putString("message", "Try our Quran reader");
            // The link goes in as-is; the intent's "packagename" extra must carry this same full
            // link.
            data.putString("package_name", "https://play.google.com/store/apps/details?id=com.example.reader");
            data.putString("promotional_image", "http://127.0.0.1:" + server.getAddress().getPort() + "/promo.png");
            MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
            service.onMessageReceived(new RemoteMessage(data));
        } finally {
            // The server stops as soon as onMessageReceived returns. The picture check only passes
            // if the image was downloaded during that call.
            server.stop(0);
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("1414", n.getChannelId());
        assertEquals("New app", n.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Try our Quran reader", n.extras.getString(NotificationCompat.EXTRA_TEXT));
        assertEquals(40, ((Bitmap) n.extras.getParcelable(NotificationCompat.EXTRA_PICTURE)).getWidth());
        // getSavedIntent exposes the Intent wrapped by the notification's PendingIntent, the one a
        // tap would send.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("SERVER_NOTIFICATION", false));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.reader", open.getStringExtra("packagename"));

        // a second push before the first was tapped: its notification opens its own link
        Bundle second = new Bundle();
        // The second push has no title, message or image; only its link is checked.
        second.putString("google.message_id", "push-test-2");
        second.putString("package_name", "https://play.google.com/store/apps/details?id=com.example.qibla");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(second));
        // Index 0 must now hold the second push's notification, whose intent carries the qibla
        // link rather than the first one.
        n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.qibla",
                shadowOf(n.contentIntent).getSavedIntent().getStringExtra("packagename"));
    }

    /**
     * Starts MainActivity the way a notification tap would, and returns the next activity it
     * started, or null if it started none.
     */
    Intent openedFrom(String packagename) {
        // with the location permission granted, no permission request starts an activity
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("SERVER_NOTIFICATION", true).putExtra("packagename", packagename);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        // Runs work posted to the main looper during setup, so any launch it makes is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void openedFromPushLaunchesInstalledAppElseOpensWebLink() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.reader";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Installs a fake package for the shadow package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ActivityInfo launcher = new ActivityInfo();
        launcher.packageName = info.packageName;
        launcher.name = "com.example.reader.Start";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new android.content.ComponentName(info.packageName, launcher.name));
        // The MAIN plus LAUNCHER filter gives the package a launch activity,
        // com.example.reader.Start, that a lookup can find.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                new android.content.ComponentName(info.packageName, launcher.name),
                new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        // The link's id, com.example.reader, matches the installed package, so that app is
        // launched.
        assertEquals("com.example.reader", openedFrom("https://play.google.com/store/apps/details?id=com.example.reader").getComponent().getPackageName());

        // com.example.absent is not installed, so the full link is opened with ACTION_VIEW
        // instead.
        Intent browser = openedFrom("https://play.google.com/store/apps/details?id=com.example.absent");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.absent", browser.getDataString());

        // An ftp link leads to no started activity at all.
        assertNull(openedFrom("ftp://files.example.com/apps/com.example.tool"));
    }
}
