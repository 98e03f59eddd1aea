/*
 * Maps MapCollectedPointItem objects to an SQLite table whose integer key is generated by the
 * database. bindValues writes the fields by column position and leaves the id unbound when it is
 * null, so SQLite picks one. updateKeyAfterInsert then copies that new row id back into the
 * entity, and readEntity reads rows back from a cursor starting at a given offset. Properties, the
 * CREATE TABLE columns, the bind indices and the cursor offsets must keep the same order.
 */
package cn.talvizo.silkroad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MAP_COLLECTED_POINT_ITEM", keyed by the row id. Time is the point's markTime.
 */
public class MapCollectedPointItemDao extends AbstractDao<MapCollectedPointItem, Long> {

    public static final String TABLENAME = "MAP_COLLECTED_POINT_ITEM";

    /**
     * Properties of entity MapCollectedPointItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in a column named _id; the other ordinals give each
         * column's position.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property ServerId = new Property(2, String.class, "serverId", false, "SERVER_ID");
        public final static Property Lat = new Property(3, String.class, "lat", false, "LAT");
        public final static Property Lon = new Property(4, String.class, "lon", false, "LON");
        public final static Property UpLoad = new Property(5, Integer.class, "upLoad", false, "UP_LOAD");
        public final static Property UserId = new Property(6, String.class, "userId", false, "USER_ID");
        public final static Property Time = new Property(7, String.class, "markTime", false, "MARK_TIME");
        public final static Property Address = new Property(8, String.class, "address", false, "ADDRESS");
        public final static Property Tel = new Property(9, String.class, "tel", false, "TEL");
    }


    public MapCollectedPointItemDao(DaoConfig config) {
        super(config);
    }

    public MapCollectedPointItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite hand out ids larger than any used before, so a deleted
        // point's id is not reused.
        db.execSQL("CREATE TABLE " + constraint + "'MAP_COLLECTED_POINT_ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'SERVER_ID' TEXT," + // 2: serverId
                "'LAT' TEXT," + // 3: lat
                "'LON' TEXT," + // 4: lon
                "'UP_LOAD' INTEGER," + // 5: upLoad
                "'USER_ID' TEXT," + // 6: userId
                "'MARK_TIME' TEXT," + // 7: markTime
                "'ADDRESS' TEXT," + // 8: address
                "'TEL' TEXT);"); // 9: tel
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MAP_COLLECTED_POINT_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MapCollectedPointItem entity) {
        // The statement is reused, so clearing keeps a null field from carrying over the previous
        // entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id is left unbound, so the insert passes NULL and SQLite assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // These fill columns 2 to 5, hence i + 2: name binds to 2 and lon, texts[3], binds to 5.
        String[] texts = {entity.getName(), entity.getServerId(), entity.getLat(), entity.getLon()};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 2, texts[i]);
            }
        }
        Integer upLoad = entity.getUpLoad();
        if (upLoad != null) {
            // upLoad is the only integer field and sits between the two text groups, at column 6.
            stmt.bindLong(6, upLoad);
        }
        // The second group fills columns 7 to 10, hence i + 7: userId binds to 7 and tel,
        // texts[3], binds to 10.
        texts = new String[]{entity.getUserId(), entity.getMarkTime(), entity.getAddress(), entity.getTel()};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 7, texts[i]);
            }
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read as a Long, or as null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public MapCollectedPointItem readEntity(Cursor cursor, int offset) {
        // The constructor turns the 0 id into null, and readEntity then overwrites every field
        // from the cursor.
        MapCollectedPointItem entity = new MapCollectedPointItem(0, null, null, null, null, null, null, null, null, null);
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MapCollectedPointItem entity, int offset) {
        // NULL columns become null fields, so an unset upLoad or tel reads back as null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setServerId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLat(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUpLoad(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUserId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMarkTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAddress(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTel(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MapCollectedPointItem entity, long rowId) {
        // Without this the entity would keep a null id after insert, and a later update or delete
        // of it would have no key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(MapCollectedPointItem entity) {
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
