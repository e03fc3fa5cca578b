/*
 * Turns a forecast stream into a ForecastData. The whole stream is read into one string with its
 * first line swapped for an opening brace, then the reference object's info, buoy, map12, map24
 * and forecast parts are copied field by field. A read failure is only logged, and parsing
 * continues with whatever text was gathered. A JSONException, such as one for a missing key, is
 * rethrown as a RuntimeException, any other exception yields null, and the stream is closed on
 * each path.
 */
package br.com.priteza.android.util;

import android.util.Log;

import br.com.priteza.android.bean.Data;
import br.com.priteza.android.bean.ForecastData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONForecastParser {
	public static ForecastData parseForecastData(InputStream in){
		ForecastData forecastData = null;
		JSONObject jsonForecastData;
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		String line="{";
		// The first line is replaced by an opening brace
		try{
			// Discards the first line; line starts as "{", so the brace stands in for it. For
			// example, the lines X and "reference":{...}} become {"reference":{...}}. Lines are
			// joined with no separator between them.
			reader.readLine();
			while (line != null) {
				sb.append(line);
				line = reader.readLine();
			}
		}catch (Exception e){
			Log.e("JSONForecastParser.parseForecastData", "Erro ao ler JSON: " + e.getMessage(), e);
		}finally{
			// Closing the reader also closes the wrapped stream.
			try{reader.close();}catch(IOException e){Log.e("JSONForecastParser.parseForecastData", "Erro ao fechar BufferedReader: " + e.getMessage(), e);}
		}
		try{
			jsonForecastData = new JSONObject(sb.toString());
			JSONObject reference = jsonForecastData.getJSONObject("reference");
			JSONObject info = reference.getJSONObject("info");
			JSONObject buoy = info.getJSONObject("buoy");
			JSONObject map12 = info.getJSONObject("map12");
			JSONObject map24 = info.getJSONObject("map24");
			JSONObject forecast = reference.getJSONObject("forecast");
			JSONArray data = forecast.getJSONArray("data");
			forecastData = new ForecastData();
			forecastData.setInfoCode(info.getString("code"));
			forecastData.setInfoFuso(info.getInt("fuso"));
			forecastData.setInfoLat(info.getDouble("lat"));
			forecastData.setInfoLon(info.getDouble("lon"));
			forecastData.setInfoName(info.getString("name"));
			// Sunrise and sunset are read as doubles and narrowed to float.
			forecastData.setInfoSunRise((float) info.getDouble("sunrise"));
			forecastData.setInfoSunSet((float) info.getDouble("sunset"));
			forecastData.setBuoyLat(buoy.getDouble("lat"));
			forecastData.setBuoyLon(buoy.getDouble("lon"));
			forecastData.setBuoyName(buoy.getString("name"));
			forecastData.setMap12Code(map12.getString("code"));
			forecastData.setMap12Height(map12.getInt("height"));
			forecastData.setMap12Lat(map12.getDouble("lat"));
			forecastData.setMap12Lon(map12.getDouble("lon"));
			forecastData.setMap12Scale(map12.getDouble("scale"));
			forecastData.setMap12Width(map12.getInt("width"));
			forecastData.setMap24Code(map24.getString("code"));
			forecastData.setMap24Height(map24.getInt("height"));
			forecastData.setMap24Lat(map24.getDouble("lat"));
			forecastData.setMap24Lon(map24.getDouble("lon"));
			forecastData.setMap24Scale(map24.getDouble("scale"));
			forecastData.setMap24Width(map24.getInt("width"));
			// The forecast holder and its data list are used as a new ForecastData provides them.
			// If either were null, the NullPointerException would reach the catch-all and the
			// result would be null.
			forecastData.getForecast().setBuild(forecast.getLong("build"));
			for(int i=0; i<data.length(); i++){
				Data d = new Data();
				d.setTime(data.getJSONObject(i).getLong("time"));
				d.setWnd((float)data.getJSONObject(i).getDouble("wnd"));
				d.setWns((float)data.getJSONObject(i).getDouble("wns"));
				d.setWvd((float)data.getJSONObject(i).getDouble("wvd"));
				// Wave height is read with getInt, so a fractional value is truncated: 1.7 becomes
				// 1.
				d.setWvh(data.getJSONObject(i).getInt("wvh"));
				d.setWvp((float)data.getJSONObject(i).getDouble("wvp"));
				forecastData.getForecast().getData().add(d);
			}
		}catch (JSONException jsonException){
			// Only the message text is carried over into the unchecked exception, not the original
			// exception as its cause.
			throw new RuntimeException("JSONForecastParser - JSON parse error: " + jsonException.getMessage());
		} catch (Exception e) {
			forecastData = null;
		}finally{	
			if(in!=null){
				try{in.close();}catch(Exception e){Log.e("JSONForecastParser.parseForecastData()", "Error on close in:\n" + e.getMessage());}
			}
		}
		return forecastData;
	}
}
