// Stand-in for MSAL (com.microsoft.identity.client; the sign-in service is out of reach): callback of an
// interactive token request.
package com.microsoft.identity.client;

public interface AuthenticationCallback extends SilentAuthenticationCallback {

    void onCancel();
}
