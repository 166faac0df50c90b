package com.belrorel.stuffer.minitoolkitfree.button;

import android.view.View;

import com.belrorel.stuffer.minitoolkitfree.exception.ButtonActionException;

/**
 * Receives releases from PressButton and TabButton. additionalInfo is whatever was set on the
 * button, possibly null.
 */
public interface ButtonContainer {
    /**
     * A method that defines custom actions for button presses.
     * @param button The button that was pressed.
     * @throws com.belrorel.stuffer.minitoolkitfree.exception.ButtonActionException
     */
	void buttonPressed(View button, Object additionalInfo) throws ButtonActionException;
}
