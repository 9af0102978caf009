// Stand-in for the Facebook SDK's FacebookException: the error of a failed login or Graph call.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
