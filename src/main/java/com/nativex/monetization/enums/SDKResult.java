/*
 * Defines the three outcomes of an SDK action, plus integer codes for the kinds of SDK action. The
 * codes are plain int constants unrelated to the enum ordinals. valueOf(int) maps an ordinal back
 * to an outcome, and getActionName maps a code to a display label.
 */
package com.nativex.monetization.enums;

public enum SDKResult {
	ACTION_COMPLETE,
	LEAVING_APPLICATION,
	ACTION_FAILED;
	
	/**
	 * Codes 0 to 12 are the values getActionName switches on; 0 has no case of its own and falls
	 * to the default label.
	 */
	public static final int TYPE_INVALID = 0;
	public static final int TYPE_NATIVE_OFFERWALL = 1;
	public static final int TYPE_WEB_OFFERWALL = 2;
	public static final int TYPE_FEATURED_ALERT = 3;
	@Deprecated
	public static final int TYPE_FEATURED_BANNER = 4;	
	public static final int TYPE_NON_REWARD_WEB_OFFERWALL = 5;
	@Deprecated
	public static final int TYPE_INTERSTITIAL = 6;
	@Deprecated
	public static final int TYPE_NON_REWARD_BANNER = 7;
	@Deprecated
	public static final int TYPE_NON_REWARD_FEATURED_ALERT = 8;
	public static final int TYPE_CURRENCY_DIALOG = 9;
	
	public static final int TYPE_RATE_APP = 10;
	public static final int TYPE_UPGRADE_APP = 11;
	@Deprecated
	public static final int TYPE_FEATURED_INTERSTITIAL = 12;
	
	/**
	 * 
	 * @param ordinal
	 * @return SDKResult of given ordinal, null if ordinal is out of range.
	 */
	public static SDKResult valueOf(int ordinal)
	{
		SDKResult result = null;
		
		// Linear scan over the constants; for example ordinal 1 returns LEAVING_APPLICATION, while
		// 3 or -1 match nothing and the method returns null.
		for (int i = 0; i < SDKResult.values().length; i++)
		{
			if (SDKResult.values()[i].ordinal() == ordinal)
			{
				result = SDKResult.values()[i];
				break;
			}
		}
		
		return result;
	}
	
	public static String getActionName(Integer type)
	{
		String name = "Invalid action";
		// The Integer is unboxed here, so a null argument throws NullPointerException; any
		// unmatched value, such as 0 or 13, keeps the default label.
		switch (type)
		{		
		case TYPE_NATIVE_OFFERWALL :
			name = "Native offerwall";
			break;
		case TYPE_WEB_OFFERWALL :
			name = "Web Offerwall";
			break;
		case TYPE_FEATURED_ALERT :
			name = "Featured Alert";
			break;
		case TYPE_FEATURED_BANNER :
			name = "Banner";
			break;							
		case TYPE_NON_REWARD_WEB_OFFERWALL :
			name = "Non-Reward Web Offerwall";
			break;
		case TYPE_INTERSTITIAL :
			name = "Interstitial";
			break;
		case TYPE_NON_REWARD_BANNER :
			name = "Non-Reward Banner";
			break;
		case TYPE_NON_REWARD_FEATURED_ALERT :
			name = "Non-Reward Featured Alert";
			break;
		case TYPE_CURRENCY_DIALOG :
			name = "Currency Redemption";
			break;
		case TYPE_RATE_APP:
			name = "Rate app";
			break;
		case TYPE_UPGRADE_APP:
			name = "Upgrade app";
			break;
		case TYPE_FEATURED_INTERSTITIAL:
			name = "Featured Interstitial";
			break;							
		}
		
		return name;
	}
}
