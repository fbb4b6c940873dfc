/*
 * Builds a dimmed full-screen overlay menu with three parts: a row of three text buttons above the
 * center, a switch strip in the middle between two dividers, and a row of four theme thumbnails
 * below. It also holds full-size settings and wallpaper sub-views that start hidden. Every tap
 * goes to onClick, which either swaps the main menu for one sub-view or sends a broadcast through
 * CommonUtils. For a theme, that broadcast either opens its store page or marks the theme as
 * pending. The container's callbacks do the rest: onReset and onThemeApplied hide the sub-views,
 * and onScreenShown sends the pending theme broadcast. A background thread fills
 * playStoreInstalled, which createStoreIntent reads to pick the kind of store link.
 */
package com.evrotia.goscreenlock.theme.blossom.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.blossom.R;
import com.evrotia.goscreenlock.theme.blossom.util.CommonUtils;

import java.util.List;

/**
 * One click listener is shared by every button and thumbnail, and the three callback methods only
 * hide sub-views, reset the switch or the pending flag, or send the pending theme.
 */
public class MenueView extends FrameLayout implements View.OnClickListener,
        ViewCallbacks.ThemeAppliedListener, ViewCallbacks.ResetListener,
        ViewCallbacks.ScreenShownListener {

    private LinearLayout menuRow;
    private LinearLayout themeRow;
    private DodolContainer container;
    private ImageView topDecor;
    private ImageView bottomDecor;
    private SwitchView switchView;
    private SettingsView settingsView;
    private WallpaperSelectorContentView wallpaperSelectorView;
    private TextView themeStoreButton;
    private TextView wallpaperButton;
    private TextView settingsButton;
    private ThemeThumbView villageThemeView;
    private ThemeThumbView urbanThemeView;
    private ThemeThumbView oceanThemeView;
    private ThemeThumbView blossomThemeView;
    /**
     * Written once by the constructor's background thread and read on click, and volatile makes
     * that write visible across threads. Until the thread finishes it reads false, so store links
     * fall back to the web URL.
     */
    private volatile boolean playStoreInstalled;
    /**
     * Set by a tap on an installed theme and cleared only by onReset; onScreenShown sends the
     * theme broadcast only while it is true.
     */
    private boolean themeApplyPending = false;
    /**
     * Package of the last installed theme tapped; null until the first such tap, and never set
     * back to null in this class.
     */
    private String pendingThemePackage;

    public MenueView(Context context, DodolContainer container) {
        super(context);
        // ARGB color with alpha 0xb4 out of 0xff, so the layer is about 71 percent black over
        // whatever lies beneath.
        setBackgroundColor(0xb4000000);

        this.container = container;
        // A FrameLayout draws later children on top, and children are added in this order: menu
        // row, bottom divider, switch, settings, wallpaper selector, then the top divider and
        // theme row.
        initMenuRow();

        bottomDecor = new ImageView(context);
        bottomDecor.setImageResource(R.drawable.divider);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        // With CENTER gravity a FrameLayout offsets a child by topMargin minus bottomMargin, so
        // this divider sits 120 scaled units above the center, between the menu row and the
        // switch.
        layoutParams.bottomMargin = DimenUtil.scaleHeight(120);
        bottomDecor.setVisibility(View.GONE);
        addView(bottomDecor, layoutParams);

        switchView = new SwitchView(context);
        int switchViewWidth = DimenUtil.scaleWidth(520);
        int switchViewHeight = DimenUtil.scaleHeight(150);
        layoutParams = new LayoutParams(switchViewWidth, switchViewHeight,
                Gravity.CENTER);
        switchView.setVisibility(View.GONE);
        addView(switchView, layoutParams);

        // The settings view gets this view and the container, and its bottom info view comes from
        // the container.
        settingsView = new SettingsView(context, this, container);
        settingsView.setBottomInfo(container.getBottomInfoView());
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER);
        settingsView.setVisibility(View.GONE);
        addView(settingsView, layoutParams);

        wallpaperSelectorView = new WallpaperSelectorContentView(context, this);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER);
        wallpaperSelectorView.setVisibility(View.GONE);
        addView(wallpaperSelectorView, layoutParams);

        // Built last, so the top divider and theme row sit above the full-size sub-views in
        // drawing order; they are hidden whenever a sub-view is shown.
        initThemeViews();
        // The installed-package lookup runs off the main thread; createStoreIntent reads its
        // result later.
        new Thread(new Runnable() {
            @Override
            public void run() {
                playStoreInstalled = MenueView.isPackageInstalled(
                        getContext(), "com.android.vending");
            }
        }).start();
    }

    private void initThemeViews() {
        topDecor = new ImageView(getContext());
        topDecor.setImageResource(R.drawable.divider);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The top margin puts this divider 120 scaled units below the center, between the switch
        // and the theme row. It is the only part that starts visible.
        layoutParams.topMargin = DimenUtil.scaleHeight(120);
        topDecor.setVisibility(View.VISIBLE);
        addView(topDecor, layoutParams);

        // Four slots of 155 scaled width use 620 of the 700-wide row, and CENTER gravity splits
        // the remaining 80 evenly, 40 on each side.
        int width = DimenUtil.scaleWidth(700);
        int height = DimenUtil.scaleHeight(300);
        layoutParams = new LayoutParams(width, height, Gravity.CENTER);
        // Offset 300 below the center, mirroring the menu row's 300 above it.
        layoutParams.topMargin = DimenUtil.scaleHeight(300);
        themeRow = new LinearLayout(getContext());
        themeRow.setOrientation(LinearLayout.HORIZONTAL);
        themeRow.setGravity(Gravity.CENTER);
        themeRow.setVisibility(View.GONE);
        addView(themeRow, layoutParams);
        addThemeViews(getContext());
    }

    private void addThemeViews(Context context) {
        this.urbanThemeView = new ThemeThumbView(context,
                R.drawable.theme_urban);
        this.urbanThemeView.setOnClickListener(this);

        this.blossomThemeView = new ThemeThumbView(context,
                R.drawable.theme_blossom);
        this.blossomThemeView.setOnClickListener(this);

        this.oceanThemeView = new ThemeThumbView(context,
                R.drawable.theme_ocean);
        this.oceanThemeView.setOnClickListener(this);

        this.villageThemeView = new ThemeThumbView(context,
                R.drawable.theme_village);
        this.villageThemeView.setOnClickListener(this);

        // The order of these calls sets the left-to-right order in the row: urban, blossom, ocean,
        // village.
        addThemeItem(this.urbanThemeView);
        addThemeItem(this.blossomThemeView);
        addThemeItem(this.oceanThemeView);
        addThemeItem(this.villageThemeView);
    }

    private void addThemeItem(ThemeThumbView themeThumb) {
        if (themeThumb != null) {
            themeThumb
                    .setLayoutParams(new LayoutParams(DimenUtil.scaleWidth(155),
                            DimenUtil.scaleWidth(210)));
            themeRow.addView(themeThumb);
        }
    }

    private void initMenuRow() {
        int width = DimenUtil.scaleWidth(570);
        int height = DimenUtil.scaleHeight(300);
        LayoutParams layoutParams = new LayoutParams(width, height,
                Gravity.CENTER);
        // The bottom margin moves the row 300 scaled units above the center.
        layoutParams.bottomMargin = DimenUtil.scaleHeight(300);
        menuRow = new LinearLayout(getContext());
        menuRow.setOrientation(LinearLayout.HORIZONTAL);
        menuRow.setGravity(Gravity.CENTER_VERTICAL);
        menuRow.setVisibility(View.GONE);
        addView(menuRow, layoutParams);

        addMenuButtons(getContext());
    }

    private void addMenuButtons(Context context) {
        // Each button draws a 120 by 120 icon above its label, 20 units apart.
        // setCompoundDrawables uses the bounds already set on the drawable, so without setBounds
        // the icon would have no size.
        themeStoreButton = new TextView(context);
        themeStoreButton.setTextColor(Color.WHITE);
        themeStoreButton.setText("Theme Store");
        themeStoreButton.setGravity(Gravity.CENTER);
        // COMPLEX_UNIT_PX makes the scaled value a raw pixel size rather than sp.
        themeStoreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DimenUtil.scaleWidth(28));
        themeStoreButton.setTypeface(DodolContainer.helveticaTypeface);
        Drawable themeDrawable = getResources().getDrawable(
                R.drawable.theme_store_selected);
        themeDrawable.setBounds(0, 0, DimenUtil.scaleWidth(120), DimenUtil.scaleWidth(120));
        themeStoreButton.setCompoundDrawablePadding(DimenUtil.scaleWidth(20));
        themeStoreButton.setCompoundDrawables(null, themeDrawable, null, null);
        themeStoreButton.setOnClickListener(this);

        wallpaperButton = new TextView(context);
        wallpaperButton.setTextColor(Color.WHITE);
        wallpaperButton.setText("Wallpaper");
        wallpaperButton.setGravity(Gravity.CENTER);
        wallpaperButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DimenUtil.scaleWidth(28));
        wallpaperButton.setTypeface(DodolContainer.helveticaTypeface);
        Drawable wallpaperDrawable = getResources().getDrawable(
                R.drawable.wallpaper_selected);
        wallpaperDrawable.setBounds(0, 0, DimenUtil.scaleWidth(120), DimenUtil.scaleWidth(120));
        wallpaperButton.setCompoundDrawablePadding(DimenUtil.scaleWidth(20));
        wallpaperButton.setCompoundDrawables(null, wallpaperDrawable, null,
                null);
        wallpaperButton.setOnClickListener(this);

        settingsButton = new TextView(context);
        settingsButton.setTextColor(Color.WHITE);
        settingsButton.setText("Settings");
        settingsButton.setGravity(Gravity.CENTER);
        settingsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DimenUtil.scaleWidth(28));
        settingsButton.setTypeface(DodolContainer.helveticaTypeface);
        Drawable settingsDrawable = getResources().getDrawable(
                R.drawable.settings_selected);
        settingsDrawable.setBounds(0, 0, DimenUtil.scaleWidth(120), DimenUtil.scaleWidth(120));
        settingsButton.setCompoundDrawablePadding(DimenUtil.scaleWidth(20));
        settingsButton.setCompoundDrawables(null, settingsDrawable, null, null);
        settingsButton.setOnClickListener(this);

        addMenuButton(themeStoreButton);
        addMenuButton(wallpaperButton);
        addMenuButton(settingsButton);
    }

    private void addMenuButton(TextView menuButton) {
        if (menuButton != null) {
            // Three buttons of 190 scaled width fill the 570-wide menu row exactly.
            menuButton.setLayoutParams(new LayoutParams(DimenUtil.scaleWidth(190),
                    LayoutParams.WRAP_CONTENT));
            menuRow.addView(menuButton);
        }
    }

    /**
     * Shows the main menu at once, with no animation, and hides both sub-views. Unlike
     * animateMenuIn, it also shows the container's toggle.
     */
    public void showMenu() {
        this.container.showToggle();
        this.switchView.setVisibility(View.VISIBLE);
        this.menuRow.setVisibility(View.VISIBLE);
        this.themeRow.setVisibility(View.VISIBLE);
        this.bottomDecor.setVisibility(View.VISIBLE);
        this.topDecor.setVisibility(View.VISIBLE);
        this.settingsView.setVisibility(View.GONE);
        this.wallpaperSelectorView.setVisibility(View.GONE);
    }

    /**
     * Matching is by view identity. blossomThemeView has this listener but no branch, so tapping
     * it does nothing. For an installed theme, the package is only recorded here. The theme
     * broadcast is sent later by onScreenShown, after the unlock broadcast.
     */
    @Override
    public void onClick(View v) {
        if (v == themeStoreButton) {
            CommonUtils
                    .sendUnlockBroadcast(
                            getContext(),
                            null,
                            "com.evrotia.goscreenlock",
                            "com.evrotia.golocker.diy.themescan.ThemeManageActivity",
                            null);
        } else if (v == wallpaperButton) {
            // Swaps the whole main menu, toggle included, for the wallpaper selector, which runs
            // its own entry animation.
            this.container.hideToggle();
            this.switchView.setVisibility(View.GONE);
            this.menuRow.setVisibility(View.GONE);
            this.themeRow.setVisibility(View.GONE);
            this.bottomDecor.setVisibility(View.GONE);
            this.topDecor.setVisibility(View.GONE);
            this.wallpaperSelectorView.setVisibility(View.VISIBLE);
            this.wallpaperSelectorView.animateVisibleItems();
        } else if (v == settingsButton) {
            this.container.hideToggle();
            this.switchView.setVisibility(View.GONE);
            this.menuRow.setVisibility(View.GONE);
            this.themeRow.setVisibility(View.GONE);
            this.bottomDecor.setVisibility(View.GONE);
            this.topDecor.setVisibility(View.GONE);
            this.settingsView.setVisibility(View.VISIBLE);
            // Each settings child starts scaling in 80 ms after the one before it: 0, 80, 160 ms
            // and so on.
            for (int i = 0; i < settingsView.getChildCount(); i++) {
                View settingsItem = settingsView.getChildAt(i);
                Animation scaleAnimation = this.createScaleInAnimation(80 * i);
                settingsItem.startAnimation(scaleAnimation);
            }
        } else if (v == villageThemeView) {
            // Installation is checked again on every tap, because the thumbnail overlay is set
            // only once, at construction.
            if (MenueView.isPackageInstalled(getContext(),
                    "com.evrotia.goscreenlock.theme.village")) {
                themeApplyPending = true;
                // In this branch the flag is set before this call and the package after it; the
                // urban and ocean branches set both before the call.
                CommonUtils.sendUnlockBroadcast(getContext(), "", null, null);
                pendingThemePackage = "com.evrotia.goscreenlock.theme.village";
            } else {
                // Not installed: the intent from createStoreIntent is passed as the last argument,
                // and the pending flag and package stay unchanged.
                CommonUtils.sendUnlockBroadcast(getContext(), null, null, null,
                        createStoreIntent(getContext(),
                                "com.evrotia.goscreenlock.theme.village"));
            }
        } else if (v == urbanThemeView) {
            if (MenueView.isPackageInstalled(getContext(),
                    "com.evrotia.goscreenlock.theme.urban")) {
                themeApplyPending = true;
                pendingThemePackage = "com.evrotia.goscreenlock.theme.urban";
                CommonUtils.sendUnlockBroadcast(getContext(), "", null, null);
            } else {
                CommonUtils.sendUnlockBroadcast(getContext(), null, null, null,
                        createStoreIntent(getContext(),
                                "com.evrotia.goscreenlock.theme.urban"));
            }
        } else if (v == oceanThemeView) {
            if (MenueView.isPackageInstalled(getContext(),
                    "com.evrotia.goscreenlock.theme.dodolocean")) {
                themeApplyPending = true;
                pendingThemePackage = "com.evrotia.goscreenlock.theme.dodolocean";
                CommonUtils.sendUnlockBroadcast(getContext(), "", null, null);
            } else {
                CommonUtils.sendUnlockBroadcast(getContext(), null, null, null,
                        createStoreIntent(getContext(),
                                "com.evrotia.goscreenlock.theme.dodolocean"));
            }
        }
    }

    /**
     * Shows the main menu and staggers a 500 ms scale-in over three groups. The menu buttons start
     * at 0, 100 and 200 ms, the switch children from 300 ms in 70 ms steps, and the four
     * thumbnails at 450, 520, 590 and 660 ms. The sub-views and the container's toggle are left
     * alone.
     */
    public void animateMenuIn() {
        switchView.setVisibility(View.VISIBLE);
        menuRow.setVisibility(View.VISIBLE);
        this.themeRow.setVisibility(View.VISIBLE);
        this.bottomDecor.setVisibility(View.VISIBLE);
        this.topDecor.setVisibility(View.VISIBLE);
        for (int i = 0; i < menuRow.getChildCount(); i++) {
            View item = menuRow.getChildAt(i);
            Animation scaleAnimation = this.createScaleInAnimation(100 * i);
            item.startAnimation(scaleAnimation);
        }
        for (int i = 0; i < switchView.getChildCount(); i++) {
            View item = switchView.getChildAt(i);
            Animation scaleAnimation = this.createScaleInAnimation(300 + 70 * i);
            item.startAnimation(scaleAnimation);

        }
        for (int i = 0; i < themeRow.getChildCount(); i++) {
            View item = themeRow.getChildAt(i);
            Animation scaleAnimation = this.createScaleInAnimation(450 + 70 * i);
            item.startAnimation(scaleAnimation);
        }
    }

    /**
     * Leaves the settings and wallpaper sub-views as they are. onThemeApplied and onReset
     * handle those.
     */
    public void hideMenu() {
        switchView.setVisibility(View.GONE);
        menuRow.setVisibility(View.GONE);
        this.themeRow.setVisibility(View.GONE);
        bottomDecor.setVisibility(View.GONE);
        topDecor.setVisibility(View.GONE);
    }

    /**
     * Grows a view from zero to full size about its own center over 500 ms, starting after
     * startOffset ms. The overshoot interpolator goes briefly past full size before it settles.
     */
    private Animation createScaleInAnimation(int startOffset) {
        final Animation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f,
                1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        scaleAnimation.setStartOffset(startOffset);
        return scaleAnimation;
    }

    @Override
    public void onThemeApplied() {
        // Running animations are cleared first, so no child keeps scaling while hidden; the main
        // menu rows are not touched here.
        for (int i = 0; i < settingsView.getChildCount(); i++) {
            settingsView.getChildAt(i).clearAnimation();
        }
        settingsView.setVisibility(View.GONE);
        for (int i = 0; i < wallpaperSelectorView.getChildCount(); i++) {
            wallpaperSelectorView.getChildAt(i).clearAnimation();
        }
        wallpaperSelectorView.setVisibility(View.GONE);
        // Only the hide path turns the flashlight off. onReset does not.
        this.switchView.onReset();
    }

    @Override
    public void onReset() {
        for (int i = 0; i < settingsView.getChildCount(); i++) {
            settingsView.getChildAt(i).clearAnimation();
        }
        settingsView.setVisibility(View.GONE);
        for (int i = 0; i < wallpaperSelectorView.getChildCount(); i++) {
            wallpaperSelectorView.getChildAt(i).clearAnimation();
        }
        wallpaperSelectorView.setVisibility(View.GONE);
        // Cancels the pending apply. pendingThemePackage keeps its value, so onScreenShown
        // only sends again after a new theme click sets the flag.
        this.themeApplyPending = false;
    }

    /**
     * One thumbnail slot: the theme image, and over it a half-transparent overlay holding a small
     * corner icon. The overlay shows when that theme's package is not installed.
     */
    private class ThemeThumbView extends FrameLayout {

        private ImageView thumbnail;
        private FrameLayout overlay;
        private ImageView statusIcon;

        public ThemeThumbView(Context context, int themeRes) {
            super(context);
            thumbnail = new ImageView(context);
            thumbnail.setImageResource(themeRes);
            // The image and overlay are both 132 wide and centered in the 155-wide slot, so the
            // overlay covers only the image.
            LayoutParams layoutParams = new LayoutParams(DimenUtil.scaleWidth(132),
                    LayoutParams.MATCH_PARENT, Gravity.CENTER);
            addView(thumbnail, layoutParams);

            overlay = new FrameLayout(context);
            // ARGB with alpha 0x80, so half-transparent black dims the image beneath.
            overlay.setBackgroundColor(0x80000000);
            overlay.setVisibility(View.GONE);
            layoutParams = new LayoutParams(DimenUtil.scaleWidth(132),
                    LayoutParams.MATCH_PARENT, Gravity.CENTER);
            addView(overlay, layoutParams);

            statusIcon = new ImageView(context);
            statusIcon.setImageResource(R.drawable.download);
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
            layoutParams.bottomMargin = DimenUtil.scaleWidth(5);
            layoutParams.rightMargin = DimenUtil.scaleWidth(10);
            overlay.addView(statusIcon, layoutParams);

            // Install state is read only here; nothing in this class updates the overlay or icon
            // later.
            if (themeRes == R.drawable.theme_urban
                    && !MenueView.isPackageInstalled(context,
                            "com.evrotia.goscreenlock.theme.urban")) {
                overlay.setVisibility(View.VISIBLE);
            }
            // The blossom thumbnail always shows the overlay, with the applying icon in place of
            // the download icon.
            if (themeRes == R.drawable.theme_blossom) {
                overlay.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.applying);
            }
            if (themeRes == R.drawable.theme_ocean
                    && !MenueView.isPackageInstalled(context,
                            "com.evrotia.goscreenlock.theme.dodolocean")) {
                overlay.setVisibility(View.VISIBLE);
            }
            if (themeRes == R.drawable.theme_village
                    && !MenueView.isPackageInstalled(context,
                            "com.evrotia.goscreenlock.theme.village")) {
                overlay.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Scans the whole installed list for an exact package-name match, and any exception is printed
     * and reported as false. GET_UNINSTALLED_PACKAGES also lists packages removed with their data
     * kept, so those count as installed as well.
     */
    private static boolean isPackageInstalled(Context context, String pkg) {
        PackageManager mPm = context.getPackageManager();
        try {
            final List<PackageInfo> pkgList = mPm
                    .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            for (int i = 0, size = pkgList.size(); i < size; i++) {
                if (pkgList.get(i).packageName.equals(pkg)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public Intent createStoreIntent(Context context, String packageName) {
        Intent i = null;
        try {
            if (this.playStoreInstalled) {
                i = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName));
            } else {
                i = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + packageName));
            }
        } catch (Exception e) {
            // If building the intent failed, this falls back to the web URL but pins the intent to
            // the store app's package.
            i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + packageName));
            i.setPackage("com.android.vending");
        }
        // NEW_TASK is set on every path that reaches here; it is needed to start an activity from
        // a context that is not an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /**
     * Sends the fixed action with the theme package in the newtheme extra. A null package sends
     * nothing, and any failure while sending is dropped.
     */
    private void sendThemeBroadcast(String themePackage) {
        if (themePackage != null) {
            try {
                Intent intent = new Intent(
                        "com.sytadex.go.launcherex_action_send_to_golock");
                intent.putExtra("newtheme", themePackage);
                getContext().sendBroadcast(intent);
            } catch (Exception e1) {
            }
        }
    }

    @Override
    public void onScreenShown() {
        // Both conditions must hold. The flag is not cleared here, so every later onScreenShown
        // sends the same package again until onReset clears it.
        if (pendingThemePackage != null && themeApplyPending) {
            sendThemeBroadcast(pendingThemePackage);
        }
    }

}
