package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for the SMS billing SDK (served by no registry). It sends no SMS and takes no money:
 * init reports INIT_OK, and every order answers ORDER_UNPAID with no data, unless a test's own
 * call to payNextOrder() has set the next answer to paid. Results arrive on the main looper, as
 * an SDK's callbacks would.
 */
public class SMSPurchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 1001;
	public static final int ORDER_UNPAID = 1002;

	private static SMSPurchase instance;
	private static int trades;
	private boolean payNext;

	public static SMSPurchase getInstance() {
		if (instance == null) {
			instance = new SMSPurchase();
		}
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void smsInit(Context context, final OnSMSPurchaseListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onInitFinish(INIT_OK);
			}
		});
	}

	public void smsOrder(Context context, final String paycode, final OnSMSPurchaseListener listener) {
		final boolean paid = payNext;
		payNext = false;
		post(new Runnable() {
			public void run() {
				if (paid) {
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("Paycode", paycode);
					data.put("TradeID", "STANDIN" + (++trades));
					listener.onBillingFinish(ORDER_OK, data);
				} else {
					listener.onBillingFinish(ORDER_UNPAID, null);
				}
			}
		});
	}

	/** For tests only: the next order is answered as paid. */
	public void payNextOrder() {
		payNext = true;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case ORDER_OK:
			return "订购成功";
		case ORDER_UNPAID:
			return "订购未完成，未扣费";
		default:
			return "未知结果" + code;
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
