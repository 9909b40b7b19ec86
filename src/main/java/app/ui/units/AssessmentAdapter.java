/*
 * Lists assessment units as cards below a banner row, showing each unit's answer progress as a pie
 * chart and letting the user drill into subunits or open a unit's summary. loadUnits fills the
 * units list for one level and puts a header row first: the chosen parent when drilled down,
 * otherwise a custom-assessment row. The base class makes position 0 the ad, so content position p
 * shows units[p-1]. onBindViewHolder styles the card and works out the lock, bindUnit fills in the
 * counts and the chart, and the click listener either calls loadUnits again or opens the upgrade
 * or summary screen.
 */
package app.ui.units;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.chart.PieSlice;
import app.model.AnswerRecord;
import app.model.Assessment;
import app.model.Setting;
import app.util.LocalRepository;
import app.util.Logger;
import app.util.Premium;
import app.util.TimeFormatter;

import io.seldatra.android.Navigator;
import io.seldatra.android.ui.PieChart;
import io.seldatra.statistics.R;

import java.util.ArrayList;
import java.util.List;

public class AssessmentAdapter extends AdAwareAdapter
{
	public AssessmentAdapter(Context context)
	{
		super(context);
		Logger.trace();
		// Two levels unless the stored unit_levels setting says otherwise; its content must parse
		// as an int, or Integer.parseInt throws NumberFormatException. With 3 levels, top-level
		// units open their subunits instead of a summary.
		this.levels = 2;
		
		Setting setting = LocalRepository.getSetting(context, "unit_levels");
		if(setting != null)
			levels = Integer.parseInt(setting.content);
		
		Logger.logf("levels: %d", levels);
		// Starts at the top level, so parentUnit is null and the header row is the custom
		// assessment.
		loadUnits(null);
	}
	
	private int levels;
	/**
	 * Unit whose subunits are listed, or null at the top level; rows are compared to it by
	 * reference to find the header.
	 */
	private Assessment parentUnit;
	private List<Assessment> units = new ArrayList<>();
	
	private void loadUnits(Assessment parent)
	{
		Logger.logf("parentUnitId: %s", parent);
		parentUnit = parent;
		units = new ArrayList<>();

		// Top-level units are fetched with parent id 0. Units without questions are dropped, so a
		// level where no unit has questions shows only the header row.
		for(Assessment assessment : LocalRepository.getUnits(context, parent != null ? parent.id : 0))
		{
			Logger.logf("Loading unit: %s", assessment.name);
			if(LocalRepository.countQuestions(context, assessment.id) > 0)
				units.add(assessment);
		}
		
		if(parent == null)
		{
			parent = new Assessment();
			parent.name = context.getString(R.string.custom_assessment);
		}
		
		// The header always sits at index 0 of units, above the child units.
		units.add(0, parent);
		notifyDataSetChanged();
	}

	/**
	 * Rebinds every row, so each shows its current progress.
	 */
	public void refresh()
	{
		Logger.trace();
		notifyDataSetChanged();
	}

