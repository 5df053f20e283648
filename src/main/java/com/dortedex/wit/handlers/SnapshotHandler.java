/*
 * Keeps a process-wide in-memory cache of snapshot bitmaps by name, together with a set of names
 * flagged for refresh. Both structures are static and are created lazily on first write. Adding a
 * bitmap clears its refresh flag, and the cache holds at most 16 entries, dropping the oldest
 * insertion first.
 */
package com.dortedex.wit.handlers;

import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SnapshotHandler {

	private final static int MAX_NBR_OF_SNAPSHOTS = 16;

	/**
	 * Null until the first addSnapshot; the readers treat null as empty.
	 */
	private static MaxSizeHashMap<String, Bitmap> loadedSnapshot;
	private static Set<String> markedSnapshots;

	public static void addSnapshot(String snapshotName, Bitmap bitmap) {
		if (loadedSnapshot == null) {
			loadedSnapshot = new MaxSizeHashMap<String, Bitmap>(MAX_NBR_OF_SNAPSHOTS);
		}
		loadedSnapshot.put(snapshotName, bitmap);
		// A freshly added bitmap satisfies any pending refresh request for the same name.
		removeUpdateSnapshotMark(snapshotName);
	}

	public static boolean containsCamera(String name) {
		if (loadedSnapshot == null) {
			return false;
		}
		return loadedSnapshot.containsKey(name);
	}

	public static Bitmap getSnapshot(String snapshotName) {
		if (loadedSnapshot == null) {
			return null;
		}
		return loadedSnapshot.get(snapshotName);
	}

	public static void markSnapshotForUpdate(String serialNumber) {
		if (markedSnapshots == null) {
			// The 16 is only an initial capacity for the set, not a limit on it.
			markedSnapshots = new HashSet<String>(MAX_NBR_OF_SNAPSHOTS);
		}
		markedSnapshots.add(serialNumber);
	}

	public static boolean isSnapshotMarkedForUpdate(String name) {
		if (markedSnapshots == null) {
			return false;
		}
		return markedSnapshots.contains(name);
	}

	public static void clearAllSnapshots() {
		if (loadedSnapshot != null) {
			// Clearing keeps the instances, so later calls reuse them without recreating them.
			loadedSnapshot.clear();
		}
		if (markedSnapshots != null) {
			markedSnapshots.clear();
		}
	}

	private static void removeUpdateSnapshotMark(String name) {
		if (markedSnapshots != null) {
			markedSnapshots.remove(name);
		}
	}

	// Help class for internal map.
	static class MaxSizeHashMap<K,V> extends LinkedHashMap<K, V> {
		private static final long serialVersionUID = 3496482257210033133L;
		private final int maxSize;

		public MaxSizeHashMap(int maxSize) {
			this.maxSize = maxSize;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<K,V> eldest) {
			// Called after each insertion, it evicts the eldest entry once there are more than
			// maxSize entries, so putting a 17th distinct name drops the first one put. The map
			// uses insertion order, so neither reads nor re-putting an existing key change which
			// entry is eldest.
			return size() > maxSize;
		}
	}
}
