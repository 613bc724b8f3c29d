// Stand-in for the Facebook Audience Network SDK; it never fills an ad.
package com.facebook.ads;

/**
 * Holds only a message. The SDK's AdError also carries an error code.
 */
public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
