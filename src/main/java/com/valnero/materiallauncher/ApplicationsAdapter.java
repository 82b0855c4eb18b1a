package com.valnero.materiallauncher;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import su.levenetc.android.badgeview.BadgeView;

/**
 * Adapter of the apps list. It shows the list it is built with, which MainActivity fills, sorts
 * and clears, so each row reflects the item at the same index.
 */
public class ApplicationsAdapter extends RecyclerView.Adapter<ApplicationsAdapter.ViewHolder> {

	private final List<ApplicationItem> applicationItems;
	private final Context context;

	public ApplicationsAdapter(List<ApplicationItem> applicationItems, Context context) {
		this.applicationItems = applicationItems;
		this.context = context;
	}

	/**
	 * One launchable app as the list shows it.
	 */
	public static class ApplicationItem {
		public String label;
		public String packageName;
		public Drawable icon;
		public boolean hasNotifications;
		public int notificationCount;
		public boolean visible;
		public int badgeColor;
		public int backgroundColor;
		public int textColor;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final ImageView icon;
		final TextView label;
		final BadgeView badge;

		ViewHolder(View itemView) {
			super(itemView);
			icon = itemView.findViewById(R.id.app_icon);
			label = itemView.findViewById(R.id.app_label);
			badge = itemView.findViewById(R.id.app_badge);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row itself; the parent is passed
		// only so the row's layout params are resolved against it.
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.application_item, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// The item is final so the click listener keeps the item bound now. A recycled holder gets
		// a new listener on every bind, so a click never launches the app of the row's earlier
		// item.
		final ApplicationItem item = applicationItems.get(position);
		// Every shown field is set on each bind, because holders are recycled and would otherwise
		// keep the values of the item they showed before.
		holder.icon.setImageDrawable(item.icon);
		holder.label.setText(item.label);
		holder.label.setTextColor(item.textColor);
		holder.itemView.setBackgroundColor(item.backgroundColor);
		holder.badge.setValue(item.notificationCount);
		holder.badge.setBackgroundColor(item.badgeColor);
		holder.badge.setVisibility(item.hasNotifications ? View.VISIBLE : View.GONE);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(item.packageName);
				// getLaunchIntentForPackage returns null when the package has no launcher
				// activity, for example after it was removed since the list loaded. The click then
				// does nothing.
				if (launchIntent != null) context.startActivity(launchIntent);
			}
		});
	}

	@Override
	public int getItemCount() {
		return applicationItems.size();
	}

	/**
	 * @param packageName Package of the wanted item
	 * @return The index of the item of that package, or null when the list holds none, which
	 * ends the notification receiver's lookup in the NullPointerException it catches
	 */
	public Integer indexOfPackage(String packageName) {
		for (int i = 0; i < applicationItems.size(); i++) {
			// Each item needs a packageName, since equals is called on it. With duplicate packages
			// the first index is returned.
			if (applicationItems.get(i).packageName.equals(packageName)) return i;
		}
		return null;
	}

	/**
	 * Called after a reload has emptied the list. The adapter keeps no state besides that list,
	 * so there is nothing more to reset.
	 */
	public void reset() {
	}
}
