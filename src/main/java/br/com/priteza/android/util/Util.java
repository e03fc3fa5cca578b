/*
 * Static helpers that turn Calendar fields, weekday numbers and minute/second pairs into
 * zero-padded display strings with Portuguese day names.
 */
package br.com.priteza.android.util;

import java.util.Calendar;

public class Util {
	
	/*
	 * Formata uma data no formato Calendar
	 * para dd/mm/aaaa
	 */
	public static String getDate(Calendar cal) {
		String constructedBuffer = "";
		
		// Each part below 10 gets a leading zero; for example, day 5 with month index 2 gives
		// "05/03/" followed by the year.
		if(cal.get(Calendar.DAY_OF_MONTH) < 10)
			constructedBuffer = "0"+cal.get(Calendar.DAY_OF_MONTH);
		else
			constructedBuffer = cal.get(Calendar.DAY_OF_MONTH)+"";
		
		// Calendar.MONTH comeca em zero
		if(cal.get(Calendar.MONTH) + 1 < 10)
			constructedBuffer += "/0"+(cal.get(Calendar.MONTH)+1);
		else
			constructedBuffer += "/"+(cal.get(Calendar.MONTH)+1);
		
		// Only years below 10 are padded, to two digits; larger years are written as they are.
		if(cal.get(Calendar.YEAR) < 10)
			constructedBuffer += "/0"+cal.get(Calendar.YEAR);
		else
			constructedBuffer += "/"+cal.get(Calendar.YEAR);
		
		return constructedBuffer;
	}
	
	/*
	 * Formata uma hora exemplo: 12:04:34
	 */
	public static String getTime(Calendar cal) {
		
		String constructedBuffer = "";
		
		// Uses the 24-hour field, so 3 PM with 4 minutes and 9 seconds gives "15:04:09".
		if(cal.get(Calendar.HOUR_OF_DAY) < 10)
			constructedBuffer = "0"+cal.get(Calendar.HOUR_OF_DAY);
		else
			constructedBuffer = cal.get(Calendar.HOUR_OF_DAY)+"";
		
		if(cal.get(Calendar.MINUTE) < 10)
			constructedBuffer += (":0"+cal.get(Calendar.MINUTE));
		else
			constructedBuffer += (":"+cal.get(Calendar.MINUTE));
		
		if(cal.get(Calendar.SECOND) < 10)
			constructedBuffer += ":0"+cal.get(Calendar.SECOND);
		else
			constructedBuffer += ":"+cal.get(Calendar.SECOND);
		
		return constructedBuffer;
	}
	
	/*
	 * Devolve o dia da semana por extenso 
	 */
	public static String getDayOfWeek(int weekDay)  {
		String result = "";
		// Numbers 1 to 7 match Calendar's SUNDAY to SATURDAY values; any other number returns the
		// empty string.
		switch (weekDay) {
			case 1: 	return "Domingo";		
			case 2: 	return "Segunda-Feira";
			case 3: 	return "Terça-Feira";
			case 4: 	return "Quarta-Feira";
			case 5: 	return "Quinta-Feira";
			case 6: 	return "Sexta-Feira";
			case 7: 	return "Sábado";
		}
		
		return result;
	}
	
	/*
	 * Devolve o dia da semana abreviado 
	 */
	public static String getDayOfWeekAb(int weekDay) {
		String result = "";
		// Same numbering as getDayOfWeek, with the empty string for numbers outside 1 to 7.
		switch (weekDay) {
			case 1: 	return "Dom";		
			case 2: 	return "Seg";
			case 3: 	return "Ter";
			case 4: 	return "Qua";
			case 5: 	return "Qui";
			case 6: 	return "Sex";
			case 7: 	return "Sáb";
		}
		
		return result;
	}
	
	public static String formatTime(int minute, int second) {
		String constructedBuffer = "";
		// Values of 100 and up are not cut; for example, 125 minutes and 7 seconds give "125:07".
		if(minute < 10) constructedBuffer = "0" + minute;
		else constructedBuffer = "" + minute;
		
		if(second < 10) constructedBuffer += ":0" + second;
		else constructedBuffer += ":" + second;
		
		return constructedBuffer;
	}
	
	public static String formatDate(String input) {
		String constructedBuffer = "";
		
		// Reads fixed positions of text laid out as year-month-day, such as "YYYY-MM-DD", and
		// reorders it as "DD/MM/YYYY"; text shorter than 10 characters makes substring throw
		// StringIndexOutOfBoundsException.
		constructedBuffer = input.substring(8, 10) + "/" + input.substring(5, 7) + "/" + input.substring(0, 4);
		
		return constructedBuffer;
	}
}
