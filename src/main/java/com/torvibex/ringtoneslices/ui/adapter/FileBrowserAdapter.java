/*
 * Backs the list of a file-picking activity: it shows the readable, non-hidden entries of one
 * directory at a time under /mnt, directories first, and walks the tree as the user taps folders
 * or goes up. navigateTo is the one place that sets currentDir, refills the caller's entries list
 * through the folder or audio filter, updates the action bar title and up button, and logs which
 * extended audio formats the directory holds. Tapping a file logs the choice and hands its
 * absolute path to the activity's openSound.
 */
package com.torvibex.ringtoneslices.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvibex.core.analytics.EventSink;
import com.torvibex.core.util.Media;
import com.torvibex.core.util.Prefs;
import com.torvibex.core.util.Toasts;
import com.torvibex.ringtoneslices.R;
import com.torvibex.ringtoneslices.data.AppPreferences;
import com.torvibex.ringtoneslices.data.CacheFactory;
import com.torvibex.ringtoneslices.data.RingtoneCache;
import com.torvibex.ringtoneslices.ui.activity.FilePickActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class FileBrowserAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/*===============================================[  FIELDS  ]======================================================*/
	private ArrayList<File> entries;
	private LayoutInflater inflater;

	private RingtoneCache analytics;

	/**
	 * Null until the first navigateTo, which must run before navigateUp.
	 */
	public File  currentDir;
	private FileFilter filter;
	private FilePickActivity activity;

	/*===============================================  STATIC  ======================================================*/
	public static final File ROOT_DIRECTORY = new File("/mnt/");
	public static final Comparator<File> FILE_ORDER = new Comparator<File>() {

		@Override public final int compare(File f1, File f2) {
			// Directories sort before files; within each group File.compareTo orders by path, e.g.
			// a folder "/mnt/z" comes before "/mnt/a.mp3".
			if(f1.isDirectory() && !f2.isDirectory()) {
				return -1;
			}
			if(!f1.isDirectory() && f2.isDirectory()) {
				return 1;
			}
			return f1.compareTo(f2);
		}
	};
	public static final FileFilter DIRECTORY_FILTER = new FileFilter() {

		@Override public final boolean accept(File file) {
			if(!file.isDirectory() || !file.canRead()) {
				return false;
			}

			if(file.getName().charAt(0) == '.') {
				return false;
			}

			// For direct children of the root, every check logs a mount_folder event, with new
			// preferences and cache built per call, before the asec, obb and user mounts are
			// dropped.
			if(file.getParentFile().equals(ROOT_DIRECTORY)) {
				final String mountFolder = file.getName();

				final EventSink analytics = new CacheFactory(new AppPreferences(Prefs.getInstance()))
						.createPickerCache();

				Map<String, String> params = new HashMap<>();
				params.put("mount_folder", mountFolder);
				analytics.trackEvent("mount_folder", params);

				if("asec".equals(mountFolder)) {
					return false;
				}
				if("obb".equals(mountFolder)) {
					return false;
				}
				if("user".equals(mountFolder)) {
					return false;
				}

			}
			return true;
		}
	};
	public static final FileFilter AUDIO_FILTER = new FileFilter() {

		@Override public final boolean accept(File file) {
			if(!file.canRead()) {
				return false;
			}

			if(file.isDirectory()) {
				// Directories go through DIRECTORY_FILTER so they stay listed for navigation.
				return DIRECTORY_FILTER.accept(file);
			}

			String ext = Media.getExtension(file);
			return ext.equals("amr") ||
					ext.equals("mp3") ||
					ext.equals("wav");
		}
	};
	public static final FileFilter EXTENDED_AUDIO_FILTER = new FileFilter() {

		@Override public final boolean accept(File file) {
			if(!file.canRead()) {
				return false;
			}
			if(file.isDirectory()) {
				return DIRECTORY_FILTER.accept(file);
			}

			String ext = Media.getExtension(file);
			// Used only in navigateTo's format count, never to choose listed entries.
			return ext.equals("flac") ||
					ext.equals("aac") ||
					ext.equals("ogg") ||
					ext.equals("wma") ||
					ext.equals("mp4") ||
					ext.equals("aiff") ||
					ext.equals("m4a");
		}
	};

	/*================================================================================================================*/
	public FileBrowserAdapter(FilePickActivity context, RingtoneCache analytics,
							  ArrayList<File> entries) {
		this.activity = context;
		this.analytics = analytics;
		this.entries = entries;

		inflater = LayoutInflater.from(context);

		// Fixed at construction: folder picks list only directories, otherwise directories plus
		// amr, mp3 and wav files.
		this.filter = context.isFolderPick() ? DIRECTORY_FILTER : AUDIO_FILTER;
	}

	/*================================================================================================================*/
	@Override
	public final Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final int getCount() {
		return entries.size();
	}

	@Override
	public final View getView(int position, View v, ViewGroup parent) {
		File file = entries.get(position);
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so view lookups by id happen
		// only on inflation.
		if(v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.list_item_file_exploring, parent, false);
			holder.icon = (ImageView) v.findViewById(R.id.file_icon);
			holder.name = (TextView) v.findViewById(R.id.file_name);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		if(file.isDirectory()) {
			holder.icon.setImageResource(R.drawable.ic_folder);
		} else {
			holder.icon.setImageResource(R.drawable.ic_media_file);
		}
		holder.name.setText(file.getName());
		return v;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		File file = entries.get(position);
		if(file.isDirectory()) {
			navigateTo(file);
		} else {
			String choice = file.getAbsolutePath();

			Map<String, String> params = new HashMap<>();
			params.put("pick_file", choice);
			// Logged through the tracker directly, so RingtoneCache's per-count scoping in
			// logEvent does not apply.
			analytics.tracker.logEvent("file_picked", params);

			activity.openSound(choice);
		}
	}

	/*================================================================================================================*/
	public final boolean navigateUp() {
		// Returns false at the root, where there is no parent to move to.
		if(currentDir.equals(ROOT_DIRECTORY)) {
			return false;
		}
		navigateTo(currentDir.getParentFile());
		return true;
	}

	public final void navigateTo(File dir) {
		// With storage unmounted, currentDir and entries keep their previous contents.
		if(!Media.isExternalStorageMounted()) {
			Toasts.showLong(R.string.external_storage_unmounted);
			return;
		}
		// A null or vanished directory, e.g. the parent of a removed folder, falls back to the
		// root.
		if(dir == null || !dir.exists()) {
			dir = ROOT_DIRECTORY;
		}

		currentDir = dir;

		if(currentDir.equals(ROOT_DIRECTORY)) {
			activity.getSupportActionBar().setTitle(R.string.app_name_short);
			activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		} else {
			activity.getSupportActionBar().setTitle(currentDir.getName());
			activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Cleared before listing, so a null or empty listing leaves the list empty.
		entries.clear();
		File[] children = dir.listFiles(filter);

		if(children != null && children.length > 0) {
			Collections.addAll(entries, children);
			if(currentDir.equals(ROOT_DIRECTORY)) {
				// The secondary storage is added unfiltered and only when the root listing itself
				// found something.
				final File secondaryStorage = Media.getSecondaryStorage();
				if(secondaryStorage != null) {
					entries.add(secondaryStorage);
				}
			}
			Collections.sort(entries, FILE_ORDER);
		}

		// Analytics
		children = dir.listFiles();
		if(children == null) {
			notifyDataSetChanged();
			return;
		}
		final Set<String> extensions = new HashSet<>();
		for(File file : children) {
			// Directories give the same result from both filters and so never count; the set keeps
			// one event per extension, e.g. three flac files and one ogg file log two events.
			if(!AUDIO_FILTER.accept(file) && EXTENDED_AUDIO_FILTER.accept(file)) {
				extensions.add(Media.getExtension(file));
			}
		}
		if(!extensions.isEmpty()) {
			for(String extension : extensions) {
				Map<String, String> params = new HashMap<>();
				params.put("file_format", extension);
				analytics.trackEvent("file_formats", params);
			}
		}
		// End analytics

		notifyDataSetChanged();
	}

	/*=============================================[  PRIVATE INNER  ]================================================*/

	static final class ViewHolder {
		ImageView icon;
		TextView  name;
	}
}
