/*
 * Shows the text carried by init (10000) and order (10001) result messages as a short toast, and
 * ignores other codes.
 */
package com.ty.dycxy.ydmm;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/** 计费结果处理：10000 初始化结果，10001 订购结果，提示给玩家 */
public class IAPHandler extends Handler {
	private Activity context;

	public IAPHandler(Activity context) {
		// Because the handler is bound to the main looper, messages sent from any thread show
		// their toast on the UI thread.
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 10000:
		case 10001:
			Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
