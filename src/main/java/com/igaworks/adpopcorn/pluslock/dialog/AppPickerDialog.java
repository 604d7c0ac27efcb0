/*
 * The constructor builds the whole dialog. It turns each package name of appList into its app
 * label, lists the labels on a dimmed, padded backdrop, and on a click saves the pick, asks the
 * drawer to redraw its favourites and closes. labels and appList share positions, and the click
 * handler relies on that to map a row back to its package.
 */
package com.igaworks.adpopcorn.pluslock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.igaworks.adpopcorn.pluslock.core.PlusLockCore;
import com.igaworks.adpopcorn.pluslock.drawer.DrawerUILayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lists the launchable apps by name. A pick adds the package to the drawer's favourites and to the
 * JSON object kept under "pluslock_favorite_app_info_list", whose keys are package names.
 */
public class AppPickerDialog extends Dialog {

	private static final String FAVORITE_KEY = "pluslock_favorite_app_info_list";

	/**
	 * appList and favoriteApps are raw lists of package-name strings. favoriteApps is changed in
	 * place, so the caller sees each new pick through the same list.
	 */
	public AppPickerDialog(final Context context, final DrawerUILayout drawer, final ArrayList appList, final ArrayList favoriteApps, int theme) {
		super(context, theme);

		final PackageManager pm = context.getPackageManager();
		final ArrayList<String> labels = new ArrayList<String>();
		for (Object packageName : appList) {
			// getLabel falls back to the package name when the label cannot be read, so labels
			// always has one entry for each app.
			labels.add(getLabel(pm, (String) packageName));
		}

		ListView listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String packageName = (String) appList.get(position);
				try {
					PlusLockCore core = PlusLockCore.getInstance(context);
					String saved = core.loadStringData(context, FAVORITE_KEY, "");
					// A missing or empty stored value starts a new object. Text that is not JSON
					// throws into the catch, so that pick is neither saved nor added, but the
					// drawer still refreshes and the dialog still closes.
					JSONObject favorites = saved != null && saved.length() > 0 ? new JSONObject(saved) : new JSONObject();
					// Keys are package names, so picking the same app twice overwrites its label
					// instead of adding a second entry.
					favorites.put(packageName, labels.get(position));
					core.saveStringData(context, FAVORITE_KEY, favorites.toString());
					// Keeps the in-memory list free of duplicates, matching the JSON keys.
					if (!favoriteApps.contains(packageName)) {
						favoriteApps.add(packageName);
					}
				}
				catch (Exception e) {}
				drawer.refreshFavoriteApps();
				dismiss();
			}
		});

		// 32 dp in pixels; for example, at a density of 3 this gives 96 px on each side.
		int margin = (int) (32 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		// Semi-transparent black (ARGB alpha 0x99) behind the list.
		layout.setBackgroundColor(0x99000000);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(margin, margin, margin, margin);
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}

	private static String getLabel(PackageManager pm, String packageName) {
		try {
			return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
		}
		catch (Exception e) {
			return packageName;
		}
	}
}
