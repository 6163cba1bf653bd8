/*
 * Hosts serial console frames that the page's JavaScript drives. With direct port access, doInit
 * builds one frame at once from page parameters. Otherwise it starts a SerialAppletThread and
 * keeps the browser window object, and connect stores the connection properties and target port,
 * marks the thread awake and notifies waiters on this applet's monitor. Frames are tracked in
 * openPortsMap by port under the same lock, and rscConnected and rscDisconnected update it and
 * call page functions of the same names. doDestroy terminates the thread and exits every tracked
 * frame.
 */
package com.cydavik.serialconsole.sx.ui;

import com.cydavik.protocol.ProtocolException;
import com.cydavik.serialconsole.sx.ui.resources.SCResourceBundle;
import com.cydavik.serialconsole.sx.util.ObservableContainer;
import com.cydavik.serialconsole.sx.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Observer;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import netscape.javascript.JSObject;

/**
 * This is the host class that starts the RSC.
 */
public class SerialConsoleKSXApplet extends AbstractSApplet {

	/* Instance variables */
	
	private int targetPort = 0;
	/**
	 * This field is replaced as a whole by connect or launchDirectPortAccess and stays null until
	 * one of them runs.
	 */
	private Properties connectionParameters = null;
	private SerialAppletThread serialAppletThread = null;
	/**
	 * Every access in this class holds the lock on this. Lookups box an int port to Integer, so
	 * only entries with Integer keys match.
	 */
	private HashMap openPortsMap = new HashMap();
	
	/**
	 * The field is static, so all instances of this class in one JVM share it. initializeJSObjects
	 * sets it and doDestroy clears it.
	 */
	protected static JSObject serialAppletWindow = null;
	
	RSCFrame rscFrame;
	private ObservableContainer observableContainer = null;
	private boolean directPortAccess=false;

	/* INTERFACES */

    public void doInit() 
	{
		// Only "true", in any letter case, enables direct access. A missing value or any other
		// value leaves it off.
		if (getParameter("DirectPortAccess") != null)
		{
			if (getParameter("DirectPortAccess").equalsIgnoreCase("true"))
			{
				setDirectPortAccess(true);
			}
			else
			{
				setDirectPortAccess(false);
			}
		}
		else
		{
			setDirectPortAccess(false);
		}
		
		// The container is created before either branch so that launchDirectPortAccess can hand it
		// to its frame.
		observableContainer = new ObservableContainer("RSCApplicaton Container");

		if (this.isDirectPortAccess()){
			// In this mode no worker thread is started and no window object is fetched, so
			// serialAppletThread and serialAppletWindow stay null.
			launchDirectPortAccess();
		}
		else{
			serialAppletThread = new SerialAppletThread(this);
			serialAppletThread.start();

			initializeJSObjects();
		}
	}
	
    public void doDestroy()
	{
		if(serialAppletThread != null)
		{
			// The flag is set first, then notifyAll wakes any thread waiting on this monitor so it
			// can see the flag.
			serialAppletThread.setTerminate(true);
			synchronized (this) {
				notifyAll();
			}
	
			serialAppletThread = null;
		}
				
		if (openPortsMap != null)
		{
			synchronized (this) {
				// Each frame's application stops logging and exits, but the entries stay in the
				// map.
				Iterator iter = openPortsMap.values().iterator();
				while (iter.hasNext())
				{
					RSCFrame frame = (RSCFrame)iter.next();
	
					if (frame != null)
					{
						frame.getRSCApplication().stopLogging();
						frame.getRSCApplication().exit();
					}
				}
			}
		}
		
		if (serialAppletWindow != null)
		{
			serialAppletWindow = null;
		}


	}
	
		
	/**
	 * In this class, connection details arrive through connect or through the page parameters that
	 * launchDirectPortAccess reads.
	 */
	protected void setParameters() 
	{
		// Nothing to do here ...
	}

	/* JAVASCRIPT INTERFACES */
	public void connect(String ip, int port, int target, String sessionID, String sessionKey)
	{		
		if("Connection_limit_exceded".equalsIgnoreCase(sessionID) ||
				"Connection_limit_exceded".equalsIgnoreCase(sessionKey)){
			
			JOptionPane.showMessageDialog(this, 
					SCResourceBundle.getResourceBundle(ApplicationSettings.getLanguage()).getString("connection_limit_exceded"), 
					"Error", 
					JOptionPane.ERROR_MESSAGE);		
			return;
		}

		// The properties and targetPort are written together under the lock before notifyAll, so a
		// waiter woken on this monitor sees both. For example, port 23 and target 4 are stored as
		// "23" and "4".
		synchronized (this) {	
			connectionParameters = new Properties();
			connectionParameters.setProperty("HELP_ROOT", Util.getAppletHelpRoot(ip));
			connectionParameters.setProperty("SXsessionID", sessionID);
			connectionParameters.setProperty("SXsessionKey", sessionKey);
			connectionParameters.setProperty("SXhost", ip);
			connectionParameters.setProperty("SXport", Integer.toString(port));
			connectionParameters.setProperty("SXtarget", Integer.toString(target));

			targetPort = target;
			serialAppletThread.setValidAwake(true);
			notifyAll();
		}
	}

	/**
	 * The status is set to closing, the application exits and the window is disposed. The
	 * reentrant call to rscDisconnected then drops the map entry and notifies the page. A port
	 * with no frame does nothing.
	 */
	public void disconnect(int port)
	{
		synchronized (this) {
			RSCFrame frame = (RSCFrame)openPortsMap.get(port);
		
			if (frame != null)
			{
				frame.setStatus(RSCFrame.StatusClosing);
				frame.getRSCApplication().exit();
				frame.dispose();
				rscDisconnected(port);
			}
		}
	}


