package com.evrotia.goscreenlock.theme.blossom.view;

import android.os.Bundle;

/**
 * The events DodolContainer dispatches through its view tree.
 */
public class ViewCallbacks {

	public interface InfoListener {
		void initViews();

		void onScreenOn();

		void resetState();

		void onThemeApply();
	}

	/** Views created (initViews). */
	public interface FlashlightCallback {
		void onViewsCreated();
	}

	/** Screen turned on (onResume). */
	public interface ApplyListener {
		void onScreenShown();
	}

	public interface ResetListener {
		void onReset();
	}

	/** Theme applied or unloaded (onDestroy). */
	public interface HideListener {
		void onThemeApplied();
	}

	/** The container's arguments, e.g. weather. */
	public interface TimeListener {
		void onArguments(Bundle arguments);
	}

	/** The host's monitor bundle. */
	public interface BundleListener {
		void onSavedState(Bundle savedState);
	}
}
