package com.fentedex.activeandroid.query;

import com.fentedex.activeandroid.Model;

/**
 * SELECT * of a model's table.
 */
public final class Select {
    public From from(Class<? extends Model> table) {
        return new From(table);
    }
}
