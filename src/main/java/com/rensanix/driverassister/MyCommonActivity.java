package com.rensanix.driverassister;

import android.app.Activity;

/**
 * 各界面的公共基类
 */
public class MyCommonActivity extends Activity
{
}
