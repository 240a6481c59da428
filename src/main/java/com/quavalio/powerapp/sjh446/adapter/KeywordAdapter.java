/*
 * Backs a list view of keyword strings held in a raw ArrayList; the context must be the
 * KeywordActivity, which owns the list, deletes entries and shows the count. The count label is
 * refreshed in the constructor and on every notifyDataSetChanged, so callers that change the list
 * or call setKeywords must notify afterwards.
 */
package com.quavalio.powerapp.sjh446.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavalio.powerapp.main.KeywordActivity;
import com.quavalio.powerapp.main.R;

import java.util.ArrayList;

/**
 * Lists the alert keywords in stored order. Each row's delete control removes that keyword
 * through KeywordActivity while the toggle is on; the count label follows the list.
 */
public class KeywordAdapter extends BaseAdapter {

	private final Context context;
	private final int rowLayout;
	private ArrayList keywords;
	private boolean toggleOn = false;

	public KeywordAdapter(Context context, int rowLayout, ArrayList keywords) {
		this.context = context;
		this.rowLayout = rowLayout;
		this.keywords = keywords;
		((KeywordActivity) context).updateCount(getKeywordCount());
	}

	public void setKeywords(ArrayList keywords) {
		this.keywords = keywords;
	}

	public void setToggleState(boolean toggleOn) {
		// Takes effect on the next getView, so callers should notify after changing it.
		this.toggleOn = toggleOn;
	}

	public int getKeywordCount() {
		return keywords.size();
	}

	@Override
	public void notifyDataSetChanged() {
		((KeywordActivity) context).updateCount(getKeywordCount());
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return keywords.size();
	}

	@Override
	public Object getItem(int position) {
		return keywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(rowLayout, parent, false);
		TextView keywordText = (TextView) row.findViewById(R.id.keywordRow_tvKeyword);
		View deleteButton = row.findViewById(R.id.keywordRow_btnDelete);
		keywordText.setText((String) keywords.get(position));
		keywordText.setEnabled(toggleOn);
		deleteButton.setEnabled(toggleOn);
		// A fresh listener on each bind keeps a recycled row pointing at its current position, not
		// the one it was first built for.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((KeywordActivity) context).removeKeyword(position);
			}
		});
		return row;
	}
}
