/*
 * Maps LanguageItem objects to rows of a thirteen-column SQLite table for greenDAO. bindValues
 * writes an entity's fields into a prepared statement by column position, and readEntity reads
 * them back from a cursor starting at a given offset. The key is the text id the entity already
 * carries, so nothing is generated on insert. Column order in Properties, the CREATE TABLE
 * statement, the bind indices and the cursor offsets must stay in step.
 */
package cn.talvizo.silkroad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "LANGUAGE_ITEM", keyed by the language ID.
 */
public class LanguageItemDao extends AbstractDao<LanguageItem, String> {

    public static final String TABLENAME = "LANGUAGE_ITEM";

    /**
     * Properties of entity LanguageItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the property's position: it equals the column's place in the table
         * and its offset in the cursor. Only Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property PicUrl = new Property(3, String.class, "picUrl", false, "PIC_URL");
        public final static Property ThumbUrl = new Property(4, String.class, "thumbUrl", false, "THUMB_URL");
        public final static Property DownloadUrl = new Property(5, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property CollectItems = new Property(6, String.class, "collectItems", false, "COLLECT_ITEMS");
        public final static Property Version = new Property(7, String.class, "version", false, "VERSION");
        /**
         * Boolean and Integer properties are nullable wrappers and are stored in INTEGER columns.
         */
        public final static Property IsDownloaded = new Property(8, Boolean.class, "isDownloaded", false, "IS_DOWNLOADED");
        public final static Property DownloadState = new Property(9, Integer.class, "downloadState", false, "DOWNLOAD_STATE");
        public final static Property IsCollect = new Property(10, Boolean.class, "isCollect", false, "IS_COLLECT");
        public final static Property FileSize = new Property(11, Integer.class, "fileSize", false, "FILE_SIZE");
        public final static Property DownloadSize = new Property(12, Integer.class, "downloadSize", false, "DOWNLOAD_SIZE");
    }


    public LanguageItemDao(DaoConfig config) {
        super(config);
    }

    public LanguageItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID has no default or autoincrement, so every inserted LanguageItem must already carry a
        // non-null id.
        db.execSQL("CREATE TABLE " + constraint + "'LANGUAGE_ITEM' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'CONTENT' TEXT," + // 2: content
                "'PIC_URL' TEXT," + // 3: picUrl
                "'THUMB_URL' TEXT," + // 4: thumbUrl
                "'DOWNLOAD_URL' TEXT," + // 5: downloadUrl
                "'COLLECT_ITEMS' TEXT," + // 6: collectItems
                "'VERSION' TEXT," + // 7: version
                "'IS_DOWNLOADED' INTEGER," + // 8: isDownloaded
                "'DOWNLOAD_STATE' INTEGER," + // 9: downloadState
                "'IS_COLLECT' INTEGER," + // 10: isCollect
                "'FILE_SIZE' INTEGER," + // 11: fileSize
                "'DOWNLOAD_SIZE' INTEGER);"); // 12: downloadSize
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LANGUAGE_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LanguageItem entity) {
        // greenDAO reuses the statement, so clearing first keeps a null field from inheriting the
        // previous entity's value; an unbound parameter is inserted as SQL NULL.
        stmt.clearBindings();
        // Array order matches columns 1 to 8 and SQLite parameters count from 1, so texts[0], the
        // id, binds to 1 and texts[7], the version, binds to 8.
        String[] texts = {entity.getId(), entity.getName(), entity.getContent(), entity.getPicUrl(),
                entity.getThumbUrl(), entity.getDownloadUrl(), entity.getCollectItems(), entity.getVersion()};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 1, texts[i]);
            }
        }
        Boolean isDownloaded = entity.getIsDownloaded();
        if (isDownloaded != null) {
            // true is written as 1 and false as 0.
            stmt.bindLong(9, isDownloaded ? 1l : 0l);
        }
        Integer downloadState = entity.getDownloadState();
        if (downloadState != null) {
            // Integers are unboxed and widened to long; a null one leaves column 10 NULL.
            stmt.bindLong(10, downloadState);
        }
        Boolean isCollect = entity.getIsCollect();
        if (isCollect != null) {
            stmt.bindLong(11, isCollect ? 1l : 0l);
        }
        Integer fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindLong(12, fileSize);
        }
        Integer downloadSize = entity.getDownloadSize();
        if (downloadSize != null) {
            stmt.bindLong(13, downloadSize);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; the key sits in the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public LanguageItem readEntity(Cursor cursor, int offset) {
        LanguageItem entity = new LanguageItem();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LanguageItem entity, int offset) {
        // Each column is read only when it is not NULL, so null fields survive a round trip
        // instead of turning into empty strings or 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPicUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setThumbUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDownloadUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCollectItems(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVersion(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Any nonzero value reads back as true, matching the 1 and 0 written in bindValues.
        entity.setIsDownloaded(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setDownloadState(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setIsCollect(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setFileSize(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setDownloadSize(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(LanguageItem entity, long rowId) {
        // The key is the text id set before insert; the SQLite rowId is not used.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(LanguageItem entity) {
        // A null entity yields a null key rather than an exception.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows of this table.
        return true;
    }

}
