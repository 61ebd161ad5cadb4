/*
 * Keeps the signed-in account for the app: it reads and caches the account from AccountDao and
 * wraps each server call to the account connector in an RxJava Observable. Each Observable runs
 * the blocking request on the Gos.io scheduler. The account id and auth token are loaded lazily
 * from the database and reused as credentials by the colony, update, GCM and session calls.
 * Instances come from the static getInstance, which ServiceFactory invokes by reflection, and
 * removeAccount clears both the in-memory cache and the stored row.
 */
package com.lantazo.gos.logic.service.account;

import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;

import com.lantazo.gos.Gos;
import com.lantazo.gos.ResponseMessage;
import com.lantazo.gos.account.domain.Account;
import com.lantazo.gos.account.message.LoginMessage;
import com.lantazo.gos.account.message.LoginResponseMessage;
import com.lantazo.gos.account.message.RegisterColonyMessage;
import com.lantazo.gos.account.message.RegisterMessage;
import com.lantazo.gos.account.message.RegisterResponseMessage;
import com.lantazo.gos.account.message.SessionResponseMessage;
import com.lantazo.gos.account.message.UpdateAccountMessage;
import com.lantazo.gos.account.message.UpdateAccountResponseMessage;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.logic.connector.AccountResourceConnector;
import com.lantazo.gos.logic.service.Service;

import java.lang.ref.WeakReference;
import java.util.UUID;

import rx.Observable;
import rx.Subscriber;

public class AccountService extends Service {
    private static final long serialVersionUID = 1197196416532995660L;

    //////////////////////////////////////////
    // members
    volatile UUID accountId = null;
    /**
     * Lazily filled caches that the getters read outside any lock, so volatile makes one thread's
     * write visible to the others.
     */
    volatile Account account = null;
    volatile String accountAuth = null;
    volatile long lastSessionStart = 0;
    volatile Observable<SessionResponseMessage> sessionObservable;

    /**
     * Field initializers run after super(ctx) returns, so ctx() already holds the context that was
     * handed to getInstance.
     */
    AccountResourceConnector connector = AccountResourceConnector.getInstance(ctx().getResources());
    AccountDao accountDao = new AccountDao(ctx());

    //////////////////////////////////////////
    // creation

    private AccountService(WeakReference<Context> ctx) {
        super(ctx);
    }

    //////////////////////////////////////////
    // destruction

    @Override
    public void onDestroy() {
        // Passes teardown on to the DAO as well.
        super.onDestroy();
        if (accountDao != null) {
            accountDao.onDestroy();
        }
    }

    //////////////////////////////////////////
    // operations

    public Observable<RegisterResponseMessage> registerAccount(final String username, final String avatarId) {
        return Observable
                .create(new Observable.OnSubscribe<RegisterResponseMessage>() {
                    @Override
                    public void call(Subscriber<? super RegisterResponseMessage> subscriber) {
                        RegisterMessage registerMessage = new RegisterMessage();
                        registerMessage.username = username;
                        registerMessage.avatarId = avatarId;
                        // The device tag joins manufacturer, product and model with colons; for
                        // example, a device reporting A, B and C sends A:B:C.
                        registerMessage.device = Build.MANUFACTURER + ":" + Build.PRODUCT + ":" + Build.MODEL;

                        // use blocking when we know we have a return
                        RegisterResponseMessage responseMessage = connector.registerAccount(registerMessage);
                        // A null reply becomes the shared IllegalStateException; otherwise exactly
                        // one value is emitted before completion.
                        if (responseMessage != null) {
                            subscriber.onNext(responseMessage);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(illegal_state_exception);
                        }
                    }
                }).subscribeOn(Gos.io);
    }

    public Observable<Integer> registerColony(final String email, final String password) {
        return Observable
                .create(new Observable.OnSubscribe<Integer>() {
                    @Override
                    public void call(Subscriber<? super Integer> subscriber) {
                        RegisterColonyMessage registerColonyMessage = new RegisterColonyMessage();
                        registerColonyMessage.email = email;
                        registerColonyMessage.password = password;

                        // use blocking when we know we have a return
                        ResponseMessage responseMessage = connector.registerColony(getAccountId(), getAccountAuth(), registerColonyMessage);
                        // The request carries the cached id and auth, and both go as null if
                        // reading the stored account failed. Only the reply's numeric status is
                        // emitted, not the whole reply.
                        if (responseMessage != null) {
                            subscriber.onNext(responseMessage.getStatus());
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(illegal_state_exception);
                        }
                    }
                }).subscribeOn(Gos.io);
    }

    public Observable<UpdateAccountResponseMessage> updateAccount(final String username, final String avatarId) {
        return Observable
                .create(new Observable.OnSubscribe<UpdateAccountResponseMessage>() {
                    @Override
                    public void call(Subscriber<? super UpdateAccountResponseMessage> subscriber) {
                        UpdateAccountMessage updateAccountMessage = new UpdateAccountMessage();
                        updateAccountMessage.username = username;
                        updateAccountMessage.avatarId = avatarId;

                        // use blocking when we know we have a return
                        UpdateAccountResponseMessage responseMessage =
                                connector.updateAccount(getAccountId(), getAccountAuth(), updateAccountMessage);
                        if (responseMessage != null) {
                            subscriber.onNext(responseMessage);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(illegal_state_exception);
                        }
                    }
                }).subscribeOn(Gos.io);
    }

