/*
 * Drives the lock screen's wallpaper picker under Robolectric and checks both what the grid shows
 * and what ThemeSetProvider persists. Each test seeds the wallpaper directory with files of chosen
 * modification times, and may seed a stored selection through store. open then builds
 * LockerActivity, walks the menu to the Wallpaper button and waits for the grid. Tile state is
 * read through selected. The persisted pair is read through stored, which calls loadBgSettings
 * before reading the fields. setUp empties the directory first, so files written by one test never
 * show up in the next.
 */
package com.evrotia.goscreenlock.theme.blossom.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evrotia.goscreenlock.theme.blossom.R;
import com.evrotia.goscreenlock.theme.blossom.ThemeSetProvider;
import com.evrotia.goscreenlock.theme.blossom.locker.LockerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The wallpaper picker's jobs, opened as a user does: the locker's example, the menu, Wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperSelectorTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private File dir;
	private LockerActivity locker;
	private WallpaperSelectorContentView view;
	private View wallpaperButton;

	@Before
	public void setUp() {
		// Storage is reported mounted by default; the add-tile test switches it to removed to
		// reach the error toast, then back.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = new File(StoragePaths.wallpaperDir);
		// Only direct children are deleted. A null listing, as when the directory is absent, skips
		// the loop, and mkdirs then creates the directory.
		File[] old = dir.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		dir.mkdirs();
	}

	/**
	 * Writes a one-byte file and sets its modification time. Tests pass distinct times because
	 * custom tiles are expected oldest first: b.jpg at 10000 sits at position 3, before a.jpg at
	 * 20000 at position 4.
	 */
	private File customFile(String name, long modified) throws Exception {
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(1);
		}
		file.setLastModified(modified);
		return file;
	}

	/**
	 * Selected tile positions go into sBgIndexs and matching paths, with the literal "null" for
	 * built-ins, into sColorIndex. Both are parallel comma lists, e.g. "0,4" with
	 * "null,/path/b.jpg".
	 */
	private void store(String indexes, String paths) {
		ThemeSetProvider.sBgIndexs = indexes;
		ThemeSetProvider.sColorIndex = paths;
		ThemeSetProvider.saveSetting(app);
	}

	/**
	 * Joins the two lists with one space, so the default selection reads "0,1,2 null,null,null".
	 */
	private String stored() {
		ThemeSetProvider.loadBgSettings(app);
		return ThemeSetProvider.sBgIndexs + " " + ThemeSetProvider.sColorIndex;
	}

	private static void idle() {
		// Advances the main looper clock by 1.5 s, running anything posted with a delay up to
		// that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	private GridView open() throws Exception {
		// The activity is built only on the first call, so a second open in the same test reopens
		// the picker on the same LockerActivity instance.
		if (locker == null) {
			locker = Robolectric.buildActivity(LockerActivity.class).setup().get();
		}
		view = locker.getWindow().getDecorView().findViewWithTag("WallpaperSelectorContentView");
		// The picker view is found by its tag, and its parent must be a MenueView, or the cast
		// fails.
		MenueView menu = (MenueView) view.getParent();
		((ViewGroup) menu.getParent()).getChildAt(1).performClick();
		// The child at index 1 of the menu's parent is clicked and the looper idled before the
		// Wallpaper entry is looked up by its text.
		idle();
		ArrayList<View> buttons = new ArrayList<View>();
		menu.findViewsWithText(buttons, "Wallpaper", View.FIND_VIEWS_WITH_TEXT);
		wallpaperButton = buttons.get(0);
		wallpaperButton.performClick();
		assertEquals(View.VISIBLE, view.getVisibility());
		// The grid may not exist yet after the click. Poll up to 200 rounds of 10 ms real sleep
		// plus 1.5 s of looper time each. The method returns null if the grid never appears.
		for (int i = 0; i < 200 && view.findViewById(R.id.gallery_custom_random) == null; i++) {
			Thread.sleep(10);
			idle();
		}
		idle();
		return view.findViewById(R.id.gallery_custom_random);
	}

	/**
	 * A tile counts as selected when its image_choose overlay is visible. Positions index the
	 * grid's laid-out children, not adapter items.
	 */
	private static boolean selected(GridView grid, int position) {
		return grid.getChildAt(position).findViewById(R.id.image_choose).getVisibility() == View.VISIBLE;
	}

	private static void tap(GridView grid, int position) {
		grid.getChildAt(position).performClick();
	}

	private void delete(GridView grid, int position) {
		grid.getChildAt(position).findViewById(R.id.image_delete).performClick();
		// Idles so the removal and any posted refresh of the grid finish before the caller
		// asserts.
		idle();
	}

	@Test
	public void gridShowsBuiltInsThenCustomFilesInOrderThenAddTile() throws Exception {
		File newer = customFile("a.jpg", 20000);
		File older = customFile("b.jpg", 10000);
		GridView grid = open();
		// Three built-ins, two custom files and the add tile make 6. With nothing stored, the
		// built-ins 0 to 2 are selected and that default is written out.
		assertEquals(6, grid.getAdapter().getCount());
		assertTrue(selected(grid, 0) && selected(grid, 1) && selected(grid, 2));
		assertFalse(selected(grid, 3));
		assertEquals("0,1,2 null,null,null", stored());
		assertEquals(View.VISIBLE, grid.getChildAt(5).findViewById(R.id.image_add_layout).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(5).findViewById(R.id.item_layout).getVisibility());

		// Tapping 4 before 3 still stores "...,3,4" with paths in the same order, so the saved
		// lists follow grid position, not tap order.
		tap(grid, 4);
		tap(grid, 3);
		assertEquals("0,1,2,3,4 null,null,null," + older.getPath() + "," + newer.getPath(), stored());
	}

	@Test
	public void tapStoresSelectionAtOnceAndBackArrowChoosesTheBackgroundAgain() throws Exception {
		store("1", "null");
		GridView grid = open();
		DodolContainer container = (DodolContainer) view.getParent().getParent();
		tap(grid, 2);
		tap(grid, 1);
		// From "1", tapping 2 adds it and tapping 1 removes it. Each tap is persisted at once,
		// without closing the picker.
		assertEquals("2 null", stored());

		// Child 1 of the picker closes it. The only selected position, 2, is then expected as
		// R.drawable.bg_3 on the container.
		view.getChildAt(1).performClick();
		assertEquals(View.GONE, view.getVisibility());
		assertTrue(wallpaperButton.isShown());
		assertEquals(R.drawable.bg_3, shadowOf(container.getBackground()).getCreatedFromResId());
	}

	@Test
	public void storedSelectionSkipsBadEntriesAndIsWrittenBackInOrder() throws Exception {
		// "x" is not a number, and 9 lies past the four-entry grid, so only position 2 comes back
		// selected. The next tap writes "0,2 null,null", dropping both bad entries and their
		// "/gone" paths.
		store("2,x,9", "null,/gone,/gone");
		GridView grid = open();
		assertTrue(selected(grid, 2));
		assertFalse(selected(grid, 0) || selected(grid, 1));

		tap(grid, 0);
		assertEquals("0,2 null,null", stored());
	}

	@Test
	public void deleteMarkRemovesUnselectedCustomWallpaperAndResetRemovesAll() throws Exception {
		File first = customFile("a.jpg", 10000);
		File second = customFile("b.jpg", 20000);
		store("0,4", "null," + second.getPath());
		GridView grid = open();
		// a.jpg is older, so it sits at 3 and b.jpg at 4. Neither selected tiles nor built-ins
		// show a delete mark.
		View selectedDelete = grid.getChildAt(4).findViewById(R.id.image_delete);
		assertEquals(View.GONE, selectedDelete.getVisibility());
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.image_delete).getVisibility());

		// Deleting the unselected tile 3 removes its file and leaves 5 entries. The stored
		// selection at 4 shifts to 3 and keeps b.jpg's path.
		delete(grid, 3);
		assertFalse(first.exists());
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals("0,3 null," + second.getPath(), stored());

		// Child 2 of the picker deletes every remaining custom file, even a selected one. That
		// leaves 3 built-ins plus the add tile, and the default selection is restored.
		view.getChildAt(2).performClick();
		idle();
		assertFalse(second.exists());
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("0,1,2 null,null,null", stored());
	}

	@Test
	public void deletingShiftsLaterSelectionsDown() throws Exception {
		customFile("a.jpg", 10000);
		customFile("b.jpg", 20000);
		File third = customFile("c.jpg", 30000);
		// a, b and c sit at 3, 4 and 5. Deleting b at 4 moves c down, so its selection becomes 4
		// and stays marked.
		store("1,5", "null," + third.getPath());
		GridView grid = open();

		delete(grid, 4);
		assertEquals("1,4 null," + third.getPath(), stored());
		assertTrue(selected(grid, 4));
	}

	@Test
	public void addTileAsksLockerToStartBackgroundActivityWhichStoresAndSelectsThePick() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		GridView grid = open();
		View add = grid.getChildAt(3).findViewById(R.id.image_add);
		add.performClick();
		assertEquals("Can not open SdCard!", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		add.performClick();
		idle();
		// With no custom files, the add tile is at 3. That number, plus the current selection
		// lists, travels in the extras to BackgroundActivity.
		Intent start = shadowOf(locker).getNextStartedActivity();
		assertEquals(BackgroundActivity.class.getName(), start.getComponent().getClassName());
		assertEquals(3, start.getIntExtra("imgId", -1));
		assertEquals("0,1,2", start.getStringExtra("index"));
		assertEquals("null,null,null", start.getStringExtra("path"));
		assertTrue(start.hasExtra("sIsfullscreen"));

		// BackgroundActivity asks for any image through ACTION_GET_CONTENT. The test serves three
		// bytes for the returned URI. The activity should copy them into one new file in the
		// wallpaper directory, finish, and append position 3 with that path to the stored
		// selection.
		BackgroundActivity picker = Robolectric.buildActivity(BackgroundActivity.class, start).setup().get();
		Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri image = Uri.parse("content://media/external/images/media/7");
		shadowOf(app.getContentResolver()).registerInputStream(image,
				new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
		assertTrue(picker.isFinishing());
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		assertEquals(3, Files.readAllBytes(files[0].toPath()).length);
		assertEquals("0,1,2,3 null,null,null," + files[0].getPath(), stored());

		// The pick's lock broadcast rebuilds the same lock screen, which offers it.
		idle();
		GridView reopened = open();
		// After reopening, there are 3 built-ins, the new file and the add tile, with the new file
		// at 3 selected.
		assertEquals(5, reopened.getAdapter().getCount());
		assertTrue(selected(reopened, 3));
	}
}
