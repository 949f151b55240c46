package com.dalmeria.i.a;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bz.simplesdk.adviewdomestic.AdViewDomestic;
import com.dalmeria.core.utils.PermissionsHelper;
import com.dalmeria.i.view.roundedimageview.RoundedImageView;

public class WelcomeActivity extends Activity implements InstallerHelper.OnCheckInstallEnvListener,CopyObbHelper.onCopyProgressListener {
    private static final  String TAG = "InstallerActivity";
    private static final int TYPE_NONE = 0;
    private static final int TYPE_RECHECK = 1;
    private static final int TYPE_REINSTALL = 2;
    private static final int TYPE_OPEN = 3;
    private static final int TYPE_RECOPY = 4;
    private static final int TYPE_INSTALL_SELF = 5;
    private static final int TYPE_PROMOTION = 6;
    private PermissionsHelper                        mPermissionsHelper;
    private TextView mDataPermissionTV;
    private TextView mObbPermissionTV;
    private TextView mVersionSizeTV;
    private LinearLayout mObbPermissionLayout;
    private LinearLayout mDataPermissionLayout;
    private TextView mObbPermissionStatusTV;
    private TextView mDataPermissionStatusTV;
    private TextView mStorageSizeTV;
    private RoundedImageView mGameIconIV;
    private TextView mGameNameTV;
    private Button mInstallBtn;
    private TextView mPermissionExternalStorageStatusTV;
    private TextView mPermissionExternalStorageTV;
    private LinearLayout mAndroid11PermissionLayout;
    private ImageView mCircleBorderIV;
    private TextView mDescTV;
    private TextView mStorageTV;
    private PackageReceiver mPackageReceiver;
    private static final int REQUEST_CODE_INSTALL_PACKAGE = 2000;
    private Handler    mHandler = new Handler(Looper.getMainLooper());
    private String     mLauncherActivity ;
    public  static String PACKAGE_NAME_META = "" ;
    private String     mGamePackageName  = "";
    private String     mApkPath          = "";
    private WelcomeActivity mActivity;
    private boolean mUninstallOld = false;
    private boolean mInstallNew   = false;
    private boolean mCoverInstall = false;
    private boolean mCopyEnd      = false;
    private boolean mExistGameConfig= true;
    private TextView mPromotionBottomTV;
    private TextView mPromotionTopTV;
    private RoundedImageView mWelcomeIconIV;
    private ImageView mPromotionIV;
    private RelativeLayout mWelcomeLayout;
    private TextView mWelcomeGameNameTV;
    private ImageView mHeaderBgIV;
    private TextView topCCPromotionTV;
    int mButtonType = TYPE_NONE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdViewDomestic.run(this);
        super.onCreate(savedInstanceState);
        init();
        initView();
    }

    // Reads the launcher activity and game package name from the manifest meta-data
    private void init() {
        try {
            ApplicationInfo appInfo =getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            mLauncherActivity =  appInfo.metaData.getString("gamein_launcher_activity");
            PACKAGE_NAME_META = appInfo.metaData.getString("game_package_name");
        } catch (Exception e) {

        }
    }

    private boolean isInstall() {
        return TextUtils.isEmpty(mLauncherActivity);
    }

    private boolean isOrgGameInstaller() {
        return !TextUtils.isEmpty(PACKAGE_NAME_META);
    }
}
