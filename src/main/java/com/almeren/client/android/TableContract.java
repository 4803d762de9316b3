/*
 * The base that a concrete table extends to give its schema and to turn a JsonEntity into
 * ContentValues. The base supplies the database file name, the table name, and the _id column that
 * DaemonController orders and bounds its syncs by. TableBuilder puts together the CREATE TABLE
 * text one column at a time.
 */
package com.almeren.client.android;

import android.content.ContentValues;

/**
 * Base of the agent's table contracts: the table's name, its schema, and how an entity becomes a
 * row. The agent and account names give the name of the database that holds the table.
 */
abstract class TableContract {

    private final String agentName;
    private final String accountName;
    private final String tableName;

    public TableContract(String agentName, String accountName, String tableName) {
        this.agentName = agentName;
        this.accountName = accountName;
        this.tableName = tableName;
    }

    public abstract ContentValues toContentValues(JsonEntity entity);

    public abstract String buildSchema();

    public String getDatabaseName() {
        // Example: names "agent" and "k" give "agent_k.db".
        return agentName + "_" + accountName + ".db";
    }

    public String getTableName() {
        return tableName;
    }

    public String getIdColumn() {
        return "_id";
    }

    /**
     * Starts the CREATE TABLE statement of the named table.
     */
    protected TableBuilder createTable(String name) {
        return new TableBuilder(name);
    }

    /**
     * Builds a CREATE TABLE statement a column at a time; toString gives the statement.
     */
    static class TableBuilder {
        private final String name;
        private final StringBuilder columns = new StringBuilder();

        TableBuilder(String name) {
            this.name = name;
        }

        public TableBuilder addColumn(String column, String type, String... constraints) {
            // The separator goes before every column except the first, so the list never ends with
            // a comma.
            if (columns.length() > 0) {
                columns.append(", ");
            }
            // Names, types and constraints are inserted exactly as given, with no quoting or
            // checking.
            columns.append(column).append(' ').append(type);
            for (String constraint : constraints) {
                columns.append(' ').append(constraint);
            }
            return this;
        }

        @Override
        public String toString() {
            // Example: addColumn("_id", "INTEGER", "PRIMARY KEY").addColumn("sync", "INTEGER") on
            // table t gives CREATE TABLE t (_id INTEGER PRIMARY KEY, sync INTEGER), with no
            // trailing semicolon.
            return "CREATE TABLE " + name + " (" + columns + ")";
        }
    }
}
