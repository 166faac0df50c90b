/*
 * A checked exception whose four constructors each pass the message and cause straight to
 * Exception, so callers must catch or declare it.
 */
package com.belrorel.stuffer.minitoolkitfree.exception;

public class ButtonActionException extends Exception {

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 295216277755607830L;

	public ButtonActionException() {
		super();
	}

	public ButtonActionException(String detailMessage, Throwable throwable) {
	    super(detailMessage, throwable);
	}

	public ButtonActionException(String detailMessage) {
	    super(detailMessage);
	}

	/** Creates a new instance with super constructed with given Throwable */
	public ButtonActionException(Throwable throwable)
	{
	    super(throwable);
	}
	
}
