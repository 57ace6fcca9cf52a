/*
 * Stand-in for the AppLovin SDK (an ad service, not rebuilt here): the configuration that
 * initialisation hands back. Consent does not apply unless a test says where the user is.
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public enum ConsentDialogState {
        UNKNOWN,
        APPLIES,
        DOES_NOT_APPLY
    }

    private ConsentDialogState consentDialogState = ConsentDialogState.DOES_NOT_APPLY;

    public ConsentDialogState getConsentDialogState() {
        return consentDialogState;
    }

    public void setConsentDialogState(ConsentDialogState consentDialogState) {
        this.consentDialogState = consentDialogState;
    }
}
