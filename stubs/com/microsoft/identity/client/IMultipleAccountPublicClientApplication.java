// Stand-in for MSAL (com.microsoft.identity.client; the sign-in service is out of reach): a client
// application that keeps several accounts.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface IMultipleAccountPublicClientApplication extends IPublicClientApplication {

    void getAccounts(LoadAccountsCallback callback);

    void removeAccount(IAccount account, RemoveAccountCallback callback);

    interface RemoveAccountCallback {
        void onRemoved();

        void onError(MsalException exception);
    }
}
