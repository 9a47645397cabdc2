package com.inet.ora;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Internal class for using both in ResultSet and ResultSetMetaData.
 * This stores the descriptions for a list of columns.
 */
public class OraColumnDescription implements Serializable {

	/**
	 * Columns which differ only in the case are distinct.
	 */
	private boolean caseSensitive;

	/**
	 * The number of described columns.
	 */
	private int columnCount;

	/**
	 * Precision for column #[] in table.
	 * @label precision
	 */
	private int[] precisions;

	/**
	 * Scaling as defined by oracle with setScale.
	 * @label scale
	 */
	private int[] scales;

	/**
	 * Bytes to be used for displaying this column.
	 * @label disp. size
	 */
	private int[] displaySizes;

	/**
	 * As reported by JDBC API.
	 * @label data type
	 */
	private int[] dataTypes;

	/**
	 * Can be NULL or not.
	 * @label nullable
	 */
	private int[] nullables;

	/**
	 * Length of the table name.
	 * @label table name
	 */
	private int[] tableNameLengths;

	/**
	 * Length and type of this column's label.
	 * @label label length
	 */
	private int[] labelLengths;

	/**
	 * Original value from Oracle Database used for value conversion.
	 * @label raw value
	 */
	private byte[][] rawValues;

	/**
	 * oracle specific flags.
	 * @label flags
	 */
	private int[] flags;

	/**
	 * oracle specific column type.
	 * @label column type
	 */
	private int[] columnTypes;

	/**
	 * offset for undeciphered information
	 * @label offsets
	 */
	private int[] offsets;

	/**
	 * Coded as DS_LONG_3Byte
	 * @label long 3 bytes. 
	 */
	private boolean[] signed;

	/**
	 * Fetch size per column.
	 * @label fetch size
	 */
	private int[] fetchSizes;

	/**
	 * Parsed column label
	 * @label names
	 */
	private String[] names;
	
	/**
	 * Encoded column label
	 * @label encoded names
	 */
	private byte[][] encodedNames;
	
	/**
	 * Encoded column name (may be truncated)
	 * @label encoded label
	 */
	private byte[][] encodedLabels;

	/**
	 * Schema and type name of named type columns (109, 111)
	 */
	private byte[][] typeQualifiers, typeNames;


	/**
	 * Constructor for ColumnDescription Object. Will create arrays with the given size.
	 * @param caseSensitive Columns which differ only in the case are distinct.
	 * @param colCount number of columns for which information should be stored
	 */
	OraColumnDescription( boolean caseSensitive, int colCount ) throws SQLException {
		// A zero or negative count fails here. So every description has at least one column, and
		// all arrays below share that length.
		if( colCount <= 0 ){
			throw OraDriver.factory.createSQLException( "Invalid number of columns. <" + colCount + ">" );
		}
		// caseSensitive decides whether findColumn compares names with equals or with
		// equalsIgnoreCase.
		this.caseSensitive = caseSensitive;
		this.columnCount = colCount;
		precisions = new int[colCount];
		scales = new int[colCount];
		displaySizes = new int[colCount];
		dataTypes = new int[colCount];
		nullables = new int[colCount];
		tableNameLengths = new int[colCount];
		labelLengths = new int[colCount];
		// Raw values start as empty arrays, but encodedNames and encodedLabels start as null. So
		// getRawValue on an unset column returns an empty array.
		rawValues = new byte[colCount][0];
		flags = new int[colCount];
		columnTypes = new int[colCount];
		offsets = new int[colCount];
		signed = new boolean[colCount];
		fetchSizes = new int[colCount];
		// Each name stays null until setName is called for its index.
		names = new String[colCount];
		encodedNames = new byte[colCount][];
		encodedLabels = new byte[colCount][];
		typeQualifiers = new byte[colCount][];
		typeNames = new byte[colCount][];
	}

	/**
	 * Adds description for column with given index.
	 * @param index Index of the column to identify it
	 * @param precision Precision_10 as used by oracle
	 * @throws SQLException
	 */
	final void setPrecision( int index, int precision ) throws SQLException {
		// Every accessor checks the 0-based index first. An out-of-range index therefore raises
		// SQLException rather than ArrayIndexOutOfBoundsException.
		checkIndex( index );
		precisions[index] = precision;
	}

	/**
	 * Adds description for column with given index.
	 * @param index Index of the column to identify it
	 * @param scale scale_1 as used by oracle
	 * @throws SQLException
	 */
	final void setScale( int index, int scale ) throws SQLException {
		checkIndex( index );
		scales[index] = scale;
	}

	/**
	 * Adds description for column with given index.
	 * @param index Index of the column to identify it
	 * @param displaySize display_size as used by oracle
	 * @throws SQLException
	 */
	final void setDisplaySize( int index, int displaySize ) throws SQLException {
		checkIndex( index );
		displaySizes[index] = displaySize;
	}

