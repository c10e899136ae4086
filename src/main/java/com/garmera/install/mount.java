/*
 * Runs the installer screen as a small state machine held in the integer state, whose value also
 * picks the action button label from R.array.actions. Environment checks go through
 * InstallHelper.checkEnvironment with this activity as the EnvCheckCallback; when all three checks
 * pass in state 1 the screen moves to state 4. Copy progress arrives through the InstallListener
 * methods: onStart enters state 2 with the button disabled, onComplete keeps the package path and
 * enters state 5, and onError shows an error and returns to state 4. A package broadcast receiver
 * lives from onCreate to onDestroy.
 */
package com.garmera.install;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmera.base.util.LogUtil;
import com.garmera.base.util.PermissionCallback;
import com.garmera.base.util.PermissionUtil;
import com.garmera.pkg.AppHelper;

import java.io.File;

/**
 * Installer screen: checks the environment, copies the game data, installs and launches the game.
 */
public class mount extends Activity implements InstallListener, EnvCheckCallback {

    /**
     * Static and non-final so it can be reassigned; onCreate copies it into gamePackage, so a
     * change only affects activities created afterwards.
     */
    static String ownPackage = "com.garmera.install";

    /**
     * One-based step; setState indexes the actions array with state - 1, so it must stay between 1
     * and that array's length.
     */
    int state;
    Context context;
    String gamePackage;
    /**
     * True only when the latest environment check passed all three checks.
     */
    boolean envChecked;
    boolean installFinished;
    boolean installRequested;
    /**
     * When true, the next refresh rechecks even outside state 1 and then clears it; nothing in
     * this class sets it.
     */
    boolean settingsOpened;
    /**
     * Null until onComplete stores the copied package path.
     */
    String apkPath;

