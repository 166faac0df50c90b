/*
 * Builds the About tab's view from a shared instance: getInstance stores the activity, then
 * getContent runs setup, which inflates the layout, fills the notes text and main title, and hooks
 * up the ad-free image as a press button. getInstance must come first, because setup reaches every
 * view through the static activity. A press on that button opens the store page through a market:
 * URI, falling back to a web URL when no app handles that scheme.
 */
package com.belrorel.stuffer.minitoolkitfree;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorel.stuffer.minitoolkitfree.button.ButtonContainer;
import com.belrorel.stuffer.minitoolkitfree.button.PressButton;
import com.belrorel.stuffer.minitoolkitfree.exception.ButtonActionException;

public class AboutContent extends BaseContent implements ButtonContainer{
	/**
	 * One instance is shared across calls, but each getContent re-inflates the layout, so no view
	 * state carries over between tab switches.
	 */
	private static AboutContent instance = new AboutContent();
	
	public static AboutContent getInstance(Activity activity) {
		setActivity(activity);
		return instance;
	}
	
	@Override
	protected void setup() {
		setContentView(R.layout.layout_about, R.id.about_base);
		
		TextView terms = (TextView)findViewById(R.id.about_terms);
		terms.setText(getTerms());
		
		// Looked up on the activity, not on the inflated view, because the title sits in the main
		// layout outside this content.
		TextView title = activity.findViewById(R.id.main_title);
		title.setText(R.string.about_title);
		
		ImageView getAdfreeButton = (ImageView)findViewById(R.id.about_adfree_button);
		// This object is handed to PressButton as its ButtonContainer, the interface whose
		// buttonPressed method below handles the press.
		new PressButton(this, getAdfreeButton, R.drawable.get_adfree, R.drawable.get_adfree_pressed, 0);
	}
	
	private String getTerms() {
		StringBuffer sb = new StringBuffer();
		sb.append("Not all tasks can be killed. Some critical tasks cannot be killed, and some are restarted whenever android subsystem needs them."); //$NON-NLS-1$
		sb.append("\n\nOn pressing the kill button, the task will disappear from the window. However if it is not killed, it will be visible again on hitting Refresh."); //$NON-NLS-1$
		sb.append("\n\nApplications in uninstaller are sorted by descending order of size. You can search for a specific application using the search box."); //$NON-NLS-1$
		sb.append("\n\nAll memory sizes mentioned in the application are approximate only, even if it shows in decimal points."); //$NON-NLS-1$
		return sb.toString();
	}
	
	public void buttonPressed(View button, Object additionalInfo)
			throws ButtonActionException {
		// Only the ad-free button is handled; any other view id is ignored.
		if(button.getId() == R.id.about_adfree_button) {
			try {
				activity.startActivity(new Intent(
						Intent.ACTION_VIEW, Uri.parse("market://details?id=com.belrorel.stuffer.minitoolkit"))); //$NON-NLS-1$
			}catch(ActivityNotFoundException e) {
				// Reached when no installed app resolves the market: URI, so the web store page is
				// opened instead.
				activity.startActivity(new Intent(
						Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.belrorel.stuffer.minitoolkit"))); //$NON-NLS-1$
			}
		}
	}
}
