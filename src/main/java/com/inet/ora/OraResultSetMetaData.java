package com.inet.ora;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * This class describes the properties of the columns of a result set.
 */
public abstract class OraResultSetMetaData implements ResultSetMetaData {

    /**
     * Connection
     */
    OraConnection connection = null;

    /**
     * Description of the column
     */
    OraColumnDescription columnDescription = null;

    /**
     * Returns the number of columns.
     * 
     * @return the number of columns in the respecting result set
     * @throws SQLException
     *             see general documentation
     */
    public int getColumnCount() throws SQLException {
        // Column indexes in this class are 1-based, as JDBC requires. Each method subtracts 1
        // before asking columnDescription.
        return columnDescription.getColumnCount();
    }

    /**
     * Returns if the column value with the specified is an autoincrement column.
     * 
     * @return <code>false</code>, because oracle not have autoincrement columns
     * @param column
     *            index in the records.
     * @throws SQLException
     *             see general documentation
     */
    public boolean isAutoIncrement(int column) throws SQLException {
        return false;
    }

    /**
     * Returns the if the column value with the specified index allows case sensitive searches.
     * 
     * @param column
     *            index in the records.
     * @throws SQLException
     *             see general documentation
     */
    public boolean isCaseSensitive(int column) throws SQLException {
        // The type code comes from getColumnType. Codes 96, 1, 8 and 112 (CHAR, VARCHAR2, long and
        // clob in the comments of isSearchable) compare case-sensitively.
        int type = columnDescription.getColumnType(column - 1);
        if (type == 96 || type == 1
                || type == 8 || type == 112) {
            return true;
        }
        return false;
    }

    /**
     * Returns the if the column value with the specified index could be used in a statement <code>where</code> clause. This
     * method return <code>true</code> for all allowed datatypes.
     * 
     * @param column
     *            index in the records.
     * @throws SQLException
     *             see general documentation
     */
    public boolean isSearchable(int column) throws SQLException {
        int type = columnDescription.getColumnType(column - 1);
        switch (type) {
        case 1: // VARCHAR2
        case 2: // NUMBER
        case 6: // NUMBER
        case 11: // ROWID
        case 12: // DATE
        case 23: // RAW
        case 96: // CHAR
        case 180: // TIMESTAMP
        case 181: // TIMESTAMP WITH TIMEZONE
        case 231: // TIMESTAMP WITH LOCAL TIMEZONE
            return true;
        case 8: // long
        case 24: // long raw
        case 102: // ref cursor
        case 109:
        case 111:
        case 112: // clob
        case 113: // blob
        case 114: // bfile
            return false;
        }
        // Codes in neither list are reported as not searchable.
        return false;
    }

    /**
     * Returns the if the column value with the specified index is a money type.
     * 
     * @param column
     *            index in the records.
     * @throws SQLException
     *             see general documentation
     */
    public boolean isCurrency(int column) throws SQLException {
        int type = columnDescription.getColumnType(column - 1);
        // Codes 2 and 6 are the NUMBER codes, so every NUMBER column counts as currency.
        if (type == 2 || type == 6) {
            return true;
        }
        return false;
    }

    /**
     * Returns the if the column value with the specified index accepts the <code>null</code> value.
     * 
     * @param column
     *            index in the records.
     * @throws SQLException
     *             see general documentation
     */
    public int isNullable(int column) throws SQLException {
        if (columnDescription.getNullable(column - 1) != 0) {
            return columnNullable;
        }
        return columnNoNulls;
    }

    /**
     * Returns if the column value with the specified index treated as a signed value.
     * 
     * @param column
     *            index in the records.
     * @throws SQLException
     *             see general documentation
     */
    public boolean isSigned(int column) throws SQLException {
        int type = columnDescription.getColumnType(column - 1);
        if (type == 2 || type == 6) {
            return true;
        }
        return false;
    }

    /**
     * Returns the maximum number of character required to display column value with the specified index.
     * 
     * @param column
     *            index in the records.
     * @throws SQLException
     *             see general documentation
     */
    public int getColumnDisplaySize(int column) throws SQLException {
        int type = columnDescription.getColumnType(column - 1);
        switch (type) {
        case 2:
        case 6:
            // add a place for the sign and a place for the dot, if expected
            return getPrecision(column) + ((getScale(column) > 0) ? 2 : 1);
        default:
            // This is the value getPrecision reports, for example the column size for CHAR, VARCHAR2,
            // ROWID and RAW.
            return getPrecision(column);
        }
    }

