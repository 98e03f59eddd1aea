/*
 * Maps MapRecommendedPointItem objects to an SQLite table keyed by the server's text posId.
 * bindValues writes nine text fields through one loop and binds the integer kindId separately.
 * readEntity reads rows back from a cursor starting at a given offset. The key is taken from the
 * entity itself and is never generated on insert. Properties, the CREATE TABLE columns, the bind
 * indices and the cursor offsets must keep the same order.
 */
package cn.talvizo.silkroad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MAP_RECOMMENDED_POINT_ITEM", keyed by the server's posId. Time is the point's
 * markTime.
 */
public class MapRecommendedPointItemDao extends AbstractDao<MapRecommendedPointItem, String> {

    public static final String TABLENAME = "MAP_RECOMMENDED_POINT_ITEM";

    /**
     * Properties of entity MapRecommendedPointItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * posId is the primary key; it is text and must be set before insert, since the column is
         * NOT NULL with no generated value.
         */
        public final static Property PosId = new Property(0, String.class, "posId", true, "POS_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Lat = new Property(2, String.class, "lat", false, "LAT");
        public final static Property Lon = new Property(3, String.class, "lon", false, "LON");
        /**
         * kindId is the only non-text property and is stored as INTEGER; the kind column beside it
         * holds text.
         */
        public final static Property KindId = new Property(4, Integer.class, "kindId", false, "KIND_ID");
        public final static Property Kind = new Property(5, String.class, "kind", false, "KIND");
        public final static Property Time = new Property(6, String.class, "markTime", false, "MARK_TIME");
        public final static Property Address = new Property(7, String.class, "address", false, "ADDRESS");
        public final static Property Tel = new Property(8, String.class, "tel", false, "TEL");
        public final static Property Desc = new Property(9, String.class, "desc", false, "DESC");
    }


    public MapRecommendedPointItemDao(DaoConfig config) {
        super(config);
    }

    public MapRecommendedPointItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of the statement
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'MAP_RECOMMENDED_POINT_ITEM' (" + //
                "'POS_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: posId
                "'NAME' TEXT," + // 1: name
                "'LAT' TEXT," + // 2: lat
                "'LON' TEXT," + // 3: lon
                "'KIND_ID' INTEGER," + // 4: kindId
                "'KIND' TEXT," + // 5: kind
                "'MARK_TIME' TEXT," + // 6: markTime
                "'ADDRESS' TEXT," + // 7: address
                "'TEL' TEXT," + // 8: tel
                "'DESC' TEXT);"); // 9: desc
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MAP_RECOMMENDED_POINT_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MapRecommendedPointItem entity) {
        // The statement is reused, so clearing keeps a null field from inheriting the previous
        // entity's value.
        stmt.clearBindings();
        // The null at index 4 holds kindId's place, so each text binds to i + 1, its column
        // position: kind, texts[5], goes to 6 and desc, texts[9], goes to 10, while the loop skips
        // 5.
        String[] texts = {entity.getPosId(), entity.getName(), entity.getLat(), entity.getLon(), null,
                entity.getKind(), entity.getMarkTime(), entity.getAddress(), entity.getTel(), entity.getDesc()};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 1, texts[i]);
            }
        }
        Integer kindId = entity.getKindId();
        if (kindId != null) {
            // kindId fills the slot the loop left empty; when it is null, column 5 stays NULL.
            stmt.bindLong(5, kindId);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, read as text.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public MapRecommendedPointItem readEntity(Cursor cursor, int offset) {
        // Built empty with the no-argument constructor, then filled from the cursor.
        MapRecommendedPointItem entity = new MapRecommendedPointItem();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MapRecommendedPointItem entity, int offset) {
        // Each NULL column becomes a null field, so nothing turns into an empty string or 0.
        entity.setPosId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLat(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setKindId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setKind(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMarkTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAddress(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTel(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDesc(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(MapRecommendedPointItem entity, long rowId) {
        // The key is the posId already set; the SQLite rowId is ignored.
        return entity.getPosId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(MapRecommendedPointItem entity) {
        // A null entity gives a null key.
        return entity != null ? entity.getPosId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True lets greenDAO update stored rows.
        return true;
    }

}
