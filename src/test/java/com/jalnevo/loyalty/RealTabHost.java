package com.jalnevo.loyalty;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadows keep tab specs without indicator views, which the tabbed screens style:
 * these empty shadows let the framework's TabHost run (named in robolectric.properties).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	/**
	 * The same empty shadow for TabSpec, so the framework's own spec runs.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
