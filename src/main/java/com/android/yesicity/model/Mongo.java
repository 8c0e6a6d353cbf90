/*
 * Base for Sprinkles models that adds two empty hooks and a single-row lookup. findById builds the
 * WHERE clause from the key model, loads at most one row and calls afterFind on it, so subclasses
 * can rebuild fields that are not columns.
 */
package com.android.yesicity.model;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.Query;
import se.emilsjolander.sprinkles.Utils;

public abstract class Mongo extends Model {

    protected void afterFind() {
    }

    protected void prepareModel() {
    }

    public static <T extends Mongo> T findById(Class<T> clazz, T keyModel) {
        String where = Utils.getWhereStatement(keyModel);
        String stmt = String.format("SELECT * FROM %s WHERE %s LIMIT 1", Utils.getTableName(clazz), where);
        T item = Query.one(clazz, stmt).get();
        if(item!=null) {
            item.afterFind();
        }
        return item;
    }
}
