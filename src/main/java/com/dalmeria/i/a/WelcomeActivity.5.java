package com.dalmeria.i.a;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import com.dalmeria.core.utils.Logger;
import com.dalmeria.core.utils.PermissionsHelper;
import com.dalmeria.core.utils.SdLogHelper;
import com.dalmeria.core.widget.CustomDialog;
import com.dalmeria.i.p.DocumentFileUtils;
import com.dalmeria.i.utils.AppManager;
import com.dalmeria.i.utils.PackageInfoUtils;
import com.dalmeria.i.utils.StringUtils;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import net.lingala.zip4j.model.FileHeader;

public class WelcomeActivity extends Activity implements InstallerHelper.OnCheckInstallEnvListener, CopyObbHelper.onCopyProgressListener {
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private String mLauncherActivity;
    private String mGamePackageName = "";
    private String mApkPath = "";
    private boolean mUninstallOld = false;
    private boolean mInstallNew = false;
    private boolean mCoverInstall = false;
    private boolean mCopyEnd = false;
    private RelativeLayout mWelcomeLayout;
    private WelcomeActivity mActivity;
    private PermissionsHelper mPermissionsHelper;
    private PackageReceiver mPackageReceiver;

    private void hideWelcomeLayout() {
        if (mWelcomeLayout != null) {
            mWelcomeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckEnv(boolean permissions, boolean internalMemory, boolean fileMemory) {
        if (!permissions || !internalMemory || !fileMemory) {
            changeButtonStyle(1);
        }
        if (!permissions) {
            showDesc(StringUtils.shiftLanguage(this, "请开启SD卡读写权限，否则无法解压安装游戏~"));
            if (!isInstall()) {
                hideWelcomeLayout();
            }
        } else if (!internalMemory) {
            showDesc(StringUtils.shiftLanguage(this, "当前存储空间不足，请先清理手机空间~"));
        } else if (!fileMemory) {
            checkAndroidDataPermission();
        } else if (isOrgGameInstaller()) {
            PackageInfo packageInfo = PackageInfoUtils.getPackageInfo(mActivity, mGamePackageName);
            if (packageInfo != null) {
                showDesc(null);
                handleShowDialogForAppInstalled();
            } else {
                CopyObbHelper.getInstance().setOnCopyProgressListener(mActivity).startCopy(mActivity, isOrgGameInstaller());
            }
        } else {
            if (isInstall()) {
                startInstall();
            } else {
                boolean[] result = CopyObbHelper.checkAndroid11File(this);
                if (!result[0]) {
                    if (mCopyEnd) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startGame();
                            }
                        }, 1000);
                    } else {
                        startInstall();
                    }
                } else {
                    File[] files = this.getObbDir().listFiles();
                    if (files == null || files.length == 0) {
                        startInstall();
                        return;
                    }
                    try {
                        Map<String, FileHeader> map = CopyObbHelper.getOBBFiles(this);
                        if (map.isEmpty()) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startGame();
                                }
                            }, 1000);
                            return;
                        }
                        long fileSize = 0;
                        for (File f : files) {
                            if (map.containsKey(f.getName())) {
                                fileSize += f.length();
                            }
                        }
                        long apkSize = 0;
                        for (FileHeader fh : map.values()) {
                            apkSize += fh.getUncompressedSize();
                        }
                        if (fileSize == apkSize) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startGame();
                                }
                            }, 1000);
                        } else {
                            startInstall();
                        }
                    } catch (Exception e) {
                        startInstall();
                    }
                }
            }
        }
    }

    private void startInstall() {
        hideWelcomeLayout();
        CopyObbHelper.getInstance().setOnCopyProgressListener(mActivity).startCopy(mActivity, isOrgGameInstaller());
    }

    @Override
    public void onCopyStart(long count) {
        Logger.d("InstallerActivity", "onCopyStart totalSize:" + count);
        SdLogHelper.getInstance().writeLog("InstallerActivity", "onCopyStart totalSize:" + count);
    }

    @Override
    public void onCopyProgress(long cur, long max) {
        int progress = (int) ((float) cur * 100 / max);
        String desc = String.format(Locale.getDefault(), "%s%d%%", StringUtils.shiftLanguage(this, "正在解压安装包，进度"), progress);
        showDesc(desc);
    }

    @Override
    public void onCopyFail() {
        Logger.d("InstallerActivity", "onCopyFail");
        SdLogHelper.getInstance().writeLog("InstallerActivity", "onCopyFail");
        mCoverInstall = false;
        showDesc(StringUtils.shiftLanguage(this, "解压失败，请重试"));
        changeButtonStyle(4);
    }

    @Override
    public void onCopyEnd(String filePath) {
        Logger.d("InstallerActivity", "onCopyEnd apkPath:" + filePath);
        SdLogHelper.getInstance().writeLog("InstallerActivity", "onCopyEnd apkPath:" + filePath);
        if (!TextUtils.isEmpty(filePath)) {
            mApkPath = filePath;
            mCopyEnd = true;
            mInstallNew = true;
            showDesc(StringUtils.shiftLanguage(this, "正在安装游戏中，请稍后..."));
            AppManager.installApp(mActivity, mApkPath);
        } else {
            if (!isInstall()) {
                startGame();
            }
        }
    }

    private void startGame() {
        try {
            Intent intent = new Intent();
            intent.setClassName(this, mLauncherActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("InstallerActivity", "onActivityResult" + requestCode);
        if (requestCode == 1299) {
            checkInstallEnv();
        }
        if (requestCode == 2000) {
            checkInstallEnv();
        }
        if (requestCode == 3000) {
            DocumentFileUtils.onActivityResult(this, 3000, data, new Runnable() {
                @Override
                public void run() {
                    checkInstallEnv();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionsHelper != null) {
            mPermissionsHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("InstallerActivity", "onResume");
        if (mUninstallOld) {
            Logger.d("InstallerActivity", "onResume mUninstallOld");
            mUninstallOld = false;
            showDesc(StringUtils.shiftLanguage(this, "环境检测正常，请点击下方按钮进行安装~"));
            changeButtonStyle(5);
        } else if (mInstallNew) {
            Logger.d("InstallerActivity", "onResume mInstallNew");
            if (!PackageInfoUtils.isInstalled(mActivity, mGamePackageName) || mCoverInstall) {
                showDesc(StringUtils.shiftLanguage(this, "游戏安装中...您也可以手动安装~"));
                changeButtonStyle(5);
            }
            mInstallNew = false;
            mCoverInstall = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("InstallerActivity", "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CopyObbHelper.getInstance().stopCopy();
        if (mPackageReceiver != null) {
            unregisterReceiver(mPackageReceiver);
        }
        SdLogHelper.getInstance().close();
    }

    private void handleShowDialogForAppInstalled() {
        CustomDialog dialog = new CustomDialog.Builder(this)
                .setTitle(StringUtils.shiftLanguage(this, "提示"))
                .setContent(StringUtils.shiftLanguage(this, "您已安装该游戏，点击“打开”即可进入游戏，若想重置游戏进度，可选择卸载旧版本再安装新版～"))
                .setCancelBtnText(StringUtils.shiftLanguage(this, "卸载旧版本"))
                .setSureBtnText(StringUtils.shiftLanguage(this, "打开"))
                .setCancelBtnTextColor(Color.parseColor("#323E4F"))
                .setSureBtnTextColor(Color.parseColor("#323E4F"))
                .setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUninstallOld = true;
                        AppManager.uninstallApp(mActivity, mGamePackageName);
                    }
                })
                .setOnSureListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppManager.openApp(mActivity, mGamePackageName);
                    }
                })
                .build();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.d("InstallerActivity", "PackageReceiver action:" + action);
            Uri uri = intent.getData();
            String packageName = uri.getSchemeSpecificPart();
            Logger.d("InstallerActivity", "PackageReceiver packageName:" + packageName);
            if (!packageName.equals(mGamePackageName)) {
                return;
            }
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                mCoverInstall = false;
                showDesc(StringUtils.shiftLanguage(WelcomeActivity.this, "您已成功安装游戏，祝您游戏愉快~"));
                changeButtonStyle(3);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {

            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {

            }
        }
    }

    public static String getAppName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            return String.valueOf(packageManager.getApplicationLabel(
                    context.getApplicationInfo()));
        } catch (Throwable e) {
            return null;
        }
    }
}
