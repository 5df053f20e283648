/*
 * Exposes a local SQLite database of cameras, their stream profiles and their network settings
 * through the Android content-provider interface. Each query, insert, update or delete resolves
 * its URI to a table name through a fixed matcher and then passes its arguments straight to the
 * matching SQLiteDatabase call. A nested SQLiteOpenHelper builds the schema, in which the
 * stream_profile and network_settings rows belong to a camera row by serial number.
 */
package com.dortedex.wit;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.dortedex.lib.util.Log;

public class Provider extends ContentProvider {


	protected static final class WitDatabaseHelper extends SQLiteOpenHelper {
		private static final String DB_NAME = "WitProviderDatabase";
		private static final int DB_VERSION = 1;

		private static final String SQL_CREATE_CAMERA_TABLE =
			"CREATE TABLE camera (serial_number TEXT PRIMARY KEY, name TEXT, model_name TEXT, port INTEGER, "
			+ "status TEXT, discovery_protocol INTEGER, addresses TEXT, accepted_address TEXT, "
			+ "last_known_accepted_address TEXT, rotation_angles TEXT, optics_setup_focus_supported BOOLEAN, "
			+ "sensor_aspect_ratio TEXT, capture_frequency TEXT, capture_mode TEXT, capture_frequency_set BOOLEAN, "
			+ "capture_mode_set BOOLEAN, password_set BOOLEAN, firmware_version TEXT, old_axis_device BOOLEAN)";

		/**
		 * Cascades mean that changing or deleting a camera's serial_number updates or removes its
		 * stream profiles; they work only while foreign keys are on, as set in onOpen.
		 */
		private static final String SQL_CREATE_VIDEO_SOURCE_TABLE =
			"CREATE TABLE stream_profile (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "camera_serial_number TEXT NOT NULL, video_source_number INTEGER, name TEXT, "
			+ "current_rotation_angle INTEGER, resolutions TEXT, snapshot_exists_on_file BOOLEAN, video_mode TEXT, "
			+ "FOREIGN KEY (camera_serial_number) REFERENCES camera(serial_number)"
			+ " ON UPDATE CASCADE ON DELETE CASCADE "
			+ ")";

		private static final String SQL_CREATE_CAMERA_SERIAL_NUMBER_VIDEO_SOURCE_INDEX =
			"CREATE INDEX camera_serial_number_video_source_type_index ON stream_profile (camera_serial_number)";

		/**
		 * Allows at most one stream_profile row per pair of camera and video_source_number; a
		 * second insert with the same pair fails, and insert then returns null.
		 */
		private static final String SQL_CREATE_CAMERA_SERIAL_NUMBER_VIDEO_SOURCE_UNIQUE_INDEX =
			"CREATE UNIQUE INDEX camera_serial_number_video_source_type_unique_index ON stream_profile (camera_serial_number"
			+ ", video_source_number)";

		private static final String SQL_CREATE_NETWORK_SETTINGS_TABLE =
			"CREATE TABLE network_settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "camera_serial_number TEXT NOT NULL, is_using_dhcp BOOLEAN, ip_address TEXT, "
			+ "subnet_mask TEXT, default_router TEXT, "
			+ "FOREIGN KEY (camera_serial_number) REFERENCES camera(serial_number)"
			+ " ON UPDATE CASCADE ON DELETE CASCADE "
			+ ")";

		/**
		 * Being unique, this index allows at most one network_settings row per camera.
		 */
		private static final String SQL_CREATE_CAMERA_SERIAL_NUMBER_NETWORK_SETTINGS_INDEX =
			"CREATE UNIQUE INDEX camera_serial_number_network_settings_index ON network_settings (camera_serial_number)";

		WitDatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_CAMERA_TABLE);
			db.execSQL(SQL_CREATE_VIDEO_SOURCE_TABLE);
			db.execSQL(SQL_CREATE_CAMERA_SERIAL_NUMBER_VIDEO_SOURCE_INDEX);
			db.execSQL(SQL_CREATE_CAMERA_SERIAL_NUMBER_VIDEO_SOURCE_UNIQUE_INDEX);
			db.execSQL(SQL_CREATE_NETWORK_SETTINGS_TABLE);
			db.execSQL(SQL_CREATE_CAMERA_SERIAL_NUMBER_NETWORK_SETTINGS_INDEX);
	    }

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("Upgrading database from version " + oldVersion
				+ " to " + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS camera");
			db.execSQL("DROP TABLE IF EXISTS stream_profile");
			db.execSQL("DROP INDEX IF EXISTS camera_serial_number_video_source_type_index");
			db.execSQL("DROP INDEX IF EXISTS camera_serial_number_video_source_type_unique_index");
			db.execSQL("DROP TABLE IF EXISTS network_settings");
			db.execSQL("DROP INDEX IF EXISTS camera_serial_number_network_settings_index");
			onCreate(db);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);

			if (!db.isReadOnly()) {
				// Enable foreign key constraints
				db.execSQL("PRAGMA foreign_keys=ON;");
			}
		}
	}


	private enum MatchUri {
		CAMERA_URI,
		VIDEO_SORUCE_URI,
		NETWORK_SETTINGS_URI,
	}

	/**
	 * Match codes are MatchUri ordinals, which getTableName turns back into enum values, so enum
	 * order and these codes must stay in step.
	 */
	private static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(0);
		uriMatcher.addURI("com.dortedex.wit", "camera", MatchUri.CAMERA_URI.ordinal());
		uriMatcher.addURI("com.dortedex.wit", "stream_profile", MatchUri.VIDEO_SORUCE_URI.ordinal());
		uriMatcher.addURI("com.dortedex.wit", "network_settings", MatchUri.NETWORK_SETTINGS_URI.ordinal());
	}

	private WitDatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new WitDatabaseHelper(getContext());
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String tableName = getTableName(uri);

		Cursor cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues insertValues) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		String tableName = getTableName(uri);

		// db.insert returns the new row's rowid, or -1 on failure, for example a duplicate primary
		// key or a unique-index conflict.
		long insertId = db.insert(tableName, null, insertValues);
		if (insertId != -1) {
			Uri insertUri = Uri.withAppendedPath(uri, Long.toString(insertId));
			return insertUri;
		} else {
			return null;
		}
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String tableName = getTableName(uri);
		return db.update(tableName, values, selection, selectionArgs);
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String tableName = getTableName(uri);
		return db.delete(tableName, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	// Maps a content URI to the name of the table it addresses
	private String getTableName(Uri uri) {
		int match = uriMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalStateException("Could not match URI.");
		}
		switch (MatchUri.values()[match]) {
		case CAMERA_URI:
			return "camera";
		case VIDEO_SORUCE_URI:
			return "stream_profile";
		case NETWORK_SETTINGS_URI:
			return "network_settings";
		default:
			throw new IllegalStateException("Could not match URI.");
		}
	}
}
