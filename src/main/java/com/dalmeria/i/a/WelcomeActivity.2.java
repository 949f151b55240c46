package com.dalmeria.i.a;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.dalmeria.i.bean.AppInfoBean;
import com.dalmeria.i.bean.ResourceBean;
import com.dalmeria.i.utils.AssetsUtil;
import com.dalmeria.i.utils.PackageInfoUtils;
import com.dalmeria.i.utils.StringUtils;
import com.dalmeria.i.view.roundedimageview.RoundedImageView;

public class WelcomeActivity extends Activity implements InstallerHelper.OnCheckInstallEnvListener, CopyObbHelper.onCopyProgressListener {

    private WelcomeActivity mActivity;

    private TextView mGameNameTV;
    private TextView mVersionSizeTV;
    private RoundedImageView mGameIconIV;

    private TextView mPromotionTopTV;
    private TextView mPromotionBottomTV;
    private ImageView mPromotionIV;

    private TextView mWelcomeGameNameTV;
    private RoundedImageView mWelcomeIconIV;
    private TextView topCCPromotionTV;

    private Button mInstallBtn;

    private void initIconVersion() {
        AppInfoBean appInfoBean = PackageInfoUtils.getInstalledPackageItem(mActivity, getPackageName());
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
            apkSize = InstallerHelper.formatSize(Long.valueOf(I.getIApkSize()));
        } catch (Exception e) {
        }
        String versionSize;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            String ver = packageInfo.versionName;
            versionSize = ver + " / " + apkSize;
        } catch (Exception e) {
            versionSize = apkSize;
        }
        mVersionSizeTV.setText(versionSize);
    }

    private void initCCPromotion() {
        topCCPromotionTV.setVisibility(View.GONE);
        mPromotionTopTV.setVisibility(View.GONE);
        mPromotionBottomTV.setVisibility(View.GONE);
        mPromotionIV.setVisibility(View.GONE);

        ResourceBean resourceBean = AssetsUtil.getResourceBean(mActivity);
        if (resourceBean == null || resourceBean.type == 0) {
            return;
        }

        boolean isShowPromotion = false;
        String promotionAppName = "";
        String topPromotion = "";
        String bottomPromotion = "";
        Bitmap bitmap = null;
        if (resourceBean.type == 1) {
            isShowPromotion = true;
            promotionAppName = resourceBean.promotionAppName;
            topPromotion = resourceBean.topPromotion;
            bottomPromotion = resourceBean.bottomPromotion;
            bitmap = AssetsUtil.getLogo(mActivity);
        } else if (resourceBean.type == 3) {
            boolean isSimpleChiness = StringUtils.isSimpleChinese(mActivity);
            if (!isSimpleChiness) {
                isShowPromotion = true;
                promotionAppName = resourceBean.promotionAppName_pm;
                topPromotion = resourceBean.topPromotion_pm;
                bottomPromotion = resourceBean.bottomPromotion_pm;
                bitmap = AssetsUtil.getLogoPM(mActivity);
            }
        } else if (resourceBean.type == 2) {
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
            if (AssetsUtil.getGameIcon(mActivity) != null) {
                mGameIconIV.setImageBitmap(AssetsUtil.getGameIcon(mActivity));
            }
        }
    }

    private void checkInstallEnv() {
        mInstallBtn.setVisibility(View.GONE);
        showDesc(StringUtils.shiftLanguage(this, "正在检测安装环境，请稍后..."));
        InstallerHelper.checkInstallEnv(mActivity, mActivity);
    }
}
