/*
 * Image-based tab belonging to a TabGroup. Releasing an inactive tab first resets every tab in the
 * group, then asks the ButtonContainer to switch, and only if no ButtonActionException is thrown
 * marks itself active and shows the active image. Active tabs consume touches but do nothing with
 * them. setTabGroup, called by TabGroup.addTab, must run before the first release.
 */
package com.belrorel.stuffer.minitoolkitfree.button;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrorel.stuffer.minitoolkitfree.exception.ButtonActionException;

public class TabButton{

	private ButtonContainer buttonContainer;
	private ImageView view;
	private int buttonImage;
	private int buttonPressedImage;
	private int buttonActiveImage;
	private boolean isActive;

    private TabGroup tabGroup;
    private Object additionalInfo;

	public TabButton(ButtonContainer buttonContainer, ImageView view, int buttonImage, int buttonPressedImage, int buttonActiveImage, boolean isActive){
		this.buttonContainer = buttonContainer;
		this.buttonImage = buttonImage;
		this.buttonPressedImage = buttonPressedImage;
		this.buttonActiveImage = buttonActiveImage;

		this.isActive = isActive;		
		setImageView(view);
	}

    public void setDimensions(int width, int height){
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        params.width = width;
        view.setMaxHeight(height);
        view.setMinimumHeight(height);
        view.setMaxWidth(width);
        view.setMinimumWidth(width);
    }

	/**
	 * Only sets the flag; the shown image is not changed.
	 */
	public void setActive(){
		isActive = true;
	}

    public void setTabGroup(TabGroup tabGroup) {
        this.tabGroup = tabGroup;
    }

    public Object getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(Object additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    private void setImageView(ImageView view){
		this.view = view;
		if(isActive)this.view.setImageResource(buttonActiveImage);
		else this.view.setImageResource(buttonImage);
		
		this.view.setOnTouchListener(new ButtonPressHandler());
	}

    /**
     * Called on every tab by TabGroup.disableAll, including the one being pressed, which then
     * reactivates itself.
     */
    public void disable(){
        view.setImageResource(buttonImage);
        isActive = false;
    }

	private class ButtonPressHandler implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			// Returns true even when active, so touches on the current tab are consumed and
			// ignored.
			if(!isActive){
				switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					view.setImageResource(buttonPressedImage);
					break;
				case MotionEvent.ACTION_UP:
                    try {
                        // The group reset comes before the callback so this tab's own activation
                        // below is not undone; if the callback throws, every tab in the group is
                        // left inactive.
                        tabGroup.disableAll();
                        buttonContainer.buttonPressed(view, additionalInfo);
                        isActive = true;
                        view.setImageResource(buttonActiveImage);
                    } catch (ButtonActionException exception) {
                        view.setImageResource(buttonImage);
                    }
					break;
				case MotionEvent.ACTION_CANCEL:
					// Cancel restores the normal image with no callback.
					view.setImageResource(buttonImage);
					isActive = false;
                    break;
                }
			}
			return true;
		}
		
	}
}
