/*
 * Shadows TabHost and TabSpec without overriding anything, so calls run the framework's own code;
 * it applies only where Robolectric's config lists these shadows.
 */
package com.rensanix.driverassister;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow puts tab indicators on the TabHost itself, not on its
 * TabWidget. This empty shadow (with Spec for TabSpec) takes its place, so the framework's
 * TabHost runs as on a phone.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup
{
	@Implements(TabHost.TabSpec.class)
	public static class Spec
	{
	}
}
