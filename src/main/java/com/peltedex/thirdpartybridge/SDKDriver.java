/*
 * Bridges a Unity game to a game-platform SDK for init, login, logout, payment and exit. The
 * constructor stores the Unity GameObject name and builds an event receiver whose @Subscribe
 * handlers turn SDK events into UnitySendMessage calls: onLoginCallback, onPayCallback,
 * onLogoutCallback and onExitCallback. init must run first: it registers that receiver and then
 * starts the SDK, and destroy unregisters the same receiver. Login and pay each send two shapes on
 * one callback name: a success object that carries the platform number, or an object with code and
 * error. deliver, verify, reportRole, onResume and onPause only log.
 */
package com.peltedex.thirdpartybridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKDriver {
    /**
     * Passed into the game parameters in init.
     */
    private final static int GameId = 0;                                  //游戏ID
    /**
     * Returned by getPlatform and added to every login and payment success payload.
     */
    private final static int Platform = 105;
    private final static String Tag = "ThirdPartySDK";

    private String u3dGameObject;                                         //字符串.回调回Unity时的GameObject参数
    private Activity mainActivity;                                        //Android本活动
    /**
     * The same instance is registered in init and unregistered in destroy.
     */
    SDKEventReceiver mEventReceiver;

    public SDKDriver(String go){
        this.u3dGameObject = go;
        this.mainActivity = UnityPlayer.currentActivity;

        //SDK事件接收器
        this.mEventReceiver = new SDKEventReceiver() {
            // Each handler is tied to an SDK event by its @Subscribe number. The handlers for 1, 2
            // and 14 only log, 16 does nothing, and the rest call a *Back method that reaches
            // Unity.
            @Subscribe(event = 1)
            private void onInitSucc() {
                Log.i(Tag, "初始化成功");
            }

            @Subscribe(event = 2)
            private void onInitFailed(String msg) {
                Log.e(Tag, "初始化失败:" + msg);
            }

            @Subscribe(event = 4)
            private void onLoginSucc(String sid) {
                Log.i(Tag, "登录成功");
                // Success sends the fixed string "AliGameUser" as userID, the received sid as
                // token, and an empty userName.
                loginBack("AliGameUser", sid, "");
            }

            @Subscribe(event = 5)
            private void onLoginFailed(String msg) {
                Log.e(Tag, "登录失败:" + msg);
                // Code -1 is also used when login() itself throws.
                loginBack(-1, msg);
            }

            @Subscribe(event = 7)
            private void onCreateOrderSucc(OrderInfo orderInfo) {
                if (orderInfo != null) {
                    // Success sends only the order id. productID and receipts go out empty.
                    payBack(orderInfo.getOrderId(), "", "");
                } else {
                    // Code -3 marks an event that arrived without order info. Handler 8 uses the
                    // same code.
                    payBack(-3, "orderInfo为空");
                }
            }

            @Subscribe(event = 8)
            private void onPayUserExit(OrderInfo orderInfo) {
                if (orderInfo != null) {
                    // Code 1 marks a cancelled payment. The message joins the order's
                    // describeContents value, id, amount and payment-way name, separated by
                    // spaces.
                    payBack(1, "支付取消：" + orderInfo.describeContents() + " "
                            + orderInfo.getOrderId() + " "
                            + orderInfo.getOrderAmount() + " "
                            + orderInfo.getPayWayName());
                } else {
                    payBack(-3, "orderInfo为空");
                }
            }

            @Subscribe(event = 13)
            private void onLogoutSucc() {
                logoutBack();
            }

            @Subscribe(event = 14)
            private void onLogoutFailed() {
                Log.e(Tag, "登出失败");
            }

            @Subscribe(event = 15)
            private void onExitSucc() {
                exitBack();
            }

            @Subscribe(event = 16)
            private void onExitCanceled() {
            }
        };

    }

    public int getPlatform(){
        return Platform;
    }

    //初始化SDK, 注册事件接收器
    public void init(){
        Log.i(Tag, "init");
        // Registering before initSdk lets the receiver catch the init result events.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(mEventReceiver);

        ParamInfo gameParamInfo = new ParamInfo();
        gameParamInfo.setGameId(GameId);
        gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);

        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        // Tells the SDK that the game has already requested permissions itself.
        sdkParams.put("game_had_request_permission", true);
        try {
            UCGameSdk.defaultSdk().initSdk(mainActivity, sdkParams);
        } catch (AliLackActivityException e) {
            // Init failures never reach Unity. Both this catch and handler 2 only log.
            Log.e(Tag, "初始化失败: "+e);
        }
    }

    //注销事件接收器
    public void destroy(){
        Log.i(Tag, "destroy");
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(mEventReceiver);
    }

    //登陆
    public void login(){
        Log.i(Tag, "login");
        try {
            // Thrown errors are sent as code -1, the same code the failed-login event uses.
            UCGameSdk.defaultSdk().login(mainActivity, null);
        } catch (AliNotInitException e) {
            Log.e(Tag, "登录失败: "+e);
            loginBack(-1, e.toString());
        } catch (AliLackActivityException e) {
            Log.e(Tag, "登录失败: "+e);
            loginBack(-1, e.toString());
        }
    }

    //登出
    public void logout(){
        Log.i(Tag, "logout");

        try {
            // Logout errors are only logged, so in that case Unity never gets onLogoutCallback.
            UCGameSdk.defaultSdk().logout(mainActivity, null);
        } catch (AliNotInitException e) {
            Log.e(Tag, "登出失败: "+e);
        } catch (AliLackActivityException e) {
            Log.e(Tag, "登出失败: "+e);
        }
    }

    //支付
    public void pay(String payJson){
        Log.i(Tag, "pay " + payJson);
        try {
            // getString throws JSONException when any of the seven keys is missing. For example, a
            // payJson without "sign" skips the SDK call and sends code -1 with the parse message.
            JSONObject jsObj = new JSONObject(payJson);
            SDKParams payParams = new SDKParams();
            payParams.put("callbackInfo", jsObj.getString("callbackInfo"));         //透传参数
            payParams.put("notifyUrl", jsObj.getString("notifyUrl"));               //游戏服务端通知地址
            payParams.put("amount", jsObj.getString("amount"));                      //总计金额
            payParams.put("cpOrderId", jsObj.getString("cpOrderId"));              //订单号
            payParams.put("accountId", jsObj.getString("accountId"));               //玩家的用户编号
            payParams.put("signType", jsObj.getString("signType"));                 //签名类型
            payParams.put("sign", jsObj.getString("sign"));                          //签名
            Log.i(Tag, "支付参数=============" + payParams.toString());
            try {
                // Every exception from the pay call, whatever its type, is sent as code -2 with
                // its text.
                UCGameSdk.defaultSdk().pay(mainActivity, payParams);
            } catch (IllegalArgumentException e) {
                Log.e(Tag, "支付失败: "+e);
                payBack(-2, e.toString());
            } catch (AliNotInitException e) {
                Log.e(Tag, "支付失败: "+e);
                payBack(-2, e.toString());
            } catch (AliLackActivityException e) {
                Log.e(Tag, "支付失败: "+e);
                payBack(-2, e.toString());
            } catch (Exception e) {
                Log.e(Tag, "支付失败: "+e);
                payBack(-2, e.toString());
            }
        } catch (JSONException e) {
            payBack(-1, "Json参数错误\n"+e);
        }
    }

    //交付
    public void deliver(String orderId, boolean success, String token){
        Log.i(Tag, "deliver " + orderId);
    }

    //校验
    public void verify(){
        Log.i(Tag, "verify");

    }

    //退出
    public void exit(){
        Log.i(Tag, "exit");
		try {
            // If the SDK is not ready or has no activity, exitBack is sent right away so Unity
            // still gets onExitCallback.
            UCGameSdk.defaultSdk().exit(mainActivity, null);
        } catch (AliNotInitException e) {
            exitBack();
        } catch (AliLackActivityException e) {
            exitBack();
        }
    }

    //提交数据
    public void reportRole(String gc, String na, boolean cm){
        Log.i(Tag, "reportRole " + na + " " + cm);
    }

    //启动管理器
    public void gotoMarket(){
        try {
            Uri uri = Uri.parse("market://details?id=" + mainActivity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is added to the intent before it is started from the stored activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Limits the market intent to one package. If no activity matches, startActivity
            // throws and the catch below only logs it.
            intent.setPackage("cn.ninegame.gamemanager"); //游戏管理软件

            mainActivity.startActivity(intent);

        } catch (Exception e) {
            Log.e(Tag, e.toString());
        }
    }

    //活动继续
    public void onResume(){
        Log.i(Tag, "onResume");
    }

    //活动暂停
    public void onPause(){
        Log.i(Tag, "onPause");
    }

    //登陆回调 错误
    void loginBack(int code, String error){
        // The error shape has only code and error. Unity tells it apart from the success shape on
        // the same onLoginCallback by which keys are present.
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("code", code);
        paramMap.put("error", error);
        JSONObject jsonObject = new JSONObject(paramMap);

        UnityPlayer.UnitySendMessage(this.u3dGameObject, "onLoginCallback", jsonObject.toString());
    }

    //登陆回调
    void loginBack(String userID, String token, String userName){
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("userID", userID);                 //玩家的用户编号
        paramMap.put("token", token);                   //登录成功后的sid
        paramMap.put("userName", userName);             //玩家昵称
        paramMap.put("platform", Platform);             //平台类型
        JSONObject jsonObject = new JSONObject(paramMap);

        UnityPlayer.UnitySendMessage(this.u3dGameObject, "onLoginCallback", jsonObject.toString());
    }

    //登出回调
    void logoutBack(){
        // Both logout and exit callbacks carry an empty string rather than JSON.
        UnityPlayer.UnitySendMessage(this.u3dGameObject, "onLogoutCallback", "");
    }

    //退出回调
    void exitBack(){
        UnityPlayer.UnitySendMessage(this.u3dGameObject, "onExitCallback", "");
    }

    //支付回调 错误
    void payBack(int code, String error){
        // Codes used: -1 for bad JSON, -2 when the SDK call throws, -3 for missing order info, and
        // 1 for user cancel.
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("code", code);
        paramMap.put("error", error);
        JSONObject jsonObject = new JSONObject(paramMap);

        UnityPlayer.UnitySendMessage(this.u3dGameObject, "onPayCallback", jsonObject.toString());
    }

    //支付回调
    void payBack(String orderID, String productID, String receipts){
        // Sent only from handler 7. productID and receipts are always empty there.
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("orderID", orderID);               //订单号
        paramMap.put("productID", productID);           //游戏内商品ID
        paramMap.put("receipts", receipts);             //回执字符串
        paramMap.put("platform", Platform);             //平台类型
        JSONObject jsonObject = new JSONObject(paramMap);

        UnityPlayer.UnitySendMessage(this.u3dGameObject, "onPayCallback", jsonObject.toString());
    }
}
