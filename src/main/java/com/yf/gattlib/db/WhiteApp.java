package com.yf.gattlib.db;

import com.yf.lib.log.Logger;

import org.xutils.DbManager;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification white list, kept in a table: the packages whose notifications go to the watch.
 */
@Table(name = "white_app")
public class WhiteApp {

    private static final String TAG = "WhiteApp";
    private static final DbManager.DaoConfig CONFIG = new DbManager.DaoConfig().setDbName("gattlib.db");

    @Column(name = "pkg", isId = true, autoGen = false)
    public String pkg;

    public static List<WhiteApp> obtainAllWhiteApp() {
        try {
            List<WhiteApp> apps = x.getDb(CONFIG).findAll(WhiteApp.class);
            if (apps != null) {
                return apps;
            }
        } catch (DbException e) {
            Logger.error(TAG, "read failed " + e);
        }
        return new ArrayList<>();
    }

    public static boolean isWhiteApp(String pkg) {
        try {
            return x.getDb(CONFIG).findById(WhiteApp.class, pkg) != null;
        } catch (DbException e) {
            Logger.error(TAG, "read failed " + e);
            return false;
        }
    }

    public static void addWhiteApp(String pkg) {
        WhiteApp app = new WhiteApp();
        app.pkg = pkg;
        try {
            x.getDb(CONFIG).replace(app);
        } catch (DbException e) {
            Logger.error(TAG, "add failed " + e);
        }
    }

    public static void removeWhiteApp(String pkg) {
        try {
            x.getDb(CONFIG).deleteById(WhiteApp.class, pkg);
        } catch (DbException e) {
            Logger.error(TAG, "remove failed " + e);
        }
    }
}
