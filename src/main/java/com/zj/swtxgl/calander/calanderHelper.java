/*
 * Fills and updates a six-row, seven-column month grid held in the rows week1 to week6 of a
 * calendar layout. InitMonth inflates 42 day cells and tags each cell with its date. It also tags
 * the calendar view with the date of the first cell. UpdateMonth uses that first date to turn each
 * available date into a cell index, then highlights that cell and gives it the click listener.
 * ClearDayStatus only resets backgrounds. The other two methods return early while the first row
 * is empty, so InitMonth must run first.
 */
package com.zj.swtxgl.calander;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zj.swtxgl.R;

import java.util.ArrayList;
import java.util.Date;

public class calanderHelper
{
	/**
	 * Used to inflate day cells and to read colours.
	 */
	Context mContext = null;
	
	public calanderHelper(Context ctx)
	{
		mContext = ctx;
	}
	
	/**
	 * Instance used for per-month lookups; static helpers of the same class are called directly.
	 */
	public dateMonthHelper dmH = new dateMonthHelper();
		
	public boolean InitMonth(Date date, LinearLayout calView)
	{
		LinearLayout week1 = (LinearLayout)calView.findViewById(R.id.week1);
		LinearLayout week2 = (LinearLayout)calView.findViewById(R.id.week2);
		LinearLayout week3 = (LinearLayout)calView.findViewById(R.id.week3);
		LinearLayout week4 = (LinearLayout)calView.findViewById(R.id.week4);
		LinearLayout week5 = (LinearLayout)calView.findViewById(R.id.week5);
		LinearLayout week6 = (LinearLayout)calView.findViewById(R.id.week6);
		
		// If any row is missing, nothing is changed and false is returned.
		if(week1 == null || week2 == null || week3 == null || week4 == null || week5 == null || week6 == null)
		{
			return false;
		}
		
		LinearLayout[] mWeek = {week1,week2,week3,week4,week5,week6};
		
		// Emptying the rows first lets InitMonth be called again for another month without
		// appending cells.
		for(int i = 0; i < 6; i++)
		{
			mWeek[i].removeAllViews();
		}
		
		dmH.getMonthDays(date);
		
		Date firstDay = dmH.getFirstDayOfMonth(date);
	
		
		int iWeekDay = dmH.getMonthFirstDayOfWeek(firstDay);
		
		dateMonthHelper.getMonth(date,-1);
		
		dmH.getFirstDayOfMonth(date);
		
		// start the grid on the week day before the first of the month
		if(iWeekDay > 0)
		{
			// The offset passed is 0-iWeekDay, e.g. -3 when iWeekDay is 3.
			firstDay = dateMonthHelper.getDay(firstDay, 0-iWeekDay);
		}
				
		// 42 cells = 6 rows × 7 columns; i/7 picks the row, so cells 0–6 go to week1 and 35–41 to
		// week6.
		for(int i = 0; i < 42; i++)
		{
			RelativeLayout rl = generateDay(firstDay);			
			int iRow = i/7;
				
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			p.weight = 1;
			
			mWeek[iRow].addView(rl,p);				
			if(i == 0)
			{
				// UpdateMonth reads this tag back as the date of cell 0.
				calView.setTag(firstDay);
			}
			// Each cell keeps its own date, so a click listener can read it from the view's tag.
			rl.setTag(firstDay);
			firstDay = dateMonthHelper.getDay(firstDay, 1);
		}
		
		
		return true;
	}
	
