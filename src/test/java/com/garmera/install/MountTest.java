/*
 * Robolectric tests drive the mount activity against a simulated phone: mounted external storage
 * at a fake sdcard folder, and a generated zip standing as the app's package, holding a package
 * entry and an OBB entry under assets. Helpers grant permissions and register disk stats, set the
 * all-files app op, launch the activity and idle the main looper, and click while a copy runs.
 * Tests cover the state sequence 1, 4, 5, 3, permission and settings rechecks, short space, copy
 * failure and retry, external mode with another package name, size formatting and entry discovery.
 */
package com.garmera.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MountTest {

    /**
     * Path of the OBB entry inside the package zip; a test strips the assets/sdcard/ prefix to
     * find it on the fake card.
     */
    static final String OBB = "assets/sdcard/Android/obb/com.garmera.install/main.1.com.garmera.install.obb";

    Application app = RuntimeEnvironment.getApplication();
    File sdcard;

    @Before
    public void phone() throws Exception {
        // Mounted first, so storage checks see a usable volume.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sdcard = ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        // Pointing sourceDir at a fresh zip makes the code under test read its entries from that
        // file.
        app.getApplicationInfo().sourceDir = zip("assets/infoplay.apk", OBB).getPath();
    }

    @After
    public void reset() {
        // ownPackage is static, so a test that changes it would leak into later tests without this
        // reset.
        mount.ownPackage = "com.garmera.install";
    }

    File zip(String... names) throws Exception {
        File file = File.createTempFile("game", ".apk");
        file.deleteOnExit();
        // Each entry's content is its own name in bytes, so a copied file's length equals its name
        // length, which the install test checks.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
            }
        }
        return file;
    }

    void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 50000 available blocks at Robolectric's 4096-byte block size give 204800000 bytes, about
        // 195.3M, enough for the space check to pass.
        ShadowStatFs.registerStats(sdcard, 100000, 50000, 50000);
    }

    void allFilesAccess(int mode) {
        // Sets the all-files access app op mode for this app's uid and package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    mount launch() {
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume; idling then runs the posted refresh, so the first
        // check has finished before assertions.
        mount activity = Robolectric.buildActivity(mount.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    void click(mount activity, int id) {
        activity.findViewById(id).performClick();
        // State 2 means a copy is still running, so keep draining the main looper until it leaves
        // that state.
        while (activity.state == 2) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs anything queued by the final callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(mount activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensInstallerScreen() {
        mount activity = launch();
        // Without granted permissions or disk stats the first check fails, so the screen stays in
        // state 1 with zero bytes shown as available.
        assertEquals(1, activity.state);
        assertEquals("检测环境", text(activity, R.id.action));
        assertEquals("存储权限：未授权", text(activity, R.id.permission_text));
        assertEquals("所有文件访问：已开启", text(activity, R.id.storage_text));
        assertEquals("存储空间：需要 72.5M / 可用 0B", text(activity, R.id.space_text));
        boolean registered = false;
        // Searches every receiver the app holds for a PackageReceiver whose filter includes
        // PACKAGE_ADDED.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            registered |= w.broadcastReceiver instanceof PackageReceiver && w.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED);
        }
        assertTrue(registered);
    }

    @Test
    public void checksCopiesInstallsAndLaunchesTheGame() {
        mount activity = launch();
        // Permissions and space arrive after launch, so it is the first click, not the launch,
        // that moves state 1 to 4.
        grantAll();
        click(activity, R.id.action);
        assertEquals(4, activity.state);
        assertEquals(View.GONE, activity.findViewById(R.id.permission_button).getVisibility());

        // The second click copies: the package goes to the external cache APK folder and the OBB
        // to the obb dir.
        click(activity, R.id.action);
        assertEquals(5, activity.state);
        File apk = new File(activity.getExternalCacheDir(), "APK/infoplay.apk");
        assertEquals("assets/infoplay.apk".length(), apk.length());
        assertTrue(new File(activity.getObbDir(), "main.1.com.garmera.install.obb").exists());

        // The third click hands the copied file to the system installer.
        click(activity, R.id.action);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // A broadcast for another package must not change state; only the matching package name
        // moves it to 3.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, activity.state);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.garmera.install")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, activity.state);
        assertEquals("您已成功安装游戏，祝您游戏愉快~", text(activity, R.id.message));

        // In state 3 the click launches ownPackage's launcher activity, which here is this very
        // activity.
        click(activity, R.id.action);
        assertEquals(new ComponentName(app, mount.class), shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void requestsStoragePermissionAndChecksAgainWhenGranted() {
        mount activity = launch();
        View button = activity.findViewById(R.id.permission_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[1]);

        // Denied results leave the label unchanged; the real grant state decides rather than the
        // results array, so grantAll runs before the second result.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        assertEquals("存储权限：未授权", text(activity, R.id.permission_text));
        grantAll();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        assertEquals("存储权限：已授权", text(activity, R.id.permission_text));
        assertEquals(View.GONE, button.getVisibility());
        // The granted recheck reaches state 4 without any click on the action button.
        assertEquals(4, activity.state);
    }

    @Test
    public void opensGameSettingsAndChecksAgainOnReturn() {
        // Built through a controller so the pause and resume cycle can be driven later.
        ActivityController<mount> controller = Robolectric.buildActivity(mount.class).setup();
        mount activity = controller.get();
        activity.findViewById(R.id.settings_button).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings URI carries the default ownPackage.
        assertEquals("package:com.garmera.install", settings.getDataString());

        grantAll();
        // Pause and resume repost the refresh, and granting in between lets that recheck pass.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, activity.state);
    }

    @Test
    public void staysInCheckWhenSpaceIsShort() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 10 available blocks of 4096 bytes give 40960 bytes, shown as 40.0K, too little for the
        // check.
        ShadowStatFs.registerStats(sdcard, 100, 10, 10);
        mount activity = launch();
        click(activity, R.id.action);
        // A failed space check keeps state 1, leaves envChecked false and colours the space label
        // red.
        assertEquals(1, activity.state);
        assertFalse(activity.envChecked);
        assertEquals("存储空间：需要 72.5M / 可用 40.0K", text(activity, R.id.space_text));
        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.space_text)).getCurrentTextColor());
    }

    @Test
    public void showsCopyErrorAndCopiesAgain() throws Exception {
        // A zip without the expected entries makes the copy fail.
        app.getApplicationInfo().sourceDir = zip("assets/other.txt").getPath();
        grantAll();
        mount activity = launch();
        click(activity, R.id.action);
        assertEquals(4, activity.state);
        // The error returns to state 4, so the same button retries.
        assertEquals("数据复制失败，请重试", text(activity, R.id.message));

        // The good zip is restored before retrying.
        app.getApplicationInfo().sourceDir = zip("assets/infoplay.apk", OBB).getPath();
        click(activity, R.id.action);
        assertEquals(5, activity.state);
    }

    @Test
    public void externalModeNeedsAllFilesAccessAndLaunchesAnInstalledGame() {
        // Changing ownPackage away from the app's own name makes the storage check depend on the
        // all-files app op, denied at first.
        mount.ownPackage = "com.example.game";
        grantAll();
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        mount activity = launch();
        assertEquals("所有文件访问：未开启", text(activity, R.id.storage_text));
        activity.findViewById(R.id.storage_button).performClick();
        Intent access = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, access.getAction());

        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // Two clicks: the check passes, then the copy runs.
        click(activity, R.id.action);
        click(activity, R.id.action);
        assertEquals(5, activity.state);
        // In external mode the OBB lands on the card under its path with the assets/sdcard/ prefix
        // stripped, not in the app's obb dir.
        assertTrue(new File(sdcard, OBB.substring("assets/sdcard/".length())).exists());

        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        // Registering a launcher activity for the game package lets getLaunchIntentForPackage find
        // it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        click(activity, R.id.action);
        assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void formatsSizesInUnits() {
        // Below 1024 sizes print as whole bytes; from 1024 up they get one decimal and K, M or G,
        // so 3 << 29 = 1610612736 bytes is 1.5 times 1 << 30, giving 1.5G.
        assertEquals("1023B", InstallHelper.formatSize(1023));
        assertEquals("1.0K", InstallHelper.formatSize(1024));
        assertEquals("1.0M", InstallHelper.formatSize(1 << 20));
        assertEquals("1.5G", InstallHelper.formatSize(3L << 29));
    }

    @Test
    public void findsGameDataInAppApkAndAssets() throws Exception {
        // Entries under assets/sdcard in the package zip are found and keyed by file name.
        assertEquals(Collections.singleton("main.1.com.garmera.install.obb"), ObbInstaller.findSdcardEntries(app).keySet());
        // AssetManager.addAssetPath is hidden, so a second asset zip is added by reflection.
        ReflectionHelpers.callInstanceMethod(app.getAssets(), "addAssetPath",
                ReflectionHelpers.ClassParameter.from(String.class, zip(OBB, "assets/sdcard/a/b.dat").getPath()));
        InstallHelper.prepare(app);
        // prepare collects entry paths from the assets with the assets/ prefix removed.
        assertEquals(Arrays.asList("sdcard/Android/obb/com.garmera.install/main.1.com.garmera.install.obb", "sdcard/a/b.dat"), InstallHelper.entries);
    }
}
