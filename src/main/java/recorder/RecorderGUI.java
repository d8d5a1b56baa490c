/*
 * Builds and drives the recorder's main window: init lays out spinners for start and stop time,
 * sample interval and sample length, a toolbar of buttons, an info panel and a scrolling graph,
 * then wires the listeners. The button handlers read the spinners into a Schedule, build a
 * Recorder and a RecorderThread, and register this window as the thread's RecorderListener. From
 * then on stateChanged is where buttons and spinners are enabled and the status text is set for
 * each RecorderState. Spinner edits recompute the play time and file size estimate. New and Exit
 * first offer to save an existing WaveFile by moving it to a file picked in a save dialog.
 */
package recorder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// This is the main window for the application
// containing menus, buttons and graph.
public class RecorderGUI extends JFrame 
                         implements RecorderListener 
{
	/**
	 * Thread for the current recording; null until Record builds one, and set back to null by New
	 * and at the start of each Record.
	 */
	private RecorderThread recorderThread;
	
	/**
	 * Last text passed to setStatus, kept alongside the label that shows it.
	 */
	private String status;
	
	/**
	 * Format values passed to RecorderFormat and shown in the info label; setFileSizeText counts
	 * two bytes per sample, which matches these 16 bits.
	 */
	private int bitsPerSample = 16;
	private int sampleRate = Configuration.sampleRate;
	private int noChannels = Configuration.noChannels;
	
	/**
	 * Last state received by stateChanged; starts as NEW.
	 */
	private int state = RecorderState.NEW;
	
	/**
	 * Reset on each Record from the checkbox: Configuration.boostAmount when ticked, 0.0
	 * otherwise, then handed to the Recorder.
	 */
	private double boost = Configuration.boostAmount;
    		
	// Spinner models that provide data to the spinners.
	private SpinnerNumberModel startHourM;
	private SpinnerNumberModel startMinuteM;
	/**
	 * List models step between the strings AM and PM; getScheduleFromSpinnerValues reads their
	 * values back as String.
	 */
	private SpinnerListModel startAmPmM;
	private SpinnerNumberModel stopHourM;	
	private SpinnerNumberModel stopMinuteM;
	private SpinnerListModel stopAmPmM;
	private SpinnerNumberModel intervalMinuteM;
	private SpinnerNumberModel intervalSecondM;	
	private SpinnerNumberModel sampleMinuteM;
	private SpinnerNumberModel sampleSecondM;
    
	// Provide choices for start and stop time, interval 
	// and sample, via spinners.
	private JSpinner startHourS;
	private JSpinner startMinuteS;
	private JSpinner startAmPmS;
	private JSpinner stopHourS;	
	private JSpinner stopMinuteS;
	private JSpinner stopAmPmS;
	private JSpinner intervalMinuteS;
	private JSpinner intervalSecondS;	
	private JSpinner sampleMinuteS;
	private JSpinner sampleSecondS;
  
	/**
	 * Labels are placed with absolute bounds in setUpGUI, because the panels holding them use a
	 * null layout.
	 */
	private JLabel startLabel = new JLabel();
	private JLabel startColonL = new JLabel();
	private JLabel stopLabel = new JLabel();
	private JLabel stopColonL = new JLabel();
	private JLabel intervalL = new JLabel();
	private JLabel intervalColonL = new JLabel();
	private JLabel sampleL = new JLabel();
	private JLabel sampleColonL = new JLabel();
	private JLabel infoL = new JLabel();
	private JLabel statusLabel = new JLabel();
	private JLabel fileSizeL = new JLabel();
	/**
	 * Selected in setUpGUI, so recordings are boosted unless the user unticks it before pressing
	 * Record.
	 */
	private JCheckBox boostCB = new JCheckBox();

	// Offer a set of simple controls to start and stop recordings,
	// play back existing recordings and so on, via these buttons.
	private JButton newButton = new JButton();
	private JButton recordButton = new JButton();
	private JButton stopButton = new JButton();
	private JButton playButton = new JButton();
	private JButton exitButton = new JButton();

	// Display the audio as a graph.
	private JScrollPane centerPane;
	/**
	 * Replaced by a new instance on New, with centerPane's viewport switched to the new one.
	 */
	private GraphPanel graphPanel;
	
	private JMenuBar mb = new JMenuBar();
	
	/**
	 * Called by the button handlers and, through RecorderListener, by the recorder thread. Each
	 * case sets an enable pattern for the buttons in the order New, Record, Stop, Play, Exit and a
	 * status message; the recording states lock the spinners and leave only Stop enabled.
	 */
	public void stateChanged(int state) 
	{
        // Stored before the switch, so the field holds the new value even for states the switch
        // ignores.
        this.state = state;
        
        // For debugging.
        System.out.println(RecorderState.toString(state));
        
        switch(state) 
        {
            case RecorderState.NEW:
            	enableSpinners(true);
            	// Nothing has been recorded yet, so Stop and Play are off while New, Record, Exit
            	// and the spinners are on.
            	enableButtons(true, true, false, false, true);
            	break;   
                
            case RecorderState.WAITING:
            	enableSpinners(false);
            	enableButtons(false, false, true, false, false);
            	setStatus("Waiting to record");
            	
            	break;
            	
            // Each pause between samples tells the graph that another point is ready to draw.
            case RecorderState.PAUSING:
            	enableSpinners(false);
            	enableButtons(false, false, true, false, false);
            	setStatus("Recording - pausing");
            	
            	// Tell the graph panel that a point was added.
            	graphPanel.pointAdded();
            	
            	break;
            	
            case RecorderState.SAMPLING:
            	enableSpinners(false);
            	enableButtons(false, false, true, false, false);
            	setStatus("Recording - sampling");
            	
            	break;
            	
            case RecorderState.PLAYING:
                // Playing keeps only Stop enabled and leaves the spinners as they were.
                enableButtons(false, false, true, false, false);
            	setStatus("Playing");   
            	
            	break;
            	
            case RecorderState.STOPPED:
            	// Stopping re-enables editing and allows Play; the thread is stopped here, so
            	// every caller that reports STOPPED, including the Stop button, ends the
            	// recording.
            	enableSpinners(true);
            	enableButtons(true, false, false, true, true);
            	setStatus("Stopped");
            	
            	// Guarded because STOPPED can arrive before any Record or after New has cleared
            	// the thread.
            	if(recorderThread != null)
            		recorderThread.stopRecording();
            	
            	break;
            	
            // Unhandled codes, RECORDING among them, change nothing but the stored state.
            default:
            	break;
        }   	   
    }     	  
	
	// Make changes visible on the status bar, at the bottom of the GUI.
    public void setStatus(String status) 
    {
        this.status = status;
        // The HTML markup lets the label show the status in italics after a leading non-breaking
        // space.
        statusLabel.setText("<HTML>&nbsp;Status: <I>" + 
        		            this.status + "</I></HTML>");
    }  
    
    /**
     * Toggles all ten time spinners together; the boost checkbox is left as it is.
     */
    private void enableSpinners(boolean enable) 
    {
        startHourS.setEnabled(enable);
        startMinuteS.setEnabled(enable);
        startAmPmS.setEnabled(enable);
        stopHourS.setEnabled(enable);
        stopMinuteS.setEnabled(enable);
        stopAmPmS.setEnabled(enable);
        intervalMinuteS.setEnabled(enable);
        intervalSecondS.setEnabled(enable);
        sampleMinuteS.setEnabled(enable);
        sampleSecondS.setEnabled(enable);
    }
    
    /**
     * Has to run before enableSpinners or addSpinnerListeners, since it creates the spinners they
     * use. Inner components get absolute rectangles inside null-layout panels, while the outer
     * panels use BorderLayout.
     */
    private void setUpGUI() 
    {    	
    	setUpMenus();
    	 
        // Create the spinner models.
        startHourM = new SpinnerNumberModel(1, 1, 12, 1);
        startMinuteM = new SpinnerNumberModel(0, 0, 59, 1); 
        startAmPmM = new SpinnerListModel(Arrays.asList(new String[]{ "AM", "PM" })); 
        stopHourM = new SpinnerNumberModel(1, 1, 12, 1);
        stopMinuteM = new SpinnerNumberModel(0, 0, 59, 1); 
        stopAmPmM = new SpinnerListModel(Arrays.asList(new String[]{ "AM", "PM" }));
        intervalMinuteM = new SpinnerNumberModel(0, 0, 59, 1);  
        intervalSecondM = new SpinnerNumberModel(2, 0, 59, 1); 
        sampleMinuteM = new SpinnerNumberModel(0, 0, 59, 1);  
        sampleSecondM = new SpinnerNumberModel(2, 0, 59, 1); 
        
        // Runs once the models exist but before the spinners are built, so each spinner opens on
        // the current time and on the start of the next hour.
        setSpinnerTimes();

        // Create start and stop time fields.
        startHourS = new JSpinner(startHourM);
        startMinuteS =  new JSpinner(startMinuteM);
        startAmPmS = new JSpinner(startAmPmM);
        stopHourS = new JSpinner(stopHourM);
        stopMinuteS =  new JSpinner(stopMinuteM);
        stopAmPmS = new JSpinner(stopAmPmM);

        // Create interval and sample fields.
        intervalMinuteS = new JSpinner(intervalMinuteM);
        intervalSecondS =  new JSpinner(intervalSecondM);
        sampleMinuteS = new JSpinner(sampleMinuteM);
        sampleSecondS =  new JSpinner(sampleSecondM);
        
        // Origin for the Times panel; labels sit at top and top + 55, their spinner rows 20 and 70
        // below top.
        final int left  = 15;
        final int top   = 25;
        
        // Set start and stop time fields on GUI.
        startLabel.setText("Start Time [hh:mm]");
        startLabel.setBounds(new Rectangle(left, top, 140, 13)); 
        startLabel.setToolTipText("When to start recording");

        startColonL.setText(":");   
        // Start row from left to right: hour at offset 0, colon at 40, minute at 46 and AM/PM at
        // 93.
        startHourS.setBounds(new Rectangle(left, top + 20, 40, 22));
        startColonL.setBounds(new Rectangle(left + 40, top + 20, 4, 22));
        startMinuteS.setBounds(new Rectangle(left + 46, top + 20, 40, 22));
        startAmPmS.setBounds(new Rectangle(left + 93, top + 20, 50, 22));

        stopLabel.setBounds(new Rectangle(left, top + 55, 140, 13));
        stopLabel.setText("Stop Time [hh:mm]");       
        stopLabel.setToolTipText("When to stop recording");

        stopHourS.setBounds(new Rectangle(left, top + 70, 40, 22));
        stopColonL.setBounds(new Rectangle(left + 40, top + 70, 40, 22));
        stopMinuteS.setBounds(new Rectangle(left + 46, top + 70, 40, 22)); 
        stopAmPmS.setBounds(new Rectangle(left + 93, top + 70, 50, 22));

        // Interval and sample spinners form a second column 175 pixels to the right, level with
        // the start and stop rows.
        intervalMinuteS.setBounds(new Rectangle(left + 175, top + 20, 40, 22));
        intervalColonL.setBounds(new Rectangle(left + 217, top + 20, 4, 22));
        intervalSecondS.setBounds(new Rectangle(left + 223, top + 20 , 40, 22));
        sampleMinuteS.setBounds(new Rectangle(left + 175, top + 70, 40, 22));
        sampleColonL.setBounds(new Rectangle(left +217, top + 70, 4, 22));
        sampleSecondS.setBounds(new Rectangle(left + 223, top + 70, 40, 22));

        stopColonL.setText(":");          
        intervalColonL.setText(":");
        sampleColonL.setText(":");
        
        intervalL.setText("Sample Interval [mm:ss]");
        intervalL.setToolTipText("Time between samples");
        intervalL.setBounds(new Rectangle(left + 175, top, 180, 13));
        sampleL.setText("Sample Length [mm:ss]");
        sampleL.setToolTipText("Length of each sample");
        sampleL.setBounds(new Rectangle(left + 175, top + 55, 180, 13));
        
        // The toolbar row sits 15 pixels down; each button is 70 wide and placed 75 apart.
        final int left1 = left;
        final int top1  = 15;
        
        //Create buttons.  
        newButton.setText("New");
        newButton.setToolTipText("New recording");
        newButton.setBounds(new Rectangle(left1, top1, 70, 23));
    	recordButton.setText("Record");
    	recordButton.setToolTipText("Start recording");
    	recordButton.setBounds(new Rectangle(left1 + 75, top1, 70, 23));
        stopButton.setText("Stop");
        stopButton.setToolTipText("Stop recording");
        stopButton.setBounds(new Rectangle(left1 + 150, top1, 70, 23));
        // Stop and Play start disabled, the same pattern stateChanged sets for NEW.
        stopButton.setEnabled(false);
        playButton.setText("Play");
        playButton.setToolTipText("Play recording");
        playButton.setBounds(new Rectangle(left1 + 225, top1, 70, 23));
        playButton.setEnabled(false);
        exitButton.setText("Exit");
        exitButton.setToolTipText("Exit program");
        exitButton.setBounds(new Rectangle(left1 + 300, top1, 70, 23));
        
        final int left2 = left;
        final int top2  = 24;        
        
        // Set the audio format info on the GUI.
        infoL.setBounds(new Rectangle(left2, top2 , 388, 15));
        // Text is built once from the format fields, so changing them later leaves this label
        // unchanged.
        infoL.setText("AudioFormat: " + bitsPerSample + "bit" + "   " + 
				      "Sample rate: " + sampleRate + 
				      "   " + "Channels: " + noChannels);
        infoL.setToolTipText("Recorder format"); 
        
        // Add microphone-boost checkbox.
        boostCB.setBounds(new Rectangle(left2, top2 + 103, 150, 15));
        boostCB.setText("Microphone Boost");
        boostCB.setSelected(true);
        boostCB.setToolTipText("Increase recording volume");
        
       	final int left3 = left2;
       	final int top3  = top2 + 20;
       	
        // Set the info about length of graph on the GUI.
       	fileSizeL.setBounds(new Rectangle(left3, top3, 388, 15));
       	// Reads the schedule from the spinner models, so they must already hold their values.
       	setFileSizeText();   	
       	fileSizeL.setToolTipText("Time and size of sound file");
       	
       	statusLabel.setToolTipText("Current recorder status");
       	// Status shown until the first state change.
       	setStatus("Not started");

        JToolBar bar = new JToolBar();
        // Null layout keeps the buttons at their set bounds instead of the toolbar's own flow.
        bar.setLayout(null);
        bar.add(newButton, null);
        bar.addSeparator();
        bar.add(recordButton, null);
    	bar.add(stopButton, null);
    	bar.add(playButton, null);
    	bar.add(exitButton, null);
    	
        JPanel panel = new JPanel();
        panel.setLayout(null);
        
        JPanel panel1 = new JPanel();
        JPanel panel2 = new JPanel();
        
    	// GraphPanel gets this window; the scroll pane lets a graph wider or taller than the
    	// window be scrolled.
    	graphPanel = new GraphPanel(this);
        centerPane = new JScrollPane(graphPanel); 
        
        JPanel panel3 = new JPanel();

        // Set sizes for window.
    	bar.setPreferredSize(new Dimension(300, 50)); 
        panel.setPreferredSize(new Dimension(300, 150));
        panel1.setPreferredSize(new Dimension(300, 70));
        panel3.setPreferredSize(new Dimension(300, 20));

        // Add borders around window.
        panel.setBorder(BorderFactory.createTitledBorder("Times"));
        panel1.setBorder(BorderFactory.createTitledBorder("Info"));
        centerPane.setBorder(BorderFactory.createLoweredBevelBorder());
        centerPane.setBorder(BorderFactory.createTitledBorder("Graph"));
        statusLabel.setBorder(BorderFactory.createLoweredBevelBorder());

        // Adds panels to panel2.
        panel2.setLayout(new BorderLayout());
        panel3.setLayout(new BorderLayout());

        panel2.add(bar, BorderLayout.NORTH);
        panel.add(startHourS, null);
        panel.add(startMinuteS, null);
        panel.add(startAmPmS, null);
        panel.add(stopHourS, null);
        panel.add(stopMinuteS, null);
        panel.add(stopAmPmS, null);
        panel.add(intervalMinuteS, null);
        panel.add(intervalSecondS, null);
        panel.add(sampleMinuteS, null);
        panel.add(sampleSecondS, null);
        panel.add(stopLabel, null);
        panel.add(startLabel, null);
        panel.add(startColonL, null);
        panel.add(stopColonL, null);
        panel.add(intervalColonL, null);
        panel.add(sampleColonL, null);
        panel.add(intervalL, null);
        panel.add(sampleL, null);
        panel.add(boostCB);
        // The Info panel also places its two labels by absolute bounds.
        panel1.setLayout(null);
        panel1.add(infoL);
        panel1.add(fileSizeL);

        panel2.add(panel, BorderLayout.CENTER);
        panel2.add(panel1, BorderLayout.SOUTH);
        panel3.add(statusLabel, BorderLayout.CENTER);

        // Add panels to GUI.
        JPanel panel4 = new JPanel();
        panel4.setMinimumSize(new Dimension(450, 500));
        panel4.setLayout(new BorderLayout());
        panel4.setBorder(BorderFactory.createLoweredBevelBorder());

        panel4.add(panel2, BorderLayout.NORTH);
        panel4.add(centerPane, BorderLayout.CENTER);
        panel4.add(panel3, BorderLayout.SOUTH);

        getContentPane().add(panel4);
    }  
    
    /**
     * While spinners are edited the estimate uses getRecordSecs of a schedule built from the
     * current spinner values; Record switches to getRecordSecsNow.
     */
    private void setFileSizeText() 
    {    	
    	// Call overloaded method with seconds for the current recording, 
    	// ie start.
    	setFileSizeText(getScheduleFromSpinnerValues().getRecordSecs());      	
    }
    
    /**
     * Splits seconds into hours, minutes and seconds, and estimates size in K as 2 bytes ×
     * channels × sample rate × seconds / 1024. Example: 90 seconds shows 1' 30'' with no hour
     * part; with one channel at 44100 Hz the size is 2 × 1 × 44100 × 90 / 1024 = 7751 after
     * integer division, shown as 7,751 K.
     */
    private void setFileSizeText(int seconds) 
    {
    	int h = seconds / 3600;
    	int min = (seconds % 3600) / 60;
    	int sec = seconds % 60;
    	String hour = "";

		// The hour part appears only when nonzero; minutes and seconds always appear.
		if(h != 0) 
			hour = h + "h, ";
    	
    	// File size in K, two bytes per sample.
    	long fileSize = 2L * noChannels * sampleRate * seconds / 1024;
    	
    	char[] fileSizeDigits = Long.toString(fileSize).toCharArray();
    	String fileSizeText = "";
    	    	
    	// Insert a comma between each group of three digits.
    	for(int i = 0; i < fileSizeDigits.length; i++) 
    	{
    		// A comma goes before digit i when the count of digits from i to the end is a multiple
    		// of three, never before the first. For 1234567 commas land before indexes 1 and 4,
    		// giving 1,234,567.
    		if(((i != 0 ) && ((fileSizeDigits.length - i) % 3 == 0))) 
    			fileSizeText = fileSizeText + ",";   		
    		
    		fileSizeText = fileSizeText + fileSizeDigits[i];
    	} 

    	fileSizeL.setText("Play Time: " + hour + min + "' " + 
    			          sec + "''    File Size: " + fileSizeText + " K");     
    }
    
    /**
     * Each button hands its click to the matching do...Button method.
     */
    private void addActionListeners() 
    {
        newButton.addActionListener
        	(new ActionListener()
        		{
		          public void actionPerformed(ActionEvent e) 
		          {
		        	doNewButton();
		          }
        		});

        // Initialise and start recorder when the Record button is pressed.
        recordButton.addActionListener
          (new ActionListener() 
        	{
        	  public void actionPerformed(ActionEvent event) 
        	  {
        		doRecordButton(event);  	     		  
        	  }
          });


        stopButton.addActionListener
          (new ActionListener() 
        	{
        	  public void actionPerformed(ActionEvent event) 
        	  {
        		doStopButton(event); 
        	  }
          });

        // Play back the recording.
        playButton.addActionListener
          (new ActionListener() 
        	{
        	  public void actionPerformed(ActionEvent event) 
        	  {
        		doPlayButton();    		
        	  }
          });

        // Exit the application.
        exitButton.addActionListener
          (new ActionListener() 
        	{
             public void actionPerformed(ActionEvent event) 
             {
            	doExitButton();
             }
          });
    }
    
    // Any spinner change updates the play time and file size text.
    private void addSpinnerListeners() 
    {
        // One listener is shared by all spinners, so every change recomputes the estimate.
        ChangeListener listener = 
        	new ChangeListener() 
        	{
        	  public void stateChanged(ChangeEvent e)
        	  {
        		setFileSizeText();
        	  }
        	};

        startHourS.addChangeListener(listener);
        startMinuteS.addChangeListener(listener);
        startAmPmS.addChangeListener(listener);
        stopHourS.addChangeListener(listener);
        stopMinuteS.addChangeListener(listener);
        stopAmPmS.addChangeListener(listener);
        intervalMinuteS.addChangeListener(listener);
        intervalSecondS.addChangeListener(listener);
        sampleMinuteS.addChangeListener(listener);
        sampleSecondS.addChangeListener(listener);
    }    

    // Enable or disable buttons as required.  For example, can't
    // 'Stop' recording if not recording.
    private void enableButtons(boolean newb, boolean rec, boolean stop,
    		                   boolean play, boolean exit) 
    {
    	newButton.setEnabled(newb);
        recordButton.setEnabled(rec);
        stopButton.setEnabled(stop);
        playButton.setEnabled(play);
        exitButton.setEnabled(exit);
    }
    
    // Construct the menus for the main window.  The menu items 
    // have no actions attached.
    private void setUpMenus() 
    {
    	// Array order fixes the indexes used below: 0 File, 1 Edit, 2 Settings, 3 Help.
    	JMenu[] menu = { 
    			  new JMenu("File"),    
   	              new JMenu("Edit"), 
   	              new JMenu("Settings"), 
  	              new JMenu("Help")
    	             };
    	
        JMenuItem[] fileItems = { 
        		  new JMenuItem("New"), 
        		  new JMenuItem("Save"),
        		  new JMenuItem("Exit")
        		};
        
        JMenuItem[] editItems = {
        		  new JMenuItem("Reset")
        		}; 
        
        JMenuItem[] settingItems ={
        		  new JMenuItem("Preferences")
        		};
        
        JMenuItem[] helpItems = {
        		  new JMenuItem("Help"),
        		  new JMenuItem("About")
        		};

        for(int i = 0; i < fileItems.length; i++) 
        {
           menu[0].add(fileItems[i]);	
        }   
        
        for(int i = 0; i < editItems.length; i++) 
        {
           menu[1].add(editItems[i]);	
        }
        
        for(int i = 0; i < settingItems.length; i++) 
        {
           menu[2].add(settingItems[i]);	
        }  
        
        for(int i = 0; i < helpItems.length; i++) 
        {
           menu[3].add(helpItems[i]);	
        }
        
        // Add the menus to the menu bar.
        for(int i = 0; i < menu.length; i++)
        {	
           mb.add(menu[i]);
        }

        setJMenuBar(mb);              
    }
    
    /**
     * When a WaveFile exists the save prompt runs first; Cancel or closing the dialog leaves the
     * current recording and graph untouched.
     */
    private void doNewButton() 
    {
        if(WaveFile.exists())
        	if(showFileConfirmDialog() == JOptionPane.CANCEL_OPTION)
        		return;
        
        // Reset recorder as a new recording.
        stateChanged(RecorderState.NEW);    		
		// A fresh GraphPanel replaces the old one, and the thread is dropped so Play and STOPPED
		// no longer reach the old recording.
		graphPanel = new GraphPanel(this);
    	centerPane.setViewportView(graphPanel);
    	recorderThread = null;
    }
    
    /**
     * Steps run in order: state goes to WAITING, the schedule is read, the format, Recorder and
     * thread are built, this window is registered as listener, the graph is set up with the
     * Recorder's magnitudes, and only then does recording start.
     */
    private void doRecordButton(ActionEvent event) 
    {
    	try
    	{	
    		// Tell the recorder we're waiting to start for the moment.
       		stateChanged(RecorderState.WAITING);
       		
    		// Cleared first, so a failure before the new thread is built leaves the field null.
    		recorderThread = null;
    		
    		// Get the settings for what and when to sample.
    		Schedule schedule = getScheduleFromSpinnerValues();
    		
			// Show play time and file size from now on.
    		setFileSizeText(schedule.getRecordSecsNow());
    		
    		// Initialise the audio format.
    		RecorderFormat format = new RecorderFormat(bitsPerSample, 
    				                                   sampleRate, noChannels); 
  
            // Get the boost level, if any, and add it to the recording.
            if(boostCB.isSelected())
            	boost = Configuration.boostAmount;
            else
            	boost = 0.0;

            // Initialise the recorder using the audio format.
    		Recorder recorder = new Recorder(schedule.getSampleSecs(), 
    				                         format, boost);
            
	        // Create the recording thread for the schedule.
            recorderThread = new RecorderThread(recorder, schedule);  
            // Registered before startRecording, so state changes from the very start of the
            // recording reach stateChanged.
            recorderThread.addRecorderListener(this); 
            // Initialise current graph with Recorder's magnitudes.
    		graphPanel.init(recorder.getMagnitudes(), schedule);      		
    
    		// Start recording.
            recorderThread.startRecording(); 
    	}
    	catch(Exception e) 
    	{
    	   	// Every exception is reported as sound being in use; the controls keep the WAITING
    	   	// pattern, where Stop is the only enabled button.
    	   	e.printStackTrace(); 
    	   	
    	   	showSoundErrorMessage();
    	}
    }
    
    /**
     * STOPPED also stops the thread through stateChanged; the graph animation is halted after
     * that.
     */
    private void doStopButton(ActionEvent event) 
    {
        stateChanged(RecorderState.STOPPED);
        graphPanel.stopAnimation();
    }

    /**
     * Plays through the thread of the last recording; with no thread only the state and the graph
     * animation change.
     */
    private void doPlayButton() 
    {
        // Set state to playing for display purposes.
        stateChanged(RecorderState.PLAYING);   
            
        // Play back the recording.
        if(recorderThread != null) 
            recorderThread.playRecording();
        
        if(graphPanel != null)
        	graphPanel.doAnimation(); 
    }    
    
    /**
     * Without a WaveFile the answer stays YES and the program exits at once; otherwise it exits on
     * any answer but Cancel, which showFileConfirmDialog also returns when saving fails or a
     * dialog is dismissed.
     */
    private void doExitButton() 
    {
    	int answer = JOptionPane.YES_OPTION;
    	
    	if(WaveFile.exists()) 
    		answer = showFileConfirmDialog();
    	
    	if(answer != JOptionPane.CANCEL_OPTION)
    		System.exit(0);
    } 
	
    /**
     * Interval and length become total seconds, so 1 minute 30 seconds gives 90. Hour 12 is passed
     * as 0, the 0 to 11 base that Calendar.HOUR uses, with AM/PM passed separately as a string.
     */
    private Schedule getScheduleFromSpinnerValues() 
    {
    	int startHour = startHourM.getNumber().intValue();
    	int startMinute = startMinuteM.getNumber().intValue();
    	String startAmPm = (String)startAmPmM.getValue();     	
    	int stopHour = stopHourM.getNumber().intValue();
    	int stopMinute = stopMinuteM.getNumber().intValue();
    	String stopAmPm = (String)stopAmPmM.getValue();     		
    	int sampleInterval = (intervalMinuteM.getNumber().intValue()) * 60
    						 + intervalSecondM.getNumber().intValue();
    	int sampleLength = sampleMinuteM.getNumber().intValue() * 60
    					   + sampleSecondM.getNumber().intValue();
    	
   	    // Fix time base for 12 hr clock.
    	if(startHour == 12) 
    		startHour = 0;
   	    	
    	// Fix time base for 12 hr clock.
    	if(stopHour == 12) 
    		stopHour = 0;
    
    	return new Schedule(startHour, startMinute, startAmPm, 
    			stopHour, stopMinute, stopAmPm, sampleLength, sampleInterval);          	
    }
    
    // Init spinners to the current time and the start of the 
    // following hour.
    private void setSpinnerTimes() 
    {
	    // Calendar.HOUR counts 0 to 11, which is why 0 is shown as 12 below.
	    Calendar time = Calendar.getInstance();
	    int hourNow = time.get(Calendar.HOUR);
	    int minuteNow = time.get(Calendar.MINUTE);
	    int amPmNow = time.get(Calendar.AM_PM);
	    
	    // Adding through Calendar carries into AM/PM and the date: 11:40 AM plus one hour gives
	    // HOUR 0 and PM, shown as 12 PM, with the stop minute set to 0.
	    time.add(Calendar.HOUR, 1);
	    
	    int hourNowPlus1 = time.get(Calendar.HOUR);
	    int minuteNowPlus1 = 0;
	    int amPmNowPlus1 = time.get(Calendar.AM_PM);	
	    
	    // Fix time base for 12 hr clock.
	    if(hourNow == 0) 
	    	hourNow = 12;
	    
	    // Fix time base for 12 hr clock.
	    if(hourNowPlus1 == 0) 
	    	hourNowPlus1 = 12;
	    
        // AM/PM spinners start at AM, so only PM needs setting; this runs once, from setUpGUI.
        startHourM.setValue(new Integer(hourNow)); 
        startMinuteM.setValue(new Integer(minuteNow));
        if(amPmNow == Calendar.PM) 
        	startAmPmM.setValue("PM");
        
        stopHourM.setValue(new Integer(hourNowPlus1)); 
        stopMinuteM.setValue(new Integer(minuteNowPlus1));  
        if(amPmNowPlus1 == Calendar.PM) 
        	stopAmPmM.setValue("PM");	   
    }
        
    // Before deleting or overwriting the existing audio data, ask the
    // user if they want to save it.  
    private int showFileConfirmDialog() 
    {  
    	// Returns CANCEL_OPTION whenever the caller should abort: Cancel, a closed dialog, no file
    	// chosen, or a failed save. No deletes the recording and returns NO_OPTION; a successful
    	// save returns YES_OPTION.
    	int saveChoice = showFileSaveMessage();
    	       	
       	if(saveChoice == JOptionPane.NO_OPTION) 
       	{
        	// Discard the existing recording.
       		WaveFile.delete();
    	}
        else
       	if(saveChoice == JOptionPane.CANCEL_OPTION || saveChoice == JOptionPane.CLOSED_OPTION)								
        {
        	return JOptionPane.CANCEL_OPTION;
        }
        else             
        if(saveChoice == JOptionPane.YES_OPTION)
        {
        	File file = getSelectedFile();

        	if(file == null) 
        		return JOptionPane.CANCEL_OPTION;

			boolean success = false;
			
	        try
	        {       
	           if(WaveFile.exists()) 
	           {           	          
		           // Repeats until the chosen file is new or the user agrees to overwrite it;
		           // Cancel aborts and any other answer reopens the chooser.
		           while(file.exists()) 
		           {
		        	  int existsChoice = showFileExistsMessage(file.getAbsolutePath());
		        	  
		        	  if(existsChoice == JOptionPane.YES_OPTION)
		        	  {	  
		        	      break;
		        	  }  
		        	  
		        	  if(existsChoice == JOptionPane.CANCEL_OPTION)
		        	  {	  
		        	      return existsChoice;
		        	  }
		        	  
		        	  file = getSelectedFile();
		        	  
		        	  if(file == null) 
		        		  return JOptionPane.CANCEL_OPTION;
		           }  
		           
		           // The recording's file is taken before closing it, then moved to the target
		           // with renameTo.
		           File ourFile = WaveFile.access().getFile();
		           
		           // Close the file before deleting and renaming.
		           WaveFile.access().close();
		           
		           // Remove existing file. 
		           if(file.exists())
		           {
		        	   // The target is deleted first, since how renameTo treats an existing target
		        	   // depends on the platform.
		        	   file.delete();
		           }
		           
		           // Move the recording to the chosen file.
		           success = ourFile.renameTo(file);
	           }
	        }              
	        catch(Exception e) 
	        {  
	           e.printStackTrace();
	           success = false;
	        }
	        
	        // After the move WaveFile.delete runs, as it does after a discard; otherwise an error
	        // is shown and the caller aborts.
	        if(success) 
	        {
	           WaveFile.delete();
        	}
        	else
        	{
	        	showFileErrorMessage();
	        	return JOptionPane.CANCEL_OPTION;
        	}
       	}
       	
       	return saveChoice;
    }
    
    /**
     * Opens a save dialog filtered to .wav and preset to untitled.wav; returns null only for
     * CANCEL_OPTION, and any other result returns whatever file the chooser holds.
     */
    private File getSelectedFile() 
    {
        File file = new File("untitled.wav");

        JFileChooser chooser = new JFileChooser(file);
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("wav");
        filter.setDescription("WAVE sound files");
        chooser.setFileFilter(filter);
        chooser.setSelectedFile(file);
        int returnVal = chooser.showSaveDialog(this);

        if(returnVal == JFileChooser.CANCEL_OPTION) 
        {
    	     return null;
        }
         
        return chooser.getSelectedFile();     
    }    
       
    private void showSoundErrorMessage() 
	{
       // Shown for every failure in doRecordButton, whatever its cause.
       JOptionPane.showMessageDialog(this,
	      "Another program is using sound.\n" +
	      "Please fix and restart.\n",
	     "Error", JOptionPane.ERROR_MESSAGE);
	}
           
    private void showFileErrorMessage()
    {
       JOptionPane.showMessageDialog(this,
	      "File not saved.  Perhaps you don't have permissions?\n",
	     "Error", JOptionPane.ERROR_MESSAGE);
	}
           	          	       
    private int showFileSaveMessage()
	{
	   // Yes, No and Cancel map to save, discard and abort in showFileConfirmDialog.
	   return JOptionPane.showConfirmDialog
	     (this, "File not saved.  Do you want to save it?\n", "Question",
	      JOptionPane.YES_NO_CANCEL_OPTION,
	      JOptionPane.QUESTION_MESSAGE);
	}
           	    
    private int showFileExistsMessage(String filename)
	{
	   // Yes overwrites, Cancel aborts, and any other answer lets the user pick another file.
	   return JOptionPane.showConfirmDialog(this,
	      "File '" + filename +
	      "' already exists.\nDo you want to overwrite it?\n", "Question",
	      JOptionPane.YES_NO_CANCEL_OPTION, 
	      JOptionPane.QUESTION_MESSAGE);
    }
            
    /**
     * Order matters: setUpGUI creates the spinners that addSpinnerListeners attaches to.
     */
    public void init() 
    {	
    	setUpGUI();
    	addActionListeners();
    	addSpinnerListeners();
    }
    
    public static void main(String[] args) 
    {     	
       // Use the native Look and Feel 
       try 
       {
          // Set before any component is created so all of them use the system look; a failure
          // keeps the default look.
          UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
       }
       catch(Exception e) 
       {
       }
       
       RecorderGUI gui  = new RecorderGUI();
       // The frame never closes by itself; closing goes through doExitButton, so the save prompt
       // runs and Cancel keeps the window open.
       gui.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
       
       // Closing the window asks the same as the Exit button.
       gui.addWindowListener
         (new WindowAdapter() 
       	{
       	  public void windowClosing(WindowEvent event) 
       	  {
       		gui.doExitButton();
       	  }
         });
       gui.setResizable(true);
       gui.setTitle("Sample Recorder v0.5");
       gui.setSize(410, 600);

       // init runs before setVisible, so the frame appears fully built.
       gui.init();
       gui.setVisible(true);
    }
    
}
