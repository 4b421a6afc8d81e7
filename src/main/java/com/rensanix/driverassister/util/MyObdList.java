package com.rensanix.driverassister.util;

import android.app.ListActivity;

/**
 * 展示OBD列表
 * 
 */
public class MyObdList extends ListActivity
{
}
