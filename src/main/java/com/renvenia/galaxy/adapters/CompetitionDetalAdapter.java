/*
 * Binds a list of competition results to rows that show the date, score and time, and reuses rows
 * through a ViewHolder kept in each row's tag. Rows alternate between a transparent and an
 * off-white background, so the list is striped.
 */
package com.renvenia.galaxy.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.galaxy.beans.CompetitionBean;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CompetitionDetalAdapter extends BaseAdapter {
	ArrayList<CompetitionBean> competitionDetailList;
	Context context;

	public CompetitionDetalAdapter(
			ArrayList<CompetitionBean> competitionDetailList, Context context) {
		this.competitionDetailList = competitionDetailList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return competitionDetailList.size();
	}

	@Override
	public Object getItem(int position) {
		return competitionDetailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		CompetitionBean compBean = competitionDetailList.get(position);

		// A recycled row already holds its ViewHolder in its tag, so only fresh rows are inflated
		// and have their views looked up.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {

			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();

			convertView = layoutInflater.inflate(R.layout.competition_lisrow,
					null);
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.comp_lisrow_date);

			viewHolder.score = (TextView) convertView
					.findViewById(R.id.comp_lisrow_score);

			viewHolder.time = (TextView) convertView
					.findViewById(R.id.comp_lisrow_time);

			viewHolder.linParent = (LinearLayout) convertView
					.findViewById(R.id.lin_comp_lis);

			Utils.setDefaultFont(viewHolder.date, context);
			Utils.setDefaultFont(viewHolder.score, context);
			Utils.setDefaultFont(viewHolder.time, context);
			convertView.setTag(viewHolder);
		}
		// The background is set on every bind because a recycled row still carries the colour of
		// its previous position; even positions are transparent and odd ones off-white.
		if (position % 2 == 0) {
			viewHolder.linParent.setBackgroundColor(Color.TRANSPARENT);
		} else {
			viewHolder.linParent.setBackgroundColor(context.getResources()
					.getColor(R.color.offwhite));
		}
		// getCompDate must hold epoch milliseconds as a string, because Long.valueOf throws
		// NumberFormatException on anything else.
		viewHolder.date.setText(getFormatedDate(Long.valueOf(compBean
				.getCompDate())));
		viewHolder.score.setText(compBean.getCompScore());
		viewHolder.time.setText(compBean.getCompTime());

		return convertView;
	}

	private String getFormatedDate(Long dateMillis) {
		// The pattern gives the full month name, a two-digit day and a four-digit year, using the
		// device's default locale and time zone.
		SimpleDateFormat postFormater = new SimpleDateFormat("MMMM dd, yyyy");
		return postFormater.format(new Date(dateMillis));
	}

	private class ViewHolder {
		TextView date;
		TextView score;
		TextView time;
		LinearLayout linParent;
	}

}
