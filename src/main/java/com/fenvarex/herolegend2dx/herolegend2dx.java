/*
 * Hosts the cocos2d-x game activity and connects it to Android and to the GameInterface billing
 * SDK, plus a web view overlay, alarm-based local notifications, a device ID and timestamp field
 * extraction. onCreate stores the instance in the static actInstance and adds a full-screen
 * LinearLayout, and the static helpers and web view methods depend on both, so onCreate must run
 * first. A purchase goes from clickCMBuy to GameInterface.doBilling, and its outcome comes back
 * through callback, which forwards it to native code via HLJ2CUtil. The web view methods post
 * their work to the UI thread, and displayWebView must run before updateURL or removeWebView,
 * because only it assigns m_webView.
 */
package com.fenvarex.herolegend2dx;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.cmgame.billing.api.GameInterface;

import com.fenvarex.herolegend2dx.util.HLJ2CUtil;

import java.util.Calendar;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class herolegend2dx extends Cocos2dxActivity{
	/**
	 * Set in onCreate and read by every static method here, so those methods fail with a null
	 * activity if called before onCreate.
	 */
	public static Activity actInstance;
	private LinearLayout m_webLayout;
    private WebView m_webView;
    static final String TAG = "HeroLegend";
    
    private static boolean isPayLogin = false;
    private boolean payFlag = false;
    String gcmRegId = "";
    
    static {
    	// Runs once when the class is initialized, so the native library is loaded before any
    	// native method can be invoked.
    	System.loadLibrary("game");
    }

    public static Object getJavaActivity() {
    	// Returns null until onCreate has stored the instance.
    	return actInstance;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actInstance = this;
		
		m_webLayout = new LinearLayout(this);
        // This layout sits on top of the cocos2d-x content and fills the window. Web views created
        // by displayWebView are placed inside it.
        actInstance.addContentView(m_webLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Login results arrive in loginCallback: code 1 means success, 11 means failure, and any
        // other code is logged as unknown.
        GameInterface.setLoginListener(actInstance,loginCallback);
	}
	
	private GameInterface.ILoginCallback loginCallback = new GameInterface.ILoginCallback(){
		@Override
		public void onResult(int resultCode, String loginCode, Object arg2) {
			if(resultCode == 1){
				System.out.println("user login success!");
			}
			else if(resultCode == 11)
				System.out.println("user login failed!");
			else
				System.out.println("login unknow!");
		}
	};
    
    public void pressAboutCallback() {
    	System.out.println("actan"+actInstance==null);
    	System.out.println("hero"+this==null);
    	GameInterface.viewMoreGames(this);
    }
    
    public void pressExitCallback() {
		// The activity finishes only when the user confirms. On cancel it just logs and stays
		// open.
		GameInterface.exit(actInstance, new GameInterface.GameExitCallback(){
		   public void onConfirmExit() {	
			   	finish();
		   }
		   public void onCancelExit() {
			   System.out.println("user cancel exit.");
		   }
		});
    }
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	System.out.println("keyCode:"+keyCode);
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		System.out.println("keyCode:");
    	}
    	// Returns false for every key and never calls super, so this method handles no key itself.
    	return false;
    }
    
    public static void initPay() {
    	// Initializes the billing SDK, then passes the SDK's music setting to native code so the
    	// game's sound matches it.
    	GameInterface.initializeApp(actInstance);
    	System.out.println("设置声音："+GameInterface.isMusicEnabled());
    	HLJ2CUtil.enableSound(GameInterface.isMusicEnabled());
    }
    
    @Override
    protected void onDestroy() {
    	// Calls the one-argument exit before super.onDestroy, while the activity is still valid.
    	GameInterface.exit(actInstance);
    	super.onDestroy();
    }
    
    public void clickCMBuy(String billingIndex,  String userID, String serverID) {
        Log.d(TAG, "Buy item button clicked.");
        System.out.println("支付的billingIndex为：" + billingIndex);
        
        // Pads the payload to at least 16 characters. For example, userID "42" and serverID "7"
        // give "42.7." (5 chars), plus 11 underscores. A longer payload is passed through
        // unchanged and is not truncated.
        int paramLength = 16;
        StringBuffer para = new StringBuffer();
        para.append(userID);
        para.append(".");
        para.append(serverID);
        para.append(".");
        
        while(para.toString().length()<paramLength){
        	para.append("_");
        }
        
        // The result is delivered asynchronously to callback, not returned here.
        GameInterface.doBilling(actInstance, true, true, billingIndex, para.toString(), callback);
    }
    
    GameInterface.IPayCallback callback = new GameInterface.IPayCallback() {
        public void onResult(int resultCode, String billingIndex, Object obj) {
            System.out.println("支付回调结果码：" + resultCode+"计费索引点："+ billingIndex);
            // Code 1 reports success and code 2 reports failure. Every other code is treated as a
            // cancel but is still sent to payFailed, with the code converted to a string, so
            // native code can tell the cases apart.
            switch (resultCode) {
            	case 1:
            		System.out.println("billing success!"+billingIndex);
            		HLJ2CUtil.payComplete(billingIndex);
            		break;
            	case 2:
            		System.out.println("billing failed!"+billingIndex);
            		HLJ2CUtil.payFailed(String.valueOf(resultCode), billingIndex);
            		break;
            	default:
            		System.out.println("billing canceled!");
            		HLJ2CUtil.payFailed(String.valueOf(resultCode), billingIndex);
            		break;
            }
        }
    };
    
    /**
     * Each call creates a new WebView and overwrites m_webView. Only the latest one can then be
     * updated or removed. Position and size are given in pixels as margins and dimensions inside
     * m_webLayout.
     */
    public void displayWebView(int x, int y, int width, int height,int isFit){
        Log.e(" getPosition Size " , "x:" + x + ",y:" + y + ",width:" + width + ",height:" + height);
        runOnUiThread(new Runnable() {
            @Override
            public void run () {
            	m_webView = new WebView(actInstance);
                m_webView.setWebViewClient(new WebViewClient());
                m_webLayout.addView(m_webView);
                m_webView.requestFocus();
                // The cast holds because addView into a LinearLayout gives the child
                // LinearLayout.LayoutParams.
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) m_webView.getLayoutParams();  
                linearParams.leftMargin = x;
                linearParams.topMargin = y;
                linearParams.width = width ;
                linearParams.height = height ;
                m_webView.setLayoutParams(linearParams);
                m_webView.setBackgroundColor(Color.TRANSPARENT);
                m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                m_webView.getSettings().setAppCacheEnabled(true);
                // An isFit of 0 disables zoom and lets scripts open windows. Any other value lays
                // the page out as a single zoomed-out column.
                if(isFit==0){
                	m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    m_webView.getSettings().setSupportZoom(false);
                    m_webView.getSettings().setBuiltInZoomControls(false);
                }
                else{
                    m_webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                    m_webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                }
                m_webView.getSettings().setJavaScriptEnabled(true);
                // This client replaces the one set above. Returning false makes links load inside
                // this WebView instead of opening another app.
                m_webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }
                });
            }
        });
    }
    
    public void updateURL(final String url) {
    	runOnUiThread(new Runnable() {
    		@Override
    		public void run () {
    			// Throws if displayWebView has never run, since m_webView is still null.
    			m_webView.loadUrl(url);
    		}
    	});
	}
    
    public void removeWebView() {
    	runOnUiThread(new Runnable() {
    		@Override
    		public void run () {
    			m_webLayout.removeView(m_webView);
                // The view is detached first, then destroyed. m_webView still refers to the
                // destroyed instance afterwards.
                m_webView.destroy();
    		}
    	});
    }
    
    public static String getDeviceID(){ 

        TelephonyManager tm = (TelephonyManager) actInstance.getSystemService(Context.TELEPHONY_SERVICE); 

        // Concatenating with "" turns a null result into the text "null" instead of throwing when
        // hashCode is called below.
        String tmDevice = "" + tm.getDeviceId(); 

        String tmSerial = "" + tm.getSimSerialNumber(); 

        String androidId = "" + android.provider.Settings.Secure.getString(actInstance.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID); 

        // The ID depends only on the hashes of these three strings, so the same device inputs
        // always give the same UUID. The SIM serial hash is masked so that it fills only the low
        // 32 bits and a negative one does not erase the device id hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL)); 

        return deviceUuid.toString();
    }
    
    public void putItemList(String itemIdList){
		Log.e(TAG, " Print By devone ---- java putItemList "+ itemIdList);
    }
    
    public void succPay4GetItem(){
    	Log.e(TAG, "succPay4GetItem ------ ");
    	
    }
    
    public String getGcmRegId(){
    	return gcmRegId;
    }
    
    public void localNotificationPush(long times, String messageStr){
    	 Log.e(TAG, " Print By devone ---- java ---- localNotificationPush ---- " + times + "," + messageStr);

         Intent intent = new Intent(getApplicationContext(), LocalNotificationReceiver.class);
         intent.putExtra("message", messageStr);
         int requestCode = 0;
         // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent every time and
         // replaces its message extra. Setting an alarm with an equal PendingIntent replaces the
         // earlier alarm, so only one notification is pending at a time.
         PendingIntent pendIntent = PendingIntent.getBroadcast(getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

         // 相对时间
         long triggerAtTime = SystemClock.elapsedRealtime() + 1000 * times;
         AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);

          // ELAPSED_REALTIME does not wake the device. A due alarm is delivered the next time the
          // device is awake.
          alarmMgr.set(AlarmManager.ELAPSED_REALTIME, triggerAtTime, pendIntent);
    }

    public void localNotificationCancel(){
    	 Log.e(TAG, " Print By devone ---- java ---- localNotificationCancel");

         Intent intent = new Intent(getApplicationContext(), LocalNotificationReceiver.class);
         // Intent matching ignores extras, so this PendingIntent equals the one built in
         // localNotificationPush, and cancel removes that alarm.
         PendingIntent pendIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
         AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
         alarm.cancel(pendIntent);
    }
    
    public void openURL(String strURL)
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(strURL));
		// Throws if no installed app can handle the URL.
		startActivity(intent);
	}
    
    void complain(String message) {
    	Log.e(TAG, "**** TrivialDrive Error: " + message);
    }

    void alert(final String message) {
    	runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		        // Must run on the UI thread, which is why it is posted through runOnUiThread. The
		        // neutral OK button has no listener, so it only dismisses the dialog.
		        AlertDialog.Builder bld = new AlertDialog.Builder(actInstance);
		        bld.setMessage(message);
		        bld.setNeutralButton("OK", null);
		        Log.d(TAG, "Showing alert dialog: " + message);
		        bld.create().show();
		    }
		});
        
    }
    
    //工具方法
    
    //获取时间戳 提取年
    public static int getYearOfTimestamp(int timeStamp) {
    	Calendar date = Calendar.getInstance();
    	// The long literal widens the product. A current timestamp around 1,500,000,000 times 1000
    	// overflows an int. Fields come from the device's default time zone.
    	date.setTimeInMillis(timeStamp * 1000L);
		return date.get(Calendar.YEAR);
    }
    
    //获取时间戳 提取月
    public static int getMonthOfTimestamp(int timeStamp) {
    	Calendar date = Calendar.getInstance();
    	date.setTimeInMillis(timeStamp * 1000L);
		// Calendar.MONTH is zero-based, so January's 0 becomes 1 and the result ranges from 1 to
		// 12.
		return date.get(Calendar.MONTH)+1;
    }
    
  //获取时间戳 提取日
    public static int getDayOfTimestamp(int timeStamp) {
    	Calendar date = Calendar.getInstance();
    	date.setTimeInMillis(timeStamp * 1000L);
		// Day of the month, from 1, in the device's default time zone, like the other getters
		// below.
		return date.get(Calendar.DAY_OF_MONTH);
    }
  //获取时间戳 提取时
    public static int getHourOfTimestamp(int timeStamp) {
    	Calendar date = Calendar.getInstance();
    	date.setTimeInMillis(timeStamp * 1000L);
		// HOUR_OF_DAY uses the 24-hour clock, 0 to 23.
		return date.get(Calendar.HOUR_OF_DAY);
    }
  //获取时间戳 提取分
    public static int getMinOfTimestamp(int timeStamp) {
    	Calendar date = Calendar.getInstance();
    	date.setTimeInMillis(timeStamp * 1000L);
		return date.get(Calendar.MINUTE);
    }
  //获取时间戳 提取秒
    public static int getSecondOfTimestamp(int timeStamp) {
    	Calendar date = Calendar.getInstance();
    	date.setTimeInMillis(timeStamp * 1000L);
		// Because the timestamp is in whole seconds, the millisecond part is always 0 and this
		// returns the seconds field alone.
		return date.get(Calendar.SECOND);
    }

    private native android.R.bool getRes();
}
