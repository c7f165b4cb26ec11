package com.dianping.movieheaven.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "HISTORY_VIDEO_MODEL".
*/
public class HistoryVideoModelDao extends AbstractDao<HistoryVideoModel, Long> {

    /**
     * Each Properties ordinal must match the column's position in createTable. The bind index is
     * ordinal + 1 and the cursor column is offset + ordinal, so reordering a column means changing
     * all of these places together.
     */
    public static final String TABLENAME = "HISTORY_VIDEO_MODEL";

    /**
     * Properties of entity HistoryVideoModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position used by bindValues and readEntity. The last
         * argument is the SQL column name.
         */
        public final static Property Url = new Property(0, String.class, "url", false, "URL");
        public final static Property Vid = new Property(1, int.class, "vid", false, "VID");
        /**
         * The key column is named "_id" but maps to the property aid. readKey and getKey depend on
         * it being at position 2.
         */
        public final static Property Aid = new Property(2, long.class, "aid", true, "_id");
        public final static Property TopicId = new Property(3, String.class, "topicId", false, "TOPIC_ID");
        public final static Property Position = new Property(4, long.class, "position", false, "POSITION");
        public final static Property IsLocal = new Property(5, boolean.class, "isLocal", false, "IS_LOCAL");
        public final static Property IsComplete = new Property(6, boolean.class, "isComplete", false, "IS_COMPLETE");
        public final static Property DurationTime = new Property(7, long.class, "durationTime", false, "DURATION_TIME");
        public final static Property Type = new Property(8, String.class, "type", false, "TYPE");
        public final static Property Name = new Property(9, String.class, "name", false, "NAME");
        public final static Property Path = new Property(10, String.class, "path", false, "PATH");
        public final static Property PlayTime = new Property(11, long.class, "playTime", false, "PLAY_TIME");
        public final static Property IsAlbun = new Property(12, boolean.class, "isAlbun", false, "IS_ALBUN");
        public final static Property IsCloudPlay = new Property(13, boolean.class, "isCloudPlay", false, "IS_CLOUD_PLAY");
        public final static Property St = new Property(14, String.class, "st", false, "ST");
        public final static Property Sn = new Property(15, String.class, "sn", false, "SN");
    }


    public HistoryVideoModelDao(DaoConfig config) {
        super(config);
    }
    
    public HistoryVideoModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is applied to the index below, so with ifNotExists set both statements
        // tolerate an existing schema.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields are NOT NULL, while String fields are plain TEXT and may hold NULL. The
        // unique index covers (VID, _id, PLAY_TIME DESC). Because _id is already unique, the
        // composite index never rejects a row the primary key accepts.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY_VIDEO_MODEL\" (" +
                "\"URL\" TEXT," + // 0: url
                "\"VID\" INTEGER NOT NULL ," + // 1: vid
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 2: aid
                "\"TOPIC_ID\" TEXT," + // 3: topicId
                "\"POSITION\" INTEGER NOT NULL ," + // 4: position
                "\"IS_LOCAL\" INTEGER NOT NULL ," + // 5: isLocal
                "\"IS_COMPLETE\" INTEGER NOT NULL ," + // 6: isComplete
                "\"DURATION_TIME\" INTEGER NOT NULL ," + // 7: durationTime
                "\"TYPE\" TEXT," + // 8: type
                "\"NAME\" TEXT," + // 9: name
                "\"PATH\" TEXT," + // 10: path
                "\"PLAY_TIME\" INTEGER NOT NULL ," + // 11: playTime
                "\"IS_ALBUN\" INTEGER NOT NULL ," + // 12: isAlbun
                "\"IS_CLOUD_PLAY\" INTEGER NOT NULL ," + // 13: isCloudPlay
                "\"ST\" TEXT," + // 14: st
                "\"SN\" TEXT);"); // 15: sn
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_HISTORY_VIDEO_MODEL_VID__id_PLAY_TIME_DESC" +
                " ON \"HISTORY_VIDEO_MODEL\"" +
                " (\"VID\" ASC," +
                "\"_id\" ASC," +
                "\"PLAY_TIME\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table also removes its index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY_VIDEO_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HistoryVideoModel entity) {
        // The statement is reused across entities and null strings are skipped rather than bound.
        // Without clearing, a value left from the previous entity would be written, and after
        // clearing an unbound parameter is NULL.
        stmt.clearBindings();
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
        stmt.bindLong(2, entity.getVid());
        // aid is always bound, so inserts carry an explicit _id. SQLite only assigns a rowid for
        // NULL, so an aid of 0 is stored as 0, and two new entities with aid 0 collide.
        stmt.bindLong(3, entity.getAid());
 
        String topicId = entity.getTopicId();
        if (topicId != null) {
            stmt.bindString(4, topicId);
        }
        stmt.bindLong(5, entity.getPosition());
        // Booleans are stored as 1 or 0. readEntity treats any nonzero value as true.
        stmt.bindLong(6, entity.getIsLocal() ? 1L: 0L);
        stmt.bindLong(7, entity.getIsComplete() ? 1L: 0L);
        stmt.bindLong(8, entity.getDurationTime());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(9, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(11, path);
        }
        stmt.bindLong(12, entity.getPlayTime());
        stmt.bindLong(13, entity.getIsAlbun() ? 1L: 0L);
        stmt.bindLong(14, entity.getIsCloudPlay() ? 1L: 0L);
 
        String st = entity.getSt();
        if (st != null) {
            stmt.bindString(15, st);
        }
 
        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(16, sn);
        }
    }

    /**
     * This overload binds the same values at the same indexes as the DatabaseStatement version.
     * Both must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HistoryVideoModel entity) {
        stmt.clearBindings();
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
        stmt.bindLong(2, entity.getVid());
        stmt.bindLong(3, entity.getAid());
 
        String topicId = entity.getTopicId();
        if (topicId != null) {
            stmt.bindString(4, topicId);
        }
        stmt.bindLong(5, entity.getPosition());
        stmt.bindLong(6, entity.getIsLocal() ? 1L: 0L);
        stmt.bindLong(7, entity.getIsComplete() ? 1L: 0L);
        stmt.bindLong(8, entity.getDurationTime());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(9, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(11, path);
        }
        stmt.bindLong(12, entity.getPlayTime());
        stmt.bindLong(13, entity.getIsAlbun() ? 1L: 0L);
        stmt.bindLong(14, entity.getIsCloudPlay() ? 1L: 0L);
 
        String st = entity.getSt();
        if (st != null) {
            stmt.bindString(15, st);
        }
 
        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(16, sn);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id is the third column, so it sits at offset + 2.
        return cursor.getLong(offset + 2);
    }    

    /** @inheritdoc */
    @Override
    public HistoryVideoModel readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so column i is read at offset
        // + i. Nullable TEXT columns are checked with isNull, and NULL comes back as null instead
        // of being read as a string.
        HistoryVideoModel entity = new HistoryVideoModel(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // url
            cursor.getInt(offset + 1), // vid
            cursor.getLong(offset + 2), // aid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // topicId
            cursor.getLong(offset + 4), // position
            cursor.getShort(offset + 5) != 0, // isLocal
            cursor.getShort(offset + 6) != 0, // isComplete
            cursor.getLong(offset + 7), // durationTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // type
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // name
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // path
            cursor.getLong(offset + 11), // playTime
            cursor.getShort(offset + 12) != 0, // isAlbun
            cursor.getShort(offset + 13) != 0, // isCloudPlay
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // st
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // sn
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HistoryVideoModel entity, int offset) {
        // This fills an existing entity in place, using the same column mapping as the constructor
        // form.
        entity.setUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setVid(cursor.getInt(offset + 1));
        entity.setAid(cursor.getLong(offset + 2));
        entity.setTopicId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPosition(cursor.getLong(offset + 4));
        entity.setIsLocal(cursor.getShort(offset + 5) != 0);
        entity.setIsComplete(cursor.getShort(offset + 6) != 0);
        entity.setDurationTime(cursor.getLong(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPlayTime(cursor.getLong(offset + 11));
        entity.setIsAlbun(cursor.getShort(offset + 12) != 0);
        entity.setIsCloudPlay(cursor.getShort(offset + 13) != 0);
        entity.setSt(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSn(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(HistoryVideoModel entity, long rowId) {
        // Because _id is declared INTEGER PRIMARY KEY, it is the row's rowid. The id returned by
        // the insert is therefore the stored key.
        entity.setAid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HistoryVideoModel entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getAid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(HistoryVideoModel entity) {
        // The primitive key is always present, so this cannot tell a new entity from a stored one
        // and throws instead.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
