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
    
    public static String toString(int state) 
    {
        String state1;
        
        switch(state) 
        {
        	case  NEW:        	
       		      state1 = "state = NEW"; 
        	      break;
        	case  STOPPED:
        	      state1 = "state = STOPPED"; 
        	      break;
        	case  PLAYING:
        	      state1 = "state = PLAYING";
        	      break;
        	case  RECORDING:
        	      state1 = "state = RECORDING";
        	      break;
        	case  WAITING:
        	      state1 = "state = WAITING";
        	      break;
        	case  PAUSING:
        	      state1 = "state = PAUSING";
        	      break;
        	case  SAMPLING:
        	      state1 = "state = SAMPLING";
        	      break;
        	default:
        	      state1 = "state = Undefined";
        }
        
        return state1;
    }
}
