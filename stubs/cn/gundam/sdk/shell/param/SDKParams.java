// Stand-in for the game SDK's parameters: a map of names to values.
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
