/*
 * Holds a single code string behind a getter and setter, null until set.
 */
package com.rensanix.driverassister.util;

public class MyObdListItemData
{
	private String 	m_strObdCode;
	
	public String getObdCode()
	{
		return m_strObdCode;
	}
	public void setObdCode(String obdCode)
	{
		m_strObdCode = obdCode;
	};
}
