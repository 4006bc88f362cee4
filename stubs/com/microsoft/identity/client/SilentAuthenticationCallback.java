// Stand-in for MSAL (com.microsoft.identity.client; the sign-in service is out of reach): callback of a
// silent token request.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface SilentAuthenticationCallback {

    void onSuccess(IAuthenticationResult authenticationResult);

    void onError(MsalException exception);
}
