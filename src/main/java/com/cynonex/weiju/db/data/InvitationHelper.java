/*
 * Keeps one shared helper over the invitation table and adds a delete by primary key.
 */
package com.cynonex.weiju.db.data;

import android.content.Context;

import com.cynonex.weiju.InvitationDao;
import com.cynonex.weiju.db.DaoHelper;
import com.cynonex.weiju.db.DbManager;
import com.cynonex.weiju.db.base.Invitation;

/**
 * Reads, stores and deletes the visitor invitations (InvitationDao).
 */
public class InvitationHelper extends DaoHelper<Invitation> {

    private static InvitationHelper instance;

    private InvitationHelper(InvitationDao dao) {
        super(dao);
    }

    public static synchronized InvitationHelper getInstance(Context context) {
        InvitationDao dao = DbManager.getSession(context).getInvitationDao();
        if (instance == null || instance.dao != dao) {
            instance = new InvitationHelper(dao);
        }
        return instance;
    }

    public void delete(long invitationId) {
        // deleteByKey removes the row whose key is invitationId; an id with no row deletes
        // nothing.
        dao.deleteByKey(invitationId);
    }
}
