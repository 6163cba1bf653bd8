package com.cydavik.serialconsole.sx.ui;

import com.cydavik.serialconsole.sx.util.ObservableContainer;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;

import java.awt.Component;
import java.io.IOException;
import java.util.Observer;
import java.util.Properties;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Container for RSC Application running in an JInternalFrame
 */
public class RSCInternalFrame extends JInternalFrame implements
		AbstractSerialConsole {

	/**
	 * The RSC Application
	 */
	private RSCApplication rsc;

	/**
	 * The properties for creating the connection
	 */
	private Properties properties;

	/**
	 * Set when exit is called
	 */
	private boolean exited;

	/**
	 * Execute to implement the normal closing action
	 */
	private CCExitListener exitListener;

	/**
	 * Null when built through the three-argument constructor; addObserver and pack need it set.
	 */
	private ObservableContainer observableContainer = null;

	/**
	 * Construct without starting the connection, <code>connect()</code> or
	 * <code>setVisible(true)</code> must be called or the RSC window well never
	 * be displayed.
	 * 
	 * @param properties
	 *            the properties for creating the connection
	 * @param observableContainer
	 * 				the observable container used to notify observers of this frame
	 */
	RSCInternalFrame(Properties properties, CCExitListener listener,
			Component parent, ObservableContainer observableContainer) {
		super();

		this.properties = properties;
		this.exitListener = listener;
		this.observableContainer = observableContainer;

		rsc = new RSCApplication(this, this.observableContainer);

		setRootPane(rsc.getApplicationRoot());

		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosing(InternalFrameEvent ife) {
				// The default close operation is DO_NOTHING_ON_CLOSE, so closing only takes effect
				// through processExit.
				rsc.processExit();
			}
		});

		rsc.setExitOnDisconnect(false);
		rsc.focusTerminal();

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	RSCInternalFrame(Properties properties, CCExitListener listener,
			Component parent) {
		this(properties, listener, parent, null);
	}

	/**
	 * Shut down the frame, also closes the connection if it is open
	 */
	public void exit() {
		// Calls after the first return here.
		if (exited)
			return;

		exited = true;

		// Cleanup runs on a new thread, so exit() returns before dispose, and the listener is
		// notified last.
		new Thread() {
			public void run() {
				dispose();
				// Ensure RSC is cleaned up properly
				rsc.exit();

				// Notify parent of exit
				if (exitListener != null) {
					exitListener.RSCExited();
				}

			}
		}.start();
	}

	public RSCApplication getRSCApplication() {
		return rsc;
	}

	public String getConnectionProperty(String propertyName) {
		return properties.getProperty(propertyName);
	}

	public void setSuppressConfirmation(boolean suppressConfirmation) {
		rsc.setSuppressConfirmation(suppressConfirmation);

	}

	void connect() throws ProfileException, AuthenticationException,
			IOException {
		rsc.connect();
		setTitle(rsc.getTitle());
	}

	void disconnect() {
		rsc.disconnect();
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// The banner is processed on every show, including repeated calls.
			rsc.processBanner();
		}
	}

	public void addObserver(Observer o) {
		this.observableContainer.addObserver(o);
	}
	
	public void setDefaultFocus() {
		rsc.focusTerminal();		
	}

	public void syncScreeSize() {		
		rsc.syncScreenSize();
	}
	
	/**Overrides JInternalFrame's pack() method.
	 * Notifies observers that the frame is being packed*/
	public void pack(){		
		// Observers receive "pack" before the frame is resized.
		observableContainer.setObject("pack");
		super.pack();
	}

}