    public Observable<LoginResponseMessage> signinAccount(final String email, final String password) {
        return Observable
                .create(new Observable.OnSubscribe<LoginResponseMessage>() {
                    @Override
                    public void call(Subscriber<? super LoginResponseMessage> subscriber) {
                        LoginMessage loginMessage = new LoginMessage();
                        loginMessage.email = email;
                        loginMessage.password = password;

                        // use blocking when we know we have a return
                        LoginResponseMessage responseMessage = connector.signin(loginMessage);
                        if (responseMessage != null) {
                            subscriber.onNext(responseMessage);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(illegal_state_exception);
                        }
                    }
                }).subscribeOn(Gos.io);
    }

    public Observable<String> updateGCMToken(final String token) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    ResponseMessage resp = connector.updateGcmToken(getAccountId(), token);
                    // Unlike the calls above, a reply counts as success only with status 200, and
                    // connector exceptions are routed to onError rather than thrown.
                    if (resp == null || resp.status != 200) {
                        subscriber.onError(illegal_state_exception);
                    } else {
                        // Emits back the token that was sent, not anything taken from the reply.
                        subscriber.onNext(token);
                        subscriber.onCompleted();
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Gos.io);
    }

    //////////////////////////////////////////
    // session observation

    public void startSession() {
        long time = System.currentTimeMillis();
        // Limits session calls to one per day. DAY_IN_MILLIS is 86,400,000, so a start 25 hours
        // after the last one passes and a start after 23 hours is skipped. Zero means no session
        // has started yet in this process.
        if (lastSessionStart == 0 || (time - lastSessionStart > DateUtils.DAY_IN_MILLIS)) {
            // Subscribing is what triggers the request; the empty SimpleSubscriber leaves results
            // and errors to its defaults.
            this.createSessionObservable()
                    .subscribe(new SimpleSubscriber() {

                    });
            // Recorded as soon as the request is subscribed, so a failed session call still blocks
            // another attempt for a day.
            lastSessionStart = time;
        }
    }

    Observable<SessionResponseMessage> createSessionObservable() {
        return Observable.create(new Observable.OnSubscribe<SessionResponseMessage>() {
            @Override
            public void call(Subscriber<? super SessionResponseMessage> subscriber) {
                try {
                    SessionResponseMessage responseMessage = connector.startSession(getAccountId(), getAccountAuth());
                    if (responseMessage == null || responseMessage.status != 200) {
                        subscriber.onError(illegal_state_exception);
                    } else {
                        System.out.println("-- session start recorded");
                        subscriber.onNext(responseMessage);
                        subscriber.onCompleted();
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Gos.io);
    }

    //////////////////////////////////////////
    // persistence

    public void saveAccount(Account account) {
        try {
            // The in-memory copy is set before the write, so it changes even if the database save
            // then throws and the error is only printed.
            this.account = account;
            accountDao.saveAccount(account);
        } catch (Exception e) {
            // TODO: log this failure
            e.printStackTrace();
        }
    }

    public Observable<Account> getAccountObservable() {
        // just takes an already computed value, so getAccount, including any database read, runs
        // on the caller's thread when this method is called; subscribeOn moves only the delivery.
        return Observable
                .just(getAccount())
                .subscribeOn(Gos.io);

    }

    public Account getAccount() {
        // Loads only when nothing is cached; a null from the DAO or a caught exception leaves the
        // field null, so the next call tries the database again.
        if (this.account == null) {
            try {
                synchronized (this) {
                    this.account = accountDao.getAccount();
                }
            } catch (Exception e) {
                // TODO: log this failure
                e.printStackTrace();
            }
        }

        return this.account;
    }

    public UUID getAccountId() {
        if (this.accountId == null) {
            try {
                synchronized (this) {
                    // If no account is stored or the read throws, the exception is caught and the
                    // id stays null, to be retried on the next call.
                    this.accountId = accountDao.getAccount().id;
                }
            } catch (Exception e) {
                synchronized (this) {
                    this.accountId = null;
                }
            }
        }

        return this.accountId;
    }

    public String getAccountAuth() {
        if (this.accountAuth == null) {
            try {
                synchronized (this) {
                    // Same lazy load as the id but in its own cache, so the id and the auth are
                    // each read from the row on first use.
                    this.accountAuth = accountDao.getAccount().auth;
                }
            } catch (Exception e) {
                synchronized (this) {
                    this.accountAuth = null;
                }
            }
        }

        return this.accountAuth;
    }

    //////////////////////////////////////////
    // cleanup

    public void removeAccount() {
        // The caches are cleared before the row is deleted, so later getters go to the database
        // rather than returning the old account.
        this.accountId = null;
        this.account = null;
        this.accountAuth = null;
        accountDao.removeAccount();
    }

    //////////////////////////////////////////
    // static access

    public static AccountService getInstance(WeakReference<Context> context) {
        // Must stay public and static and take one WeakReference, because ServiceFactory finds it
        // by that signature through reflection. Each call builds a new instance; caching is the
        // factory's job.
        return new AccountService(context);
    }
}
