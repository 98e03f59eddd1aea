/*
 * Wraps one greenDAO session over a single SQLite database and offers load, insert, replace and
 * delete helpers for the article, collected article, language, language detail, online language,
 * map point and Wi-Fi tables. getInstance creates the shared instance on first use. Its
 * constructor opens the writable database and takes every DAO from the same session, so all
 * helpers work on DAOs bound to that one session. Bulk insert helpers either add rows with
 * insert-or-replace or first empty the table so the list replaces its contents, and both forms
 * ignore an empty or null list. Several reads lock on a DAO object, while writes call the DAO
 * directly.
 */
package cn.talvizo.silkroad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import cn.talvizo.silkroad.model.ArticleList;

import java.util.Comparator;
import java.util.List;

public class DatabaseManager {

    private final static String TAG = "DatabaseManager";

    /**
     * 静态单例
     */
    private static DatabaseManager mInstance = null;

    /**
     * 数据库名称
     */
    private static final String DB_NAME = "cn-talvizo-silkroad-db";

    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase db;
    private LanguageItemDao itemDao;
    private LanguageDetailItemDao detailDao;
    private LanguageOnlineItemDao onlineDao;
    private MapCollectedPointItemDao mapCollectedPointItemDao;
    private MapRecommendedPointItemDao mapRecommendedPointItemDao;
    private WifiApItemDao wifiApItemDao;
    private ArticleDao articleDao;
    private ColllectArticleDao colllectArticleDao;
    private JourneyInfoDao journeyInfoDao;

    /**
     * Reached only through getInstance. It opens or creates the database file named by DB_NAME
     * synchronously, so the first getInstance call bears that cost.
     */
    private DatabaseManager(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
        this.db = helper.getWritableDatabase();
        this.daoMaster = new DaoMaster(db);
        this.daoSession = daoMaster.newSession();
        this.itemDao = daoSession.getLanguageItemDao();
        this.detailDao = daoSession.getLanguageDetailItemDao();
        this.onlineDao = daoSession.getLanguageOnlineItemDao();
        this.articleDao = daoSession.getArticleDao();
        this.colllectArticleDao = daoSession.getCollectArticleDao();
        this.journeyInfoDao = daoSession.getJourneyInfoDao();
        this.mapCollectedPointItemDao = daoSession.getMapCollectedPointItemDao();
        this.mapRecommendedPointItemDao = daoSession.getMapRecommendedPointItemDao();
        this.wifiApItemDao = daoSession.getWifiApItemDao();
    }

