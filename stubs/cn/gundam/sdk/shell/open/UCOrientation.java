// Stand-in for the game SDK's screen orientations.
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    LANDSCAPE
}
