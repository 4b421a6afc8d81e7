/*
 * An empty class with no members, base type or behaviour.
 */
package com.rensanix.driverassister;

public class StoreKdlkActivity {
}
