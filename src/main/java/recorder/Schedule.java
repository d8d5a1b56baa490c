package recorder;

import java.util.Calendar;

/** 
 * A timer that keeps track of the recording process through the
 * manual.
 */
public class Schedule {

    /** The interval duration between each two samples */
    private int intervalSecs;

    /** The length duartion of a sample */
    private int sampleSecs;

    /** The time recording process starts */
    private Calendar startTime;

    /** The time recording process stops */
    private Calendar stopTime;

    /** The time the recording started in the present session */
    private Calendar startedTime;

    /** State value of standby before the recording takes place */
    public static final int PREREC_STANDBY     = 0x11;

    /** State value of standby during the recording session */
    public static final int INTERVAL_STANDBY   = 0x12;

    /** State value of standby during the recording stops */
    public static final int AFTERREC_STANDBY   = 0x2;

    /** State value of recording happening at the present moment */
    public static final int RECORDING          = 0x13;

    /**
     * Create a default schedule with one-second samples and
     * one-second intervals, starting and stopping at the present time.
     */
    public Schedule() {
	
	// Start and stop are both the present moment, so getState reports AFTERREC_STANDBY once any
	// time has passed.
	intervalSecs = 1;

	sampleSecs   = 1;

	startTime    = Calendar.getInstance();
	      
	stopTime     = Calendar.getInstance();

	startedTime  = Calendar.getInstance();
    }

    
    /**
     * Create a customized schedule by providing the required time data
     * @param startHour The hour part of the start time 
     * @param startMinute The minute part of the start time
     * @param startAmPm Whether the time is before noon or after
     * @param stopHour The hour part of the stop time
     * @param stopMinute The minute part of the stop time
     * @param stopAmPm Whether the time is before noon or after
     * @param sampleSecs The length of the samples
     * @param intervalSecs The pause between the samples
     */
    public Schedule(int startHour,int startMinute,String startAmPm, 
		    int stopHour,int stopMinute,String stopAmPm,
		    int sampleSecs,int intervalSecs) 
    {

	this.intervalSecs = intervalSecs;

	this.sampleSecs   = sampleSecs;
	
	startTime = Calendar.getInstance();

	// HOUR is the 12-hour field and pairs with AM_PM below; the date stays today.
	startTime.set(Calendar.HOUR,startHour);

	startTime.set(Calendar.MINUTE,startMinute);

	startTime.set(Calendar.SECOND,0);

	startTime.set(Calendar.MILLISECOND,0);

	// Any value other than exactly "AM" is taken as PM.
	if (startAmPm.equals("AM")) 
	    {
		startTime.set(Calendar.AM_PM,Calendar.AM);
	    }
	else
	    {
		startTime.set(Calendar.AM_PM,Calendar.PM);
	    }
	
	stopTime = Calendar.getInstance();

	stopTime.set(Calendar.HOUR,stopHour);

	stopTime.set(Calendar.MINUTE,stopMinute);

	stopTime.set(Calendar.SECOND,0);

	stopTime.set(Calendar.MILLISECOND,0);

	if (stopAmPm.equals("AM")) {
		stopTime.set(Calendar.AM_PM,Calendar.AM);
	    }
	else {
		stopTime.set(Calendar.AM_PM,Calendar.PM);
	    }

	// Left null so the sample cycle is timed from the first getState call inside the window, not
	// from startTime.
	startedTime = null;

	// check if we stop by the next day
	if (stopTime.before(startTime)) {
	    // A window such as 11 PM to 1 AM moves the stop to tomorrow; equal times give an empty
	    // window.
	    stopTime.add(Calendar.DATE,1);
	}
    }


    /** Return the current state of the timer */
    public int getState() {

	Calendar now = Calendar.getInstance();

	if (now.before(startTime)) {
	    return PREREC_STANDBY;  // before recording
	}
	else {
	    if (now.after(stopTime)) {
		return AFTERREC_STANDBY;
	    }
	    else {

		if (startedTime == null) {

		    startedTime = Calendar.getInstance();
		}

		long millisPassed = (now.getTimeInMillis() - startedTime.getTimeInMillis());

		long recMillis = sampleSecs * 1000;

		// With 5 s samples and 10 s intervals the cycle is 15000 ms; 17000 ms in leaves 2000,
		// under 5000, so RECORDING. If both are zero the modulo throws ArithmeticException.
		long cycleMillis = recMillis + intervalSecs * 1000 ;

		if ((millisPassed % cycleMillis) < recMillis) {
		    return RECORDING;
		}

		return INTERVAL_STANDBY;
	    }
	}
    }

    /** The length of the samples */
    public int getSampleSecs() { return sampleSecs; }

    /** The length of the created cycles: the sample plus the interval */
    public int getCycleSecs() { return sampleSecs + intervalSecs; }

    /** The length of the interval */
    public int getIntervalSecs() { return intervalSecs; }

    /** Start recording time */
    public Calendar getStartTime() { return startTime; }

    /** Stop recording time */
    public Calendar getStopTime() { return stopTime; }


    /** Calculate the total recording time */
    public int getRecordSecs() {
	
	// The cast applies to the millisecond difference before dividing. Example: a 100 s window with
	// 5 s samples and 10 s intervals gives 6 cycles of 5 s plus min(10,5), so 35 s.
	int total = (int)(stopTime.getTimeInMillis() - startTime.getTimeInMillis())/1000;

	return total / (sampleSecs + intervalSecs) * sampleSecs + Math.min(total % (sampleSecs + intervalSecs), sampleSecs);
    }

    /** Calculate the remaining recording time from now */
    public int getRecordSecsNow() {

	Calendar now = Calendar.getInstance();

	// Counted from now, so before startTime it includes the wait; after stopTime it goes negative.
	int total = (int) (stopTime.getTimeInMillis() - now.getTimeInMillis())/1000;

	return total / (sampleSecs + intervalSecs) * sampleSecs + Math.min(total % (sampleSecs + intervalSecs), sampleSecs);
	
    }
}
