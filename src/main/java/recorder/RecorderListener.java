package recorder;

/**
 * Receives a RecorderState constant whenever the recorder changes state.
 */
public interface RecorderListener 
{  
    // Change main Window's state according to current state.
    public void stateChanged(int newState);
}
