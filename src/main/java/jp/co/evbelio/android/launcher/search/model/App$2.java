package jp.co.evbelio.android.launcher.search.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Transaction body for App.addTag.
 */
class App$2 implements Callable {

    final App app;
    final Dao tagsDao;
    final String value;
    final Dao appDao;
    final Dao tagIndexDao;
    final Context context;

    App$2(App app, Dao tagsDao, String value,
                 Dao appDao, Dao tagIndexDao, Context context) {

        this.app = app;
        this.tagsDao = tagsDao;
        this.value = value;
        this.appDao = appDao;
        this.tagIndexDao = tagIndexDao;
        this.context = context;
    }

    @Override
    public Boolean call() throws SQLException {

        Tags tags = TagAccessor.loadTags(tagsDao, this.app.getTagKey());
        boolean success;

        if (tags.getValues().contains(value)) {

            // 登録済み

            success = false;

        } else {

            // Returning false below does not roll back. The tag saved here stays when no App rows
            // exist for the package.
            tags.add(value);

            tagsDao.createOrUpdate(tags);

            QueryBuilder builder = appDao.queryBuilder();
            Where where = builder.where();
            where.eq(App.PACKAGE_NAME, app.packageName);

            List apps = builder.query();

            if (apps == null || apps.size() == 0) {

                success = false;

            } else {

                HashMap tagIndexDic = TagAccessor.loadIndexMap(tagIndexDao);

                // Creates the TagIndex for a new value before refreshing, so every row's index can
                // include it.
                if (!tagIndexDic.containsKey(value)) {
                    TagIndex index = TagAccessor.createIndex(this.context, tagIndexDao, value);
                    tagIndexDic.put(value, index.index);
                }

                app.refreshIndexByApps(tags, apps, tagIndexDic, this.context, appDao);
                success = true;

            }
        }

        return Boolean.valueOf(success);
    }
}
