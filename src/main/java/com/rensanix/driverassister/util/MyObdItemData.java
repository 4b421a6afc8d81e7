/*
 * Plain record of public fields for one coded item, read and written directly with no methods or
 * checks.
 */
package com.rensanix.driverassister.util;

public class MyObdItemData
{
	public int 		m_id;
	public String	m_strCode;
	public String	m_strCarName;
	public String 	m_strType;
	public String 	m_strCategory;
	public String 	m_strChineseName;
	public String 	m_strEnglishName;
	public String 	m_strDiscription;
}
