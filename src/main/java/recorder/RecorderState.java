/*
 * Holds the integer codes for the recorder's states and turns them into text for the console trace
 * in stateChanged. The three non-recording states use 0x01 to 0x03, while the four recording
 * states all share the 0x10 bit.
 */
package recorder;

public abstract class RecorderState 
{
    // Defines state.
    public static final int NEW        	= 0x01;      
    public static final int STOPPED    	= 0x02;
    public static final int PLAYING    	= 0x03;
    public static final int RECORDING  	= 0x10;
    public static final int WAITING    	= 0x11;
    public static final int PAUSING    	= 0x12;
    public static final int SAMPLING   	= 0x13;  
    
    /**
     * Codes outside the seven constants give "state = Undefined" instead of failing.
     */
    public static String toString(int state) 
    {
        String name;
        
        switch(state) 
        {
        	case  NEW:        	
       		      name = "state = NEW"; 
        	      break;
        	case  STOPPED:
        	      name = "state = STOPPED"; 
        	      break;
        	case  PLAYING:
        	      name = "state = PLAYING";
        	      break;
        	case  RECORDING:
        	      name = "state = RECORDING";
        	      break;
        	case  WAITING:
        	      name = "state = WAITING";
        	      break;
        	case  PAUSING:
        	      name = "state = PAUSING";
        	      break;
        	case  SAMPLING:
        	      name = "state = SAMPLING";
        	      break;
        	default:
        	      name = "state = Undefined";
        }
        
        return name;
    }
}
