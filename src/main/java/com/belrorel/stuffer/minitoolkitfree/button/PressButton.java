/*
 * Wraps an ImageView as a push button. A touch listener swaps between the normal and pressed
 * images and, on release, calls the owning ButtonContainer's buttonPressed with the view and an
 * optional payload. isEnabled gates the whole listener, and disable shows a separate disabled
 * image.
 */
package com.belrorel.stuffer.minitoolkitfree.button;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrorel.stuffer.minitoolkitfree.exception.ButtonActionException;

public class PressButton{

	private ButtonContainer buttonContainer;
	private ImageView view;
	private int buttonImage;
	private int buttonPressedImage;
    private int buttonDisabledImage;
	private boolean isEnabled;
    /**
     * Opaque payload passed unchanged to buttonPressed, e.g. the package a row button belongs to.
     */
    private Object additionalInfo;

	public PressButton(ButtonContainer buttonContainer, ImageView view, int buttonImage, int buttonPressedImage,int buttonDisabledImage){
		this.buttonContainer = buttonContainer;
		this.buttonImage = buttonImage;
		this.buttonPressedImage = buttonPressedImage;
        this.buttonDisabledImage = buttonDisabledImage;
		this.isEnabled = true;
		setImageView(view);
	}

    public Object getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(Object additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    private void setImageView(ImageView view){
		this.view = view;
		this.view.setImageResource(buttonImage);
		
		this.view.setOnTouchListener(new ButtonPressHandler());
	}

    /**
     * Sets layout params and min and max sizes to the same values so the image is held at exactly
     * width by height. The view must already have layout params, as inflated views do.
     */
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
	 * Enables the touch listener for this button
	 */
	public void enable(){
        view.setImageResource(buttonImage);
		isEnabled = true;
	}
	
	/**
	 * Disables the touch listener for this button
	 */
	public void disable(){
        view.setImageResource(buttonDisabledImage);
		isEnabled = false;
	}
	
	/**
	 * Returns whether this button is enabled or not
	 */
	public boolean isEnabled(){
		return isEnabled;
	}

	private class ButtonPressHandler implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			// When disabled the touch is not consumed (false), so the view's other handling
			// proceeds.
			if(isEnabled){
				switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					view.setImageResource(buttonPressedImage);
					break;
				// Release anywhere counts as a press, since no bounds check is made; a
				// ButtonActionException from the container is swallowed and the normal image
				// stays.
				case MotionEvent.ACTION_UP:
					view.setImageResource(buttonImage);
                    try {
                        buttonContainer.buttonPressed(view, additionalInfo);
                    } catch (ButtonActionException exception) {
                        // do nothing
                    }
					break;
				// Cancel only restores the normal image, with no callback.
				case MotionEvent.ACTION_CANCEL:
					view.setImageResource(buttonImage);
					break;
				}
				return true;
			}
			return false;
		}
		
	}
}
