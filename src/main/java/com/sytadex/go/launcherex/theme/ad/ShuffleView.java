/*
 * Flies tinted balloon images over an activity. start() launches a thread that posts a message
 * every 100 ms to a handler on the view's creating thread. That handler builds a balloon view with
 * a random start, velocity and upward pull, and gives it its own ValueAnimator. Each animator
 * moves its view along a parabola, then removes the view and itself from the shared animators
 * list. init first initializes DisplayUtil, and only then are the dp sizes and pixel ranges
 * computed.
 */
package com.sytadex.go.launcherex.theme.ad;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrotia.goscreenlock.theme.blossom.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Full-screen overlay that adds one balloon ImageView about every 100 ms and moves each one along
 * a 3 s parabolic path. A balloon's view and animator go when its path ends; stop() ends them all.
 */
public class ShuffleView extends RelativeLayout {

	/**
	 * Four variants of one balloon image, each with its own tint. Index 0 keeps the intrinsic
	 * size; 1 to 3 are rescaled to fixed dp sizes.
	 */
	private Drawable balloonDrawables[];
	private Context context;
	
	/**
	 * Spawn and motion ranges in pixels and pixels per second, filled by init from screen size and
	 * density.
	 */
	private float startXMin;
	private float startXMax;
	private float startYMin;
	private float startYMax;
	
	private float velocityXMin;
	private float velocityXMax;
	private float velocityYMin;
	private float velocityYMax;
	
	private float gravityMin;
	private float gravityMax;

	private int screenWidth, screenHeight;
	
	private boolean keepTicking = true;
	private boolean running;
	private ShuffleListener shuffleListener;
	
	/**
	 * Animators of balloons still in flight; each removes itself on end, and stop ends whatever
	 * remains.
	 */
	private List<ValueAnimator> animators;
	
