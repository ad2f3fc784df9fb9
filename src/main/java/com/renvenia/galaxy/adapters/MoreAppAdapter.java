/*
 * Shows a list of MoreAppBean items as rows with a name, a description and an icon loaded
 * asynchronously from the item's image URL. The constructor keeps the given list and context and
 * then prepares the image loader. getView either inflates a row and caches its child views in a
 * ViewHolder stored in the row's tag, or reuses a recycled row and its holder. It then fills the
 * texts and hands the icon to the image loader.
 */
package com.renvenia.galaxy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.galaxy.beans.MoreAppBean;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class MoreAppAdapter extends BaseAdapter {

	ArrayList<MoreAppBean> moreAppList;
	Context context;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public MoreAppAdapter(ArrayList<MoreAppBean> moreAppList, Context context) {
		this.moreAppList = moreAppList;
		this.context = context;
		// Must run in the constructor, because getView dereferences both imageLoader and options.
		initImageLoader();
	}

	@Override
	public int getCount() {
		return moreAppList.size();
	}

	@Override
	public Object getItem(int position) {
		return moreAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup vgp) {
		MoreAppBean moreAppBean = moreAppList.get(pos);
		ViewHolder viewHolder;

		// A recycled row already carries the ViewHolder set when it was first inflated, so reuse
		// skips inflation and the findViewById lookups.
		if (view != null) {
			viewHolder = (ViewHolder) view.getTag();
		} else {
			view = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.lisrow_morapps, null);
			viewHolder = new ViewHolder();
			viewHolder.appName = (TextView) view
					.findViewById(R.id.morapp_lis_row_tv_appname);
			viewHolder.appDescription = (TextView) view
					.findViewById(R.id.morapp_lis_row_tv_appdesc);
			viewHolder.appIcon = (ImageView) view
					.findViewById(R.id.morapp_lis_row_appimage);
			viewHolder.playIcon = (ImageButton) view
					.findViewById(R.id.morapp_lis_row_imb_play);
			// Fonts are set once per inflated row, and recycled rows keep them.
			Utils.setDefaultFont(viewHolder.appName, context);
			Utils.setDefaultFont(viewHolder.appDescription, context);

			view.setTag(viewHolder);
		}
		viewHolder.appName.setText(moreAppBean.getName());
		viewHolder.appDescription.setText(moreAppBean.getDescription());

		// Because the options include resetViewBeforeLoading, a recycled ImageView is cleared
		// before loading starts, so a reused row does not show the previous item's icon while the
		// new one loads.
		imageLoader.displayImage(moreAppBean.getImageUrl(),
				viewHolder.appIcon, options);

		return view;
	}

	private class ViewHolder {
		TextView appDescription;
		TextView appName;
		ImageView appIcon;
		ImageButton playIcon;
	}

	/**
	 * Builds display options with disc caching, then initializes the process-wide ImageLoader
	 * singleton with a default configuration built from the context.
	 */
	public void initImageLoader() {
		// Create global configuration and initialize ImageLoader with this
		// configuration
		options = new DisplayImageOptions.Builder().cacheOnDisc()
				.resetViewBeforeLoading().build();
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(context);
		imageLoader.init(config);
	}
}
