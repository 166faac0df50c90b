// Stand-in for the ad service's banner view, which no reachable registry serves. It loads no ads:
// the banner area shows as a plain placeholder once loadAd is called.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xFF, 0xEB, 0x3B));
		setTextColor(Color.BLACK);
		setGravity(Gravity.CENTER);
	}

	/**
	 * adRequest is ignored here; the real AdView fetches an ad with it.
	 */
	public void loadAd(AdRequest adRequest) {
		setText("Ad");
	}
}
