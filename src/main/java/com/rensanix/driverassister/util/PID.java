/*
 * Mutable pair of name and value strings, both starting empty rather than null.
 */
package com.rensanix.driverassister.util;

public class PID
{
	public String strName;
	public String strValue;
	
	public PID()
	{
		strName = "";
		strValue = "";
	}
}
