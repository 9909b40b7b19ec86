/*
 * Lists flashcard units as cards below a banner row and opens the flashcards of a chosen unit,
 * filtered by the current State. loadUnits puts a header row first: the parent when drilled down,
 * otherwise a start-all row. Position 0 is the ad, and a click either drills into subunits, goes
 * back up, or starts the flashcard pager. bindUnit returns the row's card count so the click
 * handler can turn away empty units, and setState changes the filter and rebinds every row.
 */
package app.ui.units;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Assessment;
import app.model.Setting;
import app.study.FlashcardsFragment.State;
import app.util.LocalRepository;
import app.util.Logger;
import app.util.Premium;
import app.util.TimeFormatter;

import io.seldatra.android.Navigator;
import io.seldatra.statistics.R;

import java.util.ArrayList;
import java.util.List;

public class FlashcardAdapter extends AdAwareAdapter
{
	public FlashcardAdapter(Context context)
	{
		super(context);
		Logger.trace();
		// Two levels unless unit_levels is stored; its content must parse as an int. At three
		// levels, top-level units open their subunits.
		this.levels = 2;
		
		Setting setting = LocalRepository.getSetting(context, "unit_levels");
		if(setting != null)
			levels = Integer.parseInt(setting.content);
		
		Logger.logf("levels: %d", levels);
		loadUnits(null);
	}

	private int levels;
	private Assessment parentUnit;
	private List<Assessment> units = new ArrayList<>();
	/**
	 * Flashcard filter passed to every count and fetch; it is null until setState is called.
	 */
	private State state;
	
	private void loadUnits(Assessment parent)
	{
		Logger.logf("parentUnitId: %s", parent);
		parentUnit = parent;
		// Units are kept even when they have no flashcards; they show a count of 0. The header is
		// inserted into the list the repository returns.
		units = LocalRepository.getUnits(context, parent != null ? parent.id : 0);
		
		if(parent == null)
		{
			parent = new Assessment();
			parent.name = context.getString(R.string.start_all_flashcards);
		}
		
		units.add(0, parent);
		notifyDataSetChanged();
	}
	
	private int bindUnit(FlashcardHolder holder, final Assessment unit, boolean isLocked, boolean parent)
	{
		Logger.trace();
		
		holder.name.setText(TimeFormatter.formatName(unit.name));
		holder.extraInfo.setVisibility(View.VISIBLE);
		holder.icon.setVisibility(View.VISIBLE);
		
		// Id 0 is the start-all row and counts every flashcard in the state; other rows count only
		// their unit's flashcards.
		int size;
		if(unit.id == 0)
			size = LocalRepository.countFlashcards(context, state);
		else
			size = LocalRepository.countUnitFlashcards(context, unit.id, state);
		
		holder.extraInfo.setText("(" + size + ")");
		holder.progressHolder.setVisibility(View.GONE);
		holder.check.setVisibility(View.GONE);
		
		// Locked rows show a lock, white on header rows and blue on child rows. Open rows show a
		// flashcards icon, white only on the id-0 row.
		if(isLocked)
			holder.icon.setImageDrawable(ContextCompat.getDrawable(context, unit.id == 0 || unit == parentUnit ? R.drawable.ic_lock_white : R.drawable.ic_lock_blue));
		else
			holder.icon.setImageDrawable(ContextCompat.getDrawable(context, unit.id == 0 ? R.drawable.ic_flashcards_white : R.drawable.ic_flashcards_dark));

		return size;
	}
	
