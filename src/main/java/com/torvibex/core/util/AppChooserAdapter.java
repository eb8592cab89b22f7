/*
 * Adapter that shows a list of resolved apps, one row per ResolveInfo, with the app's icon and
 * label. ShareDialog builds it over its sorted list and shares that same list, so a row's position
 * equals the index the dialog's click handler reads. Rows are recycled through a ViewHolder kept
 * in each view's tag.
 */
package com.torvibex.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvibex.ringtoneslices.R;

import java.util.List;

public final class AppChooserAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ResolveInfo> mApps;
    private PackageManager packageManager;

    public AppChooserAdapter(Context context, List<ResolveInfo> apps) {
        mInflater = LayoutInflater.from(context);
        mApps = apps;
        packageManager = context.getPackageManager();
    }

    @Override
    public final int getCount() {
        return mApps.size();
    }

    @Override
    public final Object getItem(int position) {
        return mApps.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Icon and label are looked up through the PackageManager on every bind, including for
     * recycled rows.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        final ResolveInfo app = mApps.get(position);

        // A fresh row is inflated and its two child views cached in a ViewHolder; a recycled row
        // reuses the holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_app_chooser, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.title = (TextView) convertView.findViewById(R.id.app_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This package name marks the placeholder entry that ShareDialog inserts; it is not an
        // installed app, so a bundled drawable is used for its icon.
        if (app.activityInfo.packageName.equals("com.firebase.invites.hack")) {
            holder.icon.setImageResource(R.drawable.ic_action_invitation);
        } else {
            holder.icon.setImageDrawable(app.loadIcon(packageManager));
        }
        holder.title.setText(app.loadLabel(packageManager));

        return convertView;
    }

    static final class ViewHolder {
        public ImageView icon;
        public TextView title;
    }

}
