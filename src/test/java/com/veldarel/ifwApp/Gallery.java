/*
 * A media provider for tests that serves JPEG files through the MediaStore authority. add writes a
 * small picture into a folder of the app's external files directory and puts its path at the front
 * of a static list. query returns that list, so the newest picture comes first. install empties
 * the list and registers the provider. The list is static, so every provider instance sees it, and
 * it lasts across tests until install runs again.
 */
package com.veldarel.ifwApp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The device's gallery for tests: pictures written to folders and listed by MediaStore. */
public class Gallery extends ContentProvider {

	private static final List<String> pictures = new ArrayList<>();

	/** Clears the gallery and installs it as the device's media provider. */
	public static void install() {
		pictures.clear();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/** Writes a one-colour JPEG into a folder of the device's storage and adds it to the gallery. */
	public static String add(String folder, String name) throws Exception {
		// mkdirs creates any missing folders. A file with the same name is overwritten, yet its
		// path is put on the list a second time.
		File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), folder);
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		pictures.add(0, file.getPath());
		return file.getPath();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The uri, projection, selection and order are ignored. Every listed path comes back with
		// the two columns DATA and MIME_TYPE.
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE });
		for (String path : pictures)
			cursor.addRow(new Object[] { path, "image/jpeg" });
		return cursor;
	}

	/** The media scanner's call, made when a file's address goes to another app: it answers with that address. */
	@Override
	public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
		android.os.Bundle out = new android.os.Bundle();
		// arg is read as a file path and returned as a file Uri under EXTRA_STREAM.
		out.putParcelable(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Nothing written is kept: insert gives null, and delete and update report no rows.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
