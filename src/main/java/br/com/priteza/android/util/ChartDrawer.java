/*
 * Draws a forecast chart on a Canvas: a black band of day labels on top, night shading, grid
 * lines, wave height as a filled blue area, wind speed as a translucent grey area and wave period
 * as a red line. The constructor copies the forecast series into an array and sets the sizes, sun
 * times and time zone. draw runs the steps in a fixed order. drawingNight must run before the
 * later steps because it computes dt, the milliseconds per pixel they all divide by. One Paint is
 * shared, so each step sets its own color, and the fill or stroke style carries over from the
 * previous step.
 */
package br.com.priteza.android.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;

import br.com.priteza.android.bean.Data;
import br.com.priteza.android.bean.ForecastData;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ChartDrawer {
	/**
	 * Full-scale values: each series maps 0 to the bottom at height and its maximum to the lower
	 * edge of the day band at week_height.
	 */
	private static final int GRAPH_WNS_MAX_VALUE = 40; //KM/H
	private static final int GRAPH_WVH_MAX_VALUE = 400; //CM
	private static final int GRAPH_WVP_MAX_VALUE = 20; //SEC
	private static final String[] WEEK_DAYS_AB = {
		"Dom", "Seg", "Ter", "Qua", "Qui", "Sex", "Sáb"
	};
	
	private int week_height = 22;
	private Paint paint;
	private Data[] data;
	private float sunrise;
	private float sunset;
	private int height;
	private int width;
	private float dt;
	private int tz;
	
	public ChartDrawer(int width, int height, ForecastData forecast) {
		this.paint = new Paint();
		this.setData(forecast.getForecast().getData());
		this.setSunrise(forecast.getInfoSunRise());
		this.setSunset(forecast.getInfoSunSet());
		// The day band is a tenth of the height, replacing the default of 22; with height 300 it
		// is 30.
		this.week_height = height/10;
		this.setHeight(height);
		this.setWidth(width);
		this.setTz(forecast.getInfoFuso());
	}
	
	public void setData(List<Data> data) {
		// The series must hold at least one entry, since drawing reads its first and last
		// elements.
		this.data = data.toArray(new Data[data.size()]);
	}

	public void setSunrise(float sunrise) {
		this.sunrise = sunrise;
	}

	public void setSunset(float sunset) {
		this.sunset = sunset;
	}
	
	public void setDt(float dt) {
		this.dt = dt;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTz(int tz) {
		this.tz = tz;
	}
	
	public void draw(Canvas canvas) {
		this.drawingBackGround(canvas);
		this.drawingNight(canvas);
		this.drawingHorizontalLines(canvas);
		this.drawingBackGroundWeekDays(canvas);
		this.drawingVerticalLinesAndDays(canvas);
		this.drawingGraphicOfWaves(canvas);
		this.drawingGraphicOfWind(canvas);
		this.drawingGraphicOfPeriod(canvas);
	}
	
	private void drawingBackGround(Canvas canvas) {
		//Painting the background
		paint.setColor(Color.WHITE);
		// A previous draw left the paint in STROKE; the areas up to the period line are filled.
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, width, height, this.paint);
	}
	
	private void drawingNight(Canvas canvas) {
		//Marking the range of night
		paint.setColor(Color.rgb(0xF7, 0xF7, 0xF7));
		// Spreads the time span over the width; a 5-day span of 432,000,000 ms on 480 px gives
		// 900,000 ms, or 15 minutes, per pixel.
		dt = (data[data.length - 1].getTime() - data[0].getTime())/width;
		Calendar calendar = Calendar.getInstance();
		// With tz = -3 the zone ID is "GMT-3:00", and with tz = 2 it is "GMT+2:00".
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"+(tz < 0 ? "" : "+")+tz+":00"));
		// Each pixel column's time is turned into a local hour with a minute fraction, and columns
		// before sunrise or after sunset are shaded; 18:30 gives 18.5, which is shaded when sunset
		// is 18.0.
		for(int i = 0; i<width; i++) {
			calendar.setTimeInMillis(data[0].getTime()+(int)(i*dt));
			float h = (float)calendar.get(Calendar.HOUR_OF_DAY)+((float)calendar.get(Calendar.MINUTE)/60);
			if(h<sunrise || h>sunset) {
				canvas.drawLine(i, week_height , i, week_height + height, paint);
			}
		}
	}
	
	private void drawingHorizontalLines(Canvas canvas) {
		//Drawing horizontal lines
		paint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
		// Five lines at 0, 25, 50, 75 and 100 percent of the plot, using integer math; with height
		// 300 and band 30, y is 300, 233, 165, 98 and 30.
		for(int i=0;i<=400;i+=100) {
			canvas.drawLine(0, this.height-((this.height-week_height)*i/400), width, this.height-((this.height-week_height)*i/400), this.paint);
		}
	}
	
	private void drawingBackGroundWeekDays(Canvas canvas) {
		//Painting the background of week days
		paint.setColor(Color.rgb(0, 0, 0));
		// Drawn after shading and grid lines so the black band covers them at the top.
		canvas.drawRect(0, 0, width, week_height, paint);
	}
	
	private void drawingVerticalLinesAndDays(Canvas canvas) {
		int fontsize;
		Calendar st = Calendar.getInstance();
		st.setTimeZone(TimeZone.getTimeZone("GMT"+(tz < 0 ? "" : "+")+tz+":00"));
		st.setTimeInMillis(data[0].getTime());
		Calendar shd = Calendar.getInstance();
		shd.setTimeZone(TimeZone.getTimeZone("GMT"+(tz < 0 ? "" : "+")+tz+":00"));
		// Moves to the first 12-hour boundary, midnight or noon, strictly after the first sample.
		// A start at 09:15 gives 12:00, and a start exactly at 00:00 also gives 12:00.
		shd.setTimeInMillis(st.getTimeInMillis()+43200000-((
				st.get(Calendar.HOUR_OF_DAY)*60*60*1000 + 
				st.get(Calendar.MINUTE)*60*1000 + 
				st.get(Calendar.SECOND)*1000 +
				st.get(Calendar.MILLISECOND)
		)%43200000));
		// Turns on anti-aliasing and bitmap filtering for all later drawing on this canvas,
		// including the graph paths.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		while(shd.getTimeInMillis()<data[data.length-1].getTime()) {
			float i = (shd.getTimeInMillis()-st.getTimeInMillis())/dt;
			float hi = week_height;
			fontsize = (int)(hi/1.8);
			// Noon boundaries get a label such as "Seg (14)" centered on their x; midnight
			// boundaries get a grey vertical line. With a 30 px band the font is 16 and the
			// baseline is 22.
			if(shd.get(Calendar.HOUR_OF_DAY)==12) {
				paint.setColor (Color.WHITE);
				paint.setTextSize(fontsize);
				String str = getWeekAb(shd.get(Calendar.DAY_OF_WEEK)) + " (" + shd.get(Calendar.DAY_OF_MONTH) + ")";
				canvas.drawText(
						str, 
						(int)(i-(paint.measureText(str)/2)), 
						fontsize/2 + week_height/2 - 1, 
						paint
				);
			} else {
				paint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
				canvas.drawLine((int)i,  (int)hi, (int)i, this.height + week_height, paint);
			}
			shd.setTimeInMillis(shd.getTimeInMillis()+43200000);
		}
	}

	private void drawingGraphicOfWaves(Canvas canvas) {
		//Drawing the main graphic that shows the wave size forecast
		paint.setColor(Color.rgb(0, 0xB6, 0xFF));
		int vx, vy;
		Path path;
		Calendar st = Calendar.getInstance(); 
		// This calendar only supplies the first sample's millis, so its zone does not change x,
		// which is the offset from the first sample divided by dt.
		st.setTimeZone(TimeZone.getTimeZone("GMT0:00"));
		st.setTimeInMillis(data[0].getTime());
		path = new Path();
		// The path starts and ends at height plus the band height, below the chart's bottom edge,
		// so the filled area closes outside the plot.
		path.moveTo(0, height+week_height);
		for(int i=0;i<data.length;i++) {
			vx=(int)((data[i].getTime()-st.getTimeInMillis())/dt);
			// Integer math: 200 cm with height 300 and band 30 gives 300 - 200*270/400 = 165.
			vy=this.height - (data[i].getWvh()*(this.height-week_height) / GRAPH_WVH_MAX_VALUE);
			path.lineTo(vx, vy);
		}
		path.lineTo(width, height + week_height);
		canvas.drawPath(path, paint);
	}
	 
	private void drawingGraphicOfWind(Canvas canvas) {
		int vx;
		int vy;
		//Drawing the footer graphic very transparent representing the wind speed forecast
		paint.setColor(Color.argb(60, 0x99, 0x99, 0x99));
		Path path = new Path();
		path.moveTo(0,height + week_height);
		Calendar st; 
		st=Calendar.getInstance(); 
		st.setTimeZone(TimeZone.getTimeZone("GMT0:00"));
		st.setTimeInMillis(data[0].getTime());
		for(int i=0;i<data.length;i++) {
			vx=(int)((data[i].getTime()-st.getTimeInMillis())/dt);
			// Wind speed is multiplied by 3.6, converting m/s to km/h to match the 40 km/h scale;
			// 5 m/s gives 18 km/h and y = 178.
			vy=(int)(height - ((3.6*data[i].getWns()) * (this.height - week_height)/GRAPH_WNS_MAX_VALUE));
			path.lineTo(vx, vy);
		}
		path.lineTo(width, height + week_height);
		canvas.drawPath(path, paint);
	}
	
	private void drawingGraphicOfPeriod(Canvas canvas) {
		int vx, vy;
		//Drawing a line representing the wave period
		paint.setColor(Color.rgb(0xFF, 0x00, 0x00));
		Calendar st = Calendar.getInstance();
		st.setTimeZone(TimeZone.getTimeZone("GMT0:00"));
		st.setTimeInMillis(data[0].getTime());
		// The period is drawn as an outline; the next draw resets the style to FILL in
		// drawingBackGround.
		paint.setStyle(Paint.Style.STROKE);
		Path path = new Path();
		for(int i=0;i<data.length;i++) {
			vx = (int)((data[i].getTime()-st.getTimeInMillis())/dt);
			vy = (int)(height - ((data[i].getWvp())*(height-week_height)/GRAPH_WVP_MAX_VALUE));
			// The first point uses moveTo so the line does not start from the origin.
			if (i == 0) {
				path.moveTo(vx, vy);
			} else {
				path.lineTo(vx, vy);
			}
		}
		canvas.drawPath(path, paint);
	}
	
	/**
	 * DAY_OF_WEEK runs from 1 for Sunday to 7, mapped to indexes 0 to 6; 0 also maps to index 0,
	 * and values outside 0 to 7 give "".
	 */
	private String getWeekAb(int w) {
		String s;
		if(w > WEEK_DAYS_AB.length) {
			s = "";
		} else if (w < 0) {
			s = "";
		} else {
			if(w != 0) {
				w--;
			}
			s = WEEK_DAYS_AB[w];
		}
		return s;
	}
}
