/*
 * greenDAO mapping of ImageBean to IMAGE_BEAN, which has an autoincrement _id primary key and a
 * FILE_NAME text column. AbstractDao calls bindValues when writing rows, and readKey and
 * readEntity when reading cursors. The Properties ordinals 0 and 1 must match bind indexes 1 and 2
 * and cursor offsets offset and offset+1. After an insert, updateKeyAfterInsert writes the new row
 * id back into the entity, so a bean passed to BaseApplication.insert has its id set afterwards.
 */
package com.dalnoria.funpet.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO DAO for ImageBean, table IMAGE_BEAN.
 */
public class ImageBeanDao extends AbstractDao<ImageBean, Long> {

    public static final String TABLENAME = "IMAGE_BEAN";

    public static class Properties {
        /**
         * Ordinal 0, primary key, column _id; FILE_NAME below is ordinal 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
    }

    public ImageBeanDao(DaoConfig config) {
        super(config);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // Only BaseApplication's open helper calls this, with true, so creating the table twice is
        // harmless.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "")
                + "\"IMAGE_BEAN\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"FILE_NAME\" TEXT);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ImageBean entity) {
        // Statements are reused across entities; clearing first makes any parameter left unbound
        // NULL instead of the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id as NULL, so SQLite assigns the next AUTOINCREMENT value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ImageBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; a NULL _id gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public ImageBean readEntity(Cursor cursor, int offset) {
        ImageBean entity = new ImageBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ImageBean entity, int offset) {
        // _id is read at offset and FILE_NAME at offset + 1; NULL columns become null fields.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(ImageBean entity, long rowId) {
        // The rowId SQLite returned becomes the entity's id; the first insert into an empty table
        // gives 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ImageBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ImageBean entity) {
        // An entity with a null id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update calls on stored beans.
        return true;
    }
}