    private PackageReceiver packageReceiver;
    private TextView permissionText;
    private TextView storageText;
    private TextView spaceText;
    private TextView messageText;
    private Button permissionButton;
    private Button storageButton;
    private Button actionButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mount);
        context = this;
        gamePackage = ownPackage;
        permissionText = findViewById(R.id.permission_text);
        storageText = findViewById(R.id.storage_text);
        spaceText = findViewById(R.id.space_text);
        messageText = findViewById(R.id.message);
        permissionButton = findViewById(R.id.permission_button);
        storageButton = findViewById(R.id.storage_button);
        actionButton = findViewById(R.id.action);
        progressBar = findViewById(R.id.progress);

        // Each listener gets this activity so it can call the package-private methods below.
        actionButton.setOnClickListener(new ActionClickListener(this));
        permissionButton.setOnClickListener(new PermissionClickListener(this));
        storageButton.setOnClickListener(new StorageClickListener(this));
        findViewById(R.id.settings_button).setOnClickListener(new ObbSettingsClickListener(this));

        packageReceiver = new PackageReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // The package scheme is needed because package broadcasts carry package URIs, and a filter
        // with no data scheme does not match intents that have data.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);

        // Hides the message view before any check runs.
        showMessage(null);
        // State 1 lets the first refresh posted from onResume run a check.
        setState(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted rather than run inline, so the check runs after onResume returns; tests must idle
        // the main looper to see its result.
        new Handler(Looper.getMainLooper()).post(new RefreshTask(this));
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate, so the receiver never outlives the activity.
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    void refresh() {
        // Outside state 1 and with the flag clear, returning to the screen does nothing.
        if (state == 1 || settingsOpened) {
            settingsOpened = false;
            checkInstallEnv();
        }
    }

    boolean useExternalDir() {
        return !InstallHelper.isSelfPackage(this);
    }

    void checkInstallEnv() {
        // This activity is both context and callback, so results come back through the on…Checked
        // methods below.
        InstallHelper.checkEnvironment(this, this);
    }

    void updateStatus(boolean permission, boolean space, boolean storage) {
        // Each label is green or red by its check; only permission and storage have fix buttons,
        // shown while their check fails.
        permissionText.setTextColor(permission ? Color.GREEN : Color.RED);
        spaceText.setTextColor(space ? Color.GREEN : Color.RED);
        storageText.setTextColor(storage ? Color.GREEN : Color.RED);
        permissionButton.setVisibility(permission ? View.GONE : View.VISIBLE);
        storageButton.setVisibility(storage ? View.GONE : View.VISIBLE);
    }

    void startInstall(String apk) {
        LogUtil.log("InstallerActivity", "startInstall", apk);
        // Hands the file to the system installer as a file URI with the package archive MIME type;
        // NEW_TASK lets it run in its own task.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apk)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    void launchGame() {
        // Starts nothing when the package has no launcher activity, since AppHelper ignores a null
        // intent.
        AppHelper.launchApp(this, gamePackage);
    }

    void showMessage(String message) {
        messageText.setText(message);
        // Null hides the view; any other text, even empty, shows it.
        messageText.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    void setState(int state) {
        LogUtil.log("InstallerActivity", "state:" + state);
        this.state = state;
        actionButton.setText(getResources().getStringArray(R.array.actions)[state - 1]);
        // Only state 2 disables the button, so a second copy cannot start while one runs.
        actionButton.setEnabled(state != 2);
    }

    void requestPermissions(String[] permissions) {
        // Always request code 1, which onRequestPermissionsResult passes on to the callback.
        requestPermissions(permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = new EnvPermissionCallback(this);
        // Ignores grantResults and rereads the real grant state, so the outcome matches
        // checkSelfPermission now.
        if (PermissionUtil.hasPermissions(this, permissions)) {
            callback.onSuccess(requestCode);
        } else {
            callback.onFail(requestCode);
        }
    }

    @Override
    public void onPermissionChecked(boolean passed) {
        permissionText.setText(passed ? R.string.permission_granted : R.string.permission_denied);
    }

    @Override
    public void onStorageChecked(boolean enable) {
        storageText.setText(enable ? R.string.storage_granted : R.string.storage_denied);
    }

    @Override
    public void onSpaceChecked(boolean passed, long totalSpace, long usableSpace) {
        spaceText.setText(getString(R.string.space, InstallHelper.formatSize(totalSpace), InstallHelper.formatSize(usableSpace)));
    }

    @Override
    public void onEnvChecked(boolean permissionPassed, boolean spacePassed, boolean storagePassed) {
        // All three must pass; any failure leaves state unchanged.
        boolean passed = permissionPassed && spacePassed && storagePassed;
        LogUtil.log("InstallerActivity", "onEnvChecked:" + passed);
        envChecked = passed;
        updateStatus(permissionPassed, spacePassed, storagePassed);
        // Only state 1 is promoted, so a recheck in later states updates colours without moving
        // the flow.
        if (passed && state == 1) {
            setState(4);
        }
    }

    @Override
    public void onStart(long totalSize) {
        showMessage(null);
        // Reset so a retry after onError does not start from the old bar position.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        setState(2);
    }

    @Override
    public void onProgress(long copiedSize, long totalSize) {
        // Multiplies before dividing in long math: 512 of 1024 bytes gives 51200 / 1024 = 50,
        // whereas dividing first would give 0.
        progressBar.setProgress((int) (copiedSize * 100 / totalSize));
        showMessage(getString(R.string.progress, InstallHelper.formatSize(copiedSize), InstallHelper.formatSize(totalSize)));
    }

    @Override
    public void onComplete(String path) {
        LogUtil.log("InstallerActivity", "onComplete", path);
        apkPath = path;
        progressBar.setVisibility(View.GONE);
        showMessage(null);
        setState(5);
    }

    @Override
    public void onError() {
        progressBar.setVisibility(View.GONE);
        showMessage(getString(R.string.copy_error));
        // Back to state 4 re-enables the button so the copy can be started again.
        setState(4);
    }
}
