// Stand-in for the ad SDK's video listener, which no registry serves (ads are not rebuilt here).
package cn.sirius.nga.properties;

public interface NGAVideoListener {
    void onCompletedAd();

    void onShowAd();

    void onClickAd();

    void onCloseAd();

    void onErrorAd(int code, String msg);

    void onRequestAd();

    <T extends NGAdController> void onReadyAd(T obj);
}
