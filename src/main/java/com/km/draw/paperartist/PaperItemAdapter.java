/*
 * Fills list rows with a PaperItem's title and thumbnail. A row is inflated and its views cached
 * in a ViewHolder on the row tag only when no recycled row is given; otherwise the tag is reused.
 * Every row is given full width and a quarter of PaperArtistScreen.screenHeight.
 */
package com.km.draw.paperartist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class PaperItemAdapter extends ArrayAdapter<PaperItem> {

	private Context context;
	private int layoutResId;
	private ArrayList<PaperItem> items = new ArrayList<PaperItem>();

	public PaperItemAdapter(Context context, int layoutResourceId, ArrayList<PaperItem> items) {
		super(context, layoutResourceId, items);
		this.layoutResId = layoutResourceId;
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {
			// The context must be an Activity, because it is cast to get the inflater.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResId, parent, false);
			holder = new ViewHolder();

			holder.titleView = (TextView) row.findViewById(R.id.text);
			holder.iconView = (ImageView) row.findViewById(R.id.image);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		PaperItem item = items.get(position);
		holder.titleView.setText(item.getTitle());
		holder.iconView.setImageBitmap(item.getThumbnail());
		// The height is recomputed on every bind. With a screenHeight of 1920 each row is 480
		// pixels tall, and it is 0 before PaperArtistScreen.onCreate has run.
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PaperArtistScreen.screenHeight / 4));
		return row;
	}

	static class ViewHolder {
		TextView titleView;
		ImageView iconView;
	}

}
