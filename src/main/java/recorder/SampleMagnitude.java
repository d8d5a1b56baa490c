package recorder;

import java.util.Calendar;

/** A data structure to host the magnitude data of a sample */
class SampleMagnitude {

    private Calendar time;
    private double  magnitude;

    /**
     * Create an object from associated time and data values
     * @param time When this sample was created
     * @param magnitude What is its average magnitude
     */
    public SampleMagnitude(Calendar time,double magnitude) {
	
	// The Calendar is kept by reference, so later changes made through the caller's object also
	// show in getTime().
	this.time      = time;
	this.magnitude = magnitude;
    }


    /**
     * Return the magnitude of this sample
     */
    public double getMagnitude() { return magnitude; }

    /**
     * Return when this sample occurred
     */
    public Calendar getTime() { return time; }
}
