/*
 * Runs a full-screen install flow for a game: it builds its whole UI in code, shows this package's
 * icon, name, version and size plus optional promotion content, then asks InstallerHelper to check
 * permissions and storage and reacts to the results through the OnCheckInstallEnvListener
 * callbacks. When the checks pass, CopyObbHelper extracts files and reports back through
 * onCopyProgressListener. A non-empty result path is handed to the system installer, and a package
 * broadcast receiver turns a matching package-added event into an Open button. Manifest meta-data
 * picks one of two modes: with no launcher activity configured the screen is a pure installer;
 * otherwise a welcome layer covers it and the activity launches that class once files are in
 * place. The shared state is a handful of flags (copy finished, install started, uninstall
 * requested) plus mButtonType, which onResume, the callbacks and the single button's click handler
 * read and write.
 */
package com.dalmeria.i.a;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bz.simplesdk.adviewdomestic.AdViewDomestic;
import com.dalmeria.core.utils.DisplayUtils;
import com.dalmeria.core.utils.Logger;
import com.dalmeria.core.utils.PermissionsHelper;
import com.dalmeria.core.utils.SdLogHelper;
import com.dalmeria.core.utils.ToolsUtils;
import com.dalmeria.core.widget.CustomButton;
import com.dalmeria.core.widget.CustomDialog;
import com.dalmeria.i.bean.AppInfoBean;
import com.dalmeria.i.bean.ResourceBean;
import com.dalmeria.i.p.DocumentFileUtils;
import com.dalmeria.i.utils.AppManager;
import com.dalmeria.i.utils.AssetsUtil;
import com.dalmeria.i.utils.PackageInfoUtils;
import com.dalmeria.i.utils.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import net.lingala.zip4j.model.FileHeader;

/**
 * Acts as its own listener for both helpers, so every environment result and copy result lands in
 * one of the overridden callbacks below, and that callback chooses the next step.
 */
