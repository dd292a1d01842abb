/*
 * Hosts the Unity player and exposes public methods that Unity script code calls to start
 * payments, read network and package details, send events, pause and exit. Payment methods post
 * their work to the UI thread and return 0 at once; the outcome arrives later through cListener or
 * pListener, which forward the result code to Unity with UnitySendMessage. The target object and
 * method names come from init, so init must run before any payment result arrives, or messages go
 * to the initial field values. Each lifecycle override notifies SGI before calling the superclass.
 */
package com.galvivia.SuperRacing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galvivia.carrier.SGICarrier;
import com.galvivia.carrier.SGIListener;
import com.galvivia.ptparams.PTConfig;
import com.galvivia.sgi.lib.SGI;
import com.galvivia.sgi.lib.listener.SGIExitListener;
import com.galvivia.sgi.lib.listener.SGIPayListener;
import com.galvivia.sgi.lib.model.SGIOrder;
import com.galvivia.sgi.lib.utils.NetworkUtil;
import com.galvivia.sgi.lib.utils.PKHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SuperRacingActivity extends UnityPlayerActivity {
	/**
	 * Unity target object and the three method names for success, failure and cancel; written only
	 * by init and read by both listeners.
	 */
	private String GAME_OBJECT = "";
	private String PAY_SUCCESS = "";
	private String PAY_FAIL = "";
	private String PAY_CANCEL = "";

	/**
	 * Result callback for the payByCU, payByCT and payByMigu calls, mapping each outcome to its
	 * Unity method and passing pCode unchanged.
	 */
	public SGIListener cListener = new SGIListener() {
	    @Override
	    public void onSuccess(String pCode) {
			Log.i("SuperRacingActivity cListener", "listener:onSuccess" + pCode);
			UnityPlayer.UnitySendMessage(GAME_OBJECT, PAY_SUCCESS, pCode);
	    }

	    @Override
	    public void onFail(String pCode) {
	    	Log.i("SuperRacingActivity cListener", "listener:onFail" + pCode);
			UnityPlayer.UnitySendMessage(GAME_OBJECT, PAY_FAIL, pCode);
	    }

	    @Override
	    public void onCancel(String pCode) {
	        Log.i("SuperRacingActivity cListener", "listener:onCancel");
			UnityPlayer.UnitySendMessage(GAME_OBJECT, PAY_CANCEL, pCode);
	    }
	};
	
	/**
	 * Result callback for orders started by pay, forwarding to the same Unity methods as
	 * cListener.
	 */
	public SGIPayListener pListener = new SGIPayListener() {
	    @Override
	    public void onSuccess(String pCode) {
	    	Log.i("SuperRacingActivity pListener", "listener:onSuccess");
	    	UnityPlayer.UnitySendMessage(GAME_OBJECT, PAY_SUCCESS, pCode);
	    }

	    @Override
	    public void onFail(String pCode) {
	    	Log.i("SuperRacingActivity pListener", "listener:onFail");
	        UnityPlayer.UnitySendMessage(GAME_OBJECT, PAY_FAIL, pCode);
	    }

	    @Override
	    public void onCancel(String pCode) {
	    	Log.i("SuperRacingActivity pListener", "listener:onCancel");
	        UnityPlayer.UnitySendMessage(GAME_OBJECT, PAY_CANCEL, pCode);
	    }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SGICarrier is set up directly; SGI setup goes through runOnUiThread, which runs it at
		// once here because onCreate is already on the UI thread.
		SGICarrier.initActivity(this);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SGI.initActivity(SuperRacingActivity.this);
			}
		});
	}

	/**
	 * Expects a JSON object holding the keys UNITY_GAMEOBJECT, UNITY_PAYSUCCESS, UNITY_PAYFAIL and
	 * UNITY_PAYCANCEL. getString throws on a missing key, and the exception is only logged, so
	 * fields read before that key keep their new values and the rest stay as they were.
	 */
	public void init(String jsonStr){
		try {
	        Log.i("SuperRacingActivity", "init:" + jsonStr);
			JSONObject obj = new JSONObject(jsonStr);
			GAME_OBJECT = obj.getString("UNITY_GAMEOBJECT");
			PAY_SUCCESS = obj.getString("UNITY_PAYSUCCESS");
			PAY_FAIL = obj.getString("UNITY_PAYFAIL");
			PAY_CANCEL = obj.getString("UNITY_PAYCANCEL");
		} catch (Exception e) {
			Log.i("SuperRacingActivity", "init:" + e.getMessage());
		}
	}
	
	public String getCarrierType(){
		Log.i("SuperRacingActivity", "judgeCarrier");
		// Returns the constant name of the enum that judgeCarrier yields.
		return SGICarrier.judgeCarrier(this).name();
	}
	
	/**
	 * The 0 is returned before the payment starts and says nothing about its outcome, which comes
	 * only through cListener.
	 */
	public int payByCU(final String shopCode){
		Log.i("SuperRacingActivity", "payByCU" + shopCode);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SGICarrier.payByCU(SuperRacingActivity.this, shopCode, cListener);
			}
		});
		return 0;
	}
	
	public int payByCT(final String shopCode){
		Log.i("SuperRacingActivity", "payByCT" + shopCode);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SGICarrier.payByCT(SuperRacingActivity.this, shopCode, cListener);
			}
		});
		return 0;
	}
	
	public int payByMigu(final String shopCode){
		Log.i("SuperRacingActivity", "payByMigu" + shopCode);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SGICarrier.payByMigu(SuperRacingActivity.this, shopCode, cListener);
			}
		});
		return 0;
	}
	
	public int pay(String id , int price, String body , String subject , String notifyURL , String extra){		
		// The order is built on the calling thread; only the SGI.pay call is moved to the UI
		// thread.
		final SGIOrder order = new SGIOrder(id, price, body, subject, notifyURL, extra);
		Log.i("SuperRacingActivity pay", "order:" + order.toString());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SGI.pay(SuperRacingActivity.this, order, pListener);
			}
		});
		return 0;
	}
	
	public boolean isNetworkAvailable(){
		return NetworkUtil.instance(this).isNetworkAvailable();
	}
	
	public boolean isWifiAvailable(){
		return NetworkUtil.instance(this).isWifiAvailable();
	}
	
	public void exitGame(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The carrier exit runs only inside SGI's exit callback, so it happens after SGI
				// responds.
				SGI.exitGame(SuperRacingActivity.this, new SGIExitListener(){
					@Override
					public void onResponse(String response) {
						SGICarrier.exitCarrier(SuperRacingActivity.this);
					}
				});
			}
		});
	}
	
	public String getChannel() {
		return PKHelper.ch(this);
	}
	
	public String vc() {
		return PKHelper.vc(this);
	}
	
	public String vn() {
		return PKHelper.vn(this);
	}
	
	/**
	 * id is parsed as an int, and a non-numeric id throws NumberFormatException to the caller. 0
	 * sends eventBegin for e1, 1 sends eventEnd for e1, 3 sends event e3 with the pairs; 2 and
	 * every other number send nothing. The same "01OK" is returned in every case that does not
	 * throw.
	 */
	public String sendYunFan(String id, String []keys, String []values) {
		switch (Integer.parseInt(id)) {
		case 0: {
			SGI.func(this, "eventBegin", "e1", null);
			break;
		}
			
		case 1:{
			SGI.func(this, "eventEnd", "e1", null);
			break;
		}
			
		case 3:{
			Map<String, String> mp = new HashMap<String, String>();
			// Keys and values are paired by index, so values shorter than keys throws
			// ArrayIndexOutOfBoundsException; with a repeated key the later value wins.
			for (int i = 0; i < keys.length; i++) {
				mp.put(keys[i], values[i]);
			}
			SGI.func(this, "event", "e3", mp);
			break;
		}
		default:
			break;
		}
		return "01OK";
	}
	
	public String sendYunFan2(String id, String key, String value) {
		// Sends one pair under an event named by id and returns "02OK" whatever happens.
		Map<String, String> mp = new HashMap<String, String>();
		mp.put(key, value);
		SGI.func(this, "event", id, mp);
		return "02OK";
	}
	
	public String getSwitchValue(String paramName) {
		return SGI.getUmengOnlineParams(this, paramName);
	}
	
	public boolean hasMoreGame() {
		return SGI.hasMoreGame(this);
	}
	
	public void moreGame() {
		SGI.moreGame(this);
	}
	
	public void startFeedback() {
		SGI.startFeedback(SuperRacingActivity.this);
	}
	
	@Override
	protected void onStart() {
		// SGI is notified first in this and each lifecycle override below.
		SGI.onActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onRestart() {
		SGI.onActivityRestart(this);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		SGI.onActivityResume(this);
		super.onResume();
	}


	@Override
	protected void onPause() {
		SGI.onActivityPause(this);
		super.onPause();
	}


	@Override
	protected void onStop() {
		SGI.onActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		SGI.onActivityDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		SGI.onActivityNewIntent(this);
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SGI.onActivityResult(this , requestCode , resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void pauseGame() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The SGI pause runs on the UI thread, not the caller's thread.
				SGI.pauseGame(SuperRacingActivity.this);
			}
		});
	}
	
	public String getParams(String key, String defValue) {
		// defValue is passed through to PTConfig unchanged.
		return PTConfig.getParams(this, key, defValue);
	}
}
