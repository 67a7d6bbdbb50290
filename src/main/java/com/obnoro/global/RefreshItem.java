/*
 * Pairs a currency name with a column name, both public and mutable.
 */
package com.obnoro.global;

public class RefreshItem {
    public String currencyname;
    public String columnname;

    public RefreshItem(String currencyname, String columnname) {
        this.currencyname = currencyname;
        this.columnname = columnname;
    }
}
