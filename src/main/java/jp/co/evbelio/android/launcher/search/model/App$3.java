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
 * Transaction body for App.removeTag.
 */
class App$3 implements Callable {

    final App app;
    final Dao tagsDao;
    final String value;
    final Dao appDao;
    final Dao tagIndexDao;
    final Context context;

    App$3(App app, Dao tagsDao, String value,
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

        if (!tags.getValues().contains(value)) {

            // 登録済みではない

            success = false;

        } else {

            // The TagIndex entry for the value is kept. Only the package's tag list and the App
            // rows change.
            tags.remove(value);

            tagsDao.createOrUpdate(tags);

            QueryBuilder builder = appDao.queryBuilder();
            Where where = builder.where();
            where.eq(App.PACKAGE_NAME, app.packageName);

            List apps = builder.query();

            if (apps == null || apps.size() == 0) {

                // TODO 通るのか確認する

                success = false;

            } else {

                HashMap tagIndexDic = TagAccessor.loadIndexMap(tagIndexDao);

                app.refreshIndexByApps(tags, apps, tagIndexDic, this.context, appDao);
                success = true;

            }
        }

        return Boolean.valueOf(success);
    }
}
