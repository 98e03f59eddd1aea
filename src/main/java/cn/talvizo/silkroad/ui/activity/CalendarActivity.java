/*
 * Shows twelve month calendars from the current month onward and lets the user pick a departure
 * date, or a departure and return range. The "returnDataReq" intent extra picks the mode. Taps
 * alternate between setting the start and the end through the updateCalendarView flag. On the end
 * tap, the cells between the two dates are highlighted across the CalendarEntity grids. Chosen
 * dates are sent back as Date values in a "data" bundle, and only a complete range is returned by
 * the Done button.
 */
package cn.talvizo.silkroad.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.model.CalendarEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarActivity extends Activity implements CalendarEntity.DateViewListener, View.OnClickListener {
	/**
	 * Mode values for the "returnDataReq" extra. START_AND_END_DAY is the default when the extra
	 * is missing.
	 */
	public static int START_AND_END_DAY=0;
	public static int ONLY_START_DAY=1;
	private ImageView ivBack;
	private TextView ivDone;
	private TextView tvDepartTime;
	private TextView tvDay;
	private TextView tvReturnTime;
	private LinearLayout llTitle;
	private LinearLayout llCalendar;
	private List<View> calendarViewList;
	private List<CalendarEntity> calendarList;
	private int year;
	/**
	 * Holds the 0-based month of each calendar in display order, so an index here matches the same
	 * index in calendarList.
	 */
	private List<Integer> monthList = new ArrayList<Integer>();
	/**
	 * Flipped at the start of every tap. Right after the flip, false means the tap sets a new
	 * start and true means it sets the end.
	 */
	private boolean updateCalendarView = true;
	private int startYear, startMonth;
	private int startRow, startCol,startDay;
	private int endYear, endMonth;
	private int endRow, endCol,endDay;
	/**
	 * Format used for the departure and return texts in the header.
	 */
	private SimpleDateFormat myFormat = new SimpleDateFormat("yyyy/MM/dd");
	private Date startDate,endDate;

	private int returnDataReq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		initData();
		initView();
	}

	/**
	 * Builds exactly twelve months. For example, when the current month is 9 (0-based), months
	 * 9–11 of this year come first (count 3), then months 0–8 of next year.
	 */
	private void initData() {
		returnDataReq=getIntent().getIntExtra("returnDataReq",START_AND_END_DAY);
		int count = 0;
		// The deprecated Date getters give years since 1900 and 0-based months, hence the +1900.
		year = new Date().getYear() + 1900;
		int nowMonth=new Date().getMonth();
		int i = 0;
		calendarList = new ArrayList<CalendarEntity>();
		calendarViewList = new ArrayList<View>();
		for (i = nowMonth; i < 12; i++) {
			monthList.add(i);
			calendarList.add(new CalendarEntity(this, year, i,this));
			calendarViewList.add(calendarList.get(calendarList.size() - 1).getCalendarView());
			count++;
		}
		// count is at least 1. It is 12 only when the current month is 0, and then no months from
		// next year are added.
		if(count<12){
			for(i=0;i<12-count;i++){
				monthList.add(i);
				calendarList.add(new CalendarEntity(this, year+1, i,this));
				calendarViewList.add(calendarList.get(calendarList.size() - 1).getCalendarView());
			}
		}
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_title_left);
		ivDone = (TextView) findViewById(R.id.tv_title_right);
		tvDepartTime = (TextView) findViewById(R.id.tv_departure_time);
		tvDay = (TextView) findViewById(R.id.tv_day);
		tvReturnTime = (TextView) findViewById(R.id.tv_return_time);
		llTitle=(LinearLayout) findViewById(R.id.ll_title);
		llCalendar = (LinearLayout) findViewById(R.id.ll_calendar);
		
		for (int i = 0; i < calendarViewList.size(); i++) {
			llCalendar.addView(calendarViewList.get(i));
		}
		
		// In start-only mode a single tap closes the screen, so the range header and Done button
		// are hidden.
		if(returnDataReq==ONLY_START_DAY){
			llTitle.setVisibility(View.GONE);
			ivDone.setVisibility(View.GONE);
		}
		
		tvDepartTime.setText(getIntent().getStringExtra("departureTime"));
		tvReturnTime.setText(getIntent().getStringExtra("returnTime"));
		
		ivDone.setOnClickListener(this);
		ivBack.setOnClickListener(this);

	}

	/**
	 * i and j are the row and column of the tapped cell in that month's grid. They are kept so the
	 * range can be highlighted cell by cell.
	 */
	@Override
	public void onDateClicked(int year, int month,int day, int i, int j) {
		Log.i("TAG", "onclick = " + i + "+" + j);
		updateCalendarView = !updateCalendarView;

		if (!updateCalendarView) {
			for (int mon = 0; mon < calendarList.size(); mon++) {
				calendarList.get(mon).setAllDateUnselected();
				calendarList.get(mon).showSelectedDatesOnView();
			}
			initStartData(year, month, day, i, j);
			endDate = null;
			// Start-only mode returns the single date right away, without waiting for an end tap.
			if(ONLY_START_DAY==returnDataReq){
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putSerializable("startDate", startDate);
				intent.putExtra("data", bundle);
				setResult(0, intent);
				finish();
			}else{
				tvDepartTime.setText(myFormat.format(startDate));
				tvReturnTime.setText("");
			}
		} else {
			for (int mon = 0; mon < calendarList.size(); mon++) {
				calendarList.get(mon).setAllDateUnselected();
			}	
			initEndData(year, month, day, i, j);
			// An end earlier than the start becomes the new start instead. Flipping the flag back
			// makes the next tap count as an end again.
			if(new Date(endYear-1900, endMonth, endDay).getTime()<startDate.getTime()){
				updateCalendarView=!updateCalendarView;
				initStartData(year, month, day, i, j);
				tvDepartTime.setText(myFormat.format(startDate));
				
				for (int mon = 0; mon < calendarList.size(); mon++) {
					calendarList.get(mon).setAllDateUnselected();
					calendarList.get(mon).showSelectedDatesOnView();
				}
			}else{
				tvReturnTime.setText(myFormat.format(endDate));
				// Shows an inclusive day count: a start on the 3rd and an end on the 5th of a
				// month show 3.
				tvDay.setText(getDaysBetweenTwoDate(startDate, endDate)+"");
				
				int startMon;
				int endMon;
				if (startYear==endYear) {
					 startMon = monthList.indexOf(startMonth);
					 endMon = monthList.indexOf(endMonth);
				}else {
					// the end month lies in the next year, so take its later occurrence in the list
					startMon =monthList.indexOf(startMonth);
					endMon = monthList.lastIndexOf(endMonth);
				}
				// Same month: on one row, mark columns startCol to endCol. Otherwise the first row
				// runs from startCol to the row end, middle rows are full, and the last row runs
				// from 0 to endCol.
				if (startMon==endMon) {
					if (endRow==startRow) {
						for (int col = startCol; col <=endCol ; col++) {
							calendarList.get(startMon).setDateSelected(startRow, col);
						}
					} else {
						// 选中完整的一行
						for(int indexRow=startRow;indexRow<=endRow;indexRow++){
							if (indexRow==startRow) {
								for (int col = startCol; col < calendarList.get(startMon).cols; col++) {
									calendarList.get(startMon).setDateSelected(indexRow, col);
								}
							}else if (indexRow==endRow) {
								for (int col = 0; col <=endCol; col++) {
									calendarList.get(startMon).setDateSelected(indexRow, col);
								}
							} else {
								for (int col = 0; col < calendarList.get(startMon).cols; col++) {
									calendarList.get(startMon).setDateSelected(indexRow, col);
								}
							}
						}
					}

				} else if (endMon>startMon) {
					//全选
					for(int indexMonth=startMon;indexMonth<=endMon;indexMonth++){
						// Marks every date of every month in the span, then the two loops below
						// trim the start month's cells before the start and the end month's cells
						// after the end.
						calendarList.get(indexMonth).setAllDateSelected();
					}
					//清空顶部不符合条件
					for (int row=0;row<=startRow;row++) {
						if (row==startRow) {
							for (int col = 0; col < startCol; col++) {
								calendarList.get(startMon).setDateUnselected(row, col);
							}
						} else {
							for (int col = 0; col < calendarList.get(startMon).cols; col++) {
								calendarList.get(startMon).setDateUnselected(row, col);
							}
						}
					}
					//清空底部不符合条件
					for (int row=endRow;row<calendarList.get(endMon).rows;row++) {
						// Only the end row is cut partly, from endCol+1 on; rows below it are
						// cleared in full.
						if (row==endRow) {
							for (int col = endCol+1; col < calendarList.get(endMon).cols; col++) {
								calendarList.get(endMon).setDateUnselected(row, col);
							}
						} else {
							for (int col = 0; col < calendarList.get(endMon).cols; col++) {
								calendarList.get(endMon).setDateUnselected(row, col);
							}
						}
					}
				}
				// The selection is only stored in the entities until this redraw makes it visible.
				for(int mon=0;mon<calendarList.size();mon++){
					Log.i("TAG", "mon="+calendarList.get(mon).getMonth());
					calendarList.get(mon).showSelectedDatesOnView();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.tv_title_right:
			//当endDate不为空的时候才有结果
			if(startDate!=null&&endDate!=null){
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putSerializable("startDate", startDate);
				bundle.putSerializable("endDate", endDate);
				intent.putExtra("data", bundle);
				setResult(0, intent);
				finish();
			}else{
				finish();
			}
			break;
		}
	}

	// 计算两个日期相差多少天
	private int getDaysBetweenTwoDate(Date one, Date two) {
		// Takes the absolute millisecond gap, truncates it to whole days, and adds one so both end
		// dates count. The order of the arguments does not matter.
		long from = one.getTime();
		long to = two.getTime();
		return (int) (Math.abs(from - to) / (1000 * 60 * 60 * 24))+1;
	}
	
	/**
	 * The deprecated Date constructor takes years since 1900 and a 0-based month, matching the
	 * values the calendar views pass in.
	 */
	private void initStartData(int year,int month,int day,int row,int col){
		startYear=year;
		startMonth=month;
		startRow=row;
		startCol=col;
		startDay=day;
		startDate=new Date(startYear-1900, startMonth, startDay);
	}
	
	private void initEndData(int year,int month,int day,int row,int col){
		endYear=year;
		endMonth=month;
		endRow=row;
		endCol=col;
		endDay=day;
		endDate=new Date(endYear-1900, endMonth, endDay);
	}
}
