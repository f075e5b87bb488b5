// Stand-in for the ad SDK's handle on one loaded ad.
package cn.sirius.nga.properties;

public interface NGAdController {
    void showAd();
}
