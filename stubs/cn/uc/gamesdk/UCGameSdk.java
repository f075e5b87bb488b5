// Stand-in for the game SDK, which no registry serves; sign-in and billing are not rebuilt here.
// It answers each call with the SDK's event, posted to the main thread as a real SDK's answers
// come later: login gives a new session id, pay answers unpaid unless a test's own call says so.
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
    private static final UCGameSdk SDK = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    // The application that initSdk ran in: a new one is a new process, where the SDK starts anew.
    private Application application;
    private boolean loggedIn;
    private boolean nextPayPaid;

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        application = activity.getApplication();
        loggedIn = false;
        post(1);
    }

    public void login(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        checkReady(activity);
        loggedIn = true;
        post(4, UUID.randomUUID().toString());
    }

    public void logout(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        checkReady(activity);
        post(loggedIn ? 13 : 14);
        loggedIn = false;
    }

    public void pay(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        checkReady(activity);
        float amount = Float.parseFloat(String.valueOf(params.get("amount")));
        boolean paid = nextPayPaid;
        nextPayPaid = false;
        post(paid ? 7 : 8, new OrderInfo(UUID.randomUUID().toString(), amount, paid ? "test" : ""));
    }

    public void exit(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        checkReady(activity);
        post(15);
    }

    /** For tests only: the next pay goes through, as event 7. */
    public void payNextOrder() {
        nextPayPaid = true;
    }

    private void checkReady(Activity activity) throws AliNotInitException, AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (application == null || application != activity.getApplication()) {
            throw new AliNotInitException();
        }
    }

    // Calls each registered receiver's methods marked @Subscribe(event = event), later, on the main thread.
    private void post(int event, Object... args) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SDKEventReceiver receiver : receivers) {
                for (Method method : receiver.getClass().getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe == null || subscribe.event() != event) {
                        continue;
                    }
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver, Arrays.copyOf(args, method.getParameterCount()));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
    }
}
