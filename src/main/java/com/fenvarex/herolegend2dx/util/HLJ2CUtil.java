package com.fenvarex.herolegend2dx.util;

/**
 * 该命名空间下的方法是Java调用C++
 */
public class HLJ2CUtil {
	/* 充值相关 */
	// 充值回调成功
	public static native void payComplete(String payIndex);
	// 充值回调失败
	public static native void payFailed(String errCode, String payIndex);
	// 音乐音效开关
	public static native void enableSound(boolean enable);
	// Google支付完成，消耗内购
	public static native void googlePlayConsumeFin();
	
	// Java调用C++
	public static native void callCIABRtn(String funcName, String jsonData);
}
