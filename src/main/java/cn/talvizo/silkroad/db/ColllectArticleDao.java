/*
 * Maps CollectArticle objects to the COLLECTARTICLE table, which has two required text columns,
 * TEXT and MARKTIME, and no key column. The session builds it from a DaoConfig. The greenDAO base
 * class calls bindValues to write an entity into a prepared statement and readEntity to build one
 * from a cursor row. The key methods return null because nothing identifies a row. The Properties
 * ordinals, the CREATE TABLE column order, the bind positions and the cursor offsets must stay in
 * step, so a new or reordered column has to be changed in all four places.
 */
package cn.talvizo.silkroad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ColllectArticleDao extends AbstractDao<CollectArticle, Void> {


    public static final String TABLENAME = "COLLECTARTICLE";

    /**
     * Properties of entity CollectArticle.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Text = new Property(0, String.class, "text", false, "TEXT");
        public final static Property MarkTime = new Property(1, String.class, "marktime", false, "MARKTIME");
    }


    public ColllectArticleDao(DaoConfig config) {
        super(config);
    }
    
    public ColllectArticleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true lets the call run on a database that already has the table without raising
        // an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'COLLECTARTICLE' (" + //
                "'TEXT' TEXT NOT NULL ," + // 0: text
                "'MARKTIME' TEXT NOT NULL );"); // 1: marktime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COLLECTARTICLE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CollectArticle entity) {
        // Clearing first ensures no value from an earlier use of the reused statement stays bound.
        stmt.clearBindings();
        // Bind positions are 1-based, so TEXT is 1 and MARKTIME is 2; a null text or mark time
        // makes bindString throw, matching the NOT NULL columns.
        stmt.bindString(1, entity.getText());
        stmt.bindString(2, entity.getMarkTime());
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public CollectArticle readEntity(Cursor cursor, int offset) {
    	// With offset 0 the text comes from column 0 and the mark time from column 1, the order
    	// the two-argument constructor expects.
    	CollectArticle entity = new CollectArticle( //
            cursor.getString(offset + 0), // text
            cursor.getString(offset + 1) // marktime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CollectArticle entity, int offset) {
        entity.setText(cursor.getString(offset + 0));
        entity.setMarkTime(cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(CollectArticle entity, long rowId) {
        // The row id SQLite assigns on insert is discarded, since CollectArticle has no field to
        // hold it.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(CollectArticle entity) {
        return null;
    }

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

}
