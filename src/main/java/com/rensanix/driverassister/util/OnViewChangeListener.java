/*
 * Declares one void callback that hands implementers an int view index.
 */
package com.rensanix.driverassister.util;

public interface OnViewChangeListener
{  
    public void OnViewChange(int viewIndex);  
}
