package app.ui.units;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.util.Ads;
import app.util.Logger;
import app.util.Premium;

import io.seldatra.statistics.R;

import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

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

			adContainer = itemView.findViewById(R.id.adview_container);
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

			// Calls destroy() on each AdView child. adLoaded is reset only when the container had children.
			if(size > 0)
			{
				for(int i = 0; i < size; i++)
				{
					View view = adHolder.adContainer.getChildAt(i);
					if(view instanceof AdView)
					{
						Logger.log("destroying AdView");
						AdView adView = (AdView) view;
						adView.destroy();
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
		if(Premium.getInstance().isPremium(context))
			return;
		
		adHolder = ((AdHolder)viewHolder);
		
		// adLoaded keeps rebinding from loading the ad again. destroyAds clears it.
		if(!adHolder.adLoaded)
		{
			adHolder.adLoaded = true;
			Ads.loadBanner(context, FirebaseRemoteConfig.getInstance(), adHolder.adContainer);
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type)
	{
		Logger.trace();
		// Each ad request gets a new AdHolder, as the list may ask for a second one while the first
		// is shown; onBindViewHolder keeps the bound one for destroyAds.
		LayoutInflater li = LayoutInflater.from(context);
		return new AdHolder(context, li.inflate(R.layout.adview_container, parent, false));
	}
}
