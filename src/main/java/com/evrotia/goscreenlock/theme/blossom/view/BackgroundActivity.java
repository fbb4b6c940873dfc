package com.evrotia.goscreenlock.theme.blossom.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.evrotia.goscreenlock.theme.blossom.ThemeSetProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Started by the locker from the wallpaper grid's add tile (extras sIsfullscreen, imgId, index,
 * path). Lets the user pick an image, stores a copy in StoragePaths.wallpaperDir and adds it to
 * the stored selection at position imgId, and asks the locker to show the lock screen anew, so
 * that the grid shows it.
 */
public class BackgroundActivity extends Activity {

	private static final int REQUEST_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("sIsfullscreen", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (savedInstanceState == null) {
			pickImage();
		}
	}

	private void pickImage() {
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		try {
			startActivityForResult(pick, REQUEST_PICK);
		} catch (ActivityNotFoundException e) {
			try {
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
			} catch (ActivityNotFoundException e2) {
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			File file = storeImage(data.getData());
			if (file != null) {
				addToSelection(file.getPath());
			}
		}
		finish();
	}

	// The name is the time, so CustomFileKey puts the file after the older ones.
	private File storeImage(Uri uri) {
		File dir = new File(StoragePaths.wallpaperDir);
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try (InputStream in = getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return null;
		}
	}

	private void addToSelection(String filePath) {
		String index = getIntent().getStringExtra("index");
		String path = getIntent().getStringExtra("path");
		int imgId = getIntent().getIntExtra("imgId", 3);
		ThemeSetProvider.sBgIndexs = (index == null || index.equals("")) ? "" + imgId
				: index + "," + imgId;
		ThemeSetProvider.sColorIndex = (path == null || path.equals("")) ? filePath
				: path + "," + filePath;
		ThemeSetProvider.saveSetting(this);
		sendBroadcast(new Intent("com.evrotia.intent.action.LAUNCHER_LOCK"));
	}
}
