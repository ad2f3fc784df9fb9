/*
 * Works as a drop-down picker: one group whose header shows the chosen feedback option, and whose
 * children list every option with a check mark on the chosen one. Tapping an option stores its
 * index in selectedposition and in the shared preference "selectedfeed", then redraws the list so
 * the header text and check mark follow the new choice. The selection starts at 0, so the option
 * list must not be empty when the group view is drawn.
 */
package com.renvenia.galaxy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Utils;

import java.util.ArrayList;

public class FeedBackAdapter extends BaseExpandableListAdapter {
	ArrayList<String> feedbackhead = new ArrayList<String>();
	ArrayList<String> feedbacksub = new ArrayList<String>();
	Context context;
	
	/**
	 * This is an index into feedbacksub, read by getGroupView for the header text and by
	 * getChildView for the check mark.
	 */
	private int selectedposition=0;

	public FeedBackAdapter(Context context, ArrayList<String> feedbackhead,ArrayList<String> feedbacksub) {
		this.context = context;
		this.feedbackhead=feedbackhead;
		this.feedbacksub = feedbacksub;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {

		FeedSubViewHolder viewHolder;

		if (convertView != null) {
			viewHolder = (FeedSubViewHolder) convertView.getTag();
		} else {

			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new FeedSubViewHolder();

			convertView = layoutInflater.inflate(
					R.layout.feedbackdialogsubtext, null);
			viewHolder.tvSubSection = (TextView) convertView
					.findViewById(R.id.feedsubquestions);
			viewHolder.imgSelected= (ImageView) convertView
					.findViewById(R.id.feedselected);
			viewHolder.linearsubfeed=(RelativeLayout) convertView
					.findViewById(R.id.linearsubfeed);
			
			
			Utils.setDefaultFontBold(viewHolder.tvSubSection, context);
			convertView.setTag(viewHolder);
		}

		// Only the selected option shows its check mark; every other row hides it with GONE.
		if(childPosition==selectedposition){
			viewHolder.imgSelected.setVisibility(View.VISIBLE);
		}
		else{
			viewHolder.imgSelected.setVisibility(View.GONE);
		}
		viewHolder.tvSubSection.setText(feedbacksub.get(childPosition));
		// The listener is attached on every bind, so a recycled row captures its current
		// childPosition rather than the one it was first built for.
		viewHolder.linearsubfeed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The field is updated first, so notifyDataSetChanged redraws the header and the
				// marks with the new choice before the preference is written.
				selectedposition=childPosition;
				notifyDataSetChanged();
				Utils.setIntValueInSharedPreference(context, "selectedfeed", selectedposition);
			}
		});
		
		return convertView;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// There is one child for each option string in feedbacksub.
		return feedbacksub.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// There is exactly one group: the picker itself.
		return 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		FeedBackiewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (FeedBackiewHolder) convertView.getTag();
		} else {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			
			convertView = layoutInflater.inflate(
					R.layout.feeddialogtext, null);
			viewHolder = new FeedBackiewHolder();

			viewHolder.imArrow = (ImageView) convertView
					.findViewById(R.id.listrow_arrow);
			
			viewHolder.tvHeadSection = (TextView) convertView
					.findViewById(R.id.feedquestions);

			Utils.setDefaultFont(viewHolder.tvHeadSection, context);
			convertView.setTag(viewHolder);
		}

		// The header shows the currently selected option
		viewHolder.tvHeadSection.setText(feedbacksub.get(selectedposition));

		if (isExpanded) {
			// The up arrow shows while the option list is open, and the drop-down arrow while it
			// is closed.
			viewHolder.imArrow.setImageResource(R.drawable.uparrow);
		} else {
			viewHolder.imArrow.setImageResource(R.drawable.dropdown);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class FeedBackiewHolder {
		ImageView imArrow;
		TextView tvHeadSection;
	}

	private class FeedSubViewHolder {
		TextView tvSubSection;
		ImageView imgSelected;
		RelativeLayout linearsubfeed;

	}
	
	
}
