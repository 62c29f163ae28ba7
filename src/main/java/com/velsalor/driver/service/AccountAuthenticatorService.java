/*
 * Makes an account authenticator available to the Android account manager through a bound service.
 * When the account manager binds with the authenticator action, onBind hands back the binder of
 * one authenticator. That authenticator is created on first use and kept in a static field, so
 * later binds reuse it. Of its operations, only addAccount does real work: it replies with an
 * intent that opens LoginActivity. The other operations return null.
 */
package com.velsalor.driver.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.velsalor.driver.LoginActivity;

public class AccountAuthenticatorService extends Service {

    /**
     * Shared by every instance of the service and never reset. It holds the Context of whichever
     * service instance created it first.
     */
    private static QuesttagAccountAuthenticator sAuthenticator = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Stays null for any action other than the authenticator action, so the service offers no
        // binder for other intents.
        IBinder ret = null;
        if (intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT))
            ret = getAuthenticator().getIBinder();
        return ret;
    }

    private QuesttagAccountAuthenticator getAuthenticator() {
        // Lazy creation with no locking. onBind runs on the main thread, so calls to this method
        // do not overlap.
        if (sAuthenticator == null)
            sAuthenticator = new QuesttagAccountAuthenticator(this);
        return sAuthenticator;
    }

    private static class QuesttagAccountAuthenticator extends AbstractAccountAuthenticator {
        private final Context mContext;

        /**
         * The context is passed to the framework base class and is also kept for building the
         * login intent in addAccount.
         */
        public QuesttagAccountAuthenticator(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) throws
                NetworkErrorException {
            // No account is created here. The reply carries KEY_INTENT, so the account manager
            // starts LoginActivity with action "com.velsalor.account.new". The response goes along
            // so the result can reach the caller.
            Bundle reply = new Bundle();
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.setAction("com.velsalor.account.new");
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            // The requested account type goes along with the intent, so the login screen knows
            // which type to create.
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
            reply.putParcelable(AccountManager.KEY_INTENT, intent);
            return reply;
        }

        /**
         * Like the four methods that follow, this returns null. Confirming credentials, editing
         * properties, issuing tokens, labelling tokens, checking features and updating credentials
         * are not handled here.
         */
        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
                throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle loginOptions) throws NetworkErrorException {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws
                NetworkErrorException {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle loginOptions) throws NetworkErrorException {
            return null;
        }
    }
}
