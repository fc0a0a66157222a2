/*
 * A checked exception that carries no message or fields of its own.
 */
package main;

public class SdNotMountedException extends Exception
	{
	private static final long serialVersionUID = 1L;
	} //End class//
