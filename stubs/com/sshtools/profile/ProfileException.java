// Stand-in for the sshtools library's ProfileException, which no registry serves.
package com.sshtools.profile;

/**
 * The connection profile is missing something or can't be parsed.
 */
public class ProfileException extends Exception {

    public ProfileException(String message) {
        super(message);
    }
}