    /**
     * Returns a suggested display name for column value with the specified index. This method returns the same
     * name as {@link #getColumnName}
     * 
     * @param column
     *            index in the records.
     * @see #getColumnName
     * @throws SQLException
     *             see general documentation
     */
    public String getColumnLabel(int column) throws SQLException {
        return getColumnName(column);
    }

    /**
     * Returns the name of the column.
     * 
     * @param column
     *            index in the records.
     * @throws SQLException
     *             see general documentation
     */
    public String getColumnName(int column) throws SQLException {
        return columnDescription.getName(column - 1);
    }

    /**
     * Returns the schema name stored in the column description, or an empty string if there is none.
     * 
     * @param column
     *            index in the records.
     * @return the schema name depending on the column.
     * @throws SQLException
     *             see general documentation
     */
    public String getSchemaName(int column) throws SQLException {
        // decodeName may yield null; an empty string is returned then.
        String n = connection.decodeString(columnDescription.getEncodedName(column - 1), -1);
        return n == null ? "" : n;
    }

    /**
     * Returns the column precision. The value have the following semantic:
     * <table>
     * <tr>
     * <th>sql-Type</th>
     * <th>precision</th>
     * </tr>
     * <tr>
     * <td>NUMBER</td>
     * <td align="left">maximum numbers of digits</td>
     * </tr>
     * <tr>
     * <td>NUMBER without precision</td>
     * <td align="left">38</td>
     * </tr>
     * <tr>
     * <td>CHAR, VARCHAR2, ROWID, RAW</td>
     * <td align="left">size of the column</td>
     * </tr>
     * <tr>
     * <td>LONG, LONG RAW, CLOB, BLOB, BFILE</td>
     * <td align="left">{@link java.lang.Integer#MAX_VALUE}</td>
     * </tr>
     * <tr>
     * <td>DATE, TIMESTAMP</td>
     * <td align="left">19</td>
     * </tr>
     * </table>
     * 
     * @param column
     *            index in the records.
     * @throws SQLException
     *             see general documentation
     */
    public int getPrecision(int column) throws SQLException {
        int r;
        int col = column - 1;
        // The result for each type is the one in the table above.
        switch (columnDescription.getColumnType(col)) {
        case 1: // VARCHAR2
        case 11: // ROWID
        case 23: // RAW
        case 96: // CHAR
            return columnDescription.getPrecision(col);
        case 2:
        case 6:
            // A NUMBER declared without precision reports 0 here, which becomes 38.
            if ((r = columnDescription.getPrecision(col)) == 0) {
                return 38; // no precision defined
            }
            return r;
        case 8: // long
        case 24: // long raw
        case 112: // clob
        case 113: // blob
        case 114: // bfile
            return Integer.MAX_VALUE;
        case 12: // date
        case 180:
        case 181:
        case 231:
            // 19 is the length of the form yyyy-MM-dd HH:mm:ss.
            return 19;
        default:
            return columnDescription.getPrecision(col);
        }
    }

    /**
     * Returns the column scale.
     * 
     * @param column
     *            index in the records.
     * @throws SQLException
     *             see general documentation
     */
    public int getScale(int column) throws SQLException {
        int scale = columnDescription.getScale(column - 1);
        // Negative scales, such as the -127 that mapColumnType treats as floating point, report 0.
        return scale < 0 ? 0 : scale;
    }

    /**
     * Returns the table name. This method returns always an empty string.
     * 
     * @param column
     *            index in the records.
     * @return an empty string.
     * @throws SQLException
     *             see general documentation
     */
    public String getTableName(int column) throws SQLException {
        return "";
    }

    /**
     * Returns the catalog name. This method returns always an empty string.
     * 
     * @param column
     *            index in the records.
     * @throws SQLException
     *             see general documentation
     */
    public String getCatalogName(int column) throws SQLException {
        return "";
    }

    /**
     * Returns the mapped SQL type of the specified column value.
     * 
     * @param column
     *            index in the records.
     * @return the SQL type with his int code (for example {@link Types#VARCHAR})
     * @see #getColumnTypeName
     * @see #getColumnClassName
     * @throws SQLException
     *             see general documentation
     */
    public int getColumnType(int column) throws SQLException {
        return mapColumnType(connection, columnDescription, column - 1);
    }

