package recorder;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScheduleTest {

	/** Sets the default time zone so that it is now 10:00 AM, far from noon and midnight */
	static void pinClock() {
		// Milliseconds since midnight UTC. At 14:30 UTC the offset is 10 h - 14.5 h = -4.5 h.
		long sinceMidnight = System.currentTimeMillis() % (24 * 3600000L);
		TimeZone.setDefault(new SimpleTimeZone((int)(10 * 3600000L - sinceMidnight), "ten o'clock"));
	}

	/** A schedule as the window's spinners give it, its times in minutes from now */
	static Schedule schedule(int startMinutes, int stopMinutes, int sampleSecs, int intervalSecs) {
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MINUTE, startMinutes);
		Calendar stop = Calendar.getInstance();
		stop.add(Calendar.MINUTE, stopMinutes);
		// Calendar.HOUR runs 0 to 11, and AM_PM is given separately.
		return new Schedule(start.get(Calendar.HOUR), start.get(Calendar.MINUTE),
			start.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM",
			stop.get(Calendar.HOUR), stop.get(Calendar.MINUTE),
			stop.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM", sampleSecs, intervalSecs);
	}

	@BeforeClass
	public static void setUp() {
		pinClock();
	}

	@Test
	public void statesAroundTheWindowAndThroughTheCycle() throws Exception {
		assertEquals(Schedule.PREREC_STANDBY, schedule(2, 3, 1, 1).getState());
		assertEquals(Schedule.AFTERREC_STANDBY, schedule(-3, -2, 1, 1).getState());

		Schedule schedule = schedule(-1, 2, 1, 1);
		assertEquals(Schedule.RECORDING, schedule.getState());
		// A 1 s sample and a 1 s pause: at 1.5 s it is pausing, and at 2.5 s it is sampling again.
		Thread.sleep(1500);
		assertEquals(Schedule.INTERVAL_STANDBY, schedule.getState());
		Thread.sleep(1000);
		assertEquals(Schedule.RECORDING, schedule.getState());
	}

	@Test
	public void recordSecsCountWholeAndPartialCycles() {
		// 60 s in cycles of 4 s is 15 samples of 2 s.
		assertEquals(30, new Schedule(10, 0, "AM", 10, 1, "AM", 2, 2).getRecordSecs());
		// 60 s: five cycles of 11 s, and 5 s of a sixth sample
		assertEquals(40, new Schedule(10, 0, "AM", 10, 1, "AM", 7, 4).getRecordSecs());
		// 60 s: eight cycles of 7 s, and the whole 3 s of a ninth sample
		assertEquals(27, new Schedule(10, 0, "AM", 10, 1, "AM", 3, 4).getRecordSecs());
		// a stop time before the start time is on the next day: two hours
		assertEquals(3600, new Schedule(11, 0, "PM", 1, 0, "AM", 1, 1).getRecordSecs());
	}
}
