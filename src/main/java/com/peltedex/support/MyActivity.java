/*
 * Shows a privacy and user-agreement dialog the first time the app starts, then hands off to the
 * Unity player activity. Agreeing stores a flag in the private "base" preferences, so later
 * launches skip the dialog and go straight to the Unity activity. Refusing ends the process
 * without storing anything.
 */
package com.peltedex.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

public class MyActivity extends Activity {
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// 防多开
		if (!isTaskRoot()) {
			Intent mainIntent = getIntent();
			String action  = mainIntent.getAction();
			// Only a launcher MAIN intent that opens a second instance in an existing task is
			// dropped; other intents that reach a non-root instance carry on.
			if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}

		// 界面初始化
		SharedPreferences sharedPreferences = getSharedPreferences("base", MODE_PRIVATE);
		// Defaults to true, so a fresh install or cleared app data always shows the dialog.
		boolean isFirstStart = sharedPreferences.getBoolean("isFirstStart", true);
		if(isFirstStart){
			TextView titleTV = new TextView(this);
			titleTV.setText("示例游戏隐私政策和用户协议");
			titleTV.setPadding(20, 20, 20, 20);
			titleTV.setGravity(Gravity.CENTER);

			TextView messageTV = new TextView(this);
			messageTV.setPadding(20, 0, 20, 0);
			// Without this movement method the two anchors in the HTML text would show but not
			// respond to taps.
			messageTV.setMovementMethod(LinkMovementMethod.getInstance());
			messageTV.setText(Html.fromHtml("欢迎下载伽蓝城堡，我们非常重视个人信息和隐私保护。请在使用我们的服务前，详细阅读并同意" +
					"<a href='http://www.publisher.example/agreement.html'>用户协议</a>和" +
					"<a href='http://www.publisher.example/privacy.html'>隐私政策</a>" +
					"为了提供完整的游戏体验，我们会向您申请必要的权限和信息。您可选择同意或拒绝权限申请,如果拒绝，您将无法享受更好的游戏体验。申请获取的权限、信息及目的包括：<br/><br/>" +
					"存储权限:目的为实现帐号、图片的缓存和使用，图片保存与分享<br/>" +
					"电话权限:目的为验证用户身份、实现手机号码登录功能<br/>" +
					"设备信息:读取Android-id. 硬件序列号、IMEI、手机号、OAID、MAC地址信息目的：为保护帐号安全"));

			//设置弹窗
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCustomTitle(titleTV);
			builder.setView(messageTV);
			// Back and outside taps can't close the dialog, so the user must pick one of the two
			// buttons.
			builder.setCancelable(false);
			builder.setNegativeButton("拒绝", (dialog, which) -> {
                dialog.dismiss();
                // The flag is still true, so the dialog shows again on the next launch.
                Process.killProcess(Process.myPid());
            });
			builder.setPositiveButton("同意并继续", (dialog, which) -> {
				// SharedPreferences存储是否第一次启动
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("isFirstStart", false);
				// The flag is written before navigating; apply saves it in the background.
				editor.apply();

				startActivity(new Intent(this, UnityPlayerActivity.class));
				// Finishing means Back from the Unity activity does not return to this launcher
				// screen.
				finish();
			});
			builder.show();
		} else {
			startActivity(new Intent(this, UnityPlayerActivity.class));
			finish();
		}
	}
}
