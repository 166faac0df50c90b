/*
 * Constant keys and values shared across the app. CURRENT_TAB is the ToolkitCache key under which
 * MainActivity stores the selected tab's view id, so that setup can show that tab again.
 */
package com.belrorel.stuffer.minitoolkitfree;

public interface Constants {
	public static final String NONE = "NONE"; //$NON-NLS-1$
	public static final String PRO_VERSION = "PRO_VERSION"; //$NON-NLS-1$
	public static final String CURRENT_TAB = "Current_Tab"; //$NON-NLS-1$
	public static final String WAITING = "WAITING"; //$NON-NLS-1$
	public static final String BUY_INTENT = "BUY_INTENT"; //$NON-NLS-1$
	public static final String PRODUCT_ID = "com.belrorel.stuffer.minitoolkit.pro"; //$NON-NLS-1$
	public static final String RESPONSE = "RESPONSE_CODE"; //$NON-NLS-1$
	public static final String ITEM_LIST = "ITEM_ID_LIST"; //$NON-NLS-1$
	public static final String DETAILS = "DETAILS_LIST"; //$NON-NLS-1$
	public static final String PRICE = "price"; //$NON-NLS-1$
	public static final String IN_APP = "inapp"; //$NON-NLS-1$
	public static final int PURCHASE_REQUEST_ID = 1001;
}
