// Stand-in for the sshtools library's AuthenticationException, which no registry serves.
package com.sshtools.profile;

/**
 * The credentials were refused.
 */
public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }
}
