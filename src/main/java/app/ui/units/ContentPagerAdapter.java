/*
 * Feeds a view pager with one fragment per item; the destination given at construction fixes both
 * where the data comes from and which fragment each page gets. The glossary-query destination
 * reads rows from a content-provider cursor opened by refresh, while the other destinations read
 * from the given item list. getCount, getItemAt and getItem all switch on the same destination.
 * refresh reloads or reorders the data, and close releases the cursor.
 */
package app.ui.units;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.model.Asset;
import app.model.GlossaryItem;
import app.util.LocalRepository;
import app.util.Logger;

import io.seldatra.android.Navigator;
import io.seldatra.android.Navigator.Destination;
import io.seldatra.android.database.DatabaseContract.GlossaryEntry;

import java.util.ArrayList;
import java.util.Collections;

public class ContentPagerAdapter extends FragmentStatePagerAdapter
{
	private Context context;
	private Destination destination;
	private ArrayList<Asset> items;
	private Cursor cursor;
	private String query;
	private Asset selectedItem;

	public ContentPagerAdapter(Context context, FragmentManager fm, Destination destination, ArrayList<Asset> items, Asset selectedItem, String query)
	{
		super(fm);
		this.context = context;
		this.destination = destination;
		this.items = items;
		this.selectedItem = selectedItem;
		this.query = query;
		Logger.logf("destination: %s", destination);
			
		// getCount reads the cursor for the glossary query, so the cursor must be opened here,
		// before the pager asks for the count; the other destinations already hold their list.
		switch(this.destination)
		{
			case ACTIVITY_VIEWPAGER_GLOSSARIES_QUERY:
			{
				refresh(false, true);
				break;
			}
		}
	}

	@Override
	public int getCount()
	{
		switch(destination)
		{
			case ACTIVITY_VIEWPAGER_GLOSSARIES_QUERY:
			{
				return cursor.getCount();
			}
			default:
			{
				return items != null ? items.size() : 0;
			}
		}
	}
	
	@Override
	public int getItemPosition(Object object)
	{
		// POSITION_NONE: pages are recreated on every data change
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position)
	{
		Logger.log(position);
		Fragment fragment = null;

		switch(destination)
		{
			case ACTIVITY_VIEWPAGER_FLASHCARDS_ASSETS:
			{
				Asset flashcard = getItemAt(position);
				fragment = Navigator.createFragment(Destination.FRAGMENT_FLASHCARD, flashcard, null, false, position, null);
				break;
			}
			case ACTIVITY_VIEWPAGER_QUESTIONS:
			{
				Asset question = getItemAt(position);
				fragment = Navigator.createFragment(Destination.FRAGMENT_QUESTION, question, selectedItem, false, position, null);
				break;
			}
			case ACTIVITY_VIEWPAGER_GLOSSARIES_QUERY:
			{
				GlossaryItem asset = getItemAt(position);
				fragment = Navigator.createFragment(Destination.FRAGMENT_GLOSSARY, asset, null, false, position, null);
				break;
			}
			case ACTIVITY_VIEWPAGER_GLOSSARIES_ASSETS:
			{
				Asset asset = getItemAt(position);
				fragment = Navigator.createFragment(Destination.FRAGMENT_GLOSSARY, asset, null, false, position, null);
				break;
			}
			case ACTIVITY_VIEWPAGER_QUESTIONS_REVIEW:
			{
				Asset question = getItemAt(position);
				fragment = Navigator.createFragment(Destination.FRAGMENT_QUESTION_REVIEW, question, selectedItem, false, position, null);
				break;
			}
		}
		
		// Destinations with no case here get an empty Fragment instead of null.
		if(fragment == null)
		{
			fragment = new Fragment();
		}
		
		return fragment;
	}
	
	/**
	 * Returns the item through an unchecked cast, so T must match what the destination holds:
	 * GlossaryItem for the query, Asset for the others. Flashcards are reloaded from the
	 * repository by id on each call. For the query, the cursor is moved to the position and a
	 * GlossaryItem is built from that row.
	 */
	public <T extends Asset> T getItemAt(int position)
	{
		Logger.logf("position: %d", position);
		T item = null;
		
		switch(destination)
		{
			case ACTIVITY_VIEWPAGER_FLASHCARDS_ASSETS:
			{
				Asset flashcard = LocalRepository.getFlashcard(context, items.get(position).id);
				item = (T) flashcard;
				break;
			}
			case ACTIVITY_VIEWPAGER_QUESTIONS:
			case ACTIVITY_VIEWPAGER_GLOSSARIES_ASSETS:
			case ACTIVITY_VIEWPAGER_QUESTIONS_REVIEW:
			{
				item = (T)items.get(position);
				break;
			}
			case ACTIVITY_VIEWPAGER_GLOSSARIES_QUERY:
			{
				cursor.moveToPosition(position);
				item = (T)new GlossaryItem(cursor);
			}
		}
		
		return item;
	}
	
	public void reshuffle()
	{
		Logger.trace();
		refresh(true, true);
	}
	
	/**
	 * Closes the glossary query's cursor, if one is open; its host calls this when destroyed.
	 */
	public void close()
	{
		if(cursor != null)
			cursor.close();
	}
	
	public void refresh(boolean shuffle, boolean notify)
	{
		Logger.logf("shuffle: %b, notify: %b", shuffle, notify);
		
		switch(destination)
		{
			case ACTIVITY_VIEWPAGER_GLOSSARIES_QUERY:
			{
				// An empty query lists every glossary entry; any other text gets a filter URI that
				// limits the rows. query must not be null for this destination.
				Uri uri = this.query.isEmpty() ?
					GlossaryEntry.CONTENT_URI : GlossaryEntry.buildFilterUri(this.query);

				// The previous cursor is closed before it is replaced, so only one is open at a
				// time.
				close();
				// Shuffling orders rows with SQL RANDOM(); otherwise rows sort by name, ignoring
				// case.
				cursor = context.getContentResolver().query(
					uri, GlossaryItem.PROJECTION, null, null,
					shuffle ? "RANDOM()" : "name COLLATE NOCASE");

				break;
			}
			case ACTIVITY_VIEWPAGER_GLOSSARIES_ASSETS:
			case ACTIVITY_VIEWPAGER_FLASHCARDS_ASSETS:
			{
				// Asset lists are shuffled in place; the question destinations ignore shuffle.
				if(shuffle)
					Collections.shuffle(items);
				break;
			}
		}
		
		// Because getItemPosition returns POSITION_NONE, this notification rebuilds every page in
		// the new order.
		if(notify)
			notifyDataSetChanged();
	}
}
