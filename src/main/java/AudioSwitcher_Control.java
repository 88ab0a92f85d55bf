import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class AudioSwitcher_Control implements ListSelectionListener {
	
	//======//
	//BEGIN CLASS VARIABLES
	//======//
	
	//GUI VARIABLES
	JFrame frame;
	JTable table;
	JPanel levelsPanel;
	JScrollPane cuesScrollPane, vGroupsScrollPane;
	JTabbedPane tabbedPane;	
	ASCMenuBar ascMenuBar;
	ArrayList<ASCSlider> ascSlider;
	
	//TCP VARIABLES
	TCPClient tcpSender;
	TCPServerThread tcpReceiver;
	TCPFileServerThread tcpFileReceiver;
	
	//TCP STATE VARIABLES
	String myIP;
	ArrayList<String> serverData;
	
	//TIMERS
	Timer ascTimer;
	TimerTask pingTask;
	
	//ASC VARIABLES
	int[] vGroupIDs;
	int[][] vGroupStates;
	String[] vGroupNames;
	
	//DATETIME VARIABLES
	GetDateTime dateGetter;
	
	//IP RETRIEVER VARIABLE
	OwnIP_ipv4 ipUtil;
	
	//======//
	//END CLASS VARIABLES
	//======//
	
	//======//
	//BEGIN MAIN METHOD
	//======//
	

	public static void main(String[] args) {
		
		// The shutdown hook is added only after go returns. If go exits early, stop never runs.
		final AudioSwitcher_Control gui = new AudioSwitcher_Control();
		
		gui.go(args);
		
		//Notify the server when the application shuts down
		Runtime.getRuntime().addShutdownHook(new Thread() { 
			   public void run() { 
			       gui.stop(); 
			   } 
		}); 
		
	}
	
	//======//
	//END MAIN METHOD
	//======//
	
	//======//
	//BEGIN MISCELLANEOUS METHODS
	//======//
	
	private void go(String[] args) {
		
		//Initializes dateGetter. Used throughout to prepend date and time to messages sent to terminal
		dateGetter = new GetDateTime();

		//Initializes ipUtil. OwnIP_ipv4 returns IPv4 address from network interface for current system.
		ipUtil = new OwnIP_ipv4();
				
		boolean ipIsValid = false;
		
		//Determine if IP passed in on command-line is valid, skip if no args
		if (args.length == 1)
			ipIsValid = ipUtil.testIP(args[0]);
		
		if (ipIsValid)
		{
			myIP = args[0];
			System.out.println(dateGetter.getDateTime() + " - *** Using 1st arg: " + myIP + " for client IP address.");
		}
		else
		{	
			myIP = ipUtil.getIP();
			System.out.println(dateGetter.getDateTime() + " - *** Using: " + myIP + " for client IP address.");
				
		}
		
		//Parse network.txt for IP addresses of available Servers in the network
		parseNetworkFile();
		
		//Initialize GUI elements
		initGUI();

		//Initialize TCP elements
		initTCP();
		
	}
	
	/**
	 * stop also runs when no server is connected; sendToServer then sends nothing.
	 */
	private void stop() {
		
		//Send client removal message to Server
		if (myIP != null)
		{
			String message = "clientRemove " + myIP;			//Build message string
			tcpSender.sendToServer(message);					//Send via TCPClient instance
			ascTimer.cancel();								//Cancel ping timer
		}
		
	}
	
	/**
	 * This must run before initGUI, because the ASCMenuBar constructor reads serverData. A missing
	 * file ends the program.
	 */
	private void parseNetworkFile() {
		

		try{
			// Open file
			FileInputStream fileStream = new FileInputStream("network.txt");
			DataInputStream dataStream = new DataInputStream(fileStream);
			BufferedReader reader = new BufferedReader(new InputStreamReader(dataStream));
			
			String line;
			
			//Initialize serverData
			serverData = new ArrayList<String>();
			
			//Read file line by line, saving each non-empty entry in ArrayList "serverData"
			while ((line = reader.readLine()) != null)
			{	
				line = line.replaceAll(";","");		//Remove trailing ;
				line = line.trim();					//Remove leading and trailing whitespace
				
				// Each entry becomes the text of a menu item, so it needs a second word holding
				// the server address. Every ';' is removed, not only a trailing one.
				if (line.length() != 0)
					serverData.add(line);
			}
			
			//Close the file
			dataStream.close();
		}catch (Exception e){//Catch exception if any
			System.err.println(dateGetter.getDateTime() + " - *** ERROR: " + e.getMessage() + ". Exiting.");
			System.exit(1);
		}
		
	}
	
	private void initGUI() {
		
		//MAIN FRAME
		frame = new JFrame("AudioSwitcher Control");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setMinimumSize(new Dimension(300,200));
		
		//CREATE MENU - Network
		ascMenuBar = new ASCMenuBar();
		
		//TABLE
		initTable();
		
		//CUE SCROLLPANE
		cuesScrollPane = new JScrollPane(table);
		cuesScrollPane.setPreferredSize(new Dimension (600 - 30, 336));
		
		//LEVELS PANEL
		levelsPanel = new JPanel(new GridLayout());
		ascSlider = new ArrayList<ASCSlider>();
				
		//VIRTUAL GROUPS SCROLLPANE
		vGroupsScrollPane = new JScrollPane(levelsPanel);
		vGroupsScrollPane.setPreferredSize(new Dimension (600 - 30, 336));
				
		//TABBED PANE
		tabbedPane = new JTabbedPane();
		tabbedPane.setFont(new Font("Dialog", Font.BOLD, 16));
		tabbedPane.addTab("Cues", cuesScrollPane);
		tabbedPane.addTab("Levels", vGroupsScrollPane);
		
		//MAIN FRAME
		frame.setJMenuBar(ascMenuBar);
		frame.add(tabbedPane, BorderLayout.CENTER);
		frame.pack();
		frame.setVisible(true);
		
	}
	
	/**
	 * This runs after initGUI, because the receivers write into table and levelsPanel and setAddr
	 * clears the menu selection.
	 */
	private void initTCP() {
		
		final int senderPort = 7000;
		final int receiverPort = 7001;
		final int fileReceiverPort = 7002;
		
		//Initialize TCPClient variable
		tcpSender = new TCPClient(senderPort);
		
		//Create streaming reader instance
		tcpReceiver = new TCPServerThread(receiverPort);
		
		//Start reader instance
		tcpReceiver.start();

		//Create file reader instance
		tcpFileReceiver = new TCPFileServerThread(fileReceiverPort);
		
		//Start file reader instance
		tcpFileReceiver.start();
		
		//Initialize ascTimer
		ascTimer = new Timer(true);
		
	}
	
	private void initTable() {
		
		//TABLE
		table = new JTable();
		// These are the 300 default rows, numbered 1 to 300; updateCues(null) rebuilds the same
		// layout.
		table.setModel(new ASCDefaultTableModel(300, 2));
		
		for (int row = 0; row < 300; row++)
		{
			table.setValueAt(row + 1, row, 0);
			table.setValueAt("", row, 1);
		}
		
        table.setDragEnabled(false);
        table.setGridColor(Color.black);		//Default is light gray
        table.setBorder(BorderFactory.createLineBorder(Color.black));//Black frame around table
        table.setRowHeight(30);
        table.setFont(new Font("Dialog", Font.PLAIN, 16));
        table.setSelectionBackground(Color.darkGray);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        //ROW HEADER
        table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), 30));
        table.getTableHeader().setFont(new Font("Dialog", Font.BOLD, 16));
        table.getTableHeader().setForeground(Color.black);
        Color headerColor = new Color(210, 210, 210);			//Light grey
        table.getTableHeader().setBackground(headerColor);
        table.getTableHeader().setBorder(BorderFactory.createLineBorder(Color.black));
        table.getColumnModel().getColumn(0).setHeaderValue("ID");
        table.getColumnModel().getColumn(1).setHeaderValue("Cue Name");

        //SET CUE NUMBER CENTER ALIGNMENT
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment( SwingConstants.CENTER );
        table.getColumnModel().getColumn(0).setCellRenderer(renderer);
		
        //SET COLUMN 0 WIDTH
		TableColumn column = table.getColumnModel().getColumn(table.convertColumnIndexToView(0));
	    // Equal minimum and maximum fix the ID column at 50 px.
	    column.setMinWidth(50);
	    column.setMaxWidth(50);

	    //Disable column dragging and resizing
	    table.getTableHeader().setReorderingAllowed(false);
	    table.getTableHeader().setResizingAllowed(false);
	    
	    //LISTENERS
	    table.getSelectionModel().addListSelectionListener(this);
	    table.getColumnModel().getSelectionModel().addListSelectionListener(this);
        
	}

	//======//
	//END MISCELLANEOUS METHODS
	//======//
	
	//======//
	//BEGIN LISTENER CLASSES
	//======//
	
	@Override
	public void valueChanged(ListSelectionEvent event) {
		
        int selectedRow = -1;
        int selectedColumn = -1;

        // Both the row and the column selection models report here, so a click may arrive twice;
        // the cue is read from the selected row either way.
        if ((event.getSource() == table.getSelectionModel()) && table.getRowSelectionAllowed())
        {
        	//Row selection changed
        	selectedRow = table.getSelectedRow();
        	selectedColumn = table.getSelectedColumn();
        }
        else if((event.getSource() == table.getColumnModel().getSelectionModel()) && table.getColumnSelectionAllowed())
        {
        	//Column selection changed
        	selectedRow = table.getSelectedRow();
        	selectedColumn = table.getSelectedColumn();
        }

        // Waiting for the end of adjustment sends one cue per click. clearSelection fires this
        // listener again, but with no row selected, so nothing is resent.
        if (!event.getValueIsAdjusting() && selectedRow >= 0)
        {
        	//CHECK IF CLIENT IP IS KNOWN, SEND cue TO SERVER VIA TCP MESSAGE
        	if (myIP != null)
        	{
        		// Column 0 holds an Integer in default rows and a String in rows loaded from the
        		// server; both print the same number.
        		String message = "cue " + table.getValueAt(selectedRow, 0);			//Build message string using cue number. Message for both cue and subcue
        		tcpSender.sendToServer(message);
        	}
        	
        	//Deselect selected row
        	table.clearSelection();
        }
        
	}
	
	//======//
	//END LISTENER CLASSES
	//======//
	
	//Disconnect from the current server and restore the default cue table and levels tab
	private void resetASC() {
		
		// Clearing the address first means no later code sends to the old server.
		tcpSender.setAddr(null);
		updateCues(null);
		vGroupIDs = null;
		levelsPanel.removeAll();
		ascSlider.clear();
		// Going through the root pane re-lays out the whole window after the sliders are removed.
		levelsPanel.getRootPane().revalidate();
		levelsPanel.repaint();				//Removed panels are not repainted by revalidate
		
	}
	
	//======//
	//BEGIN IN-CLASS EXTENDING CLASSES
	//======//
	
	private class ASCDefaultTableModel extends DefaultTableModel {
		
		public ASCDefaultTableModel(int rows, int columns) {
			super(rows, columns);
		}
		
		public boolean isCellEditable(int row, int column) {
			
			return false;		//Disables cell editing in table
			
		}
		
	}
	
	private class ASCMenuBar extends JMenuBar implements ActionListener {
		
		private JMenu menu;
		private JMenuItem menuItem;
		private JRadioButtonMenuItem rbMenuItems[];
		public ButtonGroup group;										//ButtonGroup radiobutton<->menuitem
		
		//CONSTRUCTOR
		public ASCMenuBar() {
			
			super();
			
			//ADD MENU TO MENUBAR
			menu = new JMenu("Network");
			add(menu);							//Add JMenu to this instance of JMenuBar
			
			
			//ADD MENUITEMS TO MENU 
			group = new ButtonGroup();
			
			// One radio item is built per network.txt entry, so serverData must already be filled
			// in.
			rbMenuItems = new JRadioButtonMenuItem[serverData.size()];
			for (int i = 0; i < rbMenuItems.length; i++)
			{
				rbMenuItems[i] = new JRadioButtonMenuItem(serverData.get(i));
				group.add(rbMenuItems[i]);
				menu.add(rbMenuItems[i]);
				rbMenuItems[i].addActionListener(this);
			}
			
			menu.addSeparator();
			menuItem = new JMenuItem("Disconnect");
			menu.add(menuItem);
			menuItem.addActionListener(this);
						
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			
			if (myIP != null)
			{
				// The choice is made by the item text, so a network.txt entry reading exactly
				// "Disconnect" would act as Disconnect.
				if (e.getActionCommand().equals("Disconnect"))
				{
					group.clearSelection();
					
					//Send exiting message to Server
					if (tcpSender.getAddr() != null)
					{
						String message = "clientRemove " + myIP;			//Build message string
						tcpSender.sendToServer(message);					//Send via TCPClient instance
						System.out.println(dateGetter.getDateTime() + " - *** Disconnecting from server at " + tcpSender.getAddr() + ".\n");
						// Only the task is cancelled. ascTimer is shared and cannot schedule
						// anything after it has been cancelled.
						pingTask.cancel();									//Cancel ping timer (Don't cancel ascTimer)
						resetASC();
					}
				}
				else
				{
					JMenuItem source = null;
					
					if (tcpSender.getAddr() != null)
					{
							//Send exiting message to previous Server, if we were in a connected state
							String message = "clientRemove " + myIP;			//Build message string
							tcpSender.sendToServer(message);					//Send via TCPClient instance
							System.out.println(dateGetter.getDateTime() + " - *** Disconnecting from server at " + tcpSender.getAddr() + ".\n");
							pingTask.cancel();						//Cancel ping timer
					}
					
					// resetASC clears the old address before the new one is set, so nothing more
					// goes to the previous server.
					resetASC();												//Reset ASC when switching between Server addresses in menu
					
					//Set tcpSender's send address to that associated with the menu item selected
					String[] addrSplit = e.getActionCommand().split(" ");
					tcpSender.setAddr(addrSplit[1]);
						
					//Send client add message to Server
					String message = "clientAdd " + myIP;							//Build client message string using received IP
					// If the trial connection failed, sendAddr is null and this send, like the
					// pings, does nothing.
					tcpSender.sendToServer(message);								//Send
					
					//Set up client ping, first event occurs after one second delay, all successive events occur with a 30-second period
					if (pingTask != null)
						pingTask.cancel();									//Cancel a ping timer left by a failed connection or a server that went down
					// A TimerTask can be scheduled only once, so a new one is built for every
					// connection.
					pingTask = new TimerTask() {
						public void run() {
								String message = "clientPing " + myIP;			//Build client ping message string
								tcpSender.sendToServer(message);				//Send to server indicated by ASCMenuBar selected menuitem
							}
					};
					// The first ping goes out after 1 s, then every 30 s. The timer is a daemon,
					// so it doesn't keep the program running.
					ascTimer.schedule(pingTask, 1000, 30 * 1000);
					
				}
				
			}
			else 	//If no client IP is known, deselect menuitems
			{
				group.clearSelection();
			}
			
		}
		
	}
	
	/**
	 * Only sliderPanel is placed in the window; the Component itself is never added.
	 */
	private class ASCSlider extends Component {

			//Variables
			private int vGroup;													//ID of virtual group
			private int[] vGroupStates;
			private String name;
			private JPanel sliderPanel;
			private JPanel trimPanel;
			private JPanel togglePanel;
			private JPanel emptyPanel;
			private JLabel label, dBLabel;
			private JKnob trim;
			private JSlider slider;
			private JToggleButton mute, solo;
			private double dB;
			private String dBString;
			private boolean trimReport;
			private boolean sliderReport;
			
			
			//CONSTRUCTOR
			/*  @param
			 *  orientation
			 *  min
			 *  max
			 *  value
			 *  vGroup - virtual group ID
			 *  vGroupState - array defining enabled state of trim, slider, mute, and solo controls: [T S M S] (1 = enabled, 0 = disabled)
			 *  name - name of virtual group
			 */
			public ASCSlider(int orientation, int min, int max, int value, int vGroup, int[] vGroupState, String name) {
				
				this.vGroup = vGroup;
				this.vGroupStates = vGroupState;
				this.name = name;
				this.dB = -120.0f;
				this.trimReport = true;														//Variable used to indicate origin of trim update. True = GUI, false = ASC
				this.sliderReport = true;													//Variable used to indicate origin of gain slider update. True = GUI, false = ASC
				
				//If all controls are disabled, enable them
				if (vGroupStates[0] + vGroupStates[1] + vGroupStates[2] + vGroupStates[3] == 0) {
					for (int i = 0; i < 4; i++)
						vGroupStates[i] = 1;
				}
				
				//JPANEL
				
				//Overall panel
				sliderPanel = new JPanel();
				sliderPanel.setBackground(Color.white);
				sliderPanel.setBorder(BorderFactory.createLineBorder(Color.black)); //Black frame around panel
				sliderPanel.setLayout(new BoxLayout(sliderPanel, BoxLayout.Y_AXIS));
				sliderPanel.setPreferredSize(new Dimension(95, 300));				//Width = 95, Height = 300

				//Add sliderPanel label
				label = new JLabel(this.name);
				label.setForeground(Color.black);
				label.setFont(new Font("Dialog", Font.BOLD, 16));
				label.setVerticalTextPosition(SwingConstants.BOTTOM);
				label.setHorizontalTextPosition(SwingConstants.CENTER);
				label.setAlignmentX(0.5f);
				sliderPanel.add(label);
				
				//Panel for trim knob
				trimPanel = new JPanel();
				trimPanel.setBackground(Color.white);
				trimPanel.setLayout(new BorderLayout());
				trimPanel.setPreferredSize(new Dimension(95, 52));
				trimPanel.setMaximumSize(new Dimension(95, 52));
				
				if (vGroupStates[0] == 1)
				{
					//Create form
					trim = new JKnob(0.0, 15, 15, 30, 5, Color.gray, Color.black);	//(Value in dB, Radius, Line Length, x-offset, y-offset, Knob color, Line color)
					
					//Add to panel
					trimPanel.add(trim, BorderLayout.CENTER); //In center
				}
				
				sliderPanel.add(trimPanel);
				
				//Panel for slider
				if (vGroupStates[1] == 1)
				{
					slider = new JSlider(orientation, min, max, value);
					slider.setAlignmentX(0.5f);									//Set X alignment as center
					slider.addChangeListener(new SliderListener());
					sliderPanel.add(slider);
					
					//Panel for dB label
					dBString = "-120.0 dB";
					dBLabel = new JLabel (dBString);
					dBLabel.setForeground(Color.black);
					dBLabel.setFont(new Font("Dialog", Font.PLAIN, 13));
					dBLabel.setVerticalTextPosition(SwingConstants.TOP);
					dBLabel.setHorizontalTextPosition(SwingConstants.CENTER);
					dBLabel.setAlignmentX(0.5f);
					sliderPanel.add(dBLabel);
				}
				else
				{
					// The empty panel takes the slider's place when the slider is disabled, so the
					// M/S row keeps its position.
					emptyPanel = new JPanel();
					emptyPanel.setBackground(Color.white);
					emptyPanel.setLayout(new BorderLayout());
					sliderPanel.add(emptyPanel);
				}
				
				//Panel for Mute and Solo buttons
				togglePanel = new JPanel();
				togglePanel.setBackground(Color.white);
				togglePanel.setLayout(new BoxLayout(togglePanel, BoxLayout.X_AXIS));
				
				if (vGroupStates[2] == 1)
				{
					mute = new JToggleButton("M", false);
					mute.setFont(new Font("Dialog", Font.PLAIN, 13));
					mute.setAlignmentX(0.5f);									//Set X alignment as center
					mute.setPreferredSize(new Dimension(35,35));					//Width = 35, Height = 35
					mute.setMaximumSize(new Dimension(35,35));					//Add this to keep BoxLayout's Y axis from messing things up
					mute.addActionListener(new ToggleButtonListener());
					
					//Add toggle button to panel
					togglePanel.add(mute);
				}
				else
				{
					emptyPanel = new JPanel();
					emptyPanel.setBackground(Color.white);
					emptyPanel.setLayout(new BorderLayout());
					// The 35x35 filler keeps M and S in fixed places when either one is disabled.
					emptyPanel.setPreferredSize(new Dimension(35, 35));					//Width = 35, Height = 35
					emptyPanel.setMaximumSize(new Dimension(35, 35));					//Add this to keep BoxLayout's Y axis from messing things up
					togglePanel.add(emptyPanel);
				}
				
				if (vGroupStates[3] == 1)
				{
					solo = new JToggleButton("S", false);
					solo.setFont(new Font("Dialog", Font.PLAIN, 13));
					solo.setAlignmentX(0.5f);									//Set X alignment as center
					solo.setPreferredSize(new Dimension(35,35));					//Width = 35, Height = 35
					solo.setMaximumSize(new Dimension(35,35));					//Add this to keep BoxLayout's Y axis from messing things up
					solo.addActionListener(new ToggleButtonListener());
					
					//Add toggle button to panel
					togglePanel.add(solo);
				}
				else
				{
					emptyPanel = new JPanel();
					emptyPanel.setBackground(Color.white);
					emptyPanel.setLayout(new BorderLayout());
					emptyPanel.setPreferredSize(new Dimension(35, 35));					//Width = 35, Height = 35
					emptyPanel.setMaximumSize(new Dimension(35, 35));					//Add this to keep BoxLayout's Y axis from messing things up
					togglePanel.add(emptyPanel);
				}
				sliderPanel.add(togglePanel);

			}//END CONSTRUCTOR
			
			public void setDB(float dB)
			{
				this.dB = dB;
				dBString = String.format("%.2f", dB) + " dB";
				dBLabel.setText(dBString);
				// The cast truncates, so the slider lands on the unit at or below the exact
				// position. Example: -5 dB gives mm 36 and slider 640. dBLabel and slider exist
				// only when the slider state flag is 1.
				slider.setValue((int)DBtoMM(dB));
				
			}
			
			//Converts movement in millimeters to decibels - 100mm range, -120.0 to 10.0 dB
			private double MMtoDB(double mm)
			{
				
				double dB;
				// mm is measured up from the bottom of the slider, and flipMM down from the top.
				// Example: slider value 760 gives 76 mm, flipMM 24 and 10 - 5/12*24 = 0 dB. Value
				// 520 gives flipMM 48 and -10 dB.
				double flipMM = 100 - mm;
				
				//Calculate result
				if (flipMM <= 0)
					dB = 10;
				else if (flipMM < 48)		//-10 to 10 dB over 48mm
					dB = 10 - ((double)5 / 12 * flipMM);
				else if (flipMM < 84)		//-40 to -10 dB over 36mm
					dB = -10 - ((double)10 / 12 * (flipMM - 48));
				else if (flipMM < 96)		//-60 to -40 dB over 12mm
					dB = -40 - ((double)20 / 12 * (flipMM - 84));
				else if (flipMM < 100)		//Below -60 dB over the last 4mm
					dB = -60 - ((double)60 / 6 * (flipMM - 96));
				else
					dB = -120;
				
				return dB;
				
			}
			
			//Converts decibels to movement in millimeters - 100mm range, -120.0 to 10.0 dB
			private double DBtoMM(double dB)
			{
				// From 10 dB down to -60 dB this is the inverse of MMtoDB. Example: -10 dB gives
				// mm 48, returned as (100-48)*10 = 520. -40 dB gives mm 84, returned as 160.
				double mm;
				
				//Calculate distance from top of slider in millimeters
				if (dB >= 10)
					mm = 0;
				else if (dB > -10)		//-10 to 10 dB over 48mm
					mm = -((double)12 / 5 * (dB - 10));
				else if (dB > -40)		//-40 to -10 dB over 36mm
					mm = 48 - ((double)12 / 10 * (dB + 10));
				else if (dB > -60)		//-60 to -40 dB over 12mm
					mm = 84 - ((double)12 / 20 * (dB + 40));
				else if (dB > -120)		//-120 to -60 dB
					mm = 96 - ((double)6 / 60 * (dB + 60));
				else
					mm = 100;
				
				// The slider runs 0..1000, so one slider unit is a tenth of a millimetre and 1000
				// is the top, +10 dB.
				return (100 - mm) * 10;		//Slider range is 0 to 10x the number of millimeters down from top
				
			}

			//======//
			//BEGIN ASCSlider::LISTENER CLASSES
			//======//
			
				private class SliderListener implements ChangeListener {
					
					@Override
					public void stateChanged(ChangeEvent e) {
						
						if (sliderReport)
						{
							// Dividing by 10 turns slider units into millimetres from the bottom.
							// Every change event, including each step of a drag, sends one level
							// message.
							dB = MMtoDB((slider.getValue() / (double)10));
							
			                dBString = String.format("%.2f", dB) + " dB";	//Limits decimal to 2 places
			                dBLabel.setText(dBString);
							
			                //Send level information to Server
			            	String message = "vGroup " + vGroup + " level " + dB;			//Build message string, filling with currently selected Level
			            	tcpSender.sendToServer(message);
						}
						else
							sliderReport = true;
						
					}
					
				}
				
				private class ToggleButtonListener implements ActionListener {
					
					@Override
					public void actionPerformed(ActionEvent e) {
						
						String message;
						if (e.getActionCommand().equals("M"))
						{	
							if (mute.isSelected()) {
								mute.setFont(new Font("Dialog", Font.BOLD, 14));
								mute.setForeground(Color.red);
								
				            	message = "vGroup " + vGroup + " mute " + 1;			//Build message string, filling with currently selected Mute
				            	tcpSender.sendToServer(message);
							}
							else {
								mute.setFont(new Font("Dialog", Font.PLAIN, 13));
								mute.setForeground(Color.black);
								
				            	message = "vGroup " + vGroup + " mute " + 0;			//Build message string, filling with currently selected Mute
				            	tcpSender.sendToServer(message);
							}
						}
						else if(e.getActionCommand().equals("S"))
						{
							if (solo.isSelected()) {
								solo.setFont(new Font("Dialog", Font.BOLD, 14));
								Color soloGreen = new Color(0,150,0);
								solo.setForeground(soloGreen);
								
				            	message = "vGroup " + vGroup + " solo " + 1;			//Build message string, filling with currently selected Solo
				            	tcpSender.sendToServer(message);
							}
							else {
								solo.setFont(new Font("Dialog", Font.PLAIN, 13));
								solo.setForeground(Color.black);
								
				            	message = "vGroup " + vGroup + " solo " + 0;			//Build message string, filling with currently selected Solo
				            	tcpSender.sendToServer(message);
							}
						}
						
					}
					
				}
				
				private class JKnob extends JComponent implements MouseListener, MouseMotionListener {
					
					//VARIABLES
					private double mouseY, pmouseY;
					private double theta;							//Number of radians rotation from straight up
					private double value;
					private int radius;
					private int lineLength;
					private int offsetX, offsetY;
					private Color knobColor;
					private Color lineColor;
					
					private boolean pressedOnKnob;
					
					//CONSTRUCTOR
					public JKnob(double value, int radius, int lineLength, int offsetX, int offsetY, Color knobColor, Color lineColor)  {
						
						this.value = value;
						this.radius = radius;
						this.theta = 0;
						this.lineLength = lineLength;
						this.offsetX = offsetX;
						this.offsetY = offsetY;
						this.knobColor = knobColor;
						this.lineColor = lineColor;
						
						this.addMouseListener(this);
						this.addMouseMotionListener(this);
						
					}
					
					//OVERRIDES
					@Override
					public Dimension getPreferredSize() {
						// With radius 15 and offsets 30 and 5, this gives 90x40, which fits the
						// 95x52 trim panel.
						return new Dimension(2*radius + 2*offsetX, 2*radius + 2*offsetY);
					}
					public Dimension getMinimumSize() {
						return new Dimension(2*radius + 2*offsetX, 2*radius + 2*offsetY);
					}
					@Override
					public void paint(Graphics g) {
						
						Graphics2D g2d = (Graphics2D)g;
						g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
						//Draw parent ellipse
						g2d.setColor(this.knobColor);
						g2d.setStroke(new BasicStroke(2));
						// Java arcs start at 3 o'clock and run counter-clockwise. -60° with a 300°
						// sweep leaves a 60° gap centred at the bottom, matching the ±150° travel.
						g2d.drawArc(offsetX, offsetY, radius*2, radius*2, -60, 360 - 60);	//Open arc of 300 degrees starting at -60 degrees
						
						//Draw line for the knob indicator
						Point lineEnd = getLineEnd();
						int lineCapX = (int)lineEnd.getX();
						int lineCapY = (int)lineEnd.getY();
						
						g2d.setColor(lineColor);
						g2d.setStroke(new BasicStroke(2));
						// The fixed end is the knob centre only when lineLength equals radius, as
						// in the one constructor call (15 and 15).
						g2d.drawLine(lineCapX, lineCapY, lineLength + offsetX, lineLength + offsetY);
						
						//Draw dB label
						g2d.setFont(new Font("Dialog", Font.PLAIN, 13));
						String dBText = String.format("%.2f", this.value) + " dB";
						FontMetrics fontMetrics = this.getFontMetrics(this.getFont());
						// The baseline is at y = 5 + 30 + 15 = 50, just inside the 52-pixel trim
						// panel.
						g2d.drawString(dBText, this.radius + offsetX - fontMetrics.stringWidth(dBText)/2, offsetY + 2*this.radius + 15);
						
					}
					
					//METHODS
					
					public void setDB(double newdB) {
						
						//Enforce trim bounds of -20.0 to 20.0
						if (newdB < -20.0)
							newdB = -20.0;
						else if (newdB > 20.0)
							newdB = 20.0;
						
						//Translate decibels to theta
						theta = (newdB / 20.0) * 2.617994;
						value = newdB;
						
						//Repaint
						this.repaint();
						
					}
					
					private double constrainTheta(double deltaTheta) {
						
						double newTheta = theta + deltaTheta;
						
						//Enforce theta bounds of about -5*PI/6 to 5*PI/6
						if (newTheta <= -2.617994)
							newTheta = -2.617994;
						else if (newTheta >= 2.617994)
							newTheta = 2.617994;
						
						return newTheta;
						
					}
					
					private Point getLineEnd() {
						// theta 0 points straight up. y is subtracted because screen y grows
						// downward.
						int relativeX = (int)(lineLength * Math.sin(theta));	//Used sin for x because sine ranges from 0 to 1 as angle goes to PI/2, good for +x
						int relativeY = (int)(lineLength * Math.cos(theta));	//Used cos for y because cosine ranges from 0 to 1 as angle approaches 0, good for +y in upper Quadrant I
						
						//Add relative position to knob origin to obtain cartesian coordinates, objects are positioned upper-left 
						int cartesianX = radius + offsetX + relativeX;			//Works for Quadrants I and II, first quadrant since adding
						int cartesianY = radius + offsetY - relativeY;			//Works for Quadrants I and II, first quadrant since subtracting
						
						return new Point(cartesianX, cartesianY);
					}
					
					//LISTENERS
					@Override
					public void mouseClicked(MouseEvent e) {
						
					}
					@Override
					public void mouseEntered(MouseEvent e) {
						
					}
					@Override
					public void mouseExited(MouseEvent e) {
						
					}
					
					@Override
					public void mousePressed(MouseEvent e) {
						
						int containsX = e.getX();
						int containsY = e.getY();
						
						int relativeX = containsX - (radius + offsetX);
						int relativeY = radius + offsetY - containsY;
						
						// Only a press inside the knob circle starts a drag or sends a report.
						if (Math.sqrt(relativeX*relativeX + relativeY*relativeY) <= radius)
						{
							//The point containing the cursor is inside the circle, drag enabled
							pressedOnKnob = true;
							pmouseY = containsY;
							mouseY = containsY;
							
							//Report trim change to server
			            	String message = "vGroup " + vGroup + " trim " + value;			//Build message string, filling with currently selected trim
			            	if (trimReport)
			            		tcpSender.sendToServer(message);
			            	else
			            		trimReport = true;
						}
						
					}
					@Override
					public void mouseReleased(MouseEvent e) {
						
						if (pressedOnKnob) {
							pressedOnKnob = false;
							
							//Report trim change to server
			            	String message = "vGroup " + vGroup + " trim " + value;			//Build message string, filling with currently selected trim
			            	if (trimReport)
			            		tcpSender.sendToServer(message);
			            	else
			            		trimReport = true;
						}
											
					}
					
					@Override
					public void mouseMoved(MouseEvent e) {
						
					}
					@Override
					public void mouseDragged(MouseEvent e) {
						
						if (pressedOnKnob)
						{
							int containsY = e.getY();
							
							pmouseY = mouseY;
							mouseY = containsY;
							
							//Calculate new theta
							double deltaTheta = 0.05 * (pmouseY - mouseY);

							theta = constrainTheta(deltaTheta);
							// This inverts the mapping in setDB, so value stays within -20 to 20
							// dB.
							value = (theta / 2.617994) * 20;
							
							repaint();
							
							//Report trim change to server
			            	String message = "vGroup " + vGroup + " trim " + value;			//Build message string, filling with currently selected trim
			            	if (trimReport)
			            		tcpSender.sendToServer(message);
			            	else
			            		trimReport = true;
						}
					}
				
				}
					
			//======//
			//END ASCSLIDER::LISTENER CLASSES
			//======//
			
} //END ASCSlider CLASS
	
	private class TCPClient {
		
		private String sendAddr = null;														//Destination IP Address
		private int sendPort;																//Send port number
		InetSocketAddress add;																//Destination IP Address/Port Combination
		
		
		/*CONSTRUCTOR
		 * 
		 * @param port 		Port to send on
		 * 
		 */
		
		public TCPClient(int port) {

			sendPort = port;
			
		}
		
		//Get send address
		public String getAddr() {
			return sendAddr;
		}
		
		//Set send address and attempt to make connection
		public void setAddr(String addr) {
			sendAddr = addr;
			if (sendAddr != null)
			{
				// The address is resolved once here and reused for every later send until the next
				// setAddr.
				add = new InetSocketAddress(sendAddr, sendPort);

				//Check for connection with Server
				try (Socket socket = new Socket()) {
					// This trial connection, with a one-second timeout, only tests that the server
					// is reachable; no data is sent.
					socket.connect(add, 1000);
					socket.close();
					
					//CONNECTION ADDRESS VALID
					System.out.println("\n" + dateGetter.getDateTime() + " - *** Established connection with server at " + this.sendAddr + ".");
			    } catch (IOException e) {
			    	ascMenuBar.group.clearSelection();
					System.err.println("\n" + dateGetter.getDateTime() + " - *** ERROR: Can't establish connection with server at " + this.sendAddr + ". " + e.getMessage() + ".");
					// With sendAddr null, later sendToServer calls do nothing, so a failed server
					// behaves like being disconnected. The menu selection is cleared to match.
					sendAddr = null;
			    }
			}
		}
		
		//TCP send method, requires Message be constructed prior to calling
		public void sendToServer(String Message)
		{
			if (sendAddr != null)
			{
				// Every message opens its own connection with a one-second connect timeout.
				try (Socket socket = new Socket()) {
					socket.connect(add, 1000);
					
					//Stream
					DataOutputStream outToServer = new DataOutputStream(socket.getOutputStream());
					// writeBytes writes only the low byte of each char. The trailing newline is
					// what ends the message line.
					outToServer.writeBytes(Message + '\n');
					
					//Close
					socket.close();
			    } catch (IOException e) {
					System.err.println(dateGetter.getDateTime() + " - *** ERROR: Unable to send message to " + this.sendAddr + ". " + e.getMessage() + "."); 
			    }
			}
		
		}
		
	}
	
	private class TCPServerThread extends Thread {
		
		//Variables
		private ServerSocket welcomeSocket;
		private String clientMessage;
		
		/*CONSTRUCTOR
		 * 
		 * @param port			Port to listen for messages, declared upon object creation
		 * 
		 */
		public TCPServerThread(int port) {
			
			//Initialize receiving address
			try {
				welcomeSocket = new ServerSocket(port);
			} catch (IOException e) {
				System.err.println(dateGetter.getDateTime() + " - *** ERROR: ServerSocket couldn't be established. " + e.getMessage() + " Exiting.");
				System.exit(1);
			}

		}
		
		public void run()
		{	
			
			//Listen for TCP message
			try {
				while(true)
				{
					// The receiver handles one connection at a time and reads exactly one line
					// from each.
					Socket connectionSocket = welcomeSocket.accept();
				    BufferedReader inFromClient =
				       new BufferedReader(new InputStreamReader(connectionSocket.getInputStream()));
				
					clientMessage = inFromClient.readLine();
					connectionSocket.close();									//Each message comes on a connection of its own
				
					//Parse the received message, take action accordingly
					if (myIP != null && clientMessage != null)							//Only parse incoming message if client IP is known
						parseReceived(clientMessage);
				}
			} catch (IOException e) {
				System.err.println(dateGetter.getDateTime() + " - *** ERROR: ServerSocket couldn't be established. " + e.getMessage() + " Exiting.");
				System.exit(1);
			}
		
		}
		
		//Method to parse received TCP message, taking appropriate action
		private void parseReceived(String message)
		{	
			String[] splitter = message.split(" ");
			
			//Check if Server went down
			if (splitter.length >=4 && splitter[3].equals("serverDown"))
			{
				ascMenuBar.group.clearSelection();
				System.out.println(splitter[0] + " " + splitter[1] + " - *** Server at " + tcpSender.getAddr() + " went offline. Disconnected.\n");
				resetASC();
			}
			
			//Check if Server sent error message
			else if (splitter.length >=4 && splitter[3].equals("Error:"))
				System.out.println(message);
			
			//Check if Server sent "(cue" or "(subcue" message, print to console
			else if (splitter.length >= 5 && (splitter[3].equals("(cue") || splitter[3].equals("(subcue"))) {
				//Print message to terminal
				System.out.println(message);
			}
			
			//Check if Server is updating vgroup value, update GUI without reporting back
			else if (splitter.length >=4 && splitter[0].equals("vGroup"))
			{
				/*PARSER NOTE:
				 * 		splitter[0] = vGroup
				 * 		splitter[1] = (int)vGroup
				 * 		splitter[2] = trim/level/mute/solo
				 * 		splitter[3] = float/float/0/1
				 * 
				 * 		Client configuration received by the file receiver maps vGroup IDs to sliders
				 * 
				 */
				
			//Parse received message for virtual group
				if (vGroupIDs != null)
				{
					for (int i = 0; i < vGroupIDs.length; i++)
					{
						// vGroupIDs is set while the config is still being parsed, and the sliders
						// are added one at a time afterwards. Index i may not have a slider yet,
						// so checking the size keeps ascSlider.get(i) in range.
						if (i < ascSlider.size() && Integer.parseInt(splitter[1]) == vGroupIDs[i])		//Skip groups whose sliders the file receiver is still building
						{
							if (splitter[2].equals("trim"))
							{
								// An ASCSlider leaves trim, slider, mute or solo null when its
								// state flag is 0, so every update checks vGroupStates first. The
								// row checked here is the same array the slider holds, so a row
								// that arrived as all zeros already reads as all enabled.
								if (vGroupStates[i][0] == 1)
								{
									// Clearing trimReport makes the knob skip one report to the
									// server. The flag is used up by the next mouse press, drag or
									// release on the knob, not by setDB.
									ascSlider.get(i).trimReport = false;
									ascSlider.get(i).trim.setDB(Float.parseFloat(splitter[3]));
								}
							}
							else if (splitter[2].equals("level"))
							{
								if (vGroupStates[i][1] == 1)
								{
									// setDB moves the slider, which fires stateChanged. With
									// sliderReport false, that event only restores the flag
									// instead of sending the level back to the server.
									ascSlider.get(i).sliderReport = false;
									ascSlider.get(i).setDB(Float.parseFloat(splitter[3]));
									// JSlider fires no change event when the value doesn't change,
									// so the flag is restored here as well. Without this, the next
									// move by the user would be swallowed.
									ascSlider.get(i).sliderReport = true;		//An unchanged value fires no event to reset it
								}
							}
							else if (splitter[2].equals("mute"))
							{
								if (vGroupStates[i][2] == 1)
								{
									if (Integer.parseInt(splitter[3]) != 0 && ascSlider.get(i).mute.isSelected() != true){
										ascSlider.get(i).mute.setFont(new Font("Dialog", Font.BOLD, 14));
										ascSlider.get(i).mute.setForeground(Color.red);
										// setSelected fires no ActionEvent, so
										// ToggleButtonListener doesn't run and nothing is echoed
										// to the server. The font and colour are set here to match
										// what the listener does.
										ascSlider.get(i).mute.setSelected(true);
										ascSlider.get(i).mute.getModel().setArmed(true);
									}
									else if (Integer.parseInt(splitter[3]) == 0 && ascSlider.get(i).mute.isSelected() == true){
										ascSlider.get(i).mute.setFont(new Font("Dialog", Font.PLAIN, 13));
										ascSlider.get(i).mute.setForeground(Color.black);
										ascSlider.get(i).mute.setSelected(false);
										ascSlider.get(i).mute.getModel().setArmed(false);
									}
								}
							}
							else if (splitter[2].equals("solo"))
							{
								if (vGroupStates[i][3] == 1)
								{
									if (Integer.parseInt(splitter[3]) != 0 && ascSlider.get(i).solo.isSelected() != true){
										ascSlider.get(i).solo.setFont(new Font("Dialog", Font.BOLD, 14));
										Color soloGreen = new Color(0,150,0);
										ascSlider.get(i).solo.setForeground(soloGreen);
										ascSlider.get(i).solo.setSelected(true);
										ascSlider.get(i).solo.getModel().setArmed(true);
									}
									else if (Integer.parseInt(splitter[3]) == 0 && ascSlider.get(i).solo.isSelected() == true){
										ascSlider.get(i).solo.setFont(new Font("Dialog", Font.PLAIN, 13));
										ascSlider.get(i).solo.setForeground(Color.black);
										ascSlider.get(i).solo.setSelected(false);
										ascSlider.get(i).solo.getModel().setArmed(false);
									}
								}
							}
						}
					}
				}
			}
		}
		
	}
	
	private class TCPFileServerThread extends Thread {
		
		private ServerSocket welcomeSocket = null;
		
		//Constructor
		public TCPFileServerThread(int port) {
			
			//Initialize receiving address
			try {
				InetSocketAddress sockAddr = new InetSocketAddress(port);
				welcomeSocket = new ServerSocket();
				// Address reuse has to be set before bind to take effect, so the port can be bound
				// again soon after a restart.
				welcomeSocket.setReuseAddress(true);
				welcomeSocket.bind(sockAddr);
			}catch (Exception e) {
				System.out.println(dateGetter.getDateTime() + " - *** ERROR: ServerSocket couldn't be established. " + e.getMessage() + " Exiting.");
				System.exit(1);
			}		 
			
		}
		
		public void run() {
			
			while (true)
			{
				DataInputStream inStream = null;
				Socket connectionSocket = null;
				
				//Set up streaming for reading from client
				try {
					connectionSocket = welcomeSocket.accept();							//Connect to Server
					inStream = new DataInputStream(connectionSocket.getInputStream());
				}catch (Exception e) {
					System.out.println(dateGetter.getDateTime() + " - *** ERROR: Closing socket.");
					continue;
				}
				
				//Create reference to store the bytes
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				
				//Read from inStream
				try {
 
					byte[] buffer = new byte[1024];
					
					// The first read must return the header naming the file. Anything read after
					// it is taken as the file body. File bytes that arrive in the same read as the
					// header are not part of the body.
					inStream.read(buffer);
					
					String bufferString = new String(buffer);
					
					if (bufferString.contains(".clientCues.txt"))
					{
						//Read received file into memory
						int read = 0;
					    while( (read = inStream.read(buffer)) != -1){
					    	baos.write(buffer, 0, read);			//Write byte to Byte Array OutputStream
					    }
						
						//Convert to byte array
						baos.write('\n');						//End the last line, if the file doesn't
						byte[] byteArray = baos.toByteArray();
						
						String cue;
						ArrayList<String> serverCueFile = new ArrayList<String>();
						int lastLineIndex = 0;
						for (int i=0; i<byteArray.length; i++) 
						{
							if ((byteArray[i] == '\r') || (byteArray[i] == '\n'))
							{
								// lastLineIndex points at the previous delimiter, so each segment
								// starts with that '\r' or '\n' and trim removes it. A "\r\n" pair
								// yields an empty segment, which the length check drops.
								cue = new String(byteArray, lastLineIndex, i - lastLineIndex);
								cue = cue.replaceAll(";","");		//Remove trailing ;
								cue = cue.trim();					//Remove leading and trailing whitespace
								// The cue number must be all digits with at least one non-zero
								// digit. "007" is kept and goes to row 7. "0" is dropped, and so
								// is `3 "X"`, which has no comma and so keeps its label in the
								// number.
								if (cue.length() != 0 && parseCue(cue)[0].matches("\\d*[1-9]\\d*"))		//Only cues numbered from 1 have a row
									serverCueFile.add(cue);
								lastLineIndex = i;
							}
						}
						
						//Update cues
						updateCues(serverCueFile);
					}
					else if (bufferString.contains(".clientConfig.txt"))
					{
						//Read received file into memory
						int read = 0;
					    while( (read = inStream.read(buffer)) != -1){
					    	baos.write(buffer, 0, read);			//Write byte to Byte Array OutputStream
					    }
						
						//Convert to byte array
						baos.write('\n');						//End the last line, if the file doesn't
						byte[] byteArray = baos.toByteArray();
						
						String line;
						String[] lineParser = null;
						String[] vGroupName = null;
						
						int lastLineIndex = 0;
						for (int i=0; i<byteArray.length; i++) 
						{
							if ((byteArray[i] == '\r') || (byteArray[i] == '\n'))
							{
								line = new String(byteArray, lastLineIndex, i - lastLineIndex);
								line = line.replaceAll(";","");			//Remove trailing ;
								// Commas are removed before splitting, so the separators inside
								// client.vGroups become spaces and separators inside quoted names
								// disappear.
								line = line.replaceAll(",","");			//Remove the damn commas
								line = line.trim();						//Remove leading and trailing whitespace
								
								//Look for character patterns and parse accordingly
								if (line.length() != 0)
								{
									// This splits on runs of spaces followed by an even number of
									// quotes, so spaces inside a quoted name don't split it. The
									// quote characters stay in the token and show up in the label.
									lineParser = line.split("[ ]+(?=([^\"]*\"[^\"]*\")*[^\"]*$)");	//Split but ignore spaces inside quotes
									if (lineParser[0].equals("client.vGroups"))
									{
										// After the keyword, entries come in fives: the ID, then
										// the trim, slider, mute and solo flags. Leftover tokens
										// are ignored. Example: 11 tokens give 2 groups. A later
										// client.vGroups line replaces an earlier one.
										vGroupIDs = new int[(lineParser.length - 1) / 5];
										vGroupStates = new int[(lineParser.length - 1) / 5][4];
										vGroupNames = new String[vGroupIDs.length];
										for (int j = 0; j < (lineParser.length - 1) / 5; j++)
										{
											vGroupIDs[j] = Integer.parseInt(lineParser[j * 5 + 1]);
											// A group gets a blank label unless client.vGroupNames
											// supplies one.
											vGroupNames[j] = " ";
											for (int k = 0; k < 4; k++)
											{
												vGroupStates[j][k] = Integer.parseInt(lineParser[j * 5 + k + 2]);
											}
										}
									}
									// Names are matched to IDs only after the whole file is read,
									// so this line may come before or after client.vGroups.
									if (lineParser[0].equals("client.vGroupNames"))
									{
										vGroupName = new String[lineParser.length - 1];
										for (int j = 0; j < lineParser.length - 1; j++)
											vGroupName[j] = lineParser[j + 1];
									}
								}
								lastLineIndex = i;
							}
						}
						
						//Match vGroup names to their IDs, up to the shorter of both lists
						if (vGroupIDs != null && vGroupName != null)
						{
							int groupNum;
							if (vGroupName.length <= vGroupIDs.length)
								groupNum = vGroupName.length;
							else
								groupNum = vGroupIDs.length;
							
							for (int j = 0; j < groupNum; j++)
								vGroupNames[j] = vGroupName[j];
							
						}
						
						//Update ASC Levels tab with sliders
						if (vGroupIDs != null)
						{
					    	for (int k = 0; k < vGroupIDs.length; k++)
						    {
					    		 // vGroupStates[k] is passed as the same array, so the
					    		 // constructor's all-zero rule also changes the row that
					    		 // parseReceived checks. Values 0..1000 start at 0, the bottom.
					    		 ASCSlider slider = new ASCSlider(JSlider.VERTICAL, 0, 1000, 0, vGroupIDs[k], vGroupStates[k],
					    		 									vGroupNames[k]);
					    		 
					    		 ascSlider.add(slider);
					    		 levelsPanel.add(slider.sliderPanel);
		
						    }
						}
					    	// Components added at run time need a new layout pass before they
					    	// appear.
					    	levelsPanel.getRootPane().revalidate();
				    	
					}
					else if (bufferString.contains(".AudioSwitcher_Server_Log.txt"))
					{
						try
						{
							//Read from stream in chunks of size 1024 and print to terminal
						    System.out.println(dateGetter.getDateTime() + " - *** Printing cue/subcue history for server at " + tcpSender.getAddr() + ".");
							int read = 0;
							while( (read = inStream.read(buffer)) != -1) {
						    	System.out.print(new String(buffer, 0, read));
						    }
						    System.out.println(dateGetter.getDateTime() + " - *** Finished printing cue/subcue history.");
						}
						catch (Exception e)
						{
							System.out.println(dateGetter.getDateTime() + " - *** ERROR: Problem printing cue/subcue history for server at " + tcpSender.getAddr() + ".");
						}
						
					}
					
				    // Closing the socket's input stream also closes the socket. A header that
				    // matches none of the three names is simply dropped here.
				    inStream.close();

				} catch (IOException e) {
					System.out.println(dateGetter.getDateTime() + " - *** ERROR: File write failed."); 
					try {
						inStream.close();			//Close the connection the failed read left open
					} catch (IOException e1) {}
				}
				
			}	//End While
						
		}	//End run()
		
	}
	
	private void updateCues(ArrayList<String> serverCueFile) {
		
		//Declare
		int maxCueNum;
		
	    //Get TableModel
	    ASCDefaultTableModel tm = (ASCDefaultTableModel)(table.getModel());
	    
		// A null list restores the 300 default rows numbered 1 to 300, the same as initTable.
		if (serverCueFile == null)
	    {
			//Reset cues to default
			//Set row count
		    tm.setRowCount(300);
	        
			//Set cue #, label
		    for (int i = 0; i < 300; i++)
		    {	
		    	table.setValueAt(i + 1, i, 0);
		    	table.setValueAt("", i, 1);
		    }
	    }
		else
		//Parse parseable cues
		{
			//Build TableModel
		    String[][] cueTable = new String[2][serverCueFile.size()];
		    maxCueNum = 0;
		  //PARSE CUE FILE AND SAVE INFORMATION IN LOCAL VARS
		    for (int i = 0; i < serverCueFile.size(); i++)
		    {
		    	//Call parser for each entry in file
		    	String[] parsed = parseCue(serverCueFile.get(i));
		    	cueTable[0][i] = parsed[0];
		    	cueTable[1][i] = parsed[1];
		    	
		    	// The row count is the larger of 300 and the highest cue number. Example: cues 5
		    	// and 320 give 320 rows, with rows 4 and 319 filled.
		    	if(Integer.parseInt(parsed[0]) > maxCueNum)
		    		maxCueNum = Integer.parseInt(parsed[0]);
		    }
		    
		  //======SEARCH TABLE AND REPLACE OLD CUES WITH NEW ONES======
		    
		    if (maxCueNum < 300)
		    	maxCueNum = 300;
		    
		    //Set row count
		    tm.setRowCount(maxCueNum);
	        
			//Set cue #, label
		    for (int i = 0; i < maxCueNum; i++)
		    {
		    	table.setValueAt(i + 1, i, 0);
		    	table.setValueAt("", i, 1);
		    }
	        
			//Cells need to be updated since they're not contiguous
			for (int i = 0; i < cueTable[0].length; i++)
			{	
				//If there is an error on the client end with duplicate cue numbers
				//bad things can happen
				table.setValueAt( cueTable[0][i],Integer.parseInt(cueTable[0][i]) - 1, 0);		//cueTable Column 0
				// Cue N goes into row N-1. If a number appears twice, the later entry overwrites
				// the earlier one.
				table.setValueAt( cueTable[1][i],Integer.parseInt(cueTable[0][i]) - 1, 1);		//cueTable Column 1
			}
	    }
		
	}
	
	private String[] parseCue(String cue) {
		
		//REGULAR EXPRESSIONS
		final String gotoCue = ",.*";					//Comma followed by anything
		final String cueName = "\".*\"";				//All characters contained within quotes
		final String subCueName = ",\\s*[^\\s]+"; 	//Comma followed by any number of whitespace and then non-whitespace (for filenames)
				
		//Initialize return string var
		String[] ret = {"",""};
		
		Pattern p;		// create a pattern
		Matcher m; // create a string matcher
		
		//Remove gotocue from title
		p = Pattern.compile(gotoCue);
		m = p.matcher(cue);
		ret[0] = m.replaceAll("");

		//Set ret[0] as the Cue Number (with gotocue removed)
		ret[0] = ret[0].trim();
		
		//Check for quoted label
		p = Pattern.compile(cueName);
		m = p.matcher(cue);
		// The greedy pattern spans from the first quote to the last, so the label keeps its
		// quotes. Example: `12, "Intro Music"` gives "\"Intro Music\"".
		while (m.find()) {
		    ret[1] = cue.substring(m.start(0), m.end(0));
		}
		
		//If there is no quoted label, check for subcue label.
		//This method checks for a comma followed by any number
		//of whitespace, followed by one or more non-whitespace
		//characters [^\\s]+
		if (ret[1].equals("")) {			//Unquoted cue label
			// Without quotes, the label is the first run of non-space characters after a comma.
			// Example: "4, song.wav" gives "song.wav". "15" alone gives an empty label.
			p = Pattern.compile(subCueName);
			m = p.matcher(cue);
			while (m.find()) {
				ret[1] = cue.substring(m.start(0), m.end(0));
			}
			
			//Get rid of prepended comma and any whitespace
			ret[1] = ret[1].replaceAll(",", "");
			ret[1] = ret[1].trim();
		}
		
		return ret;
	}

	//======//
	//END MISCELLANEOUS METHODS
	//======//
	
} //========// END MAIN CLASS //========//
