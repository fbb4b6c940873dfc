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
	public interface ViewsCreatedListener {
		void onViewsCreated();
	}

	/** Screen turned on (onResume). */
	public interface ScreenShownListener {
		void onScreenShown();
	}

	public interface ResetListener {
		void onReset();
	}

	/** Theme applied or unloaded (onDestroy). */
	public interface ThemeAppliedListener {
		void onThemeApplied();
	}

	/** The container's arguments, e.g. weather. */
	public interface ArgumentsListener {
		void onArguments(Bundle arguments);
	}

	/** The host's monitor bundle. */
	public interface MonitorListener {
		void onMonitor(Bundle monitor);
	}
}
