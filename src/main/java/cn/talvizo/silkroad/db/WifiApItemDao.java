/*
 * Maps WifiApItem objects to a four-column SQLite table whose text key is the hotSpotId. Every
 * column is text, so bindValues binds all fields through one loop. The two readEntity methods read
 * them back from a cursor starting at a given offset. The key comes from the entity and is never
 * generated on insert.
 */
package cn.talvizo.silkroad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "WIFI_AP_ITEM", keyed by the server's hotSpotId.
 */
public class WifiApItemDao extends AbstractDao<WifiApItem, String> {

    public static final String TABLENAME = "WIFI_AP_ITEM";

    /**
     * Properties of entity WifiApItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0, hotSpotId, is the primary key; the ordinals give each column's position and
         * cursor offset.
         */
        public final static Property HotSpotId = new Property(0, String.class, "hotSpotId", true, "HOT_SPOT_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Pwd = new Property(2, String.class, "pwd", false, "PWD");
        public final static Property Cipher = new Property(3, String.class, "cipher", false, "CIPHER");
    }


    public WifiApItemDao(DaoConfig config) {
        super(config);
    }

    public WifiApItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // HOT_SPOT_ID is NOT NULL with no generated value, so an insert needs hotSpotId set.
        db.execSQL("CREATE TABLE " + constraint + "'WIFI_AP_ITEM' (" + //
                "'HOT_SPOT_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: hotSpotId
                "'NAME' TEXT," + // 1: name
                "'PWD' TEXT," + // 2: pwd
                "'CIPHER' TEXT);"); // 3: cipher
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'WIFI_AP_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, WifiApItem entity) {
        // The statement is reused, so clearing keeps a null field from inheriting the previous
        // entity's value; unbound parameters go in as NULL.
        stmt.clearBindings();
        // Array order equals column order and parameters count from 1: hotSpotId binds to 1 and
        // cipher, texts[3], binds to 4.
        String[] texts = {entity.getHotSpotId(), entity.getName(), entity.getPwd(), entity.getCipher()};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 1, texts[i]);
            }
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public WifiApItem readEntity(Cursor cursor, int offset) {
        // This form builds a new entity through the constructor; the form below refills an object
        // the caller already holds.
        WifiApItem entity = new WifiApItem( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // hotSpotId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pwd
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // cipher
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WifiApItem entity, int offset) {
        // Each field is overwritten, with NULL columns becoming null.
        entity.setHotSpotId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPwd(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCipher(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(WifiApItem entity, long rowId) {
        // The key is the hotSpotId already set; the SQLite rowId is not used.
        return entity.getHotSpotId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(WifiApItem entity) {
        // A null entity gives a null key.
        return entity != null ? entity.getHotSpotId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True lets greenDAO update stored rows.
        return true;
    }

}
