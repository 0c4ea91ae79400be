/*
 * Receives the SMS purchase SDK callbacks and hands a text result to IAPHandler as message 10000
 * for init or 10001 for billing. Billing code 1001 or 1214 with a result map grants the item
 * through GameView.instance.getSmsItem; any other code calls smsBack. Both use the current smsId.
 */
package com.ty.dycxy.ydmm;

import android.content.Context;
import android.os.Message;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class IAPListener implements OnSMSPurchaseListener{
	
	private IAPHandler iapHandler;
	private ActivityMain context;

	public IAPListener(Context context,IAPHandler iapHandler){
		// Only an ActivityMain is accepted; any other Context fails this cast.
		this.context=(ActivityMain)context;
		this.iapHandler=iapHandler;
	}
	//初始化接口回调
	public void onInitFinish(int code) {
		Message msg=iapHandler.obtainMessage(10000);
		String str="初始化结果："+SMSPurchase.getReason(code);
		msg.obj=str;
		msg.sendToTarget();
	}

	
	public void onBillingFinish(int code,HashMap arg1)
	{
		String reason="";
		Message msg=iapHandler.obtainMessage(10001);
		if(code==1001||code==1214)
		{
			// With a success code but a null map, neither getSmsItem nor smsBack runs, and the
			// message text stays empty.
			if(arg1!=null){
				String paycode=(String)arg1.get("Paycode");    
	            if (paycode != null && paycode.trim().length()!=0)    
	            {    
	                reason += ",paycode:" + paycode;    
	            }    
	            String tradeID=(String)arg1.get("TradeID");    
	            if (tradeID != null && tradeID.trim().length()!=0)    
	            {    
	                reason += ",tradeID:" + tradeID;    
	            }
	            GameView.instance.getSmsItem(GameView.instance.smsId);
	        }
			
		}else{
			reason="订购结果："+SMSPurchase.getReason(code);
			GameView.instance.smsBack(GameView.instance.smsId);
			
		}
		msg.obj=reason;
		msg.sendToTarget();
	}

	

}