    /**
     * Map the oracle data type to a java sql type
     * 
     * @param c
     *            the connection
     * @param col
     *            the column description
     * @param i
     *            the column index
     * @return the java.sql.Type
     * @throws SQLException
     *             if the type is unknown
     */
    static int mapColumnType(OraConnection c, OraColumnDescription col, int i) throws SQLException {
        // Dispatches on the type code from getColumnType. Any code not listed throws instead of
        // being given a guessed type.
        int r;
        switch (r = col.getColumnType(i)) {
        case 1: // VARCHAR2
        case 11: // ROWID
            return Types.VARCHAR;
        case 2: // numeric
        case 6: // numeric
            // Without mapNumberTypes, every NUMBER is DECIMAL.
            if (c.mapNumbers) {
                int s = col.getScale(i);
                int size = col.getPrecision(i);
                // Scale 0 maps by digit count: 1-2 TINYINT, 3-4 SMALLINT, 5-9 INTEGER, 10-18
                // BIGINT. Size 0 or more than 18 falls through to DECIMAL, for example NUMBER(20).
                if (s == 0) {
                    // integer number - map by the count of digits
                    if (size > 0 && size <= 2) {
                        // byte
                        return Types.TINYINT;
                    } else if (size > 2 && size <= 4) {
                        // max 4 digits and possible sign - fetch as short
                        return Types.SMALLINT;
                    } else if (size > 4 && size <= 9) {
                        // max 9 digits and possible sign - fetch as integer
                        return Types.INTEGER;
                    } else if (size > 9 && size <= 18) {
                        // max 18 digits and possible sign - fetch as long
                        return Types.BIGINT;
                    }
                } else if (s == -127) {
                    // Scale -127 with size 63 maps to REAL and with size 126 to FLOAT; other sizes
                    // stay DECIMAL.
                    if (size == 63) {
                        // single float
                        return Types.REAL;
                    } else if (size == 126) {
                        // double float
                        return Types.FLOAT;
                    }
                }
            }
            return Types.DECIMAL;
        case 8: // long
            return Types.LONGVARCHAR;
        case 12: // date
        case 180:
        case 181:
        case 231:
            return Types.TIMESTAMP;
        case 23: // raw
            return Types.VARBINARY;
        case 24: // long raw
            return Types.LONGVARBINARY;
        case 96: // char, nchar
            return Types.CHAR;
        case 102: // ref cursor
        case 109:
        case 111:
            return Types.OTHER;
        case 112: // clob
            return Types.CLOB;
        case 113: // blob
        case 114: // bfile
            return Types.BLOB;
        }
        throw OraDriver.factory.createSQLException(c, "Unknown datatype. <" + r + ">");
    }

    /**
     * Names of the datatypes, which are supported by oracle.
     * 
     * @param column
     *            index in the records.
     * @return name of the type (for example <code>BLOB</code>)
     * @throws SQLException
     *             see general documentation
     */
    public String getColumnTypeName(int column) throws SQLException {
        int r;
        int col = column - 1;
        // Offset 2 selects the national variants NVARCHAR2 and NCHAR.
        int u = columnDescription.getOffset(col);
        switch (r = columnDescription.getColumnType(col)) {
        case 113: // blob
            return "BLOB";
        case 114: // file object
            return "BFILE";
        case 112: // clob
            return "CLOB";
        case 1: // VARCHAR2, NVARCHAR2
            return u == 2 ? "NVARCHAR2" : "VARCHAR2";
        case 96: // char, nchar
            return u == 2 ? "NCHAR" : "CHAR";
        case 8: // long
            return "LONG";
        case 24: // long raw
            return "LONG RAW";
        case 23: // raw
            return "RAW";
        case 180:
            return "TIMESTAMP";
        case 231:
            return "TIMESTAMP WITH LOCAL TIMEZONE";
        case 181:
            return "TIMESTAMP WITH TIMEZONE";
        case 2: // numeric
        case 6: // numeric
            return "NUMBER";
        case 12: // date
            return "DATE";
        case 11:
            return "ROWID";
        case 102: // ref cursor
            return "REF CURSOR";
        case 109:
        case 111:
            // Codes 109 and 111 report their decoded label as the type name, or an empty string.
            String colname = connection.decodeString(columnDescription.getEncodedLabel(col), -1);
            return colname == null ? "" : colname;
        }
        throw OraDriver.factory.createSQLException(connection, "Unknown datatype. <" + r + ">");
    }

