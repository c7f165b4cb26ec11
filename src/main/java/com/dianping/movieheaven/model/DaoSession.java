package com.dianping.movieheaven.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig historyVideoModelDaoConfig;
    private final DaoConfig downloadVideoModelDaoConfig;

    private final HistoryVideoModelDao historyVideoModelDao;
    private final DownloadVideoModelDao downloadVideoModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each session clones the shared config, so its identity scope is its own. A DAO class
        // missing from the map throws here.
        historyVideoModelDaoConfig = daoConfigMap.get(HistoryVideoModelDao.class).clone();
        historyVideoModelDaoConfig.initIdentityScope(type);

        downloadVideoModelDaoConfig = daoConfigMap.get(DownloadVideoModelDao.class).clone();
        downloadVideoModelDaoConfig.initIdentityScope(type);

        historyVideoModelDao = new HistoryVideoModelDao(historyVideoModelDaoConfig, this);
        downloadVideoModelDao = new DownloadVideoModelDao(downloadVideoModelDaoConfig, this);

        registerDao(HistoryVideoModel.class, historyVideoModelDao);
        registerDao(DownloadVideoModel.class, downloadVideoModelDao);
    }
    
    /**
     * Clears any cached entities of both DAOs. A session from open() has no scope to clear.
     */
    public void clear() {
        historyVideoModelDaoConfig.clearIdentityScope();
        downloadVideoModelDaoConfig.clearIdentityScope();
    }

    public HistoryVideoModelDao getHistoryVideoModelDao() {
        return historyVideoModelDao;
    }

    public DownloadVideoModelDao getDownloadVideoModelDao() {
        return downloadVideoModelDao;
    }

    /** Opens (creating if needed) the database and returns a session; stands in for a generated DaoMaster. */
    public static DaoSession open(Context context, String name) {
        // Version 1. Raising it runs onUpgrade, which drops both tables and all their rows before
        // recreating them.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase sqLiteDatabase) {
                Database db = new StandardDatabase(sqLiteDatabase);
                // Created without IF NOT EXISTS; onCreate runs only on a new database file.
                HistoryVideoModelDao.createTable(db, false);
                DownloadVideoModelDao.createTable(db, false);
            }

            @Override
            public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
                Database db = new StandardDatabase(sqLiteDatabase);
                HistoryVideoModelDao.dropTable(db, true);
                DownloadVideoModelDao.dropTable(db, true);
                onCreate(sqLiteDatabase);
            }
        };
        // Creating or upgrading happens here, on the calling thread.
        Database db = new StandardDatabase(helper.getWritableDatabase());
        Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap = new HashMap<Class<? extends AbstractDao<?, ?>>, DaoConfig>();
        daoConfigMap.put(HistoryVideoModelDao.class, new DaoConfig(db, HistoryVideoModelDao.class));
        daoConfigMap.put(DownloadVideoModelDao.class, new DaoConfig(db, DownloadVideoModelDao.class));
        // With no identity scope, every query builds new entity objects, so two loads of one row
        // give distinct instances.
        return new DaoSession(db, IdentityScopeType.None, daoConfigMap);
    }

}
