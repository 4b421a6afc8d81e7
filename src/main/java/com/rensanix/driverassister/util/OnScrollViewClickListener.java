/*
 * Declares one void callback with no arguments, which implementers run when notified.
 */
package com.rensanix.driverassister.util;

public interface OnScrollViewClickListener
{  
    public void OnScrollViewClick();  
}