	/**
	 * Rebinds every row, so the shown counts and the count each click handler captures follow the
	 * new state.
	 */
	public void setState(State state)
	{
		Logger.logf("state: %s", state);
		this.state = state;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount()
	{
		// One extra row for the banner at position 0.
		return units.size() + 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
	{
		if(getItemViewType(position) != TYPE_ADVIEW)
		{
			final int index = position - 1;
			final FlashcardHolder holder = (FlashcardHolder) viewHolder;
			final Assessment unit = units.get(index);

			final boolean parent = parentUnit == unit;
			// A unit is locked when it is premium and the user is not. Inside a drilled-down
			// level, the parent's premium flag decides for every row, and premium then applies the
			// user check again.
			boolean isLocked = unit.premium && !Premium.getInstance().isPremium(context);

			if (parentUnit != null)
				isLocked = parentUnit.premium;

			Logger.logf("parent: %b", parent);
			final boolean premium = isLocked && !Premium.getInstance().isPremium(context);

			if (unit.id != 0 && !parent)
			{
				holder.extraInfo.setVisibility(View.VISIBLE);
				holder.extraInfo.setTextColor(ContextCompat.getColor(context, R.color.grey));
				holder.name.setAllCaps(false);
				holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.card_light));
				holder.name.setTextColor(ContextCompat.getColor(context, R.color.dark));
				holder.arrow.setVisibility(View.GONE);
			}
			else
			{
				holder.extraInfo.setVisibility(View.VISIBLE);
				holder.extraInfo.setTextColor(ContextCompat.getColor(context, R.color.light));
				holder.name.setAllCaps(unit.id == 0);
				holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.grey));
				holder.name.setTextColor(ContextCompat.getColor(context, R.color.card_light));
				holder.arrow.setVisibility(parent ? View.VISIBLE : View.GONE);
			}
			
			// The count is captured at bind time; setState and loadUnits rebind, so it stays
			// current.
			final int count = bindUnit(holder, unit, premium, parent);
			
			holder.card.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					final Assessment assessment = units.get(index);
					
					// Clicking the parent header returns to the top level; at three levels a
					// top-level unit drills in.
					if(parentUnit == assessment)
						loadUnits(null);
					else if(levels == 3 && parentUnit == null && assessment.id != 0)
						loadUnits(assessment);
					else
					{
						// A locked row opens the upgrade screen, and a row with 0 cards shows a
						// toast instead of opening an empty pager.
						if(premium)
							Navigator.startUpgradeActivity(context);
						else if(count == 0)
							Toast.makeText(context, R.string.no_flashcards_available, Toast.LENGTH_LONG).show();
						else
						{
							Logger.logf("flashcardSize: %d, unitId: %d, state: %s", count, unit.id, state);
							// Opens the pager at position 0 with the unit's flashcards for the
							// state. The title is the flashcards section name for id 0 and the
							// formatted unit name otherwise. This uses the unit bound to the row,
							// while the back and drill checks above read units by index at click
							// time.
							Navigator.startDestinationActivity(
								context, Navigator.Destination.ACTIVITY_VIEWPAGER_FLASHCARDS_ASSETS,
								null, LocalRepository.getFlashcards(context, unit.id, state),
								null, false, 0, unit.id == 0 ? context.getString(R.string.section_flashcards) : TimeFormatter.formatName(unit.name));
						}
					}
				}
			});
		}
		else
			super.onBindViewHolder(viewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type)
	{
		Logger.logf("type: %s", type);
		// Non-ad types use the unit card layout; the ad type gets the base class's banner holder.
		if(type != TYPE_ADVIEW)
		{
			LayoutInflater li = LayoutInflater.from(context);
			View view = li.inflate(R.layout.view_unit_list_item, parent, false);
			
			return new FlashcardHolder(view);
		}
		
		return super.onCreateViewHolder(parent, type);
	}
	
	/**
	 * Views of one flashcard unit card, looked up once; unlike the assessment card, it holds no
	 * chart.
	 */
	public static class FlashcardHolder extends RecyclerView.ViewHolder
	{
		public TextView name;
		public ImageView check;
		public ImageView icon;
		public ImageView arrow;
		public TextView extraInfo;
		public View progressHolder;
		public CardView card;

		public FlashcardHolder(View itemView)
		{
			super(itemView);
			
			card = itemView.findViewById(R.id.card_view);
			progressHolder = itemView.findViewById(R.id.progress_holder);
			
			check = itemView.findViewById(R.id.chart_check);
			name = itemView.findViewById(R.id.text_name);
			icon = itemView.findViewById(R.id.icon);
			extraInfo = itemView.findViewById(R.id.extra_info);
			arrow = itemView.findViewById(R.id.arrow);
		}
	}
}
