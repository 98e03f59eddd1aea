/*
 * Maps JourneyInfo objects to the keyless JOURNEY table for greenDAO, with two text columns, TYPE
 * and TEXT. createTable and dropTable manage the table. bindValues writes an entity's type and
 * text into statement slots 1 and 2, and both readEntity forms read them back from cursor columns
 * offset and offset + 1, the same order as Properties. With Void as the key type, every key hook
 * returns null, so rows are never identified by key.
 */
package cn.talvizo.silkroad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class JourneyInfoDao extends AbstractDao<JourneyInfo, Void> {

    public static final String TABLENAME = "JOURNEY";

    /**
     * Properties of entity JourneyInfo.
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property JourneyType = new Property(0, String.class, "type", false, "TYPE");
        public final static Property JourneyText = new Property(1, String.class, "text", false, "TEXT");
    }


    public JourneyInfoDao(DaoConfig config) {
        super(config);
    }
    
    public JourneyInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'JOURNEY' ('TYPE' TEXT NOT NULL ," + "'TEXT' TEXT NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'JOURNEY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, JourneyInfo entity) {
        stmt.clearBindings();
        // bindString rejects null on Android, so an entity with a null type or text fails here,
        // matching the NOT NULL columns.
        stmt.bindString(1, entity.getType());
        stmt.bindString(2, entity.getText());
    }

    /** @inheritdoc */
    @Override
    protected Void readKey(Cursor cursor, int offset) {
        // There is no key column, so no key is read and a row cannot be loaded by key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    protected JourneyInfo readEntity(Cursor cursor, int offset) {
        JourneyInfo entity = new JourneyInfo( //
            cursor.getString(offset + 0), // type
            cursor.getString(offset + 1) // text
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    protected void readEntity(Cursor cursor, JourneyInfo entity, int offset) {
        entity.setType(cursor.getString(offset + 0));
        entity.setText(cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(JourneyInfo entity, long rowId) {
        // The rowid SQLite assigns on insert is dropped, because the entity has no field to keep
        // it in.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    protected Void getKey(JourneyInfo entity) {
        return null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
