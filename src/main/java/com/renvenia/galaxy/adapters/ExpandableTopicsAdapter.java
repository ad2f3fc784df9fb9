/*
 * Shows an expandable list of topics whose children are a header row followed by that topic's sub
 * topics, with scores, Galaxy Star marks and locks. The sub topics of all topics live in one flat
 * list, and for each group the sub topic details give the start index and length of its run in
 * that list. Child 0 is always the column header, and child n reads flat index startIndex + n - 1.
 * getTopicName and getTopicID use the same mapping to resolve a tapped row. Rows past the free
 * ones stay locked until purchaseStatus is true, which datasetchanged sets.
 */
package com.renvenia.galaxy.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.galaxy.beans.SubTopicBean;
import com.renvenia.galaxy.beans.SubTopicIndexAndLengthHolder;
import com.renvenia.galaxy.beans.TopicBean;
import com.renvenia.galaxy.beans.TopicsAndSubtopicBean;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Utils;

public class ExpandableTopicsAdapter extends BaseExpandableListAdapter {
	Context context;
	TopicsAndSubtopicBean topicsAndSubTopics;
	String subjectName;
	/**
	 * It is unboxed in getChildView, so it must not be null.
	 */
	Boolean purchaseStatus;

	public TopicsAndSubtopicBean getTopicsAndSubTopics() {
		return topicsAndSubTopics;
	}