	private void bindUnit(AssessmentHolder holder, final Assessment unit, final boolean isLocked, final boolean isParent)
	{
		Logger.trace();
		
		float percentCorrect = 0;
		long averageTime = 0;
		ArrayList<PieSlice> slices = new ArrayList<>();
		ArrayList<AnswerRecord> records = new ArrayList<>();

		// A unit with id 0 covers every question; any other unit covers its own questions plus
		// those of its subcategories.
		records.addAll(unit.id == 0 ? LocalRepository.getAllQuestions(context) : LocalRepository.getAssessmentQuestionsWithSubcategories(context, unit.id));
		
		long totalTime = 0;
		int correctlyAnswered = 0;
		int incorrectlyAnswered = 0;
		for(AnswerRecord record : records)
		{
			// state 5 is a correct answer, state 6 an incorrect one; other states are not counted
			if(5 == record.answer_state_state)
			{
				correctlyAnswered++;
				totalTime += record.state_time;
			}
			else if(6 == record.answer_state_state)
			{
				incorrectlyAnswered++;
				totalTime += record.state_time;
			}
		}
		
		// Only answered records feed the percentage and the time, while records.size() still
		// counts every record in the shown total. Example: 3 correct and 1 incorrect give answered
		// 4 and percentCorrect 100/4*3 = 75.
		int answered = correctlyAnswered + incorrectlyAnswered;
		boolean hasAnswers = answered > 0;
		if(hasAnswers)
		{
			averageTime = totalTime / answered;
			percentCorrect = 100f / answered * correctlyAnswered;
			Logger.logf("percentCorrect: %s", percentCorrect);

			// A child unit's chart sets the correct color against the incorrect color, e.g. 75 and
			// 25; the id-0 row and the parent header use the light color for the remainder, to
			// match their grey card.
			if(unit.id != 0 && unit != parentUnit)
			{
				PieSlice slice;
				
				slice = new PieSlice();
				slice.setValue(percentCorrect);
				slice.setColor(ContextCompat.getColor(context, R.color.correct));
				slices.add(slice);
				
				slice = new PieSlice();
				slice.setValue(100 - percentCorrect);
				slice.setColor(ContextCompat.getColor(context, R.color.incorrect));
				slices.add(slice);
			}
			else
			{
				PieSlice slice;
				
				slice = new PieSlice();
				slice.setValue(percentCorrect);
				slice.setColor(ContextCompat.getColor(context, R.color.correct));
				slices.add(slice);

				slice = new PieSlice();
				slice.setValue(100 - percentCorrect);
				slice.setColor(ContextCompat.getColor(context, R.color.light));
				slices.add(slice);
			}
		}
		else
		{
			// With nothing answered, the chart is one full slice: light on header rows, grey on
			// child units.
			PieSlice slice;
			
			if(unit.id == 0)
			{
				slice = new PieSlice();
				slice.setValue(100f);
				slice.setColor(ContextCompat.getColor(context, R.color.light));
			}
			else
			{
				slice = new PieSlice();
				slice.setValue(100f);
				slice.setColor(ContextCompat.getColor(context, unit == parentUnit ? R.color.light : R.color.grey));
			}
			
			slices.add(slice);
		}
		
		holder.extraInfo.setVisibility(View.VISIBLE);
		
		// A locked row hides the chart and shows only the record count and a lock icon, white on
		// header rows and blue on child rows.
		if(isLocked)
		{
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageDrawable(ContextCompat.getDrawable(context, unit.id == 0 || unit == parentUnit ? R.drawable.ic_lock_white : R.drawable.ic_lock_blue));
			holder.extraInfo.setText("(" + records.size() + ")");
			holder.chart.setVisibility(View.GONE);
			holder.check.setVisibility(View.GONE);
		}
		else
		{
			holder.chart.setVisibility(View.VISIBLE);
			// Header rows and, at three levels, top-level units show only the record count and a
			// quiz icon, with no percentage or progress.
			if(isParent || (levels == 3 && parentUnit == null && unit.id != 0))
			{
				holder.extraInfo.setText("(" + records.size() + ")");
				holder.progressHolder.setVisibility(View.GONE);
				
				holder.icon.setImageDrawable(ContextCompat.getDrawable(context, isParent ? R.drawable.ic_quiz_white : R.drawable.ic_quiz_dark));
				holder.icon.setVisibility(View.VISIBLE);
			}
			else
			{
				// Shows e.g. "75% - <time>   (4)", where the time is the summed answer time, not
				// the average; without answers only the count appears.
				holder.extraInfo.setText((hasAnswers ? Math.round(percentCorrect) + "% - " + TimeFormatter.format(totalTime) : "") + "   (" + records.size() + ")");
				
				holder.progressHolder.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.GONE);
			}
		}

