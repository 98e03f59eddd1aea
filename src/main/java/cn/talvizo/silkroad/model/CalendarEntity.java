/*
 * Builds a single month as a grid view of day cells, Sunday first. The grid is padded with the
 * last days of the previous month and the first days of the next, so every row has seven cells.
 * getCalendarView must be called first: it computes the day list and row count, then builds the
 * title, the weekday header and the rows of TextViews. Clicks on this month's cells go to the
 * DateViewListener and paint the cell. A separate 0/1 selection grid is changed by the set methods
 * and painted onto the cells by showSelectedDatesOnView.
 */
package cn.talvizo.silkroad.model;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarEntity {
	public static final int COLOR_BG_WEEK_TITLE = Color.parseColor("#ffeeeeee");
	public static final int COLOR_TX_MONTH = Color.parseColor("#b1b1b1");
	public static final int COLOR_TX_WEEK_TITLE = Color.parseColor("#535353");
	public static final int COLOR_TX_THIS_MONTH_DAY = Color.parseColor("#aa564b4b");
	public static final int COLOR_TX_OTHER_MONTH_DAY = Color.parseColor("#ffcccccc");
	public static final int COLOR_TX_THIS_DAY = Color.parseColor("#ff008000");
	public static final int COLOR_BG_THIS_DAY = Color.parseColor("#ffcccccc");
	public static final int COLOR_BG_CALENDAR_SELECTED = Color.parseColor("#ff8200");
	public static final int COLOR_TX_THIS_DAY_SELECTED = Color.parseColor("#ffeeeeee");
	public static final int COLOR_BG_CALENDAR = Color.parseColor("#ffffff");

	/**
	 * Receives clicks on days of this month only. month is zero-based, and row and col are the
	 * cell's grid position.
	 */
	public static interface DateViewListener {
		public void onDateClicked(int year, int months, int day, int row, int col);
	}

	int lastMonth;
	int nextMonth;
	int lastMonthDays;
	int nextMonthDays;
	int thisMonthDays;
	int firstDay;// weekday of the first day of this month
	int addLastMonthDays;// number of past days on the calendar
	/**
	 * Number of next-month cells that fill the last row after this month's last day.
	 */
	int addNextMonthDays;
	int lastDay;// weekday of the last day of this month
	private int year;
	private final int month; // start from zero
	private Date calendarDay;

	private Context context;

	LinearLayout oneCalendar; // calendar layout
	LinearLayout title; // title layout
	LinearLayout weekTitle; // weekTitle
	LinearLayout content; // content
	private List<Integer> dates; // day numbers of all cells, row by row

	/**
	 * Selection flag per grid cell, sized rows by cols when the data is built. Only 1 is painted
	 * as selected.
	 */
	private int[][] isDateSelected;

	public int rows; // calendar rows
	public static int cols = 7; // calendar columns
	private DateViewListener mListener;
	private String[] weekday = { "日", "一", "二", "三", "四", "五", "六" };

	public int getMonth() {
		return this.month;
	}

	/**
	 * year is the full year and month is zero-based. The deprecated Date constructor needs the
	 * year minus 1900.
	 */
	public CalendarEntity(Context context, int year, int month, DateViewListener l) {
		this.context = context;
		this.year = year;
		this.month = month;
		calendarDay = new Date(year - 1900, month, 1);
		mListener = l;
	}

	/**
	 * Uses the current year and month from the device clock.
	 */
	public CalendarEntity(Context context, DateViewListener l) {
		this.context = context;
		this.year = (new Date()).getYear() + 1900;
		this.month = (new Date()).getMonth();
		calendarDay = new Date(year - 1900, month, 1);
		mListener = l;
	}

	/**
	 * Recomputes the day data and creates a new view tree on each call, replacing the layouts and
	 * selection grid held by this object.
	 */
	public View getCalendarView() {
		initCalendarData();
		return initCalendarFrame();
	}

	/**
	 * initCalendarData
	 */
	private void initCalendarData() {
		// Wraps around within the same year. For January the previous month is December, whose 31
		// days are the same in any year.
		lastMonth = month == 0 ? 11 : (month - 1);
		nextMonth = month == 11 ? 0 : (month + 1);

		lastMonthDays = getDateNum(year, lastMonth);
		nextMonthDays = getDateNum(year, nextMonth);
		thisMonthDays = getDateNum(year, month);

		// getDay gives 0 for Sunday up to 6 for Saturday. Since the grid starts on Sunday, that is
		// also the number of previous-month cells before day 1.
		firstDay = new Date(year - 1900, month, 1).getDay();
		addLastMonthDays = firstDay;
		lastDay = new Date(year - 1900, month, thisMonthDays).getDay();
		// Fills the last week up to Saturday; this is zero when the month ends on a Saturday.
		addNextMonthDays = 6 - lastDay;

		dates = new ArrayList<Integer>();

		// Previous-month cells count up to that month's last day. Example: a 30-day month starting
		// on Wednesday after a 31-day month gets 29, 30, 31, then 1 to 30. It ends on Thursday,
		// leaving 6 - 4 = 2 cells, 1 and 2, for 35 cells.
		for (int i = addLastMonthDays - 1; i >= 0; i--) {
			dates.add(lastMonthDays - i);
		}
		for (int j = 0; j < thisMonthDays; j++) {
			dates.add(j + 1);
		}
		for (int k = 0; k < addNextMonthDays; k++) {
			dates.add(k + 1);
		}
		// The list always runs from a Sunday to a Saturday, so its size is a multiple of 7, giving
		// 4 to 6 rows; 35 cells give 5.
		rows = dates.size() / cols;

		Log.i("TAG", "month=" + month + "  rows=" + rows);
		isDateSelected = new int[rows][cols]; // 0:unselected 1:selected
	}

	/**
	 * initCalendarFrame
	 */
	private View initCalendarFrame() {
		// oneCalendar holds title, weekTitle and content. content holds one horizontal layout per
		// row, each with seven day TextViews. The click handler and showSelectedDatesOnView find
		// cells by these child indices, so this nesting has to stay as it is.
		oneCalendar = new LinearLayout(context);
		oneCalendar.setOrientation(LinearLayout.VERTICAL);
		oneCalendar.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		oneCalendar.setBackgroundColor(COLOR_BG_WEEK_TITLE);

		// title
		title = new LinearLayout(context);
		title.setBackgroundColor(COLOR_BG_WEEK_TITLE);
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		title.setLayoutParams(l);
		oneCalendar.addView(title);

		TextView tvTitle = new TextView(context);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setText(year + "年" + (month + 1) + "月");
		tvTitle.setTextColor(COLOR_TX_MONTH);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 10, 0, 10);
		tvTitle.setLayoutParams(layoutParams);
		title.addView(tvTitle);

		// weekTitle
		weekTitle = new LinearLayout(context);
		weekTitle.setBackgroundColor(COLOR_BG_WEEK_TITLE);
		weekTitle.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setMargins(0, 0, 0, 20);
		weekTitle.setLayoutParams(layout);
		oneCalendar.addView(weekTitle);

		// Weight 1 on each header cell splits the width evenly. The labels start on Sunday to
		// match getDay.
		for (int i = 0; i < cols; i++) {
			TextView w = new TextView(context);
			w.setGravity(Gravity.CENTER);
			w.setText(weekday[i]);
			w.setTextColor(COLOR_TX_WEEK_TITLE);
			w.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			weekTitle.addView(w);
		}

		// content
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		oneCalendar.addView(content);

		// row
		for (int i = 0; i < rows; i++) {
			LinearLayout llWeek = new LinearLayout(context);
			llWeek.setOrientation(LinearLayout.HORIZONTAL);
			llWeek.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			content.addView(llWeek);

			// col
			for (int j = 0; j < cols; j++) {
				TextView day = new TextView(context);
				day.setGravity(Gravity.CENTER);
				// Cells are read from the flat day list at row * 7 + col.
				day.setText(String.valueOf(dates.get(i * cols + j)));

				LinearLayout.LayoutParams itemlayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				itemlayout.setMargins(1, 1, 1, 1);
				day.setLayoutParams(itemlayout);
				day.setPadding(0, 20, 0, 20);
				day.setBackgroundColor(COLOR_BG_CALENDAR);

				// Grays out padding cells: the first addLastMonthDays cells of row 0 and the last
				// addNextMonthDays cells of the last row.
				if ((i == 0 && j < addLastMonthDays) || ((i == rows - 1) && (addNextMonthDays != 0) && (j > (cols - addNextMonthDays - 1)))) {
					day.setTextColor(COLOR_TX_OTHER_MONTH_DAY);
				} else {
					day.setTextColor(COLOR_TX_THIS_MONTH_DAY);
				}

				llWeek.addView(day);

				// Each cell gets its own listener, which recovers its position from the view tree
				// rather than capturing i and j.
				day.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ViewGroup vg = (ViewGroup) v.getParent();

						int row = 0, col = 0;
						for (int i = 0; i < vg.getChildCount(); i++) {
							if (v.equals(vg.getChildAt(i))) {
								col = i;
								break;
							}
						}

						ViewGroup vg1 = (ViewGroup) vg.getParent();
						for (int i = 0; i < vg1.getChildCount(); i++) {
							if (vg.equals(vg1.getChildAt(i))) {
								row = i;
								break;
							}
						}

						// forbid click other month day
						// The padding cells are found by position, as they are grayed out above.
						if ((row == 0 && col < addLastMonthDays) || (row == rows - 1 && col > cols - addNextMonthDays - 1)) {
							return;
						}

						// The listener must be non-null here. The cell is painted selected, but
						// isDateSelected is not changed, so a later showSelectedDatesOnView
						// repaints it from that grid.
						mListener.onDateClicked(year, month, dates.get(row * cols + col), row, col);

						v.setBackgroundColor(COLOR_BG_CALENDAR_SELECTED);

					}
				});

			}
		}
		return oneCalendar;

	}

	/**
	 * Only marks the grid; showSelectedDatesOnView must be called to repaint. row and col must lie
	 * inside the grid built by getCalendarView, or the array access throws.
	 */
	public void setDateSelected(int row, int col) {
		Log.i("TAG", "row+col" + row + "+" + col);
		isDateSelected[row][col] = 1;
	}
	public void setDateUnselected(int row, int col){
		Log.i("TAG", "row+col" + row + "+" + col);
		isDateSelected[row][col] = 0;
	}
	
	/**
	 * Replaces the grid with a fresh all-zero one of the current size.
	 */
	public void setAllDateUnselected() {
		isDateSelected = new int[rows][cols]; // 0:unselected, 1:selected
	}
	
	/**
	 * Marks every cell of this month and skips padding: row 0 starts at addLastMonthDays, and the
	 * last row stops before its addNextMonthDays trailing cells. Example: with 3 leading and 2
	 * trailing cells, row 0 marks columns 3 to 6 and the last row marks columns 0 to 4.
	 */
	public void setAllDateSelected() {
		int minusLeft = 0, minusRight = 0;
		for (int i = 0; i < rows; i++) {
			if ((i == 0)) {
				minusLeft = addLastMonthDays;
				minusRight = 0;
			} else if ((i == rows - 1)) {
				minusLeft = 0;
				minusRight = addNextMonthDays;
			} else {
				minusLeft = 0;
				minusRight = 0;
			}
			for (int j = minusLeft; j < cols - minusRight; j++) {
				isDateSelected[i][j] = 1;
			}
		}
	}
	
	/**
	 * Paints each cell from the grid, so it needs the content layout from getCalendarView. It also
	 * overwrites the colour set by clicks.
	 */
	public void showSelectedDatesOnView() {
		for (int i = 0; i < rows; i++) {
			LinearLayout row = (LinearLayout) content.getChildAt(i);
			for (int j = 0; j < cols; j++) {
				TextView col = (TextView) row.getChildAt(j);
				if (1 == isDateSelected[i][j]) {
					Log.i("TAG", "select");
					col.setBackgroundColor(COLOR_BG_CALENDAR_SELECTED);
				} else {
					col.setBackgroundColor(COLOR_BG_CALENDAR);
				}
			}
		}
	}
	
	/**
	 * Returns the day number shown at that cell; for padding cells this is a day of the
	 * neighbouring month.
	 */
	public int getDate(int row, int col){
		return dates.get(row * cols + col);
	}

	/**
	 * get the total days of the given month
	 */
	private int getDateNum(int year, int month) {
		// Clears the calendar so no field left from the current time affects the result, then
		// reads the month's largest day number.
		Calendar time = Calendar.getInstance();
		time.clear();
		time.set(Calendar.YEAR, year + 1900);
		time.set(Calendar.MONTH, month);
		return time.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

}
