/*
 * Maps LanguageOnlineItem objects to rows of the LANGUAGE_ONLINE_ITEM SQLite table through
 * greenDAO's AbstractDao, with the string key column as primary key. The static methods create or
 * drop the table, bindValues writes an entity's fields into statement parameters 1 to 8, and
 * readKey and the readEntity methods read them back from cursor columns offset to offset+7. The
 * Properties indices, the column order in createTable, the bind positions and the read offsets all
 * follow one order, so a column added or moved must change in all four places.
 */
package cn.talvizo.silkroad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LANGUAGE_ONLINE_ITEM".
*/
public class LanguageOnlineItemDao extends AbstractDao<LanguageOnlineItem, String> {

    public static final String TABLENAME = "LANGUAGE_ONLINE_ITEM";

    /**
     * Properties of entity LanguageOnlineItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Index 0 is the only property flagged as primary key; every property's index equals its
         * cursor offset and its bind position minus one.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property TextSrc = new Property(1, String.class, "textSrc", false, "TEXT_SRC");
        public final static Property TextDes = new Property(2, String.class, "textDes", false, "TEXT_DES");
        public final static Property SrcCode = new Property(3, String.class, "srcCode", false, "SRC_CODE");
        public final static Property DesCode = new Property(4, String.class, "desCode", false, "DES_CODE");
        public final static Property TermId = new Property(5, String.class, "termId", false, "TERM_ID");
        public final static Property IsSyncServer = new Property(6, Boolean.class, "isSyncServer", false, "IS_SYNC_SERVER");
        public final static Property CollectTime = new Property(7, String.class, "collectTime", false, "COLLECT_TIME");
    };


    public LanguageOnlineItemDao(DaoConfig config) {
        super(config);
    }
    
    public LanguageOnlineItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'LANGUAGE_ONLINE_ITEM' (" +
                "'KEY' TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "'TEXT_SRC' TEXT NOT NULL ," + // 1: textSrc
                "'TEXT_DES' TEXT NOT NULL ," + // 2: textDes
                "'SRC_CODE' TEXT," + // 3: srcCode
                "'DES_CODE' TEXT," + // 4: desCode
                "'TERM_ID' TEXT," + // 5: termId
                "'IS_SYNC_SERVER' INTEGER," + // 6: isSyncServer
                "'COLLECT_TIME' TEXT);"); // 7: collectTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LANGUAGE_ONLINE_ITEM'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LanguageOnlineItem entity) {
        // Clearing first makes every parameter skipped below for a null field go in as NULL,
        // rather than a value left over from an earlier binding of this statement.
        stmt.clearBindings();
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }
        // textSrc and textDes are bound without a null check, matching their NOT NULL columns;
        // Android's bindString throws IllegalArgumentException on null, so both must be set before
        // an insert or update.
        stmt.bindString(2, entity.getTextSrc());
        stmt.bindString(3, entity.getTextDes());
 
        String srcCode = entity.getSrcCode();
        if (srcCode != null) {
            stmt.bindString(4, srcCode);
        }
 
        String desCode = entity.getDesCode();
        if (desCode != null) {
            stmt.bindString(5, desCode);
        }
 
        String termId = entity.getTermId();
        if (termId != null) {
            stmt.bindString(6, termId);
        }
 
        Boolean isSyncServer = entity.getIsSyncServer();
        if (isSyncServer != null) {
            // Booleans are stored as 1 or 0 in the INTEGER column, and the readEntity methods turn
            // any non-zero value back into true.
            stmt.bindLong(7, isSyncServer ? 1l: 0l);
        }
 
        String collectTime = entity.getCollectTime();
        if (collectTime != null) {
            stmt.bindString(8, collectTime);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LanguageOnlineItem readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull before reading, while textSrc and textDes are
        // read directly because their columns are NOT NULL.
        LanguageOnlineItem entity = new LanguageOnlineItem(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
            cursor.getString(offset + 1), // textSrc
            cursor.getString(offset + 2), // textDes
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // srcCode
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // desCode
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // termId
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isSyncServer
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // collectTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LanguageOnlineItem entity, int offset) {
        // Refills an existing entity in place instead of allocating one, using the same column
        // offsets as the other readEntity.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTextSrc(cursor.getString(offset + 1));
        entity.setTextDes(cursor.getString(offset + 2));
        entity.setSrcCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDesCode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTermId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsSyncServer(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setCollectTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(LanguageOnlineItem entity, long rowId) {
        // The key comes from the entity rather than from SQLite, so the rowId of the insert is
        // ignored and the entity's own key is returned.
        return entity.getKey();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LanguageOnlineItem entity) {
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets update calls modify stored rows of this entity.
        return true;
    }
    
}
