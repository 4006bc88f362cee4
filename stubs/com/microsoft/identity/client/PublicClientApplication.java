// Stand-in for MSAL (com.microsoft.identity.client; the sign-in service is out of reach): the client
// application. Interactive sign-in signs in a stand-in donor account (apistub.StandInAccount; the
// main one unless a test names another) without a UI and hands back its access token, valid for an
// hour; the accounts signed in are kept for the life of the process, the latest first. The
// authority (user flow) of each interactive request is noted in AUTHORITIES. Callbacks arrive on the
// main thread, as MSAL's do.
package com.microsoft.identity.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import apistub.StandInAccount;

import com.microsoft.identity.client.exception.MsalException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PublicClientApplication implements IMultipleAccountPublicClientApplication {

    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;
    private static final List<IAccount> ACCOUNTS = new ArrayList<>();

    /** The authority (user flow) of every interactive request, in order, for a test or run to read. */
    public static final List<String> AUTHORITIES = new ArrayList<>();

    /** For tests only: when set, the next interactive sign-in fails with this error. */
    public static volatile MsalException nextSignInError;

    /** For tests only: when set, the email of the account the next interactive sign-in signs in. */
    public static volatile String nextSignInEmail;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PublicClientApplication() {
    }

    /** The stand-in needs nothing from the configuration file. */
    public static void createMultipleAccountPublicClientApplication(
            Context context,
            int configFileResourceId,
            IPublicClientApplication.IMultipleAccountApplicationCreatedListener listener) {
        PublicClientApplication application = new PublicClientApplication();
        application.mainHandler.post(() -> listener.onCreated(application));
    }

    @Override
    public void getAccounts(LoadAccountsCallback callback) {
        mainHandler.post(() -> callback.onTaskCompleted(accounts()));
    }

    @Override
    public void acquireToken(AcquireTokenParameters parameters) {
        synchronized (AUTHORITIES) {
            AUTHORITIES.add(parameters.authority);
        }
        mainHandler.post(() -> {
            MsalException error = nextSignInError;
            nextSignInError = null;
            if (error != null) {
                parameters.callback.onError(error);
                return;
            }
            String email = nextSignInEmail != null ? nextSignInEmail : StandInAccount.EMAIL;
            nextSignInEmail = null;
            IAccount account = new Account(email);
            synchronized (ACCOUNTS) {
                for (IAccount known : ACCOUNTS) if (((Account) known).email.equals(email)) account = known;
                ACCOUNTS.remove(account);
                ACCOUNTS.add(0, account);
            }
            parameters.callback.onSuccess(new Result(account));
        });
    }

    @Override
    public void acquireTokenSilentAsync(AcquireTokenSilentParameters parameters) {
        mainHandler.post(() -> {
            if (accounts().contains(parameters.account)) {
                parameters.callback.onSuccess(new Result(parameters.account));
            } else {
                parameters.callback.onError(
                        new MsalException("no_account_found", "The account is not signed in."));
            }
        });
    }

    @Override
    public void removeAccount(IAccount account, RemoveAccountCallback callback) {
        mainHandler.post(() -> {
            synchronized (ACCOUNTS) {
                ACCOUNTS.remove(account);
            }
            callback.onRemoved();
        });
    }

    private static List<IAccount> accounts() {
        synchronized (ACCOUNTS) {
            return new ArrayList<>(ACCOUNTS);
        }
    }

    private static final class Account implements IAccount {

        private final String email;
        private final Map<String, ?> claims;

        Account(String email) {
            this.email = email;
            Map<String, Object> map = new HashMap<>();
            map.put("emails", Collections.singletonList(email));
            claims = Collections.unmodifiableMap(map);
        }

        @Override
        public Map<String, ?> getClaims() {
            return claims;
        }

        @Override
        public String getIdToken() {
            return null;
        }
    }

    private static final class Result implements IAuthenticationResult {

        private final IAccount account;
        private final Date expiresOn = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS);

        Result(IAccount account) {
            this.account = account;
        }

        @Override
        public String getAccessToken() {
            return StandInAccount.accessToken(((Account) account).email);
        }

        @Override
        public Date getExpiresOn() {
            return expiresOn;
        }

        @Override
        public IAccount getAccount() {
            return account;
        }
    }
}
