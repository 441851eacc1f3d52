package com.privevia.sdk;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

	/**
	 * Whole years from the yyyyMMdd date to today, one less before this year's birthday; zero or
	 * negative years give 0, and a string that is not such a date gives -1.
	 */
	public static synchronized int getAge(String card) {
		// Fills the shared year, month and day fields.
		if (!parseDate(card, "yyyyMMdd")) {
			return -1;
		}
		Calendar calendar = Calendar.getInstance();
		int yearNow = calendar.get(Calendar.YEAR);
		int monthNow = calendar.get(Calendar.MONTH) + 1;
		int dayNow = calendar.get(Calendar.DAY_OF_MONTH);
		int age = yearNow - year;

		int ageMonth = monthNow - month;
		int ageDay = dayNow - day;
		if (age <= 0) {
			return 0;
		}
		if (ageMonth < 0) {
			age--;
		} else if (ageMonth == 0) {
			if (ageDay < 0) {
				age--;
			}

		}
		return age;
	}

	/**
	 * Shared across calls; getAge is synchronized, so concurrent calls do not mix their dates.
	 */
	private static int year;

	private static int month;

	private static int day;

	private static boolean parseDate(String strTime, String formatType) {
		try {
			Calendar calendar = Calendar.getInstance();
			Date date = stringToDate(strTime, formatType);
			// A null date throws here and is caught below, leaving the fields unchanged.
			calendar.setTime(date);
			System.out.println("调用stringToDate()获得的date：" + date);
			if (date != null) {
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH) + 1;
				day = calendar.get(Calendar.DAY_OF_MONTH);
			}
			return true;
		} catch (Exception e) {
			System.out.println("Exception：" + e);
			return false;
		}
	}

	private static Date stringToDate(String strTime, String formatType) {
		Date date = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(formatType);
			date = formatter.parse(strTime);
			System.out.println("stringToDate()获得的date：" + date);
		} catch (Exception e) {
			date = null;
		}
		return date;
	}

}
