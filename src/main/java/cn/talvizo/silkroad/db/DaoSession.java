/*
 * Creates and holds one DAO for each of nine entity types on a single SQLite database, and lets
 * callers fetch each DAO or clear their caches. The constructor takes the shared per-DAO configs
 * from the map and clones each one, so this session gets its own identity scope of the requested
 * type. It then builds every DAO from its clone with this session as owner. Each DAO is registered
 * under its entity class so the base session can route calls by entity type. The config fields are
 * kept so clear can reach the same identity scopes the DAOs use.
 */
package cn.talvizo.silkroad.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * One cloned config per DAO; each holds the identity scope that both its DAO and clear work
     * on.
     */
    private final DaoConfig languageItemDaoConfig;
    private final DaoConfig languageOnlineItemDaoConfig;
    private final DaoConfig languageDetailItemDaoConfig;
    private final DaoConfig articleDaoConfig;
    private final DaoConfig collectArticleDaoConfig;
    private final DaoConfig journeyDaoConfig;
    private final DaoConfig mapCollectedPointItemDaoConfig;
    private final DaoConfig mapRecommendedPointItemDaoConfig;
    private final DaoConfig wifiAPItemDaoConfig;

    /**
     * Each DAO is created once in the constructor and returned unchanged by its getter, so every
     * caller shares the same instance for the life of the session.
     */
    private final LanguageItemDao languageItemDao;
    private final LanguageOnlineItemDao languageOnlineItemDao;
    private final LanguageDetailItemDao languageDetailItemDao;
    private final ArticleDao articleDao;
    private final ColllectArticleDao colllectArticleDao;
    private final JourneyInfoDao journeyInfoDao;
    private final MapCollectedPointItemDao mapCollectedPointItemDao;
    private final MapRecommendedPointItemDao mapRecommendedPointItemDao;
    private final WifiApItemDao wifiApItemDao;
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        // Every DAO class must be a key in daoConfigMap; a missing entry makes get return null and
        // clone throw a NullPointerException, ending construction. Cloning leaves the map's config
        // untouched, so several sessions can be built from one map, each with its own scope.
        languageItemDaoConfig = daoConfigMap.get(LanguageItemDao.class).clone();
        languageItemDaoConfig.initIdentityScope(type);
        
        languageOnlineItemDaoConfig  = daoConfigMap.get(LanguageOnlineItemDao.class).clone();
        languageOnlineItemDaoConfig.initIdentityScope(type);
        
        languageDetailItemDaoConfig  = daoConfigMap.get(LanguageDetailItemDao.class).clone();
        languageDetailItemDaoConfig.initIdentityScope(type);
        articleDaoConfig = daoConfigMap.get(ArticleDao.class).clone();
        articleDaoConfig.initIdentityScope(type);
        collectArticleDaoConfig = daoConfigMap.get(ColllectArticleDao.class).clone();
        collectArticleDaoConfig.initIdentityScope(type);
        
        journeyDaoConfig = daoConfigMap.get(JourneyInfoDao.class).clone();
        journeyDaoConfig.initIdentityScope(type);
        mapCollectedPointItemDaoConfig = daoConfigMap.get(MapCollectedPointItemDao.class).clone();
        mapCollectedPointItemDaoConfig.initIdentityScope(type);
        
        mapRecommendedPointItemDaoConfig = daoConfigMap.get(MapRecommendedPointItemDao.class).clone();
        mapRecommendedPointItemDaoConfig.initIdentityScope(type);
        
        wifiAPItemDaoConfig = daoConfigMap.get(WifiApItemDao.class).clone();
        wifiAPItemDaoConfig.initIdentityScope(type);



        // DAOs are built only after every config has its identity scope, since each DAO takes its
        // config at construction and receives this session as its owner.
        languageItemDao = new LanguageItemDao(languageItemDaoConfig, this);
        languageOnlineItemDao = new LanguageOnlineItemDao(languageOnlineItemDaoConfig, this);
        languageDetailItemDao = new LanguageDetailItemDao(languageDetailItemDaoConfig, this);
        articleDao = new ArticleDao(articleDaoConfig, this);
        colllectArticleDao = new ColllectArticleDao(collectArticleDaoConfig, this);
        journeyInfoDao = new JourneyInfoDao(journeyDaoConfig, this);

        mapCollectedPointItemDao = new MapCollectedPointItemDao(mapCollectedPointItemDaoConfig, this);
        mapRecommendedPointItemDao = new MapRecommendedPointItemDao(mapRecommendedPointItemDaoConfig, this);
        wifiApItemDao = new WifiApItemDao(wifiAPItemDaoConfig, this);

        // Registration ties each entity class to its DAO, so session calls given an entity reach
        // the right table.
        registerDao(LanguageItem.class, languageItemDao);
        registerDao(LanguageOnlineItem.class, languageOnlineItemDao);
        registerDao(LanguageDetailItem.class, languageDetailItemDao);
        registerDao(Article.class, articleDao);
        registerDao(CollectArticle.class, colllectArticleDao);

        registerDao(JourneyInfo.class, journeyInfoDao);

        registerDao(MapCollectedPointItem.class,mapCollectedPointItemDao);
        registerDao(MapRecommendedPointItem.class,mapRecommendedPointItemDao);
        
        registerDao(WifiApItem.class, wifiApItemDao);

    }
    
    /**
     * Empties every identity scope so entities cached earlier are no longer handed back from
     * memory; rows in the database are not touched.
     */
    public void clear() {
        languageItemDaoConfig.getIdentityScope().clear();
        languageOnlineItemDaoConfig.getIdentityScope().clear();
        languageDetailItemDaoConfig.getIdentityScope().clear();
        articleDaoConfig.getIdentityScope().clear();
        collectArticleDaoConfig.getIdentityScope().clear();
        journeyDaoConfig.getIdentityScope().clear();
        mapCollectedPointItemDaoConfig.getIdentityScope().clear();
        mapRecommendedPointItemDaoConfig.getIdentityScope().clear();
        wifiAPItemDaoConfig.getIdentityScope().clear();
    }

    public LanguageItemDao getLanguageItemDao() {
        return languageItemDao;
    }

    public LanguageOnlineItemDao getLanguageOnlineItemDao() {
		return languageOnlineItemDao;
	}

	public LanguageDetailItemDao getLanguageDetailItemDao() {
		return languageDetailItemDao;
	}

	public ArticleDao getArticleDao() {
        return articleDao;
    }

	public ColllectArticleDao getCollectArticleDao() {
		return colllectArticleDao;
	}

	public JourneyInfoDao getJourneyInfoDao() {
		return journeyInfoDao;
	}
	
	public MapCollectedPointItemDao getMapCollectedPointItemDao() {
		return mapCollectedPointItemDao;
	}

	public MapRecommendedPointItemDao getMapRecommendedPointItemDao() {
		return mapRecommendedPointItemDao;
	}

	public WifiApItemDao getWifiApItemDao() {
        return wifiApItemDao;
    }

    
}
