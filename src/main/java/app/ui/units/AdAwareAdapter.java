package app.ui.units;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AdHelper;
import app.util.Logger;
import app.util.Premium;

import io.seldatra.statistics.R;

import m4.h_2;

/**
 * A base adapter that offers ad functionality
 */
public abstract class AdAwareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	Context context;
	
	AdAwareAdapter(Context context)
	{
		Logger.trace();
		this.context = context;
	}
	
	private AdHolder adHolder;
	public static final int TYPE_ADVIEW = 1;
	public static final int TYPE_CONTENT = 2;
	
	public static class AdHolder extends RecyclerView.ViewHolder
	{
		FrameLayout adContainer;
		boolean adLoaded = false;
		
		AdHolder(Context context, View itemView)
		{
			super(itemView);

			adContainer = (FrameLayout) itemView.findViewById(R.id.adview_container);
		}
	}
	
	/**
	 * When disposing of an AdAwareAdapter, certain resources need to be disposed of as well, 
	 * such as the AdView
	 */
	public void destroyAds()
	{
		Logger.trace();
		if(adHolder != null && adHolder.adContainer != null)
		{
			int size = adHolder.adContainer.getChildCount();
			Logger.logf("size: %d", size);

			// Calls a() on each h_2 child. adLoaded is reset only when the container had children.
			if(size > 0)
			{
				for(int i = 0; i < size; i++)
				{
					View view = adHolder.adContainer.getChildAt(i);
					if(view instanceof h_2)
					{
						Logger.log("destroying AdView");
						h_2 adView = (h_2) view;
						adView.a();
					}
				}
				
				adHolder.adLoaded = false;
			}
		}
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// Position 0 is always the ad row, so subclasses shift their data by one.
		return position == 0 ? TYPE_ADVIEW : TYPE_CONTENT;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
	{
		Logger.log("mAddView");
		// Ad-free users get an empty ad row with nothing loaded.
		if(Premium.getInstance().isAdFree(context))
			return;
		
		adHolder = ((AdHolder)viewHolder);
		
		// adLoaded keeps rebinding from loading the ad again. destroyAds clears it.
		if(!adHolder.adLoaded)
		{
			adHolder.adLoaded = true;
			AdHelper.loadAd(context, com.google.firebase.remoteconfig.a_2.j(), adHolder.adContainer);
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type)
	{
		Logger.trace();
		// One AdHolder is created and returned for every ad request, which lets destroyAds reach
		// it.
		if(adHolder == null)
		{
			LayoutInflater li = LayoutInflater.from(context);
			adHolder = new AdHolder(context, li.inflate(R.layout.adview_container, parent, false));
		}
		
		return adHolder;
	}
}
