package recorder;

/** 
 * This thread supports the recording process running in background.
 */
public final class RecorderThread
    extends Thread
{
    /** The wheel encapsulating the raw recording action */
    private Recorder recorder;

    /** The timer object presenting the given schedule */
    private Schedule schedule;

    /** 
     * The reference to the object which would like to
     * get aware of the changes in the recording process
     */
    private RecorderListener gui;

    /** The flag for the recording is continuing */
    private volatile boolean running = false;

    /** 
     * The inteval which the thread falls asleep
     * between each two doses of checking
     */
    private final int sleepMillis = 100;


    /**
     * Constructor.
     * @param recorder The reference to the recorder
     * @param schedule The reference to the schedule timer
     */
    public RecorderThread(Recorder recorder,Schedule schedule) {

	this.recorder = recorder;

	this.schedule = schedule;
    }
    
    /** 
     * Use this function to add the interesting object to be
     * informed when changes in the recording process occur
     * @param gui The object of interest, with a callback function
     * stateChanged    
     */
    public void addRecorderListener(RecorderListener gui) {

	this.gui = gui;
    }

    /** The schedule timer object used in the process */
    public Schedule getSchedule() {
	return schedule;
    }

    /** The embedded recorder that does the actual recording */
    public Recorder getRecorder() {
	return recorder;
    }


    /**
     * Thread.start may run only once, so each RecorderThread records a single session; a second
     * call throws IllegalThreadStateException.
     */
    public void startRecording() {
	running = true;
	start();
    }

    public void playRecording() {
	recorder.play();
    }

    /**
     * Clearing the flag ends the loop after its current pass; it does not interrupt a sleep
     * already under way.
     */
    public void stopRecording() { 
	running = false;
	recorder.stop();
    }

    /** The thread function that keeps looking at the schedule */
    public void run() {
	try {
	    // No schedule state equals 0, so the listener always hears the first state.
	    int last_state = 0;

	    while (running) {

		int state = schedule.getState();

		if (gui != null && state != last_state) {
		    gui.stateChanged(state);
		}

		last_state = state;

		switch(state) 
		    {

		    case Schedule.RECORDING:
		    
			// This branch has no sleep, so the loop polls again as soon as record() returns.
			recorder.record();
			    
			break;
		    
		    case Schedule.PREREC_STANDBY:

		    case Schedule.INTERVAL_STANDBY:

			// Standingby, let's sleep for a while
		    
			Thread.sleep(sleepMillis);

			break;
		    case Schedule.AFTERREC_STANDBY:
			// Ends the loop after this pass; stateChanged has already been sent for this state.
			running = false;

			recorder.stop();
			
			break;
		    }
	    }
	} catch (InterruptedException irpt) {
	    System.err.println("Interrupted");
	}
    }
}