    /**
     * Returns if the column value is not writable. This is the case for the oracle datatypes ROWID, REF CURSOR and
     * BFILE.
     * 
     * @param column
     *            index in the records.
     * @return <code>true</code>, if not writable.
     * @see #isWritable
     * @see #isDefinitelyWritable
     * @throws SQLException
     *             see general documentation
     */
    public boolean isReadOnly(int column) throws SQLException {
        return !isWritable(column);
    }

    /**
     * Returns if the column value writable. This method returns <code>false</code> for the oracle datatypes ROWID,
     * REF CURSOR and BFILE.
     * 
     * @param column
     *            index in the records.
     * @return <code>true</code>, if writable.
     * @see #isReadOnly
     * @see #isDefinitelyWritable
     * @throws SQLException
     *             see general documentation
     */
    public boolean isWritable(int column) throws SQLException {
        // Codes 11, 102 and 114 (ROWID, REF CURSOR and BFILE) are the only read-only types;
        // isReadOnly and isDefinitelyWritable follow this.
        switch (columnDescription.getColumnType(column - 1)) {
        case 11: // rowid
        case 102: // ref cursor
        case 114: // bfile
            return false;
        }
        return true;
    }

    /**
     * Returns if the column value is writable. This method return the same as {@link #isWritable}.
     * 
     * @param column
     *            index in the records.
     * @return <code>true</code> if the column is writable, false otherwise.
     * @see #isReadOnly
     * @see #isWritable
     * @throws SQLException
     *             see general documentation
     */
    public boolean isDefinitelyWritable(int column) throws SQLException {
        return isWritable(column);
    }

    /**
     * Returns the java class name processing the column content.
     * 
     * @param column
     *            index in the records.
     * @return the name of the java class, for example <code>java.lang.String</code>
     * @see #getColumnType
     * @throws SQLException
     *             see general documentation
     */
    public String getColumnClassName(int column) throws SQLException {
        int columnType;
        // Built on getColumnType, so it throws for the same unknown codes. A type newly returned
        // there needs a branch here too, or the throw below fires.
        switch (columnType = getColumnType(column)) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
            return "java.lang.String";
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.OTHER:
            // "[B" is the Class.getName form of byte[]; OTHER reports byte[] as well.
            return "[B";// [B = byte[]
        case Types.BLOB:
            return "java.sql.Blob";
        case Types.CLOB:
            return "java.sql.Clob";
        case 2007:
            return "java.sql.NClob";
        case Types.DATE:
        case Types.TIMESTAMP:
            return "java.sql.Timestamp";
        case Types.DECIMAL:
            return "java.math.BigDecimal";
        case Types.TINYINT:
            return "java.lang.Byte";
        case Types.SMALLINT:
            return "java.lang.Short";
        case Types.INTEGER:
            return "java.lang.Integer";
        case Types.BIGINT:
            return "java.lang.Long";
        case Types.DOUBLE:
        case Types.FLOAT:
            return "java.lang.Double";
        case Types.REAL:
            return "java.lang.Float";
        case Types.BIT:
            return "java.lang.Boolean";
        }
        throw OraDriver.factory.createSQLException(
                "[OraDriver] getColumnClassName(): unexpected sql type " + columnType, OraSQLException.GENERAL_ERROR);
    }

    /**
     * Description of the columns in a result set.
     * 
     * @param connection
     *            the connection
     * @param columnDescription
     *            the column description
     */
    OraResultSetMetaData(OraConnection connection, OraColumnDescription columnDescription) {
        // columnDescription must be set before any column method is called, since none of them
        // checks for null.
        this.connection = connection;
        this.columnDescription = columnDescription;
    }

    /**
     * @see java.sql.Wrapper#unwrap(java.lang.Class)
     */
    public Object unwrap(Class iface) throws SQLException {
        if (isWrapperFor(iface)) {
            return this;
        } else {
            // Only this object unwraps; any other interface gets SQLState 01000.
            throw OraDriver.factory.createSQLException(getClass().getName() + " does not implements " + iface.getName() + ".", "01000");
        }
    }

    /**
     * @see java.sql.Wrapper#isWrapperFor(java.lang.Class)
     */
    public boolean isWrapperFor(Class iface) {
        return iface.isAssignableFrom(getClass());
    }
}
