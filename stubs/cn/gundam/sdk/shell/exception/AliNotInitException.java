// Stand-in for the game SDK's error when a call comes before initSdk.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
    public AliNotInitException() {
        super("initSdk has not been called");
    }
}