	public ExpandableTopicsAdapter(Context context,
			TopicsAndSubtopicBean topicsAndSubtopic, String subjectName,
			Boolean purchaseStatus) {
		this.context = context;
		this.topicsAndSubTopics = topicsAndSubtopic;
		this.subjectName = subjectName;
		this.purchaseStatus = purchaseStatus;

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// No child or group objects are exposed; callers resolve a row through getTopicName and
		// getTopicID instead.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		SubTopicViewHolder viewHolder;

		// A recycled row carries its SubTopicViewHolder in its tag, so views are looked up only
		// when a row is inflated.
		if (convertView != null) {
			viewHolder = (SubTopicViewHolder) convertView.getTag();
		} else {

			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new SubTopicViewHolder();

			convertView = layoutInflater.inflate(R.layout.explist_subtopic_row,
					null);
			viewHolder.tvSubTopic = (TextView) convertView
					.findViewById(R.id.subtopic_header_lisrow_topicname);

			viewHolder.linParent = (LinearLayout) convertView
					.findViewById(R.id.subtopic_lisrow_parent);
			viewHolder.linParentLock = (LinearLayout) convertView
					.findViewById(R.id.subtopic_lisrow_lock);

			viewHolder.GalaxyStar = (ImageView) convertView
					.findViewById(R.id.subtopic_header_lisrow_imgalstar);

			viewHolder.GalaxyLock = (ImageView) convertView
					.findViewById(R.id.subtopic_header_lisrow_locker);

			viewHolder.tvLastSessScore = (TextView) convertView
					.findViewById(R.id.subtopic_header_lisrow_lastsesscore);

			viewHolder.tvOverScore = (TextView) convertView
					.findViewById(R.id.subtopic_header_lisrow_overalscore);

			viewHolder.tvGalaxyStar = (TextView) convertView
					.findViewById(R.id.subtopic_header_lisrow_galaxystar);

			Utils.setDefaultFont(viewHolder.tvSubTopic, context);
			Utils.setDefaultFont(viewHolder.tvLastSessScore, context);
			Utils.setDefaultFont(viewHolder.tvOverScore, context);

			convertView.setTag(viewHolder);
		}

		/**
		 * Header row of the sub topics
		 */
		if (childPosition == 0) {
			// The header reuses the sub topic row layout: its columns are filled with titles, and
			// both icons are hidden in favour of the Galaxy Star title text.
			viewHolder.tvSubTopic.setText("Topics");
			viewHolder.tvLastSessScore.setText("Last Session Score");
			viewHolder.tvOverScore.setText("Overall Score");
			viewHolder.tvGalaxyStar.setText("Galaxy Star");
			viewHolder.tvGalaxyStar.setVisibility(View.VISIBLE);
			viewHolder.GalaxyStar.setVisibility(View.GONE);
			viewHolder.GalaxyLock.setVisibility(View.GONE);

			viewHolder.linParent.setBackgroundColor(context.getResources()
					.getColor(R.color.transparentwhite));

		}

		/**
		 * Sub topic rows; locked beyond the free ones while the subject is
		 * not purchased
		 */
		else {
			// A recycled view may still hold the header's state, so that state is reset here
			// before the row is filled.
			viewHolder.tvGalaxyStar.setVisibility(View.GONE);
			viewHolder.GalaxyStar.setVisibility(View.VISIBLE);
			viewHolder.GalaxyLock.setVisibility(View.GONE);

			// Child 0 is the header, so striping starts with transparent on child 1 and off-white
			// on child 2.
			if (childPosition % 2 == 0) {
				viewHolder.linParent.setBackgroundColor(context.getResources()
						.getColor(R.color.offwhite));
			} else {
				viewHolder.linParent.setBackgroundColor(Color.TRANSPARENT);
			}

			// Row contents are filled only for the subjects Maths, Language and Reading; this
			// purchased branch shows every row unlocked.
			if (((subjectName.equals("Maths")
					|| subjectName.equals("Language") || subjectName
						.equals("Reading")) && purchaseStatus)) {
				int startIndex = topicsAndSubTopics.getSubTopicDetails()
						.get(groupPosition).getStartIndex();

				// Example: with startIndex 5, child 1 reads flat index 5 and child 3 reads flat
				// index 7.
				int textPosition = startIndex + childPosition;

				SubTopicBean subtopicBean = topicsAndSubTopics
						.getSubTopicBeanList().get(textPosition - 1);
				String subtopicTitle = subtopicBean.getSubTopicName();
				viewHolder.tvSubTopic.setText(subtopicTitle);
				String prevscore = subtopicBean.getPreviousScore();
				String ovrscore = subtopicBean.getOverallScore();
				// A missing or empty score shows as "-", and a present one gets a percent sign
				// appended.
				if (prevscore != null && !prevscore.isEmpty()) {
					viewHolder.tvLastSessScore.setText(""
							+ subtopicBean.getPreviousScore() + "%");
				} else {
					viewHolder.tvLastSessScore.setText("-");
				}
				if (ovrscore != null && !ovrscore.isEmpty()) {
					viewHolder.tvOverScore.setText(""
							+ subtopicBean.getOverallScore() + "%");
				} else {
					viewHolder.tvOverScore.setText("-");
				}
				if (subtopicBean.isGalaxyStarAwarded()) {
					viewHolder.GalaxyStar.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the icon's space, so the columns stay
					// aligned across rows.
					viewHolder.GalaxyStar.setVisibility(View.INVISIBLE);
				}

				viewHolder.GalaxyLock.setVisibility(View.GONE);
			}
			if ((subjectName.equals("Maths")
					|| subjectName.equals("Language") || subjectName
						.equals("Reading")) && !purchaseStatus) {
				int startIndex = topicsAndSubTopics.getSubTopicDetails()
						.get(groupPosition).getStartIndex();

				int textPosition = startIndex + childPosition;

				SubTopicBean subtopicBean = topicsAndSubTopics
						.getSubTopicBeanList().get(textPosition - 1);
				String subtopicTitle = subtopicBean.getSubTopicName();
				viewHolder.tvSubTopic.setText(subtopicTitle);
				String prevscore = subtopicBean.getPreviousScore();
				String ovrscore = subtopicBean.getOverallScore();

				// Without a purchase, Language leaves children 1 to 3 free and the other two
				// subjects leave only child 1 free. Each later row gets a background dimmed to
				// alpha 200 of 255 and shows the lock icon.
				if (subjectName.equals("Language")) {

					if (childPosition > 3) {
						viewHolder.linParent.getBackground().setAlpha(200);
						viewHolder.GalaxyLock.setVisibility(View.VISIBLE);

					} else {
						viewHolder.GalaxyLock.setVisibility(View.GONE);
					}
				} else {

					if (childPosition > 1) {
						viewHolder.linParent.getBackground().setAlpha(200);
						viewHolder.GalaxyLock.setVisibility(View.VISIBLE);
					} else {
						viewHolder.GalaxyLock.setVisibility(View.GONE);
					}
				}

				if (prevscore != null && !prevscore.isEmpty()) {
					viewHolder.tvLastSessScore.setText(""
							+ subtopicBean.getPreviousScore() + "%");
				} else {
					viewHolder.tvLastSessScore.setText("-");
				}
				if (ovrscore != null && !ovrscore.isEmpty()) {
					viewHolder.tvOverScore.setText(""
							+ subtopicBean.getOverallScore() + "%");
				} else {
					viewHolder.tvOverScore.setText("-");
				}
				if (subtopicBean.isGalaxyStarAwarded()) {
					viewHolder.GalaxyStar.setVisibility(View.VISIBLE);
				} else {
					viewHolder.GalaxyStar.setVisibility(View.INVISIBLE);
				}
			}

		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// One extra row for the header
		int dataSize = topicsAndSubTopics.getSubTopicDetails()
				.get(groupPosition).getLength() + 1;
		// The extra row is the header, so a group of length 4 has children 0 to 4.
		return dataSize;

	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// The group count comes from the topic list, while child counts come from the sub topic
		// details, so both need an entry at each group position.
		return topicsAndSubTopics.getTopicBeanList().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TopicViewHolder viewHolder;

		if (convertView != null) {
			viewHolder = (TopicViewHolder) convertView.getTag();
		} else {

			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = layoutInflater.inflate(R.layout.explist_topic_row,
					null);
			viewHolder = new TopicViewHolder();
			viewHolder.imArrow = (ImageView) convertView
					.findViewById(R.id.topic_listrow_arrow);
			viewHolder.tvTopic = (TextView) convertView
					.findViewById(R.id.topic_listrow_tv_topic);

			Utils.setDefaultFont(viewHolder.tvTopic, context);
			convertView.setTag(viewHolder);
		}

		String topicsName = topicsAndSubTopics.getTopicBeanList()
				.get(groupPosition).getTopicName();
		viewHolder.tvTopic.setText(topicsName);

		// The arrow points down while the group is open and left while it is closed.
		if (isExpanded) {
			viewHolder.imArrow.setImageResource(R.drawable.arrow_down);
		} else {
			viewHolder.imArrow.setImageResource(R.drawable.arrow_left);
		}

		return convertView;
	}

	/**
	 * Child 0 is the header, so child n reads the flat list at startIndex + n - 1, as getChildView
	 * does.
	 */
	public String getTopicName(int groupPosition, int childPosition) {
		int startIndex = topicsAndSubTopics.getSubTopicDetails()
				.get(groupPosition).getStartIndex();
		int textPosition = startIndex + childPosition;
		return topicsAndSubTopics.getSubTopicBeanList().get(textPosition - 1)
				.getSubTopicName();

	}

	/**
	 * Uses the same flat-list mapping as getTopicName and returns the sub topic's id; only
	 * children 1 and up map into this group's run.
	 */
	public String getTopicID(int groupPosition, int childPosition) {
		int startIndex = topicsAndSubTopics.getSubTopicDetails()
				.get(groupPosition).getStartIndex();
		int textPosition = startIndex + childPosition;
		return topicsAndSubTopics.getSubTopicBeanList().get(textPosition - 1)
				.getId();

	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class TopicViewHolder {
		TextView tvTopic;

		ImageView imArrow;

	}

	private class SubTopicViewHolder {
		TextView tvSubTopic;
		TextView tvLastSessScore;
		TextView tvOverScore;
		TextView tvGalaxyStar;

		LinearLayout linParent;
		LinearLayout linParentLock;
		ImageView GalaxyStar;

		ImageView GalaxyLock;
	}

	/**
	 * @return number of topics that have sub topic details
	 */
	public int getNumberOfTopics() {
		// This counts sub topic details, not the topic list that getGroupCount uses.
		return topicsAndSubTopics.getSubTopicDetails().size();
	}

	/**
	 * Marks the subject as purchased and refreshes the list
	 */
	public void datasetchanged() {
		// Nothing in this adapter sets it back to false, so the unlock lasts for the adapter's
		// lifetime.
		purchaseStatus = true;

		notifyDataSetChanged();
	}
}
