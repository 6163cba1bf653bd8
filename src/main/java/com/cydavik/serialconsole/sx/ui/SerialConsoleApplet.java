/*
 * Starts one console frame from the applet's page parameters. setParameters copies host, port,
 * target, encoding, help root and either the session id and key or a username and password into
 * the inherited appletParameters under SX-prefixed keys. doInit adds a disabled heartbeat and
 * hands the same properties to a new RSCFrame, or shows an error dialog when startup fails.
 * doDestroy exits that frame.
 */
package com.cydavik.serialconsole.sx.ui;

import com.cydavik.protocol.ProtocolException;
import com.cydavik.serialconsole.sx.ui.resources.SCResourceBundle;
import com.cydavik.serialconsole.sx.util.Util;

import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

/**
 * This is the host class that starts the RSC.
 */
public class SerialConsoleApplet extends AbstractSApplet {
	
	// Applet parameters names
	private static final String APPLET_HOST = "host";
	private static final String APPLET_PORT = "port";
	private static final String APPLET_TARGET = "target";
	private static final String APPLET_SESSIONID = "sessionid";
	private static final String APPLET_SESSIONKEY = "sessionkey";
	private static final String APPLET_USERNAME = "username";
	private static final String APPLET_PASSWORD = "password";
    private static final String APPLET_ENCODING = "encoding";

	// MainFrame
	private RSCFrame rsc;


	@Override
  public void doInit() {
		
		// The marker text in either the session id or the session key, in any letter case, means
		// no session was granted. Startup stops here with a localized dialog, and rsc stays null.
		if("Connection_limit_exceded".equalsIgnoreCase(getParameter(APPLET_SESSIONID)) ||
				"Connection_limit_exceded".equalsIgnoreCase(getParameter(APPLET_SESSIONKEY))){
			
			JOptionPane.showMessageDialog(this, 
					SCResourceBundle.getResourceBundle(ApplicationSettings.getLanguage()).getString("connection_limit_exceded"), 
					"Error", 
					JOptionPane.ERROR_MESSAGE);		
			return;
		}
				
		try {
            // HEARTBEAT is set to "false" in the shared properties before the frame is built from
            // them.
            appletParameters.put("HEARTBEAT", Boolean.FALSE.toString());
			rsc = new RSCFrame(appletParameters, true, WindowConstants.DISPOSE_ON_CLOSE);		
    	} catch (Exception e) {
            // This generic text is the fallback and is replaced below only when a protocol error
            // maps to a notification message.
            String message = Util.parseException(e);
            String pMsg = null;
            // isAssignableFrom on the runtime class matches ProtocolException and any subclass, as
            // instanceof would.
            if (ProtocolException.class.isAssignableFrom(e.getClass()))
            	pMsg = getMessage((ProtocolException)e, new Object[] {getParameter(APPLET_HOST)});
            // a protocol error in the cause takes precedence
            if ((e.getCause() != null) && ProtocolException.class.isAssignableFrom(e.getCause().getClass()))
            	pMsg = getMessage((ProtocolException)e.getCause(), new Object[] {getParameter(APPLET_HOST)});
            // pMsg is still null when neither the exception nor its cause is a ProtocolException,
            // or when the error code is not positive. For example, code 0 keeps the parsed text.
            if (pMsg != null)
            	message = pMsg;
    		
    		JOptionPane.showMessageDialog(
    				this, 
    				"Error starting RSC:\n" + message, 
    				"Error", 
    				JOptionPane.ERROR_MESSAGE);
    	} 
		
	}

    /**
     * Maps a protocol error to notification text. Only codes above zero are looked up, and args
     * are used as message arguments when they are non-empty. Any other code returns null, so the
     * caller keeps its own message.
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

	@Override
  public void doDestroy() {
		// rsc is null when init stopped at the limit check or the frame constructor threw. Setting
		// it to null afterwards makes a repeated destroy do nothing.
		if(rsc != null) {
			// disconnect from host
			rsc.exit();
			rsc = null;
		}		
	}

    protected void setParameters() {
		
		// Get parameters
		
		if(getParameter(APPLET_SESSIONID) != null) {
		      // launch applet from serial console node in SX.
			appletParameters.setProperty("SXsessionID", getParameter(APPLET_SESSIONID));
			appletParameters.setProperty("SXsessionKey", getParameter(APPLET_SESSIONKEY));
		}
		else {
			// This branch runs only when no session id is given. A missing or empty username
			// becomes "anonymous".
			String userName = Util.getNotNull(getParameter(APPLET_USERNAME));
			if(Util.isEmptyString(userName))
				userName = "anonymous";
			appletParameters.setProperty("SXusername",  userName );
			appletParameters.setProperty("SXpassword", Util.getNotNull(getParameter(APPLET_PASSWORD)));
		}
		appletParameters.setProperty("SXhost", Util.getNotNull(getParameter(APPLET_HOST)));
		appletParameters.setProperty("SXport", Util.getNotNull(getParameter(APPLET_PORT)));
		appletParameters.setProperty("SXtarget", Util.getNotNull(getParameter(APPLET_TARGET)));
        appletParameters.setProperty("encoding", Util.getNotNull(getParameter(APPLET_ENCODING)));
		appletParameters.setProperty("HELP_ROOT", Util.getAppletHelpRoot(this));
		
	}

}