	/**
	 * Adds description for column with given index.
	 * @param index Index of the column to identify it
	 * @param dataType data_type as used by oracle
	 * @throws SQLException
	 */
	final void setDataType( int index, int dataType ) throws SQLException {
		checkIndex( index );
		// Holds the JDBC type. setColumnType keeps the Oracle type for the same column.
		dataTypes[index] = dataType;
	}

	/**
	 * Sets the nullability of the column.
	 * @param index Index of the column to identify it
	 * @param isNullable isNullable as used by oracle
	 * @throws SQLException
	 */
	final void setNullable( int index, int isNullable ) throws SQLException {
		checkIndex( index );
		nullables[index] = isNullable;
	}

	/**
	 * @param index Index of the column to identify it
	 * @param tableNameLength table_name_length as used by oracle
	 * @throws SQLException
	 */
	final void setTableNameLength( int index, int tableNameLength ) throws SQLException {
		checkIndex( index );
		tableNameLengths[index] = tableNameLength;
	}

	/**
	 * @param index Index of the column to identify it
	 * @param labelLength label_length as used by oracle
	 * @throws SQLException
	 */
	final void setLabelLength( int index, int labelLength ) throws SQLException {
		checkIndex( index );
		labelLengths[index] = labelLength;
	}

	/**
	 * original return value from server
	 * @param index Index of the column to identify it
	 * @param rawValue raw_value as used by oracle
	 * @throws SQLException
	 */
	final void setRawValue( int index, byte[] rawValue ) throws SQLException {
		checkIndex( index );
		// The array reference is stored as given, so later changes by the caller show through
		// getRawValue.
		rawValues[index] = rawValue;
	}

	/**
	 * @param index Index of the column to identify it
	 * @param flags oracle specific flags
	 * @throws SQLException
	 */
	final void setFlags( int index, int flags ) throws SQLException {
		checkIndex( index );
		this.flags[index] = flags;
	}

	/**
	 * @param index Index of the column to identify it
	 * @param columnType Need to store oracle types besides the JDBC support
	 * @throws SQLException
	 */
	final void setColumnType( int index, int columnType ) throws SQLException {
		checkIndex( index );
		columnTypes[index] = columnType;
	}

	/**
	 * @param index Index of the column to identify it
	 * @param offset offset as used by oracle
	 * @throws SQLException
	 */
	final void setOffset( int index, int offset ) throws SQLException {
		checkIndex( index );
		this.offsets[index] = offset;
	}

	/**
	 * @param index Index of the column to identify it
	 * @param signed needed to check for signed long
	 * @throws SQLException
	 */
	final void setSigned( int index, boolean signed ) throws SQLException {
		checkIndex( index );
		this.signed[index] = signed;
	}

	/**
	 * @param index Index of the column to identify it
	 * @param fetchSize fetch size of the column
	 * @throws SQLException
	 */
	final void setFetchSize( int index, int fetchSize ) throws SQLException {
		checkIndex( index );
		this.fetchSizes[index] = fetchSize;
	}
	
	/**
	 * @param index Index of the column to identify it
	 * @param name column name as used by oracle
	 * @throws SQLException
	 */
	final void setName( int index, String name ) throws SQLException {
		checkIndex( index );
		names[index] = name;
	}

	/**
	 * @param index Index of the column to identify it
	 * @param encodedName raw name as send by oracle
	 * @throws SQLException
	 */
	final void setEncodedName( int index , byte[] encodedName ) throws SQLException{
		checkIndex( index );
		// Stored by reference, like raw values.
		encodedNames[index] = encodedName;
	}
	
	/**
	 * @param index Index of the column to identify it
	 * @param encodedLabel raw label as send by oracle
	 * @throws SQLException
	 */
	final void setEncodedLabel( int index , byte[] encodedLabel ) throws SQLException{
		checkIndex( index );
		encodedLabels[index] = encodedLabel;
	}
	
	/**
	 * @param index Index of the column to identify it
	 * @return precision as used by oracle
	 * @throws SQLException
	 */
	final int getPrecision( int index ) throws SQLException {
		checkIndex( index );
		return precisions[index];
	}

	/**
	 * @param index Index of the column to identify it
	 * @return scale as used by oracle, -127 for FLOAT
	 * @throws SQLException
	 */
	final int getScale( int index ) throws SQLException {
		checkIndex( index );
		return scales[index];
	}

	/**
	 * @param index Index of the column to identify it
	 * @return displaySize as used by oracle
	 * @throws SQLException
	 */
	final int getDisplaySize( int index ) throws SQLException {
		checkIndex( index );
		return displaySizes[index];
	}

	/**
	 * @param index Index of the column to identify it
	 * @return data_type as used by oracle
	 * @throws SQLException
	 */
	final int getDataType( int index ) throws SQLException {
		checkIndex( index );
		return dataTypes[index];
	}

	/**
	 * @param index Index of the column to identify it
	 * @return nullable as used by oracle
	 * @throws SQLException
	 */
	final int getNullable( int index ) throws SQLException {
		checkIndex( index );
		return nullables[index];
	}

