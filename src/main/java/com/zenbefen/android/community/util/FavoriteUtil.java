package com.zenbefen.android.community.util;

import com.dingdone.base.db.DDSqlite;
import com.zenbefen.android.community.bean.FavorBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourites, kept in the FavorBean table.
 */
public class FavoriteUtil {

    /**
     * The favourites of a module, in the order they were saved.
     */
    public static ArrayList<FavorBean> getFavorListByModule(DDSqlite fdb, String moduleId) {
        ArrayList<FavorBean> list = new ArrayList<FavorBean>();
        if (fdb == null || moduleId == null) {
            return list;
        }
        try {
            List<FavorBean> rows = fdb.findAllByWhere(FavorBean.class, "module_id=?", moduleId);
            if (rows != null) {
                list.addAll(rows);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Removes the favourite of item dataId of a module.
     */
    public static void removeFavor(DDSqlite fdb, String dataId, String moduleId) {
        if (fdb == null || dataId == null || moduleId == null) {
            return;
        }
        try {
            fdb.deleteByWhere(FavorBean.class, "data_id=? and module_id=?", dataId, moduleId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