	public void initializeJSObjects()
	{
		serialAppletWindow = JSObject.getWindow(this);
	}


	/**
	 * Adds one token per tracked frame: its target, "_", its status and a trailing space. For
	 * example, target 3 gives "3_" plus its status plus " ". The result is empty when no frame is
	 * tracked.
	 */
	public String getUsedSerialPorts()
	{
		String usedPorts = "";

		synchronized (this) {
			Iterator iter = openPortsMap.values().iterator();
			while (iter.hasNext())
			{
				RSCFrame frame = (RSCFrame)iter.next();
			
				if (frame != null)
				{
					usedPorts += frame.getConnectionProperty("SXtarget") + "_" + frame.getStatus() + " ";
				}
			}
		}
		
		return usedPorts;
	}

	/* CLASS METHODS/INTERFACES */

	public void rscConnected(int port)
	{
		// The status is updated under the lock, but the page call is made outside it.
		synchronized (this) {		
			RSCFrame frame = (RSCFrame)openPortsMap.get(port);

			if (frame != null)
			{
				frame.setStatus(RSCFrame.StatusConnected);
			}
		}

		try
		{
			// Any failure of the page call, including a null window reference in direct-access
			// mode, is only printed.
			serialAppletWindow.call("rscConnected", null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	public void rscDisconnected(int port)
	{
		synchronized (this) {		
			try
			{
				// Removing an absent port returns null and changes nothing.
				openPortsMap.remove(port);
			}
			catch (Exception e)
			{
				// statement intentionally left blank
			}
		}

		try
		{
			// Failures of the page callback are ignored here.
			serialAppletWindow.call("rscDisconnected", null);
		}
		catch (Exception e)
		{
			// statement intentionally left blank
		}
	}


	public Properties getConnectionParameters()
	{
		return connectionParameters;
	}


	/**
	 * This returns the live map itself, so callers must hold the lock on this applet as this class
	 * does.
	 */
	public HashMap getOpenSerialPortsMap()
	{
		return openPortsMap;
	}
	


	/**
	 * This is the target number from the most recent connect and is 0 before any call.
	 */
	public int getCurrentPort()
	{
		return targetPort;
	}


	public void setRscFrame(RSCFrame rscFrame)
	{
		this.rscFrame = rscFrame;
	}
	
	/**
	 * Observers join the container that launchDirectPortAccess gives to its frame.
	 */
	public void addObserver(Observer o) {
		this.observableContainer.addObserver(o);
	}
	
	public ObservableContainer getobservableContainer(){
		return this.observableContainer;
	}

	public boolean isDirectPortAccess() {
		return directPortAccess;
	}

	public void setDirectPortAccess(boolean directPortAccess) {
		this.directPortAccess = directPortAccess;
	}
	
	private void launchDirectPortAccess()
	{
		try {
			// The session values come from parameters named "SXsessionID" and "SXsessionKey",
			// while host, port and target use plain names and are passed on unchanged.
			String sessionID = this.getParameter("SXsessionID"); 
			String sessionKey = this.getParameter("SXsessionKey"); 
			String host =  this.getParameter("host");
			String port = this.getParameter("port");
			String target = this.getParameter("target");
			
			if("Connection_limit_exceded".equalsIgnoreCase(sessionID) ||
					"Connection_limit_exceded".equalsIgnoreCase(sessionKey)){
				
				JOptionPane.showMessageDialog(this, 
						SCResourceBundle.getResourceBundle(ApplicationSettings.getLanguage()).getString("connection_limit_exceded"), 
						"Error", 
						JOptionPane.ERROR_MESSAGE);		
				return;
			}

			connectionParameters = new Properties();
			connectionParameters.setProperty("HELP_ROOT", Util.getAppletHelpRoot(host));
			connectionParameters.setProperty("SXsessionID", sessionID);
			connectionParameters.setProperty("SXsessionKey", sessionKey);
			connectionParameters.setProperty("SXhost", host);
			connectionParameters.setProperty("SXport", port);
			connectionParameters.setProperty("SXtarget", target);
            // The heartbeat is turned off before the frame reads these properties.
            connectionParameters.setProperty("HEARTBEAT", Boolean.FALSE.toString());
			RSCFrame rsc = new RSCFrame(connectionParameters, true, WindowConstants.DISPOSE_ON_CLOSE);	
			rsc.getRSCApplication().setSuppressConfirmation(true);
			rsc.getRSCApplication().setExitOnDisconnect(false);
			rsc.getRSCApplication().setObservableContainer(this.getobservableContainer());

		} catch (Exception e)
		{
			e.printStackTrace();
            String message = Util.parseException(e);
            String pMsg = null;
            if (ProtocolException.class.isAssignableFrom(e.getClass()))
            	pMsg = getMessage((ProtocolException)e, null);
            // a protocol error in the cause takes precedence
            if ((e.getCause() != null) && ProtocolException.class.isAssignableFrom(e.getCause().getClass()))
            	pMsg = getMessage((ProtocolException)e.getCause(), null);
            if (pMsg != null)
            	message = pMsg;
    		
    		JOptionPane.showMessageDialog(
    				this, 
    				"Error starting RSC:\n" + message, 
    				"Error", 
    				JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();

		}

	}

    /**
     * This uses the same mapping as connection errors: codes above zero become notification text,
     * and any other code gives null.
     */
    private String getMessage(ProtocolException e, Object[] args) {
    	String message = null;
    	
    	if (e.getProtocolErrorCode() > 0) {
    		if ((args == null) || (args.length <= 0)) {
        		message = Util.getNotificationMessage(e.getProtocolErrorCode());
    		} else {
        		message = Util.getNotificationMessage(e.getProtocolErrorCode(), args);
    		}
    	}
		
		return message;
	}

}
