// Stand-in for MSAL (com.microsoft.identity.client; the sign-in service is out of reach): a signed-in
// account.
package com.microsoft.identity.client;

import java.util.Map;

public interface IAccount {

    Map<String, ?> getClaims();

    /** Null: the stand-in issues no ID token. */
    String getIdToken();
}
