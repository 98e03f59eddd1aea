/*
 * Maps LanguageDetailItem objects to the LANGUAGE_DETAIL_ITEM table, keyed by the text ID column.
 * Properties ordinal i matches cursor column offset + i in both readEntity forms and statement
 * slot i + 1 in bindValues, so adding or moving a column means changing all of them together.
 * Booleans are stored as INTEGER 1 or 0, and null fields as NULL. DatabaseManager uses this DAO
 * for loads by id, range queries on Id and insert-or-replace writes.
 */
package cn.talvizo.silkroad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class LanguageDetailItemDao extends AbstractDao<LanguageDetailItem, String> {

    public static final String TABLENAME = "LANGUAGE_DETAIL_ITEM";

    public LanguageDetailItemDao(DaoConfig config) {
        super(config);
    }

    public LanguageDetailItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'LANGUAGE_DETAIL_ITEM' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'TEXT_SRC' TEXT NOT NULL ," + // 1: textSrc
                "'TEXT_DES' TEXT NOT NULL ," + // 2: textDes
                "'AUDIO_PATH' TEXT NOT NULL ," + // 3: audioPath
                "'COLLECT_TIME' TEXT," + // 4: collectTime
                "'IS_COLLECT' INTEGER," + // 5: isCollect
                "'IS_SYNC_SERVER' INTEGER);"); // 6: isSyncServer
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LANGUAGE_DETAIL_ITEM'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, LanguageDetailItem entity) {
        // Clearing first matters because nullable fields are bound only when non-null; a skipped
        // slot must read as NULL, not as the previous entity's value.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // The three NOT NULL text columns are bound without checks. bindString throws on null, so
        // such an entity is rejected before SQLite sees it.
        stmt.bindString(2, entity.getTextSrc());
        stmt.bindString(3, entity.getTextDes());
        stmt.bindString(4, entity.getAudioPath());

        String collectTime = entity.getCollectTime();
        if (collectTime != null) {
            stmt.bindString(5, collectTime);
        }

        Boolean isCollect = entity.getIsCollect();
        if (isCollect != null) {
            // true becomes 1 and false becomes 0; readEntity maps any non-zero value back to true.
            stmt.bindLong(6, isCollect.booleanValue() ? 1l : 0l);
        }
        
        Boolean isSyncServer = entity.getIsSyncServer();
        if (isSyncServer != null) {
            stmt.bindLong(7, isSyncServer.booleanValue() ? 1l : 0l);
        }
        
    }

    /**
     * @inheritdoc
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the ID column itself; a null cell gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public LanguageDetailItem readEntity(Cursor cursor, int offset) {
        // Builds a new entity in column order. The two flags map NULL to null and any other value
        // to value != 0, so a flag that was never stored stays distinct from false.
        LanguageDetailItem entity = new LanguageDetailItem( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.getString(offset + 1), // textSrc
                cursor.getString(offset + 2), // textDes
                cursor.getString(offset + 3), // audioPath
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // collectTime
                cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isCollect
                !cursor.isNull(offset + 6) ? cursor.getShort(offset + 6) != 0 : null // isSyncServer
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, LanguageDetailItem entity, int offset) {
        // Fills an existing entity in place, with the same per-column rules as the constructor
        // path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTextSrc(cursor.getString(offset + 1));
        entity.setTextDes(cursor.getString(offset + 2));
        entity.setAudioPath(cursor.getString(offset + 3));
        entity.setCollectTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsCollect(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setIsSyncServer(!cursor.isNull(offset + 6) ? cursor.getShort(offset + 6) != 0 : null);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String updateKeyAfterInsert(LanguageDetailItem entity, long rowId) {
        // The key is the id set by the caller, not SQLite's rowid, so the rowid from the insert is
        // ignored and the id is returned unchanged.
        return entity.getId();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(LanguageDetailItem entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity LanguageDetailItem.
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is flagged as the primary key; getDetailItems runs a text BETWEEN range on it.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property TextSrc = new Property(1, String.class, "textSrc", false, "TEXT_SRC");
        public final static Property TextDes = new Property(2, String.class, "textDes", false, "TEXT_DES");
        public final static Property AudioPath = new Property(3, String.class, "audioPath", false, "AUDIO_PATH");
        public final static Property CollectTime = new Property(4, String.class, "collectTime", false, "COLLECT_TIME");
        public final static Property IsCollect = new Property(5, Boolean.class, "isCollect", false, "IS_COLLECT");
        public final static Property IsSyncServer = new Property(6, Boolean.class, "isSyncServer", false, "IS_SYNC_SERVER");
    }

}
