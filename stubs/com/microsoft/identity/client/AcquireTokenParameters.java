// Stand-in for MSAL (com.microsoft.identity.client; the sign-in service is out of reach): the parameters
// of an interactive token request. With one stand-in account, authority (sign-in, profile edit or
// password reset policy), scopes, prompt and login hint change nothing; the authority is kept so the
// client can note which flow was asked for.
package com.microsoft.identity.client;

import android.app.Activity;

import java.util.List;

public final class AcquireTokenParameters {

    final String authority;
    final AuthenticationCallback callback;

    private AcquireTokenParameters(String authority, AuthenticationCallback callback) {
        this.authority = authority;
        this.callback = callback;
    }

    public static final class Builder {

        private String authority;
        private AuthenticationCallback callback;

        public Builder startAuthorizationFromActivity(Activity activity) {
            return this;
        }

        public Builder fromAuthority(String authority) {
            this.authority = authority;
            return this;
        }

        public Builder withScopes(List<String> scopes) {
            return this;
        }

        public Builder withPrompt(Prompt prompt) {
            return this;
        }

        public Builder withLoginHint(String loginHint) {
            return this;
        }

        public Builder withCallback(AuthenticationCallback callback) {
            this.callback = callback;
            return this;
        }

        public AcquireTokenParameters build() {
            return new AcquireTokenParameters(authority, callback);
        }
    }
}
