/*
 * Turns a tide stream into a Tide. Its header fields come from the top-level object, and its tides
 * list holds one Tide per entry of the "tide" array, each carrying only a time in milliseconds and
 * a level. The stream is read the same way as the forecast stream, with the first line replaced by
 * an opening brace. A JSONException is rethrown as a RuntimeException, while a bad number, a short
 * date string or any other failure yields null.
 */
package br.com.priteza.android.util;

import android.util.Log;

import br.com.priteza.android.bean.Tide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONTideParser {
	public static Tide parseTide(InputStream in){
		Tide tide = null;
		JSONObject jsonTide;
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		String line="{";
		// The first line is replaced by an opening brace
		try{
			reader.readLine();
			while (line != null) {
				sb.append(line);
				line = reader.readLine();
			}
		}catch (Exception e){
			Log.e("JSONTideParser.parseTide", "Erro ao ler JSON: " + e.getMessage(), e);
		}finally{
			try{reader.close();}catch(IOException e){Log.e("JSONTideParser.parseTide", "Erro ao fechar BufferedReader: " + e.getMessage(), e);}
		}
		try{
			jsonTide = new JSONObject(sb.toString());
			tide = new Tide();
			tide.setGMT(jsonTide.getString("GMT"));
			tide.setName(jsonTide.getString("name"));
			tide.setRef(jsonTide.getInt("ref"));
			tide.setSunRise(jsonTide.getString("sunrise"));
			tide.setSunSet(jsonTide.getString("sunset"));
			JSONArray tideArray = jsonTide.getJSONArray("tide");
			// One calendar in the device's default time zone is reused for every entry. Seconds
			// and milliseconds are zeroed once, and the five fields set below are overwritten for
			// each entry.
			GregorianCalendar cal = new GregorianCalendar();
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			for(int i = 0; i< tideArray.length(); i++){
				Tide entry = new Tide();
				String sdate = tideArray.getJSONObject(i).getString("date");
				// The date is cut at fixed positions: 0-3 year, 5-6 month, 8-9 day, 11-12 hour and
				// 14-15 minute. The month is reduced by one because Calendar months start at zero.
				// A shorter string throws, and the whole result becomes null.
				cal.set(Calendar.YEAR, Integer.parseInt(sdate.substring(0, 4)));
				cal.set(Calendar.MONTH, Integer.parseInt(sdate.substring(5, 7))-1);
				cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sdate.substring(8, 10)));
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sdate.substring(11, 13)));
				cal.set(Calendar.MINUTE, Integer.parseInt(sdate.substring(14, 16)));
				entry.setDate(cal.getTimeInMillis());
				entry.setLevel((float) tideArray.getJSONObject(i).getDouble("level"));
				tide.getTides().add(entry);
			}
		}catch (NumberFormatException numberFormatException){
			tide = null;
		}catch (JSONException jsonException){
			throw new RuntimeException("JSONTideParser - JSON parse error: " + jsonException.getMessage());
		} catch (Exception e) {
			tide = null;
		}finally{	
			if(in!=null){
				try{in.close();}catch(Exception e){Log.e("JSONTideParser.parseTide()", "Error on close in:\n" + e.getMessage());}
			}
		}
		return tide;
	}
}
