package com.dianping.movieheaven.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DOWNLOAD_VIDEO_MODEL".
*/
public class DownloadVideoModelDao extends AbstractDao<DownloadVideoModel, Long> {

    public static final String TABLENAME = "DOWNLOAD_VIDEO_MODEL";

    /**
     * Properties of entity DownloadVideoModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals match the column order in createTable, the bind indexes minus one, and the
         * cursor offsets in readEntity. A new column has to change all four together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DownloadUrl = new Property(1, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property ImageUrl = new Property(2, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property MovieId = new Property(3, String.class, "movieId", false, "MOVIE_ID");
        public final static Property MovieName = new Property(4, String.class, "movieName", false, "MOVIE_NAME");
        public final static Property IsComplete = new Property(5, boolean.class, "isComplete", false, "IS_COMPLETE");
        public final static Property CompletePercent = new Property(6, float.class, "completePercent", false, "COMPLETE_PERCENT");
        public final static Property Rate = new Property(7, String.class, "rate", false, "RATE");
        public final static Property Status = new Property(8, int.class, "status", false, "STATUS");
        public final static Property SavePath = new Property(9, String.class, "savePath", false, "SAVE_PATH");
    }


    public DownloadVideoModelDao(DaoConfig config) {
        super(config);
    }
    
    public DownloadVideoModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT means ids are never reused after a delete. With DOWNLOAD_URL UNIQUE, a
        // second row with the same URL fails on insert. SQLite treats NULLs as distinct, so many
        // rows may lack a URL.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_VIDEO_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DOWNLOAD_URL\" TEXT UNIQUE ," + // 1: downloadUrl
                "\"IMAGE_URL\" TEXT," + // 2: imageUrl
                "\"MOVIE_ID\" TEXT," + // 3: movieId
                "\"MOVIE_NAME\" TEXT," + // 4: movieName
                "\"IS_COMPLETE\" INTEGER NOT NULL ," + // 5: isComplete
                "\"COMPLETE_PERCENT\" REAL NOT NULL ," + // 6: completePercent
                "\"RATE\" TEXT," + // 7: rate
                "\"STATUS\" INTEGER NOT NULL ," + // 8: status
                "\"SAVE_PATH\" TEXT);"); // 9: savePath
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_VIDEO_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadVideoModel entity) {
        // Null fields are skipped rather than bound, so clearing first makes them NULL. Without
        // it, a reused statement would keep the previous entity's value in that slot.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays NULL, so the insert gets a new row id.
            stmt.bindLong(1, id);
        }
 
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(2, downloadUrl);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(3, imageUrl);
        }
 
        String movieId = entity.getMovieId();
        if (movieId != null) {
            stmt.bindString(4, movieId);
        }
 
        String movieName = entity.getMovieName();
        if (movieName != null) {
            stmt.bindString(5, movieName);
        }
        // Stored as 1 or 0; read back as true for any nonzero value.
        stmt.bindLong(6, entity.getIsComplete() ? 1L: 0L);
        // The float is widened to a double for the REAL column.
        stmt.bindDouble(7, entity.getCompletePercent());
 
        String rate = entity.getRate();
        if (rate != null) {
            stmt.bindString(8, rate);
        }
        stmt.bindLong(9, entity.getStatus());
 
        String savePath = entity.getSavePath();
        if (savePath != null) {
            stmt.bindString(10, savePath);
        }
    }

    /**
     * Same bindings as the method above, for the plain SQLite statement. The two must stay in
     * step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadVideoModel entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(2, downloadUrl);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(3, imageUrl);
        }
 
        String movieId = entity.getMovieId();
        if (movieId != null) {
            stmt.bindString(4, movieId);
        }
 
        String movieName = entity.getMovieName();
        if (movieName != null) {
            stmt.bindString(5, movieName);
        }
        stmt.bindLong(6, entity.getIsComplete() ? 1L: 0L);
        stmt.bindDouble(7, entity.getCompletePercent());
 
        String rate = entity.getRate();
        if (rate != null) {
            stmt.bindString(8, rate);
        }
        stmt.bindLong(9, entity.getStatus());
 
        String savePath = entity.getSavePath();
        if (savePath != null) {
            stmt.bindString(10, savePath);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at the first column counted from offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DownloadVideoModel readEntity(Cursor cursor, int offset) {
        // The NOT NULL columns (5, 6, 8) are read without null checks.
        DownloadVideoModel entity = new DownloadVideoModel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // downloadUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imageUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // movieId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // movieName
            cursor.getShort(offset + 5) != 0, // isComplete
            cursor.getFloat(offset + 6), // completePercent
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // rate
            cursor.getInt(offset + 8), // status
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // savePath
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DownloadVideoModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDownloadUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImageUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMovieId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMovieName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsComplete(cursor.getShort(offset + 5) != 0);
        entity.setCompletePercent(cursor.getFloat(offset + 6));
        entity.setRate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setSavePath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DownloadVideoModel entity, long rowId) {
        // The new row id becomes the entity's id, so the same object can later be updated or
        // deleted.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DownloadVideoModel entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DownloadVideoModel entity) {
        // Only a non-null id counts as a key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Entities may be updated in place.
        return true;
    }
    
}
