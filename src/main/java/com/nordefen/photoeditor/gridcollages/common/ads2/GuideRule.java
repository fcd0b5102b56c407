/*
 * Holds five on/off switches for the parts of a native ad: root, image, icon, text and button.
 * Each static factory reads the locally saved ServerConfiguration on every call and passes five of
 * its flags to the constructor in that order. A no-argument rule has root off and every part on.
 */
package com.nordefen.photoeditor.gridcollages.common.ads2;

import com.nordefen.photoeditor.gridcollages.common.model.ServerConfiguration;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;

/**
 * 原生广告各部分的开关规则，取自本地保存的服务器配置
 */

public class GuideRule {

    /**
     * The default false means a rule built without arguments keeps the root off while its parts
     * stay on.
     */
    private boolean rootEnable = false;   // 根节点开关

    private boolean imgEnable = true;   // 图片开关
    private boolean iconEnable = true;  // 图标开关
    private boolean textEnable = true;    // 文本开关
    private boolean btnEnable = true;     // btn开关

    public GuideRule() {
    }

    public GuideRule(boolean rootEnable, boolean imgEnable, boolean iconEnable, boolean textEnable,
                      boolean btnEnable) {
        this.rootEnable = rootEnable;
        this.imgEnable = imgEnable;
        this.iconEnable = iconEnable;
        this.textEnable = textEnable;
        this.btnEnable = btnEnable;
    }

    /**
     * Maps positionally: nativeAdClickable to root, nativeAdShown to image, nativeAdLoaded to
     * icon, stickerAdEnabled to text and stickerAdShown to button.
     */
    public static GuideRule getFilterGuideResultRule() {
        ServerConfiguration serverConfiguration = CommonUtils.getLocalServerConfiguration();
        return new GuideRule(serverConfiguration.nativeAdClickable, serverConfiguration.nativeAdShown,
                serverConfiguration.nativeAdLoaded, serverConfiguration.stickerAdEnabled,
                serverConfiguration.stickerAdShown);
    }

    /**
     * Maps positionally: stickerAdClickable to root, effectAdEnabled to image, effectAdShown to
     * icon, magicAdEnabled to text and magicAdShown to button.
     */
    public static GuideRule getMagicGuideResultRule() {
        ServerConfiguration serverConfiguration = CommonUtils.getLocalServerConfiguration();
        return new GuideRule(serverConfiguration.stickerAdClickable, serverConfiguration.effectAdEnabled,
                serverConfiguration.effectAdShown, serverConfiguration.magicAdEnabled,
                serverConfiguration.magicAdShown);
    }

    /**
     * Maps positionally: bannerClickable to root, interstitialEnabled to image, interstitialShown
     * to icon, rewardEnabled to text and rewardShown to button.
     */
    public static GuideRule getResultRule() {
        ServerConfiguration serverConfiguration = CommonUtils.getLocalServerConfiguration();
        return new GuideRule(serverConfiguration.bannerClickable, serverConfiguration.interstitialEnabled,
                serverConfiguration.interstitialShown, serverConfiguration.rewardEnabled,
                serverConfiguration.rewardShown);
    }

    public boolean isBtnEnable() {
        return btnEnable;
    }

    public boolean isIconEnable() {
        return iconEnable;
    }

    public boolean isImgEnable() {
        return imgEnable;
    }

    public boolean isRootEnable() {
        return rootEnable;
    }

    public boolean isTextEnable() {
        return textEnable;
    }

    @Override
    public String toString() {
        // Prints all five switches, which helps when logging which parts a rule turned off.
        return "FbAdClickController{" +
                "rootEnable=" + rootEnable +
                ", imgEnable=" + imgEnable +
                ", iconEnable=" + iconEnable +
                ", textEnable=" + textEnable +
                ", btnEnable=" + btnEnable +
                '}';
    }
}
