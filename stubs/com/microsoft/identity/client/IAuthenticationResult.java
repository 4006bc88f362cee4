// Stand-in for MSAL (com.microsoft.identity.client; the sign-in service is out of reach): the result of a
// sign-in or silent refresh.
package com.microsoft.identity.client;

import java.util.Date;

public interface IAuthenticationResult {

    String getAccessToken();

    Date getExpiresOn();

    IAccount getAccount();
}
