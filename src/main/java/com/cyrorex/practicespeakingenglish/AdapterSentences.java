/*
 * Shows each recognized sentence as a list row. A rotating image marks the one row whose position
 * equals the match index given at construction. Each time that matched row is bound, it also plays
 * the correct-answer sound.
 */
package com.cyrorex.practicespeakingenglish;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterSentences extends BaseAdapter implements ListAdapter, Filterable
{
	/**
	 * Holds the list passed to the constructor, not a copy, so later changes by the caller show up
	 * on the next redraw.
	 */
	ArrayList<String> mSentences = new ArrayList<String>();
	Context mContext;
	/**
	 * Position of the recognized result that matched the typed sentence, or -1 when none did. For
	 * example, 2 marks the third row.
	 */
	int mDoneIndex;

	public AdapterSentences(Context c, ArrayList<String> sentences, int index)
	{
		mSentences = sentences;
		mContext = c;
		mDoneIndex = index;
		Log.d(">>>>>>>>>>", "Match index: " + index);
	}

	@Override
	public int getCount()
	{
		return mSentences.size();
	}

	@Override
	public String getItem(int pos)
	{
		return mSentences.get(pos);

	}

	@Override
	public long getItemId(int pos)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		// check if the view already exists
		// if so, no need to inflate and findViewById again!
		if(view == null)
		{
			// Inflate the custom row layout from your XML.
			view = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.listview_sentence, null);

		}

		// reference the sentence text view
		final TextView lblSentence = view.findViewById(R.id.lblSentence);
		lblSentence.setText(mSentences.get(position));

		// reference button
		final ImageView btnMatch = view.findViewById(R.id.btnMatch);

		// The position > -1 test keeps a -1 index from ever marking a row. This branch runs on
		// every bind of that row, so the sound plays again whenever the row is redrawn.
		if(position > -1 && mDoneIndex == position)
		{
			btnMatch.setImageResource(R.drawable.ic_complete2);
			SoundMgr.GetInstance().PlaySound(SoundMgr.sfx_correct);
		}
		else
			btnMatch.setImageDrawable(null);

		return view;
	}

	@Override
	public Filter getFilter()
	{
		return null;
	}

}