	/**
	 * @param index Index of the column to identify it
	 * @return raw_value as used by oracle
	 * @throws SQLException
	 */
	final byte[] getRawValue( int index ) throws SQLException {
		checkIndex( index );
		// Returns the stored array itself, so changing it alters this description.
		return rawValues[index];
	}

	/**
	 * @param index Index of the column to identify it
	 * @return Flags as used by oracle
	 * @throws SQLException
	 */
	final int getFlags( int index ) throws SQLException {
		checkIndex( index );
		return flags[index];
	}

	/**
	 * @param index Index of the column to identify it
	 * @return column type as used by oracle
	 * @throws SQLException
	 */
	final int getColumnType( int index ) throws SQLException {
		checkIndex( index );
		return columnTypes[index];
	}

	/**
	 * @param index Index of the column to identify it
	 * @return offset as used by oracle
	 * @throws SQLException
	 */
	final int getOffset( int index ) throws SQLException {
		checkIndex( index );
		return offsets[index];
	}

	/**
	 * @param index Index of the column to identify it
	 * @return signed as used by oracle
	 * @throws SQLException
	 */
	final boolean isSigned( int index ) throws SQLException {
		checkIndex( index );
		return signed[index];
	}

	/**
	 * @param index Index of the column to identify it
	 * @return column name as used by oracle
	 * @throws SQLException
	 */
	final String getName( int index ) throws SQLException {
		checkIndex( index );
		// Returns null when setName was never called for this index.
		return names[index];
	}

	/**
	 * @param index Index of the column to identify it
	 * @return raw name as send by oracle. This may have a different case as <em>getName()</em> returned.
	 * @throws SQLException
	 */
	final byte[] getEncodedName( int index ) throws SQLException{
		checkIndex( index );
		return encodedNames[index];
	}
	
	/**
	 * @param index Index of the column to identify it
	 * @return raw label as send by oracle.
	 * @throws SQLException
	 */
	final byte[] getEncodedLabel( int index ) throws SQLException{
		checkIndex( index );
		return encodedLabels[index];
	}

	/**
	 * The character set id of the column values. No describe reports one, so the values are in
	 * the connection's character set (0); 2000 would mean UTF-16.
	 * @param index Index of the column to identify it
	 * @return the character set id
	 * @throws SQLException
	 */
	final int getCharsetId( int index ) throws SQLException {
		checkIndex( index );
		return 0;
	}

	/**
	 * @param index Index of the column to identify it
	 * @param typeQualifier raw schema name of a named type column as send by oracle
	 * @throws SQLException
	 */
	final void setTypeQualifier( int index, byte[] typeQualifier ) throws SQLException {
		checkIndex( index );
		typeQualifiers[index] = typeQualifier;
	}

	/**
	 * @param index Index of the column to identify it
	 * @return raw schema name of a named type column as send by oracle
	 * @throws SQLException
	 */
	final byte[] getTypeQualifier( int index ) throws SQLException {
		checkIndex( index );
		return typeQualifiers[index];
	}

	/**
	 * @param index Index of the column to identify it
	 * @param typeName raw type name of a named type column as send by oracle
	 * @throws SQLException
	 */
	final void setTypeName( int index, byte[] typeName ) throws SQLException {
		checkIndex( index );
		typeNames[index] = typeName;
	}

	/**
	 * @param index Index of the column to identify it
	 * @return raw type name of a named type column as send by oracle
	 * @throws SQLException
	 */
	final byte[] getTypeName( int index ) throws SQLException {
		checkIndex( index );
		return typeNames[index];
	}

	/**
	 * Checks the validaty of the given column index
	 * @param index Index of the column to identify it
	 * @throws SQLException If index is invalid
	 */
	final void checkIndex( int index ) throws SQLException {
		// index is 0-based and must be below columnCount.
		if( index<0 || index >= columnCount ){
			// The message shows the 1-based column number. Index 4 reports <5>, and index -1
			// reports <0>.
			throw OraDriver.factory.createSQLException( "Invalid column index. <" + ( index + 1 ) + ">" );
		}
	}

	/**
	 * Returns the index of the column with the given name.
	 * @param name column name
	 * @return index of column, or -1 if no column has this name
	 * @throws SQLException
	 */
	final int findColumn( String name ) throws SQLException {
		// Every name must be set before a search. The first match wins, so with duplicate names
		// the lowest index is returned.
		for( int i=0; i<names.length; i++ ){
			if( caseSensitive ){
				// A case-sensitive search needs an exact match. Otherwise "NAME" also finds
				// "name".
				if( names[i].equals( name ) ) return i;
			}else{
				if( names[i].equalsIgnoreCase( name ) ) return i;
			}
		}
		// A missing name gives -1, not an exception, so callers must check for it.
		return -1;
	}

	/**
	 * Get the number of columns fetchable for this ResultSet
	 * @return number of columns
	 */
	final int getColumnCount(){
		// Always at least 1, because the constructor rejects smaller counts.
		return columnCount;
	}
}
