package com.cynonex.weiju.db;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the db helpers: the operations every table answers the same way through its DAO. A
 * save inserts a row or replaces the one with the same key.
 *
 * @param <T> the entity of the table
 */
public abstract class DaoHelper<T> {

    protected final AbstractDao<T, Long> dao;

    protected DaoHelper(AbstractDao<T, Long> dao) {
        this.dao = dao;
    }

    protected QueryBuilder<T> builder() {
        return dao.queryBuilder();
    }

    public T findById(long id) {
        return dao.load(id);
    }

    public List<T> getByIds(List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<T>();
        }
        return builder().where(dao.getPkProperty().in(ids)).list();
    }

    public List<T> getAll() {
        return dao.loadAll();
    }

    /** Inserts a new row; a row with the same key must not exist yet. */
    public void insert(T entity) {
        dao.insert(entity);
    }

    public void save(T entity) {
        dao.insertOrReplace(entity);
    }

    public void saveAll(Iterable<T> entities) {
        dao.insertOrReplaceInTx(entities);
    }

    /**
     * Writes a stored row anew and returns it as read back, or null when no row has its key.
     */
    public T update(T entity) {
        try {
            dao.update(entity);
            dao.refresh(entity);
            return entity;
        } catch (DaoException e) {
            return null;
        }
    }

    /** Empties the table. */
    public void clear() {
        dao.deleteAll();
    }
}
