/*
 * Shows a list of student names from which the user picks one row by tapping it. selectedIndex
 * starts at 0 and is set to the tapped position, and notifyDataSetChanged then redraws the rows.
 * The selected row is drawn grey over the alternating stripe colours. getSelectedStudent returns
 * the bean at the current selectedIndex.
 */
package com.renvenia.galaxy.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.galaxy.beans.StudentBean;
import com.renvenia.galaxy.iicciap.R;
import com.renvenia.galaxy.utils.Elog;
import com.renvenia.galaxy.utils.Utils;

import java.util.ArrayList;

public class UserDetailAdapter extends BaseAdapter {

	ArrayList<StudentBean> studentList;
	Context context;
	/**
	 * Position of the selected row; it starts at 0, so the first row counts as selected before any
	 * tap.
	 */
	int selectedIndex = 0;
	public final String TAG = "StudentAdapter";
	
	public ArrayList<StudentBean> getStudentList() {
		return studentList;
	}

	public UserDetailAdapter(Context context,
			ArrayList<StudentBean> studentList) {
		super();
		this.context = context;
		this.studentList = studentList;
	}

	@Override
	public int getCount() {
		return studentList.size();
	}

	@Override
	public Object getItem(int position) {
		return studentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup vgp) {
		Elog.d(TAG, "position" + pos);
		StudentBean studentBean = studentList.get(pos);
		// This fresh holder is thrown away when a recycled view supplies its own.
		ViewHolder viewHolder = new ViewHolder();

		if (view != null) {
			viewHolder = (ViewHolder) view.getTag();
		} else {
			view = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.lisrow_user, null);
			viewHolder.tvName = (TextView)view.findViewById(R.id.lisrow_username);
			viewHolder.linMain = (LinearLayout)view.findViewById(R.id.lin_userlistrow);
			
			Utils.setDefaultFont(viewHolder.tvName, context);
			view.setTag(viewHolder);
		}
		viewHolder.tvName.setText(studentBean.getName());
		
		if (pos % 2 == 0) {
			viewHolder.linMain.setBackgroundColor(context.getResources()
					.getColor(R.color.addstud_lisrow_bgcolorwhite));
		} else {
			viewHolder.linMain.setBackgroundColor(context.getResources()
					.getColor(R.color.addstud_lisrow_bgcoloryellow));
		}
		// Applied after the stripe colour so that grey wins; for example, with selectedIndex 3 the
		// row is first striped yellow and then painted grey.
		if (selectedIndex == pos) {
			viewHolder.linMain.setBackgroundColor(Color.GRAY);
		}
		// Bound again on every call, because a recycled row must select its current pos, not the
		// one it showed before.
		viewHolder.linMain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedIndex = pos;
				notifyDataSetChanged();
			}
		});
		return view;
	}

	/**
	 * With an empty list, get(0) throws IndexOutOfBoundsException, so call this only when the list
	 * has rows.
	 */
	public StudentBean getSelectedStudent(){
		return studentList.get(selectedIndex);
	}
	public class ViewHolder{
		TextView tvName;
		LinearLayout linMain;
	}
}
