// Stand-in for MSAL (com.microsoft.identity.client; the sign-in service is out of reach): prompt
// behaviour of an interactive sign-in.
package com.microsoft.identity.client;

public enum Prompt {
    LOGIN,
    WHEN_REQUIRED
}
