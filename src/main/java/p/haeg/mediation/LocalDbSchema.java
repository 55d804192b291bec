/*
 * Supplies SQL that creates three local SQLite tables, along with the list of their names. Each
 * list is built lazily into a static field on first request. Both getters rebuild their list when
 * it is null or empty, and otherwise return the same shared mutable list. A caller that empties a
 * list therefore causes a rebuild on the next call.
 */
package p.haeg.mediation;

import java.util.ArrayList;
import java.util.List;

public class LocalDbSchema {

    public static List<String> createStatements;
    public static List<String> tableNames;

    public static List<String> getCreateStatements() {
        if (createStatements == null || createStatements.isEmpty()) {
            createStatements = new ArrayList<>();

            // Every statement uses IF NOT EXISTS, so running these each time the database opens
            // does not fail on tables already present. An existing table keeps its old layout, so
            // a column added here does not reach databases where the table already exists. In this
            // table only puuid and iuuid are NOT NULL, and the counters and flags default to 0.
            createStatements.add("CREATE TABLE IF NOT EXISTS abnormal_table (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "puuid TEXT NOT NULL, " +
                    "iuuid TEXT NOT NULL, " +
                    "cid TEXT, " +
                    "uid TEXT, " +
                    "adt INTEGER, " +
                    "adf INTEGER, " +
                    "adfc INTEGER, " +
                    "ab INTEGER, " +
                    "anv TEXT, " +
                    "clicked INTEGER DEFAULT 0, " +
                    "closed INTEGER DEFAULT 0, " +
                    "killed INTEGER DEFAULT 0, " +
                    "blocked INTEGER DEFAULT 0, " +
                    "blocked_triggers TEXT, " +
                    "clicks INTEGER DEFAULT 0, " +
                    "duration INTEGER, " +
                    "dt INTEGER, " +
                    "et INTEGER DEFAULT -1, " +
                    "rt INTEGER DEFAULT -1, " +
                    "bt INTEGER DEFAULT -1 " +
                    ");");

            // Unlike abnormal_table, this table has no NOT NULL column, so a row can be inserted
            // with every column left to its default or null.
            createStatements.add("CREATE TABLE IF NOT EXISTS abnormal_agg_table (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "guuid TEXT, " +
                    "cid TEXT, " +
                    "uid TEXT, " +
                    "adt INTEGER, " +
                    "adf INTEGER, " +
                    "adfc INTEGER, " +
                    "ads INTEGER DEFAULT 0, " +
                    "prev_seen INTEGER, " +
                    "last_seen INTEGER DEFAULT -1 " +
                    ");");

            // sample_time defaults to 0, and none of these columns is NOT NULL.
            createStatements.add("CREATE TABLE IF NOT EXISTS sample_table (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "cid TEXT, " +
                    "adnid INTEGER, " +
                    "adf INTEGER, " +
                    "adfp INTEGER, " +
                    "adfc INTEGER, " +
                    "sample_time INTEGER DEFAULT 0 " +
                    ");");
        }
        return createStatements;
    }

    /**
     * The names follow the same order as the CREATE statements, so index i in both lists refers to
     * the same table.
     */
    public static List<String> getTableNames() {
        if (tableNames == null || tableNames.isEmpty()) {
            tableNames = new ArrayList<>();

            tableNames.add("abnormal_table");
            tableNames.add("abnormal_agg_table");
            tableNames.add("sample_table");
        }
        return tableNames;
    }
}