		holder.name.setText(TimeFormatter.formatName(unit.name));
		holder.chart.setCenterTextSize(0);
		holder.chart.setPercentTextSize(0);
		holder.chart.setAnimatedFlag(true);
		holder.chart.setAnimatorDuration(400);
		holder.chart.setStartAngle(270);
		holder.chart.setPieData(slices);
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
		Logger.logf("position: %d", position);
		if(getItemViewType(position) != TYPE_ADVIEW)
		{
			// Position 0 is the ad row, so content row p maps to units[p-1].
			final int index = position-1;
			final AssessmentHolder holder = (AssessmentHolder) viewHolder;
			final Assessment unit = units.get(index);
			
			final boolean parent = parentUnit == unit;
			// A unit is locked when it is premium and the user is not. Inside a drilled-down
			// level, the parent's premium flag decides for every row, and premium then applies the
			// user check again, so premium users see no locks.
			boolean isLocked = unit.premium && !Premium.getInstance().isPremium(context);
			
			if(parentUnit != null)
				isLocked = parentUnit.premium;
			
			Logger.logf("parent: %b", parent);
			final boolean premium = isLocked && !Premium.getInstance().isPremium(context);
			
			// Child units get a light card with dark text. Header rows get a grey card with light
			// text, capitals only on the id-0 row, and a back arrow only on the parent header.
			if(unit.id != 0 && !parent)
			{
				holder.extraInfo.setVisibility(View.VISIBLE);
				holder.extraInfo.setTextColor(ContextCompat.getColor(context, R.color.grey));
				holder.name.setAllCaps(false);
				holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.card_light));
				holder.name.setTextColor(ContextCompat.getColor(context, R.color.dark));
				holder.arrow.setVisibility(View.GONE);
			}
			else
			{
				holder.extraInfo.setVisibility(View.VISIBLE);
				holder.extraInfo.setTextColor(ContextCompat.getColor(context, R.color.light));
				holder.name.setAllCaps(unit.id == 0);
				holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.grey));
				holder.name.setTextColor(ContextCompat.getColor(context, R.color.card_light));
				holder.arrow.setVisibility(parent ? View.VISIBLE : View.GONE);
			}
			
			bindUnit(holder, unit, premium, parent);
			
			holder.cardView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The unit is read from the current units list at click time, using the index
					// captured at bind time.
					final Assessment assessment = units.get(index);
					
					// Clicking the parent header returns to the top level, and at three levels a
					// top-level unit opens its subunits. Otherwise a locked row opens the upgrade
					// screen and an open row opens the summary, passing the unit, whether its id
					// is positive, its row index and its shown name.
					if(parentUnit == assessment)
						loadUnits(null);
					else if(levels == 3 && parentUnit == null && assessment.id != 0)
						loadUnits(assessment);
					else
					{
						if(premium)
							Navigator.startUpgradeActivity(context);
						else
						{
							Navigator.startDestinationActivity(
								context, Navigator.Destination.ACTIVITY_VIEW_ASSESSMENT_SUMMARY,
								assessment, null, null, assessment.id > 0, index, (String) holder.name.getText());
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
		// Every type except the ad type uses the unit card layout; the ad type falls back to the
		// base class's banner holder.
		if(type != TYPE_ADVIEW)
		{
			LayoutInflater li = LayoutInflater.from(context);
			View view = li.inflate(R.layout.view_unit_list_item, parent, false);
			
			return new AssessmentHolder(context, view);
		}
		
		return super.onCreateViewHolder(parent, type);
	}

	/**
	 * Holds the views of one unit card, looked up once when the holder is created.
	 */
	public static class AssessmentHolder extends RecyclerView.ViewHolder
	{
		public PieChart chart;
		public TextView name;
		public ImageView check;
		public ImageView icon;
		public ImageView arrow;
		public TextView extraInfo;
		public View progressHolder;
		public CardView cardView;
		
		public AssessmentHolder(Context context, View itemView)
		{
			super(itemView);
			
			this.cardView = itemView.findViewById(R.id.card_view);
			
			this.progressHolder = itemView.findViewById(R.id.progress_holder);
			this.chart = itemView.findViewById(R.id.chart_progress);
			this.check = itemView.findViewById(R.id.chart_check);
			this.name = itemView.findViewById(R.id.text_name);
			this.icon = itemView.findViewById(R.id.icon);
			this.extraInfo = itemView.findViewById(R.id.extra_info);
			this.arrow = itemView.findViewById(R.id.arrow);
		}
	}
}
