/*
 * Stores the local account in SQLite through SqlLiteDao, using column metadata built once from the
 * Account class.
 */
package com.lantazo.gos.logic.service.account;

import android.content.Context;

import com.lantazo.gos.account.domain.Account;
import com.lantazo.gos.core.dao.FieldMethods;
import com.lantazo.gos.core.dao.SqlLiteDao;

import java.util.HashMap;
import java.util.Map;

public class AccountDao extends SqlLiteDao {

    //////////////////////////////////////////
    // constants

    private static Map<Class<?>, Map<String, FieldMethods>> tableColumns = new HashMap<>();
    /**
     * Table name for the account row; the static block below fills tableColumns once at class
     * load, so every instance shares one Account column mapping.
     */
    private static final String t_account = "account";

    static {
        //noinspection unchecked
        processColumns(tableColumns, Account.class);
    }

    //////////////////////////////////////////
    // creation

    public AccountDao(Context ctx) {
        super(ctx);
    }

    //////////////////////////////////////////
    // persistence

    public void saveAccount(Account account) throws Exception {
        // Deleting first keeps the table at one row, so saving a second account replaces the first
        // rather than adding to it.
        deleteAll(t_account);
        insertRow(t_account, getContentValues(AccountDao.tableColumns, account));
    }

    public Account getAccount() throws Exception {
        // The null selection reads with no filter; because saveAccount keeps a single row, that
        // row is the stored account.
        return singleObject(AccountDao.tableColumns.get(Account.class), Account.class, t_account, null);
    }

    //////////////////////////////////////////
    // removing

    public void removeAccount() {
        deleteAll(t_account);
    }

}
