/*
 * Builds the selection, argument, order and limit strings for an Android content or SQLite query.
 * One shape joins each name in selectionArgs with the operator symbol and AND. The other is a
 * two-name range clause. values supplies the ? arguments in the same order. sqlBuilder keeps a
 * readable text of column, selection and values, while constructors given a prebuilt selection
 * skip clause building.
 */
package p.haeg.mediation;

import android.content.ContentValues;

public class WhereClause {

    /**
     * Neither clause builder reads this field; it is only stored and returned by getContentValues.
     */
    public ContentValues contentValues;
    public StringBuilder selection;
    public String[] values;
    public String[] sortKeys;
    /**
     * This is set only when a clause is generated; appendDebugInfo needs it to be non-null.
     */
    public StringBuilder sqlBuilder;
    /**
     * The column is the first text of sqlBuilder and is not part of the selection string.
     */
    public String column;

    public enum SortOrder {
        ASCENDING("ASC"),
        DESCENDING("DESC");
        public static final SortOrder[] sortOrders = createSortOrders();

        public static SortOrder[] createSortOrders() {
            return new SortOrder[] {
                    ASCENDING,
                    DESCENDING
            };
        }

        public final String symbol;

        SortOrder(String symbol) {
            this.symbol = symbol;
        }
        public String getSymbol() { return symbol; }
    }

    public enum Operator {
        /**
         * Each symbol includes the ? placeholder, so appending it to a name gives text such as
         * "a=?" or "a!=?".
         */
        EQUAL("=?"),
        NOT_EQUAL("!=?");
        public static final Operator[] operators = createOperators();

        public static Operator[] createOperators() {
            return new Operator[] {
                    EQUAL,
                    NOT_EQUAL
            };
        }

        public final String symbol;

        Operator(String symbol) {
            this.symbol = symbol;
        }
        public String getSymbol() { return symbol; }
    }

    public String[] selectionArgs;
    /**
     * EQUAL is the default; only the seven-argument constructor replaces it.
     */
    public Operator operator = Operator.EQUAL;
    public SortOrder sortOrder;
    public String sortColumn;
    public String limit;

    public WhereClause(String column,
                       String[] selectionArgs,
                       String[] values) {
        this.column = column;
        this.selectionArgs = selectionArgs;
        this.values = values;
        // The range clause is built only when both arrays have exactly two entries; otherwise
        // selection stays null.
        buildRangeClause();
    }

    public WhereClause(String column,
                       String[] selectionArgs,
                       String[] values,
                       ContentValues contentValues) {
        this.column = column;
        this.contentValues = contentValues;
        this.selectionArgs = selectionArgs;
        this.values = values;
        // Example: selectionArgs {"a","b"} with values {"1","2"} gives the selection "a=? AND
        // b=?".
        buildEqualityClause();
    }

    public WhereClause(String column,
                       String[] selectionArgs,
                       String[] values,
                       Operator operator,
                       SortOrder sortOrder,
                       String sortColumn,
                       Integer limit) {
        this.column = column;
        this.selectionArgs = selectionArgs;
        this.values = values;
        this.operator = operator;
        this.sortOrder = sortOrder;
        this.sortColumn = sortColumn;
        // The limit is stored as a string for the query call; null means no limit.
        this.limit = limit != null ? limit.toString() : null;
        buildEqualityClause();
    }

    public WhereClause(String column,
                       StringBuilder selection,
                       String[] values,
                       ContentValues contentValues,
                       SortOrder sortOrder,
                       String sortColumn,
                       Integer limit) {
        this.column = column;
        this.values = values;
        this.selection = selection;
        this.contentValues = contentValues;
        this.sortOrder = sortOrder;
        this.sortColumn = sortColumn;
        this.limit = limit.toString();
    }

    /**
     * The selection is used as given, with no clause building, so sqlBuilder stays null.
     */
    public WhereClause(StringBuilder selection, String[] values) {
        this.selection = selection;
        this.values = values;
    }

    public final void buildEqualityClause() {
        // When the lengths differ, selection is left unset, so getSelection returns null rather
        // than a clause that does not match its arguments.
        if (selectionArgs != null &&
                values != null &&
                selectionArgs.length == values.length) {
            StringBuilder selectionBuilder = new StringBuilder("");
            this.sqlBuilder = new StringBuilder(column);
            for (int i = 0; i < selectionArgs.length; i++) {
                selectionBuilder.append(selectionArgs[i] + operator.getSymbol());
                // AND goes between terms only, so a single name yields just "a=?".
                if (i + 1 < selectionArgs.length) {
                    selectionBuilder.append(" AND ");
                }
            }
            selection = selectionBuilder;
            appendDebugInfo();
        }
    }

    public void setContentValues(ContentValues contentValues) {
        this.contentValues = contentValues;
    }

    public final void appendDebugInfo() {
        // Example: column "t", selection "a=? AND b=?" and values {"1","2"} give "t - a=? AND b=?
        // [ 1 2 ]".
        sqlBuilder.append(" - " + selection.toString() + " [");
        for (String value : values) {
            sqlBuilder.append(" " + value);
        }
        sqlBuilder.append(" ]");
    }

    public final void buildRangeClause() {
        if (selectionArgs != null &&
                values != null &&
                selectionArgs.length == 2 &&
                values.length == 2) {
            this.sqlBuilder = new StringBuilder(column);
            StringBuilder selectionBuilder = new StringBuilder("");
            // Example: {"start","end"} gives "start>=? AND end<=?", so values[0] binds the lower
            // bound and values[1] the upper bound.
            selectionBuilder.append(selectionArgs[0]).append(">=?");
            selectionBuilder.append(" AND ");
            selectionBuilder.append(selectionArgs[1]).append("<=?");
            selection = selectionBuilder;
            appendDebugInfo();
        }
    }

    public String[] getSortKeys() {
        return sortKeys;
    }

    public ContentValues getContentValues() {
        return contentValues;
    }

    public String[] getValues() {
        return values;
    }

    public String getLimit() {
        return limit;
    }

    public String getOrderBy() {
        // Example: sortColumn "time" with DESCENDING gives "time DESC ", with a trailing space; a
        // null sortOrder falls back to ASC.
        return sortColumn + " "+ (sortOrder != null ? sortOrder.getSymbol() : "ASC") + " ";
    }

    public String getSelection() {
        // Returns null when no clause was built and no selection was passed in.
        return selection != null ? selection.toString() : null;
    }

    public String getColumn() {
        return column;
    }
}