public class WelcomeActivity extends Activity implements InstallerHelper.OnCheckInstallEnvListener,CopyObbHelper.onCopyProgressListener {//安装器
    private static final  String TAG = "InstallerActivity";
    /**
     * Button modes held in mButtonType; changeButtonStyle shows the button with a label only for
     * RECHECK, OPEN, RECOPY and INSTALL_SELF, and the click handler acts only on those four.
     */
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
    /**
     * Request code passed to PermissionsHelper for the storage permission request;
     * onActivityResult also re-runs the environment check when a result arrives with this code.
     */
    private static final int REQUEST_CODE_INSTALL_PACKAGE = 2000;
    /**
     * Bound to the main looper, so the runnables posted for the delayed game launches run on the
     * UI thread.
     */
    private Handler    mHandler = new Handler(Looper.getMainLooper());
    /**
     * Fully qualified activity class from meta-data; null or empty selects installer-only mode
     * (see isInstall), otherwise it is the class startGame launches.
     */
    private String     mLauncherActivity ;
    /**
     * Static and public, so it holds whatever the latest init read, possibly null; null or empty
     * makes isOrgGameInstaller false and makes this package itself the tracked game.
     */
    public  static String PACKAGE_NAME_META = "" ;
    /**
     * Package whose install state is tracked: the meta-data name when set, otherwise this app's
     * own package; the receiver, the dialog, and the open and uninstall actions all use it.
     */
    private String     mGamePackageName  = "";
    /**
     * Path reported by onCopyEnd; it stays empty until a copy ends with a path, and the
     * INSTALL_SELF click uses it to choose between installing that file and copying again.
     */
    private String     mApkPath          = "";
    private WelcomeActivity mActivity;
    /**
     * Set just before the uninstall request in the installed-game dialog and consumed once in
     * onResume, which then offers a manual install.
     */
    private boolean mUninstallOld = false;
    /**
     * Set when the system installer is launched from onCopyEnd; onResume clears it after deciding
     * whether to show the manual install button.
     */
    private boolean mInstallNew   = false;
    /**
     * Read in onResume together with the installed state; cleared by onCopyFail, by the
     * package-added broadcast and by onResume itself.
     */
    private boolean mCoverInstall = false;
    /**
     * True once a copy has produced an APK path; in launch mode it lets onCheckEnv start the game
     * after a delay instead of copying again.
     */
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
    /**
     * Current meaning of the single button; written only by changeButtonStyle and read by the
     * click handler, and with TYPE_NONE a click does nothing.
     */
    int mButtonType = TYPE_NONE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any content view is set, receiving this activity.
        AdViewDomestic.run(this);
        super.onCreate(savedInstanceState);
        // init must come first: initView calls isInstall, which reads mLauncherActivity, and the
        // icon and environment checks depend on mGamePackageName.
        init();
        initView();
    }

    // Reads the launcher activity and game package name from the manifest meta-data
    private void init() {
        try {
            // If metaData is null the getString calls throw, and the empty catch leaves
            // mLauncherActivity null and PACKAGE_NAME_META unchanged; the empty check below then
            // falls back to this package.
            ApplicationInfo appInfo =getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            mLauncherActivity =  appInfo.metaData.getString("gamein_launcher_activity");
            PACKAGE_NAME_META = appInfo.metaData.getString("game_package_name");
        } catch (Exception e) {

        }
        // 游戏包名：未配置时为全量包，游戏即自身
        mGamePackageName = TextUtils.isEmpty(PACKAGE_NAME_META) ? getPackageName() : PACKAGE_NAME_META;
        I.APK_PACKAGE_NAME = mGamePackageName;
    }

    /**
     * Builds the view tree in code, wires the clicks and the package receiver, then fills in icon
     * and promotion data and starts the first environment check; the check comes last so every
     * view its callbacks touch already exists.
     */
    private void initView() {
        mActivity = this;
        mPermissionsHelper = new PermissionsHelper();

        // The root FrameLayout stacks the scrolling installer content and, in launch mode, the
        // welcome layer that is added later on top of it.
        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.WHITE);
        setContentView(rootLayout);
        ScrollView scrollView = new ScrollView(this);
        rootLayout.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        int dp20 = DisplayUtils.dip2px(this, 20);
        contentLayout.setPadding(dp20, dp20, dp20, dp20);
        scrollView.addView(contentLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 游戏图标、名称、版本/大小
        mGameIconIV = addIcon(contentLayout);
        // Name and version/size lines start empty and are filled by initIconVersion.
        mGameNameTV = addText(contentLayout, 18, "#333333");
        mVersionSizeTV = addText(contentLayout, 13, "#999999");

        // 推广
        topCCPromotionTV = addText(contentLayout, 15, "#333333");
        // These four promotion views start visible but are hidden at once by initCCPromotion
        // unless a promotion applies.
        mPromotionTopTV = addText(contentLayout, 13, "#999999");
        mPromotionIV = new ImageView(this);
        contentLayout.addView(mPromotionIV, new LinearLayout.LayoutParams(DisplayUtils.dip2px(this, 120), DisplayUtils.dip2px(this, 120)));
        mPromotionBottomTV = addText(contentLayout, 13, "#999999");

        // 权限、目录授权、存储空间
        mPermissionExternalStorageTV = new TextView(this);
        mPermissionExternalStorageStatusTV = new TextView(this);
        // addRow passes the label through shiftLanguage, so the strings given here are source
        // texts rather than the final displayed text.
        addRow(contentLayout, mPermissionExternalStorageTV, mPermissionExternalStorageStatusTV, "SD卡读写权限");
        // Groups the OBB and DATA rows so checkAndroidDataPermission can hide both at once below
        // Android 11 or when no separate game package is configured.
        mAndroid11PermissionLayout = new LinearLayout(this);
        mAndroid11PermissionLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(mAndroid11PermissionLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mObbPermissionTV = new TextView(this);
        mObbPermissionStatusTV = new TextView(this);
        mObbPermissionLayout = addRow(mAndroid11PermissionLayout, mObbPermissionTV, mObbPermissionStatusTV, "OBB目录访问权限");
        mDataPermissionTV = new TextView(this);
        mDataPermissionStatusTV = new TextView(this);
        mDataPermissionLayout = addRow(mAndroid11PermissionLayout, mDataPermissionTV, mDataPermissionStatusTV, "DATA目录访问权限");
        mStorageTV = new TextView(this);
        mStorageSizeTV = new TextView(this);
        // The storage row's icon, colour and size text are set by onCheckStorage.
        addRow(contentLayout, mStorageTV, mStorageSizeTV, "存储空间");

        // Status line under the rows; it is written only through showDesc.
        mDescTV = addText(contentLayout, 14, "#333333");

        CustomButton installBtn = new CustomButton(this);
        installBtn.setTextSize(16);
        installBtn.setTextColor(Color.WHITE);
        installBtn.setTextColori(Color.WHITE);
        installBtn.setFillet(true);
        float dp24 = DisplayUtils.dip2px(this, 24);
        // All eight values are 24 dp, half of the 48 dp height given to the button below.
        installBtn.setCornerRadii(new float[]{dp24, dp24, dp24, dp24, dp24, dp24, dp24, dp24});
        installBtn.setBackColor(Color.parseColor("#4090F7"));
        installBtn.setBackColorSelected(Color.parseColor("#2F7BDE"));
        LinearLayout.LayoutParams installLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this, 48));
        installLayoutParams.topMargin = dp20;
        contentLayout.addView(installBtn, installLayoutParams);
        mInstallBtn = installBtn;
        // Hidden until a callback calls changeButtonStyle; checkInstallEnv hides it again at the
        // start of every re-check.
        mInstallBtn.setVisibility(View.GONE);

        // 自启动游戏时的欢迎页，盖在安装界面之上
        if (!isInstall()) {
            mWelcomeLayout = new RelativeLayout(this);
            mWelcomeLayout.setBackgroundColor(Color.WHITE);
            mWelcomeLayout.setClickable(true);
            rootLayout.addView(mWelcomeLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LinearLayout welcomeContentLayout = new LinearLayout(this);
            welcomeContentLayout.setOrientation(LinearLayout.VERTICAL);
            welcomeContentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            mWelcomeIconIV = addIcon(welcomeContentLayout);
            mWelcomeGameNameTV = addText(welcomeContentLayout, 18, "#333333");
            RelativeLayout.LayoutParams welcomeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            welcomeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mWelcomeLayout.addView(welcomeContentLayout, welcomeLayoutParams);
        }

        // Each status text doubles as the action for its row; the storage result comes back
        // through onRequestPermissionsResult, and the directory grants come back through
        // onActivityResult, and both paths re-run the check.
        mPermissionExternalStorageStatusTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        });
        mObbPermissionStatusTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DocumentFileUtils.requestAndroidObbPermission(mActivity);
            }
        });
        mDataPermissionStatusTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DocumentFileUtils.requestAndroidDataPermission(mActivity);
            }
        });
        mInstallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // What a click does depends on the last changeButtonStyle call, not on the visible
                // label.
                switch (mButtonType) {
                    case TYPE_RECHECK:
                        checkInstallEnv();
                        break;
                    case TYPE_OPEN:
                        // Opens mGamePackageName, which is this app itself when no separate game
                        // package is configured.
                        AppManager.openApp(mActivity, mGamePackageName);
                        break;
                    case TYPE_RECOPY:
                        // RECOPY, shown after onCopyFail, restarts extraction from the beginning
                        // through startInstall.
                        startInstall();
                        break;
                    case TYPE_INSTALL_SELF:
                        // An empty path means no copy has finished in this activity, for example
                        // after uninstalling the old version from the dialog, so extraction runs
                        // again; otherwise the stored file goes straight to the system installer.
                        if (TextUtils.isEmpty(mApkPath)) {
                            startInstall();
                        } else {
                            AppManager.installApp(mActivity, mApkPath);
                        }
                        break;
                }
            }
        });

        // Registered here and unregistered in onDestroy; package broadcasts carry the package name
        // as a package: data URI, so the filter needs that scheme to match them.
        mPackageReceiver = new PackageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        registerReceiver(mPackageReceiver, filter);

        // Icon and promotion go before the check: initCCPromotion may replace the icon set by
        // initIconVersion, and the check's callbacks overwrite the description and button.
        initIconVersion();
        initCCPromotion();
        checkInstallEnv();
    }

    /**
     * Appends an 80x80 dp, rounded, center-cropped icon to parent and returns it so the caller can
     * set the image later.
     */
    private RoundedImageView addIcon(LinearLayout parent) {
        RoundedImageView iconIV = new RoundedImageView(this);
        iconIV.setCornerRadius(DisplayUtils.dip2px(this, 16));
        iconIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
        parent.addView(iconIV, new LinearLayout.LayoutParams(DisplayUtils.dip2px(this, 80), DisplayUtils.dip2px(this, 80)));
        return iconIV;
    }

    /**
     * Centered full-width text with an 8 dp top gap; setTextSize takes sp here, and textColor must
     * be in a form Color.parseColor accepts, or it throws IllegalArgumentException.
     */
    private TextView addText(LinearLayout parent, int textSize, String textColor) {
        TextView textView = new TextView(this);
        textView.setTextSize(textSize);
        textView.setTextColor(Color.parseColor(textColor));
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DisplayUtils.dip2px(this, 8);
        parent.addView(textView, layoutParams);
        return textView;
    }

    // 一行：左侧名称（状态图标）+ 右侧状态
    private LinearLayout addRow(LinearLayout parent, TextView nameTV, TextView statusTV, String name) {
        // Builds a row that shows a name on the left and a status on the right, and returns it so
        // visibility can be toggled.
        LinearLayout rowLayout = new LinearLayout(this);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setGravity(Gravity.CENTER_VERTICAL);
        nameTV.setTextSize(14);
        nameTV.setTextColor(Color.parseColor("#333333"));
        nameTV.setCompoundDrawablePadding(DisplayUtils.dip2px(this, 8));
        nameTV.setText(StringUtils.shiftLanguage(this, name));
        // Zero width with weight 1 makes the name take all the width the status text leaves, which
        // pins the status to the right edge.
        rowLayout.addView(nameTV, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        statusTV.setTextSize(13);
        statusTV.setCompoundDrawablePadding(DisplayUtils.dip2px(this, 4));
        rowLayout.addView(statusTV, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Each row gets a fixed 48 dp height; returning the row lets the OBB and DATA rows be
        // shown or hidden as a unit.
        parent.addView(rowLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this, 48)));
        return rowLayout;
    }

    /**
     * True when no launcher activity is configured; in that mode there is no welcome layer, and
     * onCheckEnv starts the copy directly instead of checking whether the game can already launch.
     */
    private boolean isInstall() {
        return TextUtils.isEmpty(mLauncherActivity);
    }

    /**
     * True when a separate game package name is configured; it routes onCheckEnv to the
     * installed-package check, turns on the Android 11 directory rows, and is passed on to
     * startCopy.
     */
    private boolean isOrgGameInstaller() {
        return !TextUtils.isEmpty(PACKAGE_NAME_META);
    }

    /**
     * Reads icon, label, version and size for this package, not for mGamePackageName, and mirrors
     * icon and label onto the welcome layer when it exists.
     */
    private void initIconVersion() {
        AppInfoBean appInfoBean = PackageInfoUtils.getInstalledPackageItem(mActivity, getPackageName());
        // finish only schedules the close; the return leaves this method, but initView still goes
        // on to initCCPromotion and checkInstallEnv.
        if (appInfoBean == null) {
            finish();
            return;
        }
        mGameIconIV.setImageDrawable(appInfoBean.appIcon);
        if (mWelcomeIconIV != null) {
            mWelcomeIconIV.setImageDrawable(appInfoBean.appIcon);
        }

        String appName = getAppName(this);
        mGameNameTV.setText(appName);
        if (mWelcomeGameNameTV != null) {
            mWelcomeGameNameTV.setText(appName);
        }

        String apkSize = "";
        try {
            // Long.valueOf throws on a null or non-numeric size, and the empty catch turns that
            // into an empty size string.
            apkSize = InstallerHelper.formatSize(Long.valueOf(I.getIApkSize()));
        } catch (Exception e) {
        }
        String versionSize;
        try {
            // Signatures are requested but only versionName is used; with versionName "2.1" and a
            // formatted size S the line reads "2.1 / S", and if the lookup fails it reads just S.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            String ver = packageInfo.versionName;
            versionSize = ver + " / " + apkSize;
        } catch (Exception e) {
            versionSize = apkSize;
        }
        mVersionSizeTV.setText(versionSize);
    }

    /**
     * Chooses one promotion variant from the asset ResourceBean and the device language, then
     * fills and shows the four promotion views, or leaves them hidden.
     */
    private void initCCPromotion() {
        // Hidden first, so the views stay gone for a null bean, TYPE_NONE, an unrecognised type,
        // or the PM type on a simplified-Chinese device.
        topCCPromotionTV.setVisibility(View.GONE);
        mPromotionTopTV.setVisibility(View.GONE);
        mPromotionBottomTV.setVisibility(View.GONE);
        mPromotionIV.setVisibility(View.GONE);

        ResourceBean resourceBean = AssetsUtil.getResourceBean(mActivity);
        if (resourceBean == null || resourceBean.type == ResourceBean.TYPE_NONE) {
            return;
        }

        boolean isShowPromotion = false;
        String promotionAppName = "";
        String topPromotion = "";
        String bottomPromotion = "";
        Bitmap bitmap = null;
        // The CC type always shows, using the plain text fields and the getLogo bitmap.
        if (resourceBean.type == ResourceBean.TYPE_CC_PROMOTION) {
            isShowPromotion = true;
            promotionAppName = resourceBean.promotionAppName;
            topPromotion = resourceBean.topPromotion;
            bottomPromotion = resourceBean.bottomPromotion;
            bitmap = AssetsUtil.getLogo(mActivity);
        } else if (resourceBean.type == ResourceBean.TYPE_PM_PROMOTION) {
            boolean isSimpleChiness = StringUtils.isSimpleChinese(mActivity);
            if (!isSimpleChiness) {
                isShowPromotion = true;
                promotionAppName = resourceBean.promotionAppName_pm;
                topPromotion = resourceBean.topPromotion_pm;
                bottomPromotion = resourceBean.bottomPromotion_pm;
                bitmap = AssetsUtil.getLogoPM(mActivity);
            }
        } else if (resourceBean.type == ResourceBean.TYPE_CC_AND_PM_PROMOTION) {
            isShowPromotion = true;
            boolean isSimpleChiness = StringUtils.isSimpleChinese(mActivity);
            if (isSimpleChiness) {
                promotionAppName = resourceBean.promotionAppName;
                topPromotion = resourceBean.topPromotion;
                bottomPromotion = resourceBean.bottomPromotion;
                bitmap = AssetsUtil.getLogo(mActivity);
            } else {
                promotionAppName = resourceBean.promotionAppName_pm;
                topPromotion = resourceBean.topPromotion_pm;
                bottomPromotion = resourceBean.bottomPromotion_pm;
                bitmap = AssetsUtil.getLogoPM(mActivity);
            }
        }

        if (isShowPromotion) {
            topCCPromotionTV.setVisibility(View.VISIBLE);
            mPromotionTopTV.setVisibility(View.VISIBLE);
            mPromotionBottomTV.setVisibility(View.VISIBLE);
            mPromotionIV.setVisibility(View.VISIBLE);
            topCCPromotionTV.setText(promotionAppName);
            mPromotionTopTV.setText(topPromotion);
            mPromotionBottomTV.setText(bottomPromotion);
            mPromotionIV.setImageBitmap(bitmap);
            // Only the installer icon is replaced; the welcome layer keeps the package icon set in
            // initIconVersion, which is why that method has to run first.
            if (AssetsUtil.getGameIcon(mActivity) != null) {
                mGameIconIV.setImageBitmap(AssetsUtil.getGameIcon(mActivity));
            }
        }
    }

    /**
     * Resets the UI to a checking state and hands control to InstallerHelper, which reports
     * through this activity's listener methods; it is re-entered from the button, permission
     * results and activity results.
     */
    private void checkInstallEnv() {
        mInstallBtn.setVisibility(View.GONE);
        showDesc(StringUtils.shiftLanguage(this, "正在检测安装环境，请稍后..."));
        InstallerHelper.checkInstallEnv(mActivity, mActivity);
    }

    //check data permission
    private boolean checkAndroidDataPermission() {
        // Below Android 11 (API level R) the directory rows are hidden and the check counts as
        // passed.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < Build.VERSION_CODES.R) {
            mAndroid11PermissionLayout.setVisibility(View.GONE);
            return true;
        }
        // It also counts as passed without a separate game package name.
        if (!isOrgGameInstaller()) {
            mAndroid11PermissionLayout.setVisibility(View.GONE);
            return true;
        }
        // files[0] and files[1] decide which of the OBB and DATA rows are shown and which grants
        // are required, per the branches below.
        boolean[] files = CopyObbHelper.checkAndroid11File(this);
        //true - 已权限
        boolean isObbPermission = DocumentFileUtils.isGrant(this, DocumentFileUtils.OBB_URI_STR);
        boolean isDataPermission = DocumentFileUtils.isGrant(this, DocumentFileUtils.DATA_URI_STR);

        // A granted row gets one embedded icon on the name, no drawable on the status and grey
        // text; a missing grant gets another icon, a right-hand drawable on the status and blue
        // text that starts the grant flow when clicked.
        if (isObbPermission) {
            mObbPermissionTV.setCompoundDrawablesWithIntrinsicBounds(ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAMAAAC7IEhfAAABS2lUWHRYTUw6Y29tLmFkb2JlLnhtcAAAAAAAPD94cGFja2V0IGJlZ2luPSLvu78iIGlkPSJXNU0wTXBDZWhpSHpyZVN6TlRjemtjOWQiPz4KPHg6eG1wbWV0YSB4bWxuczp4PSJhZG9iZTpuczptZXRhLyIgeDp4bXB0az0iQWRvYmUgWE1QIENvcmUgNS42LWMxNDIgNzkuMTYwOTI0LCAyMDE3LzA3LzEzLTAxOjA2OjM5ICAgICAgICAiPgogPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICA8cmRmOkRlc2NyaXB0aW9uIHJkZjphYm91dD0iIi8+CiA8L3JkZjpSREY+CjwveDp4bXBtZXRhPgo8P3hwYWNrZXQgZW5kPSJyIj8+nhxg7wAAAARnQU1BAACxjwv8YQUAAAABc1JHQgCuzhzpAAAA0lBMVEUAAAA9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slz///9IVWbW2dz4+flzfIlZZHTq7O5aZXTr7e7q6+2EjJeepa6gpq/x8vNsdoRIVGXt7vDk5unO0dW2u8KLk57a3OA/S13X2d1eaXjR1NhDUGHKYAtLAAAAKnRSTlMAHOuHlzfs+awCeQoGmBT60+PSmbNaE+14iPixWQW2BFjuleIe5LJXFTjDydCfAAABW0lEQVQ4y43V55KCMBQF4Iv0oig21FXXtuVmi7q99/d/pY0gEEkCnF9x/GaYhJsDABtbD62gPxz2AyvUbZBFURfIZKEqQtaYm5iLOW/w7riGgtSOcmyqoSTalHVuB6XpuJnzRliQkZfCOhamnbhTLMl+R71aGeyfRVDD0tR3bumXQ39JoVoAnt7en6OFSuegJXfXV4Q8RKuWDXqxI/fxWgen2F1exD9CsCo5tKBZyWETjEoODUin9e7xcyt1aGbwhZDNVuYoTB/9TVLJO/rodDPrDf33Zit2dDPZ8SRS5OjxMAceyw+RQwfOMSeJyNFXeDAU61uJo0MBA8xL3u3GDJSDgli/kl/emQp/Ff5+vgQtEF8uo+wmGL197ZTBbnKx2xULALyTItfxmJKayN3EZetsLK2f+jjXkF1xkXYF1azx1aw1xGU/WLFsNVCk3wVbd6xg5vuzwHJyn49/QOjMfIYUzLAAAAAASUVORK5CYII="),
                    null, null, null);
            mObbPermissionStatusTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mObbPermissionStatusTV.setTextColor(Color.parseColor("#999999"));
            mObbPermissionStatusTV.setText(StringUtils.shiftLanguage(this, "已授权"));
        } else {
            mObbPermissionTV.setCompoundDrawablesWithIntrinsicBounds(ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAABS2lUWHRYTUw6Y29tLmFkb2JlLnhtcAAAAAAAPD94cGFja2V0IGJlZ2luPSLvu78iIGlkPSJXNU0wTXBDZWhpSHpyZVN6TlRjemtjOWQiPz4KPHg6eG1wbWV0YSB4bWxuczp4PSJhZG9iZTpuczptZXRhLyIgeDp4bXB0az0iQWRvYmUgWE1QIENvcmUgNS42LWMxNDIgNzkuMTYwOTI0LCAyMDE3LzA3LzEzLTAxOjA2OjM5ICAgICAgICAiPgogPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICA8cmRmOkRlc2NyaXB0aW9uIHJkZjphYm91dD0iIi8+CiA8L3JkZjpSREY+CjwveDp4bXBtZXRhPgo8P3hwYWNrZXQgZW5kPSJyIj8+nhxg7wAAA05JREFUWIXF2UtoXGUYh/Ffjkls0kRoTKihaZQ2TVOkUrCVChZJXVlqXSheaBZqQaPVbkSxIIjVhSKKaKQXoW5sVBDqQikUrOjGS0xrgnVspG5M6SZRaC6ViqmLcyZkJjOTOScnzh9m8c355nmfzJzL936p2rajR4IE2IJubEYnVmF5dHwKFzCCH/EVBjATt1B1zPlt2IvdWF1i3rVowkbcF733B47hPYyWWzAoc15zBD6PFxaQK5bV0WfPR6zmtAQfQgZPoTaBWH5qI1YGDy80uZRgNQ7iI2X+tTHTjP6oRtFTrZhgPY6jN32veemNatUXOlhIsFb4re2MU6W5aYWDb77ky88+8PL+Z9RUx7r+dkY1551ChQTfwa44dOh54B43d3WoqanWfcdt7rrz9riIXXh3IcEH8URcMnR23JQz3tC5JgnmcXkXzlzB69GXhAr1dctyxo0NBU+pctKHluxgruCrluZqjZsmvJIdZAXbsaciOoXzmNBpVvBJ1FRMZ35qhE6C6JVoxbDE6UGQXZW0VVimUNqwJcD2SpuUSHeAWyttUSKbA6yvtEWJrA/QWmmLEmkN0FhpixJpLHdFXbEEmFgK8MzVq2lgJgJcTIM0OXU5Z3zp0mQa2IsBzqVBGvr515xx5rff08CeCzCYBumT4yd8NzBk7M+/fHHya6e++T4N7GDVth09W/FtGrQlyNYAP4jRSP+PGcVAINyOOFZhmUL5EDPZ+2AfriyWWFe3zKaNXa5rbFgs6opw92G2YR7FUYvog9vbWr1x4DmtK1tMTE7Zf+Atw2dHkuKORk45PcmLGE9KfH7fHq0rw16nsWG5Z/c+mhQ1HrnIFxzH00mpXety28y2VTckRe0z54vKfxZ/jCNJqKeHfskZD545mwRzRLhfM5trblx3S/6kk9gk5jrxzHBGx5p2Lc1NfhrOeO3t901f/jsO4nM8gn/nvllVZIe1Hp/i7jgVFpETuB/T+QeKLbemcS8OL6FUNoejWvPkKL0/+I/wtrMbY+l7GYvYvVGtgilnwdqPDTgkhZt5xDgUMfsXmFv2HvWYsNNfi9eFO/hxcyH67NqIVdavUuwiWSjZhn+7sG3tFDba2WfcpPBJMCJczp2S8N8Q/wEPvqY9DIVP8QAAAABJRU5ErkJggg=="),
                    null, null, null);
            mObbPermissionStatusTV.setCompoundDrawablesWithIntrinsicBounds(null, null, ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAABAAAAAeCAYAAAAl+Z4RAAABkklEQVQ4jZ3VP0gWcRgH8I8GDhI1REO7U0NLQw01RNkbIhFUIrSEUNASRGO0NDdEIGjoEFRL2CAOBi0uDjlYpEOig+LwivRHEEdpeJ7DN/G1+/WDgzu474fjd/d8r+PR8O4AxvEELxWuTtzGUbzAg/8B7uMLOjCMoVLgF65iIZFXuFMCwCau4DuO4DVulQCwkchyIm9xvQSAdVzGKrrwHtdKAFhLZD2RibyuDcBKhproxiQulgCwJPZkM5EpnC8BYBG9+IljmMbZEgC+io3cwnF8xJkSAObQh22cwCecLgFgFv3YwclEekoAmMEN7OIUJkoB4nVWuWYp8DQP+IyBEuAxnuX5PBrYqgs8xPM8/5bh39R7C/dEWxHj3iu+TnWAuxgVRbMsPu2N1hsOAwYxluFVexP612oH3MQbUSxVR6wddONBQD/eZbiZ4ZV2j7kfaIgC6bLXk0vtwvuBS/iQ4aqpFw8LtwIXRGF0i7FtiH/FP1cnzrWEt8XYztUJV8CkKIodsYGzdcMVMIIfYkxnSsLwBzC7VTtfibbuAAAAAElFTkSuQmCC"), null);
            mObbPermissionStatusTV.setTextColor(Color.parseColor("#4090F7"));
            mObbPermissionStatusTV.setText(StringUtils.shiftLanguage(this, "未授权，点击授权"));
        }

        if (isDataPermission) {
            mDataPermissionTV.setCompoundDrawablesWithIntrinsicBounds(ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAMAAAC7IEhfAAABS2lUWHRYTUw6Y29tLmFkb2JlLnhtcAAAAAAAPD94cGFja2V0IGJlZ2luPSLvu78iIGlkPSJXNU0wTXBDZWhpSHpyZVN6TlRjemtjOWQiPz4KPHg6eG1wbWV0YSB4bWxuczp4PSJhZG9iZTpuczptZXRhLyIgeDp4bXB0az0iQWRvYmUgWE1QIENvcmUgNS42LWMxNDIgNzkuMTYwOTI0LCAyMDE3LzA3LzEzLTAxOjA2OjM5ICAgICAgICAiPgogPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICA8cmRmOkRlc2NyaXB0aW9uIHJkZjphYm91dD0iIi8+CiA8L3JkZjpSREY+CjwveDp4bXBtZXRhPgo8P3hwYWNrZXQgZW5kPSJyIj8+nhxg7wAAAARnQU1BAACxjwv8YQUAAAABc1JHQgCuzhzpAAAA0lBMVEUAAAA9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slz///9IVWbW2dz4+flzfIlZZHTq7O5aZXTr7e7q6+2EjJeepa6gpq/x8vNsdoRIVGXt7vDk5unO0dW2u8KLk57a3OA/S13X2d1eaXjR1NhDUGHKYAtLAAAAKnRSTlMAHOuHlzfs+awCeQoGmBT60+PSmbNaE+14iPixWQW2BFjuleIe5LJXFTjDydCfAAABW0lEQVQ4y43V55KCMBQF4Iv0oig21FXXtuVmi7q99/d/pY0gEEkCnF9x/GaYhJsDABtbD62gPxz2AyvUbZBFURfIZKEqQtaYm5iLOW/w7riGgtSOcmyqoSTalHVuB6XpuJnzRliQkZfCOhamnbhTLMl+R71aGeyfRVDD0tR3bumXQ39JoVoAnt7en6OFSuegJXfXV4Q8RKuWDXqxI/fxWgen2F1exD9CsCo5tKBZyWETjEoODUin9e7xcyt1aGbwhZDNVuYoTB/9TVLJO/rodDPrDf33Zit2dDPZ8SRS5OjxMAceyw+RQwfOMSeJyNFXeDAU61uJo0MBA8xL3u3GDJSDgli/kl/emQp/Ff5+vgQtEF8uo+wmGL197ZTBbnKx2xULALyTItfxmJKayN3EZetsLK2f+jjXkF1xkXYF1azx1aw1xGU/WLFsNVCk3wVbd6xg5vuzwHJyn49/QOjMfIYUzLAAAAAASUVORK5CYII="),
                    null, null, null);
            mDataPermissionStatusTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mDataPermissionStatusTV.setTextColor(Color.parseColor("#999999"));
            mDataPermissionStatusTV.setText(StringUtils.shiftLanguage(this, "已授权"));
        } else {
            mDataPermissionTV.setCompoundDrawablesWithIntrinsicBounds(ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAABS2lUWHRYTUw6Y29tLmFkb2JlLnhtcAAAAAAAPD94cGFja2V0IGJlZ2luPSLvu78iIGlkPSJXNU0wTXBDZWhpSHpyZVN6TlRjemtjOWQiPz4KPHg6eG1wbWV0YSB4bWxuczp4PSJhZG9iZTpuczptZXRhLyIgeDp4bXB0az0iQWRvYmUgWE1QIENvcmUgNS42LWMxNDIgNzkuMTYwOTI0LCAyMDE3LzA3LzEzLTAxOjA2OjM5ICAgICAgICAiPgogPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICA8cmRmOkRlc2NyaXB0aW9uIHJkZjphYm91dD0iIi8+CiA8L3JkZjpSREY+CjwveDp4bXBtZXRhPgo8P3hwYWNrZXQgZW5kPSJyIj8+nhxg7wAAA05JREFUWIXF2UtoXGUYh/Ffjkls0kRoTKihaZQ2TVOkUrCVChZJXVlqXSheaBZqQaPVbkSxIIjVhSKKaKQXoW5sVBDqQikUrOjGS0xrgnVspG5M6SZRaC6ViqmLcyZkJjOTOScnzh9m8c355nmfzJzL936p2rajR4IE2IJubEYnVmF5dHwKFzCCH/EVBjATt1B1zPlt2IvdWF1i3rVowkbcF733B47hPYyWWzAoc15zBD6PFxaQK5bV0WfPR6zmtAQfQgZPoTaBWH5qI1YGDy80uZRgNQ7iI2X+tTHTjP6oRtFTrZhgPY6jN32veemNatUXOlhIsFb4re2MU6W5aYWDb77ky88+8PL+Z9RUx7r+dkY1551ChQTfwa44dOh54B43d3WoqanWfcdt7rrz9riIXXh3IcEH8URcMnR23JQz3tC5JgnmcXkXzlzB69GXhAr1dctyxo0NBU+pctKHluxgruCrluZqjZsmvJIdZAXbsaciOoXzmNBpVvBJ1FRMZ35qhE6C6JVoxbDE6UGQXZW0VVimUNqwJcD2SpuUSHeAWyttUSKbA6yvtEWJrA/QWmmLEmkN0FhpixJpLHdFXbEEmFgK8MzVq2lgJgJcTIM0OXU5Z3zp0mQa2IsBzqVBGvr515xx5rff08CeCzCYBumT4yd8NzBk7M+/fHHya6e++T4N7GDVth09W/FtGrQlyNYAP4jRSP+PGcVAINyOOFZhmUL5EDPZ+2AfriyWWFe3zKaNXa5rbFgs6opw92G2YR7FUYvog9vbWr1x4DmtK1tMTE7Zf+Atw2dHkuKORk45PcmLGE9KfH7fHq0rw16nsWG5Z/c+mhQ1HrnIFxzH00mpXety28y2VTckRe0z54vKfxZ/jCNJqKeHfskZD545mwRzRLhfM5trblx3S/6kk9gk5jrxzHBGx5p2Lc1NfhrOeO3t901f/jsO4nM8gn/nvllVZIe1Hp/i7jgVFpETuB/T+QeKLbemcS8OL6FUNoejWvPkKL0/+I/wtrMbY+l7GYvYvVGtgilnwdqPDTgkhZt5xDgUMfsXmFv2HvWYsNNfi9eFO/hxcyH67NqIVdavUuwiWSjZhn+7sG3tFDba2WfcpPBJMCJczp2S8N8Q/wEPvqY9DIVP8QAAAABJRU5ErkJggg=="),
                    null, null, null);
            mDataPermissionStatusTV.setCompoundDrawablesWithIntrinsicBounds(null, null, ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAABAAAAAeCAYAAAAl+Z4RAAABkklEQVQ4jZ3VP0gWcRgH8I8GDhI1REO7U0NLQw01RNkbIhFUIrSEUNASRGO0NDdEIGjoEFRL2CAOBi0uDjlYpEOig+LwivRHEEdpeJ7DN/G1+/WDgzu474fjd/d8r+PR8O4AxvEELxWuTtzGUbzAg/8B7uMLOjCMoVLgF65iIZFXuFMCwCau4DuO4DVulQCwkchyIm9xvQSAdVzGKrrwHtdKAFhLZD2RibyuDcBKhproxiQulgCwJPZkM5EpnC8BYBG9+IljmMbZEgC+io3cwnF8xJkSAObQh22cwCecLgFgFv3YwclEekoAmMEN7OIUJkoB4nVWuWYp8DQP+IyBEuAxnuX5PBrYqgs8xPM8/5bh39R7C/dEWxHj3iu+TnWAuxgVRbMsPu2N1hsOAwYxluFVexP612oH3MQbUSxVR6wddONBQD/eZbiZ4ZV2j7kfaIgC6bLXk0vtwvuBS/iQ4aqpFw8LtwIXRGF0i7FtiH/FP1cnzrWEt8XYztUJV8CkKIodsYGzdcMVMIIfYkxnSsLwBzC7VTtfibbuAAAAAElFTkSuQmCC"), null);
            mDataPermissionStatusTV.setTextColor(Color.parseColor("#4090F7"));
            mDataPermissionStatusTV.setText(StringUtils.shiftLanguage(this, "未授权，点击授权"));
        }

        boolean permissionResult = false;
        // Only the grants for rows that are shown count: with just files[0] set, OBB access alone
        // decides; with neither set both rows are hidden and the result stays false.
        if (files[0] && files[1]) {//data data/obb 均存在
            permissionResult = isObbPermission && isDataPermission;
            mObbPermissionLayout.setVisibility(View.VISIBLE);
            mDataPermissionLayout.setVisibility(View.VISIBLE);
        } else if (files[0]) {
            permissionResult = isObbPermission;
            mObbPermissionLayout.setVisibility(View.VISIBLE);
            mDataPermissionLayout.setVisibility(View.GONE);
        } else if (files[1]) {
            permissionResult = isDataPermission;
            mObbPermissionLayout.setVisibility(View.GONE);
            mDataPermissionLayout.setVisibility(View.VISIBLE);
        } else {
            mObbPermissionLayout.setVisibility(View.GONE);
            mDataPermissionLayout.setVisibility(View.GONE);
        }

        return permissionResult;
    }

    /**
     * Null or empty text hides the line with INVISIBLE, which keeps its space in the layout so the
     * button below does not move.
     */
    private void showDesc(String desc) {
        Logger.d(TAG, "showDesc desc:" + desc);
        if (TextUtils.isEmpty(desc)) {
            mDescTV.setVisibility(View.INVISIBLE);
        } else {
            mDescTV.setVisibility(View.VISIBLE);
            mDescTV.setText(desc);
        }
    }

    /**
     * The type is stored before the switch, so even a type with no case here changes what a click
     * does; labels are localised through shiftLanguage.
     */
    private void changeButtonStyle(int buttonType) {
        mButtonType = buttonType;
        switch (buttonType) {
            case TYPE_RECHECK:
                mInstallBtn.setVisibility(View.VISIBLE);
                mInstallBtn.setText(StringUtils.shiftLanguage(this, "重新检测"));
                break;

            case TYPE_OPEN:
                mInstallBtn.setVisibility(View.VISIBLE);
                mInstallBtn.setText(StringUtils.shiftLanguage(this, "打开游戏"));
                break;

            case TYPE_RECOPY:
                mInstallBtn.setVisibility(View.VISIBLE);
                mInstallBtn.setText(StringUtils.shiftLanguage(this, "重新解压"));
                break;

            case TYPE_INSTALL_SELF:
                mInstallBtn.setVisibility(View.VISIBLE);
                mInstallBtn.setText(StringUtils.shiftLanguage(this, "手动安装"));
                break;
        }

    }

    /**
     * Routes the request through PermissionsHelper with REQUEST_CODE_INSTALL_PACKAGE; its listener
     * fires once onRequestPermissionsResult forwards the system result.
     */
    private void requestPermission(String[] permissions) {
        mPermissionsHelper.requestPermission(WelcomeActivity.this, permissions, REQUEST_CODE_INSTALL_PACKAGE, new PermissionsHelper.OnPermissionsListener() {
            @Override
            public void onSuccess(int requestCode) {
                Logger.d(TAG, "requestPermission onSuccess checkInstallEnv");
                // A grant re-runs the whole environment check, which refreshes every row and may
                // start extraction.
                checkInstallEnv();
            }

            @Override
            public void onFail(int requestCode) {
                // A denial re-runs nothing, so the row keeps its clickable not-granted state until
                // tapped again.
                Logger.d(TAG, "requestPermission onFail checkInstallEnv");
            }

            @Override
            public void onCancel() {

            }

            @Override
            public String getPermissionTip() {
                // Message text supplied to PermissionsHelper for the case where the permission is
                // refused.
                return StringUtils.shiftLanguage(WelcomeActivity.this, "授权失败，游戏将无法正常运行，请点击“确定”前往权限管理授予该游戏“读写存储”权限。");
            }
        });
    }

    @Override
    public void onCheckPermission(boolean isOk) {

        if (isOk) {
            // Granted: the name gets the granted icon and the status shows grey text with no
            // drawable; otherwise the status shows the blue not-enabled prompt with a right-hand
            // drawable.
            mPermissionExternalStorageTV.setCompoundDrawablesWithIntrinsicBounds(ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAMAAAC7IEhfAAABS2lUWHRYTUw6Y29tLmFkb2JlLnhtcAAAAAAAPD94cGFja2V0IGJlZ2luPSLvu78iIGlkPSJXNU0wTXBDZWhpSHpyZVN6TlRjemtjOWQiPz4KPHg6eG1wbWV0YSB4bWxuczp4PSJhZG9iZTpuczptZXRhLyIgeDp4bXB0az0iQWRvYmUgWE1QIENvcmUgNS42LWMxNDIgNzkuMTYwOTI0LCAyMDE3LzA3LzEzLTAxOjA2OjM5ICAgICAgICAiPgogPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICA8cmRmOkRlc2NyaXB0aW9uIHJkZjphYm91dD0iIi8+CiA8L3JkZjpSREY+CjwveDp4bXBtZXRhPgo8P3hwYWNrZXQgZW5kPSJyIj8+nhxg7wAAAARnQU1BAACxjwv8YQUAAAABc1JHQgCuzhzpAAAA0lBMVEUAAAA9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slz///9IVWbW2dz4+flzfIlZZHTq7O5aZXTr7e7q6+2EjJeepa6gpq/x8vNsdoRIVGXt7vDk5unO0dW2u8KLk57a3OA/S13X2d1eaXjR1NhDUGHKYAtLAAAAKnRSTlMAHOuHlzfs+awCeQoGmBT60+PSmbNaE+14iPixWQW2BFjuleIe5LJXFTjDydCfAAABW0lEQVQ4y43V55KCMBQF4Iv0oig21FXXtuVmi7q99/d/pY0gEEkCnF9x/GaYhJsDABtbD62gPxz2AyvUbZBFURfIZKEqQtaYm5iLOW/w7riGgtSOcmyqoSTalHVuB6XpuJnzRliQkZfCOhamnbhTLMl+R71aGeyfRVDD0tR3bumXQ39JoVoAnt7en6OFSuegJXfXV4Q8RKuWDXqxI/fxWgen2F1exD9CsCo5tKBZyWETjEoODUin9e7xcyt1aGbwhZDNVuYoTB/9TVLJO/rodDPrDf33Zit2dDPZ8SRS5OjxMAceyw+RQwfOMSeJyNFXeDAU61uJo0MBA8xL3u3GDJSDgli/kl/emQp/Ff5+vgQtEF8uo+wmGL197ZTBbnKx2xULALyTItfxmJKayN3EZetsLK2f+jjXkF1xkXYF1azx1aw1xGU/WLFsNVCk3wVbd6xg5vuzwHJyn49/QOjMfIYUzLAAAAAASUVORK5CYII="), null, null, null);
            mPermissionExternalStorageStatusTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mPermissionExternalStorageStatusTV.setTextColor(Color.parseColor("#999999"));
            mPermissionExternalStorageStatusTV.setText(StringUtils.shiftLanguage(this, "已开启"));

        } else {
            mPermissionExternalStorageTV.setCompoundDrawablesWithIntrinsicBounds(ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAABS2lUWHRYTUw6Y29tLmFkb2JlLnhtcAAAAAAAPD94cGFja2V0IGJlZ2luPSLvu78iIGlkPSJXNU0wTXBDZWhpSHpyZVN6TlRjemtjOWQiPz4KPHg6eG1wbWV0YSB4bWxuczp4PSJhZG9iZTpuczptZXRhLyIgeDp4bXB0az0iQWRvYmUgWE1QIENvcmUgNS42LWMxNDIgNzkuMTYwOTI0LCAyMDE3LzA3LzEzLTAxOjA2OjM5ICAgICAgICAiPgogPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICA8cmRmOkRlc2NyaXB0aW9uIHJkZjphYm91dD0iIi8+CiA8L3JkZjpSREY+CjwveDp4bXBtZXRhPgo8P3hwYWNrZXQgZW5kPSJyIj8+nhxg7wAAA05JREFUWIXF2UtoXGUYh/Ffjkls0kRoTKihaZQ2TVOkUrCVChZJXVlqXSheaBZqQaPVbkSxIIjVhSKKaKQXoW5sVBDqQikUrOjGS0xrgnVspG5M6SZRaC6ViqmLcyZkJjOTOScnzh9m8c355nmfzJzL936p2rajR4IE2IJubEYnVmF5dHwKFzCCH/EVBjATt1B1zPlt2IvdWF1i3rVowkbcF733B47hPYyWWzAoc15zBD6PFxaQK5bV0WfPR6zmtAQfQgZPoTaBWH5qI1YGDy80uZRgNQ7iI2X+tTHTjP6oRtFTrZhgPY6jN32veemNatUXOlhIsFb4re2MU6W5aYWDb77ky88+8PL+Z9RUx7r+dkY1551ChQTfwa44dOh54B43d3WoqanWfcdt7rrz9riIXXh3IcEH8URcMnR23JQz3tC5JgnmcXkXzlzB69GXhAr1dctyxo0NBU+pctKHluxgruCrluZqjZsmvJIdZAXbsaciOoXzmNBpVvBJ1FRMZ35qhE6C6JVoxbDE6UGQXZW0VVimUNqwJcD2SpuUSHeAWyttUSKbA6yvtEWJrA/QWmmLEmkN0FhpixJpLHdFXbEEmFgK8MzVq2lgJgJcTIM0OXU5Z3zp0mQa2IsBzqVBGvr515xx5rff08CeCzCYBumT4yd8NzBk7M+/fHHya6e++T4N7GDVth09W/FtGrQlyNYAP4jRSP+PGcVAINyOOFZhmUL5EDPZ+2AfriyWWFe3zKaNXa5rbFgs6opw92G2YR7FUYvog9vbWr1x4DmtK1tMTE7Zf+Atw2dHkuKORk45PcmLGE9KfH7fHq0rw16nsWG5Z/c+mhQ1HrnIFxzH00mpXety28y2VTckRe0z54vKfxZ/jCNJqKeHfskZD545mwRzRLhfM5trblx3S/6kk9gk5jrxzHBGx5p2Lc1NfhrOeO3t901f/jsO4nM8gn/nvllVZIe1Hp/i7jgVFpETuB/T+QeKLbemcS8OL6FUNoejWvPkKL0/+I/wtrMbY+l7GYvYvVGtgilnwdqPDTgkhZt5xDgUMfsXmFv2HvWYsNNfi9eFO/hxcyH67NqIVdavUuwiWSjZhn+7sG3tFDba2WfcpPBJMCJczp2S8N8Q/wEPvqY9DIVP8QAAAABJRU5ErkJggg=="), null, null, null);
            mPermissionExternalStorageStatusTV.setCompoundDrawablesWithIntrinsicBounds(null, null, ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAABAAAAAeCAYAAAAl+Z4RAAABkklEQVQ4jZ3VP0gWcRgH8I8GDhI1REO7U0NLQw01RNkbIhFUIrSEUNASRGO0NDdEIGjoEFRL2CAOBi0uDjlYpEOig+LwivRHEEdpeJ7DN/G1+/WDgzu474fjd/d8r+PR8O4AxvEELxWuTtzGUbzAg/8B7uMLOjCMoVLgF65iIZFXuFMCwCau4DuO4DVulQCwkchyIm9xvQSAdVzGKrrwHtdKAFhLZD2RibyuDcBKhproxiQulgCwJPZkM5EpnC8BYBG9+IljmMbZEgC+io3cwnF8xJkSAObQh22cwCecLgFgFv3YwclEekoAmMEN7OIUJkoB4nVWuWYp8DQP+IyBEuAxnuX5PBrYqgs8xPM8/5bh39R7C/dEWxHj3iu+TnWAuxgVRbMsPu2N1hsOAwYxluFVexP612oH3MQbUSxVR6wddONBQD/eZbiZ4ZV2j7kfaIgC6bLXk0vtwvuBS/iQ4aqpFw8LtwIXRGF0i7FtiH/FP1cnzrWEt8XYztUJV8CkKIodsYGzdcMVMIIfYkxnSsLwBzC7VTtfibbuAAAAAElFTkSuQmCC"), null);
            mPermissionExternalStorageStatusTV.setTextColor(Color.parseColor("#4090F7"));
            mPermissionExternalStorageStatusTV.setText(StringUtils.shiftLanguage(this, "未开启，点击开启权限"));
        }
    }

    @Override
    public void onCheckInstallPermission(boolean isOk) {
        checkAndroidDataPermission();
    }

    @Override
    public void onCheckStorage(boolean isOk, long size, long availableSize) {

        if (isOk) {
            mStorageTV.setCompoundDrawablesWithIntrinsicBounds(ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAMAAAC7IEhfAAABS2lUWHRYTUw6Y29tLmFkb2JlLnhtcAAAAAAAPD94cGFja2V0IGJlZ2luPSLvu78iIGlkPSJXNU0wTXBDZWhpSHpyZVN6TlRjemtjOWQiPz4KPHg6eG1wbWV0YSB4bWxuczp4PSJhZG9iZTpuczptZXRhLyIgeDp4bXB0az0iQWRvYmUgWE1QIENvcmUgNS42LWMxNDIgNzkuMTYwOTI0LCAyMDE3LzA3LzEzLTAxOjA2OjM5ICAgICAgICAiPgogPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICA8cmRmOkRlc2NyaXB0aW9uIHJkZjphYm91dD0iIi8+CiA8L3JkZjpSREY+CjwveDp4bXBtZXRhPgo8P3hwYWNrZXQgZW5kPSJyIj8+nhxg7wAAAARnQU1BAACxjwv8YQUAAAABc1JHQgCuzhzpAAAA0lBMVEUAAAA9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slw9Slz///9IVWbW2dz4+flzfIlZZHTq7O5aZXTr7e7q6+2EjJeepa6gpq/x8vNsdoRIVGXt7vDk5unO0dW2u8KLk57a3OA/S13X2d1eaXjR1NhDUGHKYAtLAAAAKnRSTlMAHOuHlzfs+awCeQoGmBT60+PSmbNaE+14iPixWQW2BFjuleIe5LJXFTjDydCfAAABW0lEQVQ4y43V55KCMBQF4Iv0oig21FXXtuVmi7q99/d/pY0gEEkCnF9x/GaYhJsDABtbD62gPxz2AyvUbZBFURfIZKEqQtaYm5iLOW/w7riGgtSOcmyqoSTalHVuB6XpuJnzRliQkZfCOhamnbhTLMl+R71aGeyfRVDD0tR3bumXQ39JoVoAnt7en6OFSuegJXfXV4Q8RKuWDXqxI/fxWgen2F1exD9CsCo5tKBZyWETjEoODUin9e7xcyt1aGbwhZDNVuYoTB/9TVLJO/rodDPrDf33Zit2dDPZ8SRS5OjxMAceyw+RQwfOMSeJyNFXeDAU61uJo0MBA8xL3u3GDJSDgli/kl/emQp/Ff5+vgQtEF8uo+wmGL197ZTBbnKx2xULALyTItfxmJKayN3EZetsLK2f+jjXkF1xkXYF1azx1aw1xGU/WLFsNVCk3wVbd6xg5vuzwHJyn49/QOjMfIYUzLAAAAAASUVORK5CYII="), null, null, null);
            mStorageSizeTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mStorageSizeTV.setTextColor(Color.parseColor("#999999"));
        } else {
            mStorageTV.setCompoundDrawablesWithIntrinsicBounds(ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAABS2lUWHRYTUw6Y29tLmFkb2JlLnhtcAAAAAAAPD94cGFja2V0IGJlZ2luPSLvu78iIGlkPSJXNU0wTXBDZWhpSHpyZVN6TlRjemtjOWQiPz4KPHg6eG1wbWV0YSB4bWxuczp4PSJhZG9iZTpuczptZXRhLyIgeDp4bXB0az0iQWRvYmUgWE1QIENvcmUgNS42LWMxNDIgNzkuMTYwOTI0LCAyMDE3LzA3LzEzLTAxOjA2OjM5ICAgICAgICAiPgogPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4KICA8cmRmOkRlc2NyaXB0aW9uIHJkZjphYm91dD0iIi8+CiA8L3JkZjpSREY+CjwveDp4bXBtZXRhPgo8P3hwYWNrZXQgZW5kPSJyIj8+nhxg7wAAA05JREFUWIXF2UtoXGUYh/Ffjkls0kRoTKihaZQ2TVOkUrCVChZJXVlqXSheaBZqQaPVbkSxIIjVhSKKaKQXoW5sVBDqQikUrOjGS0xrgnVspG5M6SZRaC6ViqmLcyZkJjOTOScnzh9m8c355nmfzJzL936p2rajR4IE2IJubEYnVmF5dHwKFzCCH/EVBjATt1B1zPlt2IvdWF1i3rVowkbcF733B47hPYyWWzAoc15zBD6PFxaQK5bV0WfPR6zmtAQfQgZPoTaBWH5qI1YGDy80uZRgNQ7iI2X+tTHTjP6oRtFTrZhgPY6jN32veemNatUXOlhIsFb4re2MU6W5aYWDb77ky88+8PL+Z9RUx7r+dkY1551ChQTfwa44dOh54B43d3WoqanWfcdt7rrz9riIXXh3IcEH8URcMnR23JQz3tC5JgnmcXkXzlzB69GXhAr1dctyxo0NBU+pctKHluxgruCrluZqjZsmvJIdZAXbsaciOoXzmNBpVvBJ1FRMZ35qhE6C6JVoxbDE6UGQXZW0VVimUNqwJcD2SpuUSHeAWyttUSKbA6yvtEWJrA/QWmmLEmkN0FhpixJpLHdFXbEEmFgK8MzVq2lgJgJcTIM0OXU5Z3zp0mQa2IsBzqVBGvr515xx5rff08CeCzCYBumT4yd8NzBk7M+/fHHya6e++T4N7GDVth09W/FtGrQlyNYAP4jRSP+PGcVAINyOOFZhmUL5EDPZ+2AfriyWWFe3zKaNXa5rbFgs6opw92G2YR7FUYvog9vbWr1x4DmtK1tMTE7Zf+Atw2dHkuKORk45PcmLGE9KfH7fHq0rw16nsWG5Z/c+mhQ1HrnIFxzH00mpXety28y2VTckRe0z54vKfxZ/jCNJqKeHfskZD545mwRzRLhfM5trblx3S/6kk9gk5jrxzHBGx5p2Lc1NfhrOeO3t901f/jsO4nM8gn/nvllVZIe1Hp/i7jgVFpETuB/T+QeKLbemcS8OL6FUNoejWvPkKL0/+I/wtrMbY+l7GYvYvVGtgilnwdqPDTgkhZt5xDgUMfsXmFv2HvWYsNNfi9eFO/hxcyH67NqIVdavUuwiWSjZhn+7sG3tFDba2WfcpPBJMCJczp2S8N8Q/wEPvqY9DIVP8QAAAABJRU5ErkJggg=="), null, null, null);
            mStorageSizeTV.setCompoundDrawablesWithIntrinsicBounds(null, null, ToolsUtils.getDrawable("iVBORw0KGgoAAAANSUhEUgAAABAAAAAeCAYAAAAl+Z4RAAABkklEQVQ4jZ3VP0gWcRgH8I8GDhI1REO7U0NLQw01RNkbIhFUIrSEUNASRGO0NDdEIGjoEFRL2CAOBi0uDjlYpEOig+LwivRHEEdpeJ7DN/G1+/WDgzu474fjd/d8r+PR8O4AxvEELxWuTtzGUbzAg/8B7uMLOjCMoVLgF65iIZFXuFMCwCau4DuO4DVulQCwkchyIm9xvQSAdVzGKrrwHtdKAFhLZD2RibyuDcBKhproxiQulgCwJPZkM5EpnC8BYBG9+IljmMbZEgC+io3cwnF8xJkSAObQh22cwCecLgFgFv3YwclEekoAmMEN7OIUJkoB4nVWuWYp8DQP+IyBEuAxnuX5PBrYqgs8xPM8/5bh39R7C/dEWxHj3iu+TnWAuxgVRbMsPu2N1hsOAwYxluFVexP612oH3MQbUSxVR6wddONBQD/eZbiZ4ZV2j7kfaIgC6bLXk0vtwvuBS/iQ4aqpFw8LtwIXRGF0i7FtiH/FP1cnzrWEt8XYztUJV8CkKIodsYGzdcMVMIIfYkxnSsLwBzC7VTtfibbuAAAAAElFTkSuQmCC"), null);
            mStorageSizeTV.setTextColor(Color.parseColor("#4090F7"));
        }
        // The text is the formatted size, a slash, the localised remaining-space label, then the
        // formatted available size, all from InstallerHelper.formatSize.
        String windowMessage = InstallerHelper.formatSize(size) + "/" + StringUtils.shiftLanguage(this, "当前剩余") + InstallerHelper.formatSize(availableSize);
        mStorageSizeTV.setText(windowMessage);

    }

    /**
     * Null-safe because the welcome layer exists only in launch mode.
     */
    private void hideWelcomeLayout() {
        if (mWelcomeLayout != null) {
            mWelcomeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckEnv(boolean permissions, boolean internalMemory, boolean fileMemory) {
        // Any failed check turns the button into a re-check button; the chain below then shows
        // only the first failure, checking permission before internal storage before the file
        // check.
        if (!permissions || !internalMemory || !fileMemory) {
            changeButtonStyle(TYPE_RECHECK);
        }
        if (!permissions) {
            showDesc(StringUtils.shiftLanguage(this, "请开启SD卡读写权限，否则无法解压安装游戏~"));
            // In launch mode the welcome layer is hidden so the permission row beneath becomes
            // visible and clickable; the storage failure branches leave it in place.
            if (!isInstall()) {
                hideWelcomeLayout();
            }
        } else if (!internalMemory) {
            showDesc(StringUtils.shiftLanguage(this, "当前存储空间不足，请先清理手机空间~"));
        } else if (!fileMemory) {
            // No message is set here, so the checking text from checkInstallEnv stays while the
            // OBB and DATA rows are refreshed.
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
            // Without a separate package, installer mode copies right away, while launch mode
            // first checks whether the files are already in place.
            if (isInstall()) {
                startInstall();
            } else {
                boolean[] result = CopyObbHelper.checkAndroid11File(this);
                // When files[0] is false, a copy that finished earlier in this activity leads to
                // launching the game after one second; otherwise a copy starts.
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
                    // listFiles returns null when the directory is missing or cannot be read, so
                    // null and empty both mean the files are absent and a copy starts.
                    File[] files = this.getObbDir().listFiles();
                    if (files == null || files.length == 0) {
                        startInstall();
                        return;
                    }
                    try {
                        Map<String, FileHeader> map = CopyObbHelper.getOBBFiles(this);
                        // An empty map means there is nothing to extract, so the game starts after
                        // one second.
                        if (map.isEmpty()) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startGame();
                                }
                            }, 1000);
                            return;
                        }
                        // Completeness is judged by total size: on-disk bytes of files named in
                        // the map versus the summed uncompressed sizes. For example, entries of
                        // 100 and 300 bytes need 400 on disk; a truncated 250-byte second file
                        // gives 350 and triggers a new copy. Files not named in the map are not
                        // counted.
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

    /**
     * Hides the welcome layer so the progress text is visible, then starts extraction with this
     * activity as the progress listener.
     */
    private void startInstall() {
        hideWelcomeLayout();
        CopyObbHelper.getInstance().setOnCopyProgressListener(mActivity).startCopy(mActivity, isOrgGameInstaller());
    }

    @Override
    public void onCopyStart(long count) {
        // Only logs the total, to the logger and to the SD log file; progress text starts with the
        // first onCopyProgress.
        Logger.d(TAG, "onCopyStart totalSize:" + count);
        SdLogHelper.getInstance().writeLog(TAG, "onCopyStart totalSize:" + count);
    }

    @Override
    public void onCopyProgress(long cur, long max) {
        // The percentage is the float ratio truncated to int: cur 512 and max 2048 give 25. With
        // max 0, cur 0 gives NaN, which casts to 0, and any other cur gives Infinity, which casts
        // to Integer.MAX_VALUE.
        int progress = (int) ((float) cur * 100 / max);
        // "%s%d%%" prints the localised label, the number and a literal percent sign, using the
        // default locale.
        String desc = String.format(Locale.getDefault(), "%s%d%%", StringUtils.shiftLanguage(this, "正在解压安装包，进度"), progress);
        showDesc(desc);
    }

    @Override
    public void onCopyFail() {
        // Clears the overwrite flag and offers RECOPY, whose click calls startInstall to extract
        // again.
        Logger.d(TAG, "onCopyFail");
        SdLogHelper.getInstance().writeLog(TAG, "onCopyFail");
        mCoverInstall = false;
        showDesc(StringUtils.shiftLanguage(this, "解压失败，请重试"));
        changeButtonStyle(TYPE_RECOPY);
    }

    @Override
    public void onCopyEnd(String filePath) {
        Logger.d(TAG, "onCopyEnd apkPath:" + filePath);
        SdLogHelper.getInstance().writeLog(TAG, "onCopyEnd apkPath:" + filePath);
        // A non-empty path is an APK to install; the flags set here let onResume, after the
        // installer screen returns, decide on manual install, and they mark the copy as done for
        // the next onCheckEnv.
        if (!TextUtils.isEmpty(filePath)) {
            mApkPath = filePath;
            mCopyEnd = true;
            mInstallNew = true;
            showDesc(StringUtils.shiftLanguage(this, "正在安装游戏中，请稍后..."));
            AppManager.installApp(mActivity, mApkPath);
        } else {
            // An empty path in launch mode means there is no package to install, so the game
            // starts at once; in installer mode nothing further happens and the last progress text
            // remains.
            if (!isInstall()) {
                startGame();
            }
        }
    }

    /**
     * Starts the configured class in this package by explicit name with NEW_TASK, then finishes
     * this screen. Any failure, including a null or unknown class name, is swallowed and the
     * screen stays open.
     */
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
        Logger.d(TAG, "onActivityResult" + requestCode);
        if (requestCode == PermissionsHelper.REQUEST_CODE_MANAGE_STORAGE) {
            checkInstallEnv();
        }
        if (requestCode == REQUEST_CODE_INSTALL_PACKAGE) {
            checkInstallEnv();
        }
        if (requestCode == DocumentFileUtils.REQUEST_CODE_FOR_DIR) {
            DocumentFileUtils.onActivityResult(this, DocumentFileUtils.REQUEST_CODE_FOR_DIR, data, new Runnable() {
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
        Logger.d(TAG, "onResume");
        if (mUninstallOld) {
            Logger.d(TAG, "onResume mUninstallOld");
            mUninstallOld = false;
            showDesc(StringUtils.shiftLanguage(this, "环境检测正常，请点击下方按钮进行安装~"));
            changeButtonStyle(TYPE_INSTALL_SELF);
        } else if (mInstallNew) {
            Logger.d(TAG, "onResume mInstallNew");
            // Manual install is offered when the game is still absent after the installer returns,
            // or when mCoverInstall is set; otherwise the button is left alone, and the
            // package-added receiver is what shows Open.
            if (!PackageInfoUtils.isInstalled(mActivity, mGamePackageName) || mCoverInstall) {
                showDesc(StringUtils.shiftLanguage(this, "游戏安装中...您也可以手动安装~"));
                changeButtonStyle(TYPE_INSTALL_SELF);
            }
            mInstallNew = false;
            mCoverInstall = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause");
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

    /**
     * A dialog that cannot be dismissed by back or by touching outside, with two exits: uninstall
     * the old game or open it.
     */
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
                        // The flag is set before the uninstall screen opens, so onResume offers a
                        // manual install on return.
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

    /**
     * Inner class so it can update this activity's views; it ignores broadcasts for other
     * packages, and only ADDED changes anything.
     */
    public class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.d(TAG, "PackageReceiver action:" + action);
            Uri uri = intent.getData();
            // Package broadcasts carry package:<name> data, so the scheme-specific part is the
            // package name.
            String packageName = uri.getSchemeSpecificPart();
            Logger.d(TAG, "PackageReceiver packageName:" + packageName);
            if (!packageName.equals(mGamePackageName)) {
                return;
            }
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                mCoverInstall = false;
                // A successful add switches the button to Open and clears the overwrite flag, so
                // onResume does not offer manual install for this install.
                showDesc(StringUtils.shiftLanguage(WelcomeActivity.this, "您已成功安装游戏，祝您游戏愉快~"));
                changeButtonStyle(TYPE_OPEN);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {

            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {

            }
        }
    }

    /**
     * Label of the context's application from PackageManager; null for a null context or any
     * Throwable, which setText then shows as empty text.
     */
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
