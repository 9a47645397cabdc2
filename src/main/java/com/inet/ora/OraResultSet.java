package com.inet.ora;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

/**
 * This is the read-only cursor for table data. Column types are Oracle's
 * internal data type codes.
 */

public abstract class OraResultSet
    implements ResultSet
{

    /**
     * One of: ResultSet.TYPE_FORWARD_ONLY, ResultSet.TYPE_SCROLL_INSENSITIVE,
     * ResultSet.TYPE_SCROLL_SENSITIVE
     */
    int resultType = ResultSet.TYPE_FORWARD_ONLY;

    /**
     * One of: ResultSet.CONCUR_READ_ONLY, ResultSet.CONCUR_UPDATABLE
     */
    int concurrency = ResultSet.CONCUR_READ_ONLY;

    /**
     * Powers of 100 for decimal scaling
     */
    private static double[] scaleFactors = { 1, 100, 10000, 1000000, 100000000, 10000000000L, 1000000000000L, 100000000000000L, 10000000000000000L, 1000000000000000000L,
        100000000000000000000.0 };

    /**
     * Unspecified number scale
     */
    private static int NO_SCALE = 123456789;

    /**
     * Meta data of this result set.
     */
    OraResultSetMetaData metaData;

    /**
     * The requesting statement
     */
    final OraStatement statement;

    /**
     * The handle of this cursor or null if the cursor is not open.
     */
    OraPreparePoolEntry cursor;

    /**
     * Column descriptors of cursor data.
     */
    OraColumnDescription columns;

    /**
     * Current connection of this cursor object.
     */
    OraConnection connection;

    /**
     * This flag is true if the cursor is closed.
     */
    boolean closed;

    /**
     * Warnings of this result set
     */
    private SQLWarning warnings;

    /**
     * True if the last read column value was SQL NULL.
     */
    boolean lastValueNull;

    /**
     * Cursor name
     */
    String cursorName;

    /**
     * base name, usually the table name or null.
     */
    String baseName;

    /**
     * LOB locators per row, used for LOB reading if not null.
     */
    Vector rowLobs;

    /**
     * The current row index to the fetched rows or -1 if the cursor is before
     * the first row.
     */
    int rowIndex = -1;

    /**
     * The number of rows of the earlier fetch blocks.
     */
    private int rowOffset;

    /**
     * The number of rows available to this resultset.
     */
    int rowCount;

    /**
     * Number of rows the cursor has moved to with next().
     */
    private int rowsReturned;

    /**
     * The fetched rows of this cursor.
     */
    Vector rows;

    /**
     * The wanted number of rows to fetch in one fetch call.
     */
    int fetchSize;

    /**
     * Taken from the statement's queryTimeout; passed to every fetch call.
     */
    int bufferSize;

    /**
     * The maximum number of rows to fetch.
     */
    int maxRows;

    /**
     * Fetch options of this cursor.
     */
    int fetchOptions;

    /**
     * Has a fetch call been issued.
     */
    boolean fetched;

    /**
     * This flag is true if the cursor has reached its end of data.
     */
    private boolean endOfData;

    /**
     * True if the cursor is on a valid row.
     */
    boolean onValidRow;

    /**
     * For number conversion.
     */
    private byte[] numberBuffer = new byte[21];

    /**
     * Base-100 digits of Long.MAX_VALUE.
     */
    private static byte[] maxPositiveDigits =
    {
        9, 22, 33, 72, 3, 68, 54, 77, 58, 7
    };

    /**
     * Base-100 digits of the absolute value of Long.MIN_VALUE.
     */
    private static byte[] maxNegativeDigits =
    {
        9, 22, 33, 72, 3, 68, 54, 77, 58, 8
    };

    /**
     * Digits from '0' to '9'
     */
    private static char[] DIGITS =
    {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
    };

    /**
     * Default zero value.
     */
    private static BigDecimal ZERO;

    /**
     * &quot;This resultset is forward_only / readonly.&quot;
     */
    private static String forwardOnlyMessage = "This resultset is forward_only / readonly."; //$NON-NLS-1$

    /**
     * &quot;This resultset is not updatable.&quot;
     */
    private static String notUpdatableMessage = "This resultset is not updatable."; //$NON-NLS-1$

    static
    {
        // The shared zero has scale 0. BigDecimal is immutable, so handing it out is never altered
        // by callers.
        ZERO = new BigDecimal( "0" ); //$NON-NLS-1$
    }

    /*** RESULTSET METHODS ***/

    /**
     * Moves the cursor to the next row and fetches the next block of rows if
     * needed.
     *
     * @return if cursor points to next row.
     * @throws SQLException
     *             general SQL error
     */
    public boolean next() throws SQLException
    {
        try
        {
            // A closed result set answers false instead of throwing in checkOpen. This includes a
            // forward-only one that closed itself at its end.
            if( closed )
            {
                return false;
            }
            checkOpen();
            Vector[] vs = new Vector[1];
            int fetchSize = this.fetchSize;
            // The first fetch is made lazily on the first call. ensureFetched does the same, and
            // both must use the same settings because whichever runs first sets fetched.
            if( !fetched )
            {
                // fetch options; the second value is used when the fetch is limited by maxRows
                long fetchOpt = 32848L;
                // When maxRows is below the fetch size, the first block asks for maxRows rows
                // only. The local fetchSize never changes the field.
                if( maxRows != 0 && maxRows < this.fetchSize )
                {
                    fetchSize = maxRows;
                    fetchOpt = 32976L;
                }
                // fetch reports whether more rows may follow, and its negation is kept as
                // endOfData.
                endOfData = !statement.connection.protocol.fetchRows( cursor.getCursorId(), columns, fetchOpt, fetchSize, vs, fetchOptions, bufferSize );
                rows = vs[0];
                rowIndex = -1;
                rowCount = rows.size();
                fetched = true;
            }
            // An empty first block means an empty result. rows stays empty, so every later call
            // also ends here.
            if( rows.size() == 0 )
            {
                onValidRow = false;
                return false;
            }
            else if( rowIndex + 1 < rows.size() )
            {
                // This moves within the current block. rowsReturned counts every row delivered by
                // next().
                rowIndex++;
                rowsReturned++;
                onValidRow = true;
                return true;
            }
            else if( endOfData == true )
            {
                // At the end of data a forward-only cursor closes its handle at once, and later
                // calls return false at the top.
                onValidRow = false;
                if( resultType == ResultSet.TYPE_FORWARD_ONLY )
                {
                    close();
                }
                // rowIndex ends one past the last row of the block; plus rowOffset, this is the
                // position isAfterLast and getRow compare with rowCount.
                rowIndex++;
                return false;
            }
            else
            {
                long fetchOpt = 32848L;
                if( maxRows != 0 )
                {
                    // With maxRows set, the next block is cut to the rows still allowed. Example:
                    // maxRows 300, fetch size 256 and 256 rows fetched give a request for 44 rows.
                    // With 300 rows fetched the request would be 0 and no fetch is made.
                    if( rowCount + this.fetchSize > maxRows )
                    {
                        fetchSize = maxRows - rowCount;
                        if( fetchSize == 0 )
                        {
                            onValidRow = false;
                            return false;
                        }
                        fetchOpt = 32976L;
                    }
                }
                endOfData = !statement.connection.protocol.fetchRows( cursor.getCursorId(), columns, fetchOpt, fetchSize, vs, fetchOptions, bufferSize );
                rows = vs[0];
                rowIndex = -1;
                // rowOffset is the number of rows of the earlier blocks, and getRow adds it to the
                // index within the block.
                rowOffset = rowCount;
                rowCount += rows.size();
                // An empty further block leaves rowIndex at -1, which getRow and isAfterLast read
                // as past the end for a forward-only cursor. rows stays empty, so later calls
                // return false at the first check.
                if( rows.size() == 0 )
                {
                    onValidRow = false;
                    return false;
                }
                rowIndex++;
                rowsReturned++;
                onValidRow = true;
                return true;
            }
        }
        catch( Throwable th )
        {
            // Any Throwable, runtime errors included, leaves as the result of toSQLException. Most
            // getters below follow the same pattern.
            throw OraDriver.factory.createSQLException( connection, th );
        }
    }

    /**
     * Fetches the first block of rows if this has not been done yet.
     *
     * @throws SQLException
     */
    private void ensureFetched() throws SQLException
    {
        // isBeforeFirst uses this to learn whether any rows exist. The settings must match the
        // first fetch in next(), which is skipped once fetched is true.
        if( !fetched )
        {
            if( closed )
            {
                return;
            }
            checkOpen();
            Vector[] vs = new Vector[1];
            int fetchSize = this.fetchSize;
            long fetchOpt = 32848L;
            if( maxRows != 0 && maxRows < this.fetchSize )
            {
                fetchSize = maxRows;
                fetchOpt = 32976L;
            }
            endOfData = !statement.connection.protocol.fetchRows( cursor.getCursorId(), columns, fetchOpt, fetchSize, vs, fetchOptions, bufferSize );
            rows = vs[0];
            rowIndex = -1;
            rowCount = rows.size();
            fetched = true;
        }
    }

    /**
     * Closes this cursor.
     *
     * @see java.sql.ResultSet#close
     */
    public void close()
    {
        try
        {
            // The handle is detached and closed is set before handle.close(). The result set
            // therefore counts as closed even when that call fails, and a second close() finds no
            // handle.
            OraPreparePoolEntry handle = cursor;
            cursor = null;
            closed = true;
            if( handle != null )
            {
                handle.returnToPool();
            }
        }
        catch( Exception th )
        {
            // Ignore problems from closing statements.
        }
    }

    /**
     * Returns the last fetched value was NULL.
     *
     * @see java.sql.ResultSet#wasNull
     */
    public boolean wasNull()
    {
        return lastValueNull;
    }

    /**
     * Fetches a column value as String.
     *
     * @param num
     *            the column number starting from 1 to the row length
     * @return null if column points to null
     * @see java.sql.ResultSet#getString( int )
     */
    public String getString( final int num ) throws SQLException
    {
        try
        {
            final int type = columns.getColumnType( num - 1 );
            switch( type )
            {
            case 1:
            case 8:
            case 11:
            case 96:
            {
                final byte[] column = getBytes( num );
                if( column == null )
                {
                    return null;
                }
                if( columns.getCharsetId( num - 1 ) == 2000 )
                {
                    return OraConnection.decodeUtf16( column );
                }
                return connection.decodeString( column, -1 );
            }
            case 2:
            case 6:
            {
                BigDecimal bigDecimal = getBigDecimal( num );
                if( bigDecimal == null )
                {
                    return null;
                }
                return bigDecimal.toString();
            }
            case 12:
            case 180:
            case 181:
            case 231:
            {
                Timestamp timestamp = getTimestamp( num );
                if( timestamp == null )
                {
                    return null;
                }
                return timestamp.toString();
            }
            case 23:
            case 24:
            {
                byte[] byteValue = getBytes( num );
                if( byteValue == null )
                {
                    return null;
                }
                return OraConnection.toHexString( byteValue );
            }
            case 102:
            case 109:
            case 111:
            {
                // These types have no string form. getBytes is still called for its checks and so
                // that wasNull reflects the value.
                getBytes( num );
                return null;
            }
            case 112:
            {
                // clob
                Clob aClob = getClob( num );
                if( aClob == null )
                {
                    return null;
                }
                return aClob.getSubString( 1, (int)aClob.length() );
            }
            case 113:
            case 114:
            {
                // blob
                Blob aBlob = getBlob( num );
                if( aBlob == null )
                {
                    return null;
                }
                // Blob bytes come back as hex text, like the byte types above.
                return OraConnection.toHexString( aBlob.getBytes( 1, (int)aBlob.length() ) );
            }
            default:
                // Unknown type codes raise an SQLException rather than returning null.
                throw OraDriver.factory.createSQLException( connection, "Unknown datatype. <" + type + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        catch( Throwable th )
        {
            throw OraDriver.factory.createSQLException( connection, th );
        }
    }

    /**
     * Gets a cursor field as a boolean.
     *
     * @see com.inet.ora.OraResultSet#getLong
     */
    public boolean getBoolean( final int num ) throws SQLException
    {
        try
        {
            // getLong can throw an NumberFormatException
            final long longValue = getLong( num );
            // Any nonzero number is true. SQL NULL reads as 0 and so as false.
            if( longValue != 0 )
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch( NumberFormatException nfe )
        {
            // Text that is not an integer gives true when it starts with 't' or 'T', and false
            // otherwise. An empty string goes on to the SQLException below.
            final Object data = getObject( num );
            if( data instanceof String && ( (String)data ).length() > 0 )
            {
                if( ( ( (String)data ).toLowerCase().charAt( 0 ) == 't' ) )
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            throw OraDriver.factory.createSQLException( connection, nfe );
        }
    }

    /**
     * Gets a cursor field as a byte.
     *
     * @see com.inet.ora.OraResultSet#getLong
     */
    public byte getByte( final int num )
    {
        final long longValue = getLong( num );
        // Out-of-range values are clamped to the byte limits instead of wrapping, so 300 gives 127
        // and -300 gives -128.
        if( longValue > Byte.MAX_VALUE )
        {
            return Byte.MAX_VALUE;
        }
        else if( longValue < Byte.MIN_VALUE )
        {
            return Byte.MIN_VALUE;
        }
        else
        {
            return (byte)longValue;
        }
    }

    /**
     * Gets a cursor field as a short.
     *
     * @see com.inet.ora.OraResultSet#getLong
     */
    public short getShort( final int num )
    {
        final long longValue = getLong( num );
        // Out-of-range values are clamped, so 40000 gives 32767.
        if( longValue > Short.MAX_VALUE )
        {
            return Short.MAX_VALUE;
        }
        else if( longValue < Short.MIN_VALUE )
        {
            return Short.MIN_VALUE;
        }
        else
        {
            return (short)longValue;
        }
    }

    /**
     * Gets a cursor field as a integer.
     *
     * @see com.inet.ora.OraResultSet#getLong
     */
    public int getInt( final int num )
    {
        final long longValue = getLong( num );
        // Out-of-range values are clamped to the int limits instead of wrapping.
        if( longValue > Integer.MAX_VALUE )
        {
            return Integer.MAX_VALUE;
        }
        else if( longValue < Integer.MIN_VALUE )
        {
            return Integer.MIN_VALUE;
        }
        else
        {
            return (int)longValue;
        }
    }

    /**
     * Gets a cursor field as a long. Only decimal fields, char types and clobs
     * can be converted.
     *
     * @see com.inet.ora.OraResultSet#decodeLong
     * @see java.sql.ResultSet#getLong( int )
     * @exception NumberFormatException
     *                if a character value is no valid long.
     */
    public long getLong( final int num )
    {
        try
        {
            final int type = columns.getColumnType( num - 1 );
            switch( type )
            {
            case 1:
            case 8:
            case 96:
            {
                // Text is parsed after trimming. A fraction such as "1.5" is not accepted and
                // raises NumberFormatException.
                final String value = getString( num );
                if( value == null )
                {
                    return 0;
                }
                return Long.parseLong( value.trim() );
            }
            case 2:
            case 6:
            {
                // decodeLong truncates numbers toward zero, and SQL NULL gives 0.
                return decodeLong( getBytes( num ), numberBuffer );
            }
            case 11:
            case 12:
            case 23:
            case 24:
            case 102:
            case 109:
            case 111:
            case 113:
            case 114:
            case 180:
            case 181:
            case 231:
            {
                // These types have no numeric form. getBytes still runs for its row and column
                // checks and so that wasNull reflects the value.
                getBytes( num );
                return 0;
            }
            case 112:
            {
                final Clob aClob = getClob( num );
                if( aClob == null )
                {
                    return 0;
                }
                final String value = aClob.getSubString( 1, (int)aClob.length() ).trim();
                try
                {
                    return Long.parseLong( value );
                }
                catch( Throwable th )
                {
                    // An unparsable clob gives 1 when it starts with 't' or 'T', and 0 otherwise.
                    if( value.toLowerCase().charAt( 0 ) == 't' )
                    {
                        return 1;
                    }
                    return 0;
                }
            }
            default:
                throw OraDriver.factory.createSQLException( connection, "Unknown datatype. <" + type + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        catch( NumberFormatException nfe )
        {
            // NumberFormatException leaves unwrapped so that getBoolean can fall back to its text
            // rule.
            throw nfe;
        }
        catch( Throwable th )
        {
            // getLong declares no checked exception, so the SQLException is thrown through
            // sneakyThrow.
            throw sneakyThrow( OraDriver.factory.createSQLException( connection, th ) );
        }
    }

    /**
     * Decodes an Oracle number from the retrieved bytes to a long value.
     *
     * @param buffer
     *            the Oracle encoded number
     * @param numberBuffer
     *            a preallocated buffer for the base-100 digits.
     * @return 0 for SQL NULL, zero or values between -1 and 1, otherwise the
     *         integer part of the value.
     * @exception SQLException
     *                if the number exceeds the range of a long.
     */
    static long decodeLong( final byte[] buffer, final byte[] numberBuffer ) throws SQLException
    {
        // SQL NULL arrives as null from getColumnBytes and decodes to 0. Callers tell it from a
        // real zero through wasNull.
        if( buffer == null )
        {
            return 0;
        }
        if( buffer.length == 1 )
        {
            // A single byte is the encoding of zero.
            return 0;
        }
        // The sign and exponent follow the same rules as in decodeBigDecimal. The exponent is the
        // power of 100 of the first digit.
        final boolean negative = ( buffer[0] >= 0 );
        final int exponent = ( ( ( negative ) ? ~buffer[0] : buffer[0] ) & 0x7f ) - 65;
        // Here the trailing byte of a negative value is skipped unless the buffer is exactly 21
        // bytes long.
        final boolean hasPadding = negative && buffer.length != 21;
        final int predigits = buffer.length - ( ( hasPadding ) ? 1 : 0 );

        if( exponent < 0 )
        {
            // A negative exponent means an absolute value below 1, which truncates to 0 for either
            // sign.
            return 0;
        }
        // The buffer is cleared because the loops below read exponent + 1 digits even when fewer
        // are stored, and the cleared entries stand for trailing zero digits. Example: 10000 is
        // stored as the single digit 1 with exponent 2 and is read as 1, 0, 0.
        for( int loop = 0; loop < numberBuffer.length; loop++ )
        {
            numberBuffer[loop] = 0;
        }
        for( int loop = 0; loop < predigits - 1; loop++ )
        {
            numberBuffer[loop] = (byte)( ( negative ) ? 101 - ( buffer[loop + 1] & 0xff ) : ( buffer[loop + 1] & 0xff ) - 1 );
        }
        long value = 0;
        // Up to nine base-100 digits make at most 18 decimal digits, which always fit in a long.
        // Digits after position exponent are the fraction and are ignored, so 12.7 gives 12 and
        // -12.7 gives -12.
        if( exponent < 9 )
        {
            // For 123 with exponent 1 the value runs 1, 100, 123. There is no multiplication after
            // the last integer digit.
            for( int loop = 0; loop < exponent + 1; loop++ )
            {
                value += numberBuffer[loop];
                if( loop < exponent )
                {
                    value *= 100;
                }
            }
        }
        else
        {
            // An exponent of 10 or more means at least 21 decimal digits, beyond any long.
            // Exponent 9 means 19 or 20 digits and is checked against the limit digit by digit.
            if( exponent != 9 )
            {
                throw OraDriver.factory.createSQLException( "Number exceeds valid range for long types." ); //$NON-NLS-1$
            }
            // compare the digits against the limits of a long
            for( int loop = 0; loop < exponent + 1
                && numberBuffer[loop] >= ( ( negative ) ? maxNegativeDigits[loop] : maxPositiveDigits[loop] ); loop++ )
            {
                // The loop continues only while each digit equals the limit digit, and it stops at
                // the first smaller one; a larger digit there means the value is out of range. The
                // negative limit is one greater and ends in 8 instead of 7.
                if( numberBuffer[loop] > ( ( negative ) ? maxNegativeDigits[loop] : maxPositiveDigits[loop] ) )
                {
                    throw OraDriver.factory.createSQLException( "Number exceeds valid range for long types." ); //$NON-NLS-1$
                }
            }
            // For Long.MIN_VALUE the positive sum wraps around to Long.MIN_VALUE, and negating
            // that leaves it unchanged, so the result is still exact.
            for( int loop = 0; loop < exponent + 1; loop++ )
            {
                value += numberBuffer[loop];
                if( loop < exponent )
                {
                    value *= 100;
                }
            }
        }
        if( negative )
        {
            return -value;
        }
        else
        {
            return value;
        }
    }

    /**
     * Gets a cursor field as a double. Only decimal fields, char types and clobs
     * can be converted.
     *
     * @see com.inet.ora.OraResultSet#decodeDouble
     * @see java.sql.ResultSet#getDouble(int)
     */
    public double getDouble( final int num ) throws SQLException
    {
        try
        {
            final int type = columns.getColumnType( num - 1 );
            switch( type )
            {
            case 1:
            case 8:
            case 96:
            {
                String value = getString( num );
                if( value == null )
                {
                    return 0;
                }
                final int slashIndex;
                if( ( slashIndex = value.indexOf( '/' ) ) > 0 )
                {
                    // the first slash is removed
                    value = value.substring( 0, slashIndex ) + value.substring( slashIndex + 1, value.length() );
                }
                return Double.parseDouble( value.trim() );
            }
            case 2:
            case 6:
                return decodeDouble( getBytes( num ) );
            case 11:
            case 12:
            case 23:
            case 24:
            case 102:
            case 109:
            case 111:
            case 113:
            case 114:
            case 180:
            case 181:
            case 231:
            {
                getBytes( num );
                return 0.0d;
            }
            case 112:
            {
                final Clob aClob = getClob( num );
                if( aClob == null )
                {
                    return 0;
                }
                return Double.parseDouble( aClob.getSubString( 1, (int)aClob.length() ).trim() );
            }
            default:
                throw OraDriver.factory.createSQLException( connection, "Unknown datatype. <" + type + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        catch( Throwable th )
        {
            throw OraDriver.factory.createSQLException( connection, th );
        }
    }

    /**
     * Decodes an Oracle number from the retrieved bytes to the nearest
     * representing double value. Short values are computed directly, longer
     * values are parsed from a string.
     *
     * @param buffer
     *            the Oracle encoded number
     * @return 0 for SQL NULL and zero, otherwise the value.
     */
    static double decodeDouble( final byte[] buffer )
    {
        if( buffer == null )
        {
            return 0;
        }
        if( buffer.length <= 1 )
        {
            // A one-byte buffer is zero, and an empty one is also treated as zero here.
            return 0;
        }
        final boolean negative = ( buffer[0] >= 0 );
        final int exponent = ( ( ( negative ) ? ~buffer[0] : buffer[0] ) & 0x7f ) - 65;
        // A negative buffer with fewer than 20 digit bytes ends in the padding byte 102.
        final boolean hasPadding = negative && buffer[buffer.length - 1] == 102;
        final int predigits = buffer.length - ( ( hasPadding ) ? 1 : 0 );

        // At most nine base-100 digits, that is 18 decimal digits, are summed into a long for the
        // fast path.
        final int digits = Math.min( 9, predigits - 1 );
        // gap is the power of 100 that turns the summed digits into the value. Example: 1.5 is
        // stored with exponent 0 and digits 1, 50; the sum is 150 and gap is 0 - (2 - 1) = -1, so
        // the result is 150 / 100 = 1.5.
        final int gap = exponent - ( digits - 1 );

        // The fast path needs every stored digit in the sum and a gap that indexes scaleFactors,
        // whose 11 entries run from 100^0 to 100^10. Any other value is parsed from a string.
        if( Math.abs( gap ) < scaleFactors.length && digits >= predigits - 1 )
        {
            // Do the math double
            long value = 0;
            for( int loop = 0; loop < digits; loop++ )
            {
                value += ( negative ) ? 101 - ( buffer[loop + 1] & 0xff ) : ( buffer[loop + 1] & 0xff ) - 1;

                if( loop < digits - 1 )
                {
                    value *= 100;
                }
            }
            final double result = value;
            final double scaled;
            if( gap >= 0 )
            {
                // scale up
                scaled = result * scaleFactors[gap];
            }
            else
            {
                // scale down
                scaled = result / scaleFactors[-gap];
            }
            // positive or negative
            if( negative )
            {
                return -scaled;
            }
            return scaled;
        }

        // Use the StringPuffer to construct a string
        final StringPuffer sb = new StringPuffer();
        if( negative )
        {
            sb.append( '-' );
        }
        // The string holds the first base-100 digit as two characters, then a '.', then the other
        // digits, so the mantissa is that first digit times 100^exponent. Example: exponent 12 and
        // digits 1, 23 give "01.23E024".
        for( int loop = 1; loop < predigits; loop++ )
        {
            final int digit = ( ( negative ) ? 101 - ( buffer[loop] & 0xff ) : ( buffer[loop] & 0xff ) - 1 );
            sb.append( (char)( '0' + digit / 10 ) );
            sb.append( (char)( '0' + digit % 10 ) );
            if( loop == 1 )
            {
                sb.append( '.' );
            }
        }
        sb.append( 'E' );
        int decimalExponent;
        // The decimal exponent is twice the base-100 one. With the exponent between -65 and 62,
        // its absolute value is at most 130 and always fits the three digits written below.
        if( exponent < 0 )
        {
            sb.append( '-' );
            decimalExponent = -2 * exponent;
        }
        else
        {
            decimalExponent = 2 * exponent;
        }
        sb.append( (char)( '0' + decimalExponent / 100 ) );
        sb.append( (char)( '0' + ( decimalExponent % 100 ) / 10 ) );
        sb.append( (char)( '0' + ( decimalExponent % 10 ) ) );
        return Double.parseDouble( sb.toString() );
    }

    /**
     * Gets a cursor field as a float. Only decimal fields, char types and clobs
     * can be converted.
     *
     * @see com.inet.ora.OraResultSet#decodeDouble
     * @see java.sql.ResultSet#getFloat(int)
     */
    public float getFloat( final int num ) throws SQLException
    {
        // Narrowing turns values beyond the float range into infinity and rounds the rest to float
        // precision.
        return (float)getDouble( num );
    }

    /**
     * Gets a cursor field as a BigDecimal with the given scale.
     *
     * @see com.inet.ora.OraResultSet#decodeBigDecimal
     */
    public BigDecimal getBigDecimal( final int num, final int scale ) throws SQLException
    {
        try
        {
            final int type = columns.getColumnType( num - 1 );
            switch( type )
            {
            case 1:
            case 8:
            case 96:
            {
                final String value = getString( num );
                if( value == null )
                {
                    return null;
                }
                try
                {
                    BigDecimal result = new BigDecimal( value.trim() );
                    // NO_SCALE keeps the parsed scale. Any other scale is applied with
                    // ROUND_HALF_UP, so 2.345 with scale 2 gives 2.35.
                    if( scale != NO_SCALE )
                    {
                        result = result.setScale( scale, BigDecimal.ROUND_HALF_UP );
                    }
                    return result;
                }
                catch( Throwable th )
                {
                    // Text that is not a number gives null, the same return as SQL NULL, while
                    // wasNull still reports false.
                    return null;
                }
            }
            case 2:
            case 6:
            {
                final byte[] buffer = getBytes( num );
                if( buffer == null )
                {
                    return null;
                }
                // decodeBigDecimal only pads or trims toward the scale, and setScale here does the
                // rounding.
                BigDecimal result = decodeBigDecimal( buffer, numberBuffer, scale );
                if( scale != NO_SCALE )
                {
                    result = result.setScale( scale, BigDecimal.ROUND_HALF_UP );
                }
                return result;
            }
            case 11:
            case 12:
            case 23:
            case 24:
            case 102:
            case 109:
            case 111:
            case 113:
            case 114:
            case 180:
            case 181:
            case 231:
            {
                getBytes( num );
                return null;
            }
            case 112:
            {
                final Clob aClob = getClob( num );
                if( aClob == null )
                {
                    return null;
                }
                final String value = aClob.getSubString( 1, (int)aClob.length() ).trim();
                try
                {
                    BigDecimal result = new BigDecimal( value.trim() );
                    if( scale != NO_SCALE )
                    {
                        result = result.setScale( scale, BigDecimal.ROUND_HALF_UP );
                    }
                    return result;
                }
                catch( Throwable th )
                {
                    return null;
                }
            }
            default:
                throw OraDriver.factory.createSQLException( connection, "Unknown datatype. <" + type + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        catch( Throwable th )
        {
            throw OraDriver.factory.createSQLException( connection, th );
        }
    }

    /**
     * Gets a cursor field as a byte array.
     *
     * @see com.inet.ora.OraResultSet#getColumnBytes
     * @see java.sql.ResultSet#getBytes( int )
     */
    public byte[] getBytes( final int num ) throws SQLException
    {
        checkValidRow();
        checkColumnIndex( num );
        final int type = columns.getColumnType( num - 1 );
        // LOB columns are read through getBlob. getBlob must therefore use getColumnBytes and not
        // this method, or the two would call each other without end.
        if( type == 113 || type == 114 )
        {
            // LOB columns are read through their Blob
            final Blob aBlob = getBlob( num );
            if( aBlob == null )
            {
                return null;
            }
            return aBlob.getBytes( 1, (int)aBlob.length() );
        }
        else
        {
            return getColumnBytes( num );
        }
    }

    /**
     * Gets the raw bytes of a cursor field.
     *
     * @param num
     *            the column in the row starting from 1
     * @return <code>null</code> SQL NULL values are returned as Java null
     *         otherwise the data is a byte array. Further format is defined in
     *         the single getXXX methods.
     * @exception SQLException
     *                if the connection has a problem.
     * @see java.sql.ResultSet#getBytes( int )
     */
    byte[] getColumnBytes( final int num ) throws SQLException
    {
        checkValidRow();
        checkColumnIndex( num );
        try
        {
            // Each row is an Object[] holding one byte[] per column. rowIndex is the position
            // inside the current block, not in the whole result.
            final byte[] buffer = (byte[])( (Object[])rows.elementAt( rowIndex ) )[num - 1];
            // An empty array marks SQL NULL. This is the only place that sets lastValueNull, so
            // wasNull is right only after a getter has reached it.
            if( buffer.length == 0 )
            {
                lastValueNull = true;
                return null;
            }
            lastValueNull = false;
            return buffer;
        }
        catch( Throwable th )
        {
            throw OraDriver.factory.createSQLException( connection, th );
        }
    }

    /**
     * Gets a cursor field as a sql date.
     *
     * @see java.sql.ResultSet#getDate( int )
     */
    public Date getDate( final int num ) throws SQLException
    {
        try
        {
            final int type = columns.getColumnType( num - 1 );
            switch( type )
            {
            case 1:
            case 8:
            case 96:
            {
                final String value = getString( num );
                if( value == null )
                {
                    return null;
                }
                try
                {
                    // Date.valueOf needs the form yyyy-[m]m-[d]d. Other text yields null instead
                    // of an error.
                    return Date.valueOf( value.trim() );
                }
                catch( Throwable th )
                {
                    return null;
                }
            }
            case 2:
            case 6:
            {
                // Numbers are read as milliseconds since the epoch, and wasNull separates SQL NULL
                // from a real 0.
                final long value = getLong( num );
                if( wasNull() )
                {
                    return null;
                }
                try
                {
                    return new Date( value );
                }
                catch( Throwable th )
                {
                    return null;
                }
            }
            case 11:
            case 23:
            case 24:
            case 102:
            case 109:
            case 111:
            case 113:
            case 114:
            {
                getBytes( num );
                return null;
            }
            case 12:
            case 180:
            case 181:
            case 231:
            {
                final byte[] raw = getBytes( num );
                if( raw == null )
                {
                    return null;
                }
                // Values of 13 bytes or more are handed to the calendar-aware path with the
                // statement's calendar.
                if( raw.length >= 13 )
                {
                    return getDate( num, statement.getCalendar() );
                }
                final int year = ( ( raw[0] & 0xff ) - 100 ) * 100 + ( ( raw[1] & 0xff ) - 100 );
                // The deprecated Date constructor takes the year minus 1900 and a month counted
                // from 0, and it works in the default time zone.
                return new Date( year - 1900, raw[2] - 1, raw[3] );
            }
            case 112:
            {
                final Clob aClob = getClob( num );
                if( aClob == null )
                {
                    return null;
                }
                try
                {
                    return Date.valueOf( aClob.getSubString( 1, (int)aClob.length() ).trim() );
                }
                catch( Throwable th )
                {
                    return null;
                }
            }
            default:
                throw OraDriver.factory.createSQLException( connection, "Unknown datatype. <" + type + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        catch( Throwable th )
        {
            throw OraDriver.factory.createSQLException( connection, th );
        }
    }

    /**
     * Gets a cursor field as a sql time.
     *
     * @see java.sql.ResultSet#getTime( int )
     */
    public Time getTime( final int num ) throws SQLException
    {
        try
        {
            final int type = columns.getColumnType( num - 1 );
            switch( type )
            {
            case 1:
            case 8:
            case 96:
            {
                final String value = getString( num );
                if( value == null )
                {
                    return null;
                }
                try
                {
                    // Time.valueOf needs the form hh:mm:ss. Other text yields null instead of an
                    // error.
                    return Time.valueOf( value.trim() );
                }
                catch( Throwable th )
                {
                    return null;
                }
            }
            case 2:
            case 6:
            {
                final long value = getLong( num );
                if( wasNull() )
                {
                    return null;
                }
                try
                {
                    return new Time( value );
                }
                catch( Throwable th )
                {
                    return null;
                }
            }
            case 11:
            case 23:
            case 24:
            case 102:
            case 109:
            case 111:
            case 113:
            case 114:
            {
                getBytes( num );
                return null;
            }
            case 12:
            case 180:
            case 181:
            case 231:
            {
                final byte[] raw = getBytes( num );
                if( raw == null )
                {
                    return null;
                }
                if( raw.length >= 13 )
                {
                    return getTime( num, statement.getCalendar() );
                }
                // Hour, minute and second are each stored plus one. The time is built in the
                // default time zone.
                return new Time( raw[4] - 1, raw[5] - 1, raw[6] - 1 );
            }
            case 112:
            {
                final Clob aClob = getClob( num );
                if( aClob == null )
                {
                    return null;
                }
                try
                {
                    return Time.valueOf( aClob.getSubString( 1, (int)aClob.length() ).trim() );
                }
                catch( Throwable th )
                {
                    return null;
                }
            }
            default:
                throw OraDriver.factory.createSQLException( connection, "Unknown datatype. <" + type + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        catch( Throwable th )
        {
            throw OraDriver.factory.createSQLException( connection, th );
        }
    }

    /**
     * Gets a cursor field as a sql timestamp.
     *
     * @see java.sql.ResultSet#getTimestamp( int )
     */
    public Timestamp getTimestamp( final int num ) throws SQLException
    {
        try
        {
            final int type = columns.getColumnType( num - 1 );
            switch( type )
            {
            case 1:
            case 8:
            case 96:
            {
                final String value = getString( num );
                if( value == null )
                {
                    return null;
                }
                try
                {
                    // Timestamp.valueOf needs the form yyyy-mm-dd hh:mm:ss[.f...]. Other text
                    // yields null instead of an error.
                    return Timestamp.valueOf( value.trim() );
                }
                catch( Throwable th )
                {
                    return null;
                }
            }
            case 2:
            case 6:
            {
                final long value = getLong( num );
                if( wasNull() )
                {
                    return null;
                }
                try
                {
                    return new Timestamp( value );
                }
                catch( Throwable th )
                {
                    return null;
                }
            }
            case 11:
            case 23:
            case 24:
            case 102:
            case 109:
            case 111:
            case 113:
            case 114:
            {
                getBytes( num );
                return null;
            }
            case 12:
            case 180:
            case 181:
            case 231:
            {
                final byte[] raw = getBytes( num );
                return statement.decodeTimestamp( raw );
            }
            case 112:
            {
                final Clob aClob = getClob( num );
                if( aClob == null )
                {
                    return null;
                }
                try
                {
                    return Timestamp.valueOf( aClob.getSubString( 1, (int)aClob.length() ).trim() );
                }
                catch( Throwable th )
                {
                    return null;
                }
            }
            default:
                throw OraDriver.factory.createSQLException( connection, "Unknown datatype. <" + type + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        catch( Throwable th )
        {
            throw OraDriver.factory.createSQLException( connection, th );
        }
    }

    /**
     * Gets a cursor field as a sql timestamp with calendar modification. Values
     * with time zone use the calendar of the statement.
     *
     * @return null for any conversion error
     * @see java.sql.ResultSet#getTimestamp( int, Calendar )
     */
    private Timestamp getTimestampWith( final int num, Calendar cal, final boolean withDate ) throws SQLException
    {
        try
        {
            final int type = columns.getColumnType( num - 1 );
            switch( type )
            {
            case 1:
            case 8:
            case 96:
            {
                // Text and number columns ignore the calendar.
                final String value = getString( num );
                if( value == null )
                {
                    return null;
                }
                try
                {
                    return Timestamp.valueOf( value.trim() );
                }
                catch( Throwable th )
                {
                    return null;
                }
            }
            case 2:
            case 6:
            {
                final long value = getLong( num );
                if( wasNull() )
                {
                    return null;
                }
                try
                {
                    return new Timestamp( value );
                }
                catch( Throwable th )
                {
                    return null;
                }
            }
            case 11:
            case 23:
            case 24:
            case 102:
            case 109:
            case 111:
            case 113:
            case 114:
            {
                getBytes( num );
                return null;
            }
            case 12:
            case 180:
            case 181:
            case 231:
            {
                final byte[] raw = getBytes( num );
                if( raw == null )
                {
                    return null;
                }
                // Century and year of century are each stored plus 100 and combined as century *
                // 100 + year; getDate does the same.
                final int millennium = ( ( raw[0] & 0xff ) - 100 ) * 100;
                final int year = millennium + ( raw[1] & 0xff ) - 100;
                int nanos = 0;
                // Values of 11 bytes or more carry the fraction of a second as a big-endian
                // nanosecond count in bytes 7 to 10.
                if( raw.length >= 11 )
                {
                    nanos = ( ( (int)raw[7] & 0xff ) << 24 ) + ( ( (int)raw[8] & 0xff ) << 16 ) + ( ( (int)raw[9] & 0xff ) << 8 )
                        + ( (int)raw[10] & 0xff );
                }

                // From 13 bytes on, the statement's calendar replaces the one passed in. The
                // passed calendar is used only for shorter values and must then not be null.
                if( raw.length >= 13 )
                {
                    cal = statement.getCalendar();
                }
                // The chosen calendar, whether the caller's or the statement's, is changed in
                // place and keeps these fields afterwards.
                if( withDate )
                {
                    cal.set( year, raw[2] - 1, raw[3], raw[4] - 1, raw[5] - 1, raw[6] - 1 );
                }
                else
                {
                    // Without a date, the day is set to a fixed base day so that only the time of
                    // day carries meaning.
                    cal.set( Calendar.YEAR, 1970 );
                    cal.set( Calendar.MONTH, 1 );
                    cal.set( Calendar.DAY_OF_YEAR, 1 );
                    cal.set( Calendar.HOUR_OF_DAY, raw[4] - 1 );
                    cal.set( Calendar.MINUTE, raw[5] - 1 );
                    cal.set( Calendar.SECOND, raw[6] - 1 );
                }
                // Milliseconds are set from the nanos and then fully replaced by setNanos.
                // Example: 123456789 nanos first give 123 ms and afterwards the exact fraction.
                cal.set( Calendar.MILLISECOND, nanos / 1000000 );

                final Timestamp time = new Timestamp( cal.getTimeInMillis() );
                time.setNanos( nanos );
                return time;
            }
            case 112:
            {
                final Clob aClob = getClob( num );
                if( aClob == null )
                {
                    return null;
                }
                try
                {
                    return Timestamp.valueOf( aClob.getSubString( 1, (int)aClob.length() ).trim() );
                }
                catch( Throwable th )
                {
                    return null;
                }
            }
            default:
                throw OraDriver.factory.createSQLException( connection, "Unknown datatype. <" + type + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        catch( Throwable th )
        {
            throw OraDriver.factory.createSQLException( connection, th );
        }
    }

    /**
     * Gets a cursor field as a ascii stream.
     *
     * @see java.sql.ResultSet#getAsciiStream(int)
     * @see com.inet.ora.OraResultSet#getString( int )
     */
    public InputStream getAsciiStream( final int num ) throws SQLException
    {
        try
        {
            final String value = getString( num );
            if( value == null )
            {
                return null;
            }
            final int len = value.length();
            final byte[] buffer = new byte[len];
            // The deprecated String.getBytes(int, int, byte[], int) keeps only the low eight bits
            // of each char, so characters above 255 lose their high byte.
            value.getBytes( 0, buffer.length, buffer, 0 );
            return new ByteArrayInputStream( buffer );
        }
        catch( Throwable th )
        {
            throw OraDriver.factory.createSQLException( connection, th );
        }
    }

    /**
     * Gets a cursor field as a unicode stream.
     *
     * @see java.sql.ResultSet#getUnicodeStream(int)
     * @see com.inet.ora.OraResultSet#getString( int )
     */
    public InputStream getUnicodeStream( final int num ) throws SQLException
    {
        try
        {
            final String value = getString( num );
            if( value == null )
            {
                return null;
            }
            final int len = value.length();
            // Each char gives two bytes, high byte first, so 'A' (0x0041) becomes 0x00, 0x41. A
            // surrogate pair takes four bytes.
            final byte[] buffer = new byte[len << 1];
            for( int loop = 0; loop < len; loop++ )
            {
                final char character = value.charAt( loop );
                buffer[loop << 1] = (byte)( character >> 8 );
                buffer[( loop << 1 ) + 1] = (byte)character;
            }
            return new ByteArrayInputStream( buffer );
        }
        catch( Throwable th )
        {
            throw OraDriver.factory.createSQLException( connection, th );
        }
    }

    /**
     * Gets a cursor field as a binary stream.
     *
     * @see java.sql.ResultSet#getBinaryStream(int)
     * @see com.inet.ora.OraResultSet#getBlob( int )
     */
    public InputStream getBinaryStream( final int num ) throws SQLException
    {
        try
        {
            final int type = columns.getColumnType( num - 1 );
            // LOB columns stream from their Blob. Other columns are wrapped as one byte array.
            if( type == 113 || type == 114 )
            {
                // LOB columns are read through their Blob
                final Blob aBlob = getBlob( num );
                if( aBlob == null )
                {
                    return null;
                }
                return aBlob.getBinaryStream();
            }
            final byte[] value = getBytes( num );
            if( value != null )
            {
                return new ByteArrayInputStream( value );
            }
            return null;
        }
        catch( Throwable th )
        {
            throw OraDriver.factory.createSQLException( connection, th );
        }
    }

    /**
     * Gets a cursor field as a object.
     *
     * @return Object instance of String, Timestamp, BigDecimal or another Number,
     *         byte[], Blob or Clob
     * @see java.sql.ResultSet#getObject( int )
     */
    public Object getObject( final int num ) throws SQLException
    {
        try
        {
            final int type = columns.getColumnType( num - 1 );
            switch( type )
            {
            case 1:
            case 11:
            case 96:
                return getString( num );
            case 2:
            case 6:
                // With numericObjects set, the Java type follows precision and scale. Otherwise
                // numbers always come back as BigDecimal.
                if( connection.mapNumbers )
                {
                    return getNumericObject( num );
                }
                return getBigDecimal( num );
            case 8:
                return getString( num );
            case 12:
            case 180:
            case 181:
            case 231:
                return statement.decodeTimestamp( getBytes( num ) );
            case 23:
                return getBytes( num );
            case 24:
                return getBytes( num );
            case 102:
            case 109:
            case 111:
                return getBytes( num );
            case 112:
                return getClob( num );
            case 113:
            case 114:
                return getBlob( num );
            default:
                throw OraDriver.factory.createSQLException( connection, "Unknown datatype. <" + type + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        catch( Throwable th )
        {
            throw OraDriver.factory.createSQLException( connection, th );
        }
    }

    /**
     * Gets a cursor field as a String. Calls the number index getXXX method by
     * finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return null if column points to null.
     * @see java.sql.ResultSet#getString( int )
     */
    public String getString( final String name ) throws SQLException
    {
        final int num = findColumn( name );
        return getString( num );
    }

    /**
     * Gets a cursor field as a boolean. Calls the number index getXXX method by
     * finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or false if column value is SQL NULL.
     * @see java.sql.ResultSet#getBoolean( int )
     */
    public boolean getBoolean( final String name ) throws SQLException
    {
        final int num = findColumn( name );
        return getBoolean( num );
    }

    /**
     * Gets a cursor field as a byte. Calls the number index getXXX method by
     * finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or 0 if column value is SQL NULL.
     * @see java.sql.ResultSet#getByte( int )
     */
    public byte getByte( final String name ) throws SQLException
    {
        final int num = findColumn( name );
        return getByte( num );
    }

    /**
     * Gets a cursor field as a short. Calls the number index getXXX method by
     * finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or 0 if column value is SQL NULL.
     * @see java.sql.ResultSet#getShort( int )
     */
    public short getShort( final String name ) throws SQLException
    {
        final int num = findColumn( name );
        return getShort( num );
    }

    /**
     * Gets a cursor field as a int. Calls the number index getXXX method by finding
     * the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or 0 if column value is SQL NULL.
     * @see java.sql.ResultSet#getInt( int )
     */
    public int getInt( final String name ) throws SQLException
    {
        final int num = findColumn( name );
        return getInt( num );
    }

    /**
     * Gets a cursor field as a long. Calls the number index getXXX method by
     * finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or 0 if column value is SQL NULL.
     * @see java.sql.ResultSet#getLong( int )
     */
    public long getLong( final String name ) throws SQLException
    {
        final int num = findColumn( name );
        return getLong( num );
    }

    /**
     * Gets a cursor field as a float. Calls the number index getXXX method by
     * finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or 0 if column value is SQL NULL.
     * @see java.sql.ResultSet#getFloat( int )
     */
    public float getFloat( final String name ) throws SQLException
    {
        final int num = findColumn( name );
        return getFloat( num );
    }

    /**
     * Gets a cursor field as a double. Calls the number index getXXX method by
     * finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or 0 if column value is SQL NULL.
     * @see java.sql.ResultSet#getDouble( int )
     */
    public double getDouble( final String name ) throws SQLException
    {
        final int num = findColumn( name );
        return getDouble( num );
    }

    /**
     * Gets a cursor field as a BigDecimal. Calls the number index getXXX method by
     * finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or null if column value is SQL NULL.
     * @see java.sql.ResultSet#getBigDecimal( int , int)
     */
    public BigDecimal getBigDecimal( final String name, final int scale ) throws SQLException
    {
        final int num = findColumn( name );
        return getBigDecimal( num, scale );
    }

    /**
     * Gets a cursor field as a byte array. Calls the number index getXXX method by
     * finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return null if column points to null.
     * @see java.sql.ResultSet#getBytes( int )
     */
    public byte[] getBytes( final String name ) throws SQLException
    {
        final int num = findColumn( name );
        return getBytes( num );
    }

    /**
     * Gets a cursor field as a sql date. Calls the number index getXXX method by
     * finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or null if column value is SQL NULL.
     * @see java.sql.ResultSet#getDate( int )
     */
    public Date getDate( final String name ) throws SQLException
    {
        final int num = findColumn( name );
        return getDate( num );
    }

    /**
     * Gets a cursor field as a sql time. Calls the number index getXXX method by
     * finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or null if column value is SQL NULL.
     * @see java.sql.ResultSet#getTime( int )
     */
    public Time getTime( final String name ) throws SQLException
    {
        final int num = findColumn( name );
        return getTime( num );
    }

    /**
     * Gets a cursor field as a sql timestamp. Calls the number index getXXX method
     * by finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or null if column value is SQL NULL.
     * @see java.sql.ResultSet#getTimestamp( int )
     */
    public Timestamp getTimestamp( final String name ) throws SQLException
    {
        final int num = findColumn( name );
        return getTimestamp( num );
    }

    /**
     * Gets a cursor field as a sql ascii stream. Calls the number index getXXX
     * method by finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or null if column value is SQL NULL.
     * @see java.sql.ResultSet#getAsciiStream( int )
     */
    public InputStream getAsciiStream( final String name ) throws SQLException
    {
        final int num = findColumn( name );
        return getAsciiStream( num );
    }

    /**
     * Gets a cursor field as a sql unicode stream. Calls the number index getXXX
     * method by finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or null if column value is SQL NULL.
     * @see java.sql.ResultSet#getUnicodeStream( int )
     */
    public InputStream getUnicodeStream( final String name ) throws SQLException
    {
        final int num = findColumn( name );
        return getUnicodeStream( num );
    }

    /**
     * Gets a cursor field as a object. Calls the number index getXXX method by
     * finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or null if column value is SQL NULL.
     * @see java.sql.ResultSet#getObject( int )
     */
    public Object getObject( final String name ) throws SQLException
    {
        final int num = findColumn( name );
        return getObject( num );
    }

    /**
     * Gets a cursor field as a sql binary stream. Calls the number index getXXX
     * method by finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or null if column value is SQL NULL.
     * @see java.sql.ResultSet#getBinaryStream( int )
     */
    public InputStream getBinaryStream( final String name ) throws SQLException
    {
        final int num = findColumn( name );
        return getBinaryStream( num );
    }

    /**
     * Returns the last warning of this object.
     *
     * @return null if no warning exists.
     * @see java.sql.ResultSet#getWarnings
     */
    public SQLWarning getWarnings()
    {
        return warnings;
    }

    /**
     * Clears the warnings of this object.
     *
     * @see java.sql.ResultSet#clearWarnings
     */
    public void clearWarnings()
    {
        warnings = null;
    }

    /**
     * Not supported
     *
     * @see java.sql.ResultSet#getCursorName
     */
    public String getCursorName() throws SQLException
    {
        statement.connection.methodIgnored( "getCursorName()" );
        return null;
    }

    /**
     * Returns the meta data object of this cursor which is needed by application
     * user to determine data types.
     *
     * @return the meta data of this result set.
     * @see java.sql.ResultSet#getMetaData
     */
    public ResultSetMetaData getMetaData()
    {
        return metaData;
    }

    /**
     * To find a data index by name.
     *
     * @return number of first found column (starting from 1 to N).
     * @exception SQLException
     *                if the column could not be found or if the parameter is null.
     * @see java.sql.ResultSet#findColumn
     */
    public int findColumn( String name ) throws SQLException
    {
        if( name == null )
        {
            throw OraDriver.factory.createSQLException( connection, "Parameter is null." ); //$NON-NLS-1$
        }
        // indexOf counts from 0 and returns -1 when the name is absent, while JDBC columns start
        // at 1.
        final int index = columns.findColumn( name );
        if( index != -1 )
        {
            return index + 1;
        }
        else
        {
            throw OraDriver.factory.createSQLException( connection, "Column not found. <" + name + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Gets a cursor field as a BigDecimal with the scale of the column.
     *
     * @see com.inet.ora.OraResultSet#decodeBigDecimal
     */
    public BigDecimal getBigDecimal( final int num ) throws SQLException
    {
        final int colType = columns.getColumnType( num - 1 );
        final int scale;
        // The column scale is used only for the codes 2 and 6, and only when the connection does
        // not ignore scale.
        if( connection.ignoreScale == false )
        {
            switch( colType )
            {
            case 2:
            case 6:
            {
                scale = columns.getScale( num - 1 );
                break;
            }
            default:
            {
                scale = NO_SCALE;
            }
            }
        }
        else
        {
            scale = NO_SCALE;
        }
        // no fixed scale for floating point numbers and numbers without precision and scale
        if( scale == -127 || ( scale == 0 && columns.getPrecision( num - 1 ) == 0 ) )
        {
            // Scale -127 is also what getNumericObject checks for float and double columns. Such
            // values, and those with neither precision nor scale, keep their own scale.
            return getBigDecimal( num, NO_SCALE );
        }
        else
        {
            return getBigDecimal( num, scale );
        }
    }

    /**
     * Returns a character stream for the string value.
     */
    public Reader getCharacterStream( final int num ) throws SQLException
    {
        try
        {
            final String value = getString( num );
            if( value == null )
            {
                return null;
            }
            return new StringReader( value );
        }
        catch( Throwable th )
        {
            throw OraDriver.factory.createSQLException( connection, th );
        }
    }

    /**
     * The type map is ignored.
     *
     * @see java.sql.ResultSet#getObject( int, Map)
     */
    public Object getObject( final int num, final Map map ) throws SQLException
    {
        return getObject( num );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#getRef( int )
     */
    public Ref getRef( final int num ) throws SQLException
    {
        connection.notSupported( "getRef( int )" );
        return null;
    }

    /**
     * Gets a cursor field as a blob.
     *
     * @see com.inet.ora.OraResultSet#getColumnBytes
     * @see java.sql.ResultSet#getBlob( int )
     */
    public Blob getBlob( final int num ) throws SQLException
    {
        try
        {
            // getColumnBytes is used instead of getBytes because getBytes calls back into getBlob
            // for LOB columns. It also runs the row and column checks and sets wasNull for every
            // type.
            final byte[] nv = getColumnBytes( num );
            final int type = columns.getColumnType( num - 1 );
            if( type == 114 || type == 113 )
            {
                if( nv == null )
                {
                    return null;
                }
                if( type == 113 )
                {
                    byte[] lobLocator = null;
                    if( rowLobs != null )
                    {
                        // rowLobs is indexed by rowIndex, the position within the current block.
                        lobLocator = (byte[])rowLobs.elementAt( rowIndex );
                    }
                    return OraDriver.factory.createBlob_withLocator( connection, nv, columns.getName( num - 1 ), baseName, lobLocator );
                }
                else
                {
                    return OraDriver.factory.createBlobFile( connection, nv );
                }
            }
            // Non-LOB columns give null rather than an error.
            return null;
        }
        catch( Throwable th )
        {
            throw OraDriver.factory.createSQLException( connection, th );
        }
    }

    /**
     * Gets a cursor field as a clob. Character columns are returned as a clob of
     * their string value.
     *
     * @see com.inet.ora.OraResultSet#getColumnBytes
     * @see java.sql.ResultSet#getClob( int )
     */
    public Clob getClob( final int num ) throws SQLException
    {
        try
        {
            int type = columns.getColumnType( num - 1 );
            // Codes 1 and 96 with a value become a clob over their string. For SQL NULL the flow
            // falls through to getBytes, which sets wasNull, and then returns null.
            if( type == 1 || type == 96 )
            {
                final String aString = getString( num );
                if( aString != null )
                {
                    return OraDriver.factory.createClob( aString );
                }
            }
            final byte[] nv = getBytes( num );
            // getBytes runs before this test so that the checks and wasNull apply to every type.
            // Types other than 112 give null.
            if( type != 112 )
            {
                return null;
            }
            if( nv == null )
            {
                return null;
            }
            byte[] lobLocator = null;
            if( rowLobs != null )
            {
                lobLocator = (byte[])rowLobs.elementAt( rowIndex );
            }
            return OraDriver.factory.createClob_withLocator( connection, nv, columns.getName( num - 1 ), baseName, lobLocator );
        }
        catch( Throwable th )
        {
            throw OraDriver.factory.createSQLException( connection, th );
        }
    }

    /**
     * Gets a cursor field as an array. Returns null for columns of other types.
     *
     * @see java.sql.ResultSet#getArray( int )
     */
    public Array getArray( final int num ) throws SQLException
    {
        // getBytes comes first for its checks and wasNull. Only code 109 becomes an OraArray; SQL
        // NULL is null.
        final byte[] buffer = getBytes( num );
        final int type = columns.getColumnType( num - 1 );
        if( type != 109 || buffer == null )
        {
            return null;
        }
        return new OraArray( buffer, connection, columns, num - 1 );
    }

    /**
     * Gets a cursor field as a sql date with calendar settings.
     *
     * @see java.sql.ResultSet#getDate( int, Calendar )
     * @see com.inet.ora.OraResultSet#getTimestampWith(int, java.util.Calendar, boolean)
     */
    public Date getDate( final int num, final Calendar cal ) throws SQLException
    {
        final Timestamp ts = getTimestampWith( num, cal, true );
        if( ts == null )
        {
            return null;
        }
        return new Date( ts.getTime() );
    }

    /**
     * Gets a cursor field as a sql time with calendar settings.
     *
     * @see java.sql.ResultSet#getTime( int, Calendar )
     * @see com.inet.ora.OraResultSet#getTimestampWith(int, java.util.Calendar, boolean)
     */
    public Time getTime( final int num, final Calendar cal ) throws SQLException
    {
        // withDate false means only the time of day is taken from the value.
        final Timestamp ts = getTimestampWith( num, cal, false );
        if( ts == null )
        {
            return null;
        }
        return new Time( ts.getTime() );
    }

    /**
     * Gets a cursor field as a sql timestamp with calendar settings.
     *
     * @see java.sql.ResultSet#getTimestamp( int, Calendar )
     * @see com.inet.ora.OraResultSet#getTimestampWith(int, java.util.Calendar, boolean)
     */
    public Timestamp getTimestamp( final int num, final Calendar cal ) throws SQLException
    {
        return getTimestampWith( num, cal, true );
    }

    /**
     * Gets a cursor field as a reader. Calls the number index getXXX method by
     * finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or null if column value is SQL NULL.
     * @see java.sql.ResultSet#getCharacterStream( int )
     */
    public Reader getCharacterStream( final String name ) throws SQLException
    {
        final int num = findColumn( name );
        return getCharacterStream( num );
    }

    /**
     * Gets a cursor field as a BigDecimal. Calls the number index getXXX method by
     * finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or null if column value is SQL NULL.
     * @see java.sql.ResultSet#getBigDecimal( int )
     */
    public BigDecimal getBigDecimal( final String name ) throws SQLException
    {
        final int num = findColumn( name );
        return getBigDecimal( num );
    }

    /**
     * Gets a cursor field as a object. Calls the number index getXXX method by
     * finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or null if column value is SQL NULL.
     * @see java.sql.ResultSet#getObject( int , Map)
     */
    public Object getObject( final String name, Map map ) throws SQLException
    {
        final int num = findColumn( name );
        return getObject( num, map );
    }

    /**
     * Gets a cursor field as a ref. Calls the number index getXXX method by
     * finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @see java.sql.ResultSet#getRef( int )
     */
    public Ref getRef( final String name ) throws SQLException
    {
        final int num = findColumn( name );
        return getRef( num );
    }

    /**
     * Gets a cursor field as a blob. Calls the number index getXXX method by
     * finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or null if column value is SQL NULL.
     * @see java.sql.ResultSet#getBlob( int )
     */
    public Blob getBlob( final String name ) throws SQLException
    {
        final int num = findColumn( name );
        return getBlob( num );
    }

    /**
     * Gets a cursor field as a clob. Calls the number index getXXX method by
     * finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or null if column value is SQL NULL.
     * @see java.sql.ResultSet#getClob( int )
     */
    public Clob getClob( final String name ) throws SQLException
    {
        final int num = findColumn( name );
        return getClob( num );
    }

    /**
     * Gets a cursor field as a array. Calls the number index getXXX method by
     * finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or null if column value is SQL NULL.
     * @see java.sql.ResultSet#getArray( int )
     */
    public Array getArray( final String name ) throws SQLException
    {
        final int num = findColumn( name );
        return getArray( num );
    }

    /**
     * Gets a cursor field as a date. Calls the number index getXXX method by
     * finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or null if column value is SQL NULL.
     * @see java.sql.ResultSet#getDate( int , Calendar)
     */
    public Date getDate( final String name, final Calendar cal ) throws SQLException
    {
        final int num = findColumn( name );
        return getDate( num, cal );
    }

    /**
     * Gets a cursor field as a time. Calls the number index getXXX method by finding
     * the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or null if column value is SQL NULL.
     * @see java.sql.ResultSet#getTime( int , Calendar)
     */
    public Time getTime( final String name, final Calendar cal ) throws SQLException
    {
        final int num = findColumn( name );
        return getTime( num, cal );
    }

    /**
     * Gets a cursor field as a timestamp. Calls the number index getXXX method by
     * finding the column number.
     *
     * @param name
     *            name of the column for lookup.
     * @return The value or null if column value is SQL NULL.
     * @see java.sql.ResultSet#getTimestamp( int , Calendar)
     */
    public Timestamp getTimestamp( final String name, final Calendar cal ) throws SQLException
    {
        final int num = findColumn( name );
        return getTimestamp( num, cal );
    }

    /**
     * Returns the number of rows fetched so far.
     */
    int getRowCount()
    {
        return rowCount;
    }

    /**
     * Returns the current row number of the cursor. If no more rows are available
     * or the cursor is not on a row this function returns 0.
     *
     * @return 0 if not on a valid row
     * @see java.sql.ResultSet#getRow
     */
    public int getRow()
    {
        final int rows = getRowCount();
        // rowIndex plus rowOffset equal to rowCount is the after-last position left by next().
        if( rows == 0 || rowIndex + rowOffset == rows )
        {
            return 0;
        }
        // A forward-only cursor with rowIndex -1 after rows were returned has fetched an empty
        // further block and so is past the end.
        if( resultType == ResultSet.TYPE_FORWARD_ONLY && rowIndex == -1 && rowsReturned > 0 )
        {
            return 0;
        }
        // Example: with fetch size 256, the fifth row of the second block has rowIndex 4 and gives
        // 4 + 1 + 256 = 261.
        return rowIndex + 1 + rowOffset;
    }

    /**
     * Tests if the cursor is before the first row. Fetches the first rows of a
     * forward only cursor if needed.
     *
     * @see java.sql.ResultSet#isBeforeFirst
     */
    public boolean isBeforeFirst() throws SQLException
    {
        if( getType() == ResultSet.TYPE_FORWARD_ONLY )
        {
            // The first block is fetched so that an empty result answers false.
            ensureFetched();
        }
        // Once next() has returned a row, a forward-only cursor is never before the first row
        // again.
        if( getType() == ResultSet.TYPE_FORWARD_ONLY && rowsReturned > 0 )
        {
            return false;
        }
        final int rows = getRowCount();
        if( rows == 0 )
        {
            return false;
        }
        if( rowIndex < 0 )
        {
            return true;
        }
        return false;
    }

    /**
     * Tests if the cursor is after the last row.
     *
     * @see java.sql.ResultSet#isAfterLast
     */
    public boolean isAfterLast()
    {
        final int rows = getRowCount();
        if( rows == 0 )
        {
            // An empty result is never after the last row.
            return false;
        }
        if( resultType == ResultSet.TYPE_FORWARD_ONLY && rowIndex == -1 && rowsReturned > 0 )
        {
            return true;
        }
        if( rowIndex + rowOffset == rows )
        {
            return true;
        }
        return false;
    }

    /**
     * Tests if the cursor is on the first row.
     *
     * @see java.sql.ResultSet#isFirst
     */
    public boolean isFirst()
    {
        if( getRow() == 1 )
        {
            return true;
        }
        return false;
    }

    /**
     * Tests if the cursor is on the last row. A forward-only cursor is there only on the last
     * fetched row when no further block can follow.
     *
     * @see java.sql.ResultSet#isLast
     */
    public boolean isLast()
    {
        final int rows = getRowCount();
        if( rows <= 0 )
        {
            return false;
        }
        if( rowIndex + rowOffset == rows - 1 )
        {
            return getType() != ResultSet.TYPE_FORWARD_ONLY || endOfData || ( maxRows != 0 && rows >= maxRows );
        }
        return false;
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#beforeFirst
     */
    public void beforeFirst() throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, forwardOnlyMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#afterLast
     */
    public void afterLast() throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, forwardOnlyMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#first
     */
    public boolean first() throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, forwardOnlyMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#last
     */
    public boolean last() throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, forwardOnlyMessage );
    }

    /**
     * Sets the position. Only forward moves are supported.
     *
     * @return true if the new row is at a valid location.
     * @see java.sql.ResultSet#absolute
     */
    public boolean absolute( int index ) throws SQLException
    {
        // Only targets at or after the current row are reached, by calling next() as many times as
        // the difference. A negative index always fails because getRow() is never negative.
        // Example: on row 3, absolute(5) calls next() twice.
        if( index >= getRow() )
        {
            return relative( index - getRow() );
        }
        else
        {
            throw OraDriver.factory.createSQLException( connection, forwardOnlyMessage );
        }
    }

    /**
     * Moves the cursor forward by the given number of rows.
     *
     * @return true if the new row is at a valid location.
     * @see java.sql.ResultSet#relative
     */
    public boolean relative( int direction ) throws SQLException
    {
        if( direction < 0 )
        {
            throw OraDriver.factory.createSQLException( connection, forwardOnlyMessage );
        }
        // relative 0 is a request to stay on the same line
        boolean result = ( direction == 0 ) ? !isAfterLast() && !isBeforeFirst() : false;
        // The loop stops at the first false from next(), which then becomes the result. For 0 no
        // move is made.
        while( direction-- > 0 && ( result = next() ) )
        {
            // nothing
        }
        return result;
    }

    /**
     * Only forward cursors. Not supported.
     *
     * @see java.sql.ResultSet#previous
     */
    public boolean previous() throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, forwardOnlyMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#moveToInsertRow
     */
    public void moveToInsertRow() throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, forwardOnlyMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#moveToCurrentRow
     */
    public void moveToCurrentRow() throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, forwardOnlyMessage );
    }

    /**
     * Checks the fetch direction; only forward fetching is done.
     *
     * @see java.sql.ResultSet#setFetchDirection
     */
    public void setFetchDirection( int fetchDirection ) throws SQLException
    {
        // The three JDBC constants are accepted and ignored, and rows always come forward. Any
        // other value throws.
        if( fetchDirection == ResultSet.FETCH_FORWARD || fetchDirection == ResultSet.FETCH_REVERSE || fetchDirection == ResultSet.FETCH_UNKNOWN )
        {
            connection.methodIgnored( "setFetchDirection( int )" );
        }
        else
        {
            throw OraDriver.factory.createSQLException( connection, "Invalid fetch direction. <" + fetchDirection + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Get the fetch direction
     *
     * @return forward fetch direction
     * @see java.sql.ResultSet#getFetchDirection()
     */
    public int getFetchDirection()
    {
        return ResultSet.FETCH_FORWARD;
    }

    /**
     * Set size of fetch array. 0 sets the default of 256 rows.
     *
     * @exception SQLException
     *                if the parameter is negative value.
     * @see java.sql.ResultSet#setFetchSize(int)
     */
    public void setFetchSize( int rows ) throws SQLException
    {
        checkNonNegative( rows );
        // 0 selects 256 rows per fetch. The new size affects only fetches not yet made.
        if( rows == 0 )
        {
            fetchSize = 256;
        }
        else
        {
            fetchSize = rows;
        }
    }

    /**
     * Get size of fetch array.
     *
     * @see java.sql.ResultSet#getFetchSize
     */
    public int getFetchSize()
    {
        return fetchSize;
    }

    /**
     * Returns the result set type.
     *
     * @see java.sql.ResultSet#getType
     */
    public int getType()
    {
        return resultType;
    }

    /**
     * Returns the concurrency of this result set.
     *
     * @see java.sql.ResultSet#CONCUR_READ_ONLY
     * @see java.sql.ResultSet#CONCUR_UPDATABLE
     * @see java.sql.ResultSet#getConcurrency
     */
    public int getConcurrency()
    {
        return concurrency;
    }

    /* Always false. */
    public boolean rowUpdated()
    {
        return false;
    }

    /* Always false. */
    public boolean rowInserted()
    {
        return false;
    }

    /* Always false. */
    public boolean rowDeleted()
    {
        return false;
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateNull
     */
    public void updateNull( int num ) throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, notUpdatableMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateBoolean
     */
    public void updateBoolean( int num, boolean x ) throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, notUpdatableMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateByte
     */
    public void updateByte( int num, byte x ) throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, notUpdatableMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateShort
     */
    public void updateShort( int num, short x ) throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, notUpdatableMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateInt
     */
    public void updateInt( int num, int x ) throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, notUpdatableMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateLong
     */
    public void updateLong( int num, long x ) throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, notUpdatableMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateFloat
     */
    public void updateFloat( int num, float x ) throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, notUpdatableMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateDouble
     */
    public void updateDouble( int num, double x ) throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, notUpdatableMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateBigDecimal
     */
    public void updateBigDecimal( int num, BigDecimal x ) throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, notUpdatableMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateString
     */
    public void updateString( int num, String x ) throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, notUpdatableMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateBytes
     */
    public void updateBytes( int num, byte[] x ) throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, notUpdatableMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateDate
     */
    public void updateDate( int num, Date x ) throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, notUpdatableMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateTime
     */
    public void updateTime( int num, Time x ) throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, notUpdatableMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateTimestamp
     */
    public void updateTimestamp( int num, Timestamp x ) throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, notUpdatableMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateAsciiStream
     */
    public void updateAsciiStream( int num, InputStream x, int length ) throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, notUpdatableMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateBinaryStream
     */
    public void updateBinaryStream( int num, InputStream x, int length ) throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, notUpdatableMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateCharacterStream
     */
    public void updateCharacterStream( int num, Reader reader, int length ) throws SQLException
    {
        throw OraDriver.factory.createSQLException( notUpdatableMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateObject( int , Object, int)
     */
    public void updateObject( int num, Object x, int length ) throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, notUpdatableMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateObject
     */
    public void updateObject( int num, Object x ) throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, notUpdatableMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateNull
     */
    public void updateNull( String name ) throws SQLException
    {
        updateNull( findColumn( name ) );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateBoolean
     */
    public void updateBoolean( String name, boolean x ) throws SQLException
    {
        updateBoolean( findColumn( name ), x );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateByte
     */
    public void updateByte( String name, byte x ) throws SQLException
    {
        updateByte( findColumn( name ), x );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateShort
     */
    public void updateShort( String name, short x ) throws SQLException
    {
        updateShort( findColumn( name ), x );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateInt
     */
    public void updateInt( String name, int x ) throws SQLException
    {
        updateInt( findColumn( name ), x );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateLong
     */
    public void updateLong( String name, long x ) throws SQLException
    {
        updateLong( findColumn( name ), x );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateFloat
     */
    public void updateFloat( String name, float x ) throws SQLException
    {
        updateFloat( findColumn( name ), x );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateDouble
     */
    public void updateDouble( String name, double x ) throws SQLException
    {
        updateDouble( findColumn( name ), x );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateBigDecimal
     */
    public void updateBigDecimal( String name, BigDecimal x ) throws SQLException
    {
        updateBigDecimal( findColumn( name ), x );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateString
     */
    public void updateString( String name, String x ) throws SQLException
    {
        updateString( findColumn( name ), x );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateBytes
     */
    public void updateBytes( String name, byte[] x ) throws SQLException
    {
        updateBytes( findColumn( name ), x );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateDate
     */
    public void updateDate( String name, Date x ) throws SQLException
    {
        updateDate( findColumn( name ), x );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateTime
     */
    public void updateTime( String name, Time x ) throws SQLException
    {
        updateTime( findColumn( name ), x );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateTimestamp
     */
    public void updateTimestamp( String name, Timestamp x ) throws SQLException
    {
        updateTimestamp( findColumn( name ), x );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateAsciiStream( int , InputStream,int )
     */
    public void updateAsciiStream( String name, InputStream x, int length ) throws SQLException
    {
        updateAsciiStream( findColumn( name ), x, length );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateBinaryStream( int , InputStream,int )
     */
    public void updateBinaryStream( String name, InputStream x, int length ) throws SQLException
    {
        updateBinaryStream( findColumn( name ), x, length );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateCharacterStream( int , Reader,int )
     */
    public void updateCharacterStream( String name, Reader reader, int length ) throws SQLException
    {
        updateCharacterStream( findColumn( name ), reader, length );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateObject( int, Object,int )
     */
    public void updateObject( String name, Object x, int length ) throws SQLException
    {
        updateObject( findColumn( name ), x, length );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateObject( int, Object)
     */
    public void updateObject( String name, Object x ) throws SQLException
    {
        updateObject( findColumn( name ), x );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#insertRow
     */
    public void insertRow() throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, forwardOnlyMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateRow
     */
    public void updateRow() throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, forwardOnlyMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#deleteRow
     */
    public void deleteRow() throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, forwardOnlyMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#refreshRow
     */
    public void refreshRow() throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, forwardOnlyMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#cancelRowUpdates
     */
    public void cancelRowUpdates() throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, forwardOnlyMessage );
    }

    /**
     * Returns the statement object.
     *
     * @see java.sql.ResultSet#getStatement
     */
    public Statement getStatement()
    {
        return statement;
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#getURL( int )
     */
    public URL getURL( final int num ) throws SQLException
    {
        connection.notSupported( "getURL( int )" );
        return null;
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#getURL( int )
     */
    public URL getURL( final String name ) throws SQLException
    {
        final int num = findColumn( name );
        return getURL( num );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateRef( int ,Ref)
     */
    public void updateRef( final int num, final Ref x ) throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, notUpdatableMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateRef( int ,Ref)
     */
    public void updateRef( final String name, final Ref x ) throws SQLException
    {
        final int num = findColumn( name );
        updateRef( num, x );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateBlob( int ,Blob)
     */
    public void updateBlob( final int num, final Blob x ) throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, notUpdatableMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateBlob( int ,Blob)
     */
    public void updateBlob( final String name, final Blob x ) throws SQLException
    {
        final int num = findColumn( name );
        updateBlob( num, x );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateClob( int ,Clob)
     */
    public void updateClob( final int num, final Clob x ) throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, notUpdatableMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateClob( int ,Clob)
     */
    public void updateClob( final String name, final Clob x ) throws SQLException
    {
        final int num = findColumn( name );
        updateClob( num, x );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateArray( int ,Array)
     */
    public void updateArray( final int num, final Array x ) throws SQLException
    {
        throw OraDriver.factory.createSQLException( connection, notUpdatableMessage );
    }

    /**
     * Not supported.
     *
     * @see java.sql.ResultSet#updateArray( int ,Array)
     */
    public void updateArray( final String name, final Array x ) throws SQLException
    {
        final int num = findColumn( name );
        updateArray( num, x );
    }

    /**
     * Creates a cursor without rows whose statement has no connection.
     */
    OraResultSet()
    {
        // connection stays null here, so checkOpen fails and next() throws on this result set.
        this.statement = createDetachedStatement();
    }

    /**
     * The statement of a cursor without connection. createStatement declares SQLException, which
     * the constructors here do not, so it is thrown through sneakyThrow.
     */
    private static OraStatement createDetachedStatement()
    {
        try
        {
            return OraDriver.factory.createStatement( (OraConnection)null );
        }
        catch( SQLException e )
        {
            throw sneakyThrow( e );
        }
    }

    /**
     * Creates a cursor for the given statement, columns and cursor handle. Fetch
     * settings are taken from the statement.
     */
    OraResultSet( OraStatement statement, OraColumnDescription columns, OraPreparePoolEntry handle )
    {
        this.statement = statement;
        this.connection = statement.connection;
        this.columns = columns;
        this.cursor = handle;
        // Fetch settings are copied once, so later changes on the statement do not reach this
        // result set. bufferSize takes queryTimeout and fetchOptions takes maxFieldSize, and both
        // are passed unchanged to every fetch call.
        fetchSize = statement.fetchSize;
        bufferSize = statement.queryTimeout;
        maxRows = statement.maxRows;
        fetchOptions = statement.maxFieldSize;
        metaData = OraDriver.factory.createResultSetMetaData( connection, columns );
    }

    /**
     * Returns the best appropriate java number type for the Oracle data field
     * depending on its precision and scale.
     *
     * @return one of: Byte, Short, Integer, Long, Float, Double, BigDecimal
     * @throws SQLException
     */
    private Object getNumericObject( final int num ) throws SQLException
    {
        try
        {
            final int scale;
            // With ignoreScale the scale is NO_SCALE and never 0, so every number takes the else
            // branch and comes back as BigDecimal.
            if( connection.ignoreScale )
            {
                scale = NO_SCALE;
            }
            else
            {
                scale = columns.getScale( num - 1 );
            }
            final int precision = columns.getPrecision( num - 1 );
            if( scale == 0 )
            {
                if( precision == 0 )
                {
                    // neither precision nor scale
                    return getBigDecimal( num, NO_SCALE );
                }
                // The bands follow the decimal digits each type always holds: 2 digits fit a Byte
                // (99), 4 a Short (9999), 9 an Integer (999999999) and 18 a Long.
                if( precision > 0 && precision <= 2 )
                {
                    // byte value necessary
                    final byte byteValue = getByte( num );
                    // wasNull is read after the getter because only getColumnBytes sets it.
                    // Otherwise a NULL would come back as 0.
                    if( wasNull() )
                    {
                        return null;
                    }
                    return byteValue;
                }
                if( precision > 2 && precision <= 4 )
                {
                    // short value necessary
                    final short shortValue = getShort( num );
                    if( wasNull() )
                    {
                        return null;
                    }
                    return shortValue;
                }
                if( precision > 4 && precision <= 9 )
                {
                    // int value necessary
                    final int intValue = getInt( num );
                    if( wasNull() )
                    {
                        return null;
                    }
                    return intValue;
                }
                if( precision > 9 && precision <= 18 )
                {
                    // long value necessary
                    final long longValue = getLong( num );
                    if( wasNull() )
                    {
                        return null;
                    }
                    return new Long( longValue );
                }
                // big decimal necessary
                return getBigDecimal( num, scale );
            }
            else
            {
                // number declared as float or double
                if( precision == 63 && scale == -127 )
                {
                    // Precision 63 and 126 with scale -127 are returned as Float and Double. Other
                    // scaled numbers go through getBigDecimal with the column scale.
                    final float floatValue = getFloat( num );
                    if( wasNull() )
                    {
                        return null;
                    }
                    return floatValue;
                }
                if( precision == 126 && scale == -127 )
                {
                    final double doubleValue = getDouble( num );
                    if( wasNull() )
                    {
                        return null;
                    }
                    return doubleValue;
                }
                return getBigDecimal( num );
            }
        }
        catch( Throwable th )
        {
            throw OraDriver.factory.createSQLException( connection, th );
        }
    }

    /**
     * For error and warning messages.
     */
    final void addWarning( final String warning )
    {
        // setNextWarning appends at the end of the chain, so getWarnings returns the warnings
        // oldest first.
        if( warnings == null )
        {
            warnings = new SQLWarning( "[OraDriver] " + warning ); //$NON-NLS-1$
        }
        else
        {
            warnings.setNextWarning( new SQLWarning( "[OraDriver] " + warning ) ); //$NON-NLS-1$
        }
    }

    /**
     * Decodes an Oracle number from the retrieved bytes to a BigDecimal value
     * by building its decimal string.
     *
     * @param buffer
     *            the native encoded oracle numeric field
     * @param numberBuffer
     *            a preallocated buffer for the base-100 digits.
     * @param scale
     *            the optional scale to round the value to
     * @return an already decoded BigDecimal or null for SQL NULL
     */
    static BigDecimal decodeBigDecimal( final byte[] buffer, final byte[] numberBuffer, final int scale )
    {
        // Both a null and a zero-length buffer mean SQL NULL here and give null.
        if( buffer == null || buffer.length == 0 )
        {
            return null;
        }

        // The first byte holds sign and base-100 exponent, every further byte
        // one base-100 digit. A single byte is zero.

        if( buffer.length == 1 )
        {
            // A single byte holds only the sign and exponent, so the value is zero. The shared
            // ZERO has scale 0, and callers' setScale returns a new object, so it is never
            // altered.
            return ZERO;
        }
        // A clear sign bit in the first byte marks a negative value. Negative numbers store the
        // exponent byte complemented and every digit as 101 minus the digit.
        final boolean negative = ( buffer[0] >= 0 );
        // Example: 123 is 1.23 times 100^1 and is stored as 0xC2, 2, 24. 0xC2 & 0x7f is 66, so the
        // exponent is 66 - 65 = 1.
        final int exponent = ( ( ( negative ) ? ~buffer[0] : buffer[0] ) & 0x7f ) - 65;
        // A negative value with fewer than 20 digit bytes ends in the byte 102, which is not a
        // digit, and it is left out of the count.
        final boolean hasPadding = negative && buffer[buffer.length - 1] == 102;
        // digits counts the exponent byte too, so digits - 1 base-100 digits follow it.
        // numberBuffer must have room for that many; the callers pass their 21-byte field.
        final int digits = buffer.length - ( ( hasPadding ) ? 1 : 0 );

        // Positive digits are stored plus one and negative ones as 101 minus the digit, so both
        // decode to 0..99. For 123 the buffer becomes 1, 23.
        for( int loop = 0; loop < digits - 1; loop++ )
        {
            numberBuffer[loop] = (byte)( ( negative ) ? 101 - ( buffer[loop + 1] & 0xff ) : ( buffer[loop + 1] & 0xff ) - 1 );
        }

        // The value is first written as a decimal string in which every base-100 digit gives
        // exactly two characters, so leading zeros such as "0123" appear. The BigDecimal string
        // constructor accepts these and a leading '.'.
        StringPuffer builder = new StringPuffer();

        // Sign
        if( negative )
        {
            builder.append( '-' );
        }
        // no digits
        if( digits == 1 )
        {
            // digits is 1 only when the padding byte of a negative value was the only byte after
            // the exponent, leaving nothing to print.
            builder.append( '0' );
        }
        // the number of base-100 digits before the decimal point
        int comma = exponent + 1;

        // comma is the number of base-100 digits before the point. Example: 0.0012 is 12 times
        // 100^-2, so comma is -1 and the string becomes ".", one "00", then "12", giving ".0012".
        // With comma 0, as for 0.12, the digit loop writes the point.
        if( comma < 0 )
        {
            // small values < 0
            builder.append( '.' );
            for( int loop = comma; loop < 0; loop++ )
            {
                builder.appendText( "00" );
            }
        }
        // the digits
        for( int loop = 0; loop < digits - 1; loop++ )
        {
            // The point goes in front of the digit at index comma. When comma is at or past the
            // number of stored digits, no point is written and the string is still an integer.
            if( loop == comma )
            {
                builder.append( '.' );
            }
            builder.append( DIGITS[numberBuffer[loop] / 10] );
            builder.append( DIGITS[numberBuffer[loop] % 10] );
        }
        // try to scale
        int commaDigits = 2 * ( digits - comma - 1 );

        // commaDigits is the number of decimal places in the string and is negative when the
        // stored digits end before the point. Example: 10000 is 1 times 100^2 with one stored
        // digit, so the string is "01", comma is 3 and commaDigits is 2 * (2 - 3 - 1) = -4.
        if( scale == NO_SCALE )
        {
            if( commaDigits < 0 )
            {
                // The missing integer zeros are appended as characters below, so comma is set back
                // to digits - 1. The movePointRight at the end is then skipped and the zeros are
                // not applied twice.
                comma = digits - 1;
            }
            if( commaDigits <= 0 )
            {
                // For 10000 this appends four zeros, giving "010000".
                while( commaDigits < 0 )
                {
                    builder.append( '0' );
                    commaDigits++;
                }
            }
            else if( builder.length() > 0 && builder.charAt( builder.length() - 1 ) == '0' )
            {
                // A fraction ends in the two characters of its last base-100 digit. Only one
                // trailing '0' is removed, so 1.5, written as "01.50", becomes "01.5" with scale
                // 1.
                builder.setLength( builder.length() - 1 );
            }
        }
        else if( scale >= 0 )
        {
            if( commaDigits < 0 )
            {
                // Same reset as above, because the padding loop below appends the integer zeros.
                comma = digits - 1;
            }
            // Zeros are padded until there are scale decimal places, and a '.' is written before
            // the first fractional zero. Example: 10000 with scale 2 gives "010000.00".
            while( commaDigits < scale )
            {
                if( commaDigits == 0 )
                {
                    builder.append( '.' );
                }
                builder.append( '0' );
                commaDigits++;
            }
            // commaDigits is not counted down here, so trailing '0' characters are removed up to
            // the first other character. Rounding to the scale is done by the callers' setScale,
            // not here.
            while( commaDigits > scale && builder.length() > 0 && builder.charAt( builder.length() - 1 ) == '0' )
            {
                builder.setLength( builder.length() - 1 );
            }
        }
        BigDecimal result = new BigDecimal( builder.toString() );
        // comma stays at or past digits only for a negative scale other than NO_SCALE, where no
        // zeros were appended. The point then moves right by two places per missing base-100
        // digit. Example: 10000 with scale -1 gives "01" moved right by 2 * (3 - 2 + 1) = 4, which
        // is 10000.
        if( comma >= digits )
        {
            return result.movePointRight( 2 * ( comma - digits + 1 ) );
        }
        return result;
    }

    /**
     * Checks the cursor object.
     *
     * @exception SQLException
     *                if cursor is not open or the connection is closed.
     */
    final void checkOpen() throws SQLException
    {
        // A closed flag, a missing connection and a closed connection all count as a closed result
        // set.
        if( closed || connection == null || connection.closed == true )
        {
            throw OraDriver.factory.createSQLException( connection, "Resultset is closed." ); //$NON-NLS-1$
        }
    }

    /**
     * Throws an exception if the argument is negative.
     *
     * @exception SQLException
     *                if parameter is negative.
     */
    private void checkNonNegative( final int value ) throws SQLException
    {
        if( value < 0 )
        {
            throw OraDriver.factory.createSQLException( connection, "Invalid negative parameter. <" + value + ">" ); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Throws an exception if the argument is null.
     *
     * @exception SQLException
     *                if the parameter is null.
     */
    private void checkNotNull( final Object value ) throws SQLException
    {
        if( value == null )
        {
            throw OraDriver.factory.createSQLException( connection, "Parameter is null." ); //$NON-NLS-1$
        }
    }

    /**
     * Throws an exception if the column number is invalid.
     *
     * @exception SQLException
     *                if column number is invalid.
     */
    final void checkColumnIndex( final int num )
    {
        try
        {
            // Valid numbers run from 1 to the column count. The method declares no exception, so
            // the state exception goes out through sneakyThrow, and the catch also receives the
            // one thrown just above.
            if( num > 0 && num <= columns.getColumnCount() )
            {
                return;
            }
            throw OraDriver.factory.createSQLException( "Invalid column index. <" + num + ">", "S1000" ); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
        }
        catch( Throwable ex )
        {
            throw sneakyThrow( ex );
        }
    }

    /**
     * Throws an exception if a read can not be performed because of an invalid row.
     *
     * @exception SQLException
     *                if can not read.
     */
    void checkValidRow() throws SQLException
    {
        // onValidRow is set only by next(). Every read therefore needs a successful next() first
        // and fails once the cursor is past the last row.
        if( onValidRow == false )
        {
            throw OraDriver.factory.createSQLException( "Not on a valid row.", "S1000" ); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Try to get a table name from the sql statement.
     *
     * @param sql
     *            the statement
     * @return the table name or null
     */
    static String extractTableName( String sql )
    {
        try
        {
            char actChar;
            boolean singleBlock = false;
            boolean doubleBlock = false;
            boolean doubleSingle = false;
            boolean doubleDouble = false;
            boolean hasFrom = false;
            // The whole statement is lowercased, so the name comes back in lower case. A null sql
            // fails here and yields null through the catch below.
            char[] chars = sql.toLowerCase().toCharArray();
            StringPuffer table = new StringPuffer();
            for( int loop = 0; loop < chars.length; loop++ )
            {
                actChar = chars[loop];
                switch( actChar )
                {
                case '\'':
                {
                    // Inside a single-quoted literal a doubled quote is an escaped quote: the
                    // first one sets doubleSingle and the second clears it, so only a lone quote
                    // closes the literal.
                    if( !doubleBlock )
                    {
                        if( singleBlock )
                        {
                            if( doubleSingle )
                            {
                                doubleSingle = false;
                            }
                            else
                            {
                                if( loop < chars.length - 1 && chars[loop + 1] == '\'' )
                                {
                                    doubleSingle = true;
                                }
                                else
                                {
                                    singleBlock = false;
                                }
                            }
                        }
                        else
                        {
                            singleBlock = true;
                            // An opening quote discards the collected word. Characters inside
                            // single quotes are never collected.
                            table.setLength( 0 );
                            continue;
                        }
                    }
                    break;
                }
                case '"':
                {
                    if( !singleBlock )
                    {
                        if( doubleBlock )
                        {
                            if( doubleDouble )
                            {
                                doubleDouble = false;
                            }
                            else
                            {
                                // Doubled double quotes inside a quoted identifier are handled the
                                // same way.
                                if( loop < chars.length - 1 && chars[loop + 1] == '"' )
                                {
                                    doubleDouble = true;
                                }
                                else
                                {
                                    doubleBlock = false;
                                }
                            }
                        }
                        else
                        {
                            doubleBlock = true;
                            table.setLength( 0 );
                            continue;
                        }
                    }
                }
                }
                // The quotes themselves are never collected, and a double-quoted name after "from"
                // is collected without them.
                if( actChar == '\'' || actChar == '"' )
                {
                    continue;
                }
                if( doubleBlock )
                {
                    if( hasFrom )
                    {
                        table.append( actChar );
                    }
                    continue;
                }
                if( !singleBlock && !doubleBlock )
                {
                    // Words are split at whitespace outside quotes. The first word equal to "from"
                    // sets hasFrom, and the next word is returned. Example: "SELECT a FROM Emp
                    // WHERE x = 1" gives "emp".
                    if( Character.isWhitespace( actChar ) )
                    {
                        if( hasFrom == false )
                        {
                            if( table.toString().equals( "from" ) ) //$NON-NLS-1$
                            {
                                hasFrom = true;
                            }
                            table.setLength( 0 );
                        }
                        else
                        {
                            // hasFrom => first string after from is the table name
                            if( table.length() != 0 )
                            {
                                // whitespace at the end
                                return table.toString();
                            }
                        }
                    }
                    else
                    {
                        table.append( actChar );
                    }
                }
            }
            // A word after "from" that runs to the end of the text is returned as well. Without
            // "from" the result is null.
            if( table.length() == 0 || hasFrom == false )
            {
                // hit end without final whitespace
                return null;
            }
            return table.toString();
        }
        catch( Throwable th )
        {
            // ignore problems. even no table is better then getting a exception
            return null;
        }
    }

    /**
     * Throws the given exception without declaring it; used by methods whose
     * signature has no throws clause.
     */
    @SuppressWarnings( "unchecked" )
    static <T extends Throwable> RuntimeException sneakyThrow( final Throwable thrown ) throws T
    {
        // T is inferred as RuntimeException at the call sites, so checked exceptions pass the
        // compiler, and the cast is erased and does nothing at run time. The RuntimeException
        // return type lets callers write throw sneakyThrow(...), although the method never
        // returns.
        throw (T)thrown;
    }
}
