package com.cydavik.protocol.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.security.AccessControlException;
import java.util.Enumeration;

/**
 * Common helper functions
 */
public class Utils
{
    public static InputStream getPropertiesInputStream(
        Class clazz, 
        String strPropertiesFileName)
    {
        InputStream is = clazz.getResourceAsStream(strPropertiesFileName);
        if (is == null)
        {
            // not found as a resource, try a file and then a URL
            File fl = new File(strPropertiesFileName);
            if (fl.exists())
            {
                try
                {
                    is = new FileInputStream(fl);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                try
                {
                    is = new URL(strPropertiesFileName).openStream();
                }
                catch (MalformedURLException e1) { }
                catch (IOException e1) { }
            }
        }
        
        return is;
    }
    
    /**
     * interruptThread - tries to interrupt the thread. If security manager denies 
     * permission to interrupt the thread then it waits 200 ms and tries again, 
     * up to 10 attempts in total; if the last attempt fails then 
     * AccessControlException is thrown.
     * 
     * @param thread - Thread object to interrupt 
     * @throws AccessControlException
     */
    public static void interruptThread(Thread thread)
    {
        final int nTries = 10;
        
        int attemptsLeft =  nTries;
        while(attemptsLeft > 0)
        {
            try 
            {
                thread.interrupt();
                break;
            }
            catch (AccessControlException e)
            {
                attemptsLeft--;
                if(attemptsLeft == 0)
                    throw e;
                try
                {
                    Thread.sleep(200);
                }
                catch (InterruptedException e2) { }
            }
        }
    }

    private static int ipv6Supported = -1;
    /**
     * Check to see if the OS supports IPv6 addresses.  Once the
     * check has been made, a cached copy is returned.
     *
     * @return true if IPV6 is supported on the OS.
     */
    public static boolean isIPV6Supported() {
        if (ipv6Supported == -1) {
            ipv6Supported = determineIPV6Support();
        }

        return (ipv6Supported == 1);
    }

    /**
     * Determine if any of the interfaces on the system have an IPV6 address
     * @return 1 if an IPv6 address was found, otherwise 0
     */
    private static int determineIPV6Support() {

        Enumeration<NetworkInterface> nets = null;
        Enumeration<InetAddress> addresses;
        try {
            nets = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
            return 0;
        }

        while (nets.hasMoreElements()) {
            NetworkInterface netint = nets.nextElement();

            //loop through and check if any of the addr supports IPV6.
            for (addresses = netint.getInetAddresses(); addresses.hasMoreElements();) {
                InetAddress addr = addresses.nextElement();
                if (addr instanceof Inet6Address)
                    return 1;
            }
        }

        // no IPv6 address
        return 0;
    }
}
