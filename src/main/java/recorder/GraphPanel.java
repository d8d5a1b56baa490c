/*
 * Swing panel that draws one vertical bar per entry of a shared list of time-stamped sample
 * magnitudes, placed along a time axis running from a schedule's start time to its stop time.
 * Axes, the dB label and percentage grid lines are always painted, but time lines and bars appear
 * only after init has stored the list and schedule. pointAdded expects the newest entry to be last
 * in the list and widens the running min/max range that scales bar heights. doAnimation runs a
 * background thread that sweeps a cursor across the recorded span, then reports STOPPED to the
 * listener. All drawing maps fractions 0..1 onto the panel inset by fixed pixel margins.
 */
package recorder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Calendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class GraphPanel extends JPanel implements Runnable {

	/**
	 * Raw List whose elements are cast to SampleMagnitude; this panel only reads it.
	 */
	private List sampleMagnitudes;
	private Schedule schedule;
	private Calendar minTime;
	private Calendar maxTime;
	private Calendar graphMin;
	private Calendar graphMax;
	private RecorderListener gui;

	private long rangeTime;
	/**
	 * Running extremes over every point seen by pointAdded; rangeMagnitude is their difference and
	 * divides each bar height in drawGraph.
	 */
	private double minMagnitude = Double.MAX_VALUE;
	private double maxMagnitude = Double.MIN_VALUE;	
	private double rangeMagnitude;
	/**
	 * Stays false until init has set the schedule times, so paintComponent skips everything that
	 * needs them.
	 */
	private boolean initialized;
	/**
	 * Hour of the previously built label, kept across paints so getLabel can add AM/PM only when
	 * the hour differs.
	 */
	private int oldH;

	/**
	 * Pixel margins left and right (XBOUNDS) and top and bottom (YBOUNDS) of the plot area.
	 */
	private final int XBOUNDS = 50; 
	private final int YBOUNDS = 35;

	/**
	 * lineInterval is the minute step between grid lines; a line whose minute is a multiple of
	 * labelInterval is drawn black and labelled.
	 */
	private int lineInterval;
	private int labelInterval;

	/**
	 * Cursor position as a fraction of the time range, written by the animation thread; 0 means no
	 * cursor is drawn.
	 */
	private double curPos;
	private Thread animationThread;	
	/**
	 * Volatile so that stopAnimation, called from another thread, ends the sweep loop.
	 */
	volatile boolean animationRunning;


	public GraphPanel(RecorderListener gui) {
		initialized = false;
		setPreferredSize(new Dimension(300, 200));
		setBorder(BorderFactory.createLoweredBevelBorder());
		this.gui = gui;
	}

	/**
	 * The cast applies to rangeTime before the divisions; for example a 45-minute span of
	 * 2,700,000 ms gives 45 minutes, so lines fall every 5 minutes and labels every 15.
	 */
	public void init(List sampleMagnitudes, Schedule schedule) {
		this.sampleMagnitudes = sampleMagnitudes;
		this.schedule = schedule;
		minTime = schedule.getStartTime();
		maxTime = schedule.getStopTime();
		rangeTime = maxTime.getTimeInMillis() - minTime.getTimeInMillis();
		int minutes = (int)rangeTime / 1000/ 60; 
		if(minutes <= 5) {
			lineInterval = 1;
			labelInterval = 1;
		}
		else if(minutes <= 10) {
			lineInterval = 1;
			labelInterval = 2;
		}
		else if(minutes <= 30) {
			lineInterval = 5;
			labelInterval = 5;
		}
		else if(minutes <= 60) {
			lineInterval = 5;
			labelInterval = 15;
		} 
		else if(minutes <= 360) {
			lineInterval = 15;
			labelInterval = 60;
		}
		else if(minutes <= 720) {
			lineInterval = 30;
			labelInterval = 60;
		}
		else {
			lineInterval = 30;
			labelInterval = 60;
		}
		// One pixel per 30 seconds: the same 45-minute span gives 2700 / 30 = 90 pixels of
		// preferred width.
		int w = (int)rangeTime / 1000 / 30;
		setPreferredSize(new Dimension(w, 200));
		revalidate();
		repaint();
		initialized = true;
	}

	/**
	 * Each call starts a new thread that executes run.
	 */
	public void doAnimation() {
		animationThread = new Thread(this);
		animationRunning = true;
		animationThread.start();
	}
	
	public void stopAnimation() {
		animationRunning = false;
	}

	public void run() {
		double startPos = 0;
		double endPos = 0;
		int sleepInt = 200;
		if(sampleMagnitudes != null && sampleMagnitudes.size() > 0) {
			int maxIndex = sampleMagnitudes.size() - 1;
			// With zero or one entries no sweep takes place and the method goes straight to
			// reporting STOPPED.
			if(maxIndex > 0) {
				startPos = 0.0;
				long firstTimeMillis = ((SampleMagnitude)sampleMagnitudes.get(0)).getTime().getTimeInMillis();
				long lastTimeMillis = ((SampleMagnitude)sampleMagnitudes.get(maxIndex)).getTime().getTimeInMillis();
				long minTimeMillis = minTime.getTimeInMillis();
				startPos = (double)(firstTimeMillis - minTimeMillis)/ rangeTime;
				endPos = (double)(lastTimeMillis - minTimeMillis)/ rangeTime;
				// Playback length is the first-to-last span plus one sample, minus intervalSecs
				// for each whole cycle; e.g. 100 s span, sampleSecs 10, cycleSecs 60 and
				// intervalSecs 50 give 110,000 − 1 × 50,000 = 60,000 ms, so 300 steps of 200 ms.
				long playTime = lastTimeMillis - firstTimeMillis + schedule.getSampleSecs() * 1000; 
				playTime = playTime - (playTime / (schedule.getCycleSecs() * 1000))*schedule.getIntervalSecs()* 1000;
				
				System.out.println("playTime = " + playTime);
				int pauses = (int)(playTime / sleepInt);
				try {
					// The cursor moves linearly from startPos toward endPos; clearing
					// animationRunning ends the loop early, and an exception from sleep is
					// swallowed.
					for(int i=0; i < pauses && animationRunning; i++) {
						curPos = (double)i / pauses * (endPos - startPos) + startPos;
						repaint();
						Thread.sleep(sleepInt);
					}
				}
				catch(Exception e) {					
				}
				// Resetting to 0 hides the cursor on the next paint.
				curPos = 0;
				repaint();
			}
		}
		// Reached on every path, whether or not any sweep took place.
		gui.stateChanged(RecorderState.STOPPED);
	}

	public void pointAdded() {
		if(sampleMagnitudes != null && sampleMagnitudes.size() > 0) {
			int maxIndex = sampleMagnitudes.size() - 1;
			double mag = ((SampleMagnitude)sampleMagnitudes.get(maxIndex)).getMagnitude();
			minMagnitude = (mag < minMagnitude)? mag: minMagnitude;
			maxMagnitude = (mag > maxMagnitude)? mag: maxMagnitude;
			rangeMagnitude = maxMagnitude - minMagnitude;
		}
		repaint();
	}

	/**
	 * The axes are drawn again after the bars so the frame lies on top of them; the cursor is
	 * painted last.
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
        this.setBackground(Color.white);		
        drawAxis(g);
        drawDBLabel(g);
        drawValueLines(g);
        if(initialized) {
        	drawTimeLines(g);
        	drawGraph(g);
        	drawAxis(g);
        	g.setColor(Color.black);
        	if(curPos != 0) 
        		drawHeavyScaledLine(g, curPos, 0, curPos, 1);
        }
	}

	/**
	 * Bar x is the entry's time fraction and its height (kept in x2) is the magnitude normalized
	 * to min..max, so the quietest bar has zero height and the loudest reaches the top; a lone
	 * entry is drawn at half height because the range would then be zero.
	 */
	private void drawGraph(Graphics g) {
		double x1 = 0, y1 = 0, x2 = 0, y2 = 0;
		g.setColor(Color.red);
		int noMagnitudes = sampleMagnitudes.size(); 
		for (int i=0; i < noMagnitudes; i++) {
			SampleMagnitude a = (SampleMagnitude)sampleMagnitudes.get(i);
			x1 = (double)(a.getTime().getTimeInMillis() - minTime.getTimeInMillis())/ rangeTime;
			y1 = 0; 
			if(noMagnitudes == 1)
				x2 = 0.5;
			else
				x2 = (a.getMagnitude() - minMagnitude) / rangeMagnitude;
			y2 = 0;
			drawHeavyScaledLine(g, x1, y1, x1, x2);
		}
	}
	
	/**
	 * Seconds are zeroed and the first step lands on the next multiple of lineInterval: a start of
	 * 10:07:30 with a 5-minute interval gives 10:07:00 plus 3 minutes, so the first line is at
	 * 10:10.
	 */
	private void drawTimeLines(Graphics g) {
		Calendar cal = (Calendar)minTime.clone();
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		int firstInterval = lineInterval - cal.get(Calendar.MINUTE)%lineInterval;
		boolean firstTime = true;
		String label = getLabel(minTime);
		g.setColor(Color.black);
		// The start time is labelled at the left edge and the stop time at the right edge.
		drawScaledLabel(g, 0, 0, 20, -18, label);

		// The last step can pass maxTime; drawTimeLine ignores positions outside the open range
		// 0..1.
		while(!cal.after(maxTime)) {
			if(firstTime) {
				cal.add(Calendar.MINUTE, firstInterval);
				firstTime = false;
			}
			else 
				cal.add(Calendar.MINUTE, lineInterval);
			drawTimeLine(minTime, cal, labelInterval, g);
		}
		label = getLabel(maxTime);
		g.setColor(Color.black);
		drawScaledLabel(g, 1, 0, 20, -18, label);
	}
	
	/**
	 * The label test uses the minute of the hour, so with labelInterval 60 only whole hours get a
	 * black labelled line.
	 */
	private void drawTimeLine(Calendar start, Calendar t, int labelInterval, Graphics g) {
		double relPos = ((double)t.getTimeInMillis() - start.getTimeInMillis())/ rangeTime;
		int min = t.get(Calendar.MINUTE);
		if(relPos > 0 && relPos < 1) {
			if(min%labelInterval == 0) {
				g.setColor(Color.black);
				drawScaledLine(g, relPos, 0, relPos, 1);
				String label = getLabel(t);
				g.setColor(Color.black);
				drawScaledLabel(g, relPos, 0, 12,-18, label);
			}
			else {
				g.setColor(Color.lightGray);
				drawScaledLine(g, relPos, 0, relPos, 1);
			}
		}
	}
	
	/**
	 * Builds a 12-hour label, with hour 0 shown as 12. The start and stop calendars are compared
	 * by reference, so their labels always carry AM/PM. oldH is updated on every call, so the
	 * result depends on the order in which labels are drawn.
	 */
	private String getLabel(Calendar t) {
		int h = t.get(Calendar.HOUR);
		int min = t.get(Calendar.MINUTE);
		String label;
		if(h == 0) h = 12;
		String min_leading_zero = min < 10 ? "0" : "";
		if(h == oldH && t != minTime && t != maxTime)   // AM/PM only when the hour changes
			label = h + ":" + min_leading_zero + min; 
		else {
			if (t.get(Calendar.AM_PM) == Calendar.AM) 
				label = h + ":" + min_leading_zero + min + " AM";
			else label = h + ":" + min_leading_zero + min + " PM";
		}
		oldH = h;
		return label;	
	}

	/**
	 * A label is skipped when it lies 1 to 39 pixels right of the left edge or 1 to 59 pixels left
	 * of the right edge. At exactly x=0 or x=1 it is still drawn, so the start and stop labels
	 * survive while neighbouring ones are dropped. A negative yOffset moves the text below the
	 * point.
	 */
	private void drawScaledLabel(Graphics g, double x, double y, int xOffset, int yOffset, String text) {
		double w = this.getWidth() - 2 * XBOUNDS;
		double h = this.getHeight() - 2 * YBOUNDS;
		int xPos = (int)(x * w);
		int yPos = (int)((1 - y) * h);
		int xPosA = xPos + XBOUNDS - xOffset;
		int yPosA = yPos + YBOUNDS - yOffset;
		boolean underflow = (xPos > 0 && xPos < 40);
		boolean overflow = w - xPos > 0 && w - xPos < 60; 

		if(!overflow && !underflow)
			g.drawString(text, xPosA, yPosA);
		return;
	}
	
	/**
	 * y is inverted so that 0 is the bottom of the plot area and 1 the top.
	 */
	private void drawScaledLine(Graphics g, double x1, double y1, double x2, double y2) {
		double w = this.getWidth() - 2 * XBOUNDS;
		double h = this.getHeight() - 2 * YBOUNDS;
		int xPos1 = (int)(w * x1 + XBOUNDS);
		int yPos1 = (int)((1 - y1) * h  + YBOUNDS);
		int xPos2 = (int)(w * x2 + XBOUNDS);
		int yPos2 = (int)((1 - y2) * h + YBOUNDS);
		g.drawLine(xPos1, yPos1, xPos2, yPos2);
	}

	/**
	 * A second line one pixel higher doubles the stroke.
	 */
	private void drawHeavyScaledLine(Graphics g, double x1, double y1, double x2, double y2) {
		double w = this.getWidth() - 2 * XBOUNDS;
		double h = this.getHeight() - 2 * YBOUNDS;
		int xPos1 = (int)(w * x1 + XBOUNDS);
		int yPos1 = (int)((1 - y1) * h  + YBOUNDS);
		int xPos2 = (int)(w * x2 + XBOUNDS);
		int yPos2 = (int)((1 - y2) * h + YBOUNDS);
		g.drawLine(xPos1, yPos1, xPos2, yPos2);
		g.drawLine(xPos1, yPos1 - 1, xPos2, yPos2 - 1);
	}

	/**
	 * Light gray lines mark the eighths and black lines the quarters; the quarter and top lines
	 * are labelled as percentages of plot height.
	 */
	private void drawValueLines(Graphics g) {
		int offset = 35;	
		g.setColor(Color.lightGray);
		drawScaledLine(g, 0, 0.125,1,0.125);
		drawScaledLine(g, 0, 0.375,1,0.375);
		drawScaledLine(g, 0, 0.625,1,0.625);
		drawScaledLine(g, 0, 0.875,1,0.875);
		g.setColor(Color.black);
		drawScaledLine(g, 0, 0.25,1,0.25);
		drawScaledLine(g, 0, 0.5,1,0.5);
		drawScaledLine(g, 0, 0.75,1,0.75);
		g.setColor(Color.black);
		drawScaledLabel(g, 0, 0.25, offset, -4, "25%");
		drawScaledLabel(g, 0, 0.5, offset, -4, "50%");
		drawScaledLabel(g, 0, 0.75, offset, -4, "75%");
		drawScaledLabel(g, 0, 1, offset, -4, "100%");
	}

	private void drawAxis(Graphics g) {
		g.setColor(Color.black);
		drawScaledLine(g, 0, 0, 1, 0);
		drawScaledLine(g, 0, 0, 0, 1);
		drawScaledLine(g, 0, 1, 1, 1);
		drawScaledLine(g, 1, 0, 1, 1);
	}

	private void drawDBLabel(Graphics g) {
		g.setColor(Color.red);
		drawScaledLabel(g, 0, 0.625, 34, -4, "[dB]");
	}

	/**
	 * test has an empty body, so main does nothing.
	 */
	public static void main(String[] args) {
		test();
	}

	public static void test() {
	}

}
