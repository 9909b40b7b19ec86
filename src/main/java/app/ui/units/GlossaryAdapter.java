package app.ui.units;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.GlossaryItem;
import app.util.Logger;

import io.seldatra.android.Navigator;
import io.seldatra.android.database.DatabaseContract.GlossaryEntry;
import io.seldatra.statistics.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists glossary terms under an ad row at position 0: every term at first, then the rows of the
 * cursor it is given. A tap opens the glossary pager on that term.
 */
public class GlossaryAdapter extends AdAwareAdapter
{
	private List<GlossaryItem> items = new ArrayList<>();
	private String query;

	public GlossaryAdapter(Context context)
	{
		super(context);
		Logger.trace();
		try(Cursor cursor = context.getContentResolver().query(GlossaryEntry.CONTENT_URI, GlossaryItem.PROJECTION, null, null, "name COLLATE NOCASE"))
		{
			items = read(cursor);
		}
	}

	private static List<GlossaryItem> read(Cursor cursor)
	{
		List<GlossaryItem> items = new ArrayList<>();
		if(cursor != null)
		{
			for(cursor.moveToPosition(-1); cursor.moveToNext(); )
				items.add(new GlossaryItem(cursor));
		}
		return items;
	}

	/**
	 * Shows the cursor's rows; the cursor stays open, as its loader owns it. A null query means
	 * the rows are not filtered.
	 */
	public void setCursor(Cursor cursor, String query)
	{
		Logger.logf("query: %s", query);
		this.items = read(cursor);
		this.query = query;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount()
	{
		return items.size() + 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
	{
		if(getItemViewType(position) != TYPE_ADVIEW)
		{
			final int index = position - 1;
			TextView name = (TextView) viewHolder.itemView;
			name.setText(items.get(index).name);
			name.setOnClickListener(view -> Navigator.startDestinationActivity(
				context, Navigator.Destination.ACTIVITY_VIEWPAGER_GLOSSARIES_QUERY,
				null, null, query != null ? query : "", false, index, context.getString(R.string.section_glossary)));
		}
		else
			super.onBindViewHolder(viewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type)
	{
		if(type != TYPE_ADVIEW)
		{
			View view = LayoutInflater.from(context).inflate(R.layout.view_glossary_item, parent, false);
			return new RecyclerView.ViewHolder(view) { };
		}
		return super.onCreateViewHolder(parent, type);
	}
}
