/*
 * Lists the papers array as rows labelled from paper_names; a tap stores the tapped paper's
 * drawable id in the static selectedPaperResId and then starts PhotoScreen.
 */
package com.km.draw.paperartist;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The paper chooser: a tap on a paper opens PhotoScreen with it.
 */
public class FrameSelector extends Activity implements AdapterView.OnItemClickListener {

	/** The paper PhotoScreen draws on. */
	public static int selectedPaperResId = R.drawable.paper_cream;

	/**
	 * Kept for the activity's lifetime so onItemClick can turn a row position back into a drawable
	 * id.
	 */
	private TypedArray papers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		papers = getResources().obtainTypedArray(R.array.papers);
		String[] names = getResources().getStringArray(R.array.paper_names);
		ArrayList<PaperItem> items = new ArrayList<PaperItem>();
		// names drives the loop, so papers needs at least as many entries; each paper is decoded
		// at full size for its row.
		for (int i = 0; i < names.length; i++) {
			items.add(new PaperItem(BitmapFactory.decodeResource(getResources(), papers.getResourceId(i, 0)),
					names[i], null));
		}
		ListView list = new ListView(this);
		list.setAdapter(new PaperItemAdapter(this, R.layout.row_paper, items));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position equals the array index because rows are added in array order.
		selectedPaperResId = papers.getResourceId(position, 0);
		startActivity(new Intent(this, PhotoScreen.class));
	}
}
