package com.evrotia.goscreenlock.theme.blossom.view;

/**
 * Scales a length given for a 720x1280 design to the container's width or height.
 */
public class DimenUtil {
	private static final int DESIGN_WIDTH = 720;
	private static final int DESIGN_HEIGHT = 1280;

	public static int scaleWidth(int value) {
		return value * Dimens.containerWidth / DESIGN_WIDTH;
	}

	public static int scaleHeight(int value) {
		return value * Dimens.containerHeight / DESIGN_HEIGHT;
	}
}
