// Stand-in for the game SDK's error when a call is given no activity.
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
    public AliLackActivityException() {
        super("no activity given");
    }
}
