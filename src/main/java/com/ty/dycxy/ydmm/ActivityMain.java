/*
 * Sets up and runs the game screen. onCreate tunes the heap, creates Sound, goes fullscreen,
 * derives scale factors for an 800x480 layout, starts the SMS purchase SDK and shows a GameView.
 * instance is assigned first because the handler, the listener and the SDK calls all receive it.
 * order hands a pay code to the SDK, whose answer comes back through IAPListener. Back presses,
 * pausing, resuming and focus changes become pause, resume or exit calls on the GameView.
 */
package com.ty.dycxy.ydmm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import dalvik.system.VMRuntime;

import mm.sms.purchasesdk.SMSPurchase;

/**主游戏 类*/ 
public class ActivityMain extends Activity {
	/**计费代码*/
	public static String runs = null;
	/**运营商名字*/
	public static String unicomName="";
	/**公司名字*/
	public static String company="示例游戏工作室";
	/**联系方式*/
	public static String phone="00000000";
	/**游戏名字*/
	public static String gamename="大鱼吃小鱼-饥饿游戏";
	/**入口代码*/
	public  static String money="";
	/**扣费代码*/
	public static String consumeCode="";
	/**主管控制类对象 */
	public GameView gv;
	ResolveInfo homeInfo;
	/**播放背景音乐标志*/
	boolean isMusicEnabled;
	public boolean flag;
	/**X轴拉伸系数*/
	float scaleX;
	/**Y轴拉伸系数*/
	float scaleY;
	public static ActivityMain instance;
	
	private static final String APPID = "YOUR_APP_ID";
	private static final String APPKEY = "YOUR_APP_KEY";
	private IAPListener listener;
	private SMSPurchase purchase;
	
	/**布局参数*/
	LinearLayout.LayoutParams	weightparams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		instance = this;
		// 设置堆利用率
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);
		VMRuntime.getRuntime().setMinimumHeapSize(8*1024*1024);

		// 初始化声音
		new Sound(this);
		
		// 设置全屏模式，取消标题栏参数
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView at the end of this method, or it
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 获取屏幕宽跟高
		WindowManager mWMgr = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		float sizeX = mWMgr.getDefaultDisplay().getWidth();
		float sizeY = mWMgr.getDefaultDisplay().getHeight();
		// 游戏主控类
		gv =new GameView(this);
		/*scaleX为游戏X轴拉伸系数，scaleY为Y轴拉伸系数
		*/
		// 根据屏幕横竖模式设置拉伸系数
		if(sizeX > sizeY){
			scaleX = sizeX/800.0f;
			scaleY =  sizeY/480.0f;
		}else{
			scaleX = sizeY/800.0f;
			scaleY =  sizeX/480.0f;
		}
		IAPHandler iapHandler = new IAPHandler(instance);
		listener = new IAPListener(instance, iapHandler);
		purchase = SMSPurchase.getInstance();
		try {
			// A failure here is only printed, and smsInit below still runs.
			purchase.setAppInfo(APPID, APPKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		purchase.smsInit(instance, listener);
		
		// 设置视图即主控的GameView类
		setContentView(gv);
	}
	/**
	 * Depends on onCreate having set purchase; an exception from smsOrder is printed and dropped.
	 */
	public void order(String paycode) {
		try {
			purchase.smsOrder(instance, paycode, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**系统 退出按钮监听*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean exit = true;
		// Returning true consumes Back, so the system does not finish the activity; leaving goes
		// only through the dialog in exitGame.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			//判断系统按键
			exit = true;
			exitGame();
		} else {
			exit = super.onKeyDown(keyCode, event);
		}
		return exit;
	}
	
	/**实现一个确认框提示用户是否退出*/
	public void exitGame(){
		// The positive button is labelled cancel and only closes the dialog; the negative one
		// confirms and calls gv.exitGame.
		new AlertDialog.Builder(this)
        .setTitle("退出游戏")
        .setMessage("是否退出游戏？")
        .setPositiveButton("取消", null)
            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	gv.exitGame();
                }

				
            })     
        .create()
        .show();
	}


	/**重新封装Activity的暂停 */
	protected void onPause() {
		super.onPause();
		gv.pause();
		// After this check isUseInitSms is always false, so setPause(false) runs, and
		// setPause(true) on GameView.instance then runs last.
		if(gv.isUseInitSms){
			gv.isUseInitSms = false;  
		}
		if(!gv.isUseInitSms) {
		gv.setPause(false); }
		GameView.instance.setPause(true);  
		

		

	}
	
	/**再次封装Activity的继续 */
	protected void onResume() {
		// Only gameOver 1 or 2 clears the pause flag on return; any other value leaves the game
		// paused.
		if(gv.gameOver==1||gv.gameOver==2){
			GameView.instance.setPause(false);
		} else {
			GameView.instance.setPause(true);
		}
		
		super.onResume();
		
		
	}
	
	/**再次封装Activity的终止 释放声音资源*/
	protected void onDestroy() {
		super.onDestroy();
		Sound.instance.releaseMusicAll();
		Sound.instance.releaseSoundAll();
	}
	
	/**Activity停止 */ 
	protected void onStop() {
		super.onStop();
	}
	
	/**窗口焦点改变*/
	
	public void onWindowFocusChanged(boolean hasFocus){
		// Losing focus, for example to the exit dialog, pauses gv; regaining it resumes.
		if(hasFocus){
			gv.resume();
		}else{
			gv.pause();
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	
	

}
