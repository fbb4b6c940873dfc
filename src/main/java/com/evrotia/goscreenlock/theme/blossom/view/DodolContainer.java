/*
 * Runs a lock-screen theme: it builds a main layer with a draggable top view, a bottom info bar
 * and a hint label, plus a toggle button and a slide-in menu above it. Touches on the main layer
 * go to handleTouch, which drags the top view upward and fades it. Past a fifth of the container
 * height, releasing unlocks through a broadcast; short of that, the view animates back. The toggle
 * rotates and swaps the main layer for the menu, and clickEnabled blocks clicks while the menu
 * slides. Lifecycle calls are passed to descendant views by dispatchEvent, keyed by a numeric
 * event code; initViews must run first because it creates every view the other methods use.
 */
package com.evrotia.goscreenlock.theme.blossom.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.blossom.R;
import com.evrotia.goscreenlock.theme.blossom.ThemeSetProvider;
import com.evrotia.goscreenlock.theme.blossom.anim.AlphaUtil;
import com.evrotia.goscreenlock.theme.blossom.util.CommonUtils;
import com.evrotia.goscreenlock.theme.blossom.util.DebugLog;
import com.evrotia.goscreenlock.theme.blossom.weather.util.WeatherStore;

/**
 * As an InfoListener it receives initViews, onScreenOn, resetState and onThemeApply, and passes
 * most of them on to descendants. As a SelectionCallback it is registered with the wallpaper
 * selector inside initViews.
 */
public class DodolContainer extends FrameLayout implements WallpaperSelectorContentView.SelectionCallback, ViewCallbacks.InfoListener {
	/**
	 * True while the menu is open and the toggle sits rotated to 225 degrees at alpha 255; false
	 * means the toggle is at rest with alpha 92.
	 */
	private boolean expanded;
	private ImageView toggleButton;
	/**
	 * Holds the top view, bottom info, hint text and finger spot, and is hidden while the menu is
	 * open; its onTouchEvent is the only caller of handleTouch.
	 */
	private FrameLayout mainLayout; 
	/**
	 * The same LayoutParams instance is applied to this container and to mainLayout, so changing
	 * it resizes both.
	 */
	private FrameLayout.LayoutParams containerParams;
	
	private FrameLayout.LayoutParams fingerSpotParams;
	private BottomInfoView bottomInfoView;
	private FrameLayout.LayoutParams topParams;
	private FrameLayout.LayoutParams menuParams;
	/**
	 * Y of the last ACTION_DOWN; it is the reference point for dragOffset and for snapBack's start
	 * offset.
	 */
	private float downY;
	/**
	 * Set once the upward drag exceeds scaleHeight(10); the bottom info is faded out at that
	 * moment and faded back in on release.
	 */
	private boolean dragging;
	/**
	 * Resting top margin of the top view; dragging subtracts from it and every reset path restores
	 * it.
	 */
	private int topMarginBase;
	/**
	 * Finger movement since ACTION_DOWN, clamped to zero or below so only upward drags count, e.g.
	 * moving from y=800 to y=650 gives -150, while moving down to 900 gives 0.
	 */
	private float dragOffset;
	/**
	 * True while the drag is past the unlock threshold; read on release to choose between
	 * unlocking and returning the top view.
	 */
	private boolean unlockReady;
	/**
	 * Cleared during the menu slide animations so toggle clicks are ignored until the slide
	 * finishes.
	 */
	private boolean clickEnabled = true;
	private MenueView menuView;
	private TopView topView;
	/**
	 * Kept so dispatchEvent can read it later; event 5 also delivers it again through
	 * fall-through.
	 */
	private Bundle monitor;
	private Bundle arguments;
	private GestureDetector.SimpleOnGestureListener gestureListener;

