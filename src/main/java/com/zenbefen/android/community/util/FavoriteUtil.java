package com.zenbefen.android.community.util;

import com.dingdone.base.db.DDSqlite;
import com.zenbefen.android.community.bean.FavorBean;

import java.util.List;

/**
 * The user's favourites, kept in the FavorBean table.
 */
public class FavoriteUtil {

    /**
     * The favourites of a module, in the order they were saved.
     */
    public static List<FavorBean> getFavorListByModule(DDSqlite fdb, String moduleId) {
        // moduleId is bound as a parameter, not pasted into the SQL text.
        return fdb.findAllByWhere(FavorBean.class, "module_id=?", moduleId);
    }

    /**
     * Removes the favourite of item dataId of a module.
     */
    public static void removeFavor(DDSqlite fdb, String dataId, String moduleId) {
        // Both columns must match, so the same item saved under another module is kept.
        fdb.deleteByWhere(FavorBean.class, "data_id=? and module_id=?", dataId, moduleId);
    }
}
