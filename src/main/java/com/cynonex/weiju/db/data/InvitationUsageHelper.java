package com.cynonex.weiju.db.data;

import android.content.Context;

import com.cynonex.weiju.InvitationUsageDao;
import com.cynonex.weiju.InvitationUsageDao.Properties;
import com.cynonex.weiju.db.DaoHelper;
import com.cynonex.weiju.db.DbManager;
import com.cynonex.weiju.db.base.InvitationUsage;

import de.greenrobot.dao.query.QueryBuilder;
import java.util.List;

/**
 * Reads and writes the stored uses of the visitor invitations (InvitationUsageDao), each list
 * limited to one invitation.
 */
public class InvitationUsageHelper extends DaoHelper<InvitationUsage> {

    private static InvitationUsageHelper instance;

    private InvitationUsageHelper(InvitationUsageDao dao) {
        super(dao);
    }

    public static synchronized InvitationUsageHelper getInstance(Context context) {
        InvitationUsageDao dao = DbManager.getSession(context).getInvitationUsageDao();
        if (instance == null || instance.dao != dao) {
            instance = new InvitationUsageHelper(dao);
        }
        return instance;
    }

    public InvitationUsage findById(long invitationId, long id) {
        List<InvitationUsage> list = builder().where(Properties.invitationId.eq(invitationId),
                Properties.usageId.eq(id)).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The uses of one invitation with ids from begin to end, both included; desc puts the newest
     * (highest id) first.
     */
    public List<InvitationUsage> getByIdRange(long begin, long end, boolean desc, long invitationId) {
        QueryBuilder<InvitationUsage> builder = builder().where(Properties.invitationId.eq(invitationId),
                Properties.usageId.between(begin, end));
        return (desc ? builder.orderDesc(Properties.usageId) : builder.orderAsc(Properties.usageId))
                .list();
    }

    public void deleteByInvitation(long invitationId) {
        builder().where(Properties.invitationId.eq(invitationId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
