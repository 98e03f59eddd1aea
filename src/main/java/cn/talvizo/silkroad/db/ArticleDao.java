/*
 * Maps Article objects to the ARTICLE table, which has two required text columns, TYPE and TEXT,
 * and no key column. The session builds it from a DaoConfig. The greenDAO base class calls
 * bindValues to write an entity into a prepared statement and readEntity to build one from a
 * cursor row. The key methods all return null because no column identifies a row. Column order is
 * shared by the Properties ordinals, the CREATE TABLE statement, the bind positions and the cursor
 * offsets, so all four must change together.
 */
package cn.talvizo.silkroad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ArticleDao extends AbstractDao<Article, Void> {

    public static final String TABLENAME = "ARTICLE";

    /**
     * Properties of entity Article.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 and 1 give each column's position in a row, and the false flag marks neither
         * column as primary key.
         */
        public final static Property Type = new Property(0, String.class, "type", false, "TYPE");
        public final static Property Text = new Property(1, String.class, "text", false, "TEXT");
    }


    public ArticleDao(DaoConfig config) {
        super(config);
    }
    
    public ArticleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passing true lets the call run on a database that already has the table without raising
        // an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ARTICLE' (" + //
                "'TYPE' TEXT NOT NULL ," + // 0: type
                "'TEXT' TEXT NOT NULL );"); // 1: text
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARTICLE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Article entity) {
    	stmt.clearBindings();
 
        // Bind positions are 1-based, so TYPE is 1 and TEXT is 2; a null type or text makes
        // bindString throw instead of writing a row.
        stmt.bindString(1, entity.getType());
        stmt.bindString(2, entity.getText());
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Article readEntity(Cursor cursor, int offset) {
    	// Offset is the cursor column where this entity's data starts; with offset 0 the type
    	// comes from column 0 and the text from column 1.
    	Article entity = new Article( //
            cursor.getString(offset + 0), // type
            cursor.getString(offset + 1) // text
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Article entity, int offset) {
        entity.setType(cursor.getString(offset + 0));
        entity.setText(cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Article entity, long rowId) {
        // The row id SQLite assigns on insert is discarded, since Article has no field to hold it.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Article entity) {
        return null;
    }

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

}
