package com.cynonex.weiju.db;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Base of the helpers of the record tables (alarms, visitors, calls, bulletins): queries by id
 * range, time range and read state. The records share one row-kind code (state): 3 marks a
 * placeholder for the next server page, which holds no data and counts as no record, and 9 a
 * record known locally but not yet confirmed by a server page. Times are those the server sends.
 *
 * @param <T> the record entity
 */
public abstract class RecordHelper<T> extends DaoHelper<T> {

    private final Property id;
    private final Property time;
    private final Property state;
    private final Property read;

    /**
     * @param time  the record's time column
     * @param state the row-kind column
     * @param read  the read-flag column, or null when the records have none
     */
    protected RecordHelper(AbstractDao<T, Long> dao, Property time, Property state, Property read) {
        super(dao);
        this.id = dao.getPkProperty();
        this.time = time;
        this.state = state;
        this.read = read;
    }

    /** Records that hold data, placeholders left out. */
    protected QueryBuilder<T> records() {
        return builder().whereOr(state.isNull(), state.notEq(3));
    }

    private QueryBuilder<T> unread() {
        return records().whereOr(read.eq(false), read.isNull());
    }

    private static <T> T first(QueryBuilder<T> builder) {
        List<T> list = builder.limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** Records with ids from begin to end, both included; desc puts the newest (highest id) first. */
    public List<T> getByIdRange(long begin, long end, boolean desc) {
        QueryBuilder<T> builder = builder().where(id.between(begin, end));
        return (desc ? builder.orderDesc(id) : builder.orderAsc(id)).list();
    }

    /** Records with times from begin (included) to end (excluded), oldest first. */
    public List<T> getByTimeRange(long begin, long end) {
        return builder().where(time.ge(begin), time.lt(end)).orderAsc(time, id).list();
    }

    /** The record with the highest id, or null when there is none. */
    public T getLatest() {
        return first(records().orderDesc(id));
    }

    /**
     * The newest record confirmed by a server page (state 9 left out) with a time from begin
     * (included) to end (excluded), or null: a month's server query starts after it, so that it
     * fetches, and confirms, the records known only locally.
     */
    public T getLatest(long begin, long end) {
        return first(records().whereOr(state.isNull(), state.notEq(9))
                .where(time.ge(begin), time.lt(end)).orderDesc(time, id));
    }

    /** How many records are unread. */
    public long getCount() {
        return unread().count();
    }

    /** How many records with a time from begin (included) to end (excluded) are unread. */
    public long getCount(long begin, long end) {
        return unread().where(time.ge(begin), time.lt(end)).count();
    }

    /** How many records have a time from begin (included) to end (excluded). */
    public long getTotal(long begin, long end) {
        return records().where(time.ge(begin), time.lt(end)).count();
    }

    /** Whether a record is known locally but not yet confirmed by a server page (state 9). */
    public boolean hasPending() {
        return builder().where(state.eq(9)).count() > 0;
    }
}
