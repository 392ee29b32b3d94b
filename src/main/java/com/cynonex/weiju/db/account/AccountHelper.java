package com.cynonex.weiju.db.account;

import android.content.Context;

import com.cynonex.weiju.AccountDao;
import com.cynonex.weiju.AccountDao.Properties;
import com.cynonex.weiju.db.DbManager;
import com.cynonex.weiju.db.base.Account;

import de.greenrobot.dao.Property;

import java.util.List;

/**
 * Reads and writes the stored accounts (AccountDao). An account is found by its account key (the
 * server's id of the account) or by a login name.
 */
public class AccountHelper {

    private static AccountHelper instance;

    private final AccountDao dao;

    private AccountHelper(AccountDao dao) {
        this.dao = dao;
    }

    public static synchronized AccountHelper getInstance(Context context) {
        AccountDao dao = DbManager.getSession(context).getAccountDao();
        if (instance == null || instance.dao != dao) {
            instance = new AccountHelper(dao);
        }
        return instance;
    }

    /** The account with this account key, or null. */
    public Account findById(String accountKey) {
        return findBy(Properties.accountKey, accountKey);
    }

    public Account findByPhoneNumber(String phoneNumber) {
        return findBy(Properties.phoneNumber, phoneNumber);
    }

    public Account findByWxGuid(String wxGuid) {
        return findBy(Properties.wxGuid, wxGuid);
    }

    public Account findByQqGuid(String qqGuid) {
        return findBy(Properties.qqGuid, qqGuid);
    }

    private Account findBy(Property property, String value) {
        if (value == null) {
            return null;
        }
        List<Account> list = dao.queryBuilder().where(property.eq(value)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Stores the account; it replaces the stored account with the same account key (the column is
     * unique), so an account read from the settings can be saved again.
     */
    public void save(Account account) {
        dao.insertOrReplace(account);
    }
}
