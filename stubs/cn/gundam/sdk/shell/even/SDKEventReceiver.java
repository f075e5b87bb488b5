// Stand-in for the game SDK's event receiver, which no registry serves (sign-in and billing are
// not rebuilt here). UCGameSdk calls a subclass's methods marked @Subscribe(event = N) for event N.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
