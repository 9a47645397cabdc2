/*
 * Describes a result's columns from the Format array given to setFormats, which copies each
 * format's name, TDS type code, precision, scale and nullable bit into parallel arrays indexed by
 * 0-based position. Public methods take a 1-based column, check it through getColumnPosition, and
 * map the code to a java.sql.Types value, a type name, a precision, a scale or a class name.
 * getPrecision, getColumnDisplaySize, isSigned, isCaseSensitive and getColumnClassName build on
 * getColumnType. Before setFormats the column count is 0, and every lookup that goes through
 * getColumnPosition throws S1002.
 */
package com.inet.syb;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The columns of a SybResultSet as the server's ROWFMT described them: names, TDS type codes,
 * lengths or precisions, scales and the nullable status bit.
 */
public class SybResultSetMetaData implements ResultSetMetaData {

    String[] columnNames;
    /**
     * Set back to null each time setFormats installs new columns.
     */
    int[] columnNameHashes;
    /** TDS type codes. */
    int[] columnTypes;
    /**
     * For the codes 38, 109, 110 and 111, this value chooses the type, type name, precision or
     * scale that is reported.
     */
    int[] columnPrecisions;
    int[] columnScales;
    /**
     * Read only by getTableName, which uses it only when it has exactly one entry.
     */
    Object[] tableNames;
    private boolean[] nullable;
    /** The formats the rows are read with. */
    TdsConnection.Format[] formats;

    /**
     * Leaves every array null; the columns exist only after setFormats.
     */
    SybResultSetMetaData(SybStatement statement, SybResultSet resultSet) {
    }

    /**
     * Replaces all column arrays together, so a later call fully redefines the columns; bit 0x20
     * of each format's status marks that column as nullable.
     */
    void setFormats(TdsConnection.Format[] formats) {
        int n = formats.length;
        this.formats = formats;
        columnNames = new String[n];
        columnTypes = new int[n];
        columnPrecisions = new int[n];
        columnScales = new int[n];
        nullable = new boolean[n];
        columnNameHashes = null;
        for (int i = 0; i < n; i++) {
            columnNames[i] = formats[i].name;
            columnTypes[i] = formats[i].type;
            columnPrecisions[i] = formats[i].precision;
            columnScales[i] = formats[i].scale;
            nullable[i] = (formats[i].status & 0x20) != 0;
        }
    }

    /** The 0-based position of a 1-based column in the row. */
    int getColumnPosition(int column) throws SQLException {
        // Rejects 0, negative numbers, numbers past the last column, and any call made before
        // setFormats.
        if (columnNames == null || column < 1 || column > columnNames.length) {
            throw new SQLException("[SybDriver] Column index out of range: " + column, "S1002");
        }
        return column - 1;
    }

    public int getColumnCount() throws SQLException {
        return columnNames == null ? 0 : columnNames.length;
    }

    public String getColumnName(int column) throws SQLException {
        return columnNames[getColumnPosition(column)];
    }

    public String getColumnLabel(int column) throws SQLException {
        return getColumnName(column);
    }

    public int getColumnType(int column) throws SQLException {
        int type = columnTypes[getColumnPosition(column)];
        // Codes without a case here report Types.OTHER. For code 38, precision 1, 2 or 8 gives
        // TINYINT, SMALLINT or BIGINT, and any other precision gives INTEGER. For code 109,
        // precision 4 gives REAL and any other gives DOUBLE.
        switch (type) {
        case 47:
            return Types.CHAR;
        case 39:
        case 175:
            return Types.VARCHAR;
        case 35:
            return Types.LONGVARCHAR;
        case 45:
            return Types.BINARY;
        case 37:
        case 225:
            return Types.VARBINARY;
        case 34:
            return Types.LONGVARBINARY;
        case 48:
            return Types.TINYINT;
        case 52:
            return Types.SMALLINT;
        case 56:
            return Types.INTEGER;
        case 38:
            switch (columnPrecisions[column - 1]) {
            case 1:
                return Types.TINYINT;
            case 2:
                return Types.SMALLINT;
            case 8:
                return Types.BIGINT;
            }
            return Types.INTEGER;
        case 50:
        case 104:
            return Types.BIT;
        case 59:
            return Types.REAL;
        case 62:
            return Types.DOUBLE;
        case 109:
            return columnPrecisions[column - 1] == 4 ? Types.REAL : Types.DOUBLE;
        case 60:
        case 122:
        case 110:
            return Types.DECIMAL;
        case 58:
        case 61:
        case 111:
            return Types.TIMESTAMP;
        case 106:
            return Types.DECIMAL;
        case 108:
            return Types.NUMERIC;
        }
        return Types.OTHER;
    }