	public DodolContainer(Context context) {
		super(context);
		// Fed only from handleTouch. A tap first triggers onSingleTapUp, which bounces the top
		// view at once; onSingleTapConfirmed follows after the detector's double-tap timeout and
		// pulses the hint text unless a fadeView animation is running.
		gestureListener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				bounceTop();
				return super.onSingleTapConfirmed(e);
			}
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (tapEnabled) {			
					fadeView(0, 1, hintText, true);
				}
				return super.onSingleTapConfirmed(e);
			}
		};
		gestureDetector = new GestureDetector(getContext(), gestureListener);
		this.containerParams = new FrameLayout.LayoutParams(Dimens.containerWidth, Dimens.containerHeight, Gravity.TOP | Gravity.LEFT);
		setLayoutParams(containerParams);
		// touchSlop is static, so each new instance overwrites it with the value for its own
		// context.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Fonts are loaded here, before initViews, because initHintText applies thinTypeface.
		loadTypefaces();
		
	}
	
	/**
	 * Called by the wallpaper selector once initViews has registered this; only a direct RootView
	 * parent gets its background refreshed, any other parent is left alone.
	 */
	@Override
	public void onSelectionChanged() {
		ViewParent parent = this.getParent();
		if (parent != null && parent instanceof RootView) {
			RootView rootView = (RootView)parent;
			rootView.updateBG(RootView.lockBackgroundIndex);
		}
	}
	/**
	 * Shared by all instances; loadTypefaces fills each one only while it is still null.
	 */
	public static Typeface regularTypeface;
	public static Typeface thinTypeface;
	public static Typeface helveticaTypeface;
	public static int touchSlop;
	private static final Interpolator accelerateInterpolator = new AccelerateInterpolator();		
	private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
	private GestureDetector gestureDetector;
	private TextView hintText;
	private float topAlpha = 255;
	
	/**
	 * Each font is created from the app assets only when its static field is null, so later
	 * instances reuse the first ones.
	 */
	private void loadTypefaces() {
		if (DodolContainer.regularTypeface == null) {
			DodolContainer.regularTypeface = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/regular.ttf");
		}
		if (DodolContainer.thinTypeface == null) {
			DodolContainer.thinTypeface = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/thin.ttf");
		}
		if (DodolContainer.helveticaTypeface == null) {
			DodolContainer.helveticaTypeface = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/helveticaneue.otf");
		}
	}
	
	
	/**
	 * Puts the toggle into the expanded pose with no duration, so the rotation jumps straight to
	 * 225 degrees and fillAfter holds it; it sets expanded but does not open the menu.
	 */
	public void showToggle() {
		toggleButton.setVisibility(View.VISIBLE);
		RotateAnimation ra;
		ra = new RotateAnimation(0, 225, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setFillAfter(true);
		toggleButton.startAnimation(ra);
		toggleButton.setAlpha(255);
		expanded = true;
	}
	public void hideToggle() {
		// Dropping the held rotation first means the toggle is removed without a lingering
		// transform.
		toggleButton.clearAnimation();
		toggleButton.setVisibility(GONE);
	}
	
	
	/**
	 * Must run after mainLayout exists. The top view and finger spot go into mainLayout, but the
	 * toggle goes into this container, so the toggle stays visible while mainLayout is hidden.
	 */
	private void initTopView(Context context) {
		expanded = false;	
		topParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DimenUtil.scaleHeight(300), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		topView = new TopView(context);
		topMarginBase = DimenUtil.scaleHeight(455);
		topParams.topMargin = topMarginBase;
		mainLayout.addView(topView, topParams);
		toggleButton = new ImageView(context);
		toggleButton.setImageResource(R.drawable.add);
		toggleButton.setAlpha(92);
		// Each accepted click flips expanded. Opening rotates 0 to 225 over 400 ms, brightens to
		// 255, slides the menu in and hides mainLayout. Closing rotates back, dims to 92 and
		// slides the menu out; hideMenu makes mainLayout visible again when its animation ends.
		toggleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!clickEnabled ) {
					return;
				}
				if (!expanded) {
					RotateAnimation ra;
					ra = new RotateAnimation(0, 225, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					ra.setDuration(400);
					ra.setFillAfter(true);
					toggleButton.startAnimation(ra);
					toggleButton.setAlpha(255);
					expanded = true;
					showMenu();
					mainLayout.setVisibility(GONE);
				} else {
					RotateAnimation ra;
					ra = new RotateAnimation(225, 0,  Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					ra.setDuration(400);
					ra.setFillAfter(true);
					toggleButton.startAnimation(ra);
					toggleButton.setAlpha(92);
					expanded = false;
					hideMenu();
				}
				
				
			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.RIGHT|Gravity.TOP);
		params.topMargin = DimenUtil.scaleHeight(30);
		params.rightMargin = DimenUtil.scaleWidth(20);
		addView(toggleButton, params);
		// The finger spot starts gone at the top-left corner as a scaleWidth(125) square.
		fingerSpotView = new ImageView(getContext());
		fingerSpotView.setImageResource(R.drawable.finger_spot);
		fingerSpotView.setVisibility(GONE);
		fingerSpotSize = DimenUtil.scaleWidth(125);
		fingerSpotParams = new FrameLayout.LayoutParams(fingerSpotSize, fingerSpotSize, Gravity.TOP | Gravity.LEFT);
		fingerSpotParams.leftMargin = 0;
		fingerSpotParams.topMargin = 0;
		mainLayout.addView(fingerSpotView, fingerSpotParams);
	}
	public BottomInfoView getBottomInfoView() {
		return bottomInfoView;
	}

	
	private ImageView fingerSpotView;
	private int fingerSpotSize;
	/**
	 * Builds the tree in a fixed order: mainLayout first, since initTopView, the bottom bar and
	 * initHintText all add to it; then the menu and hint; then the optional notice; and last event
	 * 1, so descendants build their own views after this container's children exist.
	 */
	@Override
	public void initViews() {

		// mainLayout only sees touches its children do not consume; returning true once topView
		// exists makes it keep receiving MOVE and UP for the gesture.
		mainLayout = new FrameLayout(getContext()) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				if (topView != null) {
					handleTouch(event);
					return true;
				} 
				return false;
			}
		};
		addView(mainLayout, containerParams);
	
		initTopView(getContext());	
		int bottomBarHeight = DimenUtil.scaleWidth(80);
		FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, bottomBarHeight , Gravity.BOTTOM | Gravity.LEFT);
		bottomParams.bottomMargin = DimenUtil.scaleHeight(10);
		bottomInfoView = new BottomInfoView(getContext());
		mainLayout.addView(bottomInfoView, bottomParams);
		
		menuView = new MenueView(getContext(),this);
		menuParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT , Gravity.TOP);
		// The menu starts pushed down by the container height. showMenu sets the margin to 0 and
		// slides it up from that offset.
		menuParams.topMargin = Dimens.containerHeight;
		
		addView(menuView,menuParams);
		initHintText();
		
		long lastUpdateTime = WeatherStore.getLastUpdateTime(getContext());
		DebugLog.debug(null, "lastUpdateTime = " + lastUpdateTime + "isFirstIn = " + ThemeSetProvider.isFirstIn(getContext()));
		// The notice is added after mainLayout, the toggle and the menu, so FrameLayout draws it
		// above all of them.
		if (ThemeSetProvider.isFirstIn(getContext()) && lastUpdateTime > 10000L && lastUpdateTime < System.currentTimeMillis()) {			
			NoticeView noticeView = new NoticeView(getContext()); 
			addView(noticeView);
		} 
		else {
			ThemeSetProvider.saveFirstIn(getContext(), 1);
		}
		
		((WallpaperSelectorContentView) findViewWithTag("WallpaperSelectorContentView")).setCallBack(this);
		// Event 1 calls initViews on descendant InfoListeners and onViewsCreated on other
		// ViewsCreatedListeners, after the selector callback has been wired.
		dispatchEvent(this, 1);
	}
	
	
	public void setBackgroundDrawable2(final Drawable drawable) {
		this.setBackgroundDrawable(drawable);
	}
	
	public void setBackgroundResourceId(int resId) {
		this.setBackgroundResource(resId);
	}
	
	// Drags the top view upwards; far enough unlocks, otherwise it bounces back.
	private void handleTouch(MotionEvent event) {
		// The detector runs before the switch, so a tap's jump animation has already started when
		// the ACTION_UP branch below runs.
		gestureDetector.onTouchEvent(event);
		
		switch(event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			// Each new touch resets all drag state, so nothing carries over from the previous
			// gesture.
			dragging = false;
			downY = event.getY();
			unlockReady = false;
			topAlpha = 255f;
			dragOffset = 0;			
			break;
		case MotionEvent.ACTION_MOVE:
			float currentY = event.getY();
			float move = currentY - downY;
			dragOffset = move > 0f ? 0 : move;
			if(!dragging) {
				if (Math.abs(dragOffset) > DimenUtil.scaleHeight(10)) {
					dragging = true;
					fadeView(1, 0, bottomInfoView, false);
					
				} 				
			}

			// The threshold is a fifth of the container height, e.g. 256 px for a 1280 px
			// container. Vibration happens only on the transition into the ready state, and
			// dropping back below the threshold re-arms it.
			if (Math.abs(dragOffset) >= Dimens.containerHeight / 5) {
				if (!unlockReady && Dimens.vibrateEnabled) {
					CommonUtils.vibrate(getContext());
				}
				unlockReady = true;
			} else {
				unlockReady = false;
			}
			// The top view follows the finger and fades with the margin left: with a base of 455
			// px and a drag of -91, the margin is 364 and alpha 364/455 = 0.8. A drag beyond the
			// base gives a negative ratio, clamped to 0.
			topParams.topMargin = (int) (topMarginBase + dragOffset);
			topAlpha = (topParams.topMargin * 1.0f) / topMarginBase;
			topAlpha = topAlpha < 0 ? 0 : topAlpha;
			AlphaUtil.setAlpha(topView, topAlpha);
			topView.setLayoutParams(topParams);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A ready drag animates the top view off upward and then unlocks; otherwise the view
			// returns to its base margin.
			if (unlockReady) {
				slideOutToHome();
			} else {
				// Releases that moved no more than the touch slop skip the bounce-back and only go
				// back to rest.
				if (Math.abs(dragOffset) > DodolContainer.touchSlop) {
					snapBack(event);
				} else {
					// This path leaves any running animation in place, so a jump started by the
					// tap detector at the top of this method keeps playing.
					AlphaUtil.setAlpha(topView, 1.0f);
					topParams.topMargin = topMarginBase;
					topView.setLayoutParams(topParams);
				}
				int maxpullDown = DimenUtil.scaleHeight(60);
				dragOffset = dragOffset > -maxpullDown ? -maxpullDown : dragOffset;
			}
			// Only a drag that passed the start threshold faded the bottom info out, so only then
			// is it faded back in.
			if (dragging) {
				fadeView(0, 1, bottomInfoView, false);
			}
			dragging = false;
			break;
		}
	}
	
	/**
	 * Cleared while any fadeView animation runs and set again when it ends; because bottom-info
	 * fades share it, a drag fade also blocks the hint pulse.
	 */
	private boolean tapEnabled = true;
	/**
	 * Any running animation on the view is cleared, the view made visible and its alpha animated
	 * with fillAfter so the end value persists. Normal fades take 1500 ms; a pulse takes 600 ms
	 * and repeats once in reverse, ending back at fromAlpha after about 1200 ms, e.g. the hint
	 * goes 0 to 1 to 0.
	 */
	private void fadeView(float fromAlpha, float toAlpha, View view, boolean pulse) {
		if (view == null) {
			return;
		}
		view.clearAnimation();
		view.setVisibility(VISIBLE);
		AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		alphaAnimation.setDuration(1500);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				tapEnabled = false;
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				tapEnabled = false;
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				tapEnabled = true;
			}
		});
		alphaAnimation.setInterpolator(new DecelerateInterpolator(2.0f));
		
		if (pulse) {
			alphaAnimation.setDuration(600);
			alphaAnimation.setRepeatCount(1);
			alphaAnimation.setRepeatMode(Animation.REVERSE);
		}
		
		view.startAnimation(alphaAnimation);
		
	}

	/**
	 * The layout jumps back to the base margin at once, then a translation runs from the finger's
	 * offset to zero, so the view seems to start where it was released and bounces into place over
	 * 500 ms; releasing 200 px up starts the animation at -200.
	 */
	private void snapBack(MotionEvent event) {
		AlphaUtil.setAlpha(topView, 1.0f);
		topParams.topMargin =topMarginBase;
		topView.setLayoutParams(topParams);
		float y = event.getY() - downY;
		topView.clearAnimation();
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, y, 0);
		translateAnimation.setDuration(500);
		translateAnimation.setInterpolator(new BounceInterpolator());
		topView.startAnimation(translateAnimation);
	}
	


	private void bounceTop() {
        // The jump starts 80 dp above rest, converted to pixels by CommonUtils.dipToPx.
        Animation animation = createJumpAnimation(CommonUtils.dipToPx(-80.0f), 500);
        topView.startAnimation(animation);
	}
	
    /**
     * Animates from fromY to the view's resting position over duration ms, shaped by
     * getJumpInterpolator.
     */
    public static Animation createJumpAnimation(int fromY, long duration) {
        Animation animation = new TranslateAnimation(0, 0, fromY, 0);
        animation.setDuration(duration);
        animation.setInterpolator(getJumpInterpolator());
        return animation;
    } 
    /**
     * The first quarter returns 1 minus a decelerated fraction, moving the view from rest toward
     * fromY; input 0.125 gives scaled 0.5, decelerate 0.75, result 0.25, three quarters of the way
     * to fromY. From input 0.25 the bounce curve starts at 0 (fully at fromY) and reaches 1 (rest)
     * at input 1.
     */
    public static Interpolator getJumpInterpolator() {
        return new Interpolator() {
            Interpolator decelerate = new DecelerateInterpolator();
            Interpolator bounce = new BounceInterpolator();

            @Override
            public float getInterpolation(float input) {
                float scaledValue = input * 4;
                if (scaledValue < 1) {
                    return 1 - decelerate.getInterpolation(scaledValue);
                } else {
                    return bounce.getInterpolation((scaledValue - 1) / 3);
                }
            }
        };
    }


	/**
	 * The top view slides up by half the container height in 500 ms at constant speed, and
	 * fillAfter holds it there. The unlock broadcast with target home is sent only when the
	 * animation ends; onScreenOn later clears the held offset.
	 */
	public void slideOutToHome() { 
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -Dimens.containerHeight / 2);
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(500);
		translateAnimation.setInterpolator(new LinearInterpolator());
		translateAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {	
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				CommonUtils.sendUnlockBroadcast(getContext(), "home", null, null);
			}

		});
		topView.startAnimation(translateAnimation);
	}
	
	/**
	 * The label starts invisible; fadeView makes it visible before pulsing it, and fillAfter
	 * leaves it transparent again afterward.
	 */
	private void initHintText() {
		hintText = new TextView(getContext());
		hintText.setTextColor(0xffffffff);
		hintText.setText("Slide up to unlock");
		hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.scaleWidth(30));
		hintText.setTypeface(thinTypeface);
		FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER|Gravity.BOTTOM);
		labelParams.bottomMargin = DimenUtil.scaleHeight(145);
		mainLayout.addView(hintText, labelParams);
		hintText.setVisibility(View.INVISIBLE);
		
	}
	
	/**
	 * Collapses an open menu and puts the top view back at rest at full alpha, undoing a held
	 * unlock slide or a half-finished drag. It then re-enables clicks and sends event 2 so
	 * descendants get onScreenOn or onScreenShown.
	 */
	@Override
	public void onScreenOn() {
		if (expanded) {
			RotateAnimation ra;
			ra = new RotateAnimation(225,0,  Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			ra.setDuration(400);
			ra.setFillAfter(true);
			toggleButton.startAnimation(ra);
			toggleButton.setAlpha(92);
			expanded = false;
			hideMenu();
		}
		// Guarded because topView and topParams exist only after initViews.
		if (topView != null && topParams != null) {
			topView.clearAnimation();
			AlphaUtil.setAlpha(topView, 1.0f);
			topParams.topMargin =topMarginBase;
			topView.setLayoutParams(topParams);
			
		}
		clickEnabled = true;
		dispatchEvent(this, 2);
	}
	

	
	/**
	 * Same collapse as onScreenOn but with an 800 ms rotation; it then calls the menu's
	 * onThemeApplied, without resetting the top view or dispatching to descendants.
	 */
	@Override
	public void resetState() {
		if (expanded) {
			RotateAnimation ra;
			ra = new RotateAnimation(225,0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			ra.setDuration(800);
			ra.setFillAfter(true);
			toggleButton.startAnimation(ra);			
			toggleButton.setAlpha(92);
			expanded = false;
			hideMenu();
		}
		menuView.onThemeApplied();
		clickEnabled = true;		
	}
	
	/**
	 * The cache is cleared before event 4 goes out, so descendants run onThemeApply or
	 * onThemeApplied after the clear.
	 */
	@Override
	public void onThemeApply() {
		ThemeSetProvider.clearObjectCache();
		dispatchEvent(this, 4);
	}

	/**
	 * Because the layout already sits at its final margin, the animation ends where the layout is
	 * and needs no fillAfter. Clicks are blocked for the 400 ms slide, and the menu's own entry
	 * animation starts only after it.
	 */
	private void showMenu() {
		menuView.clearAnimation();
		menuParams.topMargin = 0;
		menuView.setLayoutParams(menuParams);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,Dimens.containerHeight, 0);
		translateAnimation.setDuration(400);
		translateAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				clickEnabled = false;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				menuView.animateMenuIn();
				clickEnabled = true;
			}
		});
		menuView.startAnimation(translateAnimation);		
	}
	
	

	
	/**
	 * The menu's layout margin stays 0; fillAfter keeps it drawn a full container height down. The
	 * menu's own hideMenu runs as the slide starts, while mainLayout reappears and clicks come
	 * back only when it ends.
	 */
	private void hideMenu() {
		menuView.clearAnimation();
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, Dimens.containerHeight);
		translateAnimation.setDuration(400);
		translateAnimation.setFillAfter(true);
		translateAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				menuView.hideMenu();
				clickEnabled = false;

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				showMainLayout();
				clickEnabled = true;

			}
		});
		menuView.startAnimation(translateAnimation);
	}

	private void showMainLayout() {
		mainLayout.setVisibility(VISIBLE);
	}

	/**
	 * The bundle is stored before dispatching because dispatchEvent reads the field, not a
	 * parameter.
	 */
	public void dispatchMonitor(Bundle monitor) {
		this.monitor = monitor;
		dispatchEvent(this, 6);
	}

	/**
	 * Event 5 delivers these arguments and, by fall-through, the stored monitor as well.
	 */
	public void dispatchArguments(Bundle arguments) {
		this.arguments = arguments;
		dispatchEvent(this, 5);
	}

	// Walks the view tree recursively and forwards the event to every child that listens for it.
	private void dispatchEvent(ViewGroup parent, int what) {

		// Depth-first: each child is notified before its own children. For events 1 to 4 a child
		// implementing InfoListener gets only the InfoListener call, not the narrower listener's.
		// Events 5 and 6 skip their listeners while the stored bundle is null.
		for (int i = 0; i < parent.getChildCount(); ++i) {
			View child = parent.getChildAt(i);
			// Exceptions from a child's callback are caught and dropped, so the walk still reaches
			// its siblings and descendants.
			try {
				switch (what) {
				case 1:
					if (child instanceof ViewCallbacks.InfoListener) {
						((ViewCallbacks.InfoListener) child).initViews();
					} else if (child instanceof ViewCallbacks.ViewsCreatedListener) {
						((ViewCallbacks.ViewsCreatedListener) child).onViewsCreated();
					}
					break;
				case 2:
					if (child instanceof ViewCallbacks.InfoListener) {
						((ViewCallbacks.InfoListener) child).onScreenOn();
					} else if (child instanceof ViewCallbacks.ScreenShownListener) {
						((ViewCallbacks.ScreenShownListener) child).onScreenShown();
					}
					break;
				case 3:
					if (child instanceof ViewCallbacks.InfoListener) {
						((ViewCallbacks.InfoListener) child).resetState();
					} else if (child instanceof ViewCallbacks.ResetListener) {
						((ViewCallbacks.ResetListener) child).onReset();
					}
					break;
				case 4:
					if (child instanceof ViewCallbacks.InfoListener) {
						((ViewCallbacks.InfoListener) child).onThemeApply();
					} else if (child instanceof ViewCallbacks.ThemeAppliedListener) {
						((ViewCallbacks.ThemeAppliedListener) child).onThemeApplied();
					}
					break;
				case 5:
					if (child instanceof ViewCallbacks.ArgumentsListener && arguments != null) {
						((ViewCallbacks.ArgumentsListener) child).onArguments(arguments);
					}
					// falls through to the monitor handling
				case 6:
					if (child instanceof ViewCallbacks.MonitorListener && monitor != null) {
						((ViewCallbacks.MonitorListener) child).onMonitor(monitor);
					}
				default:
					break;
				}
			} catch (Exception e) {	}
			// Recursion happens whether or not the child handled the event, so listeners nested
			// inside plain ViewGroups are reached too.
			if (child instanceof ViewGroup) {
				dispatchEvent((ViewGroup) child, what);
			}
		}
	}
}
