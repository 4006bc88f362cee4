// Stand-in for MSAL (com.microsoft.identity.client; the sign-in service is out of reach): the parameters
// of a silent token request. Authority and scopes change nothing for the one stand-in account.
package com.microsoft.identity.client;

import java.util.List;

public final class AcquireTokenSilentParameters {

    final IAccount account;
    final SilentAuthenticationCallback callback;

    private AcquireTokenSilentParameters(IAccount account, SilentAuthenticationCallback callback) {
        this.account = account;
        this.callback = callback;
    }

    public static final class Builder {

        private IAccount account;
        private SilentAuthenticationCallback callback;

        public Builder fromAuthority(String authority) {
            return this;
        }

        public Builder withScopes(List<String> scopes) {
            return this;
        }

        public Builder forAccount(IAccount account) {
            this.account = account;
            return this;
        }

        public Builder withCallback(SilentAuthenticationCallback callback) {
            this.callback = callback;
            return this;
        }

        public AcquireTokenSilentParameters build() {
            return new AcquireTokenSilentParameters(account, callback);
        }
    }
}
