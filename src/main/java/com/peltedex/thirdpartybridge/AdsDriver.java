/*
 * Drives a rewarded video ad SDK for a Unity game and reports results back to Unity. The
 * constructor takes the name of a Unity GameObject and builds one listener that all loads share;
 * init starts the SDK and, on success, preloads the first ad. The listener keeps two fields in
 * step: mReadyAd holds a loaded ad and mLoadingAd blocks duplicate loads. show plays the ready ad
 * on the UI thread or starts a load and shows a toast. Each outcome reaches Unity as JSON with
 * code and error through the GameObject's onAdCallback method.
 */
package com.peltedex.thirdpartybridge;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;
import cn.sirius.nga.properties.NGAdController;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdsDriver {
    /**
     * Used only when building each load request in LoadAd.
     */
    private static String AD_ID    = "YOUR_AD_ID";                 //AD_ID是指广告位ID
    /**
     * Passed both to SDK init and to every load request.
     */
    private static String APP_ID = "YOUR_APP_ID";                //APP_ID是指聚合SDK的APPID
    private static String Tag = "ThirdPartyADS";                          //Log标签

    private String u3dGameObject;                                         //字符串. 回调回Unity时的GameObject参数 在初始化时传入
    private Activity mainActivity;                                        //Android本活动
    /**
     * Non-null only between onReadyAd and the next onShowAd or onErrorAd.
     */
    private NGAdController mReadyAd;                                      //广告物件
    private NGAVideoListener mListener;                                   //广告委托
    /**
     * Set when a request is made and cleared only by onReadyAd or onErrorAd, so a load that never
     * answers blocks all later loads.
     */
    private boolean mLoadingAd;                                           //是否正在加载广告

    //回调通过Unity GameObject
    public AdsDriver(String go){
        this.u3dGameObject = go;
        // The activity is captured once here, and every later call uses this same instance.
        this.mainActivity = UnityPlayer.currentActivity;
        this.mListener = new NGAVideoListener() {
            @Override
            public void onCompletedAd() {
                Log.i(Tag, "onCompletedAd");
                // Code 0 tells Unity the ad played to the end.
                showBack(0, "");
            }

            @Override
            public void onShowAd() {
                Log.i(Tag, "onShowAd");
                // Once an ad starts showing it is used up, so the field is cleared and the next ad
                // is preloaded for the following show call.
                mReadyAd = null;
                LoadAd();
            }

            @Override
            public void onClickAd() {
                Log.i(Tag, "onClickAd");
            }

            @Override
            public void onCloseAd() {
                Log.i(Tag, "onCloseAd");
                // Reports code 1 with "Cancel" when the user closes the ad.
                showBack(1, "Cancel");
            }

            @Override
            public void onErrorAd(int code, String msg) {
                Log.e(Tag, "onErrorAd " + msg);
                // Forwards the SDK's own code and message to Unity as they are.
                showBack(code, msg);

                mReadyAd = null;
                // Both flags are reset so the next show call can start a fresh load.
                mLoadingAd = false;

                Toast.makeText(mainActivity.getBaseContext(), msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestAd() {
                Log.i(Tag, "onRequestAd");
            }

            @Override
            public <T extends NGAdController> void onReadyAd(T obj) {
                Log.i(Tag, "onReadyAd");
                mReadyAd = obj;
                mLoadingAd = false;
            }
        };
    }

    //获得是否支持SDK
    public boolean getSupport(){
        Log.i(Tag, "getSupport");
        // Always reports support, with no check of the SDK.
        return true;
    }

    //初始化广告服务
    public void init(){
        Log.i(Tag, "init");

        Map<String, Object> option = new HashMap<>();
        //聚合SDK的APPID
        option.put("appId", APP_ID);
        NGASDKFactory.getNGASDK().init(mainActivity, option, new NGASDK.InitCallback() {
            @Override
            public void success() {
                Log.i(Tag, "init success");
                // The first load is started only after init succeeds.
                LoadAd();
            }

            @Override
            public void fail(Throwable throwable) {
                Log.i(Tag, "init fail");
                // On failure no load is made, so mReadyAd stays null and each show call will try
                // LoadAd itself.
                throwable.printStackTrace();
            }

        });
    }

    //销毁广告服务
    public void destroy(){
        Log.i(Tag, "destroy");
    }

    //显示广告
    public void show() {
        Log.i(Tag, "show");

        if (mReadyAd != null) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the activity's UI thread, where an earlier show may have used the ad up.
                    if (mReadyAd != null) {
                        mReadyAd.showAd();
                    }
                }
            });
        } else {
            // While a load is in flight LoadAd returns at once, so repeated show calls only repeat
            // the toast.
            LoadAd();
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mainActivity.getBaseContext(), "正在加载广告，请稍后再试", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    //回调Unity广告播完, 奖励或取消
    void showBack(int code, String error){
        // For example, showBack(1, "Cancel") sends a JSON object whose code is 1 and whose error
        // is "Cancel".
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("code", code);
        paramMap.put("error", error);
        JSONObject jsonObject = new JSONObject(paramMap);

        UnityPlayer.UnitySendMessage(this.u3dGameObject, "onAdCallback", jsonObject.toString());
    }

    //加载视频广告
    void LoadAd(){
        // Guards against a second request while one is pending; the listener clears the flag.
        if(this.mLoadingAd){
            return;
        }

        //广告属性创建
        NGAVideoProperties properties = new NGAVideoProperties(mainActivity, APP_ID, AD_ID);
        // Every load reuses the one listener built in the constructor, so all results flow into
        // the same fields.
        properties.setListener(mListener);
        //通过SDK的loadAd方法加载广告
        NGASDKFactory.getNGASDK().loadAd(properties);

        this.mLoadingAd = true;
    }
}