	private Runnable ticker = new Runnable() {
		
		@Override
		public void run() {
			// Catching Exception lets an interrupted sleep just begin the next round; the loop
			// exits only once keepTicking is false.
			while (keepTicking) {
				try {
					Thread.sleep(100);
					Message msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);
				} catch (Exception e) {
				}
			}		
		}
	};
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so
	 * spawnBalloon and all view changes run there, not on the ticker thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				spawnBalloon();
			}
		}
	};
	
	private class BalloonPath {
		
		public float startX;
		public float startY;
		public float velocityX;
		public float velocityY;
		public float gravity;
		
		public BalloonPath(float startX, float startY, 
				float velocityX, float velocityY, float 
				gravity) {
			this.startX = startX;
			this.startY = startY;
			this.velocityX = velocityX;
			this.velocityY = velocityY;
			this.gravity = gravity;
		}
	}
	
	public ShuffleView(Context context) {
		super(context);
		init(context);
	}
	
	public void setShuffleListener(ShuffleListener shuffleListener) {
		this.shuffleListener = shuffleListener;
	}
	
	public void start() {
		keepTicking = true;
		// Each call starts another thread, so two calls without stop give two tickers and twice
		// the spawn rate, both ended by the same flag.
		new Thread(ticker).start();
		running = true;
	}

	/**
	 * The ticker may still post one message after the flag clears. Ending the animators waits one
	 * tick period (100 ms). end() jumps each balloon to its final position, and its end listener
	 * removes the view.
	 */
	public void stop() {
		keepTicking = false;
		running = false;
		handler.postDelayed(new Runnable() {

			@SuppressLint("NewApi")
			@Override
			public void run() {
				// Iterates over a copy because end() runs onAnimationEnd right away, which removes
				// the animator from the live list during the loop.
				for (ValueAnimator animator : new ArrayList<ValueAnimator>(animators)) {
					if (animator.isRunning()) {
						animator.end();
					}
				}
				animators.clear();
			}
		}, 100);
	}
	
	private void init(Context context) {
		this.context = context;
		
		// Must run before the dpToPx calls below; until it has run, density stays 1.0 and dp
		// values are used as raw pixels.
		DisplayUtil.init(context);
		
		int balloonResIds[] = {R.drawable.shuffle_balloon
				};  
		// With a single resource id, index is always 0.
		int index = (new Random()).nextInt(balloonResIds.length);
		Drawable balloonDrawable = getResources().getDrawable
				(balloonResIds[index]);
		balloonDrawables = new Drawable[4];
		balloonDrawables[0] = balloonDrawable;
		// Index 0 tints the shared original drawable; SRC_IN keeps the image's alpha shape and
		// replaces its colors.
		balloonDrawables[0].setColorFilter(0xFFFF007E, PorterDuff.Mode.SRC_IN);
		// dp sizes convert at the current density, e.g. 64 x 127 dp becomes 128 x 254 px at
		// density 2.0.
		balloonDrawables[1] = scaleDrawable(context, balloonDrawable, DisplayUtil.dpToPx(64), DisplayUtil.dpToPx(127));
		balloonDrawables[1].setColorFilter(0xFF00E4FF, PorterDuff.Mode.SRC_IN);
		balloonDrawables[2] = scaleDrawable(context, balloonDrawable, DisplayUtil.dpToPx(72), DisplayUtil.dpToPx(143));
		balloonDrawables[2].setColorFilter(0xFF00FF9C, PorterDuff.Mode.SRC_IN);
		balloonDrawables[3] = scaleDrawable(context, balloonDrawable, DisplayUtil.dpToPx(68), DisplayUtil.dpToPx(135));
		balloonDrawables[3].setColorFilter(0xFFFFF000, PorterDuff.Mode.SRC_IN);

		screenWidth = DisplayUtil.getScreenWidth(context);
		screenHeight = DisplayUtil.getScreenHeight(context);
		
		// Min equals max, so the start offset varies only by the +1 in randomInRange. At density
		// 2.0, the negated startX falls in (-197, -196].
		startXMin = DisplayUtil.dpToPx(98);
		startXMax = startXMin;
		startYMin = screenHeight/4.0f;
		startYMax = screenHeight*0.8f;
		
		// At the slowest speed a balloon covers screenWidth + startXMax in 3 s, so its left edge
		// just reaches the right edge. For example, width 1080 and startX -196 give vx 425.33, and
		// after 3 s x = -196 + 1276 = 1080.
		velocityXMin = (screenWidth+startXMax)/3;
		velocityXMax = screenWidth*1.2f;
		velocityYMin = 0;
		velocityYMax = screenHeight/3.0f;
		
		// These are integer divisions before widening to float; spawnBalloon negates the result,
		// so the pull is upward with half to one screen height per second squared.
		gravityMin = screenHeight/2;
		gravityMax = screenHeight/1;
		
		animators = new ArrayList<ValueAnimator>();
	}
	
	private void spawnBalloon() {
		// Negating startX starts the balloon left of the screen, and negating gravity turns the
		// downward velocityY into a rise. With vy 0 and gravity -800, y after 3 s is startY -
		// 3600.
		float 
		startX = -randomInRange(startXMin, startXMax), 
		startY = randomInRange(startYMin, startYMax),
		velocityX = randomInRange(velocityXMin, velocityXMax),
		velocityY = randomInRange(velocityYMin, velocityYMax),
		gravity = -randomInRange(gravityMin, gravityMax);
		
		BalloonPath balloonPath = new BalloonPath(startX, startY, velocityX, velocityY, gravity);
		ImageView balloonView = new ImageView(context);
		// Truncating a value in [0, 4) gives 0 to 3, so any of the four drawables can be picked.
		balloonView.setBackgroundDrawable(balloonDrawables[
		                  (int)randomInRange(0, 3)]);
		animateView(balloonView, balloonPath);
	}
	
	private float randomInRange(float min, float max) {
		// The result lies in [min, max + 1), so the extra 1 widens every range by at most one
		// unit.
		return (float) (Math.random()*(max-min+1)) + min;
	}
	
	@SuppressLint("NewApi")
	private void animateView(final View view, final BalloonPath path) {
		LayoutParams layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Shifts the laid-out view left by half the screen width; setX and setY later set absolute
		// coordinates, which override this offset.
		layoutParams.leftMargin = -screenWidth/2;
		addView(view, layoutParams);
		
		ValueAnimator animator = new ValueAnimator();
		animators.add(animator);
        animator.setDuration(3000);
        // The single value only gives the animator a PointF type; the evaluator ignores start and
        // end and computes each point from path.
        animator.setObjectValues(new PointF(path.startX, path.startY));
        animator.setInterpolator(new LinearInterpolator());
        animator.setEvaluator(new TypeEvaluator() {

			@Override
			public Object evaluate(float fraction, Object startValue, Object endValue) {
				 return evaluatePoint(fraction, (PointF) startValue, (PointF) endValue);

			}
        	
        	private PointF evaluatePoint(float fraction, PointF startValue, PointF endValue) {
        		
                PointF point = new PointF();
                // f is elapsed seconds, the linear 0..1 fraction times the 3 s duration, so
                // velocity and gravity apply in real time units.
                float f = fraction*3;
                point.x = path.startX+(f*path.velocityX);
                point.y = path.startY+(f*path.velocityY)+
                		(0.5f*(path.gravity)*f*f);
                return point;
        	}
		});
        animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Runs both on natural end and on end() from stop, so either way the view goes and
				// the animator leaves the list.
				removeView(view);
				animators.remove(animation);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                view.setX(point.x);
                view.setY(point.y);
			}
        	
        });
	}
	
	private BitmapDrawable scaleDrawable(Context context, Drawable drawable, int width, int height) {
		if (drawable == null) {
			return null;
		}
		// Scale factors map intrinsic size to the target, e.g. a 100 x 200 drawable scaled to 128
		// x 254 uses 1.28 and 1.27.
		int dWidth = drawable.getIntrinsicWidth();
		int dHeight = drawable.getIntrinsicHeight();
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = drawableToBitmap(drawable);
		}
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) width) / dWidth;
		float scaleHeight = ((float) height) / dHeight;
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newBitmap = Bitmap.createBitmap(
				bitmap, 0, 0, dWidth, dHeight, matrix, true);
		return new BitmapDrawable(context.getResources(), newBitmap);
	}
	
	private Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap;
		try {
			// Non-opaque drawables need ARGB_8888 for alpha, and opaque ones use the smaller
			// RGB_565. Out of memory returns null instead of throwing.
			bitmap = Bitmap.createBitmap(width, height,
					drawable.getOpacity() != PixelFormat.OPAQUE ?
							Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError e) {
			return null;
		}
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw, or the drawable paints into an empty area.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
	
	public void attachToActivity(Activity activity) {
		// A view that already has a parent cannot be added again; detaching first lets the overlay
		// move between activities.
		removeFromParent();
		FrameLayout decorView = ((FrameLayout)activity.getWindow().getDecorView());
		decorView.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Only the flag changes here; no ticker is started.
		running = true;
	}
	
	public void detachFromActivity(Activity activity) {
		FrameLayout decorView = ((FrameLayout)activity.getWindow().getDecorView());
		decorView.removeView(this);
		// Removal leaves the ticker thread and animators running; only stop() ends them.
		running = false;
	}
	
	private void removeFromParent() {
		ViewParent parent = getParent();
		if (parent != null && parent instanceof ViewGroup) {
			((ViewGroup)parent).removeView(this);
		}
	}

	/**
	 * True after start or attachToActivity, false after stop or detachFromActivity. It does not
	 * follow the ticker thread itself.
	 */
	public boolean isShuffling() {
		return running;
	}

	public interface ShuffleListener {
		
	}
	
    static class DisplayUtil
    {
    	/**
    	 * 屏幕密度(0.75 / 1.0 / 1.5)
    	 */
    	public static float density = 1.0f;
    	
    	/**
    	 * 屏幕密度DPI(120 / 160 / 240)
    	 */
    	public static int densityDpi;
    	
    	/**
    	 * 字体缩放比率
    	 */
    	public static float scaledDensity;
    	
    	/**
    	 * TouchSlop : 视为移动的最小距离, 小于这个距离就不触发移动控件
    	 */
    	public static int touchSlop;
    	
    	/**
    	 * 应用程序的宽度，不包括系统区域
    	 */
    	public static int widthPixels = -1;
    	
    	/**
    	 * 应用程序的高度，不包括系统区域
    	 */
    	public static int heightPixels = -1;
    	/**
    	 * 屏幕的宽度，包括系统区域
    	 */
    	public static int realWidthPixels = -1;
    	/**
    	 * 屏幕的高度，包括系统区域
    	 */
    	public static int realHeightPixels = -1;
    	
    	public static float xDpi = -1.0f;
    	
    	public static float yDpi = -1.0f;
    	
    	/**
    	 * Adding 0.5 before truncation rounds to nearest: 98 dp at density 2.75 is 269.5 + 0.5,
    	 * giving 270 px.
    	 */
    	public static int dpToPx(float dp)
    	{
    		return (int) (dp * density + 0.5f);
    	}
    	
    	@SuppressLint("NewApi")
		public synchronized static void init(Context context) {
    		// Without a context it returns early and keeps the earlier or default values, such as
    		// density 1.0.
    		if (null == context || null == context.getResources()) {
    			return;
			}
    		
    		DisplayMetrics dm = context.getResources().getDisplayMetrics();
    		density = dm.density;
    		scaledDensity = dm.scaledDensity;
    		densityDpi = dm.densityDpi;
    		
            final Display display = ((WindowManager)context.
                    getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            widthPixels = metrics.widthPixels;
            heightPixels = metrics.heightPixels;
            
            try {
                // getRealSize is looked up by reflection, so a platform without it lands in the
                // catch block.
                Class<?> c = Class.forName("android.view.Display");
                Method method = c.getMethod("getRealSize", Point.class);
                Point size = new Point();
                method.invoke(display, size);
                
                realWidthPixels = size.x;
                realHeightPixels = size.y;
            } catch (Throwable ignored) {
            	
            	ignored.printStackTrace();
            	
            	// The fallback makes the real size equal to the application area size.
            	realWidthPixels = widthPixels;
            	realHeightPixels = heightPixels;
            }
            try {
            	ViewConfiguration vc = ViewConfiguration.get(context);
                if (null != vc) {
                    touchSlop = vc.getScaledTouchSlop();
                }
            } catch (Throwable e) {
            	e.printStackTrace();
			}
		}
    	
		/**
		 * Reads the metrics on every call rather than the cached fields, so it does not depend on
		 * init having run.
		 */
		public static int getScreenWidth(Context context) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			return dm.widthPixels;
		}

		public static int getScreenHeight(Context context) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			return dm.heightPixels;
		}
    }
}
