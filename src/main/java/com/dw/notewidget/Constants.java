package com.dw.notewidget;

public class Constants
{
	// Whether this is the free or paid version
	public static final Type type = Type.FREE; 
	
	/**
	 * Edition flag used to tell the free and paid builds apart.
	 */
	public static enum Type
	{
		FREE,
		PAID;
	}
}