	public void ClearDayStatus(LinearLayout calView )
	{
		
		LinearLayout week1 = (LinearLayout)calView.findViewById(R.id.week1);
		LinearLayout week2 = (LinearLayout)calView.findViewById(R.id.week2);
		LinearLayout week3 = (LinearLayout)calView.findViewById(R.id.week3);
		LinearLayout week4 = (LinearLayout)calView.findViewById(R.id.week4);
		LinearLayout week5 = (LinearLayout)calView.findViewById(R.id.week5);
		LinearLayout week6 = (LinearLayout)calView.findViewById(R.id.week6);
		LinearLayout[] mWeek = {week1,week2,week3,week4,week5,week6};
		if(week1 == null || week2 == null || week3 == null || week4 == null || week5 == null || week6 == null)
		{
			return;
		}
		
		// An empty first row means InitMonth has not filled the grid yet.
		if(week1.getChildCount() == 0)
		{
			return;
		}	
		
		for(int i = 0; i < 6; i++)
		{
			int isize = mWeek[i].getChildCount();
			for(int j = 0; j < isize ; j++)
			{
				RelativeLayout rl = (RelativeLayout) mWeek[i].getChildAt(j);
				
				TextView tv = (TextView) rl.findViewById(R.id.textView1);			
				// Only the background is reset; text colour and click listeners stay as
				// UpdateMonth left them.
				tv.setBackgroundResource(R.color.TRANSPARENT);
			}
		}
		
	}
	
	public void UpdateMonth(LinearLayout calView, ArrayList<Date> avaliableDayOfMonth,View.OnClickListener oc)
	{
		
		LinearLayout week1 = (LinearLayout)calView.findViewById(R.id.week1);
		LinearLayout week2 = (LinearLayout)calView.findViewById(R.id.week2);
		LinearLayout week3 = (LinearLayout)calView.findViewById(R.id.week3);
		LinearLayout week4 = (LinearLayout)calView.findViewById(R.id.week4);
		LinearLayout week5 = (LinearLayout)calView.findViewById(R.id.week5);
		LinearLayout week6 = (LinearLayout)calView.findViewById(R.id.week6);
		LinearLayout[] mWeek = {week1,week2,week3,week4,week5,week6};
		if(week1 == null || week2 == null || week3 == null || week4 == null || week5 == null || week6 == null)
		{
			return;
		}
		
		if(week1.getChildCount() == 0)
		{
			return;
		}	
		
		Date firstDay = (Date) calView.getTag();
		if(firstDay == null)
		{
			return;
		}
		
		for(int i = 0; i < 6; i++)
		{
			int isize = mWeek[i].getChildCount();
			for(int j = 0; j < isize ; j++)
			{
				RelativeLayout rl = (RelativeLayout) mWeek[i].getChildAt(j);
				
				TextView tv = (TextView) rl.findViewById(R.id.textView1);
				// Every cell is reset and loses its listener first, so only the dates in the list
				// stay clickable.
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundResource(R.color.TRANSPARENT);
				rl.setOnClickListener(null);
			}
		}
		
		int isize = avaliableDayOfMonth.size();
		for(int i = 0;i < isize; i++)
		{
			Date tmpDay = avaliableDayOfMonth.get(i);
			
			// The day difference minus one is used as the cell index. For example, a result of 10
			// gives index 9, which is row 1, column 2. Indexes outside 0–41 are skipped.
			int days = dateMonthHelper.getDayToDay(firstDay, tmpDay);
			days = days - 1;
			if(days < 0 || days >= 42)
			{
				continue;
			}
			
			int iRow = days/7;
			int iCol = days%7;
			
			RelativeLayout rl = (RelativeLayout) mWeek[iRow].getChildAt(iCol);
			// getChildAt returns null if a row has fewer cells than the column index.
			if(rl != null)
			{
				TextView tv = (TextView) rl.findViewById(R.id.textView1);
				tv.setTextColor(mContext.getResources().getColor(R.color.white));
				tv.setBackgroundResource(R.drawable.cal_day_textview_bg1);				
				rl.setOnClickListener(oc);
			}
		}
		
		
	}
	
	private RelativeLayout generateDay(Date day)
	{
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cell is inflated without a parent; InitMonth adds it with weight 1 so the seven
		// cells share each row equally.
		RelativeLayout view = (RelativeLayout) mInflater.inflate(R.layout.activity_station_cal_cell,  null);
		TextView tv = (TextView) view.findViewById(R.id.textView1);
		tv.setText(String.valueOf(dateMonthHelper.getDayOfDate(day)));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		
		return view;
	}
	
}