    /**
     * 使用单例模式获取操作对象
     */
    public static DatabaseManager getInstance(Context context) {
        // The context is used only when the instance is first created; later calls return the
        // existing instance and ignore the argument. The outer check skips the class lock once the
        // instance exists.
        if (mInstance == null) {
            synchronized (DatabaseManager.class) {
                if (mInstance == null) {
                    synchronized (DatabaseManager.class) {
                        mInstance = new DatabaseManager(context);
                    }
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取所有article
     *
     * @return
     */
    public List<Article> getArticles() {
        // Locking on the DAO makes concurrent callers of this method read one after another. It
        // returns every row, or an empty list when the table is empty.
        synchronized (articleDao) {
            return articleDao.loadAll();
        }
    }

    /**
     * An empty or null list leaves the table untouched; a non-empty one is added to the stored
     * articles.
     */
    public void insertArticles(List<Article> entities) {
        // Rows whose key is already stored are overwritten, and the whole list is written in one
        // transaction.
        if (null != entities && entities.size() > 0) {
            articleDao.insertOrReplaceInTx(entities);
        }
    }

    /**
     * Searches the rows of type "collect" for one whose stored text, parsed as an ArticleList, has
     * a first article with this docId. On the first match it writes entity with insert-or-replace
     * and stops. If no row matches, nothing is written.
     */
    public void updateArticle(Article entity, String docId) {
        List<Article> list = articleDao.queryBuilder().where(
        		ArticleDao.Properties.Type.eq("collect")).list();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Article temp = list.get(i);
                try {
                    // A text that fails to parse, or parses to an empty list so that get(0)
                    // throws, is caught below, logged and skipped. A null docId also throws inside
                    // the try on every row, so it writes nothing.
                    ArticleList articleList = new ArticleList(temp.getText());
                    cn.talvizo.silkroad.model.Article real = articleList.getArticles().get(0);
                    if (docId.equals(real.getDocId())) {
                        articleDao.insertOrReplace(entity);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
    
    public void updateArticle(Article entity) {
    	articleDao.insertOrReplace(entity);
    }
    
    /**
     * The single entity goes in as a one-element batch, so it is written in its own transaction.
     */
    public void insertArticle(Article entity) {
    	articleDao.insertOrReplaceInTx(entity);
    }
    
    /**
     * Deletes the rows of this type in one statement (the table has no key to delete by).
     */
    public void deleteArticle(String type) {
    	// Builds one DELETE filtered on TYPE through the query builder. Entity objects already
    	// loaded are not detached from the DAO.
    	articleDao.queryBuilder().where(
        		ArticleDao.Properties.Type.eq(type)).buildDelete().executeDeleteWithoutDetachingEntities();
    }
    

    /**
     * Matches Type exactly, for example "collect" for the rows that updateArticle(entity, docId)
     * searches; no match gives an empty list.
     */
    public List<Article> getArticles(String type) {
        return articleDao.queryBuilder().where(
        		ArticleDao.Properties.Type.eq(type)).list();
    }
    
    /**
     * Replaces the whole collected-article table with the list: existing rows are deleted first,
     * then the list is inserted in one transaction. An empty or null list keeps the current rows.
     */
    public void insertCollectArticles(List<CollectArticle> entities) {
        if (null != entities && entities.size() > 0) {
            colllectArticleDao.deleteAll();
            colllectArticleDao.insertOrReplaceInTx(entities);
        }
    }

    /**
     * Same search as updateArticle(entity, docId), but over every collected-article row with no
     * type filter. The first row whose parsed first article carries docId triggers the write, and
     * parse failures are logged and skipped.
     */
    public void updateCollectArticle(CollectArticle entity, String docId) {
        List<CollectArticle> list = colllectArticleDao.queryBuilder().list();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                CollectArticle temp = list.get(i);
                try {
                    ArticleList articleList = new ArticleList(temp.getText());
                    cn.talvizo.silkroad.model.Article real = articleList.getArticles().get(0);
                    if (docId.equals(real.getDocId())) {
                    	colllectArticleDao.insertOrReplace(entity);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
    
    public void updateCollectArticle(CollectArticle entity) {
    	colllectArticleDao.insertOrReplace(entity);
    }
    
    public void insertCollectArticle(CollectArticle entity) {
    	colllectArticleDao.insertOrReplaceInTx(entity);
    }
    
    /**
     * Loads every collected-article row and deletes them one at a time, each with its own delete
     * call. An empty table does nothing.
     */
    public void deleteCollectArticle(String type) {
    	List<CollectArticle> list = colllectArticleDao.queryBuilder().list();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                CollectArticle temp = list.get(i);
                colllectArticleDao.delete(temp);
            }
        }
    }
    
    
    public List<CollectArticle> getCollectArticle() {
        return colllectArticleDao.queryBuilder().list();
    }
    
    /**
     * Runs the same query on the article table as getArticles(type).
     */
    public List<Article> getJourneyInfo(String type) {
        return articleDao.queryBuilder().where(
        		ArticleDao.Properties.Type.eq(type)).list();
    }
    /**
     * 获取所有语言
     *
     * @return
     */
    public List<LanguageItem> getLanguageItems() {
        synchronized (itemDao) {
            return itemDao.loadAll();
        }
    }

    /**
     * 获取本地语言
     *
     * @param languageID
     * @return
     */
    public LanguageItem getLanguageItem(String languageID) {
        // A null or empty id returns null without touching the database; otherwise load returns
        // null when no row has this key.
        if (TextUtils.isEmpty(languageID)) {
            return null;
        }
        synchronized (itemDao) {
            return itemDao.load(languageID);
        }
    }

    /**
     * 保存所有语言
     *
     * @param entities 所有语言
     */
    public void insertLanguageItems(List<LanguageItem> entities) {
        // The table is cleared before the insert, so the list becomes the full set of languages.
        // An empty or null list leaves the stored ones as they are.
        if (null != entities && entities.size() > 0) {
            itemDao.deleteAll();
            itemDao.insertOrReplaceInTx(entities);
        }
    }

    /**
     * 更新语言
     *
     * @param entity 更新的语言对象
     */
    public void updateLanguageItem(LanguageItem entity) {
        if (null != entity) {
            itemDao.insertOrReplace(entity);
        }
    }

    /**
     * 根据语言ID，获取该语言下的所有条目
     *
     * @param languageID
     * @return
     */
    public List<LanguageDetailItem> getDetailItems(String languageID) {
        // Only a six-character language id is queried; any other id returns null, not an empty
        // list. Ids are compared as text, inclusive, between the id followed by "000" and by
        // "999". For example, "100001" selects "100001000" to "100001999", so "100001042" is
        // returned and "100002000" is not. No ordering is requested.
        Log.i(TAG, "getDetailItems -> " + languageID);
        List<LanguageDetailItem> items = null;
        if (!TextUtils.isEmpty(languageID)
                && languageID.length() == 6) {
            items = detailDao.queryBuilder().where(
                    LanguageDetailItemDao.Properties.Id.between(languageID + "000", languageID + "999")
            ).list();
        }
        return items;
    }

    /**
     * Orders detail items by id in string order, so "100001002" comes before "100001010".
     */
    class DetailSort implements Comparator<LanguageDetailItem> {
        @Override
        public int compare(LanguageDetailItem lhs, LanguageDetailItem rhs) {
            return lhs.getId().compareTo(rhs.getId());
        }
    }

    /**
     * 获取LanguageDetailItem
     *
     * @param detailItemID
     * @return
     */
    public LanguageDetailItem getDetailItem(String detailItemID) {
        if (TextUtils.isEmpty(detailItemID)) {
            return null;
        }
        synchronized (detailDao) {
            return detailDao.load(detailItemID);
        }
    }

    /**
     * 存储条目
     *
     * @param entities 要存储的条目对象
     */
    public void insertDetailItems(List<LanguageDetailItem> entities) {
        // Unlike insertLanguageItems, existing detail rows are kept: ids already stored are
        // overwritten and new ones are added.
        if (null != entities && entities.size() > 0) {
            detailDao.insertOrReplaceInTx(entities);
        }
    }

    /**
     * 更新LanguageDetailItem
     *
     * @param entity LanguageDetailItem
     */
    public void updateLanguageDetail(LanguageDetailItem entity) {
        if (null != entity) {
            detailDao.insertOrReplace(entity);
        }
    }

    /**
     * 获取所有在线语言信息
     *
     * @return
     */
    public List<LanguageOnlineItem> getOnlineItems() {
        synchronized (onlineDao) {
            return onlineDao.loadAll();
        }
    }

    /**
     * 根据在线语言ID，查询该条目
     *
     * @param onlineID
     * @return
     */
    public LanguageOnlineItem getOnlineItem(String onlineID) {
        if (TextUtils.isEmpty(onlineID)) {
            return null;
        }
        synchronized (onlineDao) {
            return onlineDao.load(onlineID);
        }
    }

    /**
     * 保存所有的在线语言
     *
     * @param entities
     */
    public void insertOnlineItems(List<LanguageOnlineItem> entities) {
        // Clears the table first, so the list replaces all online entries; an empty or null list
        // keeps them.
        if (null != entities && entities.size() > 0) {
            onlineDao.deleteAll();
            onlineDao.insertOrReplaceInTx(entities);
        }
    }

    /**
     * 保存单条在线语言
     *
     * @param entity
     */
    public void insertOnlineItem(LanguageOnlineItem entity) {
        if (entity != null) {
            onlineDao.insertOrReplace(entity);
        }
    }

    /**
     * 更新在线语言
     *
     * @param entity
     */
    public void updateOnlineItem(LanguageOnlineItem entity) {
        // Entities with a null or empty key are ignored. Otherwise insert-or-replace also creates
        // the row if it is absent.
        if (null != entity && !TextUtils.isEmpty(entity.getKey())) {
            onlineDao.insertOrReplace(entity);
        }
    }

    /**
     * 删除在线语言
     *
     * @param entity
     */
    public void deleteOnlineItem(LanguageOnlineItem entity) {
        // The same key check guards the delete, so an entity without a key is skipped.
        if (null != entity && !TextUtils.isEmpty(entity.getKey())) {
            onlineDao.delete(entity);
        }
    }

    //获取所有收藏地点信息
    public List<MapCollectedPointItem> getMapCollectedPointItems() {
        synchronized (onlineDao) {
            return mapCollectedPointItemDao.loadAll();
        }
    }

    //获取未上传所有收藏地点信息
    public List<MapCollectedPointItem> getUnUpLoadMapCollectedPointItems() {
        Log.i(TAG, "getUnUpLoadMapCollectedPointItems ");
        // Filters on the UpLoad column being equal to 1, with no ordering.
        return mapCollectedPointItemDao.queryBuilder().where(MapCollectedPointItemDao.Properties.UpLoad.eq(1)).list();
    }

    //根据上传时间获取最新的一条数据
    public List<MapCollectedPointItem> getNewestMapCollectedPointItem() {
        synchronized (mapCollectedPointItemDao) {
            // Sorts by Time in descending order and keeps one row, so the list holds at most the
            // row with the largest Time, and is empty when the table is empty.
            return mapCollectedPointItemDao.queryBuilder().orderDesc(MapCollectedPointItemDao.Properties.Time).limit(1).list();
        }
    }

    /**
     * 根据ID，查询该条目
     *
     * @param id
     * @return
     */
    public MapCollectedPointItem getMapCollectedPointItem(Long id) {
        if (id == null) {
            return null;
        }
        synchronized (mapCollectedPointItemDao) {
            return mapCollectedPointItemDao.load(id);
        }
    }

    /**
     * 保存所有的
     *
     * @param entities
     */
    public void insertMapCollectedPointItems(List<MapCollectedPointItem> entities) {
        if (null != entities && entities.size() > 0) {
            mapCollectedPointItemDao.insertOrReplaceInTx(entities);
        }
    }

    /**
     * 保存单条
     *
     * @param entity
     */
    public long insertMapCollectedPointItem(MapCollectedPointItem entity) {
        // Returns 0 for a null entity and otherwise the row id reported by insert. This is a plain
        // insert, not insert-or-replace like most writes here.
        long row = 0;
        if (null != entity) {
            row = mapCollectedPointItemDao.insert(entity);
        }
        return row;
    }

    /**
     * 更新收藏地点信息
     *
     * @param entity
     */
    public long updateMapCollectedPointItem(MapCollectedPointItem entity) {
        return mapCollectedPointItemDao.insertOrReplace(entity);
    }

    public long getCollectedMapPoints() {
        return mapCollectedPointItemDao.queryBuilder().count();
    }

    /**
     * 删除
     *
     * @param entity
     */
    public void deleteMapCollectedPointItem(MapCollectedPointItem entity) {
        mapCollectedPointItemDao.delete(entity);
    }

    public void clearMapCollectedPointDB() {
        mapCollectedPointItemDao.deleteAll();
    }

    //获取系统所有推荐地点信息
    public List<MapRecommendedPointItem> getMapRecommendedPointItems() {
        synchronized (onlineDao) {
            return mapRecommendedPointItemDao.loadAll();
        }
    }

    //根据上传时间获取最新的一条数据
    public List<MapRecommendedPointItem> getNewestMapRecommendedPointItem() {
        synchronized (mapRecommendedPointItemDao) {
            return mapRecommendedPointItemDao.queryBuilder().orderDesc(MapRecommendedPointItemDao.Properties.Time).limit(1).list();
        }
    }

    /**
     * 保存所有的
     *
     * @param entities
     */
    public void insertMapRecommendedPointItems(List<MapRecommendedPointItem> entities) {
        // Adds to or overwrites the stored points; the table is not cleared first.
        if (null != entities && entities.size() > 0) {
            mapRecommendedPointItemDao.insertOrReplaceInTx(entities);
        }
    }

    /**
     * 保存单条
     *
     * @param entity
     */
    public void insertMapRecommendedPointItem(MapRecommendedPointItem entity) {
        if (null != entity) {
            mapRecommendedPointItemDao.insertOrReplace(entity);
        }
    }

    /**
     * 更新推荐地点信息
     *
     * @param entity
     */
    public long updateMapRecommendedPointItem(MapRecommendedPointItem entity) {
        return mapRecommendedPointItemDao.insertOrReplace(entity);
    }

    public long getRecommendedMapPoints() {
        return mapRecommendedPointItemDao.queryBuilder().count();
    }

    /**
     * 删除
     *
     * @param entity
     */
    public void deleteMapRecommendedPointItem(MapRecommendedPointItem entity) {
        mapRecommendedPointItemDao.delete(entity);
    }

    public void clearMapRecommendedPointDB() {
        mapRecommendedPointItemDao.deleteAll();
    }

    /**
     * Empties the language, language detail, article and collected map point tables. The
     * collected-article, online language, recommended point, Wi-Fi and journey tables keep their
     * rows.
     */
    public void clearDB() {
        itemDao.deleteAll();
        detailDao.deleteAll();
        articleDao.deleteAll();
        mapCollectedPointItemDao.deleteAll();
    }

    //获取本地存储的wifi简易信息
    public List<WifiApItem> getWifiAPs() {
        synchronized (wifiApItemDao) {
            return wifiApItemDao.loadAll();
        }
    }

    public WifiApItem getWifiAp(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        synchronized (wifiApItemDao) {
            return wifiApItemDao.load(key);
        }
    }

    //保存单条数据
    public void insertWifiAP(WifiApItem item) {
        if (item != null) {
            wifiApItemDao.insert(item);
        }
    }

    //保存所有的
    public void insertWifiAPs(List<WifiApItem> items) {
        // Clears the Wi-Fi table before inserting, so the list replaces its contents. An empty or
        // null list keeps the current rows.
        if (null != items && items.size() > 0) {
            wifiApItemDao.deleteAll();
            wifiApItemDao.insertOrReplaceInTx(items);
        }
    }

    //更新
    public void updateWifiAP(WifiApItem item) {
        wifiApItemDao.insertOrReplace(item);
    }
}
