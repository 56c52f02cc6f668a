package com.cyrorex.practicespeakingenglish;

import android.content.Context;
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
import java.util.List;

/**
 * Lists words with a done flag and filters them by prefix, keeping the full list in m_WordsBackup.
 */
public class AdapterWords extends BaseAdapter implements ListAdapter, Filterable
{
	private ArrayList<Word> m_Words = new ArrayList<Word>();
	private ArrayList<Word> m_WordsBackup = new ArrayList<Word>();

	private Context context;
	private Filter wordsFilter = null;

	public AdapterWords(Context context, ArrayList<String> sWords,
			ArrayList<Integer> iWords)
	{
		// iWords must hold at least as many entries as sWords; only a value of exactly 1 marks a
		// word done.
		for(int i = 0; i < sWords.size(); i++)
			m_Words.add(new Word(sWords.get(i), (iWords.get(i) == 1)));

		// Both fields point to one list until the first filter publishes a different list.
		m_WordsBackup = m_Words;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return m_Words.size();
	}

	@Override
	public String getItem(int pos)
	{
		return m_Words.get(pos).word;
	}

	@Override
	public long getItemId(int pos)
	{
		// -1 for an empty list, otherwise 0 for every row.
		return m_Words.size() == 0 ? -1 : 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		// check if the view already exists
		// if so, no need to inflate and findViewById again!
		if(view == null)
		{
			// Inflate the custom row layout from your XML.
			view = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.listview_words, null);
		}

		// reference the word text view
		TextView lblWord = view.findViewById(R.id.lblWord);
		lblWord.setText(m_Words.get(position).word);

		// reference button
		final ImageView btnDone = view.findViewById(R.id.btnDone);
		// Set again on every bind because rows are recycled, so the listener always carries the
		// current position.
		btnDone.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				FragmentWords.GetInstance().Listen(position);
			}
		});

		if(m_Words.get(position).done)
			btnDone.setImageResource(R.drawable.ic_complete2);
		else
		{
			// When voice is disabled a word not yet done shows no icon.
			if(Common.isVoiceEnable)
				btnDone.setImageResource(R.drawable.ic_mic_black_24dp);
			else
				btnDone.setImageDrawable(null);
		}

		return view;
	}

	public void SetDone(int index)
	{
		// index refers to the full list; filtered lists hold the same Word objects, so the change
		// shows there too.
		m_WordsBackup.get(index).done = true;
	}

	/**
	 * Counts only the rows currently shown, which may be a filtered subset.
	 */
	public int GetTotalWordsDone()
	{
		int result = 0;
		for(int i = 0; i < m_Words.size(); i++)
		{
			if(m_Words.get(i).done)
				result++;
		}
		return result;
	}

	@Override
	public Filter getFilter()
	{
		// Created once and reused for every filter request.
		if(wordsFilter == null)
			wordsFilter = new WordsFilter();
		return wordsFilter;
	}

	private class WordsFilter extends Filter
	{
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			// Each constraint narrows the full list, not the previous result. This runs off the UI
			// thread, so the shown list is only replaced in publishResults.
			ArrayList<Word> allWords = m_WordsBackup; // always filter from the full list

			FilterResults results = new FilterResults();
			if(constraint == null || constraint.length() == 0)
			{
				results.values = allWords;
				results.count = allWords.size();
			}
			else
			{
				List<Word> wordsResult = new ArrayList<Word>();
				// Spaces are dropped and the match is a case-insensitive prefix, so "ap ple"
				// matches "Apples".
				String searchWord = constraint.toString().replace(" ", "");

				for(Word currentWord : allWords)
				{
					if(currentWord.word.toUpperCase().startsWith(
							searchWord.toUpperCase()))
					{
						wordsResult.add(currentWord);
					}
				}
				results.values = wordsResult;
				results.count = wordsResult.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results)
		{
			// No matches gives a fresh empty list, so no rows are shown.
			if(results.count == 0)
				m_Words = new ArrayList<Word>();
			else
				m_Words = (ArrayList<Word>) results.values;

			notifyDataSetChanged();
		}
	}

	class Word
	{
		public String word;
		public boolean done;

		Word(String s, boolean b)
		{
			word = s;
			done = b;
		}
	}

}