    public String getColumnTypeName(int column) throws SQLException {
        int type = columnTypes[getColumnPosition(column)];
        int len = columnPrecisions[column - 1];
        // Follows getColumnType but tells apart money, smallmoney, smalldatetime and datetime,
        // which share DECIMAL or TIMESTAMP there. For 110 and 111, a precision of 4 picks the
        // small form.
        switch (type) {
        case 47:
            return "char";
        case 39:
        case 175:
            return "varchar";
        case 35:
            return "text";
        case 45:
            return "binary";
        case 37:
        case 225:
            return "varbinary";
        case 34:
            return "image";
        case 48:
            return "tinyint";
        case 52:
            return "smallint";
        case 56:
            return "int";
        case 38:
            return len == 1 ? "tinyint" : len == 2 ? "smallint" : len == 8 ? "bigint" : "int";
        case 50:
        case 104:
            return "bit";
        case 59:
            return "real";
        case 62:
            return "float";
        case 109:
            return len == 4 ? "real" : "float";
        case 60:
            return "money";
        case 122:
            return "smallmoney";
        case 110:
            return len == 4 ? "smallmoney" : "money";
        case 58:
            return "smalldatetime";
        case 61:
            return "datetime";
        case 111:
            return len == 4 ? "smalldatetime" : "datetime";
        case 106:
            return "decimal";
        case 108:
            return "numeric";
        }
        return "unknown";
    }

    public int getPrecision(int column) throws SQLException {
        int type = columnTypes[getColumnPosition(column)];
        int len = columnPrecisions[column - 1];
        // Numeric and floating types get fixed digit counts. TIMESTAMP gives 16 when the precision
        // is 4 or the code is 58, and 23 otherwise. Currency codes give 10 or 19; for example,
        // code 110 with precision 8 gives 19. Every other type, including DECIMAL from code 106,
        // falls through to the stored precision.
        switch (getColumnType(column)) {
        case Types.TINYINT:
            return 3;
        case Types.SMALLINT:
            return 5;
        case Types.INTEGER:
            return 10;
        case Types.BIGINT:
            return 19;
        case Types.BIT:
            return 1;
        case Types.REAL:
            return 7;
        case Types.DOUBLE:
            return 15;
        case Types.TIMESTAMP:
            return len == 4 || type == 58 ? 16 : 23;
        case Types.DECIMAL:
            if (type == 60 || type == 122 || type == 110) {
                return len == 4 || type == 122 ? 10 : 19;
            }
        }
        return len;
    }

    public int getScale(int column) throws SQLException {
        int type = columnTypes[getColumnPosition(column)];
        // Currency codes always report scale 4, and code 61, or 111 with precision 8, reports 3;
        // everything else uses the stored scale.
        if (type == 60 || type == 122 || type == 110) {
            return 4;
        }
        if (type == 61 || (type == 111 && columnPrecisions[column - 1] == 8)) {
            return 3;
        }
        return columnScales[column - 1];
    }

    public int isNullable(int column) throws SQLException {
        return nullable[getColumnPosition(column)] ? columnNullable : columnNoNulls;
    }

    public int getColumnDisplaySize(int column) throws SQLException {
        int type = getColumnType(column);
        int precision = getPrecision(column);
        // Binary types show two hex digits per byte. NUMERIC and DECIMAL add 2 to the precision,
        // so a DECIMAL of precision 10 displays as 12.
        switch (type) {
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            return precision * 2;
        case Types.NUMERIC:
        case Types.DECIMAL:
            return precision + 2;
        }
        return precision;
    }

    public boolean isSigned(int column) throws SQLException {
        // Of the numeric JDBC types, only TINYINT and BIT are not counted as signed.
        switch (getColumnType(column)) {
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.REAL:
        case Types.DOUBLE:
        case Types.NUMERIC:
        case Types.DECIMAL:
            return true;
        }
        return false;
    }

    public boolean isCurrency(int column) throws SQLException {
        int type = columnTypes[getColumnPosition(column)];
        return type == 60 || type == 122 || type == 110;
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        switch (getColumnType(column)) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
            return true;
        }
        return false;
    }

    public boolean isAutoIncrement(int column) throws SQLException {
        return false;
    }

    public boolean isSearchable(int column) throws SQLException {
        int type = columnTypes[getColumnPosition(column)];
        // Codes 34 and 35, named image and text by getColumnTypeName, are the only ones not
        // searchable.
        return type != 34 && type != 35;
    }

    public String getSchemaName(int column) throws SQLException {
        return "";
    }

    public String getTableName(int column) throws SQLException {
        // Ignores the column: a single table name applies to every column, and no name or several
        // names give an empty string.
        return tableNames != null && tableNames.length == 1 ? (String) tableNames[0] : "";
    }

    public String getCatalogName(int column) throws SQLException {
        return "";
    }

    public boolean isReadOnly(int column) throws SQLException {
        return false;
    }

    public boolean isWritable(int column) throws SQLException {
        return true;
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        return false;
    }

    public String getColumnClassName(int column) throws SQLException {
        // TINYINT and SMALLINT report Integer, like INTEGER; types without a case, such as OTHER,
        // report Object.
        switch (getColumnType(column)) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
            return "java.lang.String";
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            return "[B";
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
            return "java.lang.Integer";
        case Types.BIGINT:
            return "java.lang.Long";
        case Types.BIT:
            return "java.lang.Boolean";
        case Types.REAL:
            return "java.lang.Float";
        case Types.DOUBLE:
            return "java.lang.Double";
        case Types.NUMERIC:
        case Types.DECIMAL:
            return "java.math.BigDecimal";
        case Types.TIMESTAMP:
            return "java.sql.Timestamp";
        }
        return "java.lang.Object";
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("[SybDriver] Not a wrapper for " + iface.getName(), "S1000");
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
