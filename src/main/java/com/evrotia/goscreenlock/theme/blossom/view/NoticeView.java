/*
 * Shows a full-screen dimmed notice layer that starts just below the screen, then after three
 * seconds moves into place and slides up over 400 ms. Its centered dialog is drawn by hand with
 * one shared Paint: first the black panel, its outline and the message text, then the OK button,
 * which hides the whole layer. While the layer is visible it takes every touch, so nothing behind
 * it reacts.
 */
package com.evrotia.goscreenlock.theme.blossom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.blossom.ThemeSetProvider;
import com.evrotia.goscreenlock.theme.blossom.util.DebugLog;

public class NoticeView extends FrameLayout {

    /**
     * Both rects start at 0,0 because each is drawn in its own view's local coordinates.
     */
    RectF dialogBounds;
    RectF okButtonBounds;
    /**
     * Shared by both custom draw methods. The button's onDraw relies on the color, style and
     * center alignment left by the dialog's dispatchDraw, which runs before the children draw.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    android.widget.FrameLayout.LayoutParams layoutParams = new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    public NoticeView(Context context) {
        super(context);
        // A top margin of one full screen height keeps the layer just below the visible area until
        // slideIn runs.
        layoutParams.topMargin = Dimens.screenHeight;
        setLayoutParams(layoutParams);
        setBackgroundColor(0xaa000000);
        initContent();
        slideIn();
        DebugLog.debug(null, "NoticeView: Create");
        // Called with 1 each time this view is built, not when OK is tapped.
        ThemeSetProvider.saveFirstIn(context,1);
    }

    private void slideIn() {
        // Starts one screen height down and ends at the layout position, so once the margin drops
        // to zero the layer is drawn rising into place.
        final TranslateAnimation slideAnim = new TranslateAnimation(0,0,Dimens.screenHeight,0);
        slideAnim.setDuration(400);
        // Waits 3000 ms. The margin change and the animation start run together, so the layer
        // never appears in place before it slides.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutParams.topMargin = 0;
                setLayoutParams(layoutParams);
                startAnimation(slideAnim);
            }
        }, 3000);
    }

    private void initContent() {
        final int dialogWidth = DimenUtil.scaleWidth(480);
        final int dialogHeight = DimenUtil.scaleWidth(334);
        final float cornerRadius = DimenUtil.scaleWidth(15);
        dialogBounds = new RectF(0, 0, dialogWidth, dialogHeight);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2.0f);
        paint.setStyle(Style.STROKE);
        paint.setTypeface(DodolContainer.thinTypeface);
        paint.setAntiAlias(true);
        paint.setTextAlign(Align.CENTER);
        FrameLayout realDialog = new FrameLayout(getContext()) {
            @Override
            protected void dispatchDraw(Canvas canvas) {

                // The panel is drawn before super.dispatchDraw, so the OK button paints on top of
                // it.
                paint.setColor(Color.BLACK);
                paint.setAlpha(0xff);
                paint.setStyle(Style.FILL);
                canvas.drawRoundRect(dialogBounds, cornerRadius, cornerRadius,
                        paint);

                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(2.0f);
                paint.setStyle(Style.STROKE);
                // The outline is drawn at alpha 0x80, half strength; the text below sets it back
                // to full.
                paint.setAlpha(0x80);
                canvas.drawRoundRect(dialogBounds, cornerRadius, cornerRadius,
                        paint);

                paint.setTextSize(DimenUtil.scaleWidth(36));
                paint.setAlpha(0xff);
                // The paint aligns text to the center, so each line centers on the dialog's
                // middle. Baselines sit 60, 116, 156 and 196 scaled units from the top.
                canvas.drawText("NOTICE", getWidth() / 2, DimenUtil.scaleWidth(60),
                        paint);

                paint.setTextSize(DimenUtil.scaleWidth(28));
                canvas.drawText("We are sorry you will have to",
                        getWidth() / 2, DimenUtil.scaleWidth(116), paint);
                canvas.drawText("restart GO Locker if there is a",
                        getWidth() / 2, DimenUtil.scaleWidth(156), paint);
                canvas.drawText("problem of disordered display",
                        getWidth() / 2, DimenUtil.scaleWidth(196), paint);
                super.dispatchDraw(canvas);
            }
        };

        LayoutParams layoutParams = new LayoutParams(dialogWidth, dialogHeight,
                Gravity.CENTER);
        // Shifts the dialog 30 scaled units above the center.
        layoutParams.bottomMargin = DimenUtil.scaleHeight(30);
        final int buttonWidth = DimenUtil.scaleWidth(184);
        final int buttonHeight = DimenUtil.scaleWidth(60);
        TextView okButton = new TextView(getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                // Skips TextView's own drawing. With the paint still a white stroke from the
                // dialog, it draws a pill outline whose corner radius is half the height, then the
                // OK label.
                paint.setAlpha(255);
                canvas.drawRoundRect(okButtonBounds, buttonHeight / 2,
                        buttonHeight / 2, paint);

                paint.setTextSize(DimenUtil.scaleWidth(30));
                // The baseline is half the height plus a fifth, in integer math: for a height of
                // 60 that is 30 + 12 = 42.
                canvas.drawText("OK", buttonWidth / 2, buttonHeight / 2
                        + buttonHeight / 5, paint);
            }
        };
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.debug(null, "Notice: onClick");
                // The view stays in the hierarchy, but once GONE it is not drawn and gets no
                // touches.
                NoticeView.this.setVisibility(View.GONE);
            }
        });
        okButtonBounds = new RectF(0, 0, buttonWidth, buttonHeight);
        LayoutParams buttonLayoutParams = new LayoutParams(buttonWidth,
                buttonHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        buttonLayoutParams.bottomMargin = DimenUtil.scaleWidth(36);
        realDialog.addView(okButton, buttonLayoutParams);

        addView(realDialog, layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event, so touches on the dimmed area never reach the views below.
        return true;
    }

}
