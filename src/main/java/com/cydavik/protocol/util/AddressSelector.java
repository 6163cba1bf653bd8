package com.cydavik.protocol.util;

import java.net.InetAddress;

public interface AddressSelector {

	/**
	 * Checks if there are more addresses.
	 * @return <b>true</b> if there are more addresses, otherwise <b>false</b>
	 */
	public boolean hasMoreAddress();
	
	/**
	 * Iterates though the addresses, from which it can connect to the target, until it finds 
	 * the first one that works. If no method can be used to connect to the target, it throws 
	 * a {@link NoSuitableAddressException} exception.
	 * @return the next address to connect to the target or null
	 * @throws NoSuitableAddressException
	 */
	public InetAddress getNextAddress() throws NoSuitableAddressException;
}
