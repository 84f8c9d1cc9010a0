/*
 * Lets a page react when the app switches between the free and the full version.
 */
package com.zalnomex.flirtradar;

/**
 * Implemented by the parts that change when the full version is bought.
 */
public interface AppPremiumUpgrading {

	void onUprageChanged(boolean isFullVersion);
}
